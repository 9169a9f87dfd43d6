// Stand-in for Minecraft's Block: its destroy speed, whether it is a solid cube, and its fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    public final float destroySpeed;
    public final boolean solid;
    public final FluidState fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(float destroySpeed, boolean solid, FluidState fluid) {
        this.destroySpeed = destroySpeed;
        this.solid = solid;
        this.fluid = fluid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
