/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** {@code /summon <entity> [<x> <y> <z>]}: makes a new entity at the source's or the given position. */
public final class SummonCommand {
    private SummonCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft's summon command, no NBT argument can follow the position.
        dispatcher.register(Commands.literal("summon").requires(Commands.hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("entity", entityType())
                        .executes(context -> spawnEntity(context.getSource(), entity(context), context.getSource().getPosition()))
                        .then(Commands.argument("x", coordinate()).then(Commands.argument("y", coordinate()).then(Commands.argument("z", coordinate())
                                .executes(context -> spawnEntity(context.getSource(), entity(context), new Vec3(
                                        context.getArgument("x", Double.class), context.getArgument("y", Double.class), context.getArgument("z", Double.class)))))))));
    }

    /** An entity type id, answered as its registry entry. */
    private static ArgumentType<Holder.Reference<?>> entityType() {
        return reader -> {
            int start = reader.getCursor();
            String id = reader.readToken();
            Identifier key = Identifier.tryParse(id);
            if (key == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(key)) {
                reader.setCursor(start);
                throw CommandSyntaxException.create(reader, "Unknown entity type '" + id + "'");
            }
            return BuiltInRegistries.ENTITY_TYPE.get(key).orElseThrow();
        };
    }

    /**
     * Minecraft reads the position with a Vec3 argument that allows ~ and ^ coordinates and
     * centres whole x and z values on the block (5 becomes 5.5). This stub takes each coordinate
     * as a plain absolute number.
     */
    private static ArgumentType<Double> coordinate() {
        return reader -> {
            int start = reader.getCursor();
            String token = reader.readToken();
            try {
                return Double.parseDouble(token);
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw CommandSyntaxException.create(reader, "Expected a coordinate but found '" + token + "'");
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Holder.Reference<EntityType<?>> entity(CommandContext<CommandSourceStack> context) {
        return (Holder.Reference<EntityType<?>>) context.getArgument("entity", Holder.Reference.class);
    }

    private static int spawnEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 position) throws CommandSyntaxException {
        Entity entity = createEntity(source, type, position, new CompoundTag(), true);
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }

    /**
     * Makes the entity from its type and data, places it, finalizes a mob's spawn when asked, and
     * adds it. Monsters cannot be summoned on Peaceful.
     */
    public static Entity createEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 position, CompoundTag nbt, boolean initialize) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        if (level.getDifficulty() == Difficulty.PEACEFUL && !type.value().isAllowedInPeaceful()) {
            throw new SimpleCommandExceptionType(Component.translatable("commands.summon.failed.peaceful")).create();
        }
        CompoundTag tag = nbt.copy();
        tag.putString("id", type.key().identifier().toString());
        Entity entity = EntityType.create(tag, level, EntitySpawnReason.COMMAND).orElse(null);
        if (entity == null) {
            throw new SimpleCommandExceptionType(Component.translatable("commands.summon.failed")).create();
        }
        // Minecraft first rejects a position outside the world's spawnable bounds with
        // commands.summon.invalidPosition; this stub has no such check.
        entity.snapTo(position.x, position.y, position.z, entity.getYRot(), entity.getXRot());
        if (initialize && entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        if (!level.addFreshEntity(entity)) {
            throw new SimpleCommandExceptionType(Component.translatable("commands.summon.failed.uuid")).create();
        }
        return entity;
    }
}
