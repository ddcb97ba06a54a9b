package com.calnovel.mca.server;

import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.GraveyardManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * What a villager's death sets off: the partner widowed and the family grieving, the inventory
 * dropped for later recovery, the body laid in a nearby empty tombstone, and relatives who saw it
 * mourning; those who did not learn of it at the grave.
 */
public final class Bereavement {
    /** An empty tombstone within this many blocks takes the body. */
    private static final int GRAVE_RANGE = 10;
    /** Deaths and graves are seen within this many blocks. */
    private static final int SIGHT_RANGE = 32;
    /** A villager who just grieved waits a day before mourning at a grave again. */
    private static final long GRIEF_PAUSE = 24000L;

    private Bereavement() {
    }

    /** Runs once the family tree marks the villager dead. */
    public static void onDeath(VillagerEntityMCA dead) {
        // Runs only on the server; on a client level nothing happens.
        if (!(dead.level() instanceof ServerLevel world)) {
            return;
        }
        FamilyTreeNode node = dead.getRelationships().getFamilyEntry();
        // The partner is widowed (and keeps the dead one's id), so it grieves with the family.
        node.getRoot().getOrEmpty(node.partner()).filter(partner -> partner.partner().equals(dead.getUUID()))
                .ifPresent(partner -> partner.setPartner(Util.NIL_UUID, RelationshipState.WIDOW));
        FamilyEmotions.death(node);
        // Removing each stack empties the slot, so the revival data saved below holds none of the
        // dropped items.
        for (int slot = 0; slot < dead.getInventory().getContainerSize(); slot++) {
            ItemStack stack = dead.getInventory().removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                ItemEntity item = new ItemEntity(world, dead.getX(), dead.getY() + 0.5, dead.getZ(), stack);
                // Marked before it is added to the world, so the item never exists unmarked.
                DeathDropRecovery.mark(item, dead);
                world.addFreshEntity(item);
            }
        }
        // Kept again without the dropped things (they come back by themselves), noting the village
        // it lived in (the home it has just left) and dimension for revivals and purges by village.
        node.setRevivalData(dead);
        node.getRevivalData().ifPresent(data -> {
            dead.getResidency().getRegistryVillage().ifPresent(village -> data.putInt("MCARevivalVillage", village.getId()));
            data.putString("MCARevivalDimension", world.dimension().identifier().toString());
        });
        // A new death may make a body even if an earlier one of this villager did.
        Corpses.beginDeath(dead);
        // The graveyard index may lag the world, so the block entity is checked to be a tombstone
        // that holds no one yet.
        Optional<BlockPos> grave = GraveyardManager.get(world).findNearest(dead.blockPosition(), GraveyardManager.TombstoneState.EMPTY, GRAVE_RANGE)
                .filter(pos -> world.getBlockEntity(pos) instanceof TombstoneBlock.Data data && !data.hasEntity());
        // The cast holds because the filter above already checked the block entity.
        grave.ifPresent(pos -> ((TombstoneBlock.Data) world.getBlockEntity(pos)).setEntity(dead));
        // Relatives who see the death mourn at once; the others only learn of it at the grave.
        GlobalPos site = grave.map(pos -> GlobalPos.of(world.dimension(), pos)).orElse(null);
        // The 256-block search box only gathers relatives. Seeing needs SIGHT_RANGE, a line of
        // sight and canSee; everyone else is passed to miss.
        for (VillagerEntityMCA relative : world.getEntitiesOfClass(VillagerEntityMCA.class, dead.getBoundingBox().inflate(256),
                v -> v != dead && v.isAlive() && related(v.getRelationships().getFamilyEntry(), dead.getUUID()))) {
            // Squared distances avoid a square root: 32 * 32 = 1024.
            if (MourningAwareness.canSee(relative) && relative.distanceToSqr(dead) <= SIGHT_RANGE * SIGHT_RANGE && relative.hasLineOfSight(dead)) {
                mourn(relative, dead.getUUID(), site, dead.blockPosition());
            } else {
                MourningAwareness.miss(relative, dead.getUUID());
            }
        }
    }

    /**
     * Family members, the current partner and a widowed partner all count as related.
     */
    private static boolean related(FamilyTreeNode node, UUID other) {
        return node.isFamilyMember(other) || node.partner().equals(other) || node.getWidowedPartner().equals(other);
    }

    /** The grave (null when there is none) and the place of death are where the mourner goes. */
    private static void mourn(VillagerEntityMCA person, UUID victim, GlobalPos grave, BlockPos death) {
        person.getBrain().setMemory(MemoryModuleTypeMCA.MOURNING_PERSON, victim);
        person.getBrain().setMemory(MemoryModuleTypeMCA.MOURNING_SITE, grave);
        person.getBrain().setMemory(MemoryModuleTypeMCA.MOURNING_POSITION, death);
        person.getVillagerBrain().setGrieving();
    }

    /** Once a second, a villager not mourning looks for the graves of dead relatives it knows of. */
    public static void tick(VillagerEntityMCA person) {
        // floorMod with the entity id spreads villagers over the 20 ticks of a second and stays
        // non-negative even for a negative sum. GRIEF_PAUSE of 24000 ticks is one day.
        if (!(person.level() instanceof ServerLevel world) || Math.floorMod(person.tickCount + person.getId(), 20) != 0
                || person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON) || !MourningAwareness.canSee(person)
                || person.getBrain().getMemory(MemoryModuleTypeMCA.LAST_GRIEVE).filter(last -> world.getGameTime() - last < GRIEF_PAUSE).isPresent()) {
            return;
        }
        FamilyTreeNode node = person.getRelationships().getFamilyEntry();
        for (BlockPos pos : GraveyardManager.get(world).findAll(GraveyardManager.TombstoneState.FILLED)) {
            if (person.distanceToSqr(pos.getCenter()) > SIGHT_RANGE * SIGHT_RANGE || !(world.getBlockEntity(pos) instanceof TombstoneBlock.Data grave)) {
                continue;
            }
            // Only graves holding a relative whom the family tree marks deceased qualify.
            Optional<UUID> victim = grave.getStoredEntityUuid().filter(id -> related(node, id)
                    && node.getRoot().getOrEmpty(id).filter(FamilyTreeNode::isDeceased).isPresent());
            if (victim.isPresent() && MourningAwareness.knows(person, pos, victim.get())) {
                mourn(person, victim.get(), GlobalPos.of(world.dimension(), pos), pos);
                // Stops at the first grave, so a villager mourns one death at a time.
                return;
            }
        }
    }
}
