/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Fills the built-in registries before any mod starts. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static void bootStrap() {
        // Registries are not frozen or validated here, unlike the game's bootstrap.
        if (!done) {
            done = true;
            VillagerProfession.bootstrap();
            Blocks.AIR.getClass();
            Items.AIR.getClass();
            net.minecraft.world.entity.ai.village.poi.PoiTypes.bootstrap();
            EntityType.VILLAGER.getClass();
        }
    }
}
