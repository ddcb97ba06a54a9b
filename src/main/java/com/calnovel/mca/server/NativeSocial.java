package com.calnovel.mca.server;

import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.NameParts;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerFactory;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.brain.VillagerBrain;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.GetVillagerRequest;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.network.s2c.OpenNativeSocial;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.resources.Names;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerBedClaims;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.InventoryUtils;
import com.calnovel.mca.util.NbtHelper;
import com.calnovel.mca.util.WorldUtils;
import com.google.common.collect.MapMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Only the profile tags are saved; the static maps and the live proxy map hold per-mob state that
 * is lost on reload.
 */
public final class NativeSocial extends SavedData {
    /**
     * Prefix of an entity tag whose numeric suffix is the overworld game time at which a baby
     * piglin becomes an adult.
     */
    private static final String PIGLIN_ADULT_AT = "mca_piglin_adult_at:";
    /**
     * Native ages are kept in the range -MAX_NATIVE_CHILD_AGE to 0, where negative means child and
     * 0 means adult.
     */
    public static final int MAX_NATIVE_CHILD_AGE = 24_000;
    /**
     * stay true makes the mob hold its position; false makes it follow the player with this UUID.
     */
    private record NativeOrder(UUID player, boolean stay) {}
    /**
     * Weak keys let an entry disappear once its mob is garbage collected, and Guava weak-key maps
     * compare keys by identity; orders are never saved.
     */
    private static final Map<Mob, NativeOrder> ORDERS = new MapMaker().weakKeys().makeMap();
    /**
     * Holds at most one conversation per mob; open closes any earlier one before adding its own.
     */
    private static final Map<Mob, Conversation> CONVERSATIONS = new MapMaker().weakKeys().makeMap();
    private static final class Conversation {
        private final ServerPlayer player;
        private final VillagerEntityMCA profile;
        /**
         * Game time before which tickConversation won't request a new path toward the player.
         */
        private long nextPath;
        /**
         * Path this conversation requested, compared by identity so close only stops navigation
         * that is still following it.
         */
        private Path approach;
        private Conversation(ServerPlayer player, VillagerEntityMCA profile) {
            this.player = player;
            this.profile = profile;
        }
    }

    /**
     * Saved profile data keyed by mob UUID: persist writes it, resolve reads it when first
     * building a proxy, and save writes all of it out.
     */
    private final Map<UUID, CompoundTag> profiles = new HashMap<>();
    /**
     * One proxy per live mob, rebuilt from profiles after a reload because this map is not saved.
     */
    private final Map<Mob, VillagerEntityMCA> live = new WeakHashMap<>();

    private NativeSocial(ServerLevel level) {
    }

    /**
     * Keys that aren't UUID strings throw in fromString and are skipped, so they are dropped on
     * load.
     */
    private NativeSocial(ServerLevel level, CompoundTag data) {
        for (String id : data.keySet()) {
            try { profiles.put(UUID.fromString(id), data.getCompoundOrEmpty(id)); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Loads the "mca_native_social" data through the tag-reading constructor, or creates the empty
     * instance when nothing is stored.
     */
    public static NativeSocial get(ServerLevel level) {
        return WorldUtils.loadData(level, (tag, provider) -> new NativeSocial(level, tag),
                NativeSocial::new, "mca_native_social");
    }

    /**
     * Writes each profile under its UUID string, the inverse of the loading constructor.
     */
    public CompoundTag save(CompoundTag data, HolderLookup.Provider provider) {
        profiles.forEach((id, tag) -> data.put(id.toString(), tag));
        return data;
    }

    /**
     * MCA villagers are excluded because they are already VillagerLike; && binds tighter than ||,
     * so the piglin check applies only to living entities.
     */
    public static boolean supported(Entity entity) {
        return !(entity instanceof VillagerLike) && (entity instanceof net.minecraft.world.entity.LivingEntity living
                && OverworldPiglins.resident(living) || entity instanceof Villager || entity instanceof Raider
                || entity instanceof IronGolem || entity instanceof WanderingTrader);
    }

    /**
     * Narrower than supported: raiders and wandering traders can talk but can't be edited.
     */
    public static boolean supportsEditor(Entity entity) {
        return supported(entity) && (entity instanceof Villager || entity instanceof IronGolem
                || entity instanceof net.minecraft.world.entity.LivingEntity living && OverworldPiglins.resident(living));
    }

    /**
     * Needs the editor item in either hand and a distance of at most 8 blocks, since 64 is a
     * squared distance.
     */
    private static boolean canEdit(ServerPlayer player, Mob mob) {
        return supportsEditor(mob) && mob.isAlive() && player.distanceToSqr(mob) <= 64D
                && (player.getMainHandItem().is(ItemsMCA.VILLAGER_EDITOR)
                || player.getOffhandItem().is(ItemsMCA.VILLAGER_EDITOR));
    }

    /**
     * Returns null when editing isn't allowed or no proxy resolves; otherwise returns the proxy's
     * data with Native* fields added from the real mob.
     */
    public static CompoundTag editorData(ServerPlayer player, Mob mob) {
        if (!canEdit(player, mob)) return null;
        VillagerEntityMCA profile = resolve(player, mob.getUUID());
        if (profile == null) return null;
        profile.getVillagerBrain().getMemoriesForPlayer(player);
        CompoundTag data = GetVillagerRequest.getVillagerData(profile);
        if (data == null) data = new CompoundTag();
        // The name comes from the family tree, with an entry created from the mob's current name
        // if none exists, so the editor sees the full tree name rather than the display name,
        // which may be the first name only.
        String currentName = FamilyTree.get(player.level()).getOrCreate(
                mob.getUUID(), mob.getName().getString(), profile.getGenetics().getGender()).getName();
        // The same value goes under "Age" for the generic editor and "NativeAge" for the native
        // path that edit prefers.
        int currentAge = NativeSocial.age(mob);
        data.putInt("Age", currentAge);
        data.putString("NativeName", currentName);
        data.putInt("NativeAge", currentAge);
        data.putInt("NativeHearts", profile.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        data.putInt("NativeMood", profile.getVillagerBrain().getMoodValue());
        // Only vanilla villagers get a profession id, since edit only applies professions to them.
        if (mob instanceof Villager villager) {
            data.putString("NativeProfession", net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION
                    .getKey(villager.getVillagerData().profession().value()).toString());
        }
        return data;
    }

    /**
     * Applies an editor patch in order: proxy data, names, age and profession. It then persists
     * the proxy and resends fresh editorData, so the client shows what the server actually kept.
     */
    public static void edit(ServerPlayer player, Entity entity, CompoundTag data) {
        if (!(entity instanceof Mob mob) || !canEdit(player, mob)) return;
        VillagerEntityMCA profile = resolve(player, mob.getUUID());
        if (profile != null) {
            CompoundTag serverData = GetVillagerRequest.getVillagerData(profile);
            if (serverData != null) {
                // Only fields that mergeAllowedEditorPatch lets through come from the client; all
                // others keep their server values.
                CompoundTag merged = VillagerEditorSyncRequest.mergeAllowedEditorPatch(serverData, data);
                profile.syncFromEditor(merged);
                CompoundTag mca = NbtHelper.getCompoundOrSelf(merged, "MCAData");
                // A non-blank MCA first name makes the requested custom name split into first and
                // last parts; otherwise only the patch's custom name, if any, is applied.
                if (mca.contains("FirstName") && !mca.getStringOr("FirstName", "").isBlank()) {
                    String prev = mob.getName().getString();
                    String requested = VillagerLike.parseCustomName(profile.registryAccess(), merged)
                            .map(Component::getString).orElse(prev);
                    NameParts parts = NameParts.resolve(requested, mca.getStringOr("FirstName", ""), mca.getStringOr("LastName", ""));
                    boolean disabled = mca.getBooleanOr("SurnameDisabled", false);
                    // With SurnameDisabled the whole requested name becomes the first part and the
                    // last part is a single space.
                    String first = disabled ? requested : parts.first();
                    String last = disabled ? " " : parts.last();
                    FamilyNames.setParts(profile, first, last);
                    editName(player, mob, FamilyNames.fullName(first, last));
                } else VillagerLike.parseCustomName(profile.registryAccess(), data).map(Component::getString)
                        .ifPresent(n -> editName(player, mob, n));
            }
            // Both Editor* and Native* keys are accepted; when both are present the Native* values
            // run later and win. Mood is clamped to the brain's range first.
            data.getInt("EditorHearts").ifPresent(value -> profile.getVillagerBrain()
                    .getMemoriesForPlayer(player).setEditedHearts(value));
            data.getInt("EditorMood").ifPresent(value -> FamilyEmotions.overrideMood(profile,
                    Math.clamp(value, VillagerBrain.MIN_MOOD, VillagerBrain.MAX_MOOD)));
            data.getInt("NativeHearts").ifPresent(value -> profile.getVillagerBrain()
                    .getMemoriesForPlayer(player).setEditedHearts(value));
            data.getInt("NativeMood").ifPresent(value -> FamilyEmotions.overrideMood(profile,
                    Math.clamp(value, VillagerBrain.MIN_MOOD, VillagerBrain.MAX_MOOD)));
        }
        // NativeName runs after the MCA name handling, so it overrides any name that handling set.
        data.getString("NativeName").ifPresent(name -> editName(player, mob, name));
        // Iron golems never take age edits; NativeAge is preferred, and Age is used only when
        // NativeAge is absent.
        if (!(mob instanceof IronGolem)) {
            if (data.contains("NativeAge")) data.getInt("NativeAge").ifPresent(value -> setAge(mob, value));
            else if (data.contains("Age")) data.getInt("Age").ifPresent(value -> setAge(mob, value));
        }
        if (mob instanceof Villager villager) {
            Optional<String> requestedProf = data.getString("NativeProfession").or(() -> data.getString("profession"));
            // The profession id is parsed and looked up in the registry, and raider professions
            // are filtered out; an unknown or invalid id does nothing.
            requestedProf
                    .map(net.minecraft.resources.Identifier::tryParse)
                    .flatMap(net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION::get)
                    .filter(holder -> !com.calnovel.mca.registry.ProfessionsMCA.isRaider(holder.value()))
                    .ifPresent(holder -> {
                        // A real profession change releases and forgets the job site, so the
                        // villager doesn't keep its old workstation; the same profession leaves
                        // the job site as it is.
                        if (!villager.getVillagerData().profession().equals(holder)) {
                            villager.releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType.JOB_SITE);
                            villager.getBrain().eraseMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.JOB_SITE);
                            villager.setVillagerData(villager.getVillagerData().withProfession(holder));
                        }
                        // The proxy's profession is set even when the villager's profession was
                        // unchanged.
                        if (profile != null) profile.setProfession(holder.value());
                    });
        }
        if (profile != null) {
            persist(player, profile);
            CompoundTag fresh = editorData(player, mob);
            if (fresh != null) Network.sendToPlayer(new GetVillagerResponse(fresh), player);
        }
    }

    /**
     * Baby piglins work out their age from the stored adult time. For example, game time 1000 with
     * adult-at 13000 gives -12000. A missing tag counts as now plus 24000, giving -24000, and the
     * result is clamped to the native range. Adult piglins and other non-ageable mobs report 0.
     */
    public static int age(Mob mob) {
        if (mob instanceof AgeableMob ageable) return ageable.getAge();
        if (mob instanceof Piglin piglin && piglin.isBaby()
                && mob.level() instanceof ServerLevel world) {
            return Math.clamp(world.getServer().overworld().getGameTime()
                    - adultAt(piglin).orElse(world.getServer().overworld().getGameTime() + MAX_NATIVE_CHILD_AGE),
                    -MAX_NATIVE_CHILD_AGE, 0);
        }
        return 0;
    }

    /**
     * Takes the first tag with the prefix and a suffix of 1 to 18 digits, which always fits in a
     * long; malformed tags are ignored.
     */
    private static java.util.OptionalLong adultAt(Piglin piglin) {
        return piglin.entityTags().stream().filter(tag -> tag.startsWith(PIGLIN_ADULT_AT))
                .map(tag -> tag.substring(PIGLIN_ADULT_AT.length()))
                .filter(value -> value.matches("[0-9]{1,18}")).mapToLong(Long::parseLong).findFirst();
    }

    /**
     * Clamps first, so for example 500 becomes 0 and -30000 becomes -24000. For piglins, old adult
     * tags are cleared and the baby flag is set, and a baby gets adult-at = now - age, e.g. time
     * 500 and age -6000 give 6500. Overworld time is used so the clock is the same in every
     * dimension.
     */
    public static void setAge(Mob mob, int requestedAge) {
        int age = Math.clamp(requestedAge, -MAX_NATIVE_CHILD_AGE, 0);
        if (mob instanceof AgeableMob ageable) ageable.setAge(age);
        else if (mob instanceof Piglin piglin && mob.level() instanceof ServerLevel world) {
            // Iterates over a copy because removeTag changes the tag set.
            for (String tag : List.copyOf(piglin.entityTags())) {
                if (tag.startsWith(PIGLIN_ADULT_AT)) piglin.removeTag(tag);
            }
            piglin.setBaby(age < 0);
            if (age < 0) piglin.addTag(PIGLIN_ADULT_AT
                    + (world.getServer().overworld().getGameTime() - age));
        }
    }

    /**
     * Once every 20 ticks, a baby piglin whose computed age has reached 0 is made adult by
     * setAge(…, 0), which clears the tag and the baby flag.
     */
    public static void tickAge(Mob mob) {
        if (mob instanceof Piglin piglin && piglin.isBaby() && mob.tickCount % 20 == 0
                && mob.level() instanceof ServerLevel && age(mob) == 0) setAge(mob, 0);
    }

    /**
     * Names that are empty after filtering or longer than 64 characters are ignored. Gender uses
     * the lowest UUID bit, the same rule as in name and resolve, so tree entries agree. The edited
     * tag stops name from overwriting non-piglin names later.
     */
    private static void editName(ServerPlayer player, Mob mob, String name) {
        String clean = StringUtil.filterText(name).strip();
        if (clean.isEmpty() || clean.length() > 64) return;
        Gender gender = (mob.getUUID().getLeastSignificantBits() & 1L) == 0 ? Gender.MALE : Gender.FEMALE;
        FamilyTree.get(player.level()).getOrCreate(mob.getUUID(), clean, gender).setName(clean);
        mob.addTag("mca_native_edited_name");
        mob.setCustomName(Component.literal(clean));
        // Piglins are renamed again so their display gets the full name and any order suffix.
        if (OverworldPiglins.resident(mob)) name(mob);
        mob.setPersistenceRequired();
    }

    /**
     * Gives a supported mob its family-tree name: non-piglins show the first name only, piglins
     * show the full name plus a following or staying suffix. Edited non-piglins are left alone.
     */
    public static void name(Mob mob) {
        boolean piglin = OverworldPiglins.resident(mob);
        boolean edited = mob.entityTags().contains("mca_native_edited_name");
        if (!supported(mob) || (edited && !piglin) || !(mob.level() instanceof ServerLevel world)) return;
        Gender gender = (mob.getUUID().getLeastSignificantBits() & 1L) == 0 ? Gender.MALE : Gender.FEMALE;
        FamilyTree tree = FamilyTree.get(world);
        // An existing tree entry wins; otherwise one is created from the custom name, or from a
        // random citizen name when there is none.
        FamilyTreeNode entry = tree.getOrEmpty(mob.getUUID()).orElseGet(() -> tree.getOrCreate(
                mob.getUUID(), mob.hasCustomName() ? mob.getCustomName().getString()
                        : Names.pickCitizenName(gender, mob), gender));
        String full = entry.getName();
        // A name with a blank surname gets one generated from the UUID, unless the name was edited
        // or surnames are disabled for the entry.
        if (!edited && !entry.isSurnameDisabled() && FamilyNames.lastName(full).isBlank()) {
            full = FamilyNames.generated(full, mob.getUUID());
            entry.setName(full);
        }
        MutableComponent display = Component.literal(piglin ? full : FamilyNames.firstName(full));
        NativeOrder order = ORDERS.get(mob);
        if (piglin && order != null) {
            display.append(" (").append(Component.translatable(order.stay()
                    ? "gui.label.staying" : "gui.label.following")).append(")");
        }
        // The name is set only when it differs, since this runs on every resolve and command.
        if (!display.equals(mob.getCustomName())) mob.setCustomName(display);
    }

    /**
     * MCA villagers are returned as they are. Other mobs must be supported, alive and within 8
     * blocks, or null is returned.
     */
    public static VillagerEntityMCA resolve(ServerPlayer player, UUID id) {
        Entity entity = player.level().getEntity(id);
        if (entity instanceof VillagerEntityMCA person) return person;
        if (!(entity instanceof Mob mob) || !supported(mob) || !mob.isAlive()
                || player.distanceToSqr(mob) > 64D) return null;
        name(mob);
        NativeSocial manager = get(player.level());
        // The proxy is built once per live mob: from name, UUID-bit gender, age and position, then
        // from any saved profile, then with a profession taken from the mob's type.
        VillagerEntityMCA proxy = manager.live.computeIfAbsent(mob, nativeMob -> {
            VillagerEntityMCA profile = VillagerFactory.newVillager(player.level())
                    .withUUID(id).withName(nativeMob.getName().getString())
                    .withGender((id.getLeastSignificantBits() & 1L) == 0 ? Gender.MALE : Gender.FEMALE)
                    .withAge(age(nativeMob)).withPosition(nativeMob).build();
            CompoundTag saved = manager.profiles.get(id);
            if (saved != null) {
                profile.getTypeDataManager().load(profile, saved);
                InventoryUtils.readFromNBT(profile.registryAccess(), profile.getInventory(), saved);
            }
            // Villagers copy their full villager data, raiders take their mapped profession if one
            // exists, and iron golems become guards.
            if (nativeMob instanceof Villager villager) profile.setVillagerData(villager.getVillagerData());
            else if (nativeMob instanceof Raider raider && SpawnQueue.raiderProfession(raider) != null) {
                profile.setProfession(SpawnQueue.raiderProfession(raider));
            } else if (nativeMob instanceof IronGolem) profile.setProfession(ProfessionsMCA.GUARD);
            return profile;
        });
        // Piglin professions are recomputed on every call because held items can change: brutes
        // and piglins without a crossbow are guards, and crossbow holders are archers.
        if (OverworldPiglins.resident(mob)) {
            if (mob instanceof PiglinBrute) proxy.setProfession(ProfessionsMCA.GUARD);
            else {
                boolean crossbow = mob.getMainHandItem().is(Items.CROSSBOW)
                        || mob.getOffhandItem().is(Items.CROSSBOW);
                proxy.setProfession(crossbow ? ProfessionsMCA.ARCHER : ProfessionsMCA.GUARD);
            }
        }
        // Age, entity id, position and name are refreshed on every call so the proxy mirrors the
        // mob; the proxy shares the mob's network id.
        proxy.setAge(age(mob));
        proxy.setId(mob.getId());
        proxy.snapTo(mob.getX(), mob.getY(), mob.getZ());
        proxy.setCustomName(Component.literal(FamilyTree.get(player.level()).getOrCreate(
                id, mob.getName().getString(), proxy.getGenetics().getGender()).getName()));
        return proxy;
    }

    public static void persist(ServerPlayer player, VillagerEntityMCA proxy) {
        // Does nothing for null or for a real MCA villager, which the level returns for its own
        // UUID; only detached proxies are stored here.
        if (proxy == null || player.level().getEntity(proxy.getUUID()) == proxy) return;
        NativeSocial manager = get(player.level());
        CompoundTag data = new CompoundTag();
        proxy.getTypeDataManager().save(proxy, data);
        InventoryUtils.saveToNBT(proxy.registryAccess(), proxy.getInventory(), data);
        // Replaces any earlier profile, and setDirty makes the saved data get written.
        manager.profiles.put(proxy.getUUID(), data);
        manager.setDirty();
    }

    /**
     * Gifts go into the real mob's inventory when it has one, a villager other than the profile
     * itself or a piglin, and otherwise into the proxy's inventory.
     */
    public static SimpleContainer giftInventory(VillagerEntityMCA profile) {
        if (profile.level() instanceof ServerLevel world
                && world.getEntity(profile.getUUID()) instanceof Villager villager && villager != profile) {
            return villager.getInventory();
        }
        if (profile.level() instanceof ServerLevel world
                && world.getEntity(profile.getUUID()) instanceof Piglin piglin) {
            return piglin.getInventory();
        }
        return profile.getInventory();
    }

    /**
     * trade skips the checks here because trade() repeats them; every other command needs this
     * player's conversation, a living mob and a distance within 8 blocks.
     */
    public static void handleCommand(ServerPlayer player, Mob mob, String command) {
        if (command.equals("trade")) {
            trade(player, mob);
            return;
        }
        Conversation conversation = CONVERSATIONS.get(mob);
        if (conversation == null || conversation.player != player || !mob.isAlive()
                || player.distanceToSqr(mob) > 64D) return;
        switch (command) {
            case "gift" -> {
                // OverworldPiglins.interact gets the first chance; when it returns false the
                // proxy's gift handling runs and the proxy is persisted.
                if (!OverworldPiglins.interact(mob, player, InteractionHand.MAIN_HAND)) {
                    VillagerEntityMCA profile = conversation.profile;
                    profile.getRelationships().giveGift(player,
                            profile.getVillagerBrain().getMemoriesForPlayer(player));
                    persist(player, profile);
                }
            }
            case "follow" -> ORDERS.put(mob, new NativeOrder(player.getUUID(), false));
            case "stay" -> ORDERS.put(mob, new NativeOrder(player.getUUID(), true));
            // move clears any order so the mob goes back to its own behaviour.
            case "move" -> ORDERS.remove(mob);
            case "sethome" -> setHome(player, mob);
            // Unknown commands return without closing the conversation or the GUI.
            default -> { return; }
        }
        // After a handled command, piglin names refresh their status suffix, the conversation ends
        // and the client is told to close its screen.
        if (OverworldPiglins.resident(mob)) name(mob);
        close(player, mob);
        Network.sendToPlayer(new OpenGuiRequest(OpenGuiRequest.Type.CLOSE, mob), player);
    }

    /**
     * Only resident piglins and villagers can get a home; any other mob returns false.
     */
    public static boolean setHome(ServerPlayer player, Mob mob) {
        if (mob instanceof Piglin piglin && OverworldPiglins.resident(piglin)) {
            return OverworldPiglins.setHome(player, piglin);
        }
        if (mob instanceof Villager villager) return setVillagerHome(player, villager);
        return false;
    }

    private static boolean setVillagerHome(ServerPlayer player, Villager villager) {
        if (!(villager.level() instanceof ServerLevel world)) return false;
        var poiManager = world.getPoiManager();
        net.minecraft.core.GlobalPos previousHome = villager.getBrain()
                .getMemoryInternal(net.minecraft.world.entity.ai.memory.MemoryModuleType.HOME)
                .orElse(null);
        // Claims the nearest HOME POI within 8 blocks of the player that passes three checks: the
        // bed is free, it isn't claimed by another player, and it isn't inside a village building
        // of a no-beds, inn, infirmary or prison type. Beds outside any village building are
        // allowed.
        var claimed = poiManager.take(poi -> poi.is(net.minecraft.world.entity.ai.village.poi.PoiTypes.HOME),
                (poi, pos) -> PiglinSleep.freeBed(world, pos)
                        && !PlayerBedClaims.isBedOwnedByOther(world, pos, villager.getUUID())
                        && VillageManager.get(world).findNearestVillage(pos, 64)
                        .flatMap(v -> v.getBuildingAt(pos))
                        .filter(b -> b.getBuildingType().noBeds()
                                || "inn".equals(b.getBuildingType().name())
                                || "infirmary".equals(b.getBuildingType().name())
                                || "prison".equals(b.getBuildingType().name()))
                        .isEmpty(),
                player.blockPosition(), 8);
        // With no bed found the player is told, and the villager's home memory is left unchanged.
        if (claimed.isEmpty()) {
            player.sendSystemMessage(Component.translatable("interaction.sethome.bedfail"));
            return false;
        }
        BlockPos newHome = claimed.get();
        // The old home is released only when it is in another dimension or at another position, so
        // a home at the same spot isn't released.
        if (previousHome != null && (!previousHome.dimension().equals(world.dimension())
                || !previousHome.pos().equals(newHome))) {
            villager.releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType.HOME);
        }
        // Replaces the home memory with the claimed bed in the current dimension.
        villager.getBrain().eraseMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.HOME);
        villager.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.HOME,
                net.minecraft.core.GlobalPos.of(world.dimension(), newHome));
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 1.2F);
        player.sendSystemMessage(Component.translatable("interaction.sethome.success"));
        return true;
    }

    /**
     * Only adult villagers and wandering traders with at least one offer can trade.
     */
    private static boolean canTrade(Mob mob) {
        return (mob instanceof Villager || mob instanceof WanderingTrader)
                && mob instanceof net.minecraft.world.item.trading.Merchant merchant && !mob.isBaby()
                && !merchant.getOffers().isEmpty();
    }

    /**
     * Requires this player's conversation; it is closed before the vanilla trade screen opens
     * through mobInteract.
     */
    public static void trade(ServerPlayer player, Mob mob) {
        Conversation conversation = CONVERSATIONS.get(mob);
        if (conversation == null || conversation.player != player
                || player.distanceToSqr(mob) > 64D || !canTrade(mob)) return;
        close(player, mob);
        if (mob instanceof Villager villager) villager.mobInteract(player, InteractionHand.MAIN_HAND);
        else if (mob instanceof WanderingTrader trader) trader.mobInteract(player, InteractionHand.MAIN_HAND);
    }

    public static void close(ServerPlayer player, Mob mob) {
        Conversation conversation = CONVERSATIONS.get(mob);
        // Only the conversation's own player can close it, and remove(key, value) makes sure
        // exactly this conversation is removed.
        if (conversation == null || conversation.player != player || !CONVERSATIONS.remove(mob, conversation)) return;
        // Navigation stops only while the mob still follows the approach path, so a path set
        // elsewhere isn't cancelled.
        if (mob.getNavigation().getPath() == conversation.approach) mob.getNavigation().stop();
        conversation.profile.getInteractions().stopInteracting(false);
    }

    public static boolean hasMovementOrConversation(Mob mob) {
        return ORDERS.containsKey(mob) || CONVERSATIONS.containsKey(mob);
    }

    /**
     * With no conversation, orders drive the mob: stay holds it still; follow holds it within 2
     * blocks of the owner, re-paths every 10 ticks within 32 blocks, and does nothing further
     * away. Orders pause while the mob sleeps, rides or has a target.
     */
    public static void tickConversation(Mob mob) {
        Conversation conversation = CONVERSATIONS.get(mob);
        if (conversation == null) {
            NativeOrder order = ORDERS.get(mob);
            if (order == null || mob.isSleeping() || mob.isPassenger() || mob.getTarget() != null
                    || mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                    || !(mob.level() instanceof ServerLevel world)) return;
            if (order.stay()) holdPosition(mob);
            else if (world.getEntity(order.player()) instanceof ServerPlayer owner && owner.isAlive()) {
                double distance = mob.distanceToSqr(owner);
                if (distance <= 4D) holdPosition(mob);
                else if (distance <= 1024D && mob.tickCount % 10 == 0) mob.getNavigation().moveTo(owner, 0.65D);
            }
            return;
        }
        ServerPlayer player = conversation.player;
        // Keeps the proxy at the mob's position so distance-based interaction checks use the real
        // location.
        conversation.profile.setPos(mob.position());
        // The conversation ends if the proxy is no longer interacting with this player, or if the
        // mob dies, sleeps, rides or gets a target.
        if (conversation.profile.getInteractions().getInteractingPlayer().orElse(null) != player
                || !mob.isAlive() || mob.isSleeping() || mob.isPassenger() || mob.getTarget() != null
                || mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            close(player, mob);
            return;
        }
        mob.getLookControl().setLookAt(player, 30F, 30F);
        // Within 2 blocks the mob holds still; otherwise it re-paths when its path was replaced or
        // 10 ticks have passed.
        if (mob.distanceToSqr(player) <= 4D) holdPosition(mob);
        else if (mob.getNavigation().getPath() != conversation.approach
                || mob.level().getGameTime() >= conversation.nextPath) {
            conversation.nextPath = mob.level().getGameTime() + 10L;
            mob.getNavigation().moveTo(player, 0.65D);
            conversation.approach = mob.getNavigation().getPath();
        }
    }

    /**
     * Stops navigation, sets the wanted position to where the mob stands with speed 0, and zeroes
     * its forward and sideways input so it stands still this tick.
     */
    private static void holdPosition(Mob mob) {
        mob.getNavigation().stop();
        MoveControl move = mob.getMoveControl();
        move.setWantedPosition(mob.getX(), mob.getY(), mob.getZ(), 0D);
        mob.setZza(0F);
        mob.setXxa(0F);
    }

    /**
     * Returns false when no proxy resolves. Otherwise it replaces any earlier conversation and
     * starts the interaction before registering it, sends the social screen data, and persists the
     * proxy.
     */
    public static boolean open(ServerPlayer player, Mob mob) {
        VillagerEntityMCA proxy = resolve(player, mob.getUUID());
        if (proxy == null) return false;
        Conversation previous = CONVERSATIONS.get(mob);
        if (previous != null) close(previous.player, mob);
        proxy.getInteractions().beginConversation(player);
        mob.getNavigation().stop();
        // Erasing the walk target keeps the brain from walking the mob away as soon as the
        // conversation starts.
        mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        CONVERSATIONS.put(mob, new Conversation(player, proxy));
        CompoundTag data = new CompoundTag();
        proxy.getTypeDataManager().save(proxy, data);
        data.putString("NativeName", proxy.getName().getString());
        // NativeCanTrade tells the client whether to offer trading, using the same check trade()
        // applies.
        data.putBoolean("NativeCanTrade", canTrade(mob));
        data.putInt("NativeAge", proxy.getAge());
        data.putString("NativeProfession", net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION
                .getKey(proxy.getProfession()).toString());
        Network.sendToPlayer(new OpenNativeSocial(mob.getId(), data), player);
        persist(player, proxy);
        return true;
    }
}
