package com.calnovel.mca.compat;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.*;
import com.calnovel.mca.registry.EntitiesMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.*;
import org.junit.jupiter.api.Test;
class DbgCompatTest {
    @Test void dbg() {
        var L = TestServer.level();
        Mods.installed("sickened_mobs", true);
        System.out.println("ITEM " + BuiltInRegistries.ITEM.get(Identifier.fromNamespaceAndPath("sickened_mobs", "withered_flesh")));
        ZombieVillagerEntityMCA shell = EntitiesMCA.SICKENED_PERSON.spawn(L, new BlockPos(9590, 64, 50), EntitySpawnReason.COMMAND);
        SickenedCompat.mark(shell);
        System.out.println("TAGS " + shell.entityTags() + " " + shell.getTrackedValue(VillagerLike.SICKENED) + " diff " + L.getDifficulty());
        shell.hurtServer(L, L.damageSources().generic(), 1000);
        System.out.println("DEAD " + shell.isDeadOrDying() + " " + shell.isRemoved());
        System.out.println("NEAR " + L.getEntitiesOfClass(Entity.class, new net.minecraft.world.phys.AABB(shell.blockPosition()).inflate(3), e -> true));
        com.calnovel.mca.Config.getInstance().zombieBiteInfectionChance = 1f;
        ZombieVillagerEntityMCA z = EntitiesMCA.ZOMBIE_PERSON.spawn(L, new BlockPos(9590, 64, 60), EntitySpawnReason.COMMAND);
        z.hurtServer(L, L.damageSources().wither(), 1);
        System.out.println("PROG " + z.getTrackedValue(VillagerLike.SICKNESS_PROGRESS) + " " + L.recentEffects().stream().filter(s -> s.contains("cough")).toList());
        Mods.installed("sickened_mobs", false);
    }
}
