// Stand-in for Minecraft's Mob: goals, navigation, look and jump control, a target, pathfinding
// malus, ambient sounds and persistence.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected int xpReward;
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl();
    private final JumpControl jumpControl = new JumpControl();
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean jumping;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        pathfindingMalus.put(PathType.LAVA, -1.0F);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    protected void registerGoals() {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    /** A negative malus makes such cells impassable. */
    public float getPathfindingMalus(PathType type) {
        return pathfindingMalus.getOrDefault(type, 0.0F);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return !isPersistenceRequired();
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (level().isClientSide() || !isAlive()) {
            return;
        }
        // Plays exactly once per interval here, unlike Minecraft, where each tick draws a growing
        // chance and the timer restarts at minus the interval.
        if (++ambientSoundTime >= getAmbientSoundInterval()) {
            ambientSoundTime = 0;
            SoundEvent sound = getAmbientSound();
            if (sound != null) playSound(sound, 1.0F, 1.0F);
        }
        goalSelector.tick();
        navigation.tick();
        if (jumping && onGround()) {
            setDeltaMovement(getDeltaMovement().x, 0.42D, getDeltaMovement().z);
        }
        jumping = false;
    }

    public final class LookControl {
        /** Turns the head toward the entity by at most maxYaw degrees. */
        public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
            // maxPitch is ignored and the head turns at once, unlike Minecraft's LookControl,
            // which stores the target and turns yaw and pitch on the mob's tick.
            float yaw = (float) Math.toDegrees(Math.atan2(entity.getZ() - getZ(), entity.getX() - getX())) - 90.0F;
            setYHeadRot(Mth.approachDegrees(getYHeadRot(), yaw, maxYaw));
        }
    }

    public final class JumpControl {
        /** The mob jumps at its next step if it is on the ground. */
        public void jump() {
            jumping = true;
        }
    }
}
