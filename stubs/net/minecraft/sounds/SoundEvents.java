/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final SoundEvent BELL_BLOCK = register("block.bell.use");
    public static final SoundEvent BUCKET_EMPTY = register("item.bucket.empty");
    public static final SoundEvent BUCKET_FILL = register("item.bucket.fill");
    public static final SoundEvent COW_MILK = register("entity.cow.milk");
    public static final SoundEvent DROWNED_SHOOT = register("entity.drowned.shoot");
    public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell");
    public static final SoundEvent PILLAGER_AMBIENT = register("entity.pillager.ambient");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("entity.evoker.prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("entity.evoker.prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final SoundEvent HOGLIN_ATTACK = register("entity.hoglin.attack");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("entity.iron_golem.repair");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent SPIDER_AMBIENT = register("entity.spider.ambient");
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
    public static final SoundEvent WITCH_DRINK = register("entity.witch.drink");
    public static final SoundEvent WITCH_THROW = register("entity.witch.throw");
    public static final SoundEvent ZOMBIE_VILLAGER_CURE = register("entity.zombie_villager.cure");
    public static final SoundEvent WOOL_BREAK = register("block.wool.break");
    public static final SoundEvent WOOL_PLACE = register("block.wool.place");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent STONE_PLACE = register("block.stone.place");
    public static final SoundEvent WOOD_BREAK = register("block.wood.break");
    public static final SoundEvent WOOD_PLACE = register("block.wood.place");
    public static final SoundEvent FENCE_GATE_CLOSE = register("block.fence_gate.close");
    public static final SoundEvent FENCE_GATE_OPEN = register("block.fence_gate.open");
    public static final SoundEvent WOODEN_DOOR_CLOSE = register("block.wooden_door.close");
    public static final SoundEvent WOODEN_DOOR_OPEN = register("block.wooden_door.open");
    public static final SoundEvent WOODEN_TRAPDOOR_CLOSE = register("block.wooden_trapdoor.close");
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = register("block.wooden_trapdoor.open");
    public static final SoundEvent PORTAL_TRAVEL = register("block.portal.travel");
    public static final SoundEvent JUKEBOX_SONG = register("block.jukebox.song");
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final Holder<SoundEvent> GENERIC_DRINK = holder("entity.generic.drink");
    public static final Holder<SoundEvent> GENERIC_EAT = holder("entity.generic.eat");
    public static final Holder<SoundEvent> HORSE_SADDLE = holder("entity.horse.saddle");
    public static final Holder<SoundEvent> HOE_TILL = holder("item.hoe.till");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        Identifier location = Identifier.withDefaultNamespace(id);
        // Every sound here is variable range; Minecraft's SoundEvent also carries an optional
        // fixed range, which this stub's record has no field for.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }

    private static Holder<SoundEvent> holder(String id) {
        return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(register(id));
    }
}
