/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A rideable animal that can be tamed by an owner and saddled. */
public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean tamed;
    private int temper;
    private EntityReference<LivingEntity> owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner == null ? null : EntityReference.of(owner);
    }

    public void setOwnerReference(EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }

    public int getTemper() {
        return temper;
    }

    public void setTemper(int temper) {
        this.temper = temper;
    }

    public int modifyTemper(int amount) {
        temper = Math.clamp(temper + amount, 0, getMaxTemper());
        return temper;
    }

    public int getMaxTemper() {
        return 100;
    }

    /** Saddle and body armor slots are used by horses; the hands are not. */
    public boolean canUseSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.SADDLE || slot == EquipmentSlot.BODY;
    }

    /**
     * The game's version takes a player, fires the tame-animal advancement trigger and broadcasts
     * the tamed heart event; this stub only sets the owner and the tamed flag.
     */
    public boolean tameWithName(LivingEntity player) {
        setOwner(player);
        setTamed(true);
        return true;
    }

    @Override
    public boolean isSaddled() {
        return getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tamed);
        output.putInt("Temper", temper);
        if (owner != null) {
            output.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner.getUUID());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tamed = input.getBooleanOr("Tame", false);
        temper = input.getIntOr("Temper", 0);
        owner = input.read("Owner", net.minecraft.core.UUIDUtil.CODEC).<EntityReference<LivingEntity>>map(EntityReference::of).orElse(null);
    }
}
