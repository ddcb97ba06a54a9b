package com.calnovel.mca.server.world.data;

import java.util.Map;

/**
 * A kind of building, known by the blocks it holds: each requirement is a block id (or a
 * {@code #} block tag) with the least count.
 */
public record BuildingType(String name, Map<String, Integer> blocks, boolean noBeds, boolean grouped) {
}
