/*
 * Marital status values of a person.
 */
package com.calnovel.mca.entity.ai.relationship;

public enum RelationshipState {
    SINGLE,
    MARRIED_TO_VILLAGER,
    MARRIED_TO_PLAYER,
    WIDOW,
    DIVORCED
}
