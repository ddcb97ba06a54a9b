/*
 * Checks a firefighter villager putting out fires. It uses a water bucket, and takes up sponges
 * after two fires. It leaves fire alone when mob griefing is off. With the Fire Extinguisher mod's
 * tool it sprays while keeping each item's enchantments, and refills the tool at a hydrant. Before
 * each test the cached mod detection is set to done and absent, and the ground around HOME is
 * flattened. After each test the cache is reset, the mod is marked not installed, griefing is
 * turned back on, and a 41 by 41 square at HOME's level is emptied.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.compat.FireExtinguisherCompat;
import com.calnovel.mca.compat.Mods;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.*;

class FirefighterTest {
    /**
     * FIRE is three blocks east of HOME, inside the flattened area.
     */
    private static final BlockPos HOME = at(6500, 0), FIRE = HOME.offset(3, 0, 0);

    /** Sets the cached Fire Extinguisher detection to done and absent, or to not done yet. */
    private static void detected(boolean done) throws ReflectiveOperationException {
        // Writes the two private static fields by reflection. checked takes the flag, and
        // extinguish is set to null either way.
        for (var name : new String[] {"checked", "extinguish"}) {
            var field = FireExtinguisherCompat.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("checked") ? done : null);
        }
    }

    @BeforeEach
    void water() throws ReflectiveOperationException {
        detected(true);
        flat(HOME, 20);
    }

    @AfterEach
    void clean() throws ReflectiveOperationException {
        detected(false);
        Mods.installed("fire_extinguisher", false);
        clear();
        griefing(true);
        for (BlockPos pos : BlockPos.betweenClosed(HOME.offset(-20, 0, -20), HOME.offset(20, 0, 20))) set(pos, Blocks.AIR);
    }

    @Test
    void aFireIsDousedWithTheBucket() {
        var person = person(HOME, ProfessionsMCA.FIREFIGHTER);
        person.getInventory().addItem(new ItemStack(Items.WATER_BUCKET));
        // Twelve blocks out, farther from HOME than FIRE.
        BlockPos fire = HOME.offset(12, 0, 0);
        set(fire, Blocks.FIRE);
        // The block change indexes the fire: it is found at once, not by the slow scan.
        waitFor(5, () -> FirefighterAid.isHelping(person));
        waitFor(400, () -> L.getBlockState(fire).is(Blocks.WATER));
        // Pouring the water leaves one empty bucket in the inventory.
        assertEquals(1, person.getInventory().countItem(Items.BUCKET));
        // The water is then taken up again and the firefighter stops helping.
        waitFor(200, () -> L.getBlockState(fire).isAir() && !FirefighterAid.isHelping(person));
    }

    @Test
    void theSpongesAreTakenUpWhenTwoFiresAreDousedInTurn() {
        person(HOME, ProfessionsMCA.FIREFIGHTER);
        // Three blocks south of FIRE. The wait below needs every block of the 3 by 6 area spanning
        // both fires, one past each edge, to be air, so no fire, water or sponge is left.
        BlockPos second = FIRE.offset(0, 0, 3);
        set(FIRE, Blocks.FIRE);
        set(second, Blocks.FIRE);
        // The second fire burns past the first water's deadline, and is doused just as the first
        // sponge goes down.
        waitFor(900, () -> BlockPos.betweenClosedStream(FIRE.offset(-1, 0, -1), second.offset(1, 0, 1))
                .allMatch(pos -> L.getBlockState(pos).isAir()));
    }

    @Test
    void withoutMobGriefingFireIsLeft() {
        // With mob griefing off the fire still burns after 60 ticks, and the firefighter never
        // starts helping.
        griefing(false);
        var person = person(HOME, ProfessionsMCA.FIREFIGHTER);
        set(FIRE, Blocks.FIRE);
        tick(60);
        assertTrue(L.getBlockState(FIRE).is(Blocks.FIRE) && !FirefighterAid.isHelping(person));
    }

    @Test
    void theExtinguisherSpraysAndKeepsEnchantments() throws ReflectiveOperationException {
        // Marking the mod installed and clearing the detection cache lets the next check detect
        // the extinguisher afresh.
        Mods.installed("fire_extinguisher", true);
        detected(false);
        var person = person(HOME, ProfessionsMCA.FIREFIGHTER);
        var sharpness = L.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        var ops = L.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        ItemStack sword = new ItemStack(Items.IRON_SWORD), tool = FireExtinguisherCompat.equipment();
        // Sharpness 3 on the held sword and 1 on the tool tell the two items apart after they are
        // swapped.
        sword.enchant(sharpness, 3);
        tool.enchant(sharpness, 1);
        person.setItemInHand(person.getDominantHand(), sword);
        // The tool is kept under FireExtinguisherEquipment in the water clutch state. It is
        // encoded with registry-aware NBT ops, which the enchantment data needs.
        person.getWaterClutchState().store("FireExtinguisherEquipment", ItemStack.CODEC, ops, tool);
        set(FIRE, Blocks.FIRE);
        waitFor(40, () -> L.getBlockState(FIRE).isAir());
        ItemStack stored = person.getWaterClutchState().read("FireExtinguisherEquipment", ItemStack.CODEC, ops).orElseThrow();
        // One spray costs the stored tool one point of damage, and its sharpness 1 is kept.
        assertEquals(1, stored.getDamageValue());
        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(sharpness, stored));
        // Within 20 more ticks the sword with sharpness 3 is back in the dominant hand.
        waitFor(20, () -> EnchantmentHelper.getItemEnchantmentLevel(sharpness, person.getItemInHand(person.getDominantHand())) == 3);
    }

    @Test
    void anEmptyExtinguisherIsRefilledAtAHydrant() throws ReflectiveOperationException {
        Mods.installed("fire_extinguisher", true);
        detected(false);
        var person = person(HOME, ProfessionsMCA.FIREFIGHTER);
        ItemStack tool = FireExtinguisherCompat.equipment();
        // Full damage makes the extinguisher empty.
        tool.setDamageValue(tool.getMaxDamage());
        person.getInventory().setItem(0, tool);
        set(HOME.offset(8, 0, 0), BuiltInRegistries.BLOCK.getValue(Identifier.parse("fire_extinguisher:fire_hydrant")));
        // The hydrant is eight blocks east. The tool counts as refilled once its damage is back to
        // 0, and by then the firefighter must stand within 3 blocks of the hydrant's centre
        // (squared distance 9).
        waitFor(300, () -> person.getInventory().getItem(0).getDamageValue() == 0);
        assertTrue(person.distanceToSqr(HOME.offset(8, 0, 0).getCenter()) <= 9);
    }
}
