/*
 * Tests the compat layer for the sickened-mobs mod: progress tags, what death turns a person into
 * by difficulty and killer, cures, drops, and behaviour once the mod is marked uninstalled. Before
 * each test, the area is flattened, the mod is marked installed, and the difficulty and two config
 * values are saved. After each test, those values are restored and the test's entities are
 * discarded. Converted entities are found with near, which only looks at living entities close to
 * a given one.
 */
package com.calnovel.mca.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.sickenedmobs.SickenedEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SickenedCompatTest {
    private static final ServerLevel L = TestServer.level();
    private static final BlockPos AT = new BlockPos(9550, 64, 0);
    /**
     * Only entities made through spawn are recorded here; entities created by conversions are
     * removed by the area sweep in restore.
     */
    private final List<Entity> spawned = new ArrayList<>();
    /**
     * These three fields hold the global values that tests change, saved in install and written
     * back in restore.
     */
    private Difficulty difficulty;
    private int infectionTime;
    private float chance;

    @BeforeEach
    void install() {
        // Flat ground around AT gives every spawned entity the same footing.
        TestServer.flat(AT, 12);
        Mods.installed(SickenedCompat.MOD, true);
        difficulty = L.getDifficulty();
        infectionTime = Config.getInstance().infectionTime;
        chance = Config.getInstance().zombieBiteInfectionChance;
    }

    @AfterEach
    void restore() {
        Mods.installed(SickenedCompat.MOD, false);
        TestServer.SERVER.getWorldData().setDifficulty(difficulty);
        Config.getInstance().infectionTime = infectionTime;
        Config.getInstance().zombieBiteInfectionChance = chance;
        spawned.forEach(Entity::discard);
        // Any non-player entity within 20 blocks is also discarded, which catches shells and cured
        // people that no test spawned directly.
        L.getEntitiesOfClass(Entity.class, new AABB(AT).inflate(20), e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
    }

    private <T extends Entity> T spawn(EntityType<T> type, int dx) {
        // Entities are placed along x only. Groups meant to stay apart are set at least 6 blocks
        // apart, so one group's 2-block search box does not reach the other.
        T entity = type.spawn(L, AT.offset(dx, 0, 0), EntitySpawnReason.COMMAND);
        spawned.add(entity);
        return entity;
    }

    private <T extends Entity> List<T> near(Class<T> type, Entity where) {
        // The box around the block is grown by 2 on every side, for example 5 blocks wide along x.
        // The isAlive filter drops the entity that has just died and converted.
        return L.getEntitiesOfClass(type, new AABB(where.blockPosition()).inflate(2), Entity::isAlive);
    }

    @Test
    void progressKeepsTheTagsAndReadsZeroWithoutTheMod() {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 0);
        // At half progress the person gets a sickened_id tag but not yet the sickened_mob tag.
        SickenedCompat.setProgress(person, 0.5f);
        String id = person.getTrackedValue(VillagerLike.SICKENED_ID);
        assertTrue(person.entityTags().contains("sickened_id:" + id) && !person.entityTags().contains("sickened_mob"));
        // A value above 1 still reads back as 1 and adds the sickened_mob tag.
        SickenedCompat.setProgress(person, 7f);
        assertTrue(person.entityTags().contains("sickened_mob") && SickenedCompat.progress(person) == 1f);
        // Marked uninstalled mid-test, both readers report no sickness for the same tagged person.
        Mods.installed(SickenedCompat.MOD, false);
        assertFalse(SickenedCompat.sick(person));
        assertEquals(0f, SickenedCompat.progress(person));
    }

    @Test
    void onHardASickenedKillMakesASickenedPersonAndOtherKillsAZombiePerson() {
        TestServer.SERVER.getWorldData().setDifficulty(Difficulty.HARD);
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 0);
        Zombie sick = spawn(EntityType.ZOMBIE, 1);
        // The tag makes this plain zombie count as a sickened killer.
        sick.addTag("sickened_mob");
        // 1000 damage kills outright, so the test reaches the death handling.
        person.hurtServer(L, L.damageSources().mobAttack(sick), 1000);
        // getFirst throws when nothing converted, which fails the test.
        ZombieVillagerEntityMCA shell = near(ZombieVillagerEntityMCA.class, person).getFirst();
        assertSame(EntitiesMCA.SICKENED_PERSON, shell.getType());
        assertTrue(shell.entityTags().contains("sickened_mob") && shell.getHealth() == shell.getMaxHealth());

        // A sickened shell killed by an ordinary fighter becomes a plain zombie person.
        ZombieVillagerEntityMCA other = spawn(EntitiesMCA.SICKENED_PERSON, 6);
        // The spawned shell is marked so it counts as sickened before it dies.
        SickenedCompat.mark(other);
        other.hurtServer(L, L.damageSources().mobAttack(spawn(EntityType.ZOMBIE, 7)), 1000);
        assertSame(EntitiesMCA.ZOMBIE_PERSON, near(ZombieVillagerEntityMCA.class, other).getFirst().getType());
    }

    @Test
    void aSickenedPersonKilledByAPlayerIsTheSamePersonAgainAndBelowHardADeathStaysADeath() {
        // With infectionTime at 1, a tiny starting progress finishes within the 21 ticks run
        // below.
        Config.getInstance().infectionTime = 1;
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 0);
        // The person's looks are captured before sickness so the cured person can be compared
        // against them.
        List<Object> self = List.of(person.getGenetics().getGender(), person.getGenetics().getGene(Genetics.SIZE), person.getClothes(), person.getHair());
        // Non-empty clothes keep the comparison from passing just because both values are empty.
        assertFalse(person.getClothes().isEmpty());
        SickenedCompat.setProgress(person, 0.001f);
        TestServer.tick(21);
        ZombieVillagerEntityMCA shell = near(ZombieVillagerEntityMCA.class, person).getFirst();
        ServerPlayer player = TestServer.join("compat_curer", Vec3.atCenterOf(AT.offset(0, 0, 3)));
        shell.hurtServer(L, L.damageSources().playerAttack(player), 1000);
        VillagerEntityMCA cured = near(VillagerEntityMCA.class, shell).getFirst();
        assertEquals(self, List.of(cured.getGenetics().getGender(), cured.getGenetics().getGene(Genetics.SIZE), cured.getClothes(), cured.getHair()));
        assertFalse(cured.entityTags().contains("sickened_mob"));

        // Below HARD, the same zombie kill must leave a corpse rather than a zombie person.
        TestServer.SERVER.getWorldData().setDifficulty(Difficulty.NORMAL);
        VillagerEntityMCA victim = spawn(EntitiesMCA.PERSON, 6);
        victim.hurtServer(L, L.damageSources().mobAttack(spawn(EntityType.ZOMBIE, 7)), 1000);
        assertTrue(victim.isDeadOrDying() && near(ZombieVillagerEntityMCA.class, victim).isEmpty());
    }

    @Test
    void theModKeepsAZombiePersonsTypeButConvertsPlainZombies() {
        ZombieVillagerEntityMCA person = spawn(EntitiesMCA.ZOMBIE_PERSON, 0);
        // For a zombie person, the mod's converter returns null and adds no tag. For a plain
        // zombie, it returns the same instance.
        assertNull(SickenedEntities.convertZombie(person, true, true));
        assertFalse(person.entityTags().contains("sickened_mob"));
        Zombie zombie = spawn(EntityType.ZOMBIE, 3);
        assertSame(zombie, SickenedEntities.convertZombie(zombie, true, false));
    }

    @Test
    void aWitherHitInfectsAndAMaleZombiePersonCoughsAsAMan() {
        // A chance of 1 makes the first hit always infect.
        Config.getInstance().zombieBiteInfectionChance = 1f;
        ZombieVillagerEntityMCA zombie = spawn(EntitiesMCA.ZOMBIE_PERSON, 0);
        zombie.getGenetics().setGender(Gender.MALE);
        zombie.hurtServer(L, L.damageSources().mobAttack(spawn(EntityType.WITHER_SKELETON, 2)), 1);
        assertTrue(zombie.getTrackedValue(VillagerLike.SICKNESS_PROGRESS) > 0f && zombie.getTrackedValue(VillagerLike.SICKENED));
        // The cough sound is read from the level's recorded effects, matched by its male sound id.
        assertTrue(L.recentEffects().stream().anyMatch(e -> e.contains("sound mca:villager.male.cough")));
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 4);
        // Generic damage, not a mob hit, must leave progress at 0.
        person.hurtServer(L, L.damageSources().generic(), 1);
        assertEquals(0f, person.getTrackedValue(VillagerLike.SICKNESS_PROGRESS));
    }

    @Test
    void sicknessGrowsIntoASickenedPersonAndWithoutTheModTurnsVanilla() {
        Config.getInstance().infectionTime = 1;
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 0);
        SickenedCompat.setProgress(person, 0.001f);
        TestServer.tick(21);
        assertSame(EntitiesMCA.SICKENED_PERSON, near(ZombieVillagerEntityMCA.class, person).getFirst().getType());

        Mods.installed(SickenedCompat.MOD, false);
        VillagerEntityMCA tagged = spawn(EntitiesMCA.PERSON, 6);
        // Without the mod, a tagged person turns into a vanilla zombie villager within one tick,
        // and that entity drops the tag.
        tagged.addTag("sickened_mob");
        TestServer.tick(1);
        Entity vanilla = L.getEntitiesOfClass(Entity.class, new AABB(tagged.blockPosition()).inflate(2), e -> e.isAlive() && e.getType() == EntityType.ZOMBIE_VILLAGER).getFirst();
        assertFalse(vanilla.entityTags().contains("sickened_mob"));
    }

    @Test
    void theStewCuresASickVillagerAndGivesABowl() {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 0);
        SickenedCompat.setProgress(person, 0.5f);
        ServerPlayer player = TestServer.join("compat_healer", Vec3.atCenterOf(AT.offset(1, 0, 0)));
        // Clearing the inventory first means the one bowl counted later can only come from the
        // stew.
        player.getInventory().clearContent();
        var stew = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("sickened_mobs", "golden_apple_stew"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(stew));
        // The stew is used by a sneaking interaction, and sneaking is turned off again right
        // after.
        player.setShiftKeyDown(true);
        person.mobInteract(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        assertFalse(SickenedCompat.sick(person));
        assertEquals(1, player.getInventory().countItem(Items.BOWL));
    }

    @Test
    void aSickenedDeathDropsWitheredFlesh() {
        ZombieVillagerEntityMCA shell = spawn(EntitiesMCA.SICKENED_PERSON, 0);
        SickenedCompat.mark(shell);
        shell.hurtServer(L, L.damageSources().generic(), 1000);
        // Only the item path is compared, so the drop matches whatever namespace registers
        // withered_flesh.
        assertTrue(near(ItemEntity.class, shell).stream().anyMatch(i -> BuiltInRegistries.ITEM.getKey(i.getItem().getItem()).getPath().equals("withered_flesh")));
    }

    @Test
    void zombificationCarriesSicknessAndACureClearsPartialSickness() {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, 0);
        SickenedCompat.setProgress(person, 0.4f);
        // The cure tag and sickness id are expected to be copied to the zombie.
        person.addTag("sickened_cure:apple");
        // Infection this close to full makes the person zombify within the 2 ticks run next.
        person.setInfectionProgress(0.99999f);
        TestServer.tick(2);
        ZombieVillagerEntityMCA zombie = near(ZombieVillagerEntityMCA.class, person).getFirst();
        assertTrue(zombie.entityTags().contains("sickened_cure:apple"));
        assertTrue(zombie.entityTags().contains("sickened_id:" + person.getTrackedValue(VillagerLike.SICKENED_ID)));

        // A player's golden apple cures the weakened zombie; its countdown is made due, as if its minutes had passed.
        ServerPlayer player = TestServer.join("compat_curer", Vec3.atCenterOf(AT.offset(0, 0, 3)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE));
        // Weakness is added because, in vanilla, a golden apple only starts a zombie villager's
        // cure on a weakened zombie.
        zombie.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        zombie.interact(player, InteractionHand.MAIN_HAND);
        // The apple is consumed and the conversion has started.
        assertTrue(zombie.isConverting() && player.getMainHandItem().isEmpty());
        // Restarting the conversion with a countdown of 1 lets it finish within the next 3 ticks.
        zombie.startConvertingByCleric(player.getUUID(), 1);
        TestServer.tick(3);
        VillagerEntityMCA cured = near(VillagerEntityMCA.class, zombie).getFirst();
        assertFalse(cured.getTrackedValue(VillagerLike.SICKENED));
        assertTrue(cured.entityTags().stream().noneMatch(t -> t.startsWith("sickened_id:")));
    }
}
