/*
 * Applies village rules to piglins in the Overworld and in dimensions that count as The Sift. Each
 * piglin is tagged once with its birth dimension, and the tag decides whether it is a resident, a
 * rival or a rotting outsider. Most lasting state lives in entity tags: home bed, village id,
 * origin, brute or pig ancestry and the cure deadline. Short-lived combat state lives in three
 * weak-keyed maps shared by onHurt, alert, blocksAttack and tickCombatSpeech. Each server tick of
 * a mob runs through tick, which handles piglin upkeep and finishes the golden-apple cure that
 * interact starts.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.sensor.GuardEnemiesSensor;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.VillagerMessage;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.GraveyardManager;
import com.calnovel.mca.server.world.data.PlayerBedClaims;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.McaRegistryCompat;
import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Village rules for piglins that originate in the Overworld or The Sift. */
public final class OverworldPiglins {

    /**
     * Home tags read as this prefix, the dimension identifier, a bar, then x,y,z, for example
     * "mca_piglin_home:minecraft:overworld|10,64,-3"; the older form has no dimension or bar.
     */
    public static final String HOME_TAG_PREFIX = "mca_piglin_home:";
    /**
     * The two origin tags are set at most once by rememberOrigin; until one is set, fromOverworld
     * and fromNether judge by the piglin's current dimension.
     */
    private static final String OVERWORLD_ORIGIN = "mca_piglin_overworld_origin";
    private static final String NETHER_ORIGIN = "mca_piglin_nether_origin";
    /**
     * Marks zombification protection; onLethalZombieHit strips it from the new zombified piglin,
     * so the protection does not carry through a conversion.
     */
    private static final String CURED = "mca_cured_piglin";
    /**
     * Village tags read as this prefix, the dimension identifier, a bar and the village id;
     * keepNearVillage keeps at most one per dimension up to date.
     */
    private static final String VILLAGE_TAG_PREFIX = "mca_piglin_village:";
    /**
     * Read by tick when a cure finishes, to choose a pig as the cured type.
     */
    private static final String PIG_ORIGIN = "mca_zombified_from_pig";
    /**
     * Read by tick when a cure finishes, to choose a brute over a plain piglin.
     */
    private static final String BRUTE_ORIGIN = "mca_zombified_from_brute";
    /**
     * Added by protectHoglin; because addTag reports whether the tag was new, a hoglin is
     * protected at most once.
     */
    private static final String CURED_HOGLIN = "mca_cured_hoglin";
    /**
     * Cure tags read as this prefix followed by the Overworld game time at which the cure
     * completes.
     */
    private static final String CURE_TIMER = "mca_piglin_cure:";

    // Reads the home position from this dimension's home tag; home tags of other dimensions are ignored.
    public static BlockPos getHome(AbstractPiglin piglin) {
        // The first local home tag that parses wins; later tags are not looked at once one
        // succeeds.
        for (String tag : piglin.entityTags()) {
            if (isLocalHomeTag(piglin.level(), tag)) {
                // The coordinates start after the last bar, or right after the prefix when there
                // is no bar: lastIndexOf gives -1, plus 1 is 0, so the prefix length of 16 wins
                // the max.
                String[] parts = tag.substring(Math.max(HOME_TAG_PREFIX.length(), tag.lastIndexOf('|') + 1)).split(",");
                // Tags with the wrong number of parts, or with numbers that fail to parse, are
                // skipped so a later tag can still match.
                if (parts.length == 3) {
                    try {
                        return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        // Null means no usable home in this dimension; setHome and keepNearVillage both treat it
        // as having no home.
        return null;
    }

    private static String localHomePrefix(Level level) {
        // The identifier prints as namespace:path, so an Overworld piglin's prefix is
        // "mca_piglin_home:minecraft:overworld|".
        return HOME_TAG_PREFIX + level.dimension().identifier() + "|";
    }

    private static boolean isLocalHomeTag(Level level, String tag) {
        // A tag from another dimension starts with the same HOME_TAG_PREFIX but not with this
        // dimension's prefix, so it fails here.
        if (tag.startsWith(localHomePrefix(level))) {
            return true;
        }
        // Home tags without a dimension count only in the Overworld.
        return level.dimension() == Level.OVERWORLD && tag.startsWith(HOME_TAG_PREFIX) && !tag.contains("|");
    }

    // Claims a free home bed within 8 blocks of the player. Beds owned by someone else, or in inns,
    // infirmaries, prisons or buildings without beds, are rejected.
    public static boolean setHome(ServerPlayer player, AbstractPiglin piglin) {
        // Fails on the client and for any piglin that is not a resident, such as a Nether-born
        // piglin.
        if (!(piglin.level() instanceof ServerLevel world) || !resident(piglin)) {
            return false;
        }
        // take reserves the chosen home point of interest, so no other villager or piglin can
        // claim the same bed afterwards.
        PoiManager poiManager = world.getPoiManager();
        BlockPos oldHome = getHome(piglin);
        // A bed passes when it is free, not claimed by another player, and either lies outside any
        // village within 64 blocks or in a building that is not bedless, an inn, an infirmary or a
        // prison. The isEmpty check turns the rejected building types into a veto.
        Optional<BlockPos> claimed = poiManager.take(
                poi -> poi.is(net.minecraft.world.entity.ai.village.poi.PoiTypes.HOME),
                (poi, pos) -> PiglinSleep.freeBed(world, pos)
                        && !PlayerBedClaims.isBedOwnedByOther(world, pos, piglin.getUUID())
                        && VillageManager.get(world).findNearestVillage(pos, 64)
                        .flatMap(village -> village.getBuildingAt(pos))
                        .filter(building -> building.getBuildingType().noBeds()
                                || "inn".equals(building.getBuildingType().name())
                                || "infirmary".equals(building.getBuildingType().name())
                                || "prison".equals(building.getBuildingType().name()))
                        .isEmpty(),
                player.blockPosition(), 8);
        // No acceptable bed within 8 blocks: the player gets the failure message and the old home
        // tag stays.
        if (claimed.isEmpty()) {
            player.sendSystemMessage(Component.translatable("interaction.sethome.bedfail"));
            return false;
        }
        BlockPos newHome = claimed.get();
        // The old bed is released only when it differs from the new one and is still a home point
        // of interest, so re-claiming the same bed does not free it.
        if (oldHome != null && !oldHome.equals(newHome)
                && poiManager.exists(oldHome, poi -> poi.is(net.minecraft.world.entity.ai.village.poi.PoiTypes.HOME))) {
            poiManager.release(oldHome);
        }
        // Iterates over a copy because removeTag changes the tag set while it is being walked.
        for (String tag : new ArrayList<>(piglin.entityTags())) {
            if (isLocalHomeTag(world, tag)) {
                piglin.removeTag(tag);
            }
        }
        // The new tag always includes the dimension, so any legacy home tag removed above is
        // replaced by the dimension-scoped form.
        piglin.addTag(localHomePrefix(world) + newHome.getX() + "," + newHome.getY() + "," + newHome.getZ());
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.2F);
        player.sendSystemMessage(Component.translatable("interaction.sethome.success"));
        return true;
    }

    /**
     * Strike counts per piglin. Weak keys let removed piglins drop out without explicit cleanup;
     * WeakHashMap is not synchronized.
     */
    private static final java.util.Map<AbstractPiglin, Warning> WARNINGS = new java.util.WeakHashMap<>();
    // The player each piglin is alerted against, with the game time at which the alert ends.
    private static final java.util.Map<AbstractPiglin, PlayerAlert> PLAYER_ALERTS =
            new MapMaker().weakKeys().makeMap();
    /**
     * Shared by alert and tickCombatSpeech, so a shout from either one delays the other: alert
     * waits 100 ticks and combat speech waits 120.
     */
    private static final java.util.Map<AbstractPiglin, Long> LAST_COMBAT_SPEECH = new java.util.WeakHashMap<>();

    /**
     * The player a piglin last warned and how many strikes it counted, capped at 3.
     */
    private record Warning(UUID offender, int count) {}
    /**
     * expires is an absolute game time in the piglin's own level.
     */
    private record PlayerAlert(UUID offender, long expires) {}

    private OverworldPiglins() { }

    /** Village rules apply in the Overworld and in The Sift. */
    public static boolean usesVillageRules(Level level) {
        return level.dimension() == Level.OVERWORLD || isSift(level);
    }

    /**
     * Matches any dimension in the the_sift namespace, or minecraft:the_sift.
     */
    private static boolean isSift(Level level) {
        // Only the dimension's identifier is checked, not its type or settings.
        Identifier id = level.dimension().identifier();
        return id.getNamespace().equals("the_sift")
                || (id.getNamespace().equals("minecraft") && id.getPath().equals("the_sift"));
    }

    /** Nether-born piglins rot while in The Sift. */
    public static boolean rotsInSift(AbstractPiglin piglin) {
        // In The Sift an untagged piglin counts as Overworld-born, so only piglins tagged as
        // Nether-born rot there.
        return isSift(piglin.level()) && fromNether(piglin);
    }

    /** A piglin of Overworld origin in a dimension that uses village rules. */
    public static boolean resident(LivingEntity entity) {
        // Untagged piglins in a village-rule dimension count as residents through the fallback in
        // fromOverworld.
        return entity instanceof AbstractPiglin piglin
                && usesVillageRules(entity.level()) && fromOverworld(piglin);
    }

    /** Tags the piglin's origin once; Overworld-origin piglins also get zombification protection. */
    public static void rememberOrigin(AbstractPiglin piglin) {
        // Origin tags are permanent. A piglin first seen in a dimension other than these, for
        // example the End, gets no tag and is checked again on every tick.
        if (piglin.level().isClientSide()
                || piglin.entityTags().contains(OVERWORLD_ORIGIN) || piglin.entityTags().contains(NETHER_ORIGIN)) {
            return;
        }
        if (usesVillageRules(piglin.level())) {
            piglin.addTag(OVERWORLD_ORIGIN);
            // Residents are protected from zombification as soon as their origin is known.
            grantZombificationProtection(piglin);
        } else if (piglin.level().dimension() == Level.NETHER) {
            piglin.addTag(NETHER_ORIGIN);
        }
    }

    /** Overworld-born and Nether-born piglins in the same level are rivals. */
    public static boolean rival(AbstractPiglin piglin, LivingEntity target) {
        // Both piglins must share a level. The test is symmetric, so if A is B's rival, B is also
        // A's rival.
        return target instanceof AbstractPiglin other && piglin.level() == other.level()
                && ((fromOverworld(piglin) && fromNether(other)) || (fromNether(piglin) && fromOverworld(other)));
    }

    private static boolean fromOverworld(AbstractPiglin piglin) {
        // Without either tag, a piglin standing in the Overworld or The Sift counts as
        // Overworld-born.
        return piglin.entityTags().contains(OVERWORLD_ORIGIN)
                || (!piglin.entityTags().contains(NETHER_ORIGIN) && usesVillageRules(piglin.level()));
    }

    private static boolean fromNether(AbstractPiglin piglin) {
        // Without either tag, only a piglin standing in the Nether counts as Nether-born.
        return piglin.entityTags().contains(NETHER_ORIGIN)
                || (!piglin.entityTags().contains(OVERWORLD_ORIGIN)
                && piglin.level().dimension() == Level.NETHER);
    }

    /**
     * The closest visible rival the piglin can attack, unless the piglin is a baby or asleep.
     */
    public static java.util.Optional<LivingEntity> visibleRival(AbstractPiglin piglin) {
        // Babies and sleeping piglins never pick a rival.
        if (piglin.isBaby() || piglin.isSleeping()) {
            return java.util.Optional.empty();
        }
        // The memory may be missing from the brain entirely, which is why the result is wrapped as
        // nullable before the inner Optional is opened; the closest visible entity that is both a
        // rival and attackable is returned.
        return java.util.Optional.ofNullable(piglin.getBrain().getMemoryInternal(
                net.minecraft.world.entity.ai.memory.MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES))
                .flatMap(visible -> visible.flatMap(entities -> entities.findClosest(
                        target -> rival(piglin, target) && piglin.canAttack(target))));
    }

    /** Whether the piglin carries the zombification protection tag. */
    public static boolean hasAppleImmunity(AbstractPiglin piglin) {
        // Residents carry this tag from rememberOrigin, so for them it is true from their first
        // tick.
        return piglin.entityTags().contains(CURED);
    }

    /** Tags a piglin as protected, making it persistent and immune to zombification; false if nothing changed. */
    public static boolean grantZombificationProtection(Mob mob) {
        // addTag returns false when the tag is already present, so a repeat call changes nothing
        // and reports false.
        if (!(mob instanceof AbstractPiglin piglin) || !piglin.addTag(CURED)) {
            return false;
        }
        // Persistence keeps the protected piglin from despawning.
        piglin.setPersistenceRequired();
        piglin.setImmuneToZombification(true);
        return true;
    }

    /** Protects the piglin with a golden apple and plays the eating effects; false if nothing changed. */
    public static boolean feedGoldenApple(ServerLevel world, AbstractPiglin piglin) {
        // An already-protected piglin fails here, so interact does not use up an apple on it.
        if (!piglin.isAlive() || piglin.level() != world || !grantZombificationProtection(piglin)) {
            return false;
        }
        piglin.playSound(SoundEvents.GENERIC_EAT.value(), 1.0F, 1.0F);
        // Eight golden-apple item particles at eye height, spread a little sideways.
        world.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                net.minecraft.core.particles.ParticleTypes.ITEM, net.minecraft.world.item.Items.GOLDEN_APPLE),
                piglin.getX(), piglin.getEyeY(), piglin.getZ(), 8, 0.15, 0.12, 0.15, 0.02);
        return true;
    }

    /**
     * Whether lava, fire, magma or a lit campfire or furnace is near the piglin inside its village.
     */
    public static boolean warm(ServerLevel world, AbstractPiglin piglin) {
        // A piglin outside the border of its nearest village is never warm, however much fire is
        // around it.
        Village village = Village.findNearest(piglin).filter(found -> found.isWithinBorder(piglin)).orElse(null);
        if (village == null) {
            return false;
        }
        BlockPos feet = piglin.blockPosition();
        // Scans a 21 by 9 by 21 box, which is 3969 positions per call. Unloaded positions are
        // skipped so the scan never loads chunks, and only positions inside the village border
        // count.
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-10, -4, -10), feet.offset(10, 4, 10))) {
            if (!world.hasChunkAt(pos) || !village.isWithinBorder(pos, 0)) {
                continue;
            }
            BlockState state = world.getBlockState(pos);
            // Lava is matched by its fluid state. Campfires and furnaces count only while their
            // LIT property is true.
            if (state.getFluidState().is(FluidTags.LAVA)
                    || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || state.is(Blocks.MAGMA_BLOCK)
                    || (state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT)
                    && (state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)
                    || state.is(Blocks.FURNACE) || state.is(Blocks.SMOKER) || state.is(Blocks.BLAST_FURNACE)))) {
                return true;
            }
        }
        return false;
    }

    /** Records the death once in the family tree and places the piglin in a nearby empty tombstone. */
    public static void recordDeath(ServerLevel world, AbstractPiglin piglin) {
        NativeSocial.name(piglin);
        // The family tree node is looked up or created after NativeSocial.name has run on the
        // piglin.
        FamilyTreeNode node = FamilyTree.get(world).getOrCreate(piglin);
        // A node that is already deceased ends the call, so repeated death events do not record
        // the death twice.
        if (node.isDeceased()) {
            return;
        }
        Corpses.beginDeath(piglin);
        // Revival data is stored before the node is marked deceased.
        node.setRevivalData(piglin);
        node.setDeceased(true);
        // Searches for the nearest tombstone recorded as empty within 10 blocks. It checks the
        // block entity again because the record can be out of date, and it never overwrites a
        // grave that already holds an entity.
        GraveyardManager.get(world).findNearest(piglin.blockPosition(), GraveyardManager.TombstoneState.EMPTY, 10)
                .ifPresent(pos -> {
                    if (world.getBlockEntity(pos) instanceof TombstoneBlock.Data grave && !grave.hasEntity()) {
                        grave.setEntity(piglin);
                    }
                });
    }

    /** Marks a converted mob as having been a pig, so curing turns it back into one. */
    public static void rememberLightningPig(Mob converted) {
        // tick reads this tag when a cure finishes and turns the mob into a pig instead of a
        // piglin.
        converted.addTag(PIG_ORIGIN);
    }

    /** Marks whether the piglin was a brute, so curing restores the right type. */
    public static void rememberZombifiedType(AbstractPiglin piglin) {
        // A stale brute tag is removed here so that a plain piglin is not cured into a brute.
        if (piglin instanceof net.minecraft.world.entity.monster.piglin.PiglinBrute) {
            piglin.addTag(BRUTE_ORIGIN);
        } else {
            piglin.removeTag(BRUTE_ORIGIN);
        }
    }

    /**
     * Nearby resident piglins react to an attack on a villager or resident piglin. A player is warned up to
     * twice before the guards turn on them; other attackers are attacked if they count as guard enemies.
     */
    public static void onHurt(ServerLevel world, LivingEntity victim, LivingEntity attacker) {
        // By operator precedence, an attack is ignored when the victim is neither a villager nor a
        // resident, or when the victim is a hostile MCA villager.
        if (!(victim instanceof Villager) && !resident(victim)
                || victim instanceof VillagerEntityMCA mca && mca.isHostile()) {
            return;
        }
        if (!(victim instanceof VillagerEntityMCA)) {
            // Victims that are not MCA villagers alert nearby MCA guards here.
            VillagerEntityMCA.notifyNearbyGuards(world, victim, attacker, 0);
        }
        // Only the warning piglin nearest to the player speaks.
        AbstractPiglin witness = null;
        // A 32-block box is narrowed to a true 32-block radius. Only adult, living resident
        // piglins with AI respond.
        for (AbstractPiglin piglin : world.getEntitiesOfClass(AbstractPiglin.class,
                victim.getBoundingBox().inflate(32.0), candidate -> resident(candidate)
                        && candidate.isAlive() && !candidate.isBaby() && !candidate.isNoAi()
                        && candidate.distanceToSqr(victim) <= 32.0 * 32.0)) {
            if (attacker instanceof ServerPlayer player) {
                // Creative and spectator players, and members of this piglin's family, are never
                // warned.
                if (player.isCreative() || player.isSpectator() || family(piglin, player)) {
                    continue;
                }
                Warning tracked = WARNINGS.get(piglin);
                // Strikes are counted per piglin and per player. A first hit gives 1 and the same
                // player's next hits give 2 and then 3; a different player resets the count to 1.
                int count = tracked == null || !tracked.offender().equals(player.getUUID())
                        ? 1 : tracked.count() + 1;
                // A kill, or a brute witness, goes straight to the third strike.
                if (!victim.isAlive() || piglin instanceof net.minecraft.world.entity.monster.piglin.PiglinBrute) {
                    // Strike counts are not updated when the victim is still alive and the piglin
                    // is not a brute.
                    count = Math.max(count, 3);
                }
                // The stored count is capped at 3, so further hits keep it at 3 and keep calling
                // alert.
                WARNINGS.put(piglin, new Warning(player.getUUID(), Math.min(count, 3)));
                // On the third strike the piglin turns on the player. With one or two strikes it
                // only competes to be the one that speaks the warning.
                if (count > 2) {
                    alert(piglin, player);
                } else if (witness == null || piglin.distanceToSqr(player) < witness.distanceToSqr(player)) {
                    witness = piglin;
                }
            } else if (guardEnemy(piglin, attacker)) {
                alert(piglin, attacker);
            }
        }
        // At most one warning line is spoken per hurt event, even when several piglins are
        // counting strikes.
        if (witness != null && attacker instanceof ServerPlayer) {
            sayGuardStuff(witness, "villager.warning");
        }
    }

    /** Makes a resident piglin angry at the offender for 600 ticks; a player offender is also remembered that long. */
    public static void alert(AbstractPiglin piglin, LivingEntity offender) {
        // The piglin must be an adult resident, and the offender must be alive, in the same level,
        // not an ally, not a prisoner and not family.
        if (!resident(piglin) || piglin.isBaby() || !offender.isAlive()
                || offender.level() != piglin.level()
                || piglin.isAlliedTo(offender) || GolemPolice.prisoner(offender)
                || family(piglin, offender)) {
            return;
        }
        // Zombified piglins that are infirmary patients are never targeted.
        if (offender instanceof ZombifiedPiglin patient && InfirmaryCare.isZombifiedPiglinPatient(patient)) {
            return;
        }
        if (offender instanceof Player player) {
            if (player.isCreative() || player.isSpectator()) {
                return;
            }
            // Each piglin holds one player alert, so a new offender replaces the old one; it lasts
            // 600 ticks, the same span as the ANGRY_AT memory below.
            PLAYER_ALERTS.put(piglin, new PlayerAlert(player.getUUID(), piglin.level().getGameTime() + 600L));
        } else if (!piglin.canAttack(offender)) {
            return;
        }
        // Shout at most once every 100 ticks.
        Long lastSpeech = LAST_COMBAT_SPEECH.get(piglin);
        long gameTime = piglin.level().getGameTime();
        // For example, if the piglin shouts at time 1000, an alert at 1050 stays silent and one at
        // 1100 shouts again.
        if (lastSpeech == null || gameTime - lastSpeech >= 100L) {
            sayGuardStuff(piglin, "villager.attack");
            LAST_COMBAT_SPEECH.put(piglin, gameTime);
        }
        // ANGRY_AT expires on its own after 600 ticks, so anger ends without further calls.
        piglin.getBrain().setMemoryWithExpiry(
                net.minecraft.world.entity.ai.memory.MemoryModuleType.ANGRY_AT, offender.getUUID(), 600L);
    }

    /**
     * Whether an attack must be prevented: friendly golems never attack residents, and residents spare
     * players outside an alert, friendly golems, fellow residents and peaceful villagers.
     */
    public static boolean blocksAttack(LivingEntity attacker, LivingEntity target) {
        // A null target never blocks an attack.
        if (target == null) {
            return false;
        }
        // Friendly golems are blocked from attacking residents, whoever the resident's own target
        // is.
        if (resident(target) && friendlyGolem(attacker)) {
            return true;
        }
        // All further rules limit only resident piglins; other attackers are never blocked beyond
        // the golem rule.
        if (!(attacker instanceof AbstractPiglin piglin) || !resident(piglin)) {
            return false;
        }
        if (target instanceof Player player) {
            // Only the player named in an unexpired alert may be attacked.
            PlayerAlert alert = PLAYER_ALERTS.get(piglin);
            // A player can be attacked only while they are the alert's offender, the alert has not
            // expired and they are in survival or adventure mode. For example, with expiry at 1600
            // an attack at 1599 is allowed but one at 1600 is blocked.
            return alert == null || alert.expires() <= piglin.level().getGameTime()
                    || !alert.offender().equals(player.getUUID())
                    || player.isCreative() || player.isSpectator();
        }
        // By precedence this reads: friendly golem, or resident that is not a rival, or villager
        // that is not a hostile MCA villager. Any other target is left unblocked.
        return friendlyGolem(target) || resident(target) && !rival(piglin, target)
                || target instanceof Villager villager && !(villager instanceof VillagerEntityMCA mca && mca.isHostile());
    }

    private static boolean friendlyGolem(LivingEntity entity) {
        return entity instanceof IronGolem golem && !GolemAllies.raider(golem)
                && !HostileGolemCompat.hostile(golem);
    }

    private static boolean family(AbstractPiglin piglin, LivingEntity other) {
        // Family counts only on the server, and a piglin with no family tree node has no family.
        return piglin.level() instanceof ServerLevel world
                && FamilyTree.get(world).getOrEmpty(piglin.getUUID())
                .filter(node -> node.isFamilyMember(other.getUUID())).isPresent();
    }

    /** Whether the piglin should fight this entity: a rival, or a guard enemy that is no player, resident or peaceful villager. */
    public static boolean guardEnemy(AbstractPiglin piglin, LivingEntity entity) {
        // Rivals are enemies regardless of the guard rules.
        if (rival(piglin, entity)) {
            // Rivals skip the guard rules, but the piglin must be an adult and able to attack
            // them.
            return !piglin.isBaby() && piglin.canAttack(entity);
        }
        if (entity instanceof ZombifiedPiglin patient && InfirmaryCare.isZombifiedPiglinPatient(patient)) {
            return false;
        }
        // The entity must not be the piglin itself, a player, a resident or a peaceful villager;
        // it must also pass the guard-enemy sensor and canAttack.
        return entity != piglin && !(entity instanceof Player) && !resident(entity)
                && (!(entity instanceof Villager villager)
                || villager instanceof VillagerEntityMCA mca && mca.isHostile())
                && GuardEnemiesSensor.isGuardEnemy(entity, piglin) && piglin.canAttack(entity);
    }

    private static String cureTimer(Mob mob) {
        // Only the first cure tag is used; interact never adds a second one because it returns
        // early when one exists.
        return mob.entityTags().stream()
                .filter(tag -> tag.startsWith(CURE_TIMER))
                .findFirst()
                .orElse(null);
    }

    /**
     * Golden apple use: protects piglins and hoglins, and starts a random-length cure timer on a weakened
     * zombified piglin or zoglin.
     */
    public static boolean interact(Mob mob, Player player, InteractionHand hand) {
        // A true result means the interaction was handled here, even when no apple was used.
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.GOLDEN_APPLE)) {
            return false;
        }
        // Living piglins always count as handled; the apple is used only on the server, and only
        // when the piglin was not already protected.
        if (mob instanceof AbstractPiglin piglin && piglin.isAlive()) {
            if (piglin.level() instanceof ServerLevel world && feedGoldenApple(world, piglin)) {
                stack.consume(1, player);
            }
            return true;
        }
        // Hoglins follow the same rule: the apple, sound and particles come only with the first
        // protection.
        if (mob instanceof Hoglin hoglin && hoglin.isAlive()) {
            if (mob.level() instanceof ServerLevel world && protectHoglin(hoglin)) {
                stack.consume(1, player);
                hoglin.playSound(SoundEvents.GENERIC_EAT.value(), 1.0F, 1.0F);
                world.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                                net.minecraft.core.particles.ParticleTypes.ITEM, net.minecraft.world.item.Items.GOLDEN_APPLE),
                        hoglin.getX(), hoglin.getEyeY(), hoglin.getZ(), 8, 0.15, 0.12, 0.15, 0.02);
            }
            return true;
        }
        // Mobs other than zombified piglins and zoglins, and dead mobs, are left to other
        // handlers.
        if ((!(mob instanceof ZombifiedPiglin) && !(mob instanceof Zoglin)) || !mob.isAlive()) {
            return false;
        }
        // A cure already running keeps the apple but still counts as handled.
        if (cureTimer(mob) != null) {
            return true;
        }
        // Without Weakness the cure does not start and the interaction is not handled.
        if (!mob.hasEffect(MobEffects.WEAKNESS)) {
            return false;
        }
        // On the client the use is reported as handled without any change being made.
        if (!(mob.level() instanceof ServerLevel world)) {
            return true;
        }
        // nextInt(2401) gives 0 to 2400, so the cure takes 3600 to 6000 ticks.
        int duration = 3600 + mob.getRandom().nextInt(2401);
        // The deadline uses the Overworld clock so tick can compare it in any dimension. For
        // example, at Overworld time 10000 with a roll of 500, the duration is 4100 and the tag is
        // "mca_piglin_cure:14100".
        mob.addTag(CURE_TIMER + (world.getServer().overworld().getGameTime() + duration));
        // Persistence keeps the mob from despawning before the cure finishes.
        mob.setPersistenceRequired();
        mob.removeEffect(MobEffects.WEAKNESS);
        // Strength amplifier is difficulty id minus 2, floored at 0: peaceful and easy give level
        // I, normal I, hard II.
        mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, duration, Math.max(0, world.getDifficulty().getId() - 2)));
        stack.consume(1, player);
        world.levelEvent(1027, mob.blockPosition(), 0);
        return true;
    }

    private static boolean protectHoglin(Hoglin hoglin) {
        // addTag returns false for a hoglin that is already protected, so nothing is changed
        // twice.
        if (!hoglin.addTag(CURED_HOGLIN)) {
            return false;
        }
        hoglin.setImmuneToZombification(true);
        hoglin.setPersistenceRequired();
        return true;
    }

    /**
     * A zombie's lethal hit turns a resident or apple-protected piglin into a zombified piglin instead;
     * true if the conversion happened.
     */
    public static boolean onLethalZombieHit(LivingEntity victim, DamageSource source) {
        // Only a piglin on the server, not yet removed, and hit by damage whose source entity is a
        // zombie is considered.
        if (!(victim instanceof AbstractPiglin piglin)
                || !(piglin.level() instanceof ServerLevel world) || !(source.getEntity() instanceof Zombie)
                || piglin.isRemoved()) {
            return false;
        }
        // Piglins that are neither residents nor apple-protected die normally.
        if (!resident(piglin) && !hasAppleImmunity(piglin)) {
            return false;
        }
        // The brute tag is set before conversion so that a later cure can restore a brute.
        rememberZombifiedType(piglin);
        Mob zombie = piglin.convertTo(
                McaRegistryCompat.entityType("zombified_piglin"),
                ConversionParams.single(piglin, true, true),
                converted -> {
                    converted.removeTag(CURED);
                    converted.setBaby(piglin.isBaby());
                    // The converted mob is persistent, starts at full health and keeps the
                    // piglin's age.
                    converted.setHealth(converted.getMaxHealth());
                    converted.setPersistenceRequired();
                    world.levelEvent(1026, converted.blockPosition(), 0);
                }
        );
        // A null result means no zombified piglin was made, and false is returned.
        return zombie != null;
    }

    private static void keepNearVillage(ServerLevel world, AbstractPiglin piglin) {
        // The piglin is left alone while it sleeps, rides, is leashed, has no AI, is busy
        // socially, or has an attack or avoid target.
        if (!resident(piglin) || !piglin.isAlive() || piglin.isSleeping() || piglin.isNoAi()
                || piglin.isPassenger() || piglin.isLeashed() || NativeSocial.hasMovementOrConversation(piglin)
                || piglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                || piglin.getBrain().hasMemoryValue(MemoryModuleType.AVOID_TARGET)) {
            return;
        }
        // The village tag is scoped to this dimension, like the home tag.
        String villagePrefix = VILLAGE_TAG_PREFIX + world.dimension().identifier() + "|";
        String villageTag = piglin.entityTags().stream()
                .filter(tag -> tag.startsWith(villagePrefix))
                .findFirst()
                .orElse(null);
        VillageManager villages = VillageManager.get(world);
        BlockPos feet = piglin.blockPosition();

        // The home's village comes first, then the village saved in the tag.
        BlockPos home = getHome(piglin);
        // Radius 0 accepts only a village that actually contains the home.
        Village village = home == null ? null : villages.findNearestVillage(home, 0).orElse(null);
        if (village == null && villageTag != null) {
            String savedId = villageTag.substring(villagePrefix.length());
            // The saved id is compared as a string, so a corrupt tag simply finds no village.
            village = villages.findVillages(saved -> Integer.toString(saved.getId()).equals(savedId))
                    .findFirst().orElse(null);
        }
        // Otherwise fall back to a village within 16 blocks.
        if (village == null) {
            village = villages.findNearestVillage(feet, 16).orElse(null);
        }
        if (village == null) {
            return;
        }

        // At most one village tag per dimension is kept: a stale one is replaced by the village
        // that was found.
        String currentTag = villagePrefix + village.getId();
        if (!currentTag.equals(villageTag)) {
            if (villageTag != null) {
                piglin.removeTag(villageTag);
            }
            piglin.addTag(currentTag);
        }

        // Drop walk targets that lead out of the village.
        net.minecraft.world.entity.ai.Brain<?> brain = piglin.getBrain();
        net.minecraft.world.entity.ai.memory.WalkTarget walkTarget = brain.getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
        // A 4-block margin counts as inside, both for the piglin and for its walk target.
        boolean currentlyInside = village.isWithinBorder(feet, 4);
        if (walkTarget != null) {
            // A walk target that ends inside the village is always kept.
            BlockPos destinationBlock = walkTarget.getTarget().currentBlockPosition();
            if (village.isWithinBorder(destinationBlock, 4)) {
                return;
            }
            // Outside the village, a walk target that leads closer to the center is kept.
            if (!currentlyInside
                    && destinationBlock.distSqr(village.getCenter()) < feet.distSqr(village.getCenter())) {
                return;
            }
            // Any other target is dropped, and the navigation path is stopped as well so the
            // piglin halts at once.
            brain.eraseMemory(MemoryModuleType.WALK_TARGET);
            piglin.getNavigation().stop();
        }
        // A piglin inside the village gets no new target; it only lost its outbound one.
        if (currentlyInside) {
            return;
        }

        // Walk back toward the home or the village center, accepting only a step that gets closer.
        net.minecraft.world.phys.Vec3 destination = net.minecraft.world.phys.Vec3.atBottomCenterOf(
                home != null ? home : village.getCenter());
        // Picks a random reachable land position up to 12 blocks away horizontally and 5
        // vertically, biased toward the destination.
        net.minecraft.world.phys.Vec3 inward = net.minecraft.world.entity.ai.util.LandRandomPos
                .getPosTowards(piglin, 12, 5, destination);
        // The step is set at speed 0.65 with a 1-block arrival distance. If no closer point is
        // found, the piglin tries again 10 ticks later.
        if (inward != null && inward.distanceToSqr(destination) < piglin.position().distanceToSqr(destination)) {
            brain.setMemory(MemoryModuleType.WALK_TARGET, new net.minecraft.world.entity.ai.memory.WalkTarget(
                            inward, 0.65F, 1));
        }
    }

    /** Per-tick piglin upkeep, plus the cure timer of zombified piglins and zoglins. */
    public static void tick(Mob mob) {
        // All piglin upkeep runs only on the server.
        if (mob instanceof AbstractPiglin piglin && !mob.level().isClientSide()) {
            rememberOrigin(piglin);
            // When a Nether fire drops to 20 ticks or less it is reset to 40, so the burning never
            // runs out.
            if (piglin.isAlive() && piglin.level().dimension() == Level.NETHER && fromOverworld(piglin)
                    && piglin.getRemainingFireTicks() <= 20) {
                // Overworld-born piglins keep burning in the Nether.
                piglin.setRemainingFireTicks(40);
            }
            if (resident(piglin) && !piglin.isPersistenceRequired()) {
                piglin.setPersistenceRequired();
            }
            // The immunity flag is set again on every tick from the tag, so the tag stays the
            // authority.
            if (hasAppleImmunity(piglin)) {
                piglin.setImmuneToZombification(true);
            }
            // Village leashing runs every 10 ticks rather than every tick.
            if (mob.tickCount % 10 == 0 && mob.level() instanceof ServerLevel world) {
                keepNearVillage(world, piglin);
            }
            tickRegeneration(piglin);
            tickCombatSpeech(piglin);
        }
        // Living zombified piglins are handed to infirmary care every tick, whether or not a cure
        // is running.
        if (mob instanceof ZombifiedPiglin patient && mob.isAlive() && mob.level() instanceof ServerLevel) {
            InfirmaryCare.tickZombifiedPiglin(patient);
        }
        // The cure timer applies only to living zombified piglins and zoglins on the server.
        if (!(mob instanceof ZombifiedPiglin) && !(mob instanceof Zoglin) || !mob.isAlive()
                || !(mob.level() instanceof ServerLevel world)) {
            return;
        }
        String tag = cureTimer(mob);
        if (tag == null) {
            return;
        }
        long completeAt;
        try {
            // A cure tag whose time does not parse is removed, which ends that cure.
            completeAt = Long.parseLong(tag.substring(CURE_TIMER.length()));
        } catch (NumberFormatException invalid) {
            mob.removeTag(tag);
            return;
        }
        // Compared against the Overworld clock, the same clock interact used to set the deadline.
        if (world.getServer().overworld().getGameTime() < completeAt) {
            return;
        }
        if (mob instanceof ZombifiedPiglin patient) {
            InfirmaryCare.dischargeZombifiedPiglin(patient);
        }
        // A former pig turns back into a pig.
        boolean lightningPig = mob.entityTags().contains(PIG_ORIGIN);
        // Order of choice: a zoglin becomes a hoglin, a former pig becomes a pig, a former brute
        // becomes a brute, and anything else becomes a piglin. A zombified piglin tagged both pig
        // and brute becomes a pig.
        EntityType<? extends Mob> type = mob instanceof Zoglin ? McaRegistryCompat.entityType("hoglin")
                : lightningPig ? McaRegistryCompat.entityType("pig")
                : mob.entityTags().contains(BRUTE_ORIGIN)
                ? McaRegistryCompat.entityType("piglin_brute")
                : McaRegistryCompat.entityType("piglin");
        // The age is read before conversion so the callback can copy it.
        boolean baby = mob.isBaby();
        // The second argument is false only for former pigs.
        mob.convertTo(type, ConversionParams.single(mob, !lightningPig, true), cured -> {
            // The cure, brute and pig tags are cleared so they do not affect any later
            // zombification or cure.
            cured.removeTag(tag);
            cured.removeTag(BRUTE_ORIGIN);
            cured.removeTag(PIG_ORIGIN);
            cured.setBaby(baby);
            if (cured instanceof Hoglin hoglin) {
                protectHoglin(hoglin);
            } else {
                // Piglins get apple protection; for a pig this call returns false and changes
                // nothing.
                grantZombificationProtection(cured);
            }
            // The Strength from the cure is removed, and Nausea is applied for 200 ticks.
            cured.removeEffect(MobEffects.STRENGTH);
            cured.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200));
            cured.setPersistenceRequired();
            world.levelEvent(1027, cured.blockPosition(), 0);
        });
    }

    public static void sayGuardStuff(AbstractPiglin piglin, String translationKey, final Object... args) {
        // Only living residents on the server speak.
        if (!resident(piglin) || !piglin.isAlive() || piglin.level().isClientSide()
                || !(piglin.level() instanceof ServerLevel)) {
            return;
        }
        ServerLevel world = (ServerLevel) piglin.level();

        // Each message starts with the configured chat prefix, then the piglin's display name and
        // a colon.
        net.minecraft.network.chat.MutableComponent prefix = Component.literal(Config.getInstance().villagerChatPrefix)
                .append(piglin.getDisplayName())
                .append(": ");

        // The search is a box grown by 20 blocks, so players near its corners can be over 20
        // blocks away and still hear.
        for (Player player : world.getEntitiesOfClass(Player.class, piglin.getBoundingBox().inflate(20.0))) {
            float distance = player.distanceTo(piglin);
            // Players under 10 blocks away see the line in white, and those farther away see it in
            // gray.
            Component message = Component.translatable(translationKey, args)
                    .withStyle(distance < 10.0F ? ChatFormatting.WHITE : ChatFormatting.GRAY);
            VillagerMessage m = new VillagerMessage(prefix, message, piglin.getUUID(), false,
                    ThreadLocalRandom.current().nextLong());
            if (player instanceof ServerPlayer) {
                Network.sendToPlayer(m, (ServerPlayer) player);
            }
        }
    }

    // While fighting, a resident piglin speaks at most every 120 ticks: a retreat line when badly hurt
    // (brutes hold out longer), otherwise now and then an attack line.
    public static void tickCombatSpeech(AbstractPiglin piglin) {
        // Only living residents on the server speak during combat.
        if (!resident(piglin) || !piglin.isAlive()
                || !(piglin.level() instanceof ServerLevel world)) {
            return;
        }
        // Either a mob target or an attack target memory counts as fighting.
        boolean fighting = piglin.getTarget() != null
                || piglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
        if (!fighting) {
            return;
        }
        long gameTime = world.getGameTime();
        Long lastSpeech = LAST_COMBAT_SPEECH.get(piglin);
        // The same timestamp is written by alert, so a recent alert shout also counts toward this
        // 120-tick wait.
        if (lastSpeech != null && gameTime - lastSpeech < 120L) {
            return;
        }
        boolean brute = piglin instanceof net.minecraft.world.entity.monster.piglin.PiglinBrute;
        // For example, with a max health of 20, a piglin retreats at 7 or less and a brute at 3 or
        // less.
        float low = brute ? 0.15F : 0.35F;
        if (piglin.getHealth() <= piglin.getMaxHealth() * low) {
            sayGuardStuff(piglin, "villager.retreat");
            LAST_COMBAT_SPEECH.put(piglin, gameTime);
        } else if (piglin.getRandom().nextFloat() < (brute ? 0.40F : 0.25F)) {
            sayGuardStuff(piglin, "villager.attack");
            LAST_COMBAT_SPEECH.put(piglin, gameTime);
        }
    }

    // Residents slowly heal, five times as often while sleeping.
    public static void tickRegeneration(AbstractPiglin piglin) {
        // Only living residents regenerate.
        if (!resident(piglin) || !piglin.isAlive()) {
            return;
        }
        if (piglin.getHealth() < piglin.getMaxHealth()) {
            if (piglin.isSleeping()) {
                // At 20 ticks per second that is 1 health every 2 seconds while sleeping and every
                // 10 seconds while awake.
                if (piglin.tickCount % 40 == 0) {
                    piglin.heal(1.0F);
                }
            } else if (piglin.tickCount % 200 == 0) {
                piglin.heal(1.0F);
            }
        }
    }
}
