package com.calnovel.mca.server;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Families for the family area's tests (overworld x 4000..4999, z 0): each test gets its own flat plot. */
final class Kin {
    static final ServerLevel L = TestServer.level();
    private static int plots;

    private Kin() {
    }

    /** A fresh flat plot at ground y 64; earlier tests' entities go, their players are parked high up. */
    static BlockPos plot() {
        BlockPos center = new BlockPos(4020 + 32 * (plots++ % 30), 64, 0);
        TestServer.flat(center, 12);
        AABB area = new AABB(4000, -64, -200, 5000, 320, 200);
        L.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof Player)).forEach(Entity::discard);
        for (ServerPlayer parked : L.getEntitiesOfClass(ServerPlayer.class, area)) {
            parked.setNoGravity(true);
            parked.setPos(parked.getX(), 2000, parked.getZ());
        }
        return center;
    }

    static VillagerEntityMCA person(BlockPos at) {
        return EntitiesMCA.PERSON.spawn(L, at, EntitySpawnReason.COMMAND);
    }

    /** A child of the mother and the father, when given. */
    static VillagerEntityMCA child(BlockPos at, VillagerEntityMCA... parents) {
        VillagerEntityMCA child = person(at);
        child.setAge(-10000);
        child.setAgeState(AgeState.CHILD);
        child.getRelationships().getFamilyEntry().setParents(parents.length > 1 ? parents[1].getUUID() : Util.NIL_UUID,
                parents.length > 0 ? parents[0].getUUID() : Util.NIL_UUID);
        return child;
    }

    /** A married couple as a saved family tree holds one: nothing in the mod marries two villagers. */
    static void wed(VillagerEntityMCA a, VillagerEntityMCA b) {
        a.getRelationships().getFamilyEntry().setPartner(b.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
        b.getRelationships().getFamilyEntry().setPartner(a.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
    }

    static void kill(Entity victim) {
        victim.hurtServer(L, L.damageSources().generic(), 1000);
    }

    /** The player's client asks the reviver to bring the villager back. */
    static void revive(ServerPlayer rescuer, UUID villager) {
        staff(rescuer);
        TestServer.client(rescuer);
        Network.sendToServer(new VillagerReviverActionMessage(villager, VillagerReviverActionMessage.Action.REVIVE));
    }

    /** The reviver's tool in the player's off hand. */
    static void staff(ServerPlayer player) {
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ItemsMCA.STAFF_OF_LIFE));
    }

    static ServerPlayer player(String name, BlockPos at) {
        ServerPlayer player = TestServer.join(name, Vec3.atBottomCenterOf(at));
        player.setNoGravity(false);
        return player;
    }

    /** Whether the player was told something holding the translation key. */
    static boolean told(ServerPlayer player, String key) {
        return player.getReceivedMessages().stream().anyMatch(m -> holds(m, key));
    }

    /** The player clicks yes or no in the last letter holding the key; answers the command's result. */
    static int answer(ServerPlayer player, String key, boolean yes) {
        Component letter = player.getReceivedMessages().reversed().stream().filter(m -> holds(m, key)).findFirst().orElseThrow();
        return letter.getSiblings().stream().map(Component::getStyle)
                .filter(s -> s.getClickEvent() instanceof ClickEvent.RunCommand(String c) && c.contains(yes ? " yes " : " no "))
                .findFirst().map(player.connection::handleClick).orElseThrow();
    }

    /** A village founded by a bell at the plot's centre. */
    static Village village(BlockPos at) {
        L.setBlockAndUpdate(at, Blocks.BELL.defaultBlockState());
        return VillageManager.get(L).createVillage(at);
    }

    static boolean holds(Object part, String key) {
        return part instanceof Component c && (c.getContents() instanceof TranslatableContents t
                && (t.getKey().equals(key) || Arrays.stream(t.getArgs()).anyMatch(a -> holds(a, key)))
                || c.getSiblings().stream().anyMatch(s -> holds(s, key)));
    }
}
