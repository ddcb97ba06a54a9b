/*
 * How a villager moves under a player's orders: freely, staying put or following.
 */
package com.calnovel.mca.entity.ai;

public enum MoveState {
    MOVE,
    STAY,
    FOLLOW
}
