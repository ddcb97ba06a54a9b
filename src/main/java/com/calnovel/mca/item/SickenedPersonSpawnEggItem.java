/*
 * Spawn egg for sickened MCA persons that refuses every use on Peaceful difficulty. The
 * constructor stores data() as the item's default entity data. useOn lets the vanilla egg run and,
 * when that succeeds on a spawner, rewrites the spawner to produce sickened persons. use applies
 * the same Peaceful check to the path that doesn't click a block face. data() marks the entity
 * with the sickened_mob tag, persistence and full sickness progress.
 */
package com.calnovel.mca.item;

import com.calnovel.mca.registry.EntitiesMCA;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class SickenedPersonSpawnEggItem extends SpawnEggItem {
    public SickenedPersonSpawnEggItem(Item.Properties properties) {
        super(properties.spawnEgg(EntitiesMCA.SICKENED_PERSON)
                .component(DataComponents.ENTITY_DATA, TypedEntityData.of(EntitiesMCA.SICKENED_PERSON, data())));
    }

    /**
     * Builds a fresh tag on each call. SickenedId is a new random UUID each time, so the item
     * default gets one id when the item is constructed and every spawner rewrite gets a different
     * one.
     */
    private static CompoundTag data() {
        CompoundTag data = new CompoundTag();
        ListTag tags = new ListTag();
        tags.add(StringTag.valueOf("sickened_mob"));
        data.put("Tags", tags);
        // PersistenceRequired set to true keeps the entity from being removed by normal
        // despawning.
        data.putBoolean("PersistenceRequired", true);

        CompoundTag mca = new CompoundTag();
        mca.putBoolean("Sickened", true);
        // The Sickened flag, the progress of 1.0 and the id all sit under the MCAData compound,
        // not at the top level of the tag.
        mca.putFloat("SicknessProgress", 1.0F);
        mca.putString("SickenedId", UUID.randomUUID().toString());
        data.put("MCAData", mca);
        return data;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Checked before the vanilla use, so on Peaceful nothing spawns and no spawner is changed.
        if (context.getLevel().getDifficulty() == Difficulty.PEACEFUL) {
            return InteractionResult.FAIL;
        }

        InteractionResult result = super.useOn(context);

        // The spawner rewrite happens only after a successful vanilla use on the server against a
        // spawner block entity.
        if (result.consumesAction() && context.getLevel() instanceof ServerLevel world && world.getBlockEntity(context.getClickedPos()) instanceof SpawnerBlockEntity spawner) {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            // Saving first keeps the spawner's other settings; only SpawnData and SpawnPotentials
            // are replaced before the reload.
            spawner.getSpawner().save(output);

            CompoundTag entity = data();
            // The spawner entry needs the entity type id inside the tag itself.
            entity.putString("id", "mca:sickened_person");
            SpawnData spawnData = new SpawnData(entity, Optional.empty(), Optional.empty());
            output.store("SpawnData", SpawnData.CODEC, spawnData);
            // A single-entry weighted list keeps every later spawn pick on this sickened entry.
            output.store("SpawnPotentials", SpawnData.LIST_CODEC, WeightedList.of(spawnData));

            spawner.getSpawner().load(world, context.getClickedPos(), TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), output.buildResult()));
            // Marks the block entity for saving, then resends the block so clients see the change.
            spawner.setChanged();

            BlockState state = world.getBlockState(context.getClickedPos());
            world.sendBlockUpdated(context.getClickedPos(), state, state, Block.UPDATE_ALL);
        }

        return result;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The use path without a clicked block face gets the same Peaceful refusal as useOn.
        return level.getDifficulty() == Difficulty.PEACEFUL ? InteractionResult.FAIL : super.use(level, player, hand);
    }
}
