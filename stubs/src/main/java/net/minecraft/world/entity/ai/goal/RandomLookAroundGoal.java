// Stand-in for Minecraft's RandomLookAroundGoal: now and then the mob turns its head a random way.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextFloat() < 0.02F;
    }

    @Override
    public void tick() {
        mob.setYHeadRot(mob.getYHeadRot() + (mob.getRandom().nextFloat() - 0.5F) * 90.0F);
    }
}
