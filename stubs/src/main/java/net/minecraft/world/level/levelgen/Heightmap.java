// Stand-in for Minecraft's Heightmap: here every heightmap is the first air above the top non-air block.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
