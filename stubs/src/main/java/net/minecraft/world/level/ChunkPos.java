// Stand-in for Minecraft's ChunkPos: packs chunk coordinates into one key.
package net.minecraft.world.level;

public final class ChunkPos {
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
