/*
 * Tests the raider professions in combat: an evoker person summoning vexes at a villager, a witch
 * person that answers harm with poison and heals itself, and the weapons each raider profession is
 * given and loses on redemption. Persons are made with WarSetup.person, and clear removes the
 * vexes near the first site before WarSetup.clear.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RaiderCombatTest {
    /**
     * The registry entry for no profession, used for plain villagers and as the result of
     * redemption.
     */
    private static final VillagerProfession NONE = BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.NONE);

    @AfterEach
    void clear() {
        // Vexes are removed in a 40-block box around the evoker test's site.
        L.getEntitiesOfClass(Vex.class, new AABB(at(3400, -160)).inflate(40)).forEach(Vex::discard);
        WarSetup.clear();
    }

    @Test
    void anEvokerSummonsVexesAtAVillagerAndTheyGoWhenItGivesUpTheRole() {
        BlockPos at = at(3400, -160);
        TestServer.flat(at, 12);
        VillagerEntityMCA evoker = person(at, ProfessionsMCA.EVOKER, null);
        VillagerEntityMCA victim = person(at.offset(6, 0, 0), NONE, null);
        // Within 80 ticks the evoker must own at least one vex nearby, and at most three of its
        // vexes may target the victim.
        until(() -> !L.getEntitiesOfClass(Vex.class, new AABB(at).inflate(16), vex -> vex.getOwner() == evoker).isEmpty(), 80);
        assertTrue(L.getEntitiesOfClass(Vex.class, new AABB(at).inflate(16), vex -> vex.getOwner() == evoker && vex.getTarget() == victim).size() <= 3);
        // Dropping the evoker role must remove its vexes at once, with no tick before the check.
        evoker.setProfession(NONE);
        assertTrue(L.getEntitiesOfClass(Vex.class, new AABB(at).inflate(16), vex -> vex.getOwner() == evoker && !vex.isRemoved()).isEmpty());
    }

    @Test
    void aWitchPoisonsOnlyWhoHurtItAndHealsItselfByDrinking() {
        BlockPos at = at(3440, -160);
        TestServer.flat(at, 12);
        VillagerEntityMCA witch = person(at, ProfessionsMCA.WITCH, null);
        VillagerEntityMCA victim = person(at.offset(5, 0, 0), NONE, null);
        // The victim has no AI, so it does nothing to provoke the witch.
        victim.setNoAi(true);
        // Forty ticks with no poison show the witch does not attack someone who has not hurt it.
        TestServer.tick(40);
        assertTrue(!victim.hasEffect(MobEffects.POISON));
        // The damage is credited to the victim, making it the one who hurt the witch.
        witch.hurtServer(L, L.damageSources().mobAttack(victim), 4f);
        // Within 300 ticks the victim must be poisoned and the witch back at full health.
        until(() -> victim.hasEffect(MobEffects.POISON) && witch.getHealth() >= witch.getMaxHealth(), 300);
    }

    @Test
    void raiderProfessionsComeArmedAndLeaveTheirWeaponsWhenRedeemed() {
        VillagerEntityMCA person = person(at(3480, -160), ProfessionsMCA.PILLAGER, null);
        // Each raider profession arms the person on being set: a crossbow for a pillager, an iron
        // axe for a vindicator and empty hands for an evoker.
        assertTrue(person.getItemBySlot(person.getDominantSlot()).is(Items.CROSSBOW));
        person.setProfession(ProfessionsMCA.VINDICATOR);
        assertTrue(person.getItemBySlot(person.getDominantSlot()).is(Items.IRON_AXE));
        person.setProfession(ProfessionsMCA.EVOKER);
        assertTrue(person.getMainHandItem().isEmpty() && person.getOffhandItem().isEmpty());
        person.setProfession(ProfessionsMCA.PILLAGER);
        // Redemption returns the pillager to no profession and leaves both hands empty.
        RaiderSocial.redeem(person);
        assertEquals(NONE, person.getProfession());
        assertTrue(person.getMainHandItem().isEmpty() && person.getOffhandItem().isEmpty());
    }
}
