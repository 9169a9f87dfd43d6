/*
 * Defines an unkillable, persistent pathfinding mob. While calm it follows the nearest eligible
 * player. Once provoked it goes through a 200-tick tantrum and a 200-tick scream, then chases and
 * strikes its chosen target at a speed that eases upward over time. All behaviour runs from the
 * server side of tick, which counts down cooldowns, heals, and then takes either the calm branch
 * or the angry branch; both branches share the navigation, stuck-detection, water-escape,
 * fluid-float and protective helpers. Lethal damage, die and KILLED/DISCARDED removal all refill
 * health, so only forceKill actually retires the entity. The mob's state is saved to the entity
 * tag and restored on load.
 */
package com.telmedex.happyguy.entity;

import com.telmedex.happyguy.HappyGuyMod;
import com.telmedex.happyguy.HappyGuyWorldData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * The client side of tick only advances the attack animation counter, which handleEntityEvent
 * starts; every decision and every piece of movement state below is server-side.
 */
public class HappyGuyEntity extends PathfinderMob {

    /**
     * Synced so clients can read isAngry and the texture stage; calmDown and the first provoke are
     * the only places that flip it in normal play.
     */
    private static final EntityDataAccessor<Boolean> ANGRY = SynchedEntityData.defineId(HappyGuyEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts ticks since the mob was provoked. It advances only while the angry branch of tick
     * runs, and the phase checks and texture stage read it.
     */
    private static final EntityDataAccessor<Integer> RAGE_TICKS = SynchedEntityData.defineId(HappyGuyEntity.class, EntityDataSerializers.INT);

    /**
     * The tantrum covers rage ticks 0 to 199.
     */
    private static final int TANTRUM_TICKS = 200;
    /**
     * The scream covers rage ticks 200 to 399.
     */
    private static final int SCREAM_TICKS = 200;
    /**
     * Chasing and attacking are allowed only from rage tick 400.
     */
    private static final int CHASE_READY_TICKS = TANTRUM_TICKS + SCREAM_TICKS;
    /**
     * 3600 ticks is where rampSpeed reaches full speed. It also caps distantPursuitTicks and
     * limits RAGE_TICKS to 400 + 3600.
     */
    private static final int MAX_RAMP_TICKS = 20 * 180; // aggressive escalation ramp cap (3 minutes)

    /**
     * Beyond 75 blocks the calm mode counts as distant pursuit and ramps up its speed, and the
     * chunk key set widens to 3x3; the value matches the FOLLOW_RANGE attribute.
     */
    private static final double STALK_RADIUS = 75.0;
    /**
     * Targets farther than 96 blocks are approached through an intermediate waypoint from
     * moveToLongRangeWaypoint rather than through one direct path.
     */
    private static final double LONG_RANGE_PATH_THRESHOLD = 96.0;
    /**
     * Targets more than 2048 blocks away in the same level trigger a teleport to a spot near them.
     */
    private static final double LEAPFROG_DISTANCE = 2048.0;

    // -1 = no attack animation playing
    private int attackAnimationTicks = -1;

    /**
     * UUID of the entity being followed or hunted. It is re-resolved every tick, so it survives
     * saves and dimension changes; when it is null, updatePursuitChunkTickets drops all chunk
     * keys.
     */
    private UUID chosenTarget;
    /**
     * Counts server ticks up to 10 between heals.
     */
    private int regenTick;
    /**
     * The tick-decremented cooldowns below (block break, reconstitute, attack, reservation,
     * obstacle replan, relocate, stalk roam) all fall by one per server tick and stop at zero.
     */
    private int blockBreakCooldown;
    private int reconstituteCooldown;
    private int attackCooldown;
    /**
     * Unlike the tick-level cooldowns, this one is decremented only inside calmFollow,
     * pursueUsingNavigation and handleProtectiveBehavior, so it pauses while none of them runs.
     */
    private int repathCooldown;
    /**
     * Decremented only by sampleCalmStuck and pursueUsingNavigation. At zero, one movement sample
     * is taken and the counter is reset to 20.
     */
    private int stuckSampleCooldown;
    /**
     * Counts consecutive blocked samples; two in a row (about 40 ticks) force a replan.
     */
    private int stuckSamples;
    /**
     * Target position at the last repath. A target that has moved more than 4 blocks from it
     * forces a new path before the cooldown ends.
     */
    private Vec3 lastPathTarget;
    /**
     * Own position at the last stuck sample. Moving less than about 0.35 blocks (squared distance
     * 0.12) counts as stationary.
     */
    private Vec3 lastStuckPosition;
    /**
     * Navigation speed modifier, from 1.0 up to 2.45 via rampSpeed; the fluid steering also scales
     * its angry swim speed from it.
     */
    private double pursuitSpeed = 1.0D;
    /**
     * Dry block that water-escape mode swims toward; it is re-picked every 40 ticks or whenever it
     * stops being a valid dry spot.
     */
    private BlockPos waterExitTarget;
    private int waterExitSearchCooldown;
    private int reservationUpdateCooldown;
    private int waterProgressSampleCooldown;
    /**
     * Stall score built up 20 points per stalled water sample; 80 switches on waterEscapeMode.
     */
    private int waterStallTicks;
    private Vec3 lastWaterSamplePosition;
    /**
     * While set, the normal pursuit is suspended and applyFluidMovement steers toward
     * waterExitTarget instead; resetWaterStuckState is the only place that clears it.
     */
    private boolean waterEscapeMode;
    private int obstacleReplanCooldown;
    /**
     * Ticks spent beyond STALK_RADIUS in calm mode, feeding rampSpeed; it resets to 0 as soon as
     * the player is within range.
     */
    private int distantPursuitTicks;
    private int longDistanceRelocateCooldown;
    private int stalkRoamCooldown;
    /**
     * True when the target is a player. Player hunts wait in place when the target is missing
     * instead of calming down.
     */
    private boolean playerHunt;
    /**
     * Level that the pursuitTicketChunks keys belong to; a change of level clears the keys.
     */
    private ServerLevel pursuitTicketLevel;
    /**
     * Packed chunk keys around the mob: at most 9 (a 3x3 area), which is why the save writes at
     * most nine.
     */
    private final Set<Long> pursuitTicketChunks = new HashSet<>();
    
    // Protective behavior - targets mobs that attack the player
    private LivingEntity protectiveTarget = null;
    /**
     * Persisted form of the protective target, so it can be re-resolved after loading, when only
     * the UUID is known.
     */
    private UUID protectiveTargetUuid = null;
    /**
     * Counts down from 600 after a protective target is chosen; reaching zero drops the target,
     * and a new one can only be chosen while it is zero.
     */
    private int protectiveCooldown = 0;
    /**
     * handleProtectiveBehavior multiplies and then divides by the movement speed attribute, so the
     * effective navigation modifier is exactly 3.5.
     */
    private static final double PROTECTIVE_SPEED_MULTIPLIER = 3.5D;

    /**
     * Grants no experience and is never despawned. Floating lets navigation keep the mob at the
     * surface of fluids, which applyFluidMovement also enforces by hand.
     */
    public HappyGuyEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        this.getNavigation().setCanFloat(true);
        // Let pathing treat water and lava cells as traversable instead of hard blockers.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        this.setPathfindingMalus(PathType.LAVA, 0.0F);
    }

    /**
     * 160 health with 12 armour and full knockback resistance. Health only matters for healing and
     * restore timing, because lethal damage is reversed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 160.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.45D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.FOLLOW_RANGE, 75.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 12.0D);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return HappyGuyMod.HAPPY_GUY_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return HappyGuyMod.HAPPY_GUY_HURT.get();
    }

    /**
     * Uses the reconstitute sound as the death sound, since dying is turned into an instant
     * restore.
     */
    @Override
    protected SoundEvent getDeathSound() {
        return HappyGuyMod.HAPPY_GUY_RECONSTITUTE.get();
    }

    /**
     * Interval value used by the base mob's ambient sound timing.
     */
    @Override
    public int getAmbientSoundInterval() {
        return 800;
    }

    /**
     * Registers the two synced values with their calm defaults: not angry, zero rage.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANGRY, false);
        builder.define(RAGE_TICKS, 0);
    }

    public boolean isAngry() {
        return this.entityData.get(ANGRY);
    }

    public int getRageTicks() {
        return this.entityData.get(RAGE_TICKS);
    }

    /**
     * True only for rage ticks 0 to 199 while angry.
     */
    public boolean isTantrumPhase() {
        return this.isAngry() && this.getRageTicks() < TANTRUM_TICKS;
    }

    /**
     * True for rage ticks 200 to 399 while angry, the window in which scream sounds play.
     */
    public boolean isScreamPhase() {
        int rage = this.getRageTicks();
        return this.isAngry() && rage >= TANTRUM_TICKS && rage < CHASE_READY_TICKS;
    }

    /**
     * Divides rage ticks by 25 and clamps to 0–8, so the stage reaches its top at rage 200, the
     * end of the tantrum; for example rage 130 gives stage 5. A calm mob reports 0.
     */
    public int getTransformationTextureStage() {
        if (!this.isAngry()) return 0;
        return net.minecraft.util.Mth.clamp(this.getRageTicks() / 25, 0, 8);
    }

    /**
     * A stored target that has died counts as none here, even before tick clears it.
     */
    public boolean hasProtectiveTarget() {
        return this.protectiveTarget != null && this.protectiveTarget.isAlive();
    }

    /**
     * Only looking goals are registered; all movement is set directly by tick and its helpers, not
     * by goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    /**
     * Ignores null or dead attackers. The first provoke resets rage and pursuit state and plays
     * the transform sound; later provokes while already angry only switch the target and keep the
     * current rage count.
     */
    private void provoke(LivingEntity attacker) {
        if (!(attacker != null && attacker.isAlive())) {
            return;
        }
        if (!this.isAngry()) {
            this.entityData.set(ANGRY, true);
            this.entityData.set(RAGE_TICKS, 0);
            this.pursuitSpeed = 1.0D;
            this.repathCooldown = 0;
            this.stuckSamples = 0;
            this.lastPathTarget = null;
            this.lastStuckPosition = this.position();
            this.level().playSound(null, this.blockPosition(), HappyGuyMod.HAPPY_GUY_TRANSFORM.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.6F, 0.82F);
        }

        // The target is stored by UUID so resolveTarget can find it again in any level.
        this.chosenTarget = attacker.getUUID();
        this.playerHunt = attacker instanceof Player;
        this.setTarget(attacker);
    }

    /**
     * Public entry point to provoke for callers outside this class; it applies the same null and
     * liveness checks.
     */
    public void provokeFromCommand(LivingEntity target) {
        this.provoke(target);
    }

    /**
     * Each server tick follows the same order: restore health, count down cooldowns, refresh world
     * data, heal, update protective state, then run either the calm branch or the angry branch.
     * Every branch ends by applying fluid movement or returning early.
     */
    @Override
    public void tick() {
        // Restoring before super.tick means the base tick starts from full health.
        if (!this.level().isClientSide() && this.getHealth() <= 0F) {
            this.restoreFromLethalBypass();
        }
        super.tick();

        // Clients only play the 13-tick attack animation; they return before any server logic.
        if (this.level().isClientSide()) {
            if (this.attackAnimationTicks >= 0) {
                if (++this.attackAnimationTicks >= 13) {
                    this.attackAnimationTicks = -1;
                }
            }
            return;
        }

        // Enforce invulnerability guarantee every server tick.
        if (this.getHealth() <= 0F) {
            this.restoreFromLethalBypass();
        }

        if (this.blockBreakCooldown > 0) {
            this.blockBreakCooldown--;
        }
        if (this.reconstituteCooldown > 0) {
            this.reconstituteCooldown--;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.reservationUpdateCooldown > 0) {
            this.reservationUpdateCooldown--;
        }
        if (this.obstacleReplanCooldown > 0) {
            this.obstacleReplanCooldown--;
        }
        if (this.longDistanceRelocateCooldown > 0) {
            this.longDistanceRelocateCooldown--;
        }
        if (this.stalkRoamCooldown > 0) {
            this.stalkRoamCooldown--;
        }

        // Every 20 ticks the mob re-registers itself with the world data.
        if (this.reservationUpdateCooldown == 0 && this.level() instanceof ServerLevel sl) {
            HappyGuyWorldData.get(sl.getServer()).trackIfAvailable(this);
            this.reservationUpdateCooldown = 20;
        }

        // Heals every 10 ticks: 2.5 health while calm (5 per second) and 1.25 while angry (2.5 per
        // second). From 1 health, a calm mob refills its 160 in about 32 seconds.
        if (++this.regenTick >= 10) {
            this.regenTick = 0;
            if (this.getHealth() < this.getMaxHealth()) {
                this.heal(this.isAngry() ? 1.25F : 2.5F);
            }
        }

        // Protective behavior cooldown: drop the protective target when it runs out
        if (this.protectiveCooldown > 0) {
            // Once 600 ticks have passed since a protective target was chosen, the target is
            // dropped even if it is still alive.
            this.protectiveCooldown--;
            if (this.protectiveCooldown == 0) {
                this.protectiveTarget = null;
                this.protectiveTargetUuid = null;
            }
        }
        
        // Restore protective target from UUID if needed
        if (this.protectiveTarget == null && this.protectiveTargetUuid != null && this.level() instanceof ServerLevel serverLevel) {
            // After loading, only the UUID is known. If the entity is not found alive in this
            // level, the UUID is discarded.
            Entity entity = serverLevel.getEntity(this.protectiveTargetUuid);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                this.protectiveTarget = living;
            } else {
                this.protectiveTargetUuid = null;
            }
        }

        // The calm branch always returns before the angry logic below.
        if (!this.isAngry()) {
            Player nearest = this.findNearestPlayerForTracking();
            if (nearest != null) {
                if (isPlayerWearingHappyGuyHead(nearest)) {
                    this.updatePursuitChunkTickets(null);
                    this.getNavigation().stop();
                    this.applyFluidMovement(null);
                    return;
                }

                // Locking onto the nearest player also makes it the fallback that
                // findNearestPlayerForTracking uses when nobody is in this level.
                this.chosenTarget = nearest.getUUID();
                this.playerHunt = true;

                // Only the locked or fallback player can be in another level. The mob then keeps
                // its chunk keys and tries a transfer, which succeeds at most once per 20 ticks.
                if (nearest.level() != this.level()) {
                    this.updatePursuitChunkTickets(nearest);
                    if (nearest instanceof ServerPlayer) {
                        this.transferToTargetDimension((ServerPlayer) nearest);
                    }
                    return;
                }

                // Chunk keys and water stall tracking are updated before any movement decision, so
                // the escape mode check below sees this tick's sample.
                this.updatePursuitChunkTickets(nearest);
                this.updateWaterStuckState(nearest);
                
                // Check for protective behavior target when player is under attack
                if (this.protectiveTarget == null && this.protectiveCooldown == 0) {
                    // Only runs when no protective target is active and the protective cooldown
                    // has expired.
                    this.checkForProtectiveTarget(nearest);
                }
                
                // If we have a protective target, prioritize it over player following
                if (this.protectiveTarget != null && this.protectiveTarget.isAlive()) {
                    // While defending, the player is not followed, but floating still steers
                    // relative to the player.
                    this.handleProtectiveBehavior(this.protectiveTarget);
                    this.applyFluidMovement(nearest);
                    return;
                }

                // Beyond 75 blocks the speed ramps up one tick at a time; for example, after 1800
                // ticks the modifier is 1.725.
                double dist = this.distanceTo(nearest);
                if (dist > STALK_RADIUS) {
                    this.distantPursuitTicks = Math.min(MAX_RAMP_TICKS, this.distantPursuitTicks + 1);
                    this.pursuitSpeed = this.rampSpeed(this.distantPursuitTicks);
                    this.getNavigation().setSpeedModifier(this.pursuitSpeed);
                    // A successful teleport ends the tick, so no path is planned from the old
                    // position.
                    if (this.tryLongDistanceRelocation(nearest)) {
                        return;
                    }
                    this.faceTarget(nearest);
                    // In water-escape mode applyFluidMovement supplies the movement, so ordinary
                    // pathing is skipped.
                    if (!this.waterEscapeMode) {
                        this.pursueUsingNavigation(nearest);
                    }
                } else {
                    // Coming back within range resets the ramp at once, not gradually.
                    this.distantPursuitTicks = 0;
                    this.pursuitSpeed = 1.0D;
                    this.getNavigation().setSpeedModifier(1.0D);
                    if (!this.waterEscapeMode) {
                        this.calmFollow(nearest);
                    }
                }
                this.applyFluidMovement(nearest);
            } else {
                this.updatePursuitChunkTickets(null);
                this.getNavigation().stop();
                this.applyFluidMovement(null);
            }
            return;
        }

        // From here on the mob is angry; the target is resolved by UUID across all levels.
        LivingEntity maskTarget = this.resolveTarget();
        // A masked target stops the chase and clears the vanilla target, but the mob stays angry
        // and its rage does not advance while this holds.
        if (maskTarget instanceof Player player && isPlayerWearingHappyGuyHead(player)) {
            this.updatePursuitChunkTickets(null);
            this.getNavigation().stop();
            this.setTarget(null);
            this.applyFluidMovement(null);
            return;
        }

        // Stage 1: tantrum and scream phases
        int rageTicks = this.entityData.get(RAGE_TICKS);
        // RAGE_TICKS saturates at the end of the chase's speed ramp (400 + 3600). It never
        // overflows, and the phase checks stay fixed once the chase has begun.
        if (rageTicks < CHASE_READY_TICKS + MAX_RAMP_TICKS) rageTicks++;
        // The counter is written back each tick so that clients' phase and texture reads stay in
        // step.
        this.entityData.set(RAGE_TICKS, rageTicks);

        // Tantrum sounds fall on rage ticks 40, 80, 120 and 160, four in total.
        if (rageTicks > 0 && rageTicks < TANTRUM_TICKS && rageTicks % 40 == 0) {
            this.level().playSound(null, this.blockPosition(), HappyGuyMod.HAPPY_GUY_TANTRUM.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.15F, 0.76F + this.random.nextFloat() * 0.22F);
        }
        if (rageTicks >= TANTRUM_TICKS && rageTicks < CHASE_READY_TICKS) {
            // Offset within the 200-tick scream phase.
            int localRage = rageTicks - TANTRUM_TICKS;
            // 4 scream bursts (48 ticks apart), then forced pause.
            if (localRage < 192 && localRage % 48 == 0) {
                // Bursts land on local ticks 0, 48, 96 and 144; local ticks 192–199 stay silent.
                this.level().playSound(null, this.blockPosition(), HappyGuyMod.HAPPY_GUY_SCREAM.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2.05F, 0.84F + this.random.nextFloat() * 0.12F);
            }
        }

        // Stage 2 only after both distress phases are complete
        LivingEntity target = this.resolveTarget();
        // A target that cannot be resolved ends a non-player hunt. A player hunt instead stops and
        // waits, keeping its anger, until the player can be found again.
        if (target == null) {
            if (this.playerHunt && this.chosenTarget != null) {
                if (this.level() instanceof ServerLevel sl) {
                    ServerPlayer trackedPlayer = sl.getServer().getPlayerList().getPlayer(this.chosenTarget);
                    if (trackedPlayer != null && !trackedPlayer.isAlive()) {
                        this.calmDown();
                        return;
                    }
                }
                this.updatePursuitChunkTickets(null);
                this.getNavigation().stop();
                return;
            }
            this.calmDown();
            return;
        }
        // A dead player target ends the rage and resets the mob to calm.
        if (target instanceof Player livingTarget && !livingTarget.isAlive()) {
            this.calmDown();
            return;
        }
        // A target in another dimension is only followed if it is a server player, through the
        // rate-limited transfer.
        if (target.level() != this.level()) {
            this.updatePursuitChunkTickets(target);
            if (target instanceof ServerPlayer sp) {
                this.transferToTargetDimension(sp);
            }
            return;
        }
        // A dead non-player target calms the mob; for player hunts the mob stops and keeps
        // waiting.
        if (!target.isAlive()) {
            if (this.playerHunt) {
                this.updatePursuitChunkTickets(target);
                this.getNavigation().stop();
                return;
            }
            this.calmDown();
            return;
        }
        // The mob faces its target and tracks its chunks and water state even during tantrum and
        // scream, so everything is current when the chase starts.
        this.updatePursuitChunkTickets(target);
        this.updateWaterStuckState(target);
        this.faceTarget(target);

        // Before rage tick 400 the mob stands still, only turning and floating.
        if (this.entityData.get(RAGE_TICKS) < CHASE_READY_TICKS) {
            this.getNavigation().stop();
            this.applyFluidMovement(target);
            return;
        }

        // Angry mode also supports protective behavior - if player is under attack, help them
        if (target instanceof Player targetPlayer && this.protectiveTarget == null && this.protectiveCooldown == 0) {
            // In angry mode, protection is only checked when the hunted target is a player.
            this.checkForProtectiveTarget(targetPlayer);
        }
        
        // Handle protective behavior in angry mode too
        if (this.protectiveTarget != null && this.protectiveTarget.isAlive()) {
            // Defending takes priority over the chase; the chase speed ramp is not updated on
            // those ticks.
            this.handleProtectiveBehavior(this.protectiveTarget);
            this.applyFluidMovement(target);
            return;
        }

        // The chase speed is derived from the rage counter, so it resumes where it was after a
        // save or a dimension change.
        this.updatePursuitSpeed();
        this.getNavigation().setSpeedModifier(this.pursuitSpeed);
        // Relocation is tried before pathing, so a teleport tick plans no path from the old
        // position.
        if (this.tryLongDistanceRelocation(target)) {
            return;
        }
        if (this.waterEscapeMode) {
            this.getNavigation().stop();
        } else {
            this.pursueUsingNavigation(target);
        }

        // Strikes at 3.15 blocks or less with line of sight. attackCooldown of 20 limits this to
        // one strike per second.
        double distance = this.distanceTo(target);
        if (!this.waterEscapeMode && distance <= 3.15D && this.hasLineOfSight(target) && this.attackCooldown == 0) {
            this.attackTarget(target);
        }

        this.applyFluidMovement(target);
        // An angry-villager particle is shown every 7 ticks while chasing.
        if (this.tickCount % 7 == 0 && this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ANGRY_VILLAGER, this.getX(), this.getY() + this.getBbHeight() * 0.7D, this.getZ(), 1, 0.25D, 0.25D, 0.25D, 0.005D);
        }
    }

    /**
     * Tries three sources in order: the nearest living non-spectator player in this level without
     * the head, then the locked chosenTarget player from any level, then the first eligible player
     * in the server list. Returns null when none qualifies.
     */
    private Player findNearestPlayerForTracking() {
        if (!(this.level() instanceof ServerLevel sl)) {
            return null;
        }
        // Uses the server-wide list, so players in other dimensions are considered by the later
        // fallbacks.
        List<ServerPlayer> players = sl.getServer().getPlayerList().getPlayers();
        Player nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (ServerPlayer player : players) {
            if (!player.isAlive() || player.isSpectator() || player.level() != this.level()) {
                continue;
            }
            if (isPlayerWearingHappyGuyHead(player)) {
                continue;
            }
            double d = this.distanceToSqr(player);
            if (d < nearestDist) {
                nearestDist = d;
                nearest = player;
            }
        }
        // A player in the same level always beats the locked target, so the calm follower switches
        // to whoever is closest.
        if (nearest != null) {
            return nearest;
        }

        // With nobody eligible here, the mob stays on its previous player even across dimensions.
        if (this.chosenTarget != null) {
            ServerPlayer locked = sl.getServer().getPlayerList().getPlayer(this.chosenTarget);
            if (locked != null && locked.isAlive() && !locked.isSpectator() && !isPlayerWearingHappyGuyHead(locked)) {
                return locked;
            }
        }

        // The last fallback takes the first eligible player in list order, not the closest.
        for (ServerPlayer player : players) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            if (!isPlayerWearingHappyGuyHead(player)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Maps pursuit ticks to a speed modifier between 1.0 and 2.45.
     */
    private double rampSpeed(int pursuitTicks) {
        // t is clamped to [0, 1], so negative or oversized tick counts give 1.0 or 2.45.
        double t = net.minecraft.util.Mth.clamp((double) pursuitTicks / MAX_RAMP_TICKS, 0.0D, 1.0D);
        // Smoothstep for organic acceleration instead of linear stepping.
        double eased = t * t * (3.0D - 2.0D * t);
        // For example, 900 ticks gives t = 0.25 and eased = 0.15625, so the speed is about 1.227;
        // 1800 ticks gives 1.725; 3600 gives 2.45.
        return 1.0D + eased * 1.45D;
    }

    /**
     * Keeps pursuitTicketChunks equal to the chunks around the mob's current position: a single
     * chunk normally, or a 3x3 block of 9 when angry or when the target is over 75 blocks away in
     * the same level.
     */
    private void updatePursuitChunkTickets(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }
        // Keys from a previous level are dropped before new ones are added, so keys from two
        // levels never mix.
        if (this.pursuitTicketLevel != null && this.pursuitTicketLevel != sl) {
            this.releasePursuitChunkTickets();
        }
        if (this.pursuitTicketLevel == null) {
            this.pursuitTicketLevel = sl;
        }

        // Without a chosen target, the set is emptied and this method returns early.
        boolean hasTarget = this.chosenTarget != null;
        if (!hasTarget) {
            this.releasePursuitChunkTickets();
            return;
        }

        boolean needWideTicket = this.isAngry() || (target != null && target.level() == this.level() && this.distanceToSqr(target) > (STALK_RADIUS * STALK_RADIUS));
        int radius = needWideTicket ? 1 : 0;

        // Shifting block coordinates right by 4 gives chunk coordinates, and this also rounds
        // negative coordinates down correctly.
        int cx = this.getBlockX() >> 4;
        int cz = this.getBlockZ() >> 4;
        Set<Long> desired = new HashSet<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                desired.add(ChunkPos.pack(cx + dx, cz + dz));
            }
        }

        // Removes keys that are no longer wanted, then adds the new ones, so unchanged chunks stay
        // in the set.
        Iterator<Long> it = this.pursuitTicketChunks.iterator();
        while (it.hasNext()) {
            long k = it.next();
            if (!desired.contains(k)) {
                it.remove();
            }
        }
        for (long k : desired) {
            if (!this.pursuitTicketChunks.contains(k)) {
                this.pursuitTicketChunks.add(k);
            }
        }

        this.pursuitTicketLevel = sl;
    }

    /**
     * Empties the key set and forgets its level; it is safe to call repeatedly or when nothing is
     * held.
     */
    private void releasePursuitChunkTickets() {
        if (this.pursuitTicketLevel != null) {
            // Chunk keys are only tracked locally; nothing else to release.
        }
        this.pursuitTicketChunks.clear();
        this.pursuitTicketLevel = null;
    }

    /**
     * Returns true only when the mob actually teleported. The caller then skips pathing for that
     * tick.
     */
    private boolean tryLongDistanceRelocation(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel sl) || target.level() != this.level()) {
            return false;
        }
        // Distances are compared squared; 2048 squared is 4,194,304.
        if (this.distanceToSqr(target) <= LEAPFROG_DISTANCE * LEAPFROG_DISTANCE) {
            return false;
        }
        if (this.longDistanceRelocateCooldown > 0) {
            return false;
        }

        BlockPos standPos = this.findSafeSpotNearTarget(sl, target);
        // A failed search waits 40 ticks before retrying; a successful jump waits 100.
        this.longDistanceRelocateCooldown = standPos == null ? 40 : 100;
        if (standPos == null) {
            return false;
        }

        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.teleportTo(standPos.getX() + 0.5D, standPos.getY(), standPos.getZ() + 0.5D);
        // Yaw is set to the target's own yaw turned by 180 degrees, applied to body and head
        // alike.
        this.setYRot(target.getYRot() + 180.0F);
        this.setYBodyRot(this.getYRot());
        this.setYHeadRot(this.getYRot());
        // Resetting the stuck trackers at the new position keeps the jump from counting as
        // movement or as a stall in the next sample.
        this.lastPathTarget = null;
        this.lastStuckPosition = this.position();
        this.stuckSamples = 0;
        return true;
    }

    /**
     * Searches for a spot for the mob to stand on, starting with the farthest ring. If the careful
     * search finds nothing, a looser one follows. Returns null when both searches fail.
     */
    private BlockPos findSafeSpotNearTarget(ServerLevel sl, LivingEntity target) {
        // A random start angle keeps repeated searches from always trying the same bearing first.
        double angleOffset = this.random.nextDouble() * Math.PI * 2.0D;
        int[] radialRings = new int[] {56, 48, 40, 32, 24, 18};
        // Strategy 1: ring search around the target.
        for (int radius : radialRings) {
            // 6 rings × 24 bearings × 9 height offsets gives at most 1296 standing checks in the
            // first strategy.
            for (int i = 0; i < 24; i++) {
                double angle = angleOffset + (Math.PI * 2.0D * i / 24.0D);
                int x = net.minecraft.util.Mth.floor(target.getX() + Math.cos(angle) * radius);
                int z = net.minecraft.util.Mth.floor(target.getZ() + Math.sin(angle) * radius);

                // Columns within 2 blocks of the world border are skipped.
                if (sl.getWorldBorder().getDistanceToBorder(x + 0.5D, z + 0.5D) < 2.0D) {
                    continue;
                }
                int yAnchor = target.getBlockY();
                if (!sl.hasChunkAt(new BlockPos(x, yAnchor, z))) {
                    continue;
                }

                // Prefer keeping target's layer for underground hunts; use heightmap for surface.
                boolean targetIsUnderground = !sl.canSeeSky(target.blockPosition());
                // Underground targets are searched at their own Y; targets under open sky use the
                // surface height of each column.
                int baseY = targetIsUnderground ? yAnchor : sl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Offsets are tried nearest-first: 0, +1, −1, and so on out to ±4.
                for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3, 4, -4}) {
                    BlockPos feet = new BlockPos(x, baseY + dy, z);
                    if (isSafeStandingSpot(sl, feet)) {
                        return feet;
                    }
                }
            }
        }

        // Strategy 2: fallback for cramped cave pockets where no full safe-stand is available nearby.
        for (int radius : new int[] {36, 28, 20, 12}) {
            // 4 rings × 16 bearings. Each candidate sits at the target's Y, clamped away from the
            // world floor and ceiling.
            for (int i = 0; i < 16; i++) {
                double angle = angleOffset + (Math.PI * 2.0D * i / 16.0D);
                int x = net.minecraft.util.Mth.floor(target.getX() + Math.cos(angle) * radius);
                int z = net.minecraft.util.Mth.floor(target.getZ() + Math.sin(angle) * radius);
                int y = net.minecraft.util.Mth.clamp(target.getBlockY(), sl.getMinY() + 2, sl.getMaxY() - 5);
                BlockPos feet = new BlockPos(x, y, z);
                if (!sl.hasChunkAt(feet)) {
                    continue;
                }
                // This fallback needs only four collision-free blocks, with no floor check.
                if (!isClearBodySpace(sl, feet)) {
                    continue;
                }
                // Feet in lava are refused; water or air are accepted.
                if (!sl.getFluidState(feet).is(FluidTags.LAVA)) {
                    return feet;
                }
            }
        }
        return null;
    }

    /**
     * Requires the Y to be within range, a loaded chunk, no fluid at the feet, a sturdy upward
     * face on the block below, and four blocks of clear space.
     */
    private static boolean isSafeStandingSpot(ServerLevel sl, BlockPos feet) {
        // Positions at the world floor, or within 4 blocks of the ceiling, are rejected so that
        // the four-block body check stays inside the world.
        if (feet.getY() <= sl.getMinY() || feet.getY() >= sl.getMaxY() - 4) {
            return false;
        }
        if (!sl.hasChunkAt(feet) || !sl.getFluidState(feet).isEmpty()) {
            return false;
        }
        BlockPos below = feet.below();
        if (!sl.getBlockState(below).isFaceSturdy(sl, below, net.minecraft.core.Direction.UP)) {
            return false;
        }
        return isClearBodySpace(sl, feet);
    }

    /**
     * Checks the feet block and the three above it; fluids and plants without collision still
     * pass.
     */
    private static boolean isClearBodySpace(ServerLevel sl, BlockPos feet) {
        for (int up = 0; up < 4; up++) {
            BlockPos p = feet.above(up);
            if (!sl.getBlockState(p).getCollisionShape(sl, p).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the mob into the player's dimension next to them; it acts only on ticks divisible by
     * 20 and only when a standing spot is found.
     */
    private void transferToTargetDimension(ServerPlayer player) {
        if (!(this.level() instanceof ServerLevel source) || player.level() == source) {
            return;
        }
        if (this.tickCount % 20 != 0) {
            return;
        }
        ServerLevel destination = player.level();
        UUID targetId = player.getUUID();
        // The spot is searched in the destination level, around the player's position.
        BlockPos spot = this.findSafeSpotNearTarget(destination, player);
        if (spot == null) {
            return;
        }

        // Anger, rage and speed are captured before teleporting because the returned entity may be
        // a different instance; they are copied onto it afterwards.
        boolean wasAngry = this.isAngry();
        int syncedRage = this.entityData.get(RAGE_TICKS);
        double syncedPursuitSpeed = this.pursuitSpeed;
        // Chunk keys belong to the source level, so they are dropped before leaving.
        this.releasePursuitChunkTickets();

        Entity transferred = this.teleport(new TeleportTransition(destination, Vec3.atBottomCenterOf(spot), Vec3.ZERO, this.getYRot(), this.getXRot(), TeleportTransition.DO_NOTHING));

        if (transferred instanceof HappyGuyEntity happyGuy) {
            happyGuy.chosenTarget = targetId;
            happyGuy.playerHunt = true;
            happyGuy.entityData.set(ANGRY, wasAngry);
            happyGuy.entityData.set(RAGE_TICKS, syncedRage);
            happyGuy.pursuitSpeed = syncedPursuitSpeed;
            // The arriving instance is registered with the world data straight away, so tracking
            // keeps following the same UUID.
            HappyGuyWorldData.get(destination.getServer()).trackIfAvailable(happyGuy);
        }
    }

    /**
     * Handles calm following with three distance bands. Beyond 75 blocks it uses pathing at the
     * ramped speed; within 18 blocks it stalks around the player; in between it stops at close
     * range with line of sight, or otherwise re-paths at 0.62.
     */
    private void calmFollow(Player target) {
        this.faceTarget(target);
        double dist = this.distanceTo(target);
        if (dist > STALK_RADIUS) {
            if (this.repathCooldown > 0) {
                this.repathCooldown--;
            }
            // A new path is planned when the player moved more than 4 blocks (squared 16) since
            // the last plan, or when the cooldown is over and navigation has finished.
            boolean targetMoved = this.lastPathTarget == null || this.lastPathTarget.distanceToSqr(target.position()) > (4.0D * 4.0D);
            if (targetMoved || (this.repathCooldown <= 0 && this.getNavigation().isDone())) {
                boolean started = this.moveToTargetIntelligently(target, this.pursuitSpeed);
                if (!started) {
                    this.getNavigation().stop();
                }
                this.lastPathTarget = target.position();
                // A failed plan waits 24 ticks instead of 16, to avoid repeating the expensive
                // search.
                this.repathCooldown = started ? 16 : 24;
            }
            this.sampleCalmStuck(target, STALK_RADIUS);
            return;
        }

        // Close in, the mob circles around the player instead of walking straight at them.
        if (dist <= 18.0D) {
            this.stalkAroundPlayer(target);
            return;
        }

        // When the mob is in water and the player is on dry land, it stops only at 2.5 blocks, so
        // it gets out of the water instead of floating at 8.
        double stopCalmDistance = this.isInWater() && !target.isInWater() ? 2.5D : 8.0D;
        // Stopping also resets the stuck sampler, so standing still here is not later read as
        // being blocked.
        if (dist <= stopCalmDistance && this.hasLineOfSight(target)) {
            this.getNavigation().stop();
            this.repathCooldown = 0;
            this.lastPathTarget = null;
            this.stuckSamples = 0;
            this.lastStuckPosition = this.position();
            this.stuckSampleCooldown = 20;
            return;
        }

        if (this.repathCooldown > 0) {
            this.repathCooldown--;
        }
        boolean targetMoved = this.lastPathTarget == null || this.lastPathTarget.distanceToSqr(target.position()) > (4.0D * 4.0D);
        boolean shouldRepath = targetMoved || (this.repathCooldown <= 0 && this.getNavigation().isDone());
        if (shouldRepath) {
            boolean started = this.moveToTargetIntelligently(target, 0.62D);
            if (!started) {
                this.getNavigation().stop();
            }
            this.lastPathTarget = target.position();
            this.repathCooldown = started ? 16 : 24;
        }

        // Uses the same stop distance as above, so the sampler stays idle while the mob is settled
        // near the player.
        this.sampleCalmStuck(target, stopCalmDistance);
    }

    /**
     * Picks a reachable roaming spot around the player about once every 80–179 ticks.
     */
    private void stalkAroundPlayer(Player target) {
        // Within the cooldown, a walk that is running or unfinished is left to continue.
        if (this.stalkRoamCooldown > 0 && this.getNavigation().isInProgress()) {
            return;
        }
        if (this.stalkRoamCooldown > 0 && !this.getNavigation().isDone()) {
            return;
        }

        // With the walk finished but the cooldown still running, the mob stands still until the
        // next pick.
        if (this.stalkRoamCooldown > 0) {
            this.getNavigation().stop();
            return;
        }

        Path bestPath = null;
        double bestScore = Double.MAX_VALUE;
        double angleOffset = this.random.nextDouble() * Math.PI * 2.0D;
        // 3 rings × 8 bearings × 5 height offsets gives up to 120 path queries per pick.
        for (int ring : new int[] {7, 10, 13}) {
            for (int i = 0; i < 8; i++) {
                double angle = angleOffset + (Math.PI * 2.0D * i / 8.0D);
                int x = net.minecraft.util.Mth.floor(target.getX() + Math.cos(angle) * ring);
                int z = net.minecraft.util.Mth.floor(target.getZ() + Math.sin(angle) * ring);
                if (!this.level().hasChunkAt(new BlockPos(x, target.getBlockY(), z))) {
                    continue;
                }

                // Under open sky each column's surface height is used; otherwise the player's own
                // Y is used.
                int baseY = this.level().canSeeSky(target.blockPosition())
                    ? this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
                    : target.getBlockY();

                for (int dy : new int[] {0, 1, -1, 2, -2}) {
                    BlockPos feet = new BlockPos(x, baseY + dy, z);
                    if (!this.isOpenApproachSpace(feet)) {
                        continue;
                    }
                    BlockPos below = feet.below();
                    // Accepts spots in fluid, or spots with a sturdy floor beneath.
                    if (!this.level().getFluidState(feet).isEmpty() || this.level().getBlockState(below).isFaceSturdy(this.level(), below, net.minecraft.core.Direction.UP)) {
                        Path candidate = this.getNavigation().createPath(feet, 0);
                        if (candidate == null || !candidate.canReach()) {
                            continue;
                        }
                        // Favours short paths near a 10-block ring and small height offsets. For
                        // example, ring 7, dy +1 and a 12-node path score 12 + 1.35 + 2 = 15.35.
                        double score = candidate.getNodeCount() + Math.abs(ring - 10) * 0.45D + Math.abs(dy) * 2.0D;
                        if (score < bestScore) {
                            bestScore = score;
                            bestPath = candidate;
                        }
                    }
                }
            }
        }

        if (bestPath != null) {
            this.getNavigation().moveTo(bestPath, 0.52D);
        } else {
            this.getNavigation().stop();
        }
        // nextInt(100) yields 0–99, so the next pick comes 80 to 179 ticks later, whether or not a
        // path was found.
        this.stalkRoamCooldown = 80 + this.random.nextInt(100);
    }

    /**
     * Stuck detection for calm following; it stays idle while the player is within maxNearDistance
     * and visible.
     */
    private void sampleCalmStuck(Player target, double maxNearDistance) {
        if (this.distanceTo(target) <= maxNearDistance && this.hasLineOfSight(target)) {
            return;
        }
        // The cooldown only runs down while the player is out of reach or out of sight, so
        // sampling pauses otherwise.
        if (this.stuckSampleCooldown > 0) {
            this.stuckSampleCooldown--;
        }
        if (this.stuckSampleCooldown > 0) {
            return;
        }

        Vec3 now = this.position();
        // Compares against the position 20 ticks earlier; less than about 0.35 blocks of movement
        // counts as stationary.
        boolean stationary = this.lastStuckPosition != null && now.distanceToSqr(this.lastStuckPosition) < 0.12D;
        boolean blocked = stationary && (this.distanceTo(target) > 4.0D || !this.hasLineOfSight(target));
        if (blocked) {
            this.stuckSamples++;
        } else {
            this.stuckSamples = 0;
        }
        this.lastStuckPosition = now;
        this.stuckSampleCooldown = 20;

        // Two blocked samples in a row force a fresh search with the obstacle cooldown cleared. In
        // this calm mode a failed plan only jumps and never breaks blocks; blockBreakCooldown
        // still spaces these out by 20 ticks.
        if (this.stuckSamples >= 2 && this.blockBreakCooldown == 0) {
            this.obstacleReplanCooldown = 0;
            boolean started = this.moveToTargetIntelligently(target, 0.62D);
            if (!started) {
                this.getNavigation().stop();
                this.jumpTowardTarget(target);
            }
            this.repathCooldown = started ? 16 : 20;
            this.lastPathTarget = target.position();
            this.stuckSamples = 0;
            this.blockBreakCooldown = 20;
        }
    }

    /**
     * Looks the UUID up in order: online players in any level, then this level's entities, then
     * every other level; it returns null if none match.
     */
    private LivingEntity resolveTarget() {
        if (this.chosenTarget == null || !(this.level() instanceof ServerLevel sl)) {
            return null;
        }

        ServerPlayer player = sl.getServer().getPlayerList().getPlayer(this.chosenTarget);
        if (player != null) {
            return player;
        }

        // Non-player targets are found here when they are in the mob's own level.
        Entity inCurrentLevel = sl.getEntity(this.chosenTarget);
        if (inCurrentLevel instanceof LivingEntity living) {
            return living;
        }

        // This scans each other level in turn and is reached only when the first two lookups fail.
        for (ServerLevel candidateLevel : sl.getServer().getAllLevels()) {
            if (candidateLevel == sl) {
                continue;
            }
            Entity found = candidateLevel.getEntity(this.chosenTarget);
            if (found instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    private void updatePursuitSpeed() {
        // Counts chase ticks from rage 400. For example, rage 2200 gives 1800 chase ticks and
        // speed 1.725; before 400 it stays at 1.0.
        int pursuitTicks = Math.max(0, this.entityData.get(RAGE_TICKS) - CHASE_READY_TICKS);
        this.pursuitSpeed = this.rampSpeed(pursuitTicks);
    }

    /**
     * Turns body and yaw toward the target by a limited step per tick, while the look control
     * handles the head separately.
     */
    private void faceTarget(LivingEntity target) {
        this.getLookControl().setLookAt(target, 35.0F, 35.0F);
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // With horizontal separation under 0.01 blocks the angle is meaningless, so yaw is left
        // unchanged.
        if (dx * dx + dz * dz < 1.0E-4D) {
            return;
        }
        // atan2 gives the mathematical angle from +X; subtracting 90 converts it to the game's
        // yaw, which is measured from +Z.
        float yaw = (float)(net.minecraft.util.Mth.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
        // During the chase the mob turns 7 degrees per tick, otherwise 4. A 90-degree turn
        // therefore takes 13 or 23 ticks.
        float turnStep = this.isAngry() && this.getRageTicks() >= CHASE_READY_TICKS ? 7.0F : 4.0F;
        yaw = net.minecraft.util.Mth.approachDegrees(this.getYRot(), yaw, turnStep);
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        // The head turns up to 32 degrees per tick toward the new yaw, so it leads the body.
        this.setYHeadRot(net.minecraft.util.Mth.approachDegrees(this.getYHeadRot(), yaw, 32.0F));
    }

    /**
     * Chase movement: stops within 2.75 blocks with line of sight, otherwise re-paths under the
     * same moved-or-idle rule as calm mode, and samples for a stall every 20 ticks.
     */
    private void pursueUsingNavigation(LivingEntity target) {
        double distance = this.distanceTo(target);
        boolean hasLos = this.hasLineOfSight(target);
        // The stop distance of 2.75 is just inside the 3.15 strike reach in tick, so the mob halts
        // where it can hit.
        if (distance <= 2.75D && hasLos) {
            this.getNavigation().stop();
        } else {
            if (this.repathCooldown > 0) {
                this.repathCooldown--;
            }
            // A target that moved more than 4 blocks forces a new plan even while the cooldown
            // runs.
            boolean targetMoved = this.lastPathTarget == null || this.lastPathTarget.distanceToSqr(target.position()) > (4.0D * 4.0D);
            boolean shouldRepath = targetMoved || (this.repathCooldown <= 0 && this.getNavigation().isDone());
            if (shouldRepath) {
                boolean started = this.moveToTargetIntelligently(target, this.pursuitSpeed);
                if (!started) {
                    this.getNavigation().stop();
                }
                this.lastPathTarget = target.position();
                this.repathCooldown = started ? 16 : 20;
            }
        }

        if (this.stuckSampleCooldown > 0) {
            this.stuckSampleCooldown--;
        }
        // Sampling runs even when the mob stopped beside the target; being close with line of
        // sight keeps it from counting as blocked.
        if (this.stuckSampleCooldown == 0) {
            Vec3 now = this.position();
            boolean stationary = this.lastStuckPosition != null && now.distanceToSqr(this.lastStuckPosition) < 0.12D;
            boolean blocked = stationary && (distance > 4.0D || !hasLos);
            if (blocked) {
                this.stuckSamples++;
            } else {
                this.stuckSamples = 0;
            }
            this.lastStuckPosition = now;
            this.stuckSampleCooldown = 20;

            // Needs two consecutive stationary samples and the target still out of reach or sight
            // before escalating.
            if (this.stuckSamples >= 2 && (distance > 3.5D || !hasLos)) {
                this.obstacleReplanCooldown = 0;
                boolean started = this.moveToTargetIntelligently(target, this.pursuitSpeed);
                // Block smashing and the jump happen only when a fresh plan fails;
                // blockBreakCooldown spaces them at least 20 ticks apart.
                if (!started && this.blockBreakCooldown == 0) {
                    boolean broke = this.smashForward(target);
                    this.jumpTowardTarget(target);
                    if (!broke) {
                        this.getNavigation().stop();
                    }
                    this.blockBreakCooldown = 20;
                }
                this.repathCooldown = started ? 16 : 20;
                this.lastPathTarget = target.position();
                this.stuckSamples = 0;
            }
        }
    }

    /**
     * Returns whether navigation is now following a path. Far targets use waypoints; near ones try
     * a direct full-reach path, then, at most once per 28 ticks, the best reachable cell around
     * the target.
     */
    private boolean moveToTargetIntelligently(LivingEntity target, double speed) {
        // 96 squared is 9216; beyond that a partial step toward the target is planned instead.
        if (target.level() == this.level() && this.distanceToSqr(target) > (LONG_RANGE_PATH_THRESHOLD * LONG_RANGE_PATH_THRESHOLD)) {
            return this.moveToLongRangeWaypoint(target, speed);
        }

        // Accuracy 0 together with canReach accepts only paths that end at the target itself.
        Path direct = this.getNavigation().createPath(target, 0);
        if (direct != null && direct.canReach()) {
            return this.getNavigation().moveTo(direct, speed);
        }
        // While the replan cooldown runs, the result reports whether an earlier path is still
        // being followed.
        if (this.obstacleReplanCooldown > 0) {
            return this.getNavigation().isInProgress();
        }
        this.obstacleReplanCooldown = 28;

        BlockPos center = target.blockPosition();
        int[][] dirs = new int[][] {
                {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}
        };
        // 3 rings × 8 directions × 3 height offsets gives up to 72 path queries per replan.
        int[] ringDistances = new int[] {2, 4, 6};

        Path bestPath = null;
        double bestScore = Double.MAX_VALUE;
        for (int ring : ringDistances) {
            for (int[] dir : dirs) {
                for (int dy : new int[] {0, -1, 1}) {
                    BlockPos candidate = center.offset(dir[0] * ring, dy, dir[1] * ring);
                    if (!this.isOpenApproachSpace(candidate)) {
                        continue;
                    }
                    Path path = this.getNavigation().createPath(candidate, 0);
                    if (path == null || !path.canReach()) {
                        continue;
                    }
                    // The distance is measured from the candidate block's centre to the target's
                    // exact position.
                    double approachDist = Math.sqrt(candidate.distToCenterSqr(target.getX(), target.getY(), target.getZ()));
                    // Approach distance weighs 1.4 per block; a diagonal cell at ring 2, about 2.8
                    // blocks away, adds roughly 4 to the node count.
                    double score = path.getNodeCount() + approachDist * 1.4D + Math.abs(dy) * 2.0D;
                    if (score < bestScore) {
                        bestScore = score;
                        bestPath = path;
                    }
                }
            }
        }

        // Returns false when no ring cell is reachable; the callers then stop navigation or try to
        // escalate.
        if (bestPath != null) {
            return this.getNavigation().moveTo(bestPath, speed);
        }
        return false;
    }

    /**
     * Plans a partial step toward a distant target. It tries points 8 to 24 blocks ahead and up to
     * 9 blocks to either side, and keeps the reachable one with the best score.
     */
    private boolean moveToLongRangeWaypoint(LivingEntity target, double speed) {
        Vec3 toTarget = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
        // A target straight above or below gives no horizontal direction, so it falls back to a
        // plain moveTo.
        if (horizontal.lengthSqr() < 1.0E-6D) {
            return this.getNavigation().moveTo(target, speed);
        }
        Vec3 dir = horizontal.normalize();
        // side is the horizontal direction rotated 90 degrees, used for lateral offsets.
        Vec3 side = new Vec3(-dir.z, 0.0D, dir.x);

        Path bestPath = null;
        double bestScore = Double.MAX_VALUE;
        // Underground is decided from the mob's own position, not the target's.
        boolean underground = !this.level().canSeeSky(this.blockPosition());
        for (int step : new int[] {24, 18, 12, 8}) {
            for (int lateral : new int[] {0, 5, -5, 9, -9}) {
                int x = net.minecraft.util.Mth.floor(this.getX() + dir.x * step + side.x * lateral);
                int z = net.minecraft.util.Mth.floor(this.getZ() + dir.z * step + side.z * lateral);
                BlockPos yProbe = new BlockPos(x, this.getBlockY(), z);
                if (!this.level().hasChunkAt(yProbe)) {
                    continue;
                }
                // Underground, the probe Y drifts toward the target by 15% of the height gap,
                // capped at ±4. For example, a target 20 blocks below gives −3.
                int baseY = underground
                    ? this.getBlockY() + net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.floor(toTarget.y * 0.15D), -4, 4)
                    : this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                    BlockPos feet = new BlockPos(x, baseY + dy, z);
                    if (!this.isOpenApproachSpace(feet)) {
                        continue;
                    }
                    BlockPos below = feet.below();
                    boolean inFluid = !this.level().getFluidState(feet).isEmpty();
                    // Dry candidates need a sturdy floor; candidates in fluid are allowed without
                    // one.
                    if (!inFluid && !this.level().getBlockState(below).isFaceSturdy(this.level(), below, net.minecraft.core.Direction.UP)) {
                        continue;
                    }
                    Path path = this.getNavigation().createPath(feet, 0);
                    if (path == null || !path.canReach()) {
                        continue;
                    }
                    // progress is the distance gained along the direction to the target, which
                    // lowers the score.
                    double progress = (feet.getX() + 0.5D - this.getX()) * dir.x + (feet.getZ() + 0.5D - this.getZ()) * dir.z;
                    // Each block of progress is worth 0.65 nodes. For example, a 30-node path 24
                    // blocks ahead scores about 14.4, which beats a 20-node path 8 ahead at about
                    // 14.8.
                    double score = path.getNodeCount() - progress * 0.65D + Math.abs(lateral) * 0.25D + Math.abs(dy) * 0.8D;
                    if (score < bestScore) {
                        bestScore = score;
                        bestPath = path;
                    }
                }
            }
        }

        // Returns false if no candidate was reachable or if navigation refused the path.
        return bestPath != null && this.getNavigation().moveTo(bestPath, speed);
    }

    /**
     * Like isClearBodySpace, but on the mob's own level, with the chunk and height-range checks
     * added.
     */
    private boolean isOpenApproachSpace(BlockPos feet) {
        if (!this.level().hasChunkAt(feet) || feet.getY() <= this.level().getMinY() || feet.getY() >= this.level().getMaxY() - 4) {
            return false;
        }
        for (int up = 0; up < 4; up++) {
            BlockPos p = feet.above(up);
            if (!this.level().getBlockState(p).getCollisionShape(this.level(), p).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Detects a mob stuck in water while its living player target stands outside water. It samples
     * every 20 ticks and switches on waterEscapeMode once the stall score reaches 80.
     */
    private void updateWaterStuckState(LivingEntity target) {
        // Water at the feet block or just below also counts, which catches a mob bobbing at the
        // surface.
        boolean inWater = this.isInWater() || this.level().getFluidState(this.blockPosition()).is(FluidTags.WATER) || this.level().getFluidState(this.blockPosition().below()).is(FluidTags.WATER);
        // The state resets whenever the mob is dry, the target is not a living player, or the
        // player is also in water.
        if (!inWater || !(target instanceof Player player) || !player.isAlive() || player.isInWater()) {
            this.resetWaterStuckState();
            return;
        }

        // Within 2.5 blocks (squared 6.25) the mob is not treated as stuck.
        if (this.distanceToSqr(player) <= 6.25D) {
            this.resetWaterStuckState();
            return;
        }

        // Escape mode stays on until one of the reset conditions above holds.
        if (this.waterEscapeMode) {
            return;
        }

        if (this.waterProgressSampleCooldown > 0) {
            this.waterProgressSampleCooldown--;
            return;
        }

        // The first sample only records a baseline; the comparison starts 20 ticks later.
        if (this.lastWaterSamplePosition == null) {
            this.lastWaterSamplePosition = this.position();
            this.waterProgressSampleCooldown = 20;
            return;
        }

        Vec3 now = this.position();
        double dx = now.x - this.lastWaterSamplePosition.x;
        double dz = now.z - this.lastWaterSamplePosition.z;
        // Progress means more than 0.6 blocks of horizontal movement without touching a wall.
        boolean madeProgress = (dx * dx + dz * dz) > 0.36D && !this.horizontalCollision;

        // Progress removes 20 points and a stall adds 20. For example, stall, stall, move, stall,
        // stall, stall gives 20, 40, 20, 40, 60, 80, and the last sample triggers escape.
        if (madeProgress) {
            this.waterStallTicks = Math.max(0, this.waterStallTicks - 20);
        } else {
            this.waterStallTicks += 20;
        }

        this.lastWaterSamplePosition = now;
        this.waterProgressSampleCooldown = 20;

        // Entering escape clears the exit target and path memory, so applyFluidMovement searches
        // right away.
        if (this.waterStallTicks >= 80) {
            this.waterEscapeMode = true;
            this.waterExitSearchCooldown = 0;
            this.waterExitTarget = null;
            this.repathCooldown = 0;
            this.lastPathTarget = null;
            this.getNavigation().stop();
        }
    }

    /**
     * Clears every water-escape field; calmDown and the checks in updateWaterStuckState call it.
     */
    private void resetWaterStuckState() {
        this.waterEscapeMode = false;
        this.waterStallTicks = 0;
        this.waterProgressSampleCooldown = 0;
        this.lastWaterSamplePosition = null;
        this.waterExitTarget = null;
        this.waterExitSearchCooldown = 0;
    }

    /**
     * Runs after movement decisions each tick. In fluid it holds the mob just above the surface
     * and steers it horizontally toward the exit, the target, or to a slow stop.
     */
    private void applyFluidMovement(LivingEntity target) {
        boolean water = this.isInWater();
        boolean lava = this.isInLava();
        BlockPos feet = this.blockPosition();

        // Fluid in the block below also counts, so a mob resting on the surface is still held up.
        if (!water && !lava) {
            FluidState below = this.level().getFluidState(feet.below());
            water = below.is(FluidTags.WATER);
            lava = below.is(FluidTags.LAVA);
            if (!water && !lava) {
                this.waterExitTarget = null;
                this.waterExitSearchCooldown = 0;
                return;
            }
        }

        // Exit steering is used only in water-escape mode, in water, with a living player target
        // who is out of water.
        boolean calmWaterEscape = this.waterEscapeMode && water && target instanceof Player player && player.isAlive() && !player.isInWater();
        if (calmWaterEscape) {
            if (this.waterExitSearchCooldown > 0) {
                this.waterExitSearchCooldown--;
            }
            // The dry target is re-picked every 40 ticks or whenever it stops being a valid dry
            // spot.
            if (this.waterExitTarget == null || this.waterExitSearchCooldown == 0 || !this.isSafeDryStandingSpot(this.waterExitTarget)) {
                this.waterExitTarget = this.findNearestDryLand(24);
                this.waterExitSearchCooldown = 40;
            }

            if (this.waterExitTarget != null) {
                double tx = this.waterExitTarget.getX() + 0.5D;
                double ty = this.waterExitTarget.getY();
                double tz = this.waterExitTarget.getZ() + 0.5D;
                Vec3 horizontal = new Vec3(tx - this.getX(), 0.0D, tz - this.getZ());
                if (horizontal.lengthSqr() > 1.0D) {
                    // The path to the exit is refreshed when its cooldown ends, the path is
                    // finished, or the exit moved more than 2 blocks (squared 4).
                    boolean needRepath = this.repathCooldown <= 0
                        || this.getNavigation().isDone()
                        || this.lastPathTarget == null
                        || this.lastPathTarget.distanceToSqr(Vec3.atCenterOf(this.waterExitTarget)) > 4.0D;
                    if (needRepath) {
                        // An angry mob heads for the exit at its chase speed; a calm one uses
                        // 0.82.
                        this.getNavigation().moveTo(tx, ty, tz, this.isAngry() ? this.pursuitSpeed : 0.82D);
                        this.lastPathTarget = Vec3.atCenterOf(this.waterExitTarget);
                        this.repathCooldown = 12;
                    }
                }
            }
        } else {
            this.waterExitTarget = null;
            this.waterExitSearchCooldown = 0;
        }

        BlockPos current = null;
        // Looks down up to 3 blocks for the fluid type detected above; water takes precedence when
        // both were found.
        for (int search = 0; search <= 3; search++) {
            BlockPos pos = feet.below(search);
            FluidState fluid = this.level().getFluidState(pos);
            if (this.isDesiredFluid(fluid, water)) {
                current = pos;
                break;
            }
        }
        if (current == null) {
            return;
        }

        // Climbs the fluid column by up to 64 blocks to find its top block.
        for (int up = 0; up < 64; up++) {
            BlockPos above = current.above();
            if (!this.isDesiredFluid(this.level().getFluidState(above), water)) {
                break;
            }
            current = above;
        }

        FluidState topFluid = this.level().getFluidState(current);
        // The surface height is the top block's Y plus that block's fluid height.
        double surfaceY = current.getY() + topFluid.getHeight(this.level(), current);
        double targetY = surfaceY + 0.035D;

        Vec3 delta = this.getDeltaMovement();
        double yError = targetY - this.getY();
        // Corrects by 12% of the height error, clamped so that lifting (up to 0.2) is faster than
        // sinking (down to 0.055).
        double yCorrection = net.minecraft.util.Mth.clamp(yError * 0.12D, -0.055D, 0.2D);
        // Keeps 42% of the current vertical speed. For example, 0.5 blocks below the surface and
        // at rest gives newY = 0.06.
        double newY = net.minecraft.util.Mth.clamp(delta.y * 0.42D + yCorrection, -0.06D, 0.22D);
        // Close to the surface with little motion, vertical speed is zeroed to stop bobbing.
        if (Math.abs(yError) < 0.09D && Math.abs(newY) < 0.12D) {
            newY = 0.0D;
        }

        double newX = delta.x;
        double newZ = delta.z;
        Vec3 desiredHorizontal = null;
        boolean dampenAtPlayer = false;
        if (calmWaterEscape && this.waterExitTarget != null) {
            desiredHorizontal = new Vec3(this.waterExitTarget.getX() + 0.5D - this.getX(), 0.0D, this.waterExitTarget.getZ() + 0.5D - this.getZ());
        } else if (target != null && target.isAlive()) {
            // A calm mob slows down near the player instead of pushing into them, using the same
            // 2.5 or 8 block distances as calmFollow.
            if (!this.isAngry() && target instanceof Player targetPlayer) {
                double calmStop = water && !targetPlayer.isInWater() ? 2.5D : 8.0D;
                if (this.distanceTo(targetPlayer) <= calmStop) {
                    dampenAtPlayer = true;
                } else {
                    desiredHorizontal = new Vec3(target.getX() - this.getX(), 0.0D, target.getZ() - this.getZ());
                }
            } else if (this.isAngry() && this.distanceTo(target) <= 2.4D && this.hasLineOfSight(target)) {
                // An angry mob within 2.4 blocks with line of sight slows down so it stays in
                // striking range.
                dampenAtPlayer = true;
            } else {
                desiredHorizontal = new Vec3(target.getX() - this.getX(), 0.0D, target.getZ() - this.getZ());
            }
        }
        if (desiredHorizontal != null && desiredHorizontal.lengthSqr() > 1.0E-6D) {
            double dist = desiredHorizontal.length();
            Vec3 dir = desiredHorizontal.scale(1.0D / dist);
            // Maps pursuitSpeed to 0–1; for example, 1.725 gives 0.5.
            double pursuitT = net.minecraft.util.Mth.clamp((this.pursuitSpeed - 1.0D) / 1.45D, 0.0D, 1.0D);
            double maxHorizontalSpeed;
            double blend;
            if (calmWaterEscape) {
                // Exit swimming runs at 0.32 when calm, or 0.36 to 0.82 when angry; it slows near
                // the exit but never below 35%.
                maxHorizontalSpeed = this.isAngry() ? 0.36D + 0.46D * pursuitT : 0.32D;
                blend = 0.24D;
                maxHorizontalSpeed *= net.minecraft.util.Mth.clamp(dist / 2.0D, 0.35D, 1.0D);
            } else {
                // Target swimming runs at 0.34 when calm, or 0.38 to 1.23 when angry, easing to
                // zero over the last 3 blocks. For example, with pursuitT 0.5 the top speed is
                // 0.805.
                maxHorizontalSpeed = this.isAngry() ? 0.38D + 0.85D * pursuitT : 0.34D;
                double followSlowRadius = 3.0D;
                blend = 0.24D;
                maxHorizontalSpeed *= net.minecraft.util.Mth.clamp(dist / followSlowRadius, 0.0D, 1.0D);
            }
            // Keeps 24% of the current velocity and takes 76% from the desired direction.
            newX = delta.x * blend + dir.x * maxHorizontalSpeed * (1.0D - blend);
            newZ = delta.z * blend + dir.z * maxHorizontalSpeed * (1.0D - blend);

            double horizontal = Math.sqrt(newX * newX + newZ * newZ);
            // The blended speed may exceed the target by at most 0.06 before it is scaled back.
            double cap = maxHorizontalSpeed + 0.06D;
            if (horizontal > cap) {
                newX = newX / horizontal * cap;
                newZ = newZ / horizontal * cap;
            }
        } else if (dampenAtPlayer) {
            // Slowing down keeps 28% of the horizontal speed each tick.
            newX *= 0.28D;
            newZ *= 0.28D;
        }

        this.setDeltaMovement(newX, newY, newZ);
    }

    /**
     * Scans a 24-block disc around the mob for the dry standing spot that is cheapest to reach. It
     * skips the innermost columns and stays on the same side of open sky as the mob.
     */
    private BlockPos findNearestDryLand(int radius) {
        boolean underground = !this.level().canSeeSky(this.blockPosition());
        int centerY = this.blockPosition().getY();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int distSq = dx * dx + dz * dz;
                // Columns closer than 2 blocks are skipped, and so are those outside the circle of
                // the given radius.
                if (distSq < 4 || distSq > radius * radius) {
                    continue;
                }
                int x = this.getBlockX() + dx;
                int z = this.getBlockZ() + dz;
                if (!this.level().hasChunkAt(new BlockPos(x, centerY, z))) {
                    continue;
                }
                // On the surface only ±1 around the surface height is tried; underground, ±5
                // around the mob's Y.
                int baseY = underground ? centerY : this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int minOffset = underground ? -5 : -1;
                int maxOffset = underground ? 5 : 1;
                for (int oy = minOffset; oy <= maxOffset; oy++) {
                    int y = baseY + oy;
                    if (y <= this.level().getMinY() || y >= this.level().getMaxY() - 4) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!this.level().hasChunkAt(pos)) {
                        continue;
                    }
                    if (!this.isSafeDryStandingSpot(pos)) {
                        continue;
                    }
                    // Underground searches reject spots under open sky, and surface searches
                    // reject covered ones.
                    if (underground && this.level().canSeeSky(pos)) {
                        continue;
                    }
                    if (!underground && !this.level().canSeeSky(pos)) {
                        continue;
                    }
                    double moveCost = this.distanceToSqr(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
                    // Score is squared distance plus 2 per squared height step. For example, a
                    // spot 5 blocks away and one block up scores 25 + 2 = 27.
                    double score = moveCost + oy * oy * 2.0D;
                    if (score < bestScore) {
                        bestScore = score;
                        bestPos = pos;
                    }
                }
            }
        }
        return bestPos;
    }

    /**
     * Stricter than isSafeStandingSpot: the four body blocks must be actual air with no fluid, not
     * just free of collision.
     */
    private boolean isSafeDryStandingSpot(BlockPos pos) {
        if (pos.getY() <= this.level().getMinY() || pos.getY() >= this.level().getMaxY() - 4) {
            return false;
        }
        if (!this.level().hasChunkAt(pos)) {
            return false;
        }
        if (!this.level().getFluidState(pos).isEmpty()) {
            return false;
        }
        BlockPos below = pos.below();
        if (!this.level().getBlockState(below).isFaceSturdy(this.level(), below, net.minecraft.core.Direction.UP)) {
            return false;
        }
        for (int up = 0; up < 4; up++) {
            BlockPos p = pos.above(up);
            BlockState state = this.level().getBlockState(p);
            if (!state.isAir() || !state.getFluidState().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects water or lava matching the flag, so the column scan follows one fluid only.
     */
    private boolean isDesiredFluid(FluidState fluidState, boolean water) {
        return water ? fluidState.is(FluidTags.WATER) : fluidState.is(FluidTags.LAVA);
    }

    /**
     * For a target more than 1.25 blocks higher, sets an upward launch with a small horizontal
     * nudge; otherwise it does a normal jump when on the ground.
     */
    private void jumpTowardTarget(LivingEntity target) {
        double yDiff = target.getY() - this.getY();
        if (yDiff > 1.25D) {
            Vec3 to = target.position().subtract(this.position());
            Vec3 horizontal = new Vec3(to.x, 0.0D, to.z);
            if (horizontal.lengthSqr() > 1.0E-6D) {
                horizontal = horizontal.normalize();
            } else {
                horizontal = Vec3.ZERO;
            }
            // Strength is √(0.16·yDiff)·1.1, clamped to 0.58–8. For example, 4 blocks up gives
            // 0.88, and 2 blocks up gives about 0.62.
            double jumpStrength = net.minecraft.util.Mth.clamp(Math.sqrt(yDiff * 0.16D) * 1.1D, 0.58D, 8.0D);
            Vec3 current = this.getDeltaMovement();
            // Launches only when grounded or not already rising faster than 0.02; it keeps 32% of
            // the horizontal speed plus 0.13 toward the target.
            if (this.onGround() || current.y <= 0.02D) {
                this.setDeltaMovement(current.x * 0.32D + horizontal.x * 0.13D, Math.max(current.y, jumpStrength), current.z * 0.32D + horizontal.z * 0.13D);
            }
        } else if (this.onGround()) {
            // A normal jump only for small height differences, and only on the ground.
            this.getJumpControl().jump();
        }
    }

    /**
     * Plays the swing and deals the ATTACK_DAMAGE attribute value (14) as mob-attack damage.
     */
    private void attackTarget(LivingEntity target) {
        // Event 61 reaches clients through handleEntityEvent and restarts their attack animation.
        this.level().broadcastEntityEvent(this, (byte)61);
        boolean hit = target.hurt(this.damageSources().mobAttack(this), (float)this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit) {
            // Small upward knockback.
            target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.18D, 0.0D));
            this.level().playSound(null, this.blockPosition(), HappyGuyMod.HAPPY_GUY_ATTACK.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 0.88F + this.random.nextFloat() * 0.08F);
        }
        // The cooldown is set whether or not the hit landed.
        this.attackCooldown = 20;
    }

    // ===== PROTECTIVE BEHAVIOR =====

    private void checkForProtectiveTarget(Player player) {
        // Chooses the mob nearest to the player among those within 20 blocks of the player's box
        // that are currently targeting the player, then snarls.
        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }
        
        // Only react while the player is in its hurt animation
        if (player.hurtTime <= 0) {
            // hurtTime is above zero only briefly after the player takes damage, so this check
            // mostly runs during those ticks.
            return;
        }
        
        // Find hostile mobs targeting the player
        List<Mob> nearbyMobs = sl.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(20.0D), 
            mob -> this.isHostileMobTargetingPlayer(mob, player));
        
        // The filter requires only that a living Mob other than this one targets the player; no
        // hostility category is checked.
        if (!nearbyMobs.isEmpty()) {
            // Choose the closest attacker
            Mob closestMob = null;
            // Squared distances to the player are compared, so the mob closest to the player wins,
            // not the one closest to this mob.
            double closestDist = Double.MAX_VALUE;
            for (Mob mob : nearbyMobs) {
                double dist = mob.distanceToSqr(player);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestMob = mob;
                }
            }
            
            if (closestMob != null) {
                this.protectiveTarget = closestMob;
                this.protectiveTargetUuid = closestMob.getUUID();
                // 600 ticks at 20 ticks per second is 30 seconds.
                this.protectiveCooldown = 600; // 30 seconds of protective behavior
                
                this.level().playSound(null, this.blockPosition(), HappyGuyMod.HAPPY_GUY_SNARL.get(), 
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 0.9F + this.random.nextFloat() * 0.1F);
            }
        }
    }

    /**
     * Chases and strikes the protective target at a fixed 3.5 speed modifier, re-planning at least
     * every 10 ticks; it clears the target once it has died.
     */
    private void handleProtectiveBehavior(LivingEntity target) {
        double distance = this.distanceTo(target);
        // Multiplying by the attribute and dividing again cancels out, so with 0.45 the modifier
        // is 1.575 / 0.45 = 3.5.
        double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED) * PROTECTIVE_SPEED_MULTIPLIER;
        this.getNavigation().setSpeedModifier(speed / this.getAttributeValue(Attributes.MOVEMENT_SPEED));
        
        this.faceTarget(target);
        
        // Attack if close enough
        if (distance <= 3.5D && this.hasLineOfSight(target) && this.attackCooldown == 0) {
            // The strike reach here is 3.5 blocks, wider than the 3.15 used in the chase.
            this.attackTarget(target);
        } else {
            // Chase the target
            if (this.repathCooldown > 0) {
                this.repathCooldown--;
            }
            // Re-plans when the cooldown is over or the current path has finished; whether the
            // plan succeeded is not checked.
            if (this.repathCooldown <= 0 || this.getNavigation().isDone()) {
                this.moveToTargetIntelligently(target, speed / this.getAttributeValue(Attributes.MOVEMENT_SPEED));
                this.repathCooldown = 10;
            }
        }
        
        // Clear the protective target once it is dead
        if (!target.isAlive()) {
            // The death check follows the strike, so a killing blow frees the mob on that same
            // tick.
            this.protectiveTarget = null;
            this.protectiveTargetUuid = null;
            this.protectiveCooldown = 0;
        }
    }

    /**
     * Breaks up to 4 blocks at the first obstruction along the line to the target, up to 40 blocks
     * away (squared 1600). Returns whether anything was removed.
     */
    private boolean smashForward(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel sl) || target.level() != this.level() || this.distanceToSqr(target) > 1600.0D) {
            return false;
        }

        // Traces from eye to eye against block collision shapes only, ignoring fluids.
        net.minecraft.world.phys.BlockHitResult hit = sl.clip(new net.minecraft.world.level.ClipContext(
            this.getEyePosition(),
            target.getEyePosition(),
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            this));

        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
            return false;
        }

        BlockPos hitBlock = hit.getBlockPos();
        // The column starts at the lower of the mob's feet and the hit block, so a wall in front
        // is cleared from the floor up.
        int minY = Math.min(this.getBlockY(), hitBlock.getY());

        int broken = 0;
        // Only the hit block's x/z column is touched, four Y levels at most.
        for (int y = minY; y < minY + 4 && broken < 4; y++) {
            BlockPos pos = new BlockPos(hitBlock.getX(), y, hitBlock.getZ());
            BlockState state = sl.getBlockState(pos);
            if (state.isAir() || !state.getFluidState().isEmpty()) {
                continue;
            }
            // Blocks with a negative destroy speed, such as bedrock, are replaced with air
            // directly, using flag 3 to update neighbours and notify clients.
            if (state.getBlock() == Blocks.BEDROCK || state.getDestroySpeed(sl, pos) < 0.0F) {
                sl.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                broken++;
                continue;
            }
            // Other blocks go through destroyBlock with drops off and this mob recorded as the
            // breaker.
            sl.destroyBlock(pos, false, this);
            broken++;
        }

        return broken > 0;
    }

    /**
     * Predicate for checkForProtectiveTarget: a living Mob, not this one, whose current target is
     * the given player.
     */
    private boolean isHostileMobTargetingPlayer(Entity mob, Player player) {
        if (!(mob instanceof Mob hostileMob)) {
            return false;
        }
        if (hostileMob == this) {
            return false;
        }
        if (!hostileMob.isAlive()) {
            return false;
        }
        if (mob instanceof Player) {
            return false; // Don't target other players
        }
        LivingEntity target = hostileMob.getTarget();
        return target == player;
    }

    /**
     * A Player always has some stack in the head slot; only the exact HAPPY_GUY_HEAD item counts.
     */
    private boolean isPlayerWearingHappyGuyHead(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        return helmet != null && helmet.getItem() == HappyGuyMod.HAPPY_GUY_HEAD.get();
    }

    /**
     * Returns the mob fully to calm: anger, rage, target, speed ramp, chunk keys, water-escape,
     * path memory and protective state are all reset.
     */
    private void calmDown() {
        this.entityData.set(ANGRY, false);
        this.entityData.set(RAGE_TICKS, 0);
        this.setTarget(null);
        this.chosenTarget = null;
        this.playerHunt = false;
        this.distantPursuitTicks = 0;
        this.pursuitSpeed = 1.0D;
        this.releasePursuitChunkTickets();
        this.resetWaterStuckState();
        this.getNavigation().stop();
        this.repathCooldown = 0;
        this.attackCooldown = 0;
        this.stuckSamples = 0;
        this.lastPathTarget = null;
        this.lastStuckPosition = this.position();
        this.protectiveTarget = null;
        this.protectiveTargetUuid = null;
        this.protectiveCooldown = 0;
    }

    /**
     * The only way the entity is removed as killed: it drops its state, releases its UUID from the
     * world data, then calls the parent remove directly, which skips this class's override.
     */
    public void forceKill() {
        this.releasePursuitChunkTickets();
        this.chosenTarget = null;
        this.playerHunt = false;
        this.protectiveTarget = null;
        this.protectiveTargetUuid = null;
        this.protectiveCooldown = 0;
        // The world data entry is released before removal, so the remove override's re-tracking is
        // not involved.
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel sl) {
            HappyGuyWorldData.get(sl.getServer()).release(this.getUUID());
        }
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel) {
            super.remove(RemovalReason.KILLED);
        }
    }

    /**
     * Angry steps are louder. Above 0.22 horizontal speed they drop to pitch 0.68, while calm
     * steps play at pitch 1.02.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
        // The running check uses the current velocity, which applyFluidMovement and pathing set.
        double speed = this.getDeltaMovement().horizontalDistance();
        float volume = this.isAngry() ? 0.9F : 0.48F;
        boolean isRunning = this.isAngry() && speed > 0.22D;
        float pitch = isRunning ? 0.68F : (this.isAngry() ? 0.82F : 1.02F);
        this.playSound(HappyGuyMod.HAPPY_GUY_STEP.get(), volume, pitch);
    }

    /**
     * Refills health on every call; particles, sound and a small upward push happen at most once
     * per 20 ticks.
     */
    private void restoreFromLethalBypass() {
        this.setHealth(this.getMaxHealth());
        // Repeated lethal hits within the cooldown still heal but skip the effects.
        if (this.reconstituteCooldown > 0) {
            return;
        }
        this.reconstituteCooldown = 20;
        this.setDeltaMovement(0.0D, 0.22D, 0.0D);
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY() + 1.0D, this.getZ(), 24, 0.55D, 0.8D, 0.55D, 0.08D);
            sl.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 1.0D, this.getZ(), 18, 0.45D, 0.5D, 0.45D, 0.05D);
        }
        this.level().playSound(null, this.blockPosition(), HappyGuyMod.HAPPY_GUY_RECONSTITUTE.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.4F, 0.82F);
    }

    /**
     * On the server, dying only restores health; on clients it returns without effect.
     */
    @Override
    public void die(DamageSource damageSource) {
        if (this.level().isClientSide()) {
            return;
        }
        this.restoreFromLethalBypass();
    }

    /**
     * On the server, KILLED and DISCARDED removals are refused: the mob is healed and stays
     * tracked. CHANGED_DIMENSION drops chunk keys before the usual removal, and other reasons pass
     * straight through.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (!this.level().isClientSide() && (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED)) {
            this.restoreFromLethalBypass();
            if (this.level() instanceof ServerLevel sl) {
                // Keep the world-data entry active so only forceKill can retire this UUID.
                HappyGuyWorldData.get(sl.getServer()).trackIfAvailable(this);
            }
            return;
        }
        // The copy created in the destination level starts with an empty key set of its own.
        if (reason == RemovalReason.CHANGED_DIMENSION) {
            this.releasePursuitChunkTickets();
        }
        super.remove(reason);
    }

    /**
     * Distance never causes a despawn.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Reports persistence as required regardless of the flag set in the constructor.
     */
    @Override
    public boolean isPersistenceRequired() {
        return true;
    }

    /**
     * Saves anger, rage, target, speed, ramp, hunt mode, relocate cooldown, protective state and
     * up to nine chunk keys, indexed from 0.
     */
    @Override
    public void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HappyGuyAngry", this.isAngry());
        tag.putInt("HappyGuyRageTicks", this.entityData.get(RAGE_TICKS));
        if (this.chosenTarget != null) {
            tag.putString("HappyGuyTarget", this.chosenTarget.toString());
        }
        tag.putDouble("HappyGuyPursuitSpeed", this.pursuitSpeed);
        tag.putInt("HappyGuyDistantPursuitTicks", this.distantPursuitTicks);
        tag.putBoolean("HappyGuyPlayerHunt", this.playerHunt);
        tag.putInt("HappyGuyLongRelocateCooldown", this.longDistanceRelocateCooldown);
        // The count is capped at 9, matching the largest set updatePursuitChunkTickets builds.
        tag.putInt("HappyGuyTicketCount", Math.min(9, this.pursuitTicketChunks.size()));
        tag.putInt("HappyGuyProtectiveCooldown", this.protectiveCooldown);
        // A live protective entity takes precedence; otherwise the UUID still waiting to be
        // resolved is saved.
        if (this.protectiveTarget != null) {
            tag.putString("HappyGuyProtectiveTarget", this.protectiveTarget.getUUID().toString());
        } else if (this.protectiveTargetUuid != null) {
            tag.putString("HappyGuyProtectiveTarget", this.protectiveTargetUuid.toString());
        }
        int ticketIndex = 0;
        for (long key : this.pursuitTicketChunks) {
            if (ticketIndex >= 9) {
                break;
            }
            tag.putLong("HappyGuyTicket" + ticketIndex++, key);
        }
    }

    /**
     * Restores saved state with bounds. Speed is at least 1.0, the ramp is held within 0–3600,
     * cooldowns cannot go negative, and at most nine chunk keys are read.
     */
    @Override
    public void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(ANGRY, tag.getBooleanOr("HappyGuyAngry", false));
        this.entityData.set(RAGE_TICKS, tag.getIntOr("HappyGuyRageTicks", 0));
        if (tag.getString("HappyGuyTarget").isPresent()) {
            this.chosenTarget = UUID.fromString(tag.getString("HappyGuyTarget").get());
        }
        // A missing or lower saved speed falls back to 1.0, the calm baseline.
        this.pursuitSpeed = Math.max(1.0D, tag.getDoubleOr("HappyGuyPursuitSpeed", 1.0D));
        this.distantPursuitTicks = net.minecraft.util.Mth.clamp(tag.getIntOr("HappyGuyDistantPursuitTicks", 0), 0, MAX_RAMP_TICKS);
        this.playerHunt = tag.getBooleanOr("HappyGuyPlayerHunt", false);
        this.longDistanceRelocateCooldown = Math.max(0, tag.getIntOr("HappyGuyLongRelocateCooldown", 0));
        this.protectiveCooldown = Math.max(0, tag.getIntOr("HappyGuyProtectiveCooldown", 0));
        // Only the UUID is restored; tick looks up the live entity later.
        if (tag.getString("HappyGuyProtectiveTarget").isPresent()) {
            this.protectiveTargetUuid = UUID.fromString(tag.getString("HappyGuyProtectiveTarget").get());
        }
        this.pursuitTicketChunks.clear();
        // A missing count reads as 0, so no keys are added.
        int ticketCount = net.minecraft.util.Mth.clamp(tag.getIntOr("HappyGuyTicketCount", 0), 0, 9);
        for (int i = 0; i < ticketCount; i++) {
            String key = "HappyGuyTicket" + i;
            this.pursuitTicketChunks.add(tag.getLongOr(key, 0L));
        }
        // Keys are tied to the level the mob is loaded into, or none if the set is empty.
        this.pursuitTicketLevel = this.pursuitTicketChunks.isEmpty() ? null : (this.level() instanceof ServerLevel sl ? sl : null);
    }

    /**
     * Returns the ticks elapsed in the attack animation, or -1 if not attacking.
     * Only advanced on the client side.
     */
    public int getAttackAnimationTicks() {
        return this.attackAnimationTicks;
    }

    /**
     * Event 61, sent by attackTarget, starts the client's 13-tick attack animation; any other
     * event goes to the parent handler.
     */
    @Override
    public void handleEntityEvent(byte id) {
        if (id == 61) {
            this.attackAnimationTicks = 0;
        } else {
            super.handleEntityEvent(id);
        }
    }
}
