/*
 * Extends the vanilla zombie villager so that a zombie keeps a person's shared tracked values and
 * genes. It defines those values alongside the vanilla ones and saves them nested under "MCAData".
 * On the server it runs infirmary care on every tick while alive, and it speaks in garbled text to
 * nearby players. When a cure finishes, convertPerson carries its values back into a PERSON
 * entity, and the person's family entry is marked as not deceased.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.ZombieSpeech;
import com.calnovel.mca.entity.ai.brain.VillagerBrain;
import com.calnovel.mca.mixin.ZombieVillagerAccessor;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.InfirmaryCare;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A person turned zombie: it keeps its genes and looks, and a cure turns it back into the person. */
public class ZombieVillagerEntityMCA extends ZombieVillager implements VillagerLike<ZombieVillagerEntityMCA> {
    /**
     * Seeded from the entity's own random; any saved genes replace these through
     * loadTrackedValues.
     */
    private final Genetics genetics = new Genetics(getRandom());
    private final VillagerBrain villagerBrain = new VillagerBrain(this);

    public ZombieVillagerEntityMCA(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The vanilla values are defined first, then the shared ones, matching the order the
        // villager uses.
        VillagerLike.defineTrackedValues(builder);
    }

    @Override
    public Genetics getGenetics() {
        return genetics;
    }

    @Override
    public VillagerBrain getVillagerBrain() {
        return villagerBrain;
    }

    @Override
    public void updateAttributes() {
        // The zombie has no other attributes to update, so this only recomputes its size, for
        // example after its age state changes.
        refreshDimensions();
    }

    @Override
    public void sendChatToAllAround(String key, Object... args) {
        if (level() instanceof ServerLevel world) {
            // A zombie's words come out partly as growls, the same for everyone who hears them.
            String words = ZombieSpeech.garble(Component.translatable(key, args).getString(), getUUID().getLeastSignificantBits() ^ world.getGameTime());
            for (ServerPlayer player : world.players()) {
                // 400 is 20 squared, so only players within 20 blocks receive the line.
                if (player.distanceToSqr(this) <= 400) {
                    player.sendSystemMessage(Component.literal(getName().getString() + ": " + words));
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Care runs only on the server side and only while the zombie is alive.
        if (level() instanceof ServerLevel && isAlive()) {
            InfirmaryCare.tickZombie(this);
        }
    }

    /** A cleric's cure: the countdown runs as for a golden apple, credited to the cleric. */
    public void startConvertingByCleric(UUID cleric, int ticks) {
        ((ZombieVillagerAccessor) this).mca$startConverting(cleric, ticks);
    }

    /** When cured, the zombie becomes the person again, with its genes and looks. */
    @Override
    protected void finishConversion(ServerLevel world) {
        VillagerEntityMCA person = convertPerson(EntitiesMCA.PERSON, ConversionParams.single(this, false, false),
                villager -> com.calnovel.mca.compat.SickenedCompat.afterZombieCure(this, villager));
        // convertTo can yield null, in which case no person exists. When a person is created, it
        // was recorded as deceased, and that flag is cleared here.
        if (person != null) {
            person.getRelationships().getFamilyEntry().setDeceased(false);
        }
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // All shared values are nested in a single compound; readAdditionalSaveData reads it back,
        // and a save without it leaves the defaults in place.
        CompoundTag data = new CompoundTag();
        saveTrackedValues(data);
        output.store("MCAData", CompoundTag.CODEC, data);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("MCAData", CompoundTag.CODEC).ifPresent(this::loadTrackedValues);
    }
}
