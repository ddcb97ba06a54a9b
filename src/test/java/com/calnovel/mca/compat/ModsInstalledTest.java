/*
 * Checks that a person's pose changes with a compat mod only while that mod is marked installed.
 * Each test toggles the mod through Mods, resets the compat class's cached detection static, and
 * renders the person at chosen tick counts to read model-part rotations. The finally blocks
 * uninstall the mod and reset the static again, so later tests start from undetected.
 */
package com.calnovel.mca.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.model.CpaVillagerAnimations;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.DanceMotion;
import com.calnovel.mca.registry.EntitiesMCA;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

@SuppressWarnings({"unchecked", "rawtypes"})
class ModsInstalledTest {
    // One server level is shared by every test in the class.
    private static final ServerLevel L = TestServer.level();

    /** Draws the person at that age, as a frame does, and gives its model's parts. */
    private static ModelPart draw(VillagerEntityMCA person, int age) {
        // The raw renderer type lets the state from createRenderState go back into submit without
        // a wildcard capture error.
        EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(person);
        // The animations read the entity's age, so tickCount is set before the state is built.
        person.tickCount = age;
        // A partial tick of 0 makes the pose match the whole tick exactly.
        renderer.submit(renderer.createRenderState(person, 0), new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
        // The cast reaches the model, whose root holds the pose that the submit just applied.
        return ((LivingEntityRenderer) renderer).getModel().root();
    }

    @Test
    void anIdlePersonsArmsSwayWithTheAnimationModOnlyWhenItIsInstalled() {
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(L, new BlockPos(26000, 64, 0), EntitySpawnReason.COMMAND);
        float[] arm = new float[2];
        try {
            // Pass 0 renders with the mod absent and pass 1 with it present, storing each result
            // in arm[cpa].
            for (int cpa = 0; cpa < 2; cpa++) {
                Mods.installed("cpa", cpa == 1);
                // Without this reset, the compat class would keep its earlier detection result
                // after the install flag changes.
                Mods.set(CpaVillagerAnimations.class, "checked", false);
                // The mod's idle sway (0.1) eases in over 20 ticks.
                for (int age = 0; age <= 30; age++) arm[cpa] = draw(person, age).getChild("right_arm").zRot;
            }
            // Only the value at age 30 survives the inner loop, which is past the 20-tick ease-in,
            // so the two passes differ by the full 0.1 sway.
            assertEquals(0.1f, arm[1] - arm[0], 1e-4);
        } finally {
            Mods.installed("cpa", false);
            Mods.set(CpaVillagerAnimations.class, "checked", false);
            person.discard();
        }
    }

    @Test
    void aDanceEmoteLoopsWithItsClipAndAGreetingEndsWithItsClip() throws InterruptedException {
        Mods.installed("punchy_moves", true);
        Mods.set(PunchyMovesCompat.class, "initialized", false);
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(L, new BlockPos(26010, 64, 0), EntitySpawnReason.COMMAND);
        try {
            while (DanceMotion.style(person.getUUID(), L.getGameTime()) == 0) person.setUUID(UUID.randomUUID());
            person.handleEntityEvent((byte) -124);
            // 20.5 s in: half way through a shuuba turn (2 s) or a static nod (1 s), both at rest; 0.5 s later not.
            ModelPart root = draw(person, 410);
            // A sum of absolute rotations near zero means both the body turn and the head nod are
            // at rest, whichever style was picked.
            assertEquals(0f, Math.abs(root.getChild("body").yRot) + Math.abs(root.getChild("head").xRot), 1e-4);
            root = draw(person, 420);
            // At tick 420, half a second after tick 410, at least one of the two must have moved
            // by more than 0.15 radians.
            assertTrue(Math.abs(root.getChild("body").yRot) + Math.abs(root.getChild("head").xRot) > 0.15f);
            // The wave (1.2 s) ends with its clip, though the emote is held for 2 s.
            PunchyMovesCompat.triggerGreetingEmote(person.getId(), false);
            assertTrue(draw(person, 421).getChild("right_arm").zRot > 2f);
            // The draws at ticks 421 and 422 are only one tick apart, so the wave reaches its end
            // during the 1.3 s of real time waited here, longer than the 1.2 s clip.
            Thread.sleep(1300);
            assertTrue(draw(person, 422).getChild("right_arm").zRot < 1f);
        } finally {
            Mods.installed("punchy_moves", false);
            Mods.set(PunchyMovesCompat.class, "initialized", false);
            person.discard();
        }
    }
}
