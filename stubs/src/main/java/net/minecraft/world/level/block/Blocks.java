// Stand-in for Minecraft's Blocks: those the flat worlds are made of.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

/**
 * Only these seven blocks exist here; Minecraft's Blocks registers hundreds.
 */
public final class Blocks {
    public static final Block AIR = new Block(0.0F, false, FluidState.EMPTY);
    public static final Block BEDROCK = new Block(-1.0F, true, FluidState.EMPTY);
    public static final Block STONE = new Block(1.5F, true, FluidState.EMPTY);
    public static final Block SNOW_BLOCK = new Block(0.2F, true, FluidState.EMPTY);
    public static final Block NETHERRACK = new Block(0.4F, true, FluidState.EMPTY);
    public static final Block WATER = new Block(100.0F, false, FluidState.WATER);
    public static final Block LAVA = new Block(100.0F, false, FluidState.LAVA);
}
