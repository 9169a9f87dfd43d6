// Stand-in for Minecraft's VoxelShape: blocks here are either a full cube or nothing.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
