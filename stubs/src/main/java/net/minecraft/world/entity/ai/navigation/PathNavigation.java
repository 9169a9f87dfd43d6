// Stand-in for Minecraft's PathNavigation: straight paths of block nodes, walked at movement speed x
// speed modifier blocks per tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Path path;
    private int nextNode;
    private double speedModifier = 1.0D;
    private boolean canFloat;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** A floating mob rises while its eyes are in a fluid. */
    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public boolean isDone() {
        return path == null || nextNode >= path.getNodeCount();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
    }

    /**
     * The nodes run in a straight line from the mob's block to the goal and stop before the first
     * one its body cannot stand in. The path reaches the goal when its end is within reach of it.
     */
    public Path createPath(BlockPos goal, int reach) {
        BlockPos start = mob.blockPosition();
        int dx = goal.getX() - start.getX();
        int dy = goal.getY() - start.getY();
        int dz = goal.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<BlockPos> nodes = new ArrayList<>();
        BlockPos end = start;
        for (int i = 1; i <= steps; i++) {
            BlockPos node = start.offset(Math.round((float) dx * i / steps), Math.round((float) dy * i / steps), Math.round((float) dz * i / steps));
            if (blocked(node)) break;
            nodes.add(node);
            end = node;
        }
        int distance = Math.abs(goal.getX() - end.getX()) + Math.abs(goal.getY() - end.getY()) + Math.abs(goal.getZ() - end.getZ());
        return new Path(nodes, distance <= reach);
    }

    public Path createPath(Entity target, int reach) {
        return createPath(target.blockPosition(), reach);
    }

    private boolean blocked(BlockPos node) {
        Level level = mob.level();
        if (level.getFluidState(node).is(FluidTags.LAVA) && mob.getPathfindingMalus(PathType.LAVA) < 0.0F) {
            return true;
        }
        for (int up = 0; up < Math.ceil(mob.getBbHeight()); up++) {
            BlockPos pos = node.above(up);
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return true;
        }
        return false;
    }

    public boolean moveTo(Path path, double speedModifier) {
        this.path = path;
        this.nextNode = 0;
        this.speedModifier = speedModifier;
        return !isDone();
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speedModifier);
    }

    public boolean moveTo(Entity target, double speedModifier) {
        return moveTo(createPath(target, 1), speedModifier);
    }

    /** Steers the mob toward its next node, and jumps when the node is higher or a block is in the way. */
    public void tick() {
        Vec3 motion = mob.getDeltaMovement();
        Vec3 eyes = mob.getEyePosition();
        if (canFloat && !mob.level().getFluidState(BlockPos.containing(eyes.x, eyes.y, eyes.z)).isEmpty()) {
            motion = new Vec3(motion.x, Math.max(motion.y, 0.04D), motion.z);
        }
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        while (!isDone()) {
            BlockPos node = path.getNode(nextNode);
            double dx = node.getX() + 0.5D - mob.getX();
            double dz = node.getZ() + 0.5D - mob.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Nodes closer than this tick's step are passed on the way to a farther one.
            if (distance < 0.3D || distance < speed && nextNode < path.getNodeCount() - 1) {
                nextNode++;
                continue;
            }
            double step = Math.min(distance, speed);
            motion = new Vec3(dx / distance * step, motion.y, dz / distance * step);
            if ((mob.horizontalCollision || node.getY() > mob.getY() + 0.5D) && mob.onGround()) {
                mob.getJumpControl().jump();
            }
            break;
        }
        mob.setDeltaMovement(motion);
    }
}
