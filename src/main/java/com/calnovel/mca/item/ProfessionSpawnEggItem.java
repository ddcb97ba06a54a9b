/*
 * Spawn egg for MCA person entities that carry a fixed villager profession. The constructor stores
 * the tag from data() as the item's default entity data, so spawned persons start with that
 * profession. useOn lets the vanilla egg run first. When that use succeeds on a spawner, it
 * rewrites the spawner so it also produces persons with this profession. data() builds a new tag
 * on each call, so the item's tag and the spawner's tag are separate objects.
 */
package com.calnovel.mca.item;

import com.calnovel.mca.registry.EntitiesMCA;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class ProfessionSpawnEggItem extends SpawnEggItem {
    /**
     * Profession id written into VillagerData; it is kept so useOn can rebuild the spawner entry.
     */
    private final String professionId;

    public ProfessionSpawnEggItem(Item.Properties properties, String professionId) {
        super(properties.spawnEgg(EntitiesMCA.PERSON)
                .component(DataComponents.ENTITY_DATA, TypedEntityData.of(EntitiesMCA.PERSON, data(professionId))));
        this.professionId = professionId;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        InteractionResult result = super.useOn(context);

        // Runs only when the vanilla use consumed the action, on the server, and the clicked block
        // entity is a mob spawner; otherwise the vanilla result is returned unchanged.
        if (result.consumesAction() && context.getLevel() instanceof ServerLevel world && world.getBlockEntity(context.getClickedPos()) instanceof SpawnerBlockEntity spawner) {
            // The spawner's current state is saved first, so its other settings survive the reload
            // and only the two spawn entries below are replaced.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            spawner.getSpawner().save(output);

            CompoundTag entity = data(professionId);
            // The spawner entry must name its entity type inside the tag itself, so the id is
            // added here.
            entity.putString("id", "mca:person");
            SpawnData spawnData = new SpawnData(entity, Optional.empty(), Optional.empty());
            output.store("SpawnData", SpawnData.CODEC, spawnData);
            // A one-entry weighted list makes later spawn picks keep choosing this same person
            // entry.
            output.store("SpawnPotentials", SpawnData.LIST_CODEC, WeightedList.of(spawnData));

            // Reloads the spawner from the edited tag; any decode problems are discarded silently.
            spawner.getSpawner().load(world, context.getClickedPos(), TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), output.buildResult()));
            // Marks the block entity for saving and resends the block so clients see the new
            // spawner contents.
            spawner.setChanged();

            BlockState state = world.getBlockState(context.getClickedPos());
            world.sendBlockUpdated(context.getClickedPos(), state, state, Block.UPDATE_ALL);
        }

        return result;
    }

    /**
     * Builds the entity tag: VillagerData with the given profession, the plains type and level 1,
     * plus Age 0.
     */
    private static CompoundTag data(String professionId) {
        CompoundTag profession = new CompoundTag();
        profession.putString("profession", professionId);
        profession.putString("type", "minecraft:plains");
        profession.putInt("level", 1);

        CompoundTag data = new CompoundTag();
        data.put("VillagerData", profession);
        data.putInt("Age", 0);
        return data;
    }
}
