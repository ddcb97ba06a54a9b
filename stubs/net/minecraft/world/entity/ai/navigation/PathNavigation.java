/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Navigation: the path is the blocks on the straight line to the target where a walker gets along
 * it, and otherwise a short way around over standable blocks, ending at the reachable block nearest
 * the target; it reaches when the end can be stood on.
 */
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
        } else if (!straightReaches(start, nodes, target, accuracy)) {
            nodes = around(start, target, accuracy);
        }
        // A path reaches when it ends at the target or beside it; with an accuracy, ending within it
        // is enough (a bed, a workstation).
        Node end = nodes.getLast();
        boolean arrives = Math.max(Math.abs(end.x - target.getX()), Math.max(Math.abs(end.y - target.getY()), Math.abs(end.z - target.getZ()))) <= Math.max(1, accuracy);
        return new Path(nodes, target, arrives && (isStableDestination(target) || accuracy > 0 && BlockPos.betweenClosedStream(
                target.offset(-accuracy, -accuracy, -accuracy), target.offset(accuracy, accuracy, accuracy)).anyMatch(this::isStableDestination)));
    }

    /** A path to the nearest of the targets (null when there are none). */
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

    /**
     * Walks the line column by column, stepping up one block or falling: it reaches when it ends at
     * the target's height (within the accuracy), or stops beside a target that stands in its way.
     */
    private boolean straightReaches(BlockPos start, List<Node> line, BlockPos target, int accuracy) {
        int y = start.getY();
        for (Node node : line) {
            BlockPos at = new BlockPos(node.x, y, node.z);
            if (!clear(at)) {
                if (!clear(at.above()) || !passable(at.above(2))) {
                    return node.x == target.getX() && node.z == target.getZ() && Math.abs(y - target.getY()) <= 1;
                }
                at = at.above();
            }
            for (int fall = 0; fall < 64 && !level.getBlockState(at.below()).isSolid() && level.getFluidState(at).isEmpty(); fall++) {
                at = at.below();
            }
            y = at.getY();
        }
        return Math.abs(y - target.getY()) <= Math.max(1, accuracy);
    }

    /**
     * The shortest way over standable blocks (a step up one block with headroom, a drop of up to
     * three) to the target or within the accuracy of it; where none is found, the way to the
     * reached block nearest the target.
     */
    private List<Node> around(BlockPos start, BlockPos target, int accuracy) {
        record Open(BlockPos pos, int cost, int estimate) {
        }
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> cost = new HashMap<>(Map.of(start, 0));
        PriorityQueue<Open> open = new PriorityQueue<>(Comparator.comparingInt(Open::estimate));
        open.add(new Open(start, 0, start.distManhattan(target)));
        BlockPos best = start;
        for (int visited = 0; !open.isEmpty() && visited < 1024; visited++) {
            Open at = open.poll();
            BlockPos pos = at.pos();
            if (at.cost() > cost.get(pos)) {
                continue;
            }
            if (pos.distSqr(target) < best.distSqr(target)) {
                best = pos;
            }
            if (pos.equals(target) || accuracy > 0 && Math.max(Math.abs(pos.getX() - target.getX()), Math.max(Math.abs(pos.getY() - target.getY()),
                    Math.abs(pos.getZ() - target.getZ()))) <= accuracy) {
                best = pos;
                break;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = step(pos, pos.relative(direction), target);
                if (next != null && cost.getOrDefault(next, Integer.MAX_VALUE) > at.cost() + 1) {
                    cost.put(next, at.cost() + 1);
                    cameFrom.put(next, pos);
                    open.add(new Open(next, at.cost() + 1, at.cost() + 1 + next.distManhattan(target)));
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (BlockPos pos = best; pos != null && (!pos.equals(start) || nodes.isEmpty()); pos = cameFrom.get(pos)) {
            nodes.addFirst(new Node(pos.getX(), pos.getY(), pos.getZ()));
        }
        return nodes;
    }

    /** Where a walker from the block ends in the column beside it: level, one step up, or up to three down (null: no way). */
    private BlockPos step(BlockPos from, BlockPos side, BlockPos target) {
        if (stands(side, target)) {
            return side;
        }
        if (!clear(side)) {
            return stands(side.above(), target) && passable(from.above(2)) ? side.above() : null;
        }
        for (int drop = 1; drop <= 3 && clear(side.below(drop)); drop++) {
            if (stands(side.below(drop), target)) {
                return side.below(drop);
            }
        }
        return null;
    }

    private boolean stands(BlockPos pos, BlockPos target) {
        return clear(pos) && (pos.equals(target) || level.getBlockState(pos.below()).isSolid() || !level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.below()).isEmpty());
    }

    /** Room for the mob's body: its feet block, and its head block when it is taller than one. */
    private boolean clear(BlockPos pos) {
        return passable(pos) && (mob.getBbHeight() <= 1.0f || passable(pos.above()));
    }

    /** Free, or a wooden door, fence gate or wooden trapdoor that a walker opens. */
    private boolean passable(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isSolid() || state.getBlock() instanceof DoorBlock && state.is(BlockTags.WOODEN_DOORS)
                || state.getBlock() instanceof FenceGateBlock || state.getBlock() instanceof TrapDoorBlock && state.is(BlockTags.WOODEN_TRAPDOORS);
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
