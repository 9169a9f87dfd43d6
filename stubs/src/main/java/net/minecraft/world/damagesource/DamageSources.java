// Stand-in for Minecraft's DamageSources: makes the damage sources used here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mob);
    }

    public DamageSource generic() {
        return new DamageSource(null);
    }
}
