/*
 * Spreads golems over twelve spots on a 6-block ring around a jukebox and has each golem dance
 * once it stands on its spot. invite hands out a spot with an expiry game time and renews it on
 * repeat calls. tick walks the golem there, holds it still, re-sends the dance event every 20
 * ticks and drops the order once its time passes. Event bytes -124 and -125 set and clear a
 * per-golem dancing deadline through event, and are also broadcast. Both maps are weak-keyed, so
 * their entries do not keep a golem alive.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.ai.navigation.TerrainSafety;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Assigns golems dance spots around a jukebox and tracks their dancing state.
 */
public final class GolemDance {
    /**
     * Spot and expiry per golem; invite also scans the values so that no two golems share a spot.
     */
    private static final Map<IronGolem, Order> ORDERS = new WeakHashMap<>();
    /**
     * Golem tick count until which the golem counts as dancing.
     */
    private static final Map<IronGolem, Integer> DANCING = new WeakHashMap<>();

    private GolemDance() {
    }

    /**
     * expires is a game time, compared against the now passed to invite and against
     * world.getGameTime in tick.
     */
    private record Order(BlockPos spot, long expires) {
    }

    /**
     * Byte -124 marks the golem as dancing for its next 25 ticks, and -125 ends that at once;
     * other bytes do nothing.
     */
    public static void event(IronGolem golem, byte event) {
        if (event == -124) {
            DANCING.put(golem, golem.tickCount + 25);
        } else if (event == -125) {
            DANCING.remove(golem);
        }
    }

    public static boolean dancing(IronGolem golem) {
        return DANCING.getOrDefault(golem, 0) > golem.tickCount;
    }

    public static boolean assigned(IronGolem golem) {
        return ORDERS.containsKey(golem);
    }

    public static boolean invite(ServerLevel world, IronGolem golem, BlockPos jukebox, long now) {
        Order order = ORDERS.get(golem);
        // An order that is unexpired, or expired by at most 40 ticks, is only extended to 25 ticks
        // from now at the same spot. false means no new spot was assigned.
        if (order != null && now <= order.expires() + 40) {
            ORDERS.put(golem, new Order(order.spot(), now + 25));
            return false;
        }
        for (int attempt = 0; attempt < 12; attempt++) {
            // Starting at the golem id modulo 12 spreads golems over different angles. For
            // example, id 14 starts at index 2 (60 degrees), giving offsets round(6·cos60)=3 and
            // round(6·sin60)=5, so the spot is the jukebox plus (3, 0, 5).
            int index = Math.floorMod(golem.getId() + attempt, 12);
            double angle = index * Math.PI / 6;
            BlockPos spot = jukebox.offset((int) Math.round(Math.cos(angle) * 6), 0, (int) Math.round(Math.sin(angle) * 6));
            // Skips spots already ordered, spots without a solid floor or clear space, spots at a
            // dangerous edge, and spots where the golem's box moved there would hit blocks.
            if (ORDERS.values().stream().anyMatch(other -> other.spot().equals(spot)) || !TerrainSafety.solidFloor(world, spot) || !TerrainSafety.clear(world, spot) || TerrainSafety.dangerousEdge(world, spot) || !world.noBlockCollision(golem, golem.getBoundingBox().move(Vec3.atBottomCenterOf(spot).subtract(golem.position())))) {
                continue;
            }
            Path path = golem.getNavigation().createPath(spot, 1);
            // An unreachable spot is skipped like a taken one.
            if (path != null && path.canReach()) {
                ORDERS.put(golem, new Order(spot, now + 25));
                return true;
            }
        }
        return false;
    }

    public static void tick(IronGolem golem) {
        if (!(golem.level() instanceof ServerLevel world)) {
            return;
        }
        Order order = ORDERS.get(golem);
        if (order == null) {
            return;
        }
        // Past expiry, the order is removed and dancing ends, both locally and through the
        // broadcast event.
        if (world.getGameTime() > order.expires()) {
            ORDERS.remove(golem);
            event(golem, (byte) -125);
            world.broadcastEntityEvent(golem, (byte) -125);
            return;
        }
        if (VillageWarfare.isWarParticipant(golem) || golem.getTarget() != null && golem.getTarget().isAlive() || golem.isNoAi() || golem.isVehicle()) {
            // Busy golems stop dancing but keep their assigned spot.
            if (dancing(golem)) {
                event(golem, (byte) -125);
                world.broadcastEntityEvent(golem, (byte) -125);
            }
            return;
        }
        BlockPos spot = order.spot();
        // When more than 1.5 blocks (squared 2.25) from the spot, the golem walks there. It
        // retries only when navigation is idle, once per 20 ticks, on a tick offset by its id.
        if (golem.position().distanceToSqr(Vec3.atBottomCenterOf(spot)) > 2.25) {
            if (golem.getNavigation().isDone() && Math.floorMod(golem.tickCount + golem.getId(), 20) == 0) {
                golem.getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.8);
            }
            return;
        }
        // On the spot, path, wanted position, input and horizontal motion are zeroed so the golem
        // stays put; vertical motion is kept.
        golem.getNavigation().stop();
        golem.getMoveControl().setWantedPosition(golem.getX(), golem.getY(), golem.getZ(), 0);
        golem.setXxa(0);
        golem.setZza(0);
        golem.setDeltaMovement(0, golem.getDeltaMovement().y, 0);
        // The -124 event lasts 25 ticks and is renewed every 20, so dancing stays true without
        // gaps while the golem remains here.
        if (golem.tickCount % 20 == 0) {
            event(golem, (byte) -124);
            world.broadcastEntityEvent(golem, (byte) -124);
        }
    }
}
