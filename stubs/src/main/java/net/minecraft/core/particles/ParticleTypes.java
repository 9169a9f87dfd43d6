// Stand-in for Minecraft's ParticleTypes: the particle ids the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final Identifier TOTEM_OF_UNDYING = Identifier.withDefaultNamespace("totem_of_undying");
    public static final Identifier CLOUD = Identifier.withDefaultNamespace("cloud");
    public static final Identifier ANGRY_VILLAGER = Identifier.withDefaultNamespace("angry_villager");
}
