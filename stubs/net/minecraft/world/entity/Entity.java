/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private final Set<String> tags = new HashSet<>();
    private RemovalReason removalReason;
    private Component customName;
    private boolean invisible;
    private boolean invulnerable;
    private int remainingFireTicks;
    private int portalCooldown;
    private int airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private boolean noGravity;
    private boolean swimming;
    private Pose pose = Pose.STANDING;
    public int tickCount;
    public double fallDistance;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public PortalProcessor portalProcess;
    /** Set when the motion changed on the server and clients must be told. */
    public boolean needsSync;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Runs once the level holds the entity (spawned, converted, or a player joining). */
    public void onAddedToLevel() {
    }

    public RegistryAccess registryAccess() {
        // This stub always gives the empty registry access. Minecraft's Entity returns the
        // registry access of the level it is in.
        return RegistryAccess.EMPTY;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public RandomSource getRandom() {
        return random;
    }

    // Position and motion

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** The height at the given fraction of the entity's height. */
    public double getY(double scale) {
        return getY() + getBbHeight() * scale;
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85f;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(getX(), getY() - 0.2, getZ());
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(getX(), getY() - 0.5, getZ());
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    public void snapTo(Vec3 pos) {
        setPos(pos);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves to the place in the level (relative parts added to the current values); into another level the entity travels as a copy. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yaw, float pitch, boolean resetCamera) {
        double nx = relatives.contains(Relative.X) ? getX() + x : x;
        double ny = relatives.contains(Relative.Y) ? getY() + y : y;
        double nz = relatives.contains(Relative.Z) ? getZ() + z : z;
        float nyRot = relatives.contains(Relative.Y_ROT) ? yRot + yaw : yaw;
        float nxRot = relatives.contains(Relative.X_ROT) ? xRot + pitch : pitch;
        return teleport(new net.minecraft.world.level.portal.TeleportTransition(level, new Vec3(nx, ny, nz), deltaMovement, nyRot, nxRot,
                net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING)) != null;
    }

    /**
     * Goes where the transition says: in the same level it just moves; into another level a copy
     * (same UUID and data) is made there and this one is removed. Riders are left behind. Returns
     * the entity that arrived, or null.
     */
    public Entity teleport(net.minecraft.world.level.portal.TeleportTransition transition) {
        ServerLevel target = transition.newLevel();
        if (isRemoved() || target == null) {
            return null;
        }
        Entity arrived = this;
        if (target != level) {
            ejectPassengers();
            stopRiding();
            net.minecraft.world.level.storage.TagValueOutput data = net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                    net.minecraft.util.ProblemReporter.DISCARDING, target.registryAccess());
            saveWithoutId(data);
            Entity copy = type.create(target, EntitySpawnReason.DIMENSION_TRAVEL);
            if (copy == null) {
                return null;
            }
            copy.load(net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, target.registryAccess(), data.buildResult()));
            remove(RemovalReason.CHANGED_DIMENSION);
            arrived = copy;
        }
        arrived.snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        arrived.setDeltaMovement(transition.deltaMovement());
        arrived.portalProcess = null;
        if (arrived != this) {
            target.addFreshEntity(arrived);
        }
        transition.postTeleportTransition().onTransition(arrived);
        return arrived;
    }

    /** Moves by the motion, stopping on solid blocks below. */
    public void move(Vec3 motion) {
        // This stub's collision only samples whether single block positions are solid, at the
        // feet, one block up and just below. Minecraft's Entity.move sweeps the bounding box
        // against block collision shapes, steps up low ledges and slides along walls.
        Vec3 next = position.add(motion);
        horizontalCollision = (motion.x != 0 || motion.z != 0) && (level.getBlockState(BlockPos.containing(next.x, position.y + 0.01, next.z)).isSolid()
                || level.getBlockState(BlockPos.containing(next.x, position.y + 1.0, next.z)).isSolid() && getBbHeight() > 1.0f);
        if (horizontalCollision) {
            next = new Vec3(position.x, next.y, position.z);
        }
        BlockPos below = BlockPos.containing(next.x, next.y - 0.001, next.z);
        if (motion.y <= 0 && level.getBlockState(below).isSolid() && next.y - below.getY() < 1.0) {
            next = new Vec3(next.x, below.getY() + 1.0, next.z);
            onGround = true;
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        } else {
            onGround = level.getBlockState(BlockPos.containing(next.x, next.y - 0.001, next.z)).isSolid();
        }
        double dropped = next.y - position.y;
        position = next;
        BlockPos on = BlockPos.containing(next.x, next.y - 0.2, next.z);
        checkFallDamage(dropped, onGround, level.getBlockState(on), on);
    }

    /** A fall adds up while in the air; landing falls on the block below (which may hurt) and ends it. */
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0 && level instanceof ServerLevel) {
                state.getBlock().fallOn(level, state, pos, this, fallDistance);
            }
            fallDistance = 0;
        } else if (y < 0) {
            fallDistance -= y;
        }
    }

    /** Plain entities take no fall damage. */
    public boolean causeFallDamage(double fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        // This stub returns false and does nothing else. Minecraft's Entity passes the fall on to
        // its passengers before returning false, and it skips that for types tagged as immune to
        // fall damage.
        return false;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
    }

    public void push(Vec3 motion) {
        push(motion.x, motion.y, motion.z);
    }

    /** Touched by the other entity: both are pushed apart a little. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || !isPushable() || !other.isPushable()) {
            return;
        }
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx = dx / max * Math.min(1.0, 1.0 / max) * 0.05;
            dz = dz / max * Math.min(1.0, 1.0 / max) * 0.05;
            if (!isVehicle()) {
                push(-dx, 0.0, -dz);
            }
            if (!other.isVehicle()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    private boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle == other.vehicle || other.vehicle == this || vehicle == other;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    /**
     * This stub's body is empty, because width and height always come straight from the entity
     * type. In Minecraft, the dimensions are recomputed here from the current pose and scale.
     */
    public void refreshDimensions() {
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // Surroundings

    public boolean isInWater() {
        // This stub tests only the fluid in the block at the feet. Minecraft tracks water contact
        // from fluid heights across the whole bounding box, updated each tick.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(getEyePosition())).is(FluidTags.WATER);
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition()).is(FluidTags.LAVA);
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isInLiquid() {
        return isInWater() || isInLava();
    }

    /**
     * Always false in this stub. Minecraft reads the sprinting flag from the entity's synched
     * data.
     */
    public boolean isSprinting() {
        return false;
    }

    /**
     * Always false in this stub. Minecraft reads the crouching flag from the entity's synched
     * data.
     */
    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    public void setPortalCooldown(int ticks) {
        portalCooldown = ticks;
    }

    public void setPortalCooldown() {
        portalCooldown = getDimensionChangingDelay();
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public int getDimensionChangingDelay() {
        return 300;
    }

    /** Not riding, not carrying, alive, and (unless allowed) not cooling down from a portal. */
    public boolean canUsePortal(boolean allowPassengers) {
        return (allowPassengers || !isPassenger()) && (allowPassengers || !isVehicle()) && isAlive() && !isOnPortalCooldown();
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    /** Invulnerable for good: nothing but a kill command hurts it. */
    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // Names and tags

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public String getPlainTextName() {
        return getName().getString();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Set<String> getTags() {
        return tags;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public boolean isAlliedTo(Entity other) {
        // Always false in this stub. Minecraft compares the scoreboard teams of the two entities.
        return false;
    }

    public void sendSystemMessage(Component message) {
    }

    // Riding

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public boolean is(EntityType<?> otherType) {
        return type == otherType;
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    /** Who steers this entity; plain entities are not steered. */
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean startRiding(Entity mount) {
        return startRiding(mount, false, true);
    }

    public boolean startRiding(Entity mount, boolean force, boolean sendEvent) {
        if (mount == this || vehicle != null || !force && !mount.canAddPassenger(this)) {
            return false;
        }
        vehicle = mount;
        mount.passengers.add(this);
        setPos(mount.getX(), mount.getY() + mount.getBbHeight() * 0.75, mount.getZ());
        return true;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        List.copyOf(passengers).forEach(Entity::stopRiding);
    }

    // Life

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Fallen 64 blocks below the world's floor, an entity (not a player) is lost in the void.
        if (level instanceof ServerLevel && !(this instanceof net.minecraft.world.entity.player.Player) && position.y < level.getMinY() - 64) {
            discard();
            return;
        }
        if (portalCooldown > 0) portalCooldown--;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (level instanceof ServerLevel) {
            checkInsideBlocks();
            handlePortal();
            if (isInWater()) {
                clearFire();
                fallDistance = 0;
            }
        }
        if (vehicle != null) {
            setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight() * 0.75, vehicle.getZ());
        }
    }

    public boolean isAlive() {
        return removalReason == null;
    }

    /** Every block the entity's box is in acts on it (fire sets it burning, ...); standing in a portal starts the portal stay. */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        boolean inPortal = false;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            state.entityInside(level, pos, this);
            if (state.getBlock() instanceof net.minecraft.world.level.block.NetherPortalBlock || state.getBlock() instanceof net.minecraft.world.level.block.EndPortalBlock) {
                setAsInsidePortal(pos);
                inPortal = true;
            }
        }
        if (!inPortal) {
            portalProcess = null;
        }
    }

    /** While on portal cooldown, standing in a portal renews the cooldown instead of starting a portal stay. */
    public void setAsInsidePortal(BlockPos pos) {
        if (isOnPortalCooldown()) {
            setPortalCooldown();
        } else if (portalProcess == null) {
            portalProcess = new PortalProcessor(pos);
        }
    }

    /** Ticks spent in a portal before it takes the entity: 80 for players (1 when invulnerable), none for others. */
    public int getPortalWaitTime() {
        return this instanceof net.minecraft.world.entity.player.Player player ? player.getAbilities().invulnerable ? 1 : 80 : 0;
    }

    /**
     * After the wait, an entity free to use portals goes through the portal it stands in. Players
     * do not change level here (the stand-in has no player transfer); other entities travel as a
     * copy (see teleport).
     */
    protected void handlePortal() {
        if (portalProcess == null || !(level instanceof ServerLevel server) || this instanceof net.minecraft.world.entity.player.Player) {
            return;
        }
        portalProcess.tick();
        if (portalProcess.getPortalTime() < getPortalWaitTime() || !canUsePortal(false)) {
            return;
        }
        BlockPos entry = portalProcess.getEntryPosition();
        net.minecraft.world.level.block.Block block = server.getBlockState(entry).getBlock();
        net.minecraft.world.level.portal.TeleportTransition transition = block instanceof net.minecraft.world.level.block.NetherPortalBlock nether
                ? nether.getPortalDestination(server, this, entry)
                : block instanceof net.minecraft.world.level.block.EndPortalBlock end ? end.getPortalDestination(server, this, entry) : null;
        if (transition != null) {
            setPortalCooldown();
            teleport(transition);
        }
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    /**
     * This stub overwrites the reason on each call and does not tell the level, so the entity
     * stays in it. Minecraft keeps the first reason set and notifies the level so the entity is
     * dropped from it.
     */
    public void remove(RemovalReason reason) {
        removalReason = reason;
        stopRiding();
        ejectPassengers();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public void handleEntityEvent(byte id) {
    }

    /** Struck by lightning: set burning for 8 seconds and hurt by 5. */
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        setRemainingFireTicks(Math.max(getRemainingFireTicks(), 160));
        hurtServer(level, damageSources().lightningBolt(), 5.0f);
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level instanceof ServerLevel server ? server.damageSources() : new net.minecraft.world.damagesource.DamageSources();
    }

    /** Takes damage on the server; plain entities take none. */
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    public final boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    /** A sound from the entity, heard around it. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // This stub always plays the sound in the NEUTRAL source and ignores whether the entity is
        // silent. Minecraft's Entity plays nothing for silent entities and uses the entity's own
        // sound source.
        level().playSound(null, getX(), getY(), getZ(), sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }

    public void playSound(SoundEvent sound) {
        playSound(sound, 1.0f, 1.0f);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0f);
    }

    /** Drops the stack as an item at the entity's feet raised by the offset. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        // This stub adds the item without a pickup delay. Minecraft sets the default pickup delay
        // on the dropped item before adding it.
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    /** A player's click on this entity; plain entities do nothing with it. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, Vec3 location) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Checked each tick on the server; mobs far from every player go away. */
    public void checkDespawn() {
    }

    public boolean isPickable() {
        // True for every entity in this stub. Minecraft's base Entity returns false, and
        // subclasses that can be targeted override it.
        return true;
    }

    public boolean isPushable() {
        return false;
    }

    /** A player touches this entity. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    // Saving

    /** Saves the entity with its type id. */
    public boolean save(ValueOutput output) {
        // This stub always writes and returns true. Minecraft returns false and writes nothing for
        // removed entities and for types that are not saved, such as players.
        output.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        // Riders are not written here, so a reload loses them. Minecraft also saves passengers,
        // along with further flags such as silent and glowing.
        output.store("Pos", Vec3.CODEC, position);
        output.store("Motion", Vec3.CODEC, deltaMovement);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("Air", airSupply);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("Invisible", invisible);
        output.putBoolean("NoGravity", noGravity);
        output.putInt("PortalCooldown", portalCooldown);
        output.putDouble("fall_distance", fallDistance);
        if (customName != null) {
            output.store("CustomName", ComponentSerialization.CODEC, customName);
        }
        output.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("Pos", Vec3.CODEC).ifPresent(this::setPos);
        input.read("Motion", Vec3.CODEC).ifPresent(this::setDeltaMovement);
        yRot = input.getFloatOr("Yaw", 0.0f);
        xRot = input.getFloatOr("Pitch", 0.0f);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        remainingFireTicks = input.getIntOr("Fire", 0);
        airSupply = input.getIntOr("Air", 300);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        invisible = input.getBooleanOr("Invisible", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        portalCooldown = input.getIntOr("PortalCooldown", 0);
        fallDistance = input.getDoubleOr("fall_distance", 0.0);
        customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
        tags.clear();
        input.read("Tags", Codec.STRING.listOf()).ifPresent(tags::addAll);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
