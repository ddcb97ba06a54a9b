/*
 * Stores pending war proposals between pairs of villages as per-level saved data under
 * "mca_diplomacy", and resolves them as monarchs answer. requestWar starts a war at once through
 * begin when no online player is monarch of either village. Otherwise it stores a proposal naming
 * every such monarch and sends each one clickable yes/no answers. respond looks up an answer's
 * proposal id across all levels, records approvals and starts the war once every required monarch
 * has approved, while one decline cancels it. tick drops stale proposals, and save and the loading
 * constructor carry the map through NBT.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.resources.Rank;
import com.calnovel.mca.resources.Tasks;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.WorldUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillageDiplomacy extends SavedData {
   private final ServerLevel world;
   /**
    * Keyed by a random UUID that is also embedded in the clickable answer commands; the values
    * carry mutable approval state.
    */
   private final Map<UUID, VillageDiplomacy.Proposal> proposals = new HashMap<>();

   private VillageDiplomacy(ServerLevel world) {
      this.world = world;
   }

   private VillageDiplomacy(ServerLevel world, CompoundTag data) {
      this(world);
      // Entries that are not compounds or lack a readable Id are dropped; a missing Expires reads
      // as 0, so such a proposal is already expired at the next tick or answer.
      for (Tag value : data.getListOrEmpty("Proposals")) {
         if (value instanceof CompoundTag tag) {
            tag.read("Id", UUIDUtil.CODEC).ifPresent(id -> {
               VillageDiplomacy.Proposal proposal = new VillageDiplomacy.Proposal(tag.getIntOr("First", -1), tag.getIntOr("Second", -1), tag.getLongOr("Expires", 0L));
               read(tag, "Required", proposal.required);
               read(tag, "Approved", proposal.approved);
               this.proposals.put(id, proposal);
            });
         }
      }
   }

   public static VillageDiplomacy get(ServerLevel world) {
      return WorldUtils.loadData(world, (tag, registries) -> new VillageDiplomacy(world, tag), VillageDiplomacy::new, "mca_diplomacy");
   }

   /**
    * Non-string entries produce no text and are passed over, and adding to a set collapses
    * duplicate ids.
    */
   private static void read(CompoundTag data, String key, Set<UUID> ids) {
      data.getListOrEmpty(key).forEach(value -> value.asString().ifPresent(text -> {
         try {
            ids.add(UUID.fromString(text));
         } catch (IllegalArgumentException e) {
            // malformed ids are skipped
         }
      }));
   }

   /**
    * Ids are stored as plain strings, the form read() parses back with UUID.fromString.
    */
   private static ListTag write(Set<UUID> ids) {
      ListTag list = new ListTag();
      ids.forEach(id -> list.add(StringTag.valueOf(id.toString())));
      return list;
   }

   /**
    * Each proposal becomes a compound with the same keys the loading constructor reads, and the
    * whole list is written under "Proposals".
    */
   public CompoundTag save(CompoundTag data, HolderLookup.Provider registries) {
      ListTag list = new ListTag();
      this.proposals.forEach((id, proposal) -> {
         CompoundTag proposalTag = new CompoundTag();
         proposalTag.store("Id", UUIDUtil.CODEC, id);
         proposalTag.putInt("First", proposal.first);
         proposalTag.putInt("Second", proposal.second);
         proposalTag.putLong("Expires", proposal.expires);
         proposalTag.put("Required", write(proposal.required));
         proposalTag.put("Approved", write(proposal.approved));
         list.add(proposalTag);
      });
      data.put("Proposals", list);
      return data;
   }

   /**
    * A village counts as busy while it is either side of any stored proposal, even an expired one,
    * until tick removes it.
    */
   public boolean hasPending(int village) {
      return this.proposals.values().stream().anyMatch(p -> p.first == village || p.second == village);
   }

   public boolean requestWar(Village first, Village second) {
      VillageWarfare wars = VillageWarfare.get(this.world);
      // Returns false for friendly villages or when either village already has a proposal, so a
      // village takes part in at most one proposal at a time.
      if (!wars.isFriendly(first.getId(), second.getId()) && !this.hasPending(first.getId()) && !this.hasPending(second.getId())) {
         // Only players online right now are counted, and being monarch of either village is
         // enough.
         List<ServerPlayer> monarchs = this.world
            .getServer()
            .getPlayerList()
            .getPlayers()
            .stream()
            .filter(player -> Tasks.getRank(first, player) == Rank.MONARCH || Tasks.getRank(second, player) == Rank.MONARCH)
            .toList();
         // With no monarch to ask, the war begins immediately and the result is whatever begin
         // reports.
         if (monarchs.isEmpty()) {
            return this.begin(first, second);
         } else {
            UUID id = UUID.randomUUID();
            // The deadline is 24000 ticks after now: created at game time 100000, answers are
            // accepted through 123999 and rejected from 124000.
            VillageDiplomacy.Proposal proposal = new VillageDiplomacy.Proposal(first.getId(), second.getId(), this.world.getGameTime() + 24000L);
            // The required set is fixed at request time, so a monarch who logs in later is never
            // asked.
            monarchs.forEach(player -> proposal.required.add(player.getUUID()));
            this.proposals.put(id, proposal);
            this.setDirty();

            // Each monarch gets both a stored letter and an immediate chat line carrying the same
            // two buttons.
            for (ServerPlayer monarch : monarchs) {
               PlayerSaveData.get(monarch)
                  .sendLetter(
                     Component.translatable("mca.war.approval_letter", new Object[]{first.getName(), second.getName()}),
                     answer(id, true).copy().append("   ").append(answer(id, false))
                  );
               monarch.sendSystemMessage(
                  Component.translatable("mca.war.approval_letter", new Object[]{first.getName(), second.getName()})
                     .append(" ")
                     .append(answer(id, true))
                     .append("   ")
                     .append(answer(id, false))
               );
            }

            // True here means the proposal is pending, not that a war has started.
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Builds an underlined green yes or red no button whose click runs "/mca warDecision yes <id>"
    * or the no form for this proposal.
    */
   private static Component answer(UUID id, boolean yes) {
      return Component.translatable(yes ? "gui.yes" : "gui.no")
         .withStyle(
            (UnaryOperator<Style>)style -> style.withColor(yes ? ChatFormatting.GREEN : ChatFormatting.RED)
               .withUnderlined(true)
               .withClickEvent(new ClickEvent.RunCommand("/mca warDecision " + (yes ? "yes " : "no ") + id))
         );
   }

   private boolean begin(Village first, Village second) {
      // If VillageWarfare refuses the declaration, no warnings go out and false is returned.
      if (!VillageWarfare.get(this.world).declare(first, second.getId(), 3)) {
         return false;
      } else {
         // Warns monarchs of either village plus players in this level within 512 blocks of either
         // center, since 262144 is 512 squared compared against squared distance.
         this.world
            .getServer()
            .getPlayerList()
            .getPlayers()
            .stream()
            .filter(
               player -> Tasks.getRank(first, player) == Rank.MONARCH
                  || Tasks.getRank(second, player) == Rank.MONARCH
                  || player.level() == this.world
                     && (player.blockPosition().distSqr(first.getCenter()) <= 262144.0 || player.blockPosition().distSqr(second.getCenter()) <= 262144.0)
            )
            .forEach(
               player -> PlayerSaveData.get(player)
                  .sendLetter(Component.translatable("mca.letter.war_warning", new Object[]{first.getName(), second.getName()}))
            );
         return true;
      }
   }

   /**
    * Returns 1 when the answer is taken and 0 when it is rejected. Proposals are stored per level,
    * so every level is searched and the first one holding the id handles it.
    */
   public static int respond(ServerPlayer player, UUID id, boolean accept) {
      for (ServerLevel world : player.level().getServer().getAllLevels()) {
         VillageDiplomacy diplomacy = get(world);
         VillageDiplomacy.Proposal proposal = diplomacy.proposals.get(id);
         if (proposal != null) {
            VillageManager manager = VillageManager.get(world);
            Village first = manager.getOrEmpty(proposal.first).orElse(null);
            Village second = manager.getOrEmpty(proposal.second).orElse(null);
            // Rejects an answer from a player not on the required list, or once either village is
            // gone, the deadline has passed, or the player is no longer monarch of either village.
            if (!proposal.required.contains(player.getUUID())
                  || first == null
                  || second == null
                  || world.getGameTime() >= proposal.expires
                  || Tasks.getRank(first, player) != Rank.MONARCH && Tasks.getRank(second, player) != Rank.MONARCH) {
               player.sendSystemMessage(Component.translatable("mca.war.approval_invalid"));
               return 0;
            }

            // One decline cancels the whole proposal and is written to both civil registries and
            // broadcast.
            if (!accept) {
               diplomacy.proposals.remove(id);
               diplomacy.setDirty();
               diplomacy.record(first, second, Component.translatable("mca.war.declined", new Object[]{first.getName(), second.getName()}));
               return 1;
            }

            // Villages that became friendly before acceptance make the proposal void, so it is
            // dropped rather than kept.
            if (VillageWarfare.get(world).isFriendly(first.getId(), second.getId())) {
               diplomacy.proposals.remove(id);
               diplomacy.setDirty();
               player.sendSystemMessage(Component.translatable("mca.war.approval_invalid"));
               return 0;
            }

            proposal.approved.add(player.getUUID());
            diplomacy.setDirty();
            // With two required monarchs, the first yes only gets the waiting message; the second
            // completes the set.
            if (!proposal.approved.containsAll(proposal.required)) {
               player.sendSystemMessage(Component.translatable("mca.war.approval_waiting"));
               return 1;
            }

            // Removed before begin, so a refused declaration does not leave the proposal pending.
            diplomacy.proposals.remove(id);
            diplomacy.setDirty();
            if (!diplomacy.begin(first, second)) {
               player.sendSystemMessage(Component.translatable("mca.war.approval_invalid"));
               return 0;
            }

            return 1;
         }
      }

      // Reached when no level holds the id, for example after tick already removed it.
      player.sendSystemMessage(Component.translatable("mca.war.approval_invalid"));
      return 0;
   }

   private void record(Village first, Village second, Component message) {
      first.getCivilRegistry().ifPresent(registry -> registry.addText(message));
      second.getCivilRegistry().ifPresent(registry -> registry.addText(message));
      // The false argument sends the broadcast as a normal chat line rather than an overlay.
      this.world.getServer().getPlayerList().broadcastSystemMessage(message, false);
   }

   public void tick() {
      // Applies the same staleness rules respond checks, marking the data dirty only if something
      // was removed.
      boolean changed = this.proposals
         .values()
         .removeIf(
            p -> this.world.getGameTime() >= p.expires
               || VillageManager.get(this.world).getOrEmpty(p.first).isEmpty()
               || VillageManager.get(this.world).getOrEmpty(p.second).isEmpty()
               || VillageWarfare.get(this.world).isFriendly(p.first, p.second)
         );
      if (changed) {
         this.setDirty();
      }
   }

   /**
    * Holds two village ids, an absolute game-time deadline, the monarchs whose approval is needed
    * and those who have given it.
    */
   private static final class Proposal {
      final int first;
      final int second;
      final long expires;
      final Set<UUID> required = new HashSet<>();
      final Set<UUID> approved = new HashSet<>();

      Proposal(int first, int second, long expires) {
         this.first = first;
         this.second = second;
         this.expires = expires;
      }
   }
}
