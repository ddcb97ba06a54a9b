/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;

/**
 * These serializers only copy values; Minecraft's also carry the stream codec that sends them in
 * entity data packets.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>(CompoundTag::copy);
    public static final EntityDataSerializer<Optional<java.util.UUID>> OPTIONAL_UUID = new EntityDataSerializer<>(UnaryOperator.identity());

    private EntityDataSerializers() {
    }
}
