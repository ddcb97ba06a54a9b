/*
 * Five attack phases: idle, pre, post, rest and block.
 */
package com.calnovel.mca.entity;

public enum ReaperAttackState {
    IDLE,
    PRE,
    POST,
    REST,
    BLOCK
}
