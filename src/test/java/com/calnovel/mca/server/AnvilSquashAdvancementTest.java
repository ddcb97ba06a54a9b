package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.registry.CriterionMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AnvilSquashAdvancementTest {
    @Test
    void anAnvilKillOfAMonsterFightingAGuardEarnsNearbyPlayersTheAdvancement() {
        TestServer.flat(at(6300, 150), 6);
        ServerPlayer player = TestServer.join("work_smith", Vec3.atBottomCenterOf(at(6305, 150)));
        Zombie alone = spawn(EntityType.ZOMBIE, at(6300, 154));
        alone.hurtServer(L, L.damageSources().anvil(null), 100);
        assertFalse(CriterionMCA.GENERIC_EVENT.hasEvent(player, "hostile_mob_squasher"));
        Zombie zombie = spawn(EntityType.ZOMBIE, at(6300, 150));
        zombie.setTarget(person(at(6302, 150), ProfessionsMCA.GUARD));
        zombie.hurtServer(L, L.damageSources().anvil(null), 100);
        assertTrue(CriterionMCA.GENERIC_EVENT.hasEvent(player, "hostile_mob_squasher"));
        player.teleportTo(6305.5, 64, 300);
        clear();
    }
}
