/*
 * Watches the sounds held in a map field of another mod's client class, found once by reflection,
 * and tells the server when the sound at a block position has stopped. Each tick, positions with
 * an active sound go into heard and their silence count is reset. A heard position whose sound is
 * inactive or gone gains one silent tick. At 60 consecutive silent ticks a finished message is
 * sent and the position is forgotten.
 */
package com.calnovel.mca.client;

import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.DiscCordFinishedMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class DiscCordPlaybackMonitor {
    /**
     * Consecutive silent ticks for each heard position; an entry is dropped whenever its sound is
     * active again.
     */
    private static final Map<BlockPos, Integer> silence = new HashMap<>();
    private static final Set<BlockPos> heard = new HashSet<>();
    private static Field playing;
    private static boolean checked;

    public static void tick(Minecraft client) {
        // With no world loaded, all tracked positions are dropped so none carry over to the next
        // world.
        if (client.level == null || client.player == null) {
            silence.clear(); heard.clear(); return;
        }
        // The lookup runs once. If the class or field is absent, playing stays null and every
        // later tick returns at once.
        if (!checked) {
            checked = true;
            try {
                playing = Class.forName("com.mrbysco.disccord.client.ClientHandler").getField("playingSounds");
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        if (playing == null) return;
        try {
            Object value = playing.get(null);
            if (!(value instanceof Map<?, ?> sounds)) return;
            Set<BlockPos> seen = new HashSet<>();
            // Iterates a copy of the entries so that changes to the other mod's map cannot disturb
            // this loop.
            for (Map.Entry<?, ?> entry : new ArrayList<>(sounds.entrySet())) {
                if (entry.getKey() instanceof Vec3 location && entry.getValue() instanceof SoundInstance sound) {
                    BlockPos pos = BlockPos.containing(location); seen.add(pos);
                    if (client.getSoundManager().isActive(sound)) { heard.add(pos); silence.remove(pos); }
                }
            }
            // Iterates a copy because positions are removed inside the loop.
            for (BlockPos pos : new HashSet<>(heard)) {
                Object sound = sounds.entrySet().stream().filter(entry -> entry.getKey() instanceof Vec3 v && BlockPos.containing(v).equals(pos)).map(Map.Entry::getValue).findFirst().orElse(null);
                // && binds tighter than ||, so an active sound skips counting. Otherwise merge
                // returns the new count: the 60th silent tick yields 60, which fails the < 60 test
                // and sends the message.
                if (sound instanceof SoundInstance instance && client.getSoundManager().isActive(instance) || silence.merge(pos, 1, Integer::sum) < 60) continue;
                Network.sendToServer(new DiscCordFinishedMessage(pos)); heard.remove(pos); silence.remove(pos);
            }
        } catch (IllegalAccessException ignored) {}
    }
}
