/*
 * Links a mob to its entry in the per-level family tree. On each call, the tree is fetched from
 * the mob's server level and the entry is looked up or created for that mob.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.EntityRelationship;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import java.util.function.BiPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/** A mob's place in the family tree. */
public class Relationship<T extends Mob> implements EntityRelationship {
    /** True when the player is a blood relative of the villager. */
    public static final BiPredicate<VillagerEntityMCA, ServerPlayer> IS_RELATIVE =
            (villager, player) -> villager.getRelationships().getFamilyEntry().isRelative(player.getUUID());

    protected final T entity;

    public Relationship(T entity) {
        this.entity = entity;
    }

    @Override
    public FamilyTree getFamilyTree() {
        // The cast requires the mob to be in a server level; on a client level it throws
        // ClassCastException.
        return FamilyTree.get((ServerLevel) entity.level());
    }

    @Override
    public FamilyTreeNode getFamilyEntry() {
        return getFamilyTree().getOrCreate(entity);
    }
}
