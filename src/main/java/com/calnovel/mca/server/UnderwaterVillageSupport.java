/*
 * Keeps players and villagers alive and moving around underwater villages, and finds water-filled
 * raid spawn points. tickLevel runs every 10 game ticks over tracked underwater villages and over
 * players near underwater village structures. tickMovement does the same for raiders and villagers
 * in a raid whose nearest village is underwater. Both go through applyWaterBreathing. That method
 * adds a water movement modifier, refills air and records a short expiry in a shared weak map.
 * tickMovement removes the modifier once that expiry passes without a refresh, so it only works
 * for entities that tickMovement is called on.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.BlockBoxExtended;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

public final class UnderwaterVillageSupport {
    public static final ResourceKey<Structure> UNDERWATER_VILLAGE_KEY =
            ResourceKey.create(Registries.STRUCTURE, MCA.locate("underwater_village"));

    /**
     * Horizontal margin, in blocks, around a village or structure that still counts as near it.
     */
    public static final int MARGIN = 64;

    /**
     * Fixed id of the movement modifier, so hasModifier and removeModifier find the one added
     * here.
     */
    public static final Identifier WATER_MOVEMENT =
            MCA.locate("underwater_village_movement");

    /**
     * Holds the game time after which the movement modifier is removed. Weak keys let unloaded
     * entities drop out.
     */
    private static final Map<LivingEntity, Long> MOVEMENT_EXPIRY = new WeakHashMap<>();

    private UnderwaterVillageSupport() {
    }

    public static BlockPos findRaidSpawn(ServerLevel world, BlockPos center, int maxTries) {
        // A random starting angle, so repeated searches spread spawns around the village.
        double start = world.getRandom().nextDouble() * Math.PI * 2.0;
        // At least 16 tries are made. Each try steps 22.5 degrees, so tries 0 to 15 circle at
        // radius 32 and later tries revisit the same angles at radius 16. For example, i=4 is a
        // quarter turn from start.
        for (int i = 0; i < Math.max(16, maxTries); i++) {
            double angle = start + (i * Math.PI / 8.0);
            int radius = i < 16 ? 32 : 16;
            int x = center.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = center.getZ() + (int) Math.round(Math.sin(angle) * radius);
            // Skips columns whose surrounding 21 by 21 block area is not loaded.
            if (!world.hasChunksAt(x - 10, z - 10, x + 10, z + 10)) {
                continue;
            }
            // Scans from 16 above the centre down to 24 below it. It returns the first block with
            // water in it and the two blocks above, a sturdy floor, and a collision-free 3 by 3 by
            // 3 space. It returns null when no try succeeds.
            for (int dy = 16; dy >= -24; dy--) {
                BlockPos pos = new BlockPos(x, center.getY() + dy, z);
                if (world.isPositionEntityTicking(pos) && world.isWaterAt(pos) && world.isWaterAt(pos.above())
                        && world.isWaterAt(pos.above(2))
                        && world.getBlockState(pos.below()).isFaceSturdy(world, pos.below(), Direction.UP)
                        && world.noCollision(new AABB(x - 1, pos.getY(), z - 1, x + 2, pos.getY() + 3, z + 2))) {
                    return pos;
                }
            }
        }
        return null;
    }

    public static void tickMovement(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        // The raid check runs every 10 ticks of the entity. Raiders use their own raid, and MCA
        // villagers use the raid found through PillagerRaids.
        if (entity.tickCount % 10 == 0 && entity.level() instanceof ServerLevel world) {
            Raid raid = entity instanceof Raider raider
                    ? raider.getCurrentRaid()
                    : entity instanceof VillagerEntityMCA person
                    ? PillagerRaids.getRaid(person).orElse(null)
                    : null;
            if (raid != null && !raid.isStopped() && !raid.isOver()
                    && VillageManager.get(world).findNearestVillage(raid.getCenter(), 4)
                    .filter(Village::isUnderwater).isPresent()) {
                applyWaterBreathing(entity);
            }
        }
        // The expiry is checked on every tick. Because applyWaterBreathing pushes it 20 ticks
        // ahead, the modifier stays while refreshes continue and goes roughly 20 ticks after they
        // stop.
        Long expiry = MOVEMENT_EXPIRY.get(entity);
        if (expiry != null && entity.level().getGameTime() > expiry) {
            AttributeInstance attribute = entity.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
            if (attribute != null) {
                attribute.removeModifier(WATER_MOVEMENT);
            }
            MOVEMENT_EXPIRY.remove(entity);
        }
    }

    public static boolean isAroundUnderwaterVillage(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        VillageManager manager = VillageManager.get(serverLevel);
        // Tracked villages come first: any underwater village whose border, widened by MARGIN,
        // contains the position.
        for (Village village : manager) {
            if (village.isUnderwater()
                    && village.isWithinBorder(pos, MARGIN)) {
                return true;
            }
        }
        try {
            // Next, a piece of an underwater village structure at the position itself.
            StructureStart start = serverLevel.structureManager()
                    .getStructureWithPieceAt(pos, (Predicate<Holder<Structure>>)
                            holder -> holder.is(UNDERWATER_VILLAGE_KEY));
            if (start != null && start.isValid()) {
                return true;
            }
            // Then the eight points 64 blocks away in x and z are sampled to reach structures
            // whose pieces lie within MARGIN. The structure box is inflated on all axes, so the
            // separate Y test narrows the vertical range to 4 blocks above or below.
            for (int dx = -MARGIN; dx <= MARGIN; dx += MARGIN) {
                for (int dz = -MARGIN; dz <= MARGIN; dz += MARGIN) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }

                    StructureStart s = serverLevel.structureManager()
                            .getStructureWithPieceAt(pos.offset(dx, 0, dz), (Predicate<Holder<Structure>>)
                                    holder -> holder.is(UNDERWATER_VILLAGE_KEY));
                    if (s != null && s.isValid()) {
                        BoundingBox box = s.getBoundingBox().inflatedBy(MARGIN);
                        if (box.isInside(pos) && pos.getY() >= s.getBoundingBox().minY() - 4
                                && pos.getY() <= s.getBoundingBox().maxY() + 4) {
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    public static boolean shouldCancelDrowning(LivingEntity entity, DamageSource source) {
        // Only drowning damage on players, MCA villagers or vanilla villagers near an underwater
        // village is cancelled.
        return source.is(DamageTypes.DROWN)
                && (entity instanceof Player || entity instanceof VillagerEntityMCA
                || entity instanceof Villager)
                && isAroundUnderwaterVillage(entity.level(), entity.blockPosition());
    }

    public static void tickLevel(ServerLevel world) {
        if (world.getGameTime() % 10 != 0) {
            return;
        }

        VillageManager manager = VillageManager.get(world);
        for (Village village : manager) {
            if (!village.isUnderwater()) {
                continue;
            }
            BlockBoxExtended bounds = village.getBox();
            // The village box is widened by MARGIN horizontally and by 4 vertically, matching the
            // structure test.
            BoundingBox box = new BoundingBox(bounds.minX() - MARGIN, bounds.minY() - 4,
                    bounds.minZ() - MARGIN, bounds.maxX() + MARGIN, bounds.maxY() + 4,
                    bounds.maxZ() + MARGIN);
            for (Player player : world.players()) {
                if (box.isInside(player.blockPosition())) {
                    applyWaterBreathing(player);
                }
            }
            for (VillagerEntityMCA villager : world.getEntitiesOfClass(VillagerEntityMCA.class, AABB.of(box), LivingEntity::isAlive)) {
                applyWaterBreathing(villager);
            }
            for (Villager villager : world.getEntitiesOfClass(
                    Villager.class, AABB.of(box), LivingEntity::isAlive)) {
                applyWaterBreathing(villager);
            }
        }

        // Players near untracked underwater structures are also covered. A second call in one pass
        // only refreshes the same expiry and effect.
        for (Player player : world.players()) {
            if (isAroundUnderwaterVillage(world, player.blockPosition())) {
                applyWaterBreathing(player);
            }
        }
    }

    public static void applyWaterBreathing(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        // The modifier is added once and is transient, so it is not written to saved data.
        if (attribute != null && !attribute.hasModifier(WATER_MOVEMENT)) {
            attribute.addTransientModifier(new AttributeModifier(WATER_MOVEMENT, 1.0,
                    AttributeModifier.Operation.ADD_VALUE));
        }
        MOVEMENT_EXPIRY.put(entity, entity.level().getGameTime() + 20L);
        // 200 ticks of ambient Water Breathing with no particles but a visible icon, refreshed on
        // every call.
        entity.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 200, 0,
                true, false, true));
        entity.setAirSupply(entity.getMaxAirSupply());
    }
}
