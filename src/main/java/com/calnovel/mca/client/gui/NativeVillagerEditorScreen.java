/*
 * Editor screen for a vanilla living entity, built on the shared villager editor but with the body
 * tab, presets and export hidden. Age and profession controls are limited by the entity's class.
 * The superclass keeps the edited state in its villager field, and profession picks update that
 * state and go to the server. Each preview request copies the stored age back onto the real
 * entity.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.MCAClient;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class NativeVillagerEditorScreen extends VillagerEditorScreen {
    private final LivingEntity entity;

    public NativeVillagerEditorScreen(LivingEntity entity) {
        // Requires a local player: Objects.requireNonNull throws if the screen is built while no
        // player exists.
        super(entity.getUUID(), Objects.requireNonNull(Minecraft.getInstance().player).getUUID(), MCAClient.isPlayerRendererAllowed(), MCAClient.isVillagerRendererAllowed());
        this.entity = entity;
    }

    public void setNativeData(CompoundTag data) {
        this.setVillagerData(data);
    }

    @Override
    protected boolean isPageTabEnabled(String page) {
        return !"body".equals(page);
    }

    @Override
    protected boolean shouldShowAgeSlider() {
        return !(this.entity instanceof IronGolem);
    }

    @Override
    protected boolean shouldShowPresetsAndExportButtons() {
        return false;
    }

    @Override
    protected boolean canChangeProfession(VillagerProfession profession) {
        return this.entity instanceof Villager;
    }

    @Override
    protected void onProfessionSelected(VillagerProfession type, List<ButtonWidget> professionButtons, Button me) {
        if (this.entity instanceof Villager) {
            this.villager.setProfession(type);

            // Both keys get the same registry id string, and the request is sent after
            // syncVillagerData has run on the local state.
            CompoundTag compound = new CompoundTag();
            String profId = BuiltInRegistries.VILLAGER_PROFESSION.getKey(type).toString();
            compound.putString("profession", profId);
            compound.putString("NativeProfession", profId);

            this.syncVillagerData();
            Network.sendToServer(new VillagerEditorSyncRequest("profession", this.villagerUUID, compound));

            // Every button is re-enabled first and then the clicked one is disabled, so only the
            // current profession ends up greyed out.
            professionButtons.forEach(btn -> btn.active = true);
            me.active = false;
        }
    }

    @Override
    protected LivingEntity getPreviewEntity() {
        // The passed entity itself is changed, not a copy. A Piglin has no numeric age, so any
        // negative stored age simply makes it a baby.
        if (this.entity instanceof AgeableMob) {
            ((AgeableMob)this.entity).setAge(this.villager.getAge());
        } else if (this.entity instanceof Piglin) {
            ((Piglin)this.entity).setBaby(this.villager.getAge() < 0);
        }
        return this.entity;
    }
}
