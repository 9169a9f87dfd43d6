// Stand-in for Minecraft's BlockState: a block as it stands in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        return block.fluid;
    }

    /**
     * Any face of a solid block counts as sturdy here; Minecraft tests that face's actual shape.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return block.solid;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.destroySpeed;
    }
}
