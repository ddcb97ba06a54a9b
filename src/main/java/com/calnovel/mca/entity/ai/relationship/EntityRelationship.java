/*
 * Gives MCA people and server players one shared view of their place in the family tree, chosen by
 * the runtime type of the entity.
 */
package com.calnovel.mca.entity.ai.relationship;

import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Someone with a place in the family tree: an MCA person or a player. */
public interface EntityRelationship {
    FamilyTreeNode getFamilyEntry();

    FamilyTree getFamilyTree();

    /**
     * A CompassionateEntity resolves through its relationships and a ServerPlayer through its
     * saved player data; any other entity, including a Player that is not a ServerPlayer, gives
     * empty.
     */
    static Optional<EntityRelationship> of(Entity entity) {
        if (entity instanceof CompassionateEntity<?> person) {
            return Optional.of(person.getRelationships());
        }
        if (entity instanceof ServerPlayer player) {
            return Optional.of(PlayerSaveData.get(player));
        }
        return Optional.empty();
    }
}
