/*
 * Renders entities and block entities without a window and checks the submissions their renderers
 * queue: which textures are bound, which colors are used and how model parts are posed. Each test
 * spawns its subject at its own x coordinate and builds a render state at partial tick 0. It
 * passes that state to submit together with a fresh SubmitNodeCollector and a default camera
 * state. Part poses are read back from the renderer's own model after a submit, so an assertion on
 * a part sees the pose left by the latest draw. Tests that switch mod presence or config values
 * set them back before moving on.
 */
package com.calnovel.mca.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.block.CorpseBlock;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.client.gui.immersive_library.SkinCache;
import com.calnovel.mca.client.model.CpaVillagerAnimations;
import com.calnovel.mca.compat.Mods;
import com.calnovel.mca.entity.RaiderGolemAppearance;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.DanceMotion;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.GolemDance;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Raw EntityRenderer use and the casts between render state types need these suppressions, since
 * the renderers' generic types are not known at the call sites.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class RenderTest {
    // The saddle equipment texture, looked for among the draws of mounts.
    private static final Identifier SADDLE = Identifier.withDefaultNamespace("textures/entity/equipment/horse_saddle/saddle.png");

    private static EntityRenderer renderer(Entity entity) {
        return Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
    }

    // Reads a named child of the model root. The model belongs to the renderer, so the part shows
    // the pose left by the latest submit for that entity type.
    private static ModelPart part(Entity entity, String name) {
        return ((LivingEntityRenderer<?, ?, ?>) renderer(entity)).getModel().root().getChild(name);
    }

    // Takes the state as Object, so callers can pass states they built and then changed
    // themselves.
    private static List<Submission> draw(EntityRenderer renderer, Object state) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit((net.minecraft.client.renderer.entity.state.EntityRenderState) state, new PoseStack(), collector, new CameraRenderState());
        return collector.submissions();
    }

    // Builds the state from the entity at partial tick 0 and draws it in one step, for checks that
    // leave the state untouched.
    private static List<Submission> draw(Entity entity) {
        return draw(renderer(entity), renderer(entity).createRenderState(entity, 0));
    }

    // The block-entity counterpart: it creates an empty state, fills it from the entity at tick 0
    // and origin Vec3.ZERO, then submits it.
    private static List<Submission> drawBlock(BlockEntity entity) {
        var renderer = BlockEntityRenderers.getRenderer(entity);
        var state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 0, Vec3.ZERO, null);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        return collector.submissions();
    }

    // Submissions with no render type, such as text, are skipped. The result is true if any
    // remaining submission binds the given texture.
    private static boolean drawsTexture(List<Submission> drawn, Identifier texture) {
        return drawn.stream().anyMatch(s -> s.renderType() != null && texture.equals(s.renderType().texture()));
    }

    private static NativeImage loaded(Identifier texture) {
        return Minecraft.getInstance().getTextureManager().getImage(texture);
    }

    private static <T extends Entity> T spawn(EntityType<T> type, int x) {
        return type.spawn(TestServer.level(), new BlockPos(x, 64, 20), EntitySpawnReason.COMMAND);
    }

    @Test
    void personIsDrawnWithItsSkinLayersAndLibrarySkin() throws Exception {
        VillagerEntityMCA villager = spawn(EntitiesMCA.PERSON, 8300);
        // Its built-in clothes and hair ship with the mod (placeholders) and make its stitched skin.
        for (String layer : List.of(villager.getClothes(), villager.getHair())) assertNotNull(loaded(Identifier.parse(layer)), layer);
        // The stitched skin is keyed by the villager's visuals taken from the render state, the
        // same source the draw uses, so the draw should bind exactly this texture.
        Identifier stitched = DynamicSkinCache.getOrCreateStitchedSkin(VillagerVisuals.require((VillagerRenderState) renderer(villager).createRenderState(villager, 0)));
        assertTrue(drawsTexture(draw(villager), stitched));
        // Hurt and scared faces are painted on it.
        villager.hurtTime = 5;
        // The first submission is the face layer. Its texture path starts with expression/ while
        // hurtTime is set, and again once the brain's activity is PANIC.
        assertTrue(draw(villager).getFirst().renderType().texture().getPath().startsWith("expression/"));
        villager.hurtTime = 0;
        villager.getBrain().setActiveActivityIfPossible(Activity.PANIC);
        assertTrue(draw(villager).getFirst().renderType().texture().getPath().startsWith("expression/"));

        // Accessories are a compound keyed by slot strings. A single hat under key "0" should add
        // its texture to the draw.
        CompoundTag accessories = new CompoundTag();
        accessories.putString("0", "mca:skins/hat/crown.png");
        villager.setTrackedValue(VillagerLike.ACCESSORIES, accessories);
        assertTrue(drawsTexture(draw(villager), Identifier.parse("mca:skins/hat/crown.png")));

        try (ClientKit.Library library = new ClientKit.Library()) {
            library.server.user("Artist", "a");
            // The upload is tagged classic and carries an image. The tracked value then points at
            // it in the immersive_library:id form.
            int id = library.server.upload("a", "mca", "Knight", Set.of("classic"), null, ClientKit.png(64, 0xFF336699));
            villager.setTrackedValue(VillagerLike.CLASSIC_SKIN, "immersive_library:" + id);
            Identifier knight = MCA.locate("immersive_library/" + id);
            // The classic skin is drawn once the library has sent a complete skin.
            draw(villager);
            ClientKit.until(() -> SkinCache.isCompleteSkin(id));
            Submission classic = draw(villager).stream().filter(s -> s.renderType() != null && knight.equals(s.renderType().texture())).findFirst().orElseThrow();
            // A color of -1 has every bit set, so the classic skin is drawn untinted. With
            // sickness progress at 0.8 a different color is applied to the same texture.
            assertEquals(-1, classic.color());
            villager.setTrackedValue(VillagerLike.SICKNESS_PROGRESS, 0.8f);
            assertTrue(draw(villager).stream().anyMatch(s -> s.renderType() != null && knight.equals(s.renderType().texture()) && s.color() != -1));
        }
    }

    @Test
    void personAndZombieStatesFollowTheEntity() {
        VillagerEntityMCA villager = spawn(EntitiesMCA.PERSON, 8302);
        // After the -124 event the state reports village dancing, with the phase DanceMotion
        // derives from the UUID, and the state also carries the casting flag.
        villager.handleEntityEvent((byte) -124);
        villager.setCastingSpell(true);
        VillagerRenderState state = (VillagerRenderState) renderer(villager).createRenderState(villager, 0);
        assertTrue(state.isVillageDancing);
        assertEquals(DanceMotion.phase(villager.getUUID()), state.dancePhase);
        assertTrue(state.isCastingSpell);
        draw(renderer(villager), state);
        // With casting on, the right arm is raised to xRot -2.4.
        assertEquals(-2.4f, part(villager, "right_arm").xRot, 1e-4);
        // A crossbow charge without a charge duration still leaves the arms finite.
        state.isCastingSpell = false;
        state.rightArmPose = HumanoidModel.ArmPose.CROSSBOW_CHARGE;
        // A zero charge duration is the edge case: the left arm's angle must come out neither NaN
        // nor infinite.
        state.maxCrossbowChargeDuration = 0;
        draw(renderer(villager), state);
        assertTrue(Float.isFinite(part(villager, "left_arm").xRot));

        // Asleep, the player-animation mod poses the head (here: turned 0.3); not when switched off.
        Mods.installed("cpa", true);
        // Clearing the checked field makes the compat look at the mod again, now that it counts as
        // installed.
        Mods.set(CpaVillagerAnimations.class, "checked", false);
        state = (VillagerRenderState) renderer(villager).createRenderState(villager, 0);
        state.mcaSleeping = true;
        // Dancing and casting are switched off, so sleeping alone drives the pose.
        state.isVillageDancing = state.isCastingSpell = false;
        draw(renderer(villager), state);
        assertEquals(0.3f, part(villager, "head").yRot, 1e-4);
        // The hat is the head's child: it turns with the head, not a second time.
        assertEquals(0, part(villager, "head").getChild("hat").yRot, 1e-4);
        // With the setting off the head is not turned. The setting is restored before the
        // assertion, which reads the pose that draw left behind.
        Config.getInstance().usePlayerAnimationsForVillagers = false;
        draw(renderer(villager), state);
        Config.getInstance().usePlayerAnimationsForVillagers = true;
        assertEquals(0, part(villager, "head").yRot, 1e-4);
        // The mod is marked absent and its check reset, so later tests see it missing.
        Mods.installed("cpa", false);
        Mods.set(CpaVillagerAnimations.class, "checked", false);

        Mob zombie = spawn(EntitiesMCA.ZOMBIE_PERSON, 8304);
        VillagerRenderState zombieState = (VillagerRenderState) renderer(zombie).createRenderState(zombie, 0);
        // The zombie person shares the villager render state, and its visuals carry the entity's
        // own clothes.
        assertEquals(((VillagerLike<?>) zombie).getClothes(), VillagerVisuals.require(zombieState).clothes());
        assertFalse(draw(renderer(zombie), zombieState).isEmpty());
    }

    @Test
    void jockeyMountsShowTheSaddleTheyCarry() {
        int x = 8306;
        // x grows by 3 before each spawn, so the mounts stand at 8309, 8312 and 8315 and the chick
        // at 8318.
        for (EntityType<? extends Mob> type : List.of(EntityType.HOGLIN, EntityType.SPIDER, EntityType.CHICKEN)) {
            Mob mount = spawn(type, x += 3);
            // Without a saddle item nothing binds the saddle texture. After equipping one the
            // texture must appear, and the type name is the failure message.
            assertFalse(drawsTexture(draw(mount), SADDLE));
            mount.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
            assertTrue(drawsTexture(draw(mount), SADDLE), type.toString());
        }
        Mob chick = spawn(EntityType.CHICKEN, x + 3);
        chick.setBaby(true);
        chick.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        // A baby chicken wearing a saddle is still drawn without it.
        assertFalse(drawsTexture(draw(chick), SADDLE));
    }

    @Test
    void golemDancesAndRaiderGolemIsGrey() {
        IronGolem golem = spawn(EntityType.IRON_GOLEM, 8320);
        EntityRenderer renderer = renderer(golem);
        // Event -124 starts the golem's dance, and its phase matches DanceMotion's for the UUID.
        // After event -125 the state carries no phase.
        GolemDance.event(golem, (byte) -124);
        IronGolemRenderState state = (IronGolemRenderState) renderer.createRenderState(golem, 0);
        assertEquals(DanceMotion.phase(golem.getUUID()), GolemDancePose.phase(state));
        draw(renderer, state);
        float zRot = part(golem, "right_arm").zRot;
        // The dancing right arm's zRot is expected between 0.19 and 0.71.
        assertTrue(zRot >= 0.19f && zRot <= 0.71f, "zRot " + zRot);
        GolemDance.event(golem, (byte) -125);
        assertEquals(null, GolemDancePose.phase((IronGolemRenderState) renderer.createRenderState(golem, 0)));

        Identifier grey = MCA.locate("textures/entity/raider_golem.png");
        // The state built before the grey flag was set keeps the normal texture. Only a state
        // built afterwards reports grey and binds the raider texture.
        assertFalse(drawsTexture(draw(renderer, state), grey));
        ((RaiderGolemAppearance) golem).mca$setGreyRaider(true);
        IronGolemRenderState greyState = (IronGolemRenderState) renderer.createRenderState(golem, 0);
        assertTrue(((RaiderGolemAppearance) greyState).mca$isGreyRaider());
        assertTrue(drawsTexture(draw(renderer, greyState), grey));
        // Drawing it left the grey texture loaded in the texture manager.
        assertNotNull(loaded(grey));
    }

    @Test
    void corpseLiesWithClosedEyesAndTombstoneNamesTheDead() {
        VillagerEntityMCA villager = spawn(EntitiesMCA.PERSON, 8330);
        // saveWithoutId leaves out the entity type, so "id" is added by hand before the tag is
        // stored as the body's Appearance.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, villager.registryAccess());
        villager.saveWithoutId(output);
        CompoundTag appearance = output.buildResult();
        appearance.putString("id", "mca:person");
        CompoundTag body = new CompoundTag();
        body.put("Appearance", appearance);
        BlockPos pos = new BlockPos(8330, 64, 24);
        TestServer.level().setBlockAndUpdate(pos, BlocksMCA.CORPSE.defaultBlockState());
        CorpseBlock.Data corpse = (CorpseBlock.Data) TestServer.level().getBlockEntity(pos);
        corpse.setBody(body);
        // The corpse's first submission is the lying villager: its state is flagged as a corpse
        // and its texture path starts with corpse_eyes/.
        Submission lying = drawBlock(corpse).getFirst();
        assertTrue(((VillagerRenderState) lying.state()).mcaCorpse);
        assertTrue(lying.renderType().texture().getPath().startsWith("corpse_eyes/"));

        BlockPos grave = new BlockPos(8332, 64, 24);
        TestServer.level().setBlockAndUpdate(grave, BlocksMCA.TOMBSTONE.defaultBlockState());
        TombstoneBlock.Data tombstone = (TombstoneBlock.Data) TestServer.level().getBlockEntity(grave);
        // An empty tombstone submits nothing. After setEntity, its first submission is text
        // showing the villager's name.
        assertTrue(drawBlock(tombstone).isEmpty());
        tombstone.setEntity(villager);
        assertEquals(villager.getName().getString(), drawBlock(tombstone).getFirst().text().getString());
    }
}
