package com.calnovel.mca.entity.ai.relationship;

import com.calnovel.mca.entity.EntityWrapper;

/**
 * Implemented by entities that expose a relationship component of type T.
 */
public interface CompassionateEntity<T extends EntityRelationship> extends EntityWrapper {
    /**
     * Gets the relationship data associated with this entity.
     *
     * @return The relationship component.
     */
    T getRelationships();
}
