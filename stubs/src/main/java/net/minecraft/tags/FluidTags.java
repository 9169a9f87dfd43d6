// Stand-in for Minecraft's FluidTags: the fluid tags, by id.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public final class FluidTags {
    public static final Identifier WATER = Identifier.withDefaultNamespace("water");
    public static final Identifier LAVA = Identifier.withDefaultNamespace("lava");
}
