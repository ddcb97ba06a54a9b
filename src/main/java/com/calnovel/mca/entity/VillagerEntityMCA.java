/*
 * Builds the mod's villager on top of the vanilla one: it owns parts such as genetics, traits, a
 * brain, relationships, residency and long-term memory, plus CompoundTag states that other server
 * features read and edit through getters. Each server tick updates residency, age state and
 * infection, then hands the villager to a long run of feature ticks. Damage, death, trades and
 * interactions are routed to those features in the same way. TypeDataManager writes all of the
 * mod's data into one MCAData compound and reads it back, and the editor sync reuses it by saving,
 * merging and reloading. Setters for profession, name and kidnapping keep the family tree, raids
 * and helpers in step.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.entity.ai.BreedableRelationship;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.LongTermMemory;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.RangedWeaponHelper;
import com.calnovel.mca.entity.ai.Traits;
import com.calnovel.mca.entity.ai.brain.VillagerBrain;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.entity.ai.brain.tasks.CloseRememberedDoorsTask;
import com.calnovel.mca.entity.ai.brain.tasks.FarmerWorkTask;
import com.calnovel.mca.entity.ai.brain.tasks.HotTubTask;
import com.calnovel.mca.entity.ai.chatAI.NearbySpeech;
import com.calnovel.mca.entity.ai.navigation.FluidEscape;
import com.calnovel.mca.entity.ai.navigation.GapJump;
import com.calnovel.mca.entity.ai.navigation.TrapdoorNavigation;
import com.calnovel.mca.entity.ai.navigation.UnderwaterNavigation;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.CompassionateEntity;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.entity.interaction.VillagerInteractions;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.resources.Names;
import com.calnovel.mca.server.Bereavement;
import com.calnovel.mca.server.CaptiveRescue;
import com.calnovel.mca.server.ChildSafety;
import com.calnovel.mca.server.ClericAid;
import com.calnovel.mca.server.DroppedEmeraldTrading;
import com.calnovel.mca.server.FamilyCalm;
import com.calnovel.mca.server.FamilyEmotions;
import com.calnovel.mca.server.FamilyRequests;
import com.calnovel.mca.server.FamilyTogether;
import com.calnovel.mca.server.FirefighterAid;
import com.calnovel.mca.server.GuardPardons;
import com.calnovel.mca.server.HorseHelp;
import com.calnovel.mca.server.InfirmaryCare;
import com.calnovel.mca.server.MedicalInsurance;
import com.calnovel.mca.server.MourningAwareness;
import com.calnovel.mca.server.PillagerRaids;
import com.calnovel.mca.server.PortalHomecoming;
import com.calnovel.mca.server.PowerCoilCompatibility;
import com.calnovel.mca.server.RaiderCombat;
import com.calnovel.mca.server.RaiderSocial;
import com.calnovel.mca.server.RainEscort;
import com.calnovel.mca.server.RetreatDialogue;
import com.calnovel.mca.server.RevivalCelebration;
import com.calnovel.mca.server.TridentDodge;
import com.calnovel.mca.server.VillageHelp;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.VillagerHangouts;
import com.calnovel.mca.server.VillagerProposals;
import com.calnovel.mca.server.VillagerSleepSafety;
import com.calnovel.mca.server.VillagerTrading;
import com.calnovel.mca.server.WaterBucketClutch;
import com.calnovel.mca.server.world.data.CustomClothingManager;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The mod's person: a villager with genes, traits, a family, memories of each player, a home
 * village and a voice of its own.
 */
public class VillagerEntityMCA extends Villager implements VillagerLike<VillagerEntityMCA>, CompassionateEntity<BreedableRelationship>, Infectable, RangedAttackMob {
    /** Foods a villager may like best. */
    private static final List<String> FOODS = List.of("minecraft:bread", "minecraft:apple", "minecraft:baked_potato", "minecraft:cookie",
            "minecraft:pumpkin_pie", "minecraft:cooked_beef", "minecraft:cooked_chicken", "minecraft:melon_slice", "minecraft:carrot");
    /** Ticks an infection takes to turn a villager: one day. */
    private static final float INFECTION_TICKS = 24000.0f;
    /** How far villager speech carries. */
    private static final double TALK_RANGE = 20.0;

    private final Genetics genetics = new Genetics(getRandom());
    private final Traits traits = new Traits();
    private final VillagerBrain villagerBrain = new VillagerBrain(this);
    private final BreedableRelationship relationships = new BreedableRelationship(this);
    private final Residency residency = new Residency(this);
    private final VillagerInteractions interactions = new VillagerInteractions(this);
    /**
     * The supplier reads the level's game time each time memory asks for it, not once at
     * construction.
     */
    private final LongTermMemory longTermMemory = new LongTermMemory(() -> level().getGameTime());
    private final TypeDataManager typeDataManager = new TypeDataManager();
    /**
     * These compounds are final and handed out by their getters to be edited in place; loading
     * copies into them instead of replacing them, so references held elsewhere stay valid.
     */
    private final CompoundTag hangoutState = new CompoundTag();
    private final CompoundTag miningWorkState = new CompoundTag();
    private final CompoundTag waterClutchState = new CompoundTag();
    private final CompoundTag portalHomeState = new CompoundTag();
    private final CompoundTag unseenDeaths = new CompoundTag();

    /**
     * Empty until initialize picks one; a load without the key keeps the current value.
     */
    private String favoriteFood = "";
    private String favoriteColor = "";
    private boolean leftHanded;
    private boolean infected;
    /**
     * Runs from 0 to 1 while infected; reaching 1 turns the villager into a zombie person.
     */
    private float infectionProgress;
    private boolean restingInInfirmary;
    private boolean peacefulRaider;
    /**
     * Counts as a kidnapping only while this entity is alive.
     */
    private LivingEntity kidnapper;
    private long lastAte;
    private int shieldCooldown;
    private boolean castingSpell;
    private boolean chargingCrossbow;
    /**
     * -1 means no despawn timer; a positive value counts down each server tick and the villager is
     * discarded when it reaches 0.
     */
    private int despawnDelay = -1;
    private boolean screaming;
    /**
     * Game time until which panic talk stays blocked: set 200 ticks ahead by markScreaming and
     * reset to 0 by clearPanicTalkBlock.
     */
    private long panicTalkBlockedUntil;
    private LivingEntity archerTarget;

    public VillagerEntityMCA(EntityType<? extends VillagerEntityMCA> type, Level level) {
        super(type, level);
        // Swimming (village water, a hot tub, a chase) steers the move control after the path does.
        moveControl = new MoveControl(this) {
            @Override
            public void tick() {
                UnderwaterNavigation.tick(VillagerEntityMCA.this);
                super.tick();
            }
        };
    }

    /** The brain of VillagerTasksMCA; built in the constructor, before this class's fields. */
    @Override
    protected Brain<?> makeBrain() {
        return VillagerTasksMCA.makeBrain();
    }

    /** The activity is chosen (fight, panic, grief, schedule) before the brain ticks. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        VillagerTasksMCA.updateActivity(level, this);
        super.customServerAiStep(level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The mod's tracked values are registered after the vanilla ones, so they exist before any
        // setter such as setName writes them.
        VillagerLike.defineTrackedValues(builder);
    }

    /** A new person: genes, gender, traits, favourites, looks and a name, and a place in the family tree. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        initialize(reason);
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    void initialize(EntitySpawnReason reason) {
        genetics.randomize();
        traits.randomize(getRandom());
        // Uniform pick among the nine foods; for example, nextInt(9) returning 2 gives baked
        // potato.
        favoriteFood = FOODS.get(getRandom().nextInt(FOODS.size()));
        favoriteColor = DyeColor.values()[getRandom().nextInt(DyeColor.values().length)].getName();
        // About one villager in ten is left-handed, which swaps the dominant hand and slot used
        // for weapons.
        leftHanded = getRandom().nextFloat() < 0.1f;
        // An existing custom name is kept; only an unnamed villager gets a citizen name for its
        // gender.
        if (getCustomName() == null) {
            setName(Names.pickCitizenName(genetics.getGender(), this));
        }
        randomizeSkin();
        // Age state and size are set right away, so a spawned baby has its size before its first
        // tick.
        setAgeState(AgeState.byCurrentAge(getAge()));
        updateAttributes();
    }

    /** Sets the shown name and its parts, and the family tree entry. */
    public void setName(String name) {
        setCustomName(Component.literal(name));
        // NameParts splits the full name, with the two empty strings passed as fallbacks.
        NameParts parts = NameParts.resolve(name, "", "");
        setTrackedValue(FIRST_NAME, parts.first());
        setTrackedValue(LAST_NAME, parts.last());
        // The family tree is kept on the server, so a client only updates the shown name and the
        // tracked name parts.
        if (level() instanceof ServerLevel) {
            getRelationships().getFamilyEntry().setName(name);
        }
    }

    /** A person who joins the level takes the surname its family has (or waits to give it). */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Runs after the superclass, so the villager is already in the level when the surname is
        // applied.
        FamilyNames.applyPendingSurname(this);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-only; a client runs just the vanilla tick.
        if (!(level() instanceof ServerLevel world)) {
            return;
        }
        residency.tick();
        // Recomputed from the age every tick; when it changes, for example from toddler to child,
        // updateAttributes resizes the villager.
        AgeState age = AgeState.byCurrentAge(getAge());
        if (age != getAgeState()) {
            setAgeState(age);
            updateAttributes();
        }
        // Counts down the time the shield stays off after disableCombatShield.
        if (shieldCooldown > 0) shieldCooldown--;
        // Only positive delays count down, so -1 never discards; the villager is removed on the
        // tick the delay reaches 0.
        if (despawnDelay > 0 && --despawnDelay == 0) discard();
        if (infected) {
            // Adds 1/24000 each tick, so progress goes from 0 to 1 in 24000 ticks, or from 0.5 in
            // 12000 more; the cap keeps it from passing 1.
            infectionProgress = Math.min(1.0f, infectionProgress + 1.0f / INFECTION_TICKS);
            if (infectionProgress >= 1.0f) {
                convertToZombie(world);
                // Returning skips the feature ticks for a villager that has just been converted.
                return;
            }
        }
        tickJobs(world);
    }

    /** The per-villager work of every part of the mod, each tick on the server. */
    private void tickJobs(ServerLevel world) {
        TrapdoorNavigation.tick(this);
        CloseRememberedDoorsTask.tickDoors(world, this);
        FarmerWorkTask.tickRequestedRepair(world, this);
        // Unless swimming (in village water or to a hot tub): out of a fluid, or across a gap.
        if (!UnderwaterNavigation.active(this) && !HotTubTask.isUsingHotTubRoute(this)
                && !FluidEscape.tick(this)) {
            // Runs only when neither swim route is active and FluidEscape.tick returned false for
            // this tick.
            GapJump.tick(this);
        }
        VillageWarfare.tickParticipant(this);
        VillageWarfare.tickCombat(this);
        PillagerRaids.tick(this);
        RetreatDialogue.tick(this);
        GuardPardons.tick(this);
        CaptiveRescue.tick(this);
        FamilyEmotions.tick(this);
        FamilyRequests.tick(this);
        FamilyCalm.tick(this);
        FamilyTogether.tick(this);
        ChildSafety.tick(this);
        VillagerProposals.tick(this);
        MourningAwareness.tick(this);
        RevivalCelebration.tick(this);
        Bereavement.tick(this);
        HorseHelp.tick(this);
        ClericAid.tick(this);
        InfirmaryCare.tick(this);
        MedicalInsurance.tick(this);
        FirefighterAid.tick(this);
        WaterBucketClutch.tick(this);
        RainEscort.tick(this);
        VillagerHangouts.tick(this);
        VillagerTrading.tick(this);
        DroppedEmeraldTrading.tick(this);
        PortalHomecoming.tick(this);
        TridentDodge.tick(this);
        VillagerSleepSafety.tick(this);
        PowerCoilCompatibility.tick(this);
    }

    private void convertToZombie(ServerLevel world) {
        ZombieVillagerEntityMCA zombie = convertPerson(EntitiesMCA.ZOMBIE_PERSON, ConversionParams.single(this, true, true), z -> {});
        // Only a conversion that produced a zombie marks the family entry deceased; a null result
        // leaves the entry untouched.
        if (zombie != null) {
            getRelationships().getFamilyEntry().setDeceased(true);
        }
    }

    /** A person who turns into another mob (a zombie, a sickened shell) leaves its village and its bed. */
    @Override
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params, Consumer<T> afterConversion) {
        // Residency is left only when the superclass produced a new mob; a null result means no
        // conversion took place and the villager keeps its home and bed.
        T converted = super.convertTo(type, params, afterConversion);
        if (converted != null) {
            residency.leave();
        }
        return converted;
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // The infection roll happens before the damage is applied, and only for an uninfected
        // villager hit by a zombie, so it is made whether or not the hit then does damage.
        if (source.getEntity() instanceof Zombie && !infected && InfectionRules.roll(this)) {
            setInfected(true);
        }
        boolean hurt = super.hurtServer(world, source, amount);
        // A raider's (its vex's, a ravager's) hit that leaves a quarter of the health takes the
        // villager captive; a player's hit calls the village's defenders on a disliked offender.
        if (hurt && isAlive() && getHealth() <= getMaxHealth() * 0.25f && (source.getEntity() instanceof VillagerEntityMCA raider
                && raider.isHostile() && ProfessionsMCA.isRaider(raider.getProfession()) || source.getEntity() instanceof Ravager || source.getEntity() instanceof Vex)) {
            // Example: with max health 20 the limit is 5, so health 5 after the hit qualifies and
            // 6 does not. Because && binds tighter than ||, the hostile-raider test is one
            // alternative and a ravager or vex source are the others.
            RaiderSocial.tryKidnapFromAttack(source.getEntity(), this);
        }
        if (hurt && source.getEntity() instanceof ServerPlayer offender) {
            // The offender is remembered for 1200 ticks, and the village's help is called before
            // the heart loss is applied.
            getBrain().setMemoryWithExpiry(MemoryModuleTypeMCA.HIT_BY_PLAYER, offender, 1200L);
            VillageHelp.call(this, offender);
            // The hit is held against the player, so a second one finds the player disliked.
            villagerBrain.getMemoriesForPlayer(offender).modHearts(-5);
        }
        if (hurt) {
            // Every damaging hit, from any source, is passed to the rain escort.
            RainEscort.onHit(this, source);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // A fun war's knock-out is no death; a raider leaves its raid, a captain drops its bottle.
        if (level() instanceof ServerLevel world) {
            // A knocked-out war participant returns here, which skips every step below and the
            // vanilla death.
            if (VillageWarfare.simulateDeath(this)) {
                return;
            }
            PillagerRaids.onDeath(this, source);
            PillagerRaids.dropCaptainLoot(this, world);
        }
        // Kept apart from the check above, so a simulated death has already returned before any of
        // this runs.
        if (level() instanceof ServerLevel) {
            // The dead leave their village and bed before the body is kept, so a revived person joins as a newcomer.
            residency.leave();
            // Revival data is stored on the family entry before that entry is marked deceased.
            getRelationships().getFamilyEntry().setRevivalData(this);
            getRelationships().getFamilyEntry().setDeceased(true);
            WaterBucketClutch.cleanupOnDeath(this);
            Bereavement.onDeath(this);
            VillagerHangouts.cancelAppointment(this);
        }
        // The vanilla death runs last, after the family entry already records the death.
        super.die(source);
    }

    /** A long fall may be broken by a water bucket, which is scooped up again after landing. */
    @Override
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        // beforeLanding runs before the superclass applies fall damage, and afterLanding runs
        // after it.
        WaterBucketClutch.beforeLanding(this, onGround, y);
        super.checkFallDamage(y, onGround, state, pos);
        WaterBucketClutch.afterLanding(this);
    }

    /** A cleric shows its medical insurance to the player who starts trading. */
    @Override
    public void setTradingPlayer(Player player) {
        super.setTradingPlayer(player);
        // Trading ends with a null player, and then no offers are prepared.
        if (player != null) {
            MedicalInsurance.prepareOffers(this, getOffers());
        }
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        super.notifyTrade(offer);
        // Every completed trade is passed on, whatever the offer.
        MedicalInsurance.purchase(this, offer);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only a server player using the main hand on a living villager takes this path; a client,
        // the off hand or a dead villager go to vanilla handling.
        if (player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND && isAlive()) {
            // Sneaking with an item gives it as a gift; any other main-hand use starts a
            // conversation and sends the request to open the interaction screen.
            if (!player.getMainHandItem().isEmpty() && player.isShiftKeyDown()) {
                relationships.giveGift(serverPlayer, villagerBrain.getMemoriesForPlayer(player));
            } else {
                interactions.beginConversation(serverPlayer);
                Network.sendToPlayer(new OpenGuiRequest(OpenGuiRequest.Type.INTERACT, this), serverPlayer);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // All of the mod's data sits under one MCAData compound next to the vanilla keys.
        CompoundTag data = new CompoundTag();
        typeDataManager.save(this, data);
        output.store("MCAData", CompoundTag.CODEC, data);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without MCAData loads nothing, so every field keeps its value from construction.
        input.read("MCAData", CompoundTag.CODEC).ifPresent(data -> typeDataManager.load(this, data));
    }

    /** Saves and loads everything the mod keeps on a villager, apart from the vanilla data. */
    public static final class TypeDataManager {
        public void save(VillagerEntityMCA villager, CompoundTag tag) {
            villager.saveTrackedValues(tag);
            tag.put("traits", villager.traits.save());
            tag.put("brain", villager.villagerBrain.save());
            tag.put("residency", villager.residency.save());
            tag.put("longTermMemory", villager.longTermMemory.save());
            // Load copies back into these same compound instances instead of replacing them.
            tag.put("hangout", villager.hangoutState);
            tag.put("miningWork", villager.miningWorkState);
            tag.put("waterClutch", villager.waterClutchState);
            tag.put("portalHome", villager.portalHomeState);
            tag.put("unseenDeaths", villager.unseenDeaths);
            tag.putString("favoriteFood", villager.favoriteFood);
            tag.putString("favoriteColor", villager.favoriteColor);
            tag.putBoolean("leftHanded", villager.leftHanded);
            tag.putBoolean("infected", villager.infected);
            tag.putFloat("infectionProgress", villager.infectionProgress);
            tag.putBoolean("restingInInfirmary", villager.restingInInfirmary);
            tag.putBoolean("peacefulRaider", villager.peacefulRaider);
            tag.putLong("lastAte", villager.lastAte);
            // PillagerRaids writes its own keys into the same compound.
            PillagerRaids.write(villager, tag);
        }

        public void load(VillagerEntityMCA villager, CompoundTag tag) {
            // Tracked values come first, then the parts; a missing compound for a part is read as
            // an empty one.
            villager.loadTrackedValues(tag);
            villager.traits.load(tag.getCompoundOrEmpty("traits"));
            villager.villagerBrain.load(tag.getCompoundOrEmpty("brain"));
            villager.residency.load(tag.getCompoundOrEmpty("residency"));
            villager.longTermMemory.load(tag.getCompoundOrEmpty("longTermMemory"));
            copy(tag.getCompoundOrEmpty("hangout"), villager.hangoutState);
            copy(tag.getCompoundOrEmpty("miningWork"), villager.miningWorkState);
            copy(tag.getCompoundOrEmpty("waterClutch"), villager.waterClutchState);
            copy(tag.getCompoundOrEmpty("portalHome"), villager.portalHomeState);
            copy(tag.getCompoundOrEmpty("unseenDeaths"), villager.unseenDeaths);
            // Missing favourites keep their current values, while the flags and numbers below fall
            // back to false or 0.
            villager.favoriteFood = tag.getStringOr("favoriteFood", villager.favoriteFood);
            villager.favoriteColor = tag.getStringOr("favoriteColor", villager.favoriteColor);
            villager.leftHanded = tag.getBooleanOr("leftHanded", false);
            villager.infected = tag.getBooleanOr("infected", false);
            villager.infectionProgress = tag.getFloatOr("infectionProgress", 0.0f);
            villager.restingInInfirmary = tag.getBooleanOr("restingInInfirmary", false);
            villager.peacefulRaider = tag.getBooleanOr("peacefulRaider", false);
            villager.lastAte = tag.getLongOr("lastAte", 0L);
            PillagerRaids.read(villager, tag);
            // Friendships are restored only on the server, after the raider data has been read.
            if (villager.level() instanceof ServerLevel) RaiderSocial.restoreKnownFriendships(villager);
            // Size is refreshed from the loaded data.
            villager.updateAttributes();
        }

        private static void copy(CompoundTag from, CompoundTag into) {
            // The source is copied first, then the target is emptied and filled, so keys absent
            // from the saved tag do not survive and later edits to the saved tag do not reach the
            // villager.
            CompoundTag source = from.copy();
            into.keySet().clear();
            into.merge(source);
        }
    }

    public TypeDataManager getTypeDataManager() {
        return typeDataManager;
    }

    /** Takes the editor's changes: the mod's data under "MCAData", the rest as entity data. */
    public void syncFromEditor(CompoundTag data) {
        // Example: MCAData holding only a favoriteFood of apple saves the full current state,
        // overlays that one key and reloads it, so every other field keeps its value; an empty or
        // missing MCAData skips the reload.
        CompoundTag mca = data.getCompoundOrEmpty("MCAData");
        if (!mca.isEmpty()) {
            CompoundTag current = new CompoundTag();
            typeDataManager.save(this, current);
            typeDataManager.load(this, current.merge(mca));
        }
        // Name and age come from the top level of the data, outside MCAData.
        VillagerLike.parseCustomName(registryAccess(), data).ifPresent(this::setCustomName);
        data.getInt("Age").ifPresent(this::setAge);
        // A renamed surname goes to the shown name and the family tree too.
        FamilyNames.setSurname(this, FamilyNames.lastName(this));
    }

    // Parts

    @Override
    public Genetics getGenetics() {
        return genetics;
    }

    public Traits getTraits() {
        return traits;
    }

    @Override
    public VillagerBrain getVillagerBrain() {
        return villagerBrain;
    }

    @Override
    public BreedableRelationship getRelationships() {
        return relationships;
    }

    public Residency getResidency() {
        return residency;
    }

    public VillagerInteractions getInteractions() {
        return interactions;
    }

    public LongTermMemory getLongTermMemory() {
        return longTermMemory;
    }

    public CompoundTag getHangoutState() {
        return hangoutState;
    }

    public CompoundTag getMiningWorkState() {
        return miningWorkState;
    }

    public CompoundTag getWaterClutchState() {
        return waterClutchState;
    }

    public CompoundTag getPortalHomeState() {
        return portalHomeState;
    }

    public CompoundTag getUnseenDeaths() {
        return unseenDeaths;
    }

    // Identity

    public VillagerProfession getProfession() {
        return getVillagerData().profession().value();
    }

    public void setProfession(VillagerProfession profession) {
        setVillagerData(getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.wrapAsHolder(profession)));
    }

    /** The family tree keeps the profession too, for revivals. */
    @Override
    public void setVillagerData(VillagerData data) {
        // Read before the change, so the old and new professions can be compared.
        VillagerProfession old = getProfession();
        super.setVillagerData(data);
        // The null check covers calls made before the relationships field has been assigned.
        if (level() instanceof ServerLevel && relationships != null) {
            getRelationships().getFamilyEntry().setProfession(data.profession().value());
            // Leaving a raider profession ends its raid and spells; taking one up arms the villager.
            if (old != getProfession() && ProfessionsMCA.isRaider(old)) PillagerRaids.leaveProfession(this);
            // The weapon goes into the dominant slot, so a left-handed raider holds it in the off
            // hand; the spellcaster set gives an empty stack.
            if (old != getProfession() && ProfessionsMCA.isRaider(getProfession())) setItemSlot(getDominantSlot(), RaiderCombat.equipment(getProfession()).weapon());
        }
    }

    public String getFavoriteFood() {
        return favoriteFood;
    }

    public String getFavoriteColor() {
        return favoriteColor;
    }

    /**
     * Clothes and hair for the gender and profession, with random colours. The clothes are the
     * built-in outfit (weight 1) or, by its chance, an entry of the custom clothing (the library's
     * automatic clothing) that fits the gender. One built-in outfit per gender and profession and
     * one hair style per gender ship.
     */
    public void randomizeSkin() {
        String gender = genetics.getGender() == Gender.FEMALE ? "female" : "male";
        String profession = BuiltInRegistries.VILLAGER_PROFESSION.getKey(getProfession()).getPath();
        // Entries of gender 0 fit anyone; the others must match the villager's gender id.
        var custom = CustomClothingManager.getClothing().getEntries().values().stream()
                .filter(clothing -> clothing.getGender() == 0 || clothing.getGender() == genetics.getGender().getId()).toList();
        // Trace: two entries with chances 0.5 and 1.5 give a total of 3. A pick of 0.3 lands in
        // the first, 1.2 in the second, and any pick from 2 up keeps the built-in outfit with its
        // weight of 1.
        double pick = getRandom().nextDouble() * (1 + custom.stream().mapToDouble(clothing -> clothing.getChance()).sum());
        String clothes = "mca:skins/clothing/normal/" + gender + "/" + profession + "/0.png";
        for (var clothing : custom) {
            if ((pick -= clothing.getChance()) < 0) {
                clothes = clothing.getId();
                break;
            }
        }
        setClothes(clothes);
        setHair("mca:skins/hair/" + gender + "/0.png");
        // Each colour is a random 24-bit RGB value from 0 to 0xFFFFFF.
        setSkinDye(getRandom().nextInt(0x1000000));
        setHairDye(getRandom().nextInt(0x1000000));
        int eyes = getRandom().nextInt(0x1000000);
        // Both eyes share one colour.
        setEyeDye(eyes);
        setEyeLeftDye(eyes);
    }

    public void ate() {
        lastAte = level().getGameTime();
    }

    /** Wither or poison on it: milk would clear them (a farmer brings some; babies are not served). */
    public boolean needsMilk() {
        return hasEffect(MobEffects.WITHER) || hasEffect(MobEffects.POISON);
    }

    /** The villager's height scale from its size gene, smaller while growing up. */
    public float getRawVerticalScaleFactor() {
        // Example: a gene of 0.5 gives 1.0, and dwarfism then makes it 0.65.
        float scale = 0.75f + genetics.getGene(Genetics.SIZE) * 0.5f;
        if (traits.hasTrait(Traits.DWARFISM)) scale *= 0.65f;
        AgeState age = getAgeState();
        // Below adult, the share is 0.4 for BABY and grows by 0.15 per age state after it, so the
        // next state gets 0.55 of the scale.
        return age == AgeState.ADULT || age == AgeState.UNASSIGNED ? scale : scale * (0.4f + 0.15f * (age.ordinal() - AgeState.BABY.ordinal()));
    }

    @Override
    public void updateAttributes() {
        refreshDimensions();
    }

    // State

    public boolean isGuard() {
        VillagerProfession profession = getProfession();
        return profession == ProfessionsMCA.GUARD || profession == ProfessionsMCA.ARCHER;
    }

    /** Raiders (unless redeemed) and outlaws. */
    public boolean isHostile() {
        VillagerProfession profession = getProfession();
        // Because && binds tighter than ||, an outlaw is always hostile and a raider only while it
        // is not marked peaceful.
        return ProfessionsMCA.isRaider(profession) && !peacefulRaider || profession == ProfessionsMCA.OUTLAW;
    }

    public boolean isPeacefulRaider() {
        // The peaceful flag counts only while the profession is still a raider one.
        return peacefulRaider && ProfessionsMCA.isRaider(getProfession());
    }


    /** Invulnerable until told otherwise; the flag is saved with the entity. */
    public void setPermanentlyInvulnerable(boolean invulnerable) {
        setInvulnerable(invulnerable);
    }

    public boolean isKidnapped() {
        // A kidnapper that dies ends the capture here even though the reference is kept until
        // rescueFromKidnapping.
        return kidnapper != null && kidnapper.isAlive();
    }

    /** A raider takes the villager; refused when it is already taken or is a raider itself. */
    public boolean beginKidnapping(LivingEntity raider) {
        if (isKidnapped() || ProfessionsMCA.isRaider(getProfession())) {
            return false;
        }
        kidnapper = raider;
        // Dropping the walk target stops whatever the villager was walking to.
        getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        ClericAid.onCaptured(this);
        VillagerHangouts.cancelAppointment(this);
        return true;
    }

    /** A freed captive is treated by a cleric until it recovers. */
    public void rescueFromKidnapping() {
        kidnapper = null;
        ClericAid.onRescued(this);
    }

    public boolean isInfected() {
        return infected;
    }

    public void setInfected(boolean infected) {
        this.infected = infected;
        // Curing resets progress, so a later infection starts again from 0; setting the flag true
        // keeps any progress.
        if (!infected) {
            infectionProgress = 0.0f;
        }
    }

    public float getInfectionProgress() {
        return infectionProgress;
    }

    @Override
    public void setInfectionProgress(float progress) {
        infectionProgress = progress;
        // Any positive progress marks the villager infected, and 0 or below clears the flag while
        // keeping the given value.
        infected = progress > 0.0f;
    }

    public boolean isUsingCombatShield() {
        // Blocking counts as a shield only once the cooldown has run out.
        return shieldCooldown <= 0 && isBlocking();
    }

    public void disableCombatShield(int ticks) {
        // Stopping the current use ends an active block at once; tick counts the cooldown down.
        shieldCooldown = ticks;
        stopUsingItem();
    }

    public boolean isTooBusyToTalk() {
        // Any one of sleeping, panicking, having a target or trading is enough to be too busy.
        return isSleeping() || villagerBrain.isPanicking() || getTarget() != null || isTrading();
    }

    public boolean isToYoungToSpeak() {
        AgeState age = getAgeState();
        return age == AgeState.BABY || age == AgeState.TODDLER;
    }

    public boolean isRestingInInfirmary() {
        return restingInInfirmary;
    }

    public void setRestingInInfirmary(boolean resting) {
        restingInInfirmary = resting;
    }

    /** Workers who sell: no raiders, guards, outlaws, children or jobless villagers. */
    public boolean canTradeWithProfession() {
        VillagerProfession profession = getProfession();
        // Only adults with a real job sell: the NONE and NITWIT professions are excluded.
        return getAgeState() == AgeState.ADULT && !isGuard() && !isHostile() && profession != ProfessionsMCA.OUTLAW
                && !getVillagerData().profession().is(VillagerProfession.NONE) && !getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    /** Adults are drawn to a player of the other gender, or to any player whose gender is not set. */
    public boolean canBeAttractedTo(PlayerSaveData player) {
        Gender other = player.getFamilyEntry().gender();
        // Example: a male adult is drawn to a female, unassigned or neutral player but not to a
        // male one; children never are.
        return getAgeState() == AgeState.ADULT && (other == Gender.UNASSIGNED || other == Gender.NEUTRAL || other != genetics.getGender());
    }

    // Hands

    public InteractionHand getDominantHand() {
        // A left-handed villager uses the off hand as its dominant one; the other hand and slot
        // methods mirror this.
        return leftHanded ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public InteractionHand getOpposingHand() {
        return leftHanded ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    public EquipmentSlot getDominantSlot() {
        return leftHanded ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    public EquipmentSlot getOpposingSlot() {
        return leftHanded ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    // Speech

    private Component speech(Component message) {
        // The villager's current name is put before the message as a speaker prefix.
        return Component.literal(getName().getString() + ": ").append(message);
    }

    public void sendChatMessage(Player player, String key, Object... args) {
        sendChatMessage(Component.translatable(key, args), player);
    }

    public void sendChatMessage(Component message, Player player) {
        // Babies and toddlers say nothing, and nothing is recorded for them.
        if (isToYoungToSpeak()) {
            return;
        }
        player.sendSystemMessage(speech(message));
        NearbySpeech.record(this, message);
    }

    @Override
    public void sendChatToAllAround(String key, Object... args) {
        sendChatToAllAround(Component.translatable(key, args));
    }

    public void sendChatToAllAround(Component message) {
        if (isToYoungToSpeak() || !(level() instanceof ServerLevel world)) {
            return;
        }
        for (ServerPlayer player : world.players()) {
            // Compared as squared distances, so the limit is 20 squared, 400, and a player exactly
            // 20 blocks away still hears.
            if (player.distanceToSqr(this) <= TALK_RANGE * TALK_RANGE) {
                player.sendSystemMessage(speech(message));
            }
        }
        // Recorded once per message, whether or not any player was close enough.
        NearbySpeech.record(this, message);
    }

    /** A panicking villager screams for help; it does not talk again until calmed, as family nearby may do. */
    public void markScreaming() {
        screaming = true;
        // Panic talk stays blocked for 200 ticks of game time.
        panicTalkBlockedUntil = level().getGameTime() + 200L;
        FamilyCalm.onVillagerScream(this);
    }


    public void clearPanicTalkBlock() {
        screaming = false;
        panicTalkBlockedUntil = 0L;
    }

    // Actions

    public void moveTowards(BlockPos pos) {
        moveTowards(pos, 0.6f);
    }

    public void moveTowards(BlockPos pos, float speed) {
        // The last argument of 1 is the distance at which the walk target counts as reached.
        getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(pos, speed, 1));
    }

    public void setCastingSpell(boolean casting) {
        castingSpell = casting;
    }

    /** Read by the renderer for the spell pose. */
    public boolean isCastingSpell() {
        return castingSpell;
    }


    public void setChargingCrossbow(boolean charging) {
        chargingCrossbow = charging;
    }


    /** Ticks until the villager leaves the world; 0 keeps it for good. */
    public void setDespawnDelay(int ticks) {
        // 0 maps to -1, which tick never counts down; 100 discards the villager 100 server ticks
        // later.
        despawnDelay = ticks == 0 ? -1 : ticks;
    }

    /** Remembers whom an archer's shot was meant for. */
    public void recordArcherTarget(Projectile projectile, LivingEntity target) {
        // Only the latest target is kept.
        archerTarget = target;
        projectile.addTag("mca_archer_shot");
    }


    /** A guard does not strike an outlaw who is its own family. */
    public boolean protectsOutlawRelative(LivingEntity target) {
        return isGuard() && target instanceof VillagerEntityMCA outlaw && outlaw.getProfession() == ProfessionsMCA.OUTLAW
                && relationships.getFamilyEntry().isFamilyMember(outlaw.getUUID());
    }

    /** A trade raises the villager's trust in the trading player. */
    public void notifyVillagerTrade(MerchantOffer offer) {
        if (getTradingPlayer() instanceof Player player) {
            villagerBrain.getMemoriesForPlayer(player).modHearts(1);
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        RangedWeaponHelper.shoot(this, target, power);
    }

    /** Guards near the victim turn on the attacker; each guard's trust in a player attacker drops by the given hearts. */
    public static void notifyNearbyGuards(ServerLevel world, LivingEntity victim, LivingEntity attacker, int hearts) {
        // Guards are searched within 32 blocks around the victim's bounding box.
        for (VillagerEntityMCA guard : world.getEntitiesOfClass(VillagerEntityMCA.class, victim.getBoundingBox().inflate(32.0), VillagerEntityMCA::isGuard)) {
            // A guard that is itself the attacker is not set against itself.
            if (guard == attacker) continue;
            guard.getBrain().setMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY, attacker);
            guard.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, attacker);
            // Only player attackers lose hearts: with hearts 2, each nearby guard's trust in that
            // player drops by 2, and 0 skips the change.
            if (attacker instanceof Player player && hearts != 0) {
                guard.getVillagerBrain().getMemoriesForPlayer(player).modHearts(-hearts);
            }
        }
    }

    public void swing(InteractionHand hand, SwingAnimation animation) {
        // The animation argument is ignored and the plain hand swing is used.
        swing(hand);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Two ids switch dancing on and off, one resets deathTime to 0, and every other id goes to
        // vanilla handling.
        switch (id) {
            case -124 -> dancing = true;
            case -125 -> dancing = false;
            case -120 -> deathTime = 0;
            default -> super.handleEntityEvent(id);
        }
    }

    /**
     * Changed only through entity events, on the side that receives them.
     */
    private boolean dancing;

    public boolean isDancing() {
        return dancing;
    }

}
