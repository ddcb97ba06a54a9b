/*
 * Lets a server-side villager place a water source under itself to soften a fall and scoop it back
 * afterwards. It also plans deliberate drops off ledges, or away from attackers, that end in such
 * a placement. All state lives in the villager's water clutch CompoundTag. tick drives hand
 * restoring, escape steering, cleanup of placed water, mid-air placement and new descent or escape
 * plans, while beforeLanding and afterLanding react to the landing itself. Placement needs
 * permission, either from VillagerGriefing or from a nearby operator's yes/no answer recorded by
 * respond.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.util.InventoryUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WaterBucketClutch {
    /**
     * Static-only holder; it is never instantiated.
     */
    private WaterBucketClutch() {
    }

    /**
     * Returns true at once when VillagerGriefing.allowed passes, dropping any pending prompt.
     * Otherwise a stored operator answer decides. With no answer, it asks the nearest in-range
     * operator at most once per 1200 ticks and returns false meanwhile, so the caller's placement
     * or jump just doesn't happen this time.
     */
    private static boolean permitted(ServerLevel world, VillagerEntityMCA person) {
        if (VillagerGriefing.allowed(person)) {
            person.getWaterClutchState().remove("PermissionPlayer");
            person.getWaterClutchState().remove("PermissionPromptAfter");
            return true;
        }
        CompoundTag data = person.getWaterClutchState();
        if (data.contains("ClutchPermission")) {
            return data.getBooleanOr("ClutchPermission", false);
        }
        if (world.getGameTime() < data.getLongOr("PermissionPromptAfter", 0L)) {
            return false;
        }
        // The cooldown is set before searching for an operator, so even a search that finds nobody
        // waits 1200 ticks before the next try.
        data.putLong("PermissionPromptAfter", world.getGameTime() + 1200L);

        // Ask the nearest operator in range; the answer arrives later through respond().
        ServerPlayer owner = world.getServer().getPlayerList().getPlayers().stream()
                .filter(player -> player.level() == world && player.distanceToSqr(person) <= 4096
                        && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .min(java.util.Comparator.comparingDouble(person::distanceToSqr))
                .orElse(null);
        // Operators must be in the same level and within 64 blocks (4096 is 64 squared); with
        // none, permission stays false.
        if (owner == null) {
            return false;
        }
        // Only this player's UUID is accepted by respond, so an answer from anyone else is
        // ignored.
        data.putString("PermissionPlayer", owner.getUUID().toString());
        owner.sendSystemMessage(Component.translatable("mca.clutch.permission", person.getName())
                .append(" ")
                .append(permissionButton(person, true))
                .append(" ")
                .append(permissionButton(person, false)));
        return false;
    }

    /**
     * Builds an underlined yes or no label whose click runs the clutch command with the choice and
     * the villager's UUID.
     */
    private static Component permissionButton(VillagerEntityMCA person, boolean allow) {
        return Component.translatable(allow ? "gui.yes" : "gui.no").withStyle(style -> style.withUnderlined(true)
                .withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand(
                        "/mca clutch " + (allow ? "yes " : "no ") + person.getUUID())));
    }

    /**
     * Returns 1 when the answer is stored, and 0 when the villager isn't found in the player's
     * level or the player isn't the one who was asked. A stored answer, true or false, is reused
     * by permitted on later checks instead of prompting again.
     */
    public static int respond(ServerPlayer player, UUID villagerId, boolean allow) {
        if (player.level().getEntity(villagerId) instanceof VillagerEntityMCA villager) {
            CompoundTag data = villager.getWaterClutchState();
            if (!data.getStringOr("PermissionPlayer", "").equals(player.getUUID().toString())) {
                return 0;
            }
            data.putBoolean("ClutchPermission", allow);
            player.sendSystemMessage(Component.translatable(allow ? "mca.clutch.allowed" : "mca.clutch.denied", villager.getName()));
            return 1;
        }
        return 0;
    }

    /**
     * Returns the inventory slot of the first stack of the given item; callers treat a negative
     * value as none found.
     */
    private static int bucket(VillagerEntityMCA person, net.minecraft.world.item.Item type) {
        return InventoryUtils.getFirstSlotContainingItem(person.getInventory(), stack -> stack.is(type));
    }

    /**
     * Puts a fresh display bucket in the dominant hand. The first call of a clutch saves what was
     * held and sets ClutchHandSaved, so later calls showing other buckets can't overwrite the
     * original with a bucket.
     */
    private static void showBucket(VillagerEntityMCA person, net.minecraft.world.item.Item type) {
        CompoundTag data = person.getWaterClutchState();
        if (!data.getBooleanOr("ClutchHandSaved", false)) {
            ItemStack previous = person.getItemInHand(person.getDominantHand());
            if (!previous.isEmpty()) {
                data.store("ClutchPreviousHand", ItemStack.OPTIONAL_CODEC,
                        person.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), previous.copy());
            } else {
                data.remove("ClutchPreviousHand");
            }
            data.putBoolean("ClutchHandSaved", true);
        }
        person.setItemInHand(person.getDominantHand(), new ItemStack(type));
    }

    /**
     * Undoes showBucket: puts back the saved item, or empties the hand when nothing was saved, and
     * clears the restore schedule. Does nothing when no hand was saved.
     */
    private static void restoreHand(VillagerEntityMCA person) {
        CompoundTag data = person.getWaterClutchState();
        if (!data.getBooleanOr("ClutchHandSaved", false)) return;

        person.setItemInHand(person.getDominantHand(),
                data.read("ClutchPreviousHand", ItemStack.OPTIONAL_CODEC,
                        person.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE))
                        .orElse(ItemStack.EMPTY));
        data.remove("ClutchPreviousHand");
        data.remove("ClutchHandSaved");
        data.remove("RestoreClutchHandAt");
    }

    /**
     * A spot is usable only when its chunk is loaded, the block is replaceable and holds no fluid,
     * the block below has a collision shape to hold the source, and the environment attribute
     * doesn't make water evaporate there.
     */
    private static boolean canPlace(ServerLevel world, BlockPos water) {
        return world.hasChunkAt(water) && world.getBlockState(water).canBeReplaced()
                && world.getFluidState(water).isEmpty()
                && !world.getBlockState(water.below()).getCollisionShape(world, water.below()).isEmpty()
                && !world.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, water);
    }

    /**
     * The slot is looked up first so that, after emptyContents succeeds, a real water bucket can
     * be swapped for an empty one. With no water bucket the source is still placed and
     * VirtualPlacement marks it, which lets scoop take it back without needing an empty bucket.
     */
    private static boolean placeWater(ServerLevel world, VillagerEntityMCA person, BlockPos water) {
        int slot = bucket(person, Items.WATER_BUCKET);
        if (!canPlace(world, water) || !permitted(world, person)) return false;

        showBucket(person, Items.WATER_BUCKET);
        // A null hit result is passed; on failure the bucket shown just above is taken out of the
        // hand at once.
        if (!((BucketItem) Items.WATER_BUCKET).emptyContents(person, world, water, null)) {
            restoreHand(person);
            return false;
        }

        // The bucket is emptied only once the source has been placed; without one the placement is virtual.
        if (slot >= 0) {
            person.getInventory().setItem(slot, new ItemStack(Items.BUCKET));
        }
        person.getWaterClutchState().putBoolean("VirtualPlacement", slot < 0);
        showBucket(person, Items.BUCKET);
        // The empty bucket stays visible for 200 ticks unless a scoop reschedules the restore.
        person.getWaterClutchState().putLong("RestoreClutchHandAt", world.getGameTime() + 200L);

        CompoundTag data = person.getWaterClutchState();
        // Placed, X, Y, Z and Dimension identify the source for later reclaiming, and after the
        // Expires tick, 200 ticks on, tick reclaims it regardless. WaterContactAt is reset so
        // contact is counted afresh.
        data.putBoolean("Placed", true);
        data.remove("WaterContactAt");
        data.putInt("X", water.getX());
        data.putInt("Y", water.getY());
        data.putInt("Z", water.getZ());
        data.putString("Dimension", world.dimension().identifier().toString());
        data.putLong("Expires", world.getGameTime() + 200);
        person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
        return true;
    }

    /**
     * Takes the landing flag and the vertical movement, and acts only for a server-side villager
     * moving down (drop negative) that has fallen more than 2 blocks and can act. If nothing is
     * placed yet, it tries each block in the layer at its feet across the bounding box footprint
     * and stops at the first successful placement.
     */
    public static void beforeLanding(VillagerEntityMCA person, boolean ground, double drop) {
        if (!(person.level() instanceof ServerLevel world) || !ground || drop >= 0
                || person.fallDistance <= 2 || !person.isAlive() || person.isNoAi()
                || person.isKidnapped() || person.isSleeping() || person.isPassenger()
                || person.getAgeState() == AgeState.BABY) return;

        CompoundTag data = person.getWaterClutchState();
        if (!data.getBooleanOr("Placed", false)) {
            AABB box = person.getBoundingBox();
            // The 0.01 lift makes a box whose bottom sits just under a block boundary, such as
            // 63.995, count as standing in block 64.
            for (BlockPos floor : BlockPos.betweenClosed(
                    BlockPos.containing(box.minX, box.minY + 0.01, box.minZ),
                    BlockPos.containing(box.maxX, box.minY + 0.01, box.maxZ))) {
                if (placeWater(world, person, floor.immutable())) {
                    break;
                }
            }
        }

        // The coordinates default to 0 when absent, but the Placed check below keeps them unused
        // then.
        BlockPos water = new BlockPos(data.getIntOr("X", 0), data.getIntOr("Y", 0), data.getIntOr("Z", 0));
        if (data.getBooleanOr("Placed", false)
                && data.getStringOr("Dimension", "").equals(world.dimension().identifier().toString())
                && world.getFluidState(water).is(FluidTags.WATER)
                && person.getBoundingBox().intersects(new AABB(water))) {
            // While the box overlaps the recorded water, fallDistance is zeroed so the landing
            // counts as no fall. The first such tick is kept in WaterContactAt, which afterLanding
            // requires.
            person.fallDistance = 0;
            if (!data.contains("WaterContactAt")) {
                data.putLong("WaterContactAt", world.getGameTime());
            }
        }
    }

    /**
     * Scoops the source back after a landing, but only once contact was recorded, fallDistance is
     * below 0.5 and the villager still overlaps the block in the same dimension.
     */
    public static void afterLanding(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world)) return;

        CompoundTag data = person.getWaterClutchState();
        if (!data.getBooleanOr("Placed", false) || !data.contains("WaterContactAt")
                || person.fallDistance >= 0.5) return;

        BlockPos water = new BlockPos(data.getIntOr("X", 0), data.getIntOr("Y", 0), data.getIntOr("Z", 0));
        if (data.getStringOr("Dimension", "").equals(world.dimension().identifier().toString())
                && person.getBoundingBox().intersects(new AABB(water))) {
            scoop(world, person, water);
        }
    }

    /**
     * Fails and leaves state as is when a real placement has no empty bucket, the block is no
     * longer a water source, or there is no room to split a bucket off. A lone empty bucket
     * becomes a water bucket in place; from a larger stack one is taken and a water bucket added.
     * Virtual placements skip the inventory. Success removes the source, shows the water bucket
     * for 10 ticks and ends Placed and any escape.
     */
    private static boolean scoop(ServerLevel world, VillagerEntityMCA person, BlockPos water) {
        int empty = bucket(person, Items.BUCKET);
        boolean virtual = person.getWaterClutchState().getBooleanOr("VirtualPlacement", false);
        // && binds tighter than ||, so the empty-bucket requirement applies only to real
        // placements.
        if (!virtual && empty < 0 || !world.getFluidState(water).is(FluidTags.WATER)
                || !world.getFluidState(water).isSource()) return false;

        if (!virtual) {
            ItemStack stack = person.getInventory().getItem(empty);
            if (stack.getCount() == 1) {
                person.getInventory().setItem(empty, new ItemStack(Items.WATER_BUCKET));
            } else if (person.getInventory().canAddItem(new ItemStack(Items.WATER_BUCKET))) {
                stack.shrink(1);
                person.getInventory().addItem(new ItemStack(Items.WATER_BUCKET));
            } else return false;
        }

        showBucket(person, Items.WATER_BUCKET);
        person.getWaterClutchState().putLong("RestoreClutchHandAt", world.getGameTime() + 10L);
        person.getWaterClutchState().remove("VirtualPlacement");
        world.setBlock(water, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
        person.playSound(SoundEvents.BUCKET_FILL, 1, 1);
        person.getWaterClutchState().remove("Placed");
        person.getWaterClutchState().remove("Escape");
        return true;
    }

    /**
     * When scoop fails, a remaining source is deleted anyway if its chunk is loaded, and the
     * clutch state is cleared either way so tick stops tracking it.
     */
    private static void reclaimOrClearWater(ServerLevel world, VillagerEntityMCA person, BlockPos water) {
        if (!scoop(world, person, water)) {
            if (world.hasChunkAt(water) && world.getFluidState(water).is(FluidTags.WATER)
                    && world.getFluidState(water).isSource()) {
                world.setBlock(water, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            CompoundTag data = person.getWaterClutchState();
            data.remove("Placed");
            data.remove("VirtualPlacement");
            data.remove("Escape");
            data.remove("WaterContactAt");
        }
    }

    /**
     * On death, water recorded in the current dimension is reclaimed or removed; for water in
     * another dimension only the Placed flag is dropped.
     */
    public static void cleanupOnDeath(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world)) return;

        CompoundTag data = person.getWaterClutchState();
        if (!data.getBooleanOr("Placed", false)) return;

        BlockPos water = new BlockPos(data.getIntOr("X", 0), data.getIntOr("Y", 0), data.getIntOr("Z", 0));
        if (data.getStringOr("Dimension", "").equals(world.dimension().identifier().toString())) {
            reclaimOrClearWater(world, person, water);
        } else data.remove("Placed");
    }

    /**
     * True while an escape or descent jump begun by stateEscape is in progress.
     */
    public static boolean active(VillagerEntityMCA person) {
        return person.getWaterClutchState().getBooleanOr("Escape", false);
    }

    /**
     * Order matters. The hand restore runs first, then steering of any running escape, then
     * handling of outstanding water. That step returns early, so no new clutch or plan starts
     * while water is out. Mid-air placement and new descent or escape plans come last.
     */
    public static void tick(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world)) return;

        CompoundTag data = person.getWaterClutchState();
        long now = world.getGameTime();
        if (data.contains("RestoreClutchHandAt") && now >= data.getLongOr("RestoreClutchHandAt", 0L)) {
            restoreHand(person);
        }

        if (active(person)) {
            boolean hop = data.getBooleanOr("Hop", false);
            // Ground contact counts only from the third tick after launch, so the jump tick
            // itself, still on the ground, doesn't end the escape.
            boolean landed = now > data.getLongOr("EscapeStarted", 0L) + 2
                    && person.onGround();
            if (!(now <= data.getLongOr("EscapeUntil", 0L))
                    || person.isInWater() || person.isInLava()) {
                // The escape timed out or the villager reached liquid.
                data.remove("Escape");
            } else if (landed) {
                // Standing within 0.15 below HopY means the villager is on top of the step block.
                // Otherwise the landing ends the escape, whether it was a hop that fell short or
                // the final jump.
                if (hop && person.getY() >= data.getIntOr("HopY", 0) - 0.15) {
                    // Landed on the intermediate step; jump again toward the escape column.
                    data.remove("Hop");
                    data.putLong("EscapeStarted", now);
                    person.jumpFromGround();
                } else {
                    data.remove("Escape");
                }
            }
            // Steering is skipped while hurtTime is above 7, right after a hit. Otherwise
            // horizontal speed is set toward the centre of the hop or escape column, capped at
            // 0.24 per axis: 3.5 blocks away gives 0.24, while 0.1 gives 0.1. Vertical speed is
            // kept.
            if (active(person) && person.hurtTime <= 7) {
                hop = data.getBooleanOr("Hop", false);
                double dx = data.getIntOr(hop ? "HopX" : "EscapeX", 0) + 0.5 - person.getX();
                double dz = data.getIntOr(hop ? "HopZ" : "EscapeZ", 0) + 0.5 - person.getZ();
                Vec3 velocity = person.getDeltaMovement();
                person.setDeltaMovement(Math.clamp(dx, -0.24, 0.24), velocity.y, Math.clamp(dz, -0.24, 0.24));
            }
        }

        // Water recorded in another dimension is forgotten without touching any block.
        if (data.getBooleanOr("Placed", false)) {
            BlockPos water = new BlockPos(data.getIntOr("X", 0), data.getIntOr("Y", 0), data.getIntOr("Z", 0));
            if (!data.getStringOr("Dimension", "").equals(world.dimension().identifier().toString())) {
                data.remove("Placed");
                return;
            }
            // The water is reclaimed once the villager is in it and nearly done falling, after
            // Expires, once more than 6 blocks (36 is 6 squared) from its bottom centre, or when
            // the villager is dead or removed.
            boolean contacted = person.isInWater() && person.fallDistance < 0.5
                    && person.getBoundingBox().intersects(new AABB(water));
            boolean expired = now > data.getLongOr("Expires", 0L);
            boolean missed = person.position().distanceToSqr(Vec3.atBottomCenterOf(water)) > 36;
            if (contacted || expired || missed || !person.isAlive() || person.isRemoved()) {
                reclaimOrClearWater(world, person, water);
            }
            return;
        }

        // Babies, sleepers, riders, kidnapped and AI-less villagers neither clutch nor plan drops.
        if (!person.isAlive() || person.isNoAi() || person.isKidnapped() || person.isPassenger()
                || person.isSleeping() || person.getAgeState() == AgeState.BABY) return;

        Vec3 motion = person.getDeltaMovement();
        // A clutch is tried while falling faster than 0.05 per tick. That is during a non-hop
        // escape once below the launch height, or when the fall so far plus this tick's drop
        // exceeds 2 blocks (1.6 fallen plus 0.5 speed gives 2.1).
        if (!person.onGround() && motion.y < -0.05) {
            if ((active(person) && !data.getBooleanOr("Hop", false)
                    && person.getY() < data.getDoubleOr("LaunchY", person.getY()))
                    || person.fallDistance + Math.max(0, -motion.y) > 2) {
                // The water bucket is shown even if no spot is found; a restore already scheduled
                // is kept, otherwise the hand reverts after 20 ticks.
                showBucket(person, Items.WATER_BUCKET);
                if (!data.contains("RestoreClutchHandAt")) {
                    data.putLong("RestoreClutchHandAt", now + 20);
                }
                // Candidates start in the column the villager will be over next tick, one motion
                // step ahead, and go down 0 to 4 blocks.
                BlockPos feet = BlockPos.containing(person.getX() + motion.x, person.getY(), person.getZ() + motion.z);
                for (int lower = 0; lower <= 4; lower++) {
                    BlockPos water = feet.below(lower);
                    // During an escape, water goes only at least two blocks below the launch height.
                    if (active(person) && water.getY() > data.getDoubleOr("LaunchY", person.getY()) - 2) continue;
                    // Only the first usable spot within 4.5 blocks (20.25 is 4.5 squared) is
                    // tried. The method returns whether or not placeWater succeeds, so a missing
                    // permission waits for a later tick.
                    if (canPlace(world, water)
                            && !(person.position().distanceToSqr(Vec3.atBottomCenterOf(water)) > 20.25)) {
                        placeWater(world, person, water);
                        return;
                    }
                }
            }
        }

        // A successful descent plan skips the escape check this tick; both share the NextEscape
        // cooldown set by stateEscape.
        if (person.onGround() && now >= data.getLongOr("NextEscape", 0L)
                && tryDescent(world, person, now)) return;

        // Escaping from an attacker is considered only at or below a quarter of max health and
        // without a movement order.
        if (person.onGround() && now >= data.getLongOr("NextEscape", 0L)
                && person.getHealth() <= person.getMaxHealth() * 0.25F
                && !VillagerTasksMCA.hasMovementOrder(person)) {
            tryEscape(world, person, now);
        }
    }

    /**
     * Looks for a deliberate drop of at least 3 blocks, replanning at most every 20 ticks. The
     * destination is the walk target if it is at least 3 blocks lower, else home in this dimension
     * if at least 3 lower. With neither, it goes on only over sparse ground, with at most 5 of the
     * 25 blocks under a 5 by 5 area solid.
     */
    private static boolean tryDescent(ServerLevel world, VillagerEntityMCA person, long now) {
        if (person.hurtTime > 0 || person.getVillagerBrain().getMoveState() == MoveState.STAY) return false;
        CompoundTag data = person.getWaterClutchState();
        if (now < data.getLongOr("NextDropPlan", 0L)) return false;
        data.putLong("NextDropPlan", now + 20);

        var target = person.getBrain().<WalkTarget>getMemory(MemoryModuleType.WALK_TARGET);
        BlockPos here = person.blockPosition();
        BlockPos destination = target.map(walk -> walk.getTarget().currentBlockPosition()).orElse(null);
        if (destination == null || destination.getY() > here.getY() - 3) {
            destination = person.getResidency().getHome()
                    .filter(home -> home.dimension() == world.dimension() && home.pos().getY() <= here.getY() - 3)
                    .map(homePos -> homePos.pos()).orElse(null);
            if (destination == null) {
                int floor = 0;
                for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                    if (!world.getBlockState(here.offset(x, -1, z)).getCollisionShape(world, here.offset(x, -1, z)).isEmpty()) {
                        floor++;
                    }
                }
                if (floor > 5) return false;
            }
        }

        // A live, reachable, unstuck path with no can't-reach memory is left to normal navigation.
        var path = person.getNavigation().getPath();
        if (path != null && !path.isDone() && path.canReach() && !person.getNavigation().isStuck()
                && person.getBrain().getMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE).isEmpty()) return false;

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Vec3 away = new Vec3(direction.getStepX(), 0, direction.getStepZ());
            // With a destination, directions not pointing toward it (dot product zero or less) are
            // skipped; without one, every direction is tried.
            if (destination != null && away.dot(Vec3.atBottomCenterOf(destination).subtract(person.position())) <= 0) continue;
            for (int distance = 1; distance <= 3; distance++) {
                BlockPos start = here.relative(direction, distance);
                if (!world.isEmptyBlock(start) || !world.isEmptyBlock(start.above())) continue;
                // Scans down the open column. An unloaded, fluid-filled or occupied block ends it,
                // and air over air continues. The first spot above a floor decides: it must be at
                // least 3 blocks down and pass the terrain checks, or this column is dropped.
                // Example: starting at Y 70 over a floor block at 65 puts water at 66, depth 4.
                for (int depth = 1; start.getY() - depth > world.getMinY(); depth++) {
                    BlockPos water = start.below(depth);
                    if (!world.hasChunkAt(water) || !world.getFluidState(water).isEmpty() || !world.isEmptyBlock(water)) break;
                    if (!canPlace(world, water)) continue;
                    if (depth < 3 || !TerrainSafety.clear(world, water) || TerrainSafety.lavaNear(world, new AABB(water), 1)) break;
                    BlockPos vault = null;
                    // The jump needs 1.25 blocks of headroom. Each column between here and the
                    // start must be open, except one step block whose top is a solid, clear floor
                    // with room for the raised box; that top becomes the hop target.
                    boolean corridor = world.noBlockCollision(person, person.getBoundingBox().move(0, 1.25, 0));
                    for (int step = 1; corridor && step < distance; step++) {
                        BlockPos column = here.relative(direction, step);
                        if (world.getBlockState(column).getCollisionShape(world, column).isEmpty()) continue;
                        BlockPos support = column.above();
                        // At most one one-block step may lie between here and the drop.
                        if (vault == null && TerrainSafety.solidFloor(world, support)
                                && TerrainSafety.clear(world, support)
                                && world.noBlockCollision(person, person.getBoundingBox()
                                        .move(Vec3.atBottomCenterOf(support).subtract(person.position()))
                                        .move(0, 1.25, 0))) {
                            vault = support;
                        } else {
                            corridor = false;
                        }
                    }
                    if (!corridor) break;
                    // Permission is asked only after a valid drop is found; a refusal ends the
                    // plan without trying other directions.
                    if (!permitted(world, person)) return false;
                    person.getNavigation().stop();
                    stateEscape(person, start, now);
                    // With a step, tick first steers onto it, then jumps again toward the drop
                    // column.
                    if (vault != null) {
                        data.putBoolean("Hop", true);
                        data.putInt("HopX", vault.getX());
                        data.putInt("HopY", vault.getY());
                        data.putInt("HopZ", vault.getZ());
                    }
                    person.jumpFromGround();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flees by jumping off an edge away from a living mob. The mob must have hurt the villager
     * within the last 100 ticks and be within 8 blocks (64 is 8 squared). Nothing happens while
     * VillageWarfare.isFunFighting holds.
     */
    private static void tryEscape(ServerLevel world, VillagerEntityMCA person, long now) {
        if (VillageWarfare.isFunFighting(person)) return;

        LivingEntity threat = person.getLastHurtByMob();
        if (threat == null || !threat.isAlive()
                || person.tickCount - person.getLastHurtByMobTimestamp() > 100
                || person.distanceToSqr(threat) > 64) return;

        BlockPos here = person.blockPosition();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Only directions leading away from the attacker.
            Vec3 away = new Vec3(direction.getStepX(), 0, direction.getStepZ());
            if (away.dot(person.position().subtract(threat.position())) <= 0) continue;
            BlockPos start = here.relative(direction);
            if (!world.isEmptyBlock(start) || !world.isEmptyBlock(start.above())) continue;

            // Look down the open column for a sturdy floor at least four blocks below.
            for (int depth = 1; depth <= 12; depth++) {
                BlockPos water = start.below(depth);
                // Unloaded, fluid-filled or occupied blocks end the column, and spots without a
                // sturdy top face beneath are passed over.
                if (!world.hasChunkAt(water) || !world.getFluidState(water).isEmpty() || !world.isEmptyBlock(water)) break;
                if (!world.getBlockState(water.below()).isFaceSturdy(world, water.below(), Direction.UP)) continue;
                // The first floor found decides. It must be at least 4 blocks down, placeable,
                // with no lava nearby and room to shift half a block away and 0.45 up, or this
                // direction is dropped. Water at depth 5 passes; at depth 3 it fails.
                if (depth < 4 || !canPlace(world, water) || TerrainSafety.lavaNear(world, new AABB(water), 1)
                        || !world.noBlockCollision(person, person.getBoundingBox().move(away.scale(0.5)).move(0, 0.45, 0))) break;
                if (!permitted(world, person)) return;
                person.getNavigation().stop();
                person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                stateEscape(person, start, now);
                // The push of 0.24 matches tick's steering cap and carries the villager over the
                // edge before steering takes over.
                person.setDeltaMovement(away.scale(0.24));
                person.jumpFromGround();
                return;
            }
        }
    }

    /**
     * Resets hop data and records the launch height that gates water placement during the escape.
     * It also sets a 200-tick cooldown before any new descent or escape, a 100-tick escape window,
     * and the column to steer to. Only X and Z are kept, since steering is horizontal.
     */
    private static void stateEscape(VillagerEntityMCA person, BlockPos escapeColumn, long now) {
        CompoundTag data = person.getWaterClutchState();
        data.remove("Vault");
        data.remove("Hop");
        data.putDouble("LaunchY", person.getY());
        data.putLong("NextEscape", now + 200);
        data.putBoolean("Escape", true);
        data.putLong("EscapeStarted", now);
        data.putLong("EscapeUntil", now + 100);
        data.putInt("EscapeX", escapeColumn.getX());
        data.putInt("EscapeZ", escapeColumn.getZ());
    }
}
