// Stand-in for Minecraft's Entity: UUID, position, rotation and box; movement with plain gravity, drag
// and block collisions; synched data; removal; and teleports, to another level as a copy.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private UUID uuid;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean invisible;
    private double walkedSinceStep;
    private RemovalReason removalReason;
    public boolean horizontalCollision;
    public int tickCount;
    protected final Random random;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = new Random(level.getRandom().nextLong());
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Random getRandom() {
        return random;
    }

    public Component getName() {
        // The name here is the type's toString; Minecraft gives the custom name or else the type's
        // translated description.
        return Component.literal(type.toString());
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockX() {
        return Mth.floor(position.x);
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public int getBlockZ() {
        return Mth.floor(position.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getBbHeight() * 0.85D, 0.0D);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        // Only the fluid in the block at the feet counts here; Minecraft checks the fluid that the
        // whole bounding box touches.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition()).is(FluidTags.LAVA);
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntity(this, reason.name().toLowerCase());
        }
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Played at the block position with source NEUTRAL here; Minecraft uses the exact position
        // and the entity's own sound source, and skips silent entities.
        level.playSound(null, blockPosition(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public void handleEntityEvent(byte id) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    public Entity teleport(TeleportTransition transition) {
        Entity arrived = transition.newLevel() == level ? this : changeLevel(transition.newLevel(), transition.position());
        arrived.setPos(transition.position().x, transition.position().y, transition.position().z);
        arrived.setDeltaMovement(transition.deltaMovement());
        arrived.yRot = transition.yRot();
        arrived.xRot = transition.xRot();
        transition.postTeleportTransition().onTransition(arrived);
        return arrived;
    }

    /**
     * In another level the entity arrives as a copy with the same UUID, made from its saved data;
     * the original is removed.
     */
    protected Entity changeLevel(ServerLevel destination, Vec3 at) {
        Entity copy = type.create(destination, EntitySpawnReason.DIMENSION_TRAVEL);
        CompoundTag saved = new CompoundTag();
        // Only the additional save data reaches the copy here; Minecraft copies the whole saved
        // entity, base fields included.
        addAdditionalSaveData(new ValueOutput(saved));
        copy.readAdditionalSaveData(new ValueInput(saved));
        copy.setUUID(uuid);
        copy.setPos(at.x, at.y, at.z);
        remove(RemovalReason.CHANGED_DIMENSION);
        destination.addFreshEntity(copy);
        return copy;
    }

    /**
     * Here every entity runs aiStep and moves each tick; Minecraft's Entity.tick only runs
     * baseTick and leaves movement to subclasses.
     */
    public void tick() {
        tickCount++;
        aiStep();
        move();
    }

    protected void aiStep() {
    }

    /**
     * Moves by the delta movement, stopped by solid blocks one axis at a time, then applies gravity
     * and drag. Each block walked on the ground plays a step sound.
     */
    private void move() {
        Vec3 wanted = deltaMovement;
        AABB box = getBoundingBox();
        double dy = collide(box, 1, wanted.y);
        double dx = collide(box.move(0.0D, dy, 0.0D), 0, wanted.x);
        double dz = collide(box.move(dx, dy, 0.0D), 2, wanted.z);
        // Every entity may step here; in Minecraft the step height comes from the entity, and a
        // plain Entity has none.
        if ((dx != wanted.x || dz != wanted.z) && (onGround || isInWater() || isInLava())) {
            // On the ground or afloat, it steps up onto what is at most 0.6 higher.
            double up = collide(box, 1, 0.6D);
            AABB raised = box.move(0.0D, up, 0.0D);
            double stepX = collide(raised, 0, wanted.x);
            double stepZ = collide(raised.move(stepX, 0.0D, 0.0D), 2, wanted.z);
            if (stepX * stepX + stepZ * stepZ > dx * dx + dz * dz) {
                dy = up + collide(raised.move(stepX, 0.0D, stepZ), 1, -up);
                dx = stepX;
                dz = stepZ;
            }
        }
        horizontalCollision = dx != wanted.x || dz != wanted.z;
        onGround = wanted.y < 0.0D && dy != wanted.y;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        if (onGround && (walkedSinceStep += Math.sqrt(dx * dx + dz * dz)) >= 1.0D) {
            walkedSinceStep -= 1.0D;
            BlockPos below = blockPosition().below();
            playStepSound(below, level.getBlockState(below));
        }
        boolean inFluid = isInWater() || isInLava();
        // Lava drags like water here; Minecraft slows a living entity in lava by 0.5 instead.
        double drag = inFluid ? 0.8D : onGround ? 0.546D : 0.91D;
        deltaMovement = new Vec3(dx * drag, (dy - (inFluid ? 0.02D : 0.08D)) * 0.98D, dz * drag);
    }

    /**
     * How far the box can go along one axis (0 x, 1 y, 2 z) before a block with a collision shape
     * stops it. Blocks it already overlaps do not hold it.
     */
    private double collide(AABB box, int axis, double distance) {
        if (distance == 0.0D) {
            return 0.0D;
        }
        double[] low = {box.minX, box.minY, box.minZ};
        double[] high = {box.maxX, box.maxY, box.maxZ};
        double[] sweptLow = low.clone();
        double[] sweptHigh = high.clone();
        if (distance > 0.0D) sweptHigh[axis] += distance;
        else sweptLow[axis] += distance;
        for (int x = Mth.floor(sweptLow[0]); x < Math.ceil(sweptHigh[0]); x++) {
            for (int y = Mth.floor(sweptLow[1]); y < Math.ceil(sweptHigh[1]); y++) {
                for (int z = Mth.floor(sweptLow[2]); z < Math.ceil(sweptHigh[2]); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Any block with a non-empty collision shape acts as a full cube here;
                    // Minecraft collides with the shape itself, such as a slab's lower half.
                    if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
                    int[] block = {x, y, z};
                    boolean beside = false;
                    for (int other = 0; other < 3; other++) {
                        beside |= other != axis && (block[other] >= high[other] || block[other] + 1 <= low[other]);
                    }
                    if (beside) continue;
                    if (distance > 0.0D && block[axis] >= high[axis] - 1.0E-7D) {
                        distance = Math.min(distance, block[axis] - high[axis]);
                    } else if (distance < 0.0D && block[axis] + 1 <= low[axis] + 1.0E-7D) {
                        distance = Math.max(distance, block[axis] + 1 - low[axis]);
                    }
                }
            }
        }
        return distance;
    }
}
