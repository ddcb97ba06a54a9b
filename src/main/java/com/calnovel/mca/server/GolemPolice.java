/*
 * Lets iron golems arrest hostile mobs, carry them to a free spot inside a village "prison"
 * building and hold them there. All prisoner state lives in entity tags, not fields. arrest picks
 * a cell, mounts the mob on the golem and tags it with the cell position and a transport marker.
 * transport walks the golem toward the cell and drops the mob once it is close, and tickPrisoner
 * pulls a grounded prisoner back to its cell. free teleports an inmate to safe ground outside the
 * prison with a timed release tag that arrestable honours; release strips the cell and transport
 * tags.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.server.world.data.Building;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GolemPolice {
   private static final String CELL = "mca_prison_cell:";
   private static final String RELEASED = "mca_prison_released_until:";
   private static final String TRANSPORT = "mca_prison_transport";

   private GolemPolice() {
   }

   /**
    * Any tag with the cell prefix makes the entity a prisoner, even one whose coordinates fail to
    * parse.
    */
   public static boolean prisoner(Entity entity) {
      return entity != null && entity.entityTags().stream().anyMatch(tag -> tag.startsWith("mca_prison_cell:"));
   }

   /**
    * Iron golems never qualify. Any other live, unremoved entity qualifies if it is an enemy,
    * monster or raider, a hostile MCA villager, or a mob that is aggressive or is an angry neutral
    * mob.
    */
   public static boolean isHostileType(Entity entity) {
      return entity != null && entity.isAlive() && !entity.isRemoved()
            && (!(entity instanceof IronGolem)
               && (entity instanceof Enemy
                  || entity instanceof Monster
                  || entity instanceof Raider
                  || entity instanceof VillagerEntityMCA villager && villager.isHostile()
                  || entity instanceof Mob mob && (mob.isAggressive() || mob instanceof NeutralMob angry && angry.isAngry())));
   }

   /**
    * This check also prunes release tags as it goes. While a release tag's game time is still
    * ahead, the entity is not arrestable. An expired or unparsable tag is removed. Example: with
    * tag "...:5200", the result at game time 5000 is false; at 5200 the tag is removed and the
    * remaining checks decide.
    */
   public static boolean arrestable(Entity entity) {
      if (entity != null) {
         // The loop walks a copy because removeTag changes the tag set during iteration.
         for (String tag : List.copyOf(entity.entityTags())) {
            if (tag.startsWith("mca_prison_released_until:")) {
               try {
                  if (entity.level().getGameTime() < Long.parseLong(tag.substring("mca_prison_released_until:".length()))) {
                     return false;
                  }
               } catch (NumberFormatException ignored) {
               }

               entity.removeTag(tag);
            }
         }
      }

      // Wardens, war participants and entities already held are never arrestable.
      return !(entity instanceof Warden)
         && (!(entity instanceof LivingEntity living) || !VillageWarfare.isWarParticipant(living))
         && isHostileType(entity)
         && !prisoner(entity);
   }

   /**
    * Reads the first cell tag that parses as "x:y:z". Tags with missing parts or non-integer
    * values are skipped by catching RuntimeException, and null means no usable cell.
    */
   private static BlockPos cell(Entity entity) {
      for (String tag : entity.entityTags()) {
         if (tag.startsWith("mca_prison_cell:")) {
            try {
               String[] parts = tag.substring("mca_prison_cell:".length()).split(":");
               return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } catch (RuntimeException ignored) {
            }
         }
      }

      return null;
   }

   /**
    * A spot counts as enclosed when it is loaded, has a solid floor and clear space, and each of
    * the four horizontal directions meets a two-high colliding wall within 6 blocks. Example: if
    * the nearest east wall is 7 blocks away, the spot is rejected.
    */
   private static boolean enclosed(ServerLevel level, BlockPos pos) {
      if (!level.hasChunkAt(pos) || !TerrainSafety.solidFloor(level, pos) || !TerrainSafety.clear(level, pos)) {
         return false;
      } else {
         for (Direction direction : Direction.Plane.HORIZONTAL) {
            boolean walled = false;

            for (int i = 1; i <= 6; i++) {
               BlockPos wallPos = pos.relative(direction, i);
               BlockState wall = level.getBlockState(wallPos);
               BlockState above = level.getBlockState(wallPos.above());
               if (!wall.getCollisionShape(level, wallPos).isEmpty() && !above.getCollisionShape(level, wallPos.above()).isEmpty()) {
                  walled = true;
                  break;
               }
            }

            if (!walled) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Requires a server level, a golem that is not a raider ally, an arrestable mob with AI, and a
    * golem carrying nobody. Returns true only once the mob is mounted and tagged.
    */
   public static boolean arrest(IronGolem golem, Entity entity) {
      if (golem.level() instanceof ServerLevel level
         && !GolemAllies.raider(golem)
         && arrestable(entity)
         && !prisoner(entity)
         && entity instanceof Mob mob
         && !mob.isNoAi()
         && golem.getPassengers().isEmpty()) {
         // The golem's home village goes first. Other villages whose border reaches within 128 of
         // the golem follow, and the id filter stops the home from being added twice.
         List<Village> prisons = new ArrayList<>();
         GolemAllies.home(golem).ifPresent(prisons::add);
         VillageManager.get(level)
            .findVillages(village -> village.isWithinBorder(golem.blockPosition(), 128))
            .filter(village -> prisons.isEmpty() || village.getId() != prisons.get(0).getId())
            .forEach(prisons::add);
         if (prisons.isEmpty()) {
            return false;
         } else {
            // Cells named in any loaded entity's tags count as taken, so they are skipped as
            // candidates.
            Set<BlockPos> occupied = new HashSet<>();

            for (Entity other : level.getAllEntities()) {
               BlockPos occupiedCell = cell(other);
               if (occupiedCell != null) {
                  occupied.add(occupiedCell);
               }
            }

            Set<BlockPos> candidates = new HashSet<>();

            for (Village prison : prisons) {
               for (Building building : prison.getBuildingsOfType("prison").toList()) {
                  for (BlockPos anchor : building.getBlockPosStream().toList()) {
                     // Scans a 7x3x7 box around each building anchor. A spot is kept only if the
                     // building contains it and the mob's moved bounding box fits there.
                     for (BlockPos pos : BlockPos.betweenClosed(anchor.offset(-3, -1, -3), anchor.offset(3, 1, 3))) {
                        if (building.containsPos(pos)
                           && !occupied.contains(pos)
                           && enclosed(level, pos)
                           && level.noCollision(mob, mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position())))) {
                           candidates.add(pos.immutable());
                        }
                     }
                  }
               }
            }

            // No walled-in cell is free, so accept any safe spot inside a prison
            if (candidates.isEmpty()) {
               for (Village prison : prisons) {
                  for (Building building : prison.getBuildingsOfType("prison").toList()) {
                     for (BlockPos anchor : building.getBlockPosStream().toList()) {
                        for (BlockPos pos : BlockPos.betweenClosed(anchor.offset(-3, -1, -3), anchor.offset(3, 1, 3))) {
                           if (building.containsPos(pos)
                              && !occupied.contains(pos)
                              && level.hasChunkAt(pos)
                              && TerrainSafety.solidFloor(level, pos)
                              && TerrainSafety.clear(level, pos)
                              && level.noCollision(mob, mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position())))) {
                              candidates.add(pos.immutable());
                           }
                        }
                     }
                  }
               }
            }

            List<BlockPos> ordered = new ArrayList<>(candidates);
            // The candidate nearest the golem wins, by squared block distance. Ties fall to
            // HashSet iteration order.
            ordered.sort(Comparator.comparingDouble(pos -> pos.distSqr(golem.blockPosition())));
            if (ordered.isEmpty()) {
               return false;
            } else {
               BlockPos cell = ordered.getFirst();
               // Any current ride is ended first so the mob can mount the golem.
               if (entity.isPassenger()) {
                  entity.stopRiding();
               }

               // If mounting fails, no tags have been added yet, so the mob is left untouched
               // apart from the dismount.
               if (!mob.startRiding(golem, true, true)) {
                  return false;
               } else {
                  // The cell tag stores the target coordinates, and the transport tag marks that
                  // the mob is still being carried; tickPrisoner reads both.
                  mob.addTag("mca_prison_cell:" + cell.getX() + ":" + cell.getY() + ":" + cell.getZ());
                  mob.addTag("mca_prison_transport");
                  // Persistence is required so the carried or jailed mob is kept rather than
                  // despawned.
                  mob.setPersistenceRequired();
                  if (mob instanceof VillagerEntityMCA villager) {
                     villager.setDespawnDelay(0);
                  }

                  // AI is switched off while the mob is carried so it cannot fight or path. Both
                  // sides also drop their targets, and the golem's anger is cleared.
                  mob.setNoAi(true);
                  mob.setTarget(null);
                  mob.getNavigation().stop();
                  golem.setTarget(null);
                  golem.stopBeingAngry();
                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Handles the first prisoner among the golem's passengers. Wardens are released and skipped,
    * and a prisoner without a parsable cell is released. Otherwise, within 5 blocks of the cell
    * centre (25 squared) the mob is dismounted at the cell with its AI back on; farther away, the
    * golem paths there at speed 1.15. Returns true while a prisoner was handled.
    */
   public static boolean transport(IronGolem golem) {
      if (!(golem.level() instanceof ServerLevel)) {
         return false;
      } else {
         // The loop walks a copy because dismounting changes the passenger list.
         for (Entity passenger : List.copyOf(golem.getPassengers())) {
            if (passenger instanceof Mob mob && prisoner(mob)) {
               if (mob instanceof Warden) {
                  release(mob);
                  continue;
               }

               BlockPos cell = cell(mob);
               if (cell == null) {
                  release(mob);
                  return true;
               }

               golem.setTarget(null);
               golem.stopBeingAngry();
               if (golem.distanceToSqr(Vec3.atCenterOf(cell)) <= 25.0) {
                  mob.stopRiding();
                  mob.removeTag("mca_prison_transport");
                  mob.teleportTo(cell.getX() + 0.5, (double)cell.getY(), cell.getZ() + 0.5);
                  mob.setDeltaMovement(Vec3.ZERO);
                  mob.setNoAi(false);
                  golem.getNavigation().stop();
               } else if (golem.tickCount % 5 == 0 || golem.getNavigation().isDone()) {
                  golem.getNavigation().moveTo(cell.getX() + 0.5, (double)cell.getY(), cell.getZ() + 0.5, 1.15);
               }

               return true;
            }
         }

         return false;
      }
   }

   /**
    * Runs once every 20 ticks. Wardens are released. A prisoner keeps its cell only if it is not
    * in transport or is still riding an iron golem; otherwise, or with no cell, it is released.
    */
   public static void tickPrisoner(Mob mob) {
      if (mob.level() instanceof ServerLevel && mob.tickCount % 20 == 0 && prisoner(mob)) {
         if (mob instanceof Warden) {
            release(mob);
         } else {
            BlockPos cell = cell(mob);
            if (cell != null && (!mob.entityTags().contains("mca_prison_transport") || mob.getVehicle() instanceof IronGolem)) {
               if (!mob.isPassenger()) {
                  mob.setDeltaMovement(Vec3.ZERO);
                  mob.setTarget(null);
                  // If the prisoner is more than 1.5 blocks (2.25 squared) from the cell's bottom
                  // centre, it is teleported back.
                  if (mob.distanceToSqr(Vec3.atBottomCenterOf(cell)) > 2.25) {
                     mob.teleportTo(cell.getX() + 0.5, (double)cell.getY(), cell.getZ() + 0.5);
                  }
               }
            } else {
               release(mob);
            }
         }
      }
   }

   /**
    * A prisoner belongs to a village when its cell lies within 4 blocks of that village's border.
    */
   public static boolean belongsTo(Entity entity, Village prison) {
      BlockPos cell = cell(entity);
      return cell != null && prison.isWithinBorder(cell, 4);
   }

   /**
    * Returns one compound per loaded prisoner mob of this prison, holding its UUID as a string and
    * its display name.
    */
   public static ListTag inmates(ServerLevel level, Village prison) {
      ListTag tags = new ListTag();

      for (Entity entity : level.getAllEntities()) {
         if (entity instanceof Mob && prisoner(entity) && belongsTo(entity, prison)) {
            CompoundTag tag = new CompoundTag();
            tag.putString("UUID", entity.getUUID().toString());
            tag.putString("Name", entity.getName().getString());
            tags.add(tag);
         }
      }

      return tags;
   }

   /**
    * Looks for a drop-off in square rings of radius 1 to 48 around the cell. On each ring spot it
    * tries heights 0, +1, -1 up to ±3. A spot must be outside every prison building and have a
    * floor, clearance, room for the mob and no lava within 0.25. The first hit releases the mob,
    * clears its targets, teleports it and grants 1200 ticks of arrest immunity; for example, at
    * game time 10000 the tag ends in 11200.
    */
   public static boolean free(ServerLevel level, Village prison, UUID id) {
      if (level.getEntity(id) instanceof Mob mob && prisoner(mob) && belongsTo(mob, prison)) {
         BlockPos start = cell(mob);

         for (int radius = 1; radius <= 48; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
               for (int dz = -radius; dz <= radius; dz++) {
                  // Only the ring's border is tested, so inner spots are not retried. Example:
                  // radius 2 tests 16 columns.
                  if (Math.abs(dx) == radius || Math.abs(dz) == radius) {
                     for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                        BlockPos candidate = start.offset(dx, dy, dz);
                        if (level.hasChunkAt(candidate)
                           && TerrainSafety.solidFloor(level, candidate)
                           && TerrainSafety.clear(level, candidate)
                           && !prison.getBuildingsOfType("prison").anyMatch(building -> building.containsPos(candidate))) {
                           Vec3 destination = Vec3.atBottomCenterOf(candidate);
                           AABB box = mob.getBoundingBox().move(destination.subtract(mob.position()));
                           if (level.noCollision(mob, box) && !TerrainSafety.lavaNear(level, box, 0.25)) {
                              release(mob);
                              mob.getNavigation().stop();
                              mob.setTarget(null);
                              mob.setAggressive(false);
                              mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                              mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                              mob.setDeltaMovement(Vec3.ZERO);
                              mob.teleportTo(destination.x, destination.y, destination.z);
                              mob.addTag("mca_prison_released_until:" + (level.getGameTime() + 1200L));
                              return true;
                           }
                        }
                     }
                  }
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Clears the riding, the no-AI flag and the cell and transport tags; a release-until tag is
    * left in place.
    */
   private static void release(Mob mob) {
      mob.stopRiding();
      mob.setNoAi(false);

      for (String tag : List.copyOf(mob.entityTags())) {
         if (tag.startsWith("mca_prison_cell:") || tag.equals("mca_prison_transport")) {
            mob.removeTag(tag);
         }
      }
   }
}
