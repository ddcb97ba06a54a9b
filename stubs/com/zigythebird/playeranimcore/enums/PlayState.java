/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    CONTINUE, STOP
}
