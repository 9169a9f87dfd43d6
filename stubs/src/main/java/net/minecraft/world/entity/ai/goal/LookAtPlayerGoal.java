// Stand-in for Minecraft's LookAtPlayerGoal: the mob looks at the nearest entity of a kind within a distance.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
    }

    /**
     * Checked every tick here, unlike Minecraft, where the goal starts only on a small random
     * chance and then keeps looking a while.
     */
    @Override
    public boolean canUse() {
        lookAt = null;
        for (LivingEntity entity : mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance), e -> e != mob && e.isAlive())) {
            if (mob.distanceTo(entity) <= lookDistance && (lookAt == null || mob.distanceToSqr(entity) < mob.distanceToSqr(lookAt))) {
                lookAt = entity;
            }
        }
        return lookAt != null;
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(lookAt, 10.0F, 40.0F);
    }
}
