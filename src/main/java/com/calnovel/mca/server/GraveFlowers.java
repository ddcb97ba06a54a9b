/*
 * Lets a mourning villager plant a tulip beside a grave and keeps track of which nearby blocks
 * count as that grave's decorations. OWNERS maps each level to decoration positions and weak
 * references to the owning tombstone data. track registers a position, and changed drops it once
 * the grave is gone or disowns the new block. place picks a free random spot next to the grave,
 * puts down the flower and records it with the grave.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.VillagerEntityMCA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GraveFlowers {
   /**
    * Levels are weak keys and graves are held by WeakReference, so this map does not keep either
    * alive. Stale entries are removed lazily in changed.
    */
   private static final Map<Level, Map<BlockPos, WeakReference<TombstoneBlock.Data>>> OWNERS = new WeakHashMap<>();

   private GraveFlowers() {
   }

   /**
    * Only server-side calls are recorded. The position is stored immutable so a mutable key cannot
    * change after insertion.
    */
   public static void track(Level level, BlockPos pos, TombstoneBlock.Data grave) {
      if (!level.isClientSide()) {
         OWNERS.computeIfAbsent(level, ignored -> new HashMap<>()).put(pos.immutable(), new WeakReference<>(grave));
      }
   }

   /**
    * Drops the tracked entry when the grave is gone or no longer owns the block at this position.
    * The block's new state is passed to ownsDecoration.
    */
   public static void changed(Level level, BlockPos pos, BlockState state) {
      if (!level.isClientSide()) {
         Map<BlockPos, WeakReference<TombstoneBlock.Data>> graves = OWNERS.get(level);
         if (graves != null) {
            WeakReference<TombstoneBlock.Data> reference = graves.get(pos);
            // A cleared reference is handled the same way as a removed grave: the entry is
            // dropped.
            TombstoneBlock.Data grave = reference == null ? null : reference.get();
            if (grave != null && !grave.isRemoved()) {
               if (!grave.ownsDecoration(pos, state)) {
                  graves.remove(pos);
                  grave.forgetDecoration(pos);
               }
            } else {
               graves.remove(pos);
            }
         }
      }
   }

   /**
    * Needs a tombstone block entity at graveRoot that has an entity, plus a block item. Only the
    * four tulips are accepted, each paired with its potted form. Returns true after exactly one
    * block is placed.
    */
   public static boolean place(ServerLevel level, BlockPos graveRoot, VillagerEntityMCA mourner, ItemStack stack) {
      if (!(level.getBlockEntity(graveRoot) instanceof TombstoneBlock.Data grave) || !grave.hasEntity() || !(stack.getItem() instanceof BlockItem item)) {
         return false;
      } else {
         BlockState flower = item.getBlock().defaultBlockState();
         BlockState flowerPot = null;
         if (flower.is(Blocks.WHITE_TULIP)) {
            flowerPot = Blocks.POTTED_WHITE_TULIP.defaultBlockState();
         } else if (flower.is(Blocks.RED_TULIP)) {
            flowerPot = Blocks.POTTED_RED_TULIP.defaultBlockState();
         } else if (flower.is(Blocks.ORANGE_TULIP)) {
            flowerPot = Blocks.POTTED_ORANGE_TULIP.defaultBlockState();
         } else if (flower.is(Blocks.PINK_TULIP)) {
            flowerPot = Blocks.POTTED_PINK_TULIP.defaultBlockState();
         }

         if (flowerPot == null) {
            return false;
         } else {
            ArrayList<BlockPos> spots = new ArrayList<>();

            // Offsets over three layers with the centre column skipped give 8 neighbours per
            // layer, 24 spots in all.
            for (int dy : new int[]{0, -1, 1}) {
               for (int dx = -1; dx <= 1; dx++) {
                  for (int dz = -1; dz <= 1; dz++) {
                     if (dx != 0 || dz != 0) {
                        spots.add(graveRoot.offset(dx, dy, dz));
                     }
                  }
               }
            }

            // Shuffling with a seed drawn from the mourner's random varies which spot is chosen.
            Collections.shuffle(spots, new Random(mourner.getRandom().nextLong()));

            // First try planting on grass, then fall back to potted flowers on any sturdy floor
            for (boolean canOnGrass : new boolean[]{true, false}) {
               for (BlockPos spot : spots) {
                  // A spot must be loaded, empty and free of fluid before its floor is checked.
                  if (level.hasChunkAt(spot) && level.isEmptyBlock(spot) && level.getFluidState(spot).isEmpty()) {
                     BlockPos floor = spot.below();
                     if (canOnGrass && !level.getBlockState(floor).is(Blocks.GRASS_BLOCK)) {
                        continue;
                     }

                     if (!canOnGrass && !level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                        continue;
                     }

                     BlockState placed = canOnGrass ? flower : flowerPot;
                     // The block must be able to survive at the spot and be set successfully. It
                     // is then recorded with the grave so later block changes there can be matched
                     // to it.
                     if (placed.canSurvive(level, spot) && level.setBlockAndUpdate(spot, placed)) {
                        grave.recordDecoration(spot, placed);
                        return true;
                     }
                  }
               }
            }

            return false;
         }
      }
   }
}
