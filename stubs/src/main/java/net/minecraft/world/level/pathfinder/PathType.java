// Stand-in for Minecraft's PathType: the kinds of cell a mob can be given a pathfinding malus for.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WATER,
    WATER_BORDER,
    LAVA
}
