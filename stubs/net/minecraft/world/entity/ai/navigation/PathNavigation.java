/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: the path is the blocks on the line to the target; it reaches when the end can be stood on. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private boolean stuck;
    private int progressTicks;
    private Vec3 progressPos = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(BlockPos target, int accuracy) {
        BlockPos start = mob.blockPosition();
        List<Node> nodes = new ArrayList<>();
        int steps = Math.max(Math.abs(target.getX() - start.getX()), Math.abs(target.getZ() - start.getZ()));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node((int) Math.round(start.getX() + (target.getX() - start.getX()) * t), target.getY() > start.getY() && i == steps ? target.getY() : (int) Math.round(start.getY() + (target.getY() - start.getY()) * t),
                    (int) Math.round(start.getZ() + (target.getZ() - start.getZ()) * t)));
        }
        if (nodes.isEmpty()) {
            nodes.add(new Node(target.getX(), target.getY(), target.getZ()));
        }
        // With an accuracy, ending beside the target is enough (a bed, a workstation).
        return new Path(nodes, target, isStableDestination(target) || accuracy > 0 && BlockPos.betweenClosedStream(
                target.offset(-accuracy, -accuracy, -accuracy), target.offset(accuracy, accuracy, accuracy)).anyMatch(this::isStableDestination));
    }

    /** A straight path to the nearest of the targets (null when there are none). */
    public Path createPath(java.util.Set<BlockPos> targets, int accuracy) {
        BlockPos from = mob.blockPosition();
        return targets.stream().min(java.util.Comparator.comparingDouble(pos -> pos.distSqr(from))).map(pos -> createPath(pos, accuracy)).orElse(null);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    /** A block is standable when it is free and has a solid block under it. */
    protected boolean isStableDestination(BlockPos pos) {
        return !level.getBlockState(pos).isSolid() && level.getBlockState(pos.below()).isSolid();
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        path = newPath;
        speedModifier = speed;
        stuck = false;
        progressTicks = 0;
        progressPos = mob.position();
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public Path getPath() {
        return path;
    }

    public BlockPos getTargetPos() {
        return path == null ? null : path.getTarget();
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
    }

    /** The last path was given up because the mob made (almost) no way for 100 ticks. */
    public boolean isStuck() {
        return stuck;
    }

    public void setSpeedModifier(double speed) {
        speedModifier = speed;
    }

    public boolean canOpenDoors() {
        return true;
    }

    public void setCanOpenDoors(boolean open) {
    }

    public void setCanFloat(boolean canFloat) {
    }

    /** Steers toward the next node; a reached node moves the path on. */
    public void tick() {
        if (isDone()) {
            return;
        }
        if (++progressTicks >= 100) {
            progressTicks = 0;
            if (mob.position().distanceToSqr(progressPos) < 0.25) {
                stuck = true;
                stop();
                return;
            }
            progressPos = mob.position();
        }
        Vec3 next = path.getEntityPosAtNode(mob, path.getNextNodeIndex());
        if (mob.position().horizontalDistanceSqr() >= 0 && new Vec3(mob.getX(), next.y, mob.getZ()).distanceToSqr(next) < 0.25) {
            path.advance();
            if (isDone()) {
                return;
            }
            next = path.getEntityPosAtNode(mob, path.getNextNodeIndex());
        }
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }
}
