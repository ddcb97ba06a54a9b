/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A slime-like cube: its size sets its health and damage; any but the smallest hurts what it touches. */
public abstract class AbstractCubeMob extends Mob implements Enemy {
    private int size = 1;

    protected AbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Level level) {
        super(type, level);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size, boolean resetHealth) {
        this.size = Math.clamp(size, 1, 127);
        // Unlike Minecraft, movement speed does not change with size.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) {
            setHealth(getMaxHealth());
        }
    }

    /** A new cube is of size 1, 2 or 4, at full health. */
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.EntitySpawnReason reason, net.minecraft.world.entity.SpawnGroupData data) {
        // Minecraft may raise the size one step with difficulty; here it never does.
        setSize(1 << getRandom().nextInt(3), true);
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    public float getBbWidth() {
        return 0.52f * size;
    }

    @Override
    public float getBbHeight() {
        return 0.52f * size;
    }

    /** Touched by an entity: an iron golem is hurt as a player is. */
    @Override
    public void push(Entity entity) {
        super.push(entity);
        if (entity instanceof IronGolem golem && canDealDamage()) {
            dealDamage(golem);
        }
    }

    /** A player who touches the cube takes its damage. */
    @Override
    public void playerTouch(Player player) {
        if (canDealDamage()) {
            dealDamage(player);
        }
    }

    protected boolean canDealDamage() {
        return size > 1 && isAlive();
    }

    protected float getAttackDamage() {
        return (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    protected void dealDamage(LivingEntity target) {
        if (level() instanceof ServerLevel server && isAlive() && distanceToSqr(target) < 0.6 * size * 0.6 * size + 1.0 && hasLineOfSight(target)) {
            target.hurtServer(server, server.damageSources().mobAttack(this), getAttackDamage());
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Size", size - 1);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setSize(input.getIntOr("Size", 0) + 1, false);
        super.readAdditionalSaveData(input);
    }
}
