// Stand-in for Minecraft's Path: block nodes in a straight line, and whether they reach the goal.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class Path {
    private final List<BlockPos> nodes;
    private final boolean reachesGoal;

    public Path(List<BlockPos> nodes, boolean reachesGoal) {
        this.nodes = nodes;
        this.reachesGoal = reachesGoal;
    }

    public boolean canReach() {
        return reachesGoal;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public BlockPos getNode(int index) {
        return nodes.get(index);
    }
}
