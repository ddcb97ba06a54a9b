package com.calnovel.mca.client.render;

import com.calnovel.mca.client.gui.SkinLibraryScreen.SkinType;
import com.calnovel.mca.client.gui.immersive_library.LocalLibrary;
import com.calnovel.mca.client.model.VillagerEntityBaseModelMCA;
import com.calnovel.mca.client.render.layer.AppearanceLayer;
import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.DanceMotion;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.mixin.LivingEntityAccessor;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;

/**
 * Draws a person, a zombie person or a sickened one: its layers (skin, clothes, hair) stitched
 * into one texture on the person model, then the classic skin and the four accessory slots as
 * appearance layers. This client's own library choices (LocalLibrary) replace the entity's looks.
 */
public class VillagerEntityMCARenderer<T extends Mob & VillagerLike<T>> extends LivingEntityRenderer<T, VillagerRenderState, VillagerEntityBaseModelMCA> {
    /** The library type chosen for each accessory slot (0 hat, 1 glasses, 2 face, 3 back). */
    private static final List<SkinType> ACCESSORY_TYPES = List.of(SkinType.HAT, SkinType.GLASSES, SkinType.FACE, SkinType.BACK);

    public VillagerEntityMCARenderer() {
        // The base body uses no growth. Layers sit outside it.
        super(model(0));
        // This is slot -1, apart from the accessory slots 0 to 3, and is drawn 0.05 outside the
        // body.
        addLayer(new AppearanceLayer<>(this, model(0.05f), -1));
        // Accessories sit a little outside the body, as the hat layer does.
        for (int slot = 0; slot < ACCESSORY_TYPES.size(); slot++) {
            // Growth runs 0.25, 0.26, 0.27, 0.28, so no two accessory slots share a surface.
            addLayer(new AppearanceLayer<>(this, model(0.25f + slot * 0.01f), slot));
        }
    }

    private static VillagerEntityBaseModelMCA model(float grow) {
        return new VillagerEntityBaseModelMCA(VillagerEntityBaseModelMCA.createBodyLayer(grow).bakeRoot());
    }

    @Override
    public VillagerRenderState createRenderState() {
        return new VillagerRenderState();
    }

    /**
     * The stitched skin, with closed eyes on a corpse and hurt or scared eyes when the face shows
     * it; until its layers load, the plain skin layer.
     */
    @Override
    public Identifier getTextureLocation(VillagerRenderState state) {
        VillagerVisuals visuals = VillagerVisuals.require(state);
        Identifier stitched = DynamicSkinCache.getOrCreateStitchedSkin(visuals);
        // Identifier.parse throws on a malformed id, unlike tryParse.
        if (stitched == null) return Identifier.parse(visuals.skinLayer());
        // Closed corpse eyes take precedence over any expression.
        if (state.mcaCorpse) return CorpseEyeTextures.closed(visuals.textureKey(), stitched);
        // Hurt takes precedence over scared when both hold.
        if (state.mcaHurtFace || state.mcaScaredFace) return DynamicSkinCache.withExpression(stitched, state.mcaHurtFace ? "hurt" : "scared");
        return stitched;
    }

    @Override
    public void extractRenderState(T entity, VillagerRenderState state, float partialTick) {
        // The super call comes first, so the name tag it fills is there to rewrite below.
        super.extractRenderState(entity, state, partialTick);
        UUID uuid = entity.getUUID();
        state.mcaAnimationId = uuid;
        state.mcaSleeping = entity.isSleeping();
        state.mcaInWater = entity.isInWater();
        state.mcaRunning = entity.isSprinting();
        state.mcaClimbing = entity.onClimbable();
        // A jump off the ground shows the airborne pose, as a fall does.
        state.mcaFalling = !entity.onGround() && (entity.getDeltaMovement().y < -0.5 || ((LivingEntityAccessor) entity).mca$isJumping());
        // The name tag shows the first name, keeping what follows the full name (a title).
        if (state.nameTag != null) state.nameTag = Component.literal(FamilyNames.nameTag(state.nameTag.getString(), entity.getName().getString()));
        state.mcaSwinging = entity.swinging;
        // hurtTime counts down after a hit, and the face stays hurt while it is above 0.
        state.mcaHurtFace = entity.hurtTime > 0;
        state.isAggressive = entity.isAggressive();
        // Only full persons set dancing, kidnapping, spell casting and panic here.
        if (entity instanceof VillagerEntityMCA person) {
            state.isVillageDancing = person.isDancing();
            // 0 while not dancing: dance emotes read any style above 0 as dancing.
            state.danceStyle = state.isVillageDancing ? DanceMotion.style(uuid, entity.level().getGameTime()) + 1 : 0;
            state.dancePhase = DanceMotion.phase(uuid);
            state.isKidnapped = person.isKidnapped();
            state.isCastingSpell = person.isCastingSpell();
            state.mcaScaredFace = person.getVillagerBrain().isPanicking();
            // Panic is all or nothing: 1 while panicking, else 0.
            state.panicAnimationProgress = state.mcaScaredFace ? 1 : 0;
        }
        if (entity instanceof ZombieVillager zombie) state.isConverting = zombie.isConverting();
        // The visuals are attached last. getTextureLocation and the layers read them through
        // VillagerVisuals.require, which throws when none are attached.
        VillagerStateHolder.require(state).mca$setVisuals(visuals(entity));
    }

    /** The entity's looks, with this client's library choices in place of its own. */
    private static VillagerVisuals visuals(Mob entity) {
        // Only called with the renderer's entity type, which is always VillagerLike.
        VillagerLike<?> person = (VillagerLike<?>) entity;
        UUID uuid = entity.getUUID();
        AgeState age = person.getAgeState();
        // Baby means an assigned age below TEEN, so UNASSIGNED never counts. The skin is never
        // replaced by a library choice. Accessory slot i uses ACCESSORY_TYPES.get(i).
        return new VillagerVisuals(entity.getId(), age != AgeState.UNASSIGNED && age.ordinal() < AgeState.TEEN.ordinal(),
                entity.isSleeping(), person.getGenetics().getGender() == Gender.FEMALE, person.getSkin(),
                LocalLibrary.selected(uuid, SkinType.CLOTHING, person.getClothes()), LocalLibrary.selected(uuid, SkinType.HAIR, person.getHair()),
                LocalLibrary.selected(uuid, SkinType.CLASSIC, person.getClassicSkin()),
                IntStream.range(0, ACCESSORY_TYPES.size()).mapToObj(slot -> LocalLibrary.selected(uuid, ACCESSORY_TYPES.get(slot), person.getAccessory(slot))).toList(),
                person.getSkinDye(), person.getHairDye(), person.getEyeDye(), person.getEyeLeftDye(),
                person.getTrackedValue(VillagerLike.SICKNESS_PROGRESS));
    }
}
