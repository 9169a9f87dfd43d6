// Stand-in for Minecraft's FluidState: no fluid, or a water or lava source.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState(FluidTags.WATER);
    public static final FluidState LAVA = new FluidState(FluidTags.LAVA);
    private final Identifier tag;

    private FluidState(Identifier tag) {
        this.tag = tag;
    }

    public boolean isEmpty() {
        return tag == null;
    }

    public boolean is(Identifier fluidTag) {
        return fluidTag.equals(tag);
    }

    /** A source fills 8/9 of its block. */
    public float getHeight(Level level, BlockPos pos) {
        return isEmpty() ? 0.0F : 8.0F / 9.0F;
    }
}
