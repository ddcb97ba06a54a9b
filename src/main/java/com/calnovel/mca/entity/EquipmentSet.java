package com.calnovel.mca.entity;

/** The gear a raider villager fights with, by profession. */
public enum EquipmentSet {
    PILLAGER,
    VINDICATOR,
    SPELLCASTER
}
