/*
 * Decides whether an entity threatens a villager through a chain of type checks, where the first
 * type that matches settles the answer. All ranges are in blocks and are compared as squared
 * distances. Hostile golems, creepers, slimes, MCA zombie villagers, hostile MCA villagers and
 * mobs targeting the observer each have their own rule. Anything else counts only if it is a
 * vanilla mob on a fixed list and within a per-type range.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.server.GolemPolice;
import com.calnovel.mca.server.InfirmaryCare;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;

/** Decides whether another entity threatens a civilian villager. */
public final class CivilianThreats {
    /**
     * Paths only; the vanilla namespace is checked separately in the final return.
     */
    private static final Set<String> HOSTILES = Set.of(
            "drowned", "evoker", "husk", "illusioner", "pillager", "ravager", "vex",
            "vindicator", "zoglin", "zombie", "zombie_villager");

    private CivilianThreats() {}

    public static boolean threatens(VillagerEntityMCA observer, LivingEntity target) {
        // A blinded observer perceives no threat at all, and prisoners are never threats.
        if (!target.isAlive() || target == observer || observer.hasEffect(MobEffects.BLINDNESS) || GolemPolice.prisoner(target)) return false;
        if (HostileGolemCompat.hostile(target)) {
            return target.distanceToSqr(observer) <= 15 * 15;
        }
        if (target instanceof Creeper creeper) {
            return CreeperThreat.explodingNear(creeper, observer);
        }
        // Size-1 slimes are ignored unless they are magma cubes, which count at any size within 12
        // blocks.
        if (target instanceof AbstractCubeMob slime) {
            boolean large = slime.getSize() > 1 ||
                    BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).getPath().equals("magma_cube");
            return large && target.distanceToSqr(observer) <= 12 * 12;
        }
        if (target instanceof ZombieVillagerEntityMCA zombie) {
            // Sleeping zombie villagers and those under infirmary care are ignored; others count
            // within 8 blocks.
            return !zombie.isSleeping() && !InfirmaryCare.isZombiePatient(zombie) && zombie.distanceToSqr(observer) <= 8 * 8;
        }
        if (target instanceof VillagerEntityMCA villager) {
            return villager.isHostile() && target.distanceToSqr(observer) <= 15 * 15;
        }
        // Any mob already targeting the observer counts within 15 blocks, even a type absent from
        // HOSTILES.
        if (target instanceof Mob mob && mob.getTarget() == observer) {
            return target.distanceToSqr(observer) <= 15 * 15;
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
        // For example, a vindicator 11 blocks away gives 121 > 10², so it is not a threat;
        // "zombie" and "zombie_villager" use the default 8.
        double range = switch (id.getPath()) {
            case "pillager" -> 15;
            case "evoker", "illusioner", "ravager", "vex" -> 12;
            case "vindicator" -> 10;
            default -> 8;
        };
        return id.getNamespace().equals("minecraft") && HOSTILES.contains(id.getPath()) && target.distanceToSqr(observer) <= range * range;
    }
}
