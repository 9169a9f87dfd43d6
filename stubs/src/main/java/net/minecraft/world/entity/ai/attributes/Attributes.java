// Stand-in for Minecraft's Attributes: the attribute ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/**
 * Plain ids here, unlike Minecraft, where each attribute is a registered holder.
 */
public final class Attributes {
    public static final Identifier MAX_HEALTH = Identifier.withDefaultNamespace("max_health");
    public static final Identifier MOVEMENT_SPEED = Identifier.withDefaultNamespace("movement_speed");
    public static final Identifier ATTACK_DAMAGE = Identifier.withDefaultNamespace("attack_damage");
    public static final Identifier FOLLOW_RANGE = Identifier.withDefaultNamespace("follow_range");
    public static final Identifier KNOCKBACK_RESISTANCE = Identifier.withDefaultNamespace("knockback_resistance");
    public static final Identifier ARMOR = Identifier.withDefaultNamespace("armor");
}
