package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.brain.tasks.FarmerWorkTask;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.server.VillagerHangouts;
import com.calnovel.mca.server.VillagerLeadership;
import com.calnovel.mca.server.VillagerMounts;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * A button of the interact screen: the command (with its argument, "" when none) for the entity
 * of that network id. MCA villagers obey through the server modules; other mobs through
 * NativeSocial, which checks the player's open conversation.
 */
public record InteractionCommandMessage(int villager, String command, String arg) implements HandleablePayload {
    public static final CustomPacketPayload.Type<InteractionCommandMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("interaction_command"));
    /**
     * Fields travel in this order: network id, command, argument.
     */
    public static final StreamCodec<FriendlyByteBuf, InteractionCommandMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, InteractionCommandMessage::villager,
            ByteBufCodecs.STRING_UTF8, InteractionCommandMessage::command,
            ByteBufCodecs.STRING_UTF8, InteractionCommandMessage::arg,
            InteractionCommandMessage::new);

    @Override
    public CustomPacketPayload.Type<InteractionCommandMessage> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        Entity entity = player.level().getEntity(villager);
        if (entity instanceof VillagerEntityMCA person) {
            // Orders reach only a living villager within talking range (8 blocks).
            if (person.isAlive() && player.distanceToSqr(person) <= 64) dispatch(player, person);
        } else if (entity instanceof Mob mob) {
            // The argument is not passed on here, only the command.
            NativeSocial.handleCommand(player, mob, command);
        }
    }

    private void dispatch(ServerPlayer player, VillagerEntityMCA person) {
        // These strings must match the client's buttons exactly. Anything else falls through to
        // the default branch.
        switch (command) {
            // The gift is weighed against this player's memories of the villager.
            case "gift" -> person.getRelationships().giveGift(player, person.getVillagerBrain().getMemoriesForPlayer(player));
            case "follow" -> person.getVillagerBrain().setMoveState(MoveState.FOLLOW, player);
            case "stay" -> person.getVillagerBrain().setMoveState(MoveState.STAY, player);
            case "move" -> person.getVillagerBrain().setMoveState(MoveState.MOVE, player);
            case "elect" -> VillagerLeadership.elect(person, player, arg);
            // The game's trading menu with the offers that taking the player as trader prepares (a
            // cleric's policy); without any offer it stays shut.
            case "trade" -> {
                // Babies never trade, and a villager already trading with someone is left alone.
                if (!person.isBaby() && !person.isTrading()) {
                    // The trader is set before the offers are read so those offers can be
                    // prepared. With no offer, it is cleared again so the villager is not left in
                    // a trade.
                    person.setTradingPlayer(player);
                    if (person.getOffers().isEmpty()) person.setTradingPlayer(null);
                    else person.openTradingScreen(player, person.getDisplayName(), person.getVillagerData().level());
                }
            }
            // A chore sends the villager off to it, so the talk ends and the screen closes; "none" stops it.
            case "chore" -> {
                // Chore arguments other than "none" and "prospect" do nothing.
                if (arg.equals("none")) {
                    person.getVillagerBrain().abandonJob();
                } else if (arg.equals("prospect")) {
                    person.getVillagerBrain().assignJob(Chore.PROSPECT, player);
                    person.getInteractions().stopInteracting(false);
                    Network.sendToPlayer(new OpenGuiRequest(OpenGuiRequest.Type.CLOSE, person), player);
                }
            }
            // The free bed by the player becomes the villager's home, in its village's records too.
            case "sethome" -> {
                // The village record is only updated when setHome succeeded and the villager has
                // both a home and a home village.
                if (NativeSocial.setHome(player, person)) person.getResidency().getHome().ifPresent(home -> person.getResidency()
                        .getHomeVillage().ifPresent(village -> village.setResidentHome(person.getUUID(), home.pos())));
            }
            case "repair" -> {
                if (FarmerWorkTask.canRequestRepair(player, person)) FarmerWorkTask.requestRepair(player, person);
            }
            // A rider gets off; otherwise the villager mounts what suits it best near the player.
            case "ride" -> {
                if (person.isPassenger()) {
                    person.stopRiding();
                } else {
                    Entity mount = VillagerMounts.pickPreferredMount(person, player);
                    // When no mount is found, nothing happens.
                    if (mount != null) person.startRiding(mount, false, true);
                }
            }
            default -> {
                // Commands not handled above go to VillagerHangouts. Only when it declines as well
                // is the message logged and dropped.
                if (!VillagerHangouts.handle(person, player, command, arg)) {
                    MCA.LOGGER.warn("Unknown interaction command {} from {}", command, player.getPlainTextName());
                }
            }
        }
    }
}
