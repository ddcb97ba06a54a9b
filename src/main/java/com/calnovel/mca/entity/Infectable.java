package com.calnovel.mca.entity;

/** Something a zombie's bite can slowly turn. */
public interface Infectable {
    /** 0 is healthy, 1 is turned. */
    void setInfectionProgress(float progress);
}
