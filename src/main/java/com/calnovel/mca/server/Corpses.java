/*
 * Keeps a saved registry of corpse bodies and keeps it in step with the corpse blocks and dropped
 * corpse items in the world. A body is a tag with a random Token, the Victim UUID, a Name and the
 * serialized Appearance. The registry maps each token to a copy of the body plus where it lies
 * now: Dimension, Position, Kind BLOCK or ITEM, and Holder for items. create buries a body under a
 * tombstone, place and the tick hooks move it between block and item, and tick prunes stale
 * records. Bodies carrying Grave or Ground came from a grave and put the dug ground back when
 * removed.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.block.CorpseBlock;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.util.WorldUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Corpses extends SavedData {
    /**
     * Maps each token string to its entry. Several entries can name the same victim, because
     * moving a body issues a new token without removing the old entry; tick prunes the stale ones.
     */
    private CompoundTag records = new CompoundTag();
    /**
     * Maps a victim UUID string to true once create has dealt with that death, so a grave that
     * keeps asking does not spawn a second corpse. beginDeath and complete clear the flag.
     */
    private CompoundTag handledDeaths = new CompoundTag();

    public Corpses(ServerLevel world) {
        // Starts with no recorded bodies.
    }

    /**
     * Reads back the two compounds written by save; a missing key gives an empty compound rather
     * than a failure.
     */
    public Corpses(CompoundTag tag, HolderLookup.Provider provider) {
        records = tag.getCompound("Bodies").orElseGet(CompoundTag::new);
        handledDeaths = tag.getCompound("HandledDeaths").orElseGet(CompoundTag::new);
    }

    /**
     * Stores copies, so later edits to the live compounds cannot alter a tag already handed over
     * for saving.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.put("Bodies", records.copy());
        tag.put("HandledDeaths", handledDeaths.copy());
        return tag;
    }

    /**
     * Always resolves through the overworld, so callers in any dimension share one registry named
     * mca_corpses. Both constructors are passed so the loader can create a fresh instance or read
     * a saved one.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static Corpses get(ServerLevel level) {
        return WorldUtils.loadData(level.getServer().overworld(), Corpses::new, Corpses::new, "mca_corpses");
    }

    /**
     * Clears the entity's handled flag so the next create call for it can bury a fresh corpse.
     * Does nothing off the server.
     */
    public static void beginDeath(Entity entity) {
        if (!(entity.level() instanceof ServerLevel world)) {
            return;
        }
        Corpses manager = get(world);
        manager.handledDeaths.remove(entity.getUUID().toString());
        manager.setDirty();
    }

    /**
     * A body without a Token gives the empty string, which valid and stack treat as no body.
     */
    private static String key(CompoundTag body) {
        return body.getStringOr("Token", "");
    }

    /**
     * Returns a copy of the corpse item's custom data, or an empty tag for any other item, so
     * editing the result does not touch the stack.
     */
    public static CompoundTag body(ItemStack stack) {
        return stack.is(ItemsMCA.CORPSE) ? stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag() : new CompoundTag();
    }

    /**
     * An unknown token gives a fresh empty tag, so callers test isEmpty instead of null.
     */
    private CompoundTag record(CompoundTag body) {
        return records.getCompound(key(body)).orElseGet(CompoundTag::new);
    }

    /**
     * A body counts only while corpses are enabled in the config and it has both a token and a
     * non-empty Appearance. Each tick hook discards or removes bodies that fail this test.
     */
    private boolean valid(ServerLevel world, CompoundTag body) {
        return Config.getInstance().enableCorpses && !key(body).isEmpty() && !body.getCompoundOrEmpty("Appearance").isEmpty();
    }

    /**
     * Wraps a copy of the body in a corpse item named from its Name; a body without a token gives
     * the empty stack.
     */
    public static ItemStack stack(CompoundTag body) {
        if (key(body).isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(ItemsMCA.CORPSE);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(body.copy()));
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("item.mca.corpse.named", body.getStringOr("Name", "")));
        return stack;
    }

    /**
     * Records the dimension id, the block position packed into a long, and Kind, which this class
     * sets to BLOCK or ITEM.
     */
    private static void location(CompoundTag record, ServerLevel world, BlockPos pos, String kind) {
        record.putString("Dimension", world.dimension().identifier().toString());
        record.putLong("Position", pos.asLong());
        record.putString("Kind", kind);
    }

    /**
     * Returns null when no loaded level matches the record's Dimension or the field is absent, and
     * callers treat null as an unknown place.
     */
    private static ServerLevel world(ServerLevel from, CompoundTag record) {
        for (ServerLevel world : from.getServer().getAllLevels()) {
            if (world.dimension().identifier().toString().equals(record.getStringOr("Dimension", ""))) {
                return world;
            }
        }
        return null;
    }

    /**
     * Checks the block two below the grave, which is where create puts the body. It must be inside
     * build height and loaded, and be dirt, stone, sand, gravel or deepslate with no block entity.
     * It must also rest on a block with a sturdy top face and have no hanging entity within 0.1 of
     * its cell.
     */
    public static boolean canBuryAt(ServerLevel world, BlockPos gravePos) {
        BlockPos pos = gravePos.below(2);
        if (world.isOutsideBuildHeight(pos) || !world.hasChunkAt(pos)) {
            return false;
        }

        BlockState ground = world.getBlockState(pos);
        return (ground.is(BlockTags.DIRT) || ground.is(Blocks.STONE) || ground.is(Blocks.SAND)
                || ground.is(Blocks.GRAVEL) || ground.is(Blocks.DEEPSLATE))
                && world.getBlockEntity(pos) == null
                && world.getBlockState(pos.below()).isFaceSturdy(world, pos.below(), Direction.UP)
                && world.getEntitiesOfClass(HangingEntity.class, new AABB(pos).inflate(0.1)).isEmpty();
    }

    /**
     * Returns true when a corpse exists or the death was already handled. Returns false when none
     * can be made: corpses are disabled, the family tree shows the victim alive, the stored entity
     * cannot be rebuilt as a living entity, or the ground fails canBuryAt.
     */
    public static boolean create(TombstoneBlock.Data grave) {
        if (!(grave.getLevel() instanceof ServerLevel world) || !Config.getInstance().enableCorpses) {
            return false;
        }
        // Only a family tree node that exists and is not deceased blocks burial; an unknown victim
        // goes ahead.
        if (grave.getStoredEntityUuid().flatMap(id -> FamilyTree.get(world).getOrEmpty(id)).map(node -> !node.isDeceased()).orElse(false)) {
            return false;
        }
        Corpses manager = get(world);
        if (grave.getStoredEntityUuid().map(UUID::toString).map(manager.handledDeaths::contains).orElse(false)) {
            return true;
        }

        // The rebuilt entity supplies the UUID, the name and the saved data for the body.
        Optional<Entity> stored = grave.createEntity(world, false);
        if (stored.isEmpty() || !(stored.get() instanceof LivingEntity entity)) {
            return false;
        }
        String victim = entity.getUUID().toString();
        // If any record already carries this victim, the death is marked handled and no second
        // corpse is made.
        for (String existingToken : manager.records.keySet()) {
            CompoundTag existing = manager.records.getCompound(existingToken).orElseGet(CompoundTag::new);
            if (existing.getStringOr("Victim", "").equals(victim)) {
                manager.handledDeaths.putBoolean(victim, true);
                manager.setDirty();
                return true;
            }
        }

        BlockPos pos = grave.getBlockPos().below(2);
        // Captured before anything changes, so the ground can be put back when the corpse is later
        // removed.
        BlockState old = world.getBlockState(pos);
        if (!canBuryAt(world, grave.getBlockPos())) {
            return false;
        }

        // Appearance holds the entity's full save data plus its type id under id, so the type is
        // known when the data is read back.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
        entity.saveWithoutId(output);
        CompoundTag appearance = output.buildResult();
        appearance.putString("id", EntityType.getKey(entity.getType()).toString());

        CompoundTag body = new CompoundTag();
        body.putString("Token", UUID.randomUUID().toString());
        body.putString("Victim", victim);
        body.putString("Name", grave.getEntityName().orElse(entity.getName().getString()));
        body.put("Appearance", appearance);
        // Grave and GraveDimension mark the body as natural. isRevivedNaturalCorpse checks the
        // tombstone at Grave, and place and tickItem strip these fields.
        body.putLong("Grave", grave.getBlockPos().asLong());
        body.putString("GraveDimension", world.dimension().identifier().toString());
        body.store("Ground", BlockState.CODEC, old);
        location(body, world, pos, "BLOCK");
        // The record keeps its own copy, so later edits to body cannot change the registry entry.
        CompoundTag entry = body.copy();
        manager.records.put(key(body), entry);
        manager.handledDeaths.putBoolean(victim, true);
        manager.setDirty();
        // The corpse block replaces the ground two below the grave. Its block entity gets the same
        // body and token, so tick finds the block and the record matching.
        world.setBlockAndUpdate(pos, BlocksMCA.CORPSE.defaultBlockState());
        if (world.getBlockEntity(pos) instanceof CorpseBlock.Data data) {
            data.setBody(body);
        }
        return true;
    }

    /**
     * Gives the stored Ground state if it decodes, otherwise the block below when it is a burial
     * material, otherwise dirt.
     */
    private static BlockState restoredGround(ServerLevel world, BlockPos pos, CompoundTag entry) {
        return entry.read("Ground", BlockState.CODEC).orElseGet(() -> {
            BlockState below = world.getBlockState(pos.below());
            if (below.is(BlockTags.DIRT) || below.is(Blocks.STONE) || below.is(Blocks.SAND)
                    || below.is(Blocks.GRAVEL) || below.is(Blocks.DEEPSLATE)) {
                return below;
            }
            return Blocks.DIRT.defaultBlockState();
        });
    }

    /**
     * Replaces the corpse block only when its level is known, its chunk is loaded and the block
     * entity there still carries this entry's token, so a newer corpse or an unrelated block at
     * that spot is never overwritten. The ground comes from the entry, or from the block's body
     * when the entry has none.
     */
    private void removeBlock(ServerLevel source, CompoundTag entry, boolean restoreGround) {
        ServerLevel world = world(source, entry);
        BlockPos pos = BlockPos.of(entry.getLongOr("Position", 0L));
        if (world != null && world.hasChunkAt(pos) && world.getBlockEntity(pos) instanceof CorpseBlock.Data data
                && key(data.body).equals(key(entry))) {
            CompoundTag groundSource = entry.contains("Ground") ? entry : data.body;
            world.setBlockAndUpdate(pos, restoreGround ? restoredGround(world, pos, groundSource)
                    : Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * A corpse block drops its item only while the body is valid, so disabled or blank bodies
     * vanish instead.
     */
    public static List<ItemStack> drops(ServerLevel world, CorpseBlock.Data data) {
        return get(world).valid(world, data.body) ? List.of(stack(data.body)) : List.of();
    }

    /**
     * Drops every BLOCK record at this exact level and position. The key set is copied first
     * because entries are removed inside the loop.
     */
    public static void removed(ServerLevel world, BlockPos pos) {
        Corpses manager = get(world);
        for (String token : List.copyOf(manager.records.keySet())) {
            CompoundTag entry = manager.records.getCompound(token).orElseThrow();
            if (entry.getStringOr("Kind", "").equals("BLOCK") && world(world, entry) == world
                    && entry.getLongOr("Position", 0) == pos.asLong()) {
                manager.records.remove(token);
                manager.setDirty();
            }
        }
    }

    /**
     * A carried corpse that fails valid is cleared by setting its count to zero; other items are
     * left alone.
     */
    public static void tickCarried(ItemStack stack, ServerLevel world, Entity holder) {
        if (!stack.is(ItemsMCA.CORPSE) || get(world).valid(world, body(stack))) {
            return;
        }
        stack.setCount(0);
    }

    /**
     * Keeps a dropped corpse item registered under its own entity. Items with invalid bodies are
     * discarded, and valid ones never despawn.
     */
    public static void tickItem(ItemEntity item) {
        if (!(item.level() instanceof ServerLevel world) || !item.getItem().is(ItemsMCA.CORPSE)) {
            return;
        }
        Corpses manager = get(world);
        CompoundTag body = body(item.getItem());
        if (!manager.valid(world, body)) {
            item.discard();
            return;
        }
        item.setUnlimitedLifetime();
        // When the record is not an ITEM entry held by this very entity, for example right after a
        // corpse block drops it or after tick pruned an unloaded item's record, the body gets a
        // new token and loses its grave fields, so it no longer counts as natural.
        CompoundTag previous = manager.record(body);
        if (!previous.getStringOr("Kind", "").equals("ITEM")
                || !previous.getStringOr("Holder", "").equals(item.getUUID().toString())) {
            body.putString("Token", UUID.randomUUID().toString());
            body.remove("Expires");
            body.remove("Grave");
            body.remove("GraveDimension");
            body.remove("Ground");
            item.getItem().set(DataComponents.CUSTOM_DATA, CustomData.of(body));
            CompoundTag entry = body.copy();
            location(entry, world, item.blockPosition(), "ITEM");
            entry.putString("Holder", item.getUUID().toString());
            manager.records.put(key(body), entry);
            manager.setDirty();
        }
        // Poisons nearby entities every 20 ticks of the item's own age unless the body is Sealed.
        if (!body.getBooleanOr("Sealed", false) && item.tickCount % 20 == 0) smell(world, item.position());
    }

    /**
     * Fails and leaves the stack unchanged unless the player may act there, the body is valid, the
     * spot is replaceable and the corpse fits. The placed body gets a new token and drops its
     * grave fields, so it is not treated as natural.
     */
    public static boolean place(ServerLevel world, BlockPos pos, ItemStack stack, Player player) {
        CompoundTag body = body(stack).copy();
        Corpses manager = get(world);
        if (player == null || !manager.valid(world, body)
                || !world.getBlockState(pos).canBeReplaced() || !world.mayInteract(player, pos)
                || !player.mayUseItemAt(pos, Direction.UP, stack)) {
            return false;
        }
        body.putString("Token", UUID.randomUUID().toString());
        body.remove("Expires");
        body.remove("Grave");
        body.remove("GraveDimension");
        body.remove("Ground");
        // The block is waterlogged when it is placed into water.
        BlockState state = BlocksMCA.CORPSE.defaultBlockState().setValue(CorpseBlock.WATERLOGGED,
                world.getFluidState(pos).is(Fluids.WATER));
        // The corpse reaches past its own cell: 0.25 on each side in x, 0.75 on each side in z,
        // and 0.75 up. For a target at (10, 64, 5) the box spans x 9.75 to 11.25, y 64 to 64.75
        // and z 4.25 to 6.75, and any block collision there refuses placement.
        if (!state.canSurvive(world, pos) || world.getBlockCollisions(null, new AABB(
                pos.getX() - 0.25, pos.getY(), pos.getZ() - 0.75,
                pos.getX() + 1.25, pos.getY() + 0.75, pos.getZ() + 1.75)).iterator().hasNext()) {
            return false;
        }
        // Fails before the stack is spent if the block was not set or no corpse block entity
        // appeared.
        if (!world.setBlockAndUpdate(pos, state) || !(world.getBlockEntity(pos) instanceof CorpseBlock.Data data)) {
            return false;
        }
        data.setBody(body);
        world.playSound(null, pos, SoundType.WOOL.getPlaceSound(), SoundSource.BLOCKS, 0.7F, 1.0F);
        CompoundTag entry = body.copy();
        location(entry, world, pos, "BLOCK");
        // A BLOCK entry has no Holder, and it has no Ground because placing did not dig anything.
        entry.remove("Holder");
        entry.remove("Ground");
        manager.records.put(key(body), entry);
        manager.setDirty();
        // Creative players keep the item.
        if (!player.isCreative()) stack.shrink(1);
        return true;
    }

    /**
     * A body counts as buried when the block above has a sturdy bottom face. Smell then does
     * nothing, and tickBlock puts ground back instead of air.
     */
    static boolean isBuried(BlockGetter world, BlockPos bodyPos) {
        BlockPos cover = bodyPos.above();
        return world.getBlockState(cover).isFaceSturdy(world, cover, Direction.DOWN);
    }

    /**
     * Gives 60 ticks of level-one poison to each living entity in a box reaching 3 blocks from the
     * point in every direction, but skips creative and spectator players.
     */
    private static void smell(ServerLevel world, Vec3 pos) {
        if (isBuried(world, BlockPos.containing(pos))) return;
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(3))) {
            if (!(entity instanceof Player player) || !player.isCreative() && !player.isSpectator())
                entity.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        }
    }

    /**
     * A body that is invalid or belongs to a revived natural corpse removes itself. It goes
     * through its record when one exists. Otherwise it is replaced directly: with ground if it
     * came from a grave or lies buried, and with air if not.
     */
    public static void tickBlock(CorpseBlock.Data data) {
        if (!(data.getLevel() instanceof ServerLevel world)) {
            return;
        }
        Corpses manager = get(world);
        CompoundTag entry = manager.record(data.body);
        // Without a record, the block's own body supplies the grave fields for the revival check.
        CompoundTag check = entry.isEmpty() ? data.body : entry;
        if (!manager.valid(world, data.body) || manager.isRevivedNaturalCorpse(world, check, data.getBlockPos())) {
            if (!entry.isEmpty()) {
                manager.removeBlock(world, entry, true);
                manager.records.remove(key(data.body));
                manager.setDirty();
            } else {
                boolean natural = data.body.contains("Grave") || data.body.contains("Ground") || isBuried(world, data.getBlockPos());
                world.setBlockAndUpdate(data.getBlockPos(), natural
                        ? restoredGround(world, data.getBlockPos(), data.body) : Blocks.AIR.defaultBlockState());
            }
            return;
        }
        // If no record places this token here, for example because tick pruned it or the record
        // points at another copy, this block takes a new token and registers itself at its own
        // position.
        if (!entry.getStringOr("Kind", "").equals("BLOCK") || world(world, entry) != world
                || entry.getLongOr("Position", 0) != data.getBlockPos().asLong()) {
            CompoundTag copy = data.body.copy();
            copy.putString("Token", UUID.randomUUID().toString());
            copy.remove("Expires");
            data.setBody(copy);
            entry = copy.copy();
            location(entry, world, data.getBlockPos(), "BLOCK");
            entry.remove("Holder");
            manager.records.put(key(copy), entry);
            manager.setDirty();
        }
        // Uses the level's game time, so every corpse block in a level smells on the same ticks.
        if (!data.body.getBooleanOr("Sealed", false) && world.getGameTime() % 20 == 0)
            smell(world, Vec3.atCenterOf(data.getBlockPos()));
    }

    /**
     * Looks for a valid body of the victim in this level. A BLOCK entry counts while its block
     * entity still carries the token, and an ITEM entry counts while its holder is loaded here and
     * not removed. Returns the first match found, or empty.
     */
    public static Optional<BlockPos> anchor(ServerLevel world, UUID victim) {
        Corpses manager = get(world);
        for (String token : manager.records.keySet()) {
            CompoundTag entry = manager.records.getCompound(token).orElseThrow();
            if (!entry.getStringOr("Victim", "").equals(victim.toString()) || !manager.valid(world, entry)) {
                continue;
            }
            if (entry.getStringOr("Kind", "").equals("BLOCK") && world(world, entry) == world) {
                BlockPos pos = BlockPos.of(entry.getLongOr("Position", 0));
                if (world.hasChunkAt(pos) && world.getBlockEntity(pos) instanceof CorpseBlock.Data data
                        && key(data.body).equals(token)) {
                    return Optional.of(pos);
                }
            } else if (entry.getStringOr("Kind", "").equals("ITEM")) {
                try {
                    // A malformed Holder makes fromString throw, and that entry is skipped.
                    Entity item = world.getEntity(UUID.fromString(entry.getStringOr("Holder", "")));
                    if (item instanceof ItemEntity dropped && !dropped.isRemoved()) {
                        return Optional.of(item.blockPosition());
                    }
                } catch (IllegalArgumentException ignored) {
                    // Continue without an item anchor.
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Removes the victim's natural corpses and puts their ground back. It then clears the handled
     * flag so a later death can bury again, and moves the entity if it is stuck in blocks.
     */
    public static void complete(Entity revived) {
        if (!(revived.level() instanceof ServerLevel world)) {
            return;
        }
        Corpses manager = get(world);
        String victim = revived.getUUID().toString();
        for (String token : List.copyOf(manager.records.keySet())) {
            CompoundTag entry = manager.records.getCompound(token).orElseThrow();
            if (entry.getStringOr("Victim", "").equals(victim) && (entry.contains("Ground") || entry.contains("Grave"))) {
                manager.removeBlock(world, entry, true);
                ServerLevel placedWorld = world(world, entry);
                // A record whose level is unknown or whose chunk is unloaded is kept, since its
                // block could not be removed yet.
                if (placedWorld == null || !placedWorld.hasChunkAt(BlockPos.of(entry.getLongOr("Position", 0)))) {
                    continue;
                }
                manager.records.remove(token);
            }
        }
        manager.handledDeaths.remove(victim);
        manager.setDirty();
        // No block collision means the entity is already free.
        if (!world.getBlockCollisions(revived, revived.getBoundingBox()).iterator().hasNext()) {
            return;
        }
        BlockPos pos = revived.blockPosition();
        // Tries up to 45 spots, rising 0 to 4 blocks, with x offsets 0, +1, -1 and z offsets 0,
        // +1, -1 each, at cell centers lifted by 0.1. For an entity in block (10, 64, -3) the
        // first spot is (10.5, 64.1, -2.5) and the second is (10.5, 64.1, -1.5). The first free
        // spot is used; if none is free, the entity stays put.
        for (int dy = 0; dy <= 4; dy++) for (int dx : new int[]{0, 1, -1}) for (int dz : new int[]{0, 1, -1}) {
            Vec3 candidate = new Vec3(pos.getX() + dx + 0.5, pos.getY() + dy + 0.1, pos.getZ() + dz + 0.5);
            if (world.noCollision(revived, revived.getBoundingBox().move(candidate.subtract(revived.position())))) {
                revived.snapTo(candidate.x, candidate.y, candidate.z);
                return;
            }
        }
    }

    /**
     * Returns true when the family tree lists the victim as alive, when a living entity with the
     * victim's UUID is loaded in any level, or when the grave chunk is loaded but holds no
     * tombstone storing this victim. Non-natural bodies always give false, and a malformed Victim
     * gives true.
     */
    private boolean isRevivedNaturalCorpse(ServerLevel world, CompoundTag entry, BlockPos fallbackPos) {
        boolean natural = entry.contains("Ground") || entry.contains("Grave");
        if (!natural) {
            return false;
        }
        try {
            UUID victimId = UUID.fromString(entry.getStringOr("Victim", ""));
            if (FamilyTree.get(world).getOrEmpty(victimId).map(node -> !node.isDeceased()).orElse(false)) {
                return true;
            }
            for (ServerLevel level : world.getServer().getAllLevels()) {
                Entity entity = level.getEntity(victimId);
                if (entity != null && entity.isAlive() && !entity.isRemoved()) {
                    return true;
                }
            }
            ServerLevel graveWorld = world(world, entry);
            if (graveWorld == null) {
                graveWorld = world;
            }
            // Without a Grave field, the grave is taken to be two blocks above the body, which
            // matches where create buries it.
            BlockPos bodyPos = entry.contains("Position") ? BlockPos.of(entry.getLongOr("Position", 0)) : fallbackPos;
            //noinspection DataFlowIssue
            BlockPos gravePos = entry.contains("Grave") ? BlockPos.of(entry.getLongOr("Grave", 0))
                    : bodyPos != null ? bodyPos.above(2) : null;
            return gravePos != null && graveWorld.hasChunkAt(gravePos)
                    && (!(graveWorld.getBlockEntity(gravePos) instanceof TombstoneBlock.Data grave)
                    || !grave.hasEntity() || !grave.storesEntity(victimId));
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * Drops records whose body is invalid, a later natural duplicate of a victim, revived, or no
     * longer where recorded. A record is kept while it cannot be checked: in the normal branch an
     * unknown level or an unloaded chunk, and on removal an unloaded chunk of a BLOCK entry.
     */
    public static void tick(ServerLevel world) {
        Corpses manager = get(world);
        Set<String> seenVictims = new HashSet<>();
        for (String token : List.copyOf(manager.records.keySet())) {
            CompoundTag entry = manager.records.getCompound(token).orElseThrow();
            String victim = entry.getStringOr("Victim", "");
            // Only the first natural entry per victim in this pass is spared. add is reached only
            // for natural entries, so plain bodies never fill the set.
            boolean duplicateNatural = (entry.contains("Ground") || entry.contains("Grave")) && !victim.isEmpty()
                    && !seenVictims.add(victim);
            BlockPos pos = BlockPos.of(entry.getLongOr("Position", 0));
            if (!manager.valid(world, entry) || duplicateNatural || manager.isRevivedNaturalCorpse(world, entry, pos)) {
                manager.removeBlock(world, entry, true);
                ServerLevel placedWorld = world(world, entry);
                if (entry.getStringOr("Kind", "").equals("BLOCK")
                        && placedWorld != null && !placedWorld.hasChunkAt(pos)) {
                    continue;
                }
            } else {
                ServerLevel placedWorld = world(world, entry);
                if (placedWorld == null) continue;
                // A BLOCK record stays while its chunk is unloaded or its block entity still
                // carries this token; a replaced or broken block loses it.
                if (entry.getStringOr("Kind", "").equals("BLOCK")) {
                    if (!placedWorld.hasChunkAt(pos)
                            || placedWorld.getBlockEntity(pos) instanceof CorpseBlock.Data data
                            && key(data.body).equals(token)) {
                        continue;
                    }
                } else if (entry.getStringOr("Kind", "").equals("ITEM")) {
                    Entity entity;
                    try {
                        entity = placedWorld.getEntity(UUID.fromString(entry.getStringOr("Holder", "")));
                    } catch (IllegalArgumentException invalid) {
                        entity = null;
                    }
                    if (entity instanceof ItemEntity item && !item.isRemoved()) continue;
                }
            }
            // Reached for removals, for bodies not found where recorded, and for entries of any
            // other Kind.
            manager.records.remove(token);
            manager.setDirty();
        }
    }
}
