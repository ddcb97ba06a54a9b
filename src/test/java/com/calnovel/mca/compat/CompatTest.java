/*
 * Checks the bridges to optional mods: fire extinguishers, golem hostility, disc playback, and
 * greeting and dance emotes. Mods.installed makes a mod count as present or absent. Mods.set
 * writes a named static field of a compat class, and is used here to clear checked or initialized
 * flags so the next call looks at the mod again. Every test undoes these switches at its end, most
 * of them in finally, because the flags are static and later tests share them. All world work goes
 * through the one level L, at x coordinates between 9700 and 9960.
 */
package com.calnovel.mca.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.render.VillagerRenderState;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.DanceMotion;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.DiscCordFinishedMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.VillageMusic;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mrbysco.disccord.item.DiscCordItem;
import com.mrbysco.disccord.network.payload.PlayRecordPayload;
import dev.charles.multigolem.attachment.GolemVariantAttachment;

import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

@SuppressWarnings({"unchecked", "rawtypes"})
class CompatTest {
    // One server level shared by every test in the class.
    private static final ServerLevel L = TestServer.level();

    @Test
    void theExtinguisherUsesTheModsSprayRadiiRefillAndCooldown() {
        BlockPos at = new BlockPos(9700, 64, 0);
        TestServer.flat(at, 6);
        Mods.installed("fire_extinguisher", true);
        // Clearing checked makes available() look at the mod again after it has been marked
        // installed.
        Mods.set(FireExtinguisherCompat.class, "checked", false);
        try {
            assertTrue(FireExtinguisherCompat.available());
            ItemStack tool = FireExtinguisherCompat.equipment();
            assertTrue(FireExtinguisherCompat.isExtinguisher(tool) && !FireExtinguisherCompat.empty(tool));
            assertFalse(FireExtinguisherCompat.isExtinguisher(new ItemStack(Items.WATER_BUCKET)));
            // At full damage the tool counts as empty.
            tool.setDamageValue(tool.getMaxDamage());
            assertTrue(FireExtinguisherCompat.empty(tool));
            L.setBlockAndUpdate(at.offset(-4, 0, 0), BuiltInRegistries.BLOCK.getValue(Identifier.parse("fire_extinguisher:fire_hydrant")).defaultBlockState());
            // A hydrant placed by its registry id four blocks west lets hydrant() report true at
            // that spot.
            assertTrue(FireExtinguisherCompat.hydrant(L, at.offset(-4, 0, 0)) && FireExtinguisherCompat.canRefill());
            assertEquals(30, FireExtinguisherCompat.cooldown());
            // Fires are lit 0, 2 and 4 blocks east of the spray point. The spray puts out 2 of
            // them and the one 4 blocks away keeps burning, so its reach stops short of 4.
            for (int dx : new int[] {0, 2, 4}) L.setBlockAndUpdate(at.offset(dx, 0, 0), Blocks.FIRE.defaultBlockState());
            assertEquals(2, FireExtinguisherCompat.spray(L, at));
            assertTrue(L.getBlockState(at.offset(4, 0, 0)).is(Blocks.FIRE));
        } finally {
            // The extinguish field is nulled, checked is set true and the fire left 4 blocks east
            // is removed, whether or not the test passed.
            Mods.installed("fire_extinguisher", false);
            Mods.set(FireExtinguisherCompat.class, "extinguish", null);
            Mods.set(FireExtinguisherCompat.class, "checked", true);
            L.setBlockAndUpdate(at.offset(4, 0, 0), Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void golemsAreHostileByTagOrZombieVariantOnlyWithSickenedMobs() {
        Mods.installed("sickened_mobs", true);
        Mods.installed("multigolem", true);
        // Three golems 4 blocks apart, at 9750, 9754 and 9758.
        IronGolem tagged = golem(0), zombie = golem(4), plain = golem(8);
        try {
            tagged.addTag("sickened_mob");
            GolemVariantAttachment.set(zombie, GolemVariantAttachment.Variant.ZOMBIE);
            assertTrue(HostileGolemCompat.hostile(tagged) && HostileGolemCompat.hostile(zombie));
            assertFalse(HostileGolemCompat.hostile(plain));
            // The variant answer is kept for 20 ticks.
            GolemVariantAttachment.set(zombie, GolemVariantAttachment.Variant.IRON);
            // Still hostile though it is now IRON, because the cached answer has not yet expired.
            assertTrue(HostileGolemCompat.hostile(zombie));
            // hostileType judges an entity type id directly, without a golem.
            assertTrue(HostileGolemCompat.hostileType("multigolem:zombie_golem"));
            // Tag-based hostility depends on the sickened-mobs mod: with it off, the tagged golem
            // no longer counts as hostile.
            Mods.installed("sickened_mobs", false);
            assertFalse(HostileGolemCompat.hostile(tagged));
        } finally {
            Mods.installed("sickened_mobs", false);
            Mods.installed("multigolem", false);
            tagged.discard();
            zombie.discard();
            plain.discard();
        }
    }

    @Test
    void aSickenedGolemHuntsPeopleOnlyWithSickenedMobs() {
        BlockPos at = new BlockPos(9960, 64, 0);
        TestServer.flat(at, 10);
        IronGolem golem = EntityType.IRON_GOLEM.spawn(L, at, EntitySpawnReason.COMMAND);
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(L, at.offset(6, 0, 0), EntitySpawnReason.COMMAND);
        golem.addTag("sickened_mob");
        try {
            // With the mod off, eleven ticks are given for the golem to pick a target, and that
            // target must not be the person.
            TestServer.tick(11);
            assertNotSame(person, golem.getTarget());
            Mods.installed("sickened_mobs", true);
            // With the mod on, waits until the golem targets the person standing 6 blocks away.
            ClientKit.until(() -> golem.getTarget() == person);
        } finally {
            Mods.installed("sickened_mobs", false);
            golem.discard();
            person.discard();
        }
    }

    private static IronGolem golem(int dx) {
        return EntityType.IRON_GOLEM.spawn(L, new BlockPos(9750 + dx, 64, 0), EntitySpawnReason.COMMAND);
    }

    @Test
    void aFinishedDiscCordTrackStopsItsPlaybackForEveryPlayer() {
        Mods.installed("disccord", true);
        // The mod's disc item and a vanilla disc are both playable, but only the mod's item counts
        // as a disc. An apple is neither.
        assertTrue(DiscCordMusic.playable(new ItemStack(new DiscCordItem(new Item.Properties()))));
        assertTrue(DiscCordMusic.playable(new ItemStack(Items.MUSIC_DISC_CAT)) && !DiscCordMusic.isDisc(new ItemStack(Items.MUSIC_DISC_CAT)));
        assertFalse(DiscCordMusic.playable(new ItemStack(Items.APPLE)));
        BlockPos box = new BlockPos(9800, 64, 0);
        TestServer.flat(box, 3);
        L.setBlockAndUpdate(box, Blocks.JUKEBOX.defaultBlockState());
        JukeboxBlockEntity jukebox = (JukeboxBlockEntity) L.getBlockEntity(box);
        // The jukebox holds the playback copy that VillageMusic makes of the disc.
        jukebox.setTheItem(VillageMusic.playbackCopy(new ItemStack(new DiscCordItem(new Item.Properties()))));
        // The listener stands 2 blocks from the jukebox. Its packet list is cleared so that only
        // packets sent after the message are checked.
        ServerPlayer player = TestServer.join("compat_listener", Vec3.atCenterOf(box.offset(2, 0, 0)));
        TestServer.client(player);
        player.getReceivedPackets().clear();
        // The client tells the server that the village's track has ended.
        Network.sendToServer(new DiscCordFinishedMessage(box));
        // Expected reply: a PlayRecordPayload for this jukebox with an empty url. The jukebox must
        // also be left empty.
        assertTrue(player.getReceivedPackets().stream().anyMatch(p -> p instanceof ClientboundCustomPayloadPacket c
                && c.payload() instanceof PlayRecordPayload r && r.pos().equals(box) && r.url().isEmpty()));
        assertTrue(jukebox.getTheItem().isEmpty());
        // Cleanup for this test runs only when both assertions pass.
        L.setBlockAndUpdate(box, Blocks.AIR.defaultBlockState());
        Mods.installed("disccord", false);
    }

    @Test
    void aFirefighterRefillsAnEmptyExtinguisherAtAHydrant() {
        // The hydrant stands 5 blocks east of the person.
        BlockPos at = new BlockPos(9940, 64, 0), hydrant = at.offset(5, 0, 0);
        TestServer.flat(at, 8);
        Mods.installed("fire_extinguisher", true);
        Mods.set(FireExtinguisherCompat.class, "checked", false);
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(L, at, EntitySpawnReason.COMMAND);
        try {
            person.setProfession(ProfessionsMCA.FIREFIGHTER);
            ItemStack tool = FireExtinguisherCompat.equipment();
            // The extinguisher starts at full damage, so it counts as empty and needs a refill.
            tool.setDamageValue(tool.getMaxDamage());
            person.getInventory().addItem(tool);
            L.setBlockAndUpdate(hydrant, BuiltInRegistries.BLOCK.getValue(Identifier.parse("fire_extinguisher:fire_hydrant")).defaultBlockState());
            // Waits until some inventory slot holds an extinguisher with zero damage, meaning it
            // has been refilled.
            ClientKit.until(() -> IntStream.range(0, person.getInventory().getContainerSize()).mapToObj(person.getInventory()::getItem)
                    .anyMatch(s -> FireExtinguisherCompat.isExtinguisher(s) && s.getDamageValue() == 0));
            // A squared distance of at most 9 means the person is within 3 blocks of the hydrant's
            // center.
            assertTrue(person.distanceToSqr(Vec3.atCenterOf(hydrant)) <= 9);
        } finally {
            Mods.installed("fire_extinguisher", false);
            Mods.set(FireExtinguisherCompat.class, "extinguish", null);
            Mods.set(FireExtinguisherCompat.class, "checked", true);
            L.setBlockAndUpdate(hydrant, Blocks.AIR.defaultBlockState());
            person.discard();
        }
    }

    @Test
    void aGreetingEmotePosesTheArmAndKeysTheFaceWithNegativeHalfSteps() {
        Mods.installed("punchy_moves", true);
        // Clearing initialized makes the compat set itself up again now that the mod counts as
        // present.
        Mods.set(PunchyMovesCompat.class, "initialized", false);
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(L, new BlockPos(9900, 64, 0), EntitySpawnReason.COMMAND);
        try {
            EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(person);
            PunchyMovesCompat.triggerGreetingEmote(person.getId(), false);
            VillagerRenderState state = (VillagerRenderState) renderer.createRenderState(person, 0);
            // The greeting chooses the wink_left face.
            assertEquals("wink_left", PunchyMovesCompat.getActiveFaceExpression(state));
            // The clip's pupils (0.5, -0.25) keep their half steps on both sides.
            String key = PunchyMovesCompat.getFaceExpressionKey(state);
            // The key for this clip starts with pm_8_ and ends with _p1_n1. Parsing pm_8_4_p1_n1
            // gives FacePose(1, 0.5, 0.5, -0.5), and a key missing its last part parses to null.
            assertTrue(key.startsWith("pm_8_") && key.endsWith("_p1_n1"), key);
            assertEquals(new PunchyMovesCompat.FacePose(1f, 0.5f, 0.5f, -0.5f), PunchyMovesCompat.parseFaceExpressionKey("pm_8_4_p1_n1"));
            assertNull(PunchyMovesCompat.parseFaceExpressionKey("pm_8_4_p1"));
            renderer.submit(state, new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
            // After the submit, the greeting has raised the right arm past zRot 2.
            assertTrue(((LivingEntityRenderer) renderer).getModel().root().getChild("right_arm").zRot > 2f);
        } finally {
            Mods.installed("punchy_moves", false);
            Mods.set(PunchyMovesCompat.class, "initialized", false);
            person.discard();
        }
    }

    @Test
    void aDancingPersonPlaysADanceEmoteInsteadOfRaisingItsArms() {
        Mods.installed("punchy_moves", true);
        Mods.set(PunchyMovesCompat.class, "initialized", false);
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(L, new BlockPos(9920, 64, 0), EntitySpawnReason.COMMAND);
        try {
            // A dance style above 0 this window, which an idle person must not dance to.
            while (DanceMotion.style(person.getUUID(), L.getGameTime()) == 0) person.setUUID(UUID.randomUUID());
            EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(person);
            ModelPart root = ((LivingEntityRenderer) renderer).getModel().root();
            // Idle, even with a dance style available, no emote plays: body yRot plus head xRot
            // comes to 0.
            VillagerRenderState idle = (VillagerRenderState) renderer.createRenderState(person, 0);
            assertFalse(PunchyMovesCompat.isDancingWithEmote(idle));
            renderer.submit(idle, new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
            assertEquals(0f, root.getChild("body").yRot + root.getChild("head").xRot, 1e-4);

            // After event -124 the state reports a dance emote playing.
            person.handleEntityEvent((byte) -124);
            VillagerRenderState dancing = (VillagerRenderState) renderer.createRenderState(person, 0);
            assertTrue(PunchyMovesCompat.isDancingWithEmote(dancing));
            renderer.submit(dancing, new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
            // The shuuba turns the body, the static dance nods the head; the arms stay down.
            assertTrue(root.getChild("body").yRot > 0.3f || root.getChild("head").xRot > 0.15f);
            // The right arm's zRot must stay under 1 in magnitude.
            assertTrue(Math.abs(root.getChild("right_arm").zRot) < 1f);
        } finally {
            Mods.installed("punchy_moves", false);
            Mods.set(PunchyMovesCompat.class, "initialized", false);
            person.discard();
        }
    }
}
