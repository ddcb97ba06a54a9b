package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.compat.FireExtinguisherCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import loader.Loader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.*;

class FirefighterTest {
    private static final BlockPos HOME = at(6500, 0);

    /** Installs or removes the Fire Extinguisher mod for the firefighters (whose detection is cached). */
    private static void extinguisherMod(boolean installed) throws ReflectiveOperationException {
        if (installed) Loader.startMod("fire_extinguisher");
        var checked = FireExtinguisherCompat.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, !installed);
        var extinguish = FireExtinguisherCompat.class.getDeclaredField("extinguish");
        extinguish.setAccessible(true);
        extinguish.set(null, null);
    }

    @BeforeEach
    void water() throws ReflectiveOperationException {
        extinguisherMod(false);
    }

    @AfterEach
    void clean() {
        clear();
        L.getGameRules().set(GameRules.MOB_GRIEFING, true);
        for (BlockPos pos : BlockPos.betweenClosed(HOME.offset(-20, 0, -20), HOME.offset(20, 0, 20))) set(pos, Blocks.AIR);
    }

    private VillagerEntityMCA firefighter() {
        flat(HOME, 20);
        return person(HOME, ProfessionsMCA.FIREFIGHTER);
    }

    @Test
    void aFireIsDousedWithTheBucket() {
        var person = firefighter();
        person.getInventory().addItem(new ItemStack(Items.WATER_BUCKET));
        BlockPos fire = HOME.offset(12, 0, 0);
        set(fire, Blocks.FIRE);
        // The block change indexes the fire, so it is found at once rather than by the slow scan.
        waitFor(5, () -> FirefighterAid.isHelping(person));
        waitFor(400, () -> L.getBlockState(fire).is(Blocks.WATER));
        assertEquals(1, person.getInventory().countItem(Items.BUCKET));
        waitFor(200, () -> L.getBlockState(fire).isAir() && !FirefighterAid.isHelping(person));
    }

    @Test
    void withoutMobGriefingFireIsLeft() {
        L.getGameRules().set(GameRules.MOB_GRIEFING, false);
        var person = firefighter();
        set(HOME.offset(2, 0, 0), Blocks.FIRE);
        tick(60);
        assertTrue(L.getBlockState(HOME.offset(2, 0, 0)).is(Blocks.FIRE));
        assertFalse(FirefighterAid.isHelping(person));
    }

    @Test
    void theExtinguisherSpraysAndKeepsEnchantments() throws ReflectiveOperationException {
        extinguisherMod(true);
        var person = firefighter();
        var sharpness = L.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        var ops = L.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        ItemStack sword = new ItemStack(Items.IRON_SWORD), tool = FireExtinguisherCompat.equipment();
        sword.enchant(sharpness, 3);
        tool.enchant(sharpness, 1);
        person.setItemInHand(person.getDominantHand(), sword);
        person.getWaterClutchState().store("FireExtinguisherEquipment", ItemStack.CODEC, ops, tool);
        set(HOME.offset(3, 0, 0), Blocks.FIRE);
        waitFor(40, () -> L.getBlockState(HOME.offset(3, 0, 0)).isAir());
        ItemStack stored = person.getWaterClutchState().read("FireExtinguisherEquipment", ItemStack.CODEC, ops).orElseThrow();
        assertEquals(1, stored.getDamageValue());
        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(sharpness, stored));
        waitFor(20, () -> EnchantmentHelper.getItemEnchantmentLevel(sharpness, person.getItemInHand(person.getDominantHand())) == 3);
        extinguisherMod(false);
    }
}
