/*
 * Spawn egg that makes vanilla iron golems marked as MCA raider golems: tagged mca_raider_golem,
 * flagged grey through RaiderGolemAppearance, and given a red translated name. The item's default
 * entity data and the spawner entry come from data(), while golems spawned directly are created
 * from the entity type and then set up by configureGolem. Both routes give the golem the same tag
 * and name. useOn handles spawners and clicked blocks, and use handles liquid targets found by a
 * ray trace. Neither method calls the vanilla SpawnEggItem logic, and each consumes one egg on a
 * server-side success.
 */
package com.calnovel.mca.item;

import com.calnovel.mca.entity.RaiderGolemAppearance;
import com.calnovel.mca.util.McaRegistryCompat;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.Spawner;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class VanillaRaiderGolemSpawnEggItem extends SpawnEggItem {
    public VanillaRaiderGolemSpawnEggItem(Item.Properties properties) {
        super(properties.spawnEgg(McaRegistryCompat.entityType("iron_golem"))
                .component(DataComponents.ENTITY_DATA, TypedEntityData.of(McaRegistryCompat.entityType("iron_golem"), data())));
    }

    /**
     * Public, so other code can build the same entity tag. It includes the entity id, so it works
     * directly as a spawner entry. The name is stored only if the component codec encodes it;
     * otherwise CustomName is left out.
     */
    public static CompoundTag data() {
        CompoundTag data = new CompoundTag();
        ListTag tags = new ListTag();
        tags.add(StringTag.valueOf("mca_raider_golem"));
        data.put("Tags", tags);
        data.putString("id", "minecraft:iron_golem");

        ComponentSerialization.CODEC.encodeStart(NbtOps.INSTANCE,
                Component.translatable("entity.mca.raider_golem").withStyle(ChatFormatting.RED))
                .result().ifPresent(tag -> data.put("CustomName", tag));
        return data;
    }

    /**
     * Marks a live entity as a raider golem. Because of the cast, the golem must implement
     * RaiderGolemAppearance, or a ClassCastException is thrown.
     */
    public static void configureGolem(Entity golem) {
        golem.addTag("mca_raider_golem");
        ((RaiderGolemAppearance) golem).mca$setGreyRaider(true);
        golem.setCustomName(Component.translatable("entity.mca.raider_golem").withStyle(ChatFormatting.RED));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client reports success without acting; all spawning and consumption happen on the
        // server.
        if (!(level instanceof ServerLevel world)) return InteractionResult.SUCCESS;
        ItemStack itemInHand = context.getItemInHand();
        BlockPos clickedPos = context.getClickedPos();
        Direction clickedFace = context.getClickedFace();
        BlockState blockState = level.getBlockState(clickedPos);
        BlockEntity blockEntity = level.getBlockEntity(clickedPos);

        // Any spawner block entity is handled in this branch, and clicking one never spawns a
        // golem directly.
        if (blockEntity instanceof Spawner) {
            // When spawner blocks are disabled in the world, the player gets the standard
            // not-enabled message and the egg is kept.
            if (!world.isSpawnerBlockEnabled()) {
                if (context.getPlayer() instanceof ServerPlayer sp) sp.sendSystemMessage(Component.translatable("advMode.notEnabled.spawner"));
                return InteractionResult.FAIL;
            }

            if (blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity) {
                // Saves the current spawner state, replaces only SpawnData and SpawnPotentials
                // with the raider entry, then reloads, so spawned golems carry the tag and name
                // from data().
                TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
                spawnerBlockEntity.getSpawner().save(output);
                CompoundTag entity = data();
                SpawnData spawnData = new SpawnData(entity, Optional.empty(), Optional.empty());
                output.store("SpawnData", SpawnData.CODEC, spawnData);
                output.store("SpawnPotentials", SpawnData.LIST_CODEC, WeightedList.of(spawnData));
                spawnerBlockEntity.getSpawner().load(world, clickedPos, TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), output.buildResult()));
                spawnerBlockEntity.setChanged();
                world.sendBlockUpdated(clickedPos, blockState, blockState, Block.UPDATE_ALL);
            } else {
                ((Spawner) blockEntity).setEntityId(McaRegistryCompat.entityType("iron_golem"), level.getRandom());
                level.sendBlockUpdated(clickedPos, blockState, blockState, Block.UPDATE_ALL);
            }

            // Both spawner branches emit a block-change event and consume one egg.
            level.gameEvent(context.getPlayer(), GameEvent.BLOCK_CHANGE, clickedPos);
            itemInHand.consume(1, context.getPlayer());
            return InteractionResult.SUCCESS;
        }

        // If the clicked block has no collision shape, such as short grass, the golem goes into
        // that space; otherwise it goes into the neighbour on the clicked face.
        BlockPos spawnPos = blockState.getCollisionShape(level, clickedPos).isEmpty() ? clickedPos : clickedPos.relative(clickedFace);
        Entity golem = McaRegistryCompat.entityType("iron_golem").create(world, EntitySpawnReason.SPAWN_ITEM_USE);
        // create can return null; the use then fails and the egg is not consumed.
        if (golem == null) return InteractionResult.FAIL;
        // Centres the golem on the block horizontally, at the block's floor height, with yaw and
        // pitch of 0.
        golem.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0.0F, 0.0F);
        // Configured before it is added, so the tag, the grey flag and the name are in place when
        // the entity enters the world.
        configureGolem(golem);
        world.addFreshEntityWithPassengers(golem);
        itemInHand.consume(1, context.getPlayer());
        level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, spawnPos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack itemInHand = player.getItemInHand(hand);
        // The ray trace stops at fluid source blocks, so the egg can target the surface of water
        // or lava.
        BlockHitResult hitResult = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // If no block was hit, the use passes so other handling can take over.
        if (hitResult.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        // Once a block is hit, the client reports success even before the liquid check below.
        if (!(level instanceof ServerLevel world)) return InteractionResult.SUCCESS;
        BlockPos clickedPos = hitResult.getBlockPos();
        // Only liquid blocks are handled here; clicks on solid blocks reach useOn instead.
        if (!(level.getBlockState(clickedPos).getBlock() instanceof LiquidBlock)) return InteractionResult.PASS;
        // Fails when the player may not interact with the position or use this item on the hit
        // face.
        if (!level.mayInteract(player, clickedPos) || !player.mayUseItemAt(clickedPos, hitResult.getDirection(), itemInHand)) return InteractionResult.FAIL;
        Entity golem = McaRegistryCompat.entityType("iron_golem").create(world, EntitySpawnReason.SPAWN_ITEM_USE);
        if (golem == null) return InteractionResult.FAIL;
        // The golem is placed inside the liquid block itself, centred horizontally.
        golem.snapTo(clickedPos.getX() + 0.5, clickedPos.getY(), clickedPos.getZ() + 0.5, 0.0F, 0.0F);
        configureGolem(golem);
        world.addFreshEntityWithPassengers(golem);
        itemInHand.consume(1, player);
        // Unlike useOn, this path also awards the item-used statistic.
        player.awardStat(Stats.ITEM_USED.get(this));
        level.gameEvent(player, GameEvent.ENTITY_PLACE, clickedPos);
        return InteractionResult.SUCCESS;
    }
}
