/*
 * Keeps one server-wide reservation for a single Happy Guy: its UUID, dimension, chunk coordinates
 * and Y, saved through the overworld's data storage. claim and trackIfAvailable take the
 * reservation only when it is free or already held by the same UUID, and record refreshes the
 * stored position when the entity changes dimension or chunk, or moves 8 or more blocks
 * vertically. ensureImmortalInstance is meant to be called repeatedly: it looks for the reserved
 * UUID in every level and, if it finds none, rebuilds the entity at the centre of the recorded
 * chunk once that chunk is loaded. release clears the reservation so another entity can claim it.
 */
package com.telmedex.happyguy;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class HappyGuyWorldData extends SavedData {
    private static final String DATA_NAME = "happy_guy_global_spawn";
    /**
     * The identifier is happy_guy:happy_guy_global_spawn, HappyGuyWorldData::new supplies an empty
     * reservation when nothing is stored, and the codec converts the stored compound tag through
     * load and save.
     */
    private static final SavedDataType<HappyGuyWorldData> SAVED_DATA_TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("happy_guy", DATA_NAME), HappyGuyWorldData::new, CompoundTag.CODEC.xmap(HappyGuyWorldData::load, HappyGuyWorldData::save), null);

    private UUID activeUuid;
    private Identifier activeDimension;
    private int chunkX;
    private int chunkZ;
    private int y;
    private CompoundTag lastKnownEntity = new CompoundTag();
    /**
     * Not persisted, so it restarts at 0 after a reload; ensureImmortalInstance sets it to 1 after
     * every restore attempt.
     */
    private int restoreCooldown;

    public static HappyGuyWorldData get(MinecraftServer server) {
        // The data always lives in the overworld's storage, whatever dimension the entity is in,
        // so the whole server shares one reservation.
        return server.overworld().getDataStorage().computeIfAbsent(SAVED_DATA_TYPE);
    }

    /**
     * The reservation as it is saved with the world. The restore cooldown is not saved.
     */
    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The dimension is written only together with the UUID, because record and
        // clearReservation always set or clear both at once.
        if (activeUuid != null) {
            tag.putString("ActiveUuid", activeUuid.toString());
            tag.putString("ActiveDimension", activeDimension.toString());
        }
        tag.putInt("ChunkX", chunkX);
        tag.putInt("ChunkZ", chunkZ);
        tag.putInt("Y", y);
        tag.put("LastKnownEntity", lastKnownEntity);
        return tag;
    }

    private static HappyGuyWorldData load(CompoundTag tag) {
        HappyGuyWorldData data = new HappyGuyWorldData();
        // Missing keys become null or 0, but a malformed UUID string makes UUID.fromString throw
        // IllegalArgumentException.
        data.activeUuid = tag.getString("ActiveUuid").map(UUID::fromString).orElse(null);
        data.activeDimension = tag.getString("ActiveDimension").map(Identifier::parse).orElse(null);
        data.chunkX = tag.getIntOr("ChunkX", 0);
        data.chunkZ = tag.getIntOr("ChunkZ", 0);
        data.y = tag.getIntOr("Y", 0);
        data.lastKnownEntity = tag.getCompoundOrEmpty("LastKnownEntity");
        return data;
    }

    public boolean isTrackedUuid(UUID uuid, Identifier dimension) {
        return activeUuid != null && activeUuid.equals(uuid) && activeDimension != null && activeDimension.equals(dimension);
    }

    /**
     * Returns false only when a different UUID holds the reservation; a free reservation, or one
     * held by this entity's UUID, is recorded.
     */
    public boolean claim(HappyGuyEntity entity) {
        if (activeUuid != null && !activeUuid.equals(entity.getUUID())) {
            return false;
        }
        record(entity);
        saveEntitySnapshot(entity);
        return true;
    }

    public void trackIfAvailable(HappyGuyEntity entity) {
        if (activeUuid == null || activeUuid.equals(entity.getUUID())) {
            record(entity);
            saveEntitySnapshot(entity);
        }
    }

    private void saveEntitySnapshot(HappyGuyEntity entity) {
        CompoundTag snapshot = new CompoundTag();
        // The snapshot stays empty; restoration rebuilds a fresh Happy Guy at the recorded position.
        if (!snapshot.equals(lastKnownEntity)) {
            lastKnownEntity = snapshot;
            setDirty();
        }
    }

    public void ensureImmortalInstance(MinecraftServer server) {
        if (activeUuid == null) {
            return;
        }
        // A value of n skips n-1 calls; at 1, the next call decrements to 0 and goes on to the
        // search below.
        if (restoreCooldown > 0) {
            restoreCooldown--;
            if (restoreCooldown > 0) {
                return;
            }
        }

        for (ServerLevel candidate : server.getAllLevels()) {
            for (Entity entity : candidate.getAllEntities()) {
                // Scans every entity in every level and stops at the first live match, so while
                // the entity exists no restore happens.
                if (entity instanceof HappyGuyEntity happyGuy && activeUuid.equals(happyGuy.getUUID()) && !happyGuy.isRemoved()) {
                    // Refreshes the record only on game times divisible by 20, which limits how
                    // often record and saveEntitySnapshot run.
                    if (candidate.getGameTime() % 20L == 0L) {
                        record(happyGuy);
                        saveEntitySnapshot(happyGuy);
                    }
                    return;
                }
            }
        }

        ServerLevel targetLevel = null;
        if (activeDimension != null) {
            for (ServerLevel candidate : server.getAllLevels()) {
                if (candidate.dimension().identifier().equals(activeDimension)) {
                    targetLevel = candidate;
                    break;
                }
            }
        }
        // Falls back to the overworld when no dimension is stored or that dimension is not among
        // the server's levels.
        if (targetLevel == null) {
            targetLevel = server.overworld();
        }
        if (targetLevel == null) {
            return;
        }

        // Example: chunkX 3 gives block x 56; Y is clamped to [getMinY()+2, getMaxY()-5], so with
        // a minimum of -64 a stored y of -100 becomes -62.
        BlockPos probe = new BlockPos((chunkX << 4) + 8, Math.max(targetLevel.getMinY() + 2, Math.min(targetLevel.getMaxY() - 5, y)), (chunkZ << 4) + 8);
        // Restores only into an already loaded chunk and tries again on the next call.
        if (!targetLevel.hasChunkAt(probe)) {
            restoreCooldown = 1;
            return;
        }

        HappyGuyEntity restored = HappyGuyMod.HAPPY_GUY.get().create(targetLevel, EntitySpawnReason.COMMAND);
        if (restored == null) {
            restoreCooldown = 1;
            return;
        }
        // Reusing the reserved UUID lets the scans and isTrackedUuid recognise the restored entity
        // as the same one.
        restored.setUUID(activeUuid);
        if (lastKnownEntity.isEmpty()) {
            // The 8.5 offset centres it in the chunk, e.g. x 56.5 for chunkX 3.
            restored.teleportTo((chunkX << 4) + 8.5D, probe.getY(), (chunkZ << 4) + 8.5D);
        }
        restored.setHealth(restored.getMaxHealth());
        restored.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // Recording, sound and particles happen only when the level accepts the entity; the
        // cooldown is set either way.
        if (targetLevel.addFreshEntity(restored)) {
            record(restored);
            saveEntitySnapshot(restored);
            targetLevel.playSound(null, restored.blockPosition(), HappyGuyMod.HAPPY_GUY_RECONSTITUTE.get(), SoundSource.HOSTILE, 1.6F, 0.7F);
            targetLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, restored.getX(), restored.getY() + 1.0D, restored.getZ(), 28, 0.6D, 0.8D, 0.6D, 0.08D);
        }
        restoreCooldown = 1;
    }

    private void record(HappyGuyEntity entity) {
        Identifier dimension = entity.level().dimension().identifier();
        // An arithmetic shift floors toward negative infinity, so block x -1 maps to chunk -1, not
        // 0.
        int nextChunkX = entity.getBlockX() >> 4;
        int nextChunkZ = entity.getBlockZ() >> 4;
        int nextY = entity.getBlockY();
        // Moving less than 8 blocks vertically inside the same chunk is ignored, which keeps
        // setDirty calls rare.
        if (activeUuid == null || !activeUuid.equals(entity.getUUID()) || !dimension.equals(activeDimension) || chunkX != nextChunkX || chunkZ != nextChunkZ || Math.abs(y - nextY) >= 8) {
            activeUuid = entity.getUUID();
            activeDimension = dimension;
            chunkX = nextChunkX;
            chunkZ = nextChunkZ;
            y = nextY;
            setDirty();
        }
    }

    /**
     * Returns true for any live Happy Guy, even one whose UUID differs from the reservation; it
     * adopts the first one found when nothing is reserved, and still returns true for a
     * reservation whose entity is not loaded.
     */
    public boolean hasActiveEntity(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof HappyGuyEntity happyGuy && !happyGuy.isRemoved() && happyGuy.isAlive()) {
                    if (activeUuid == null) {
                        record(happyGuy);
                        saveEntitySnapshot(happyGuy);
                    } else if (activeUuid.equals(happyGuy.getUUID())) {
                        record(happyGuy);
                    }
                    return true;
                }
            }
        }
        return activeUuid != null;
    }

    public void release(UUID uuid) {
        if (activeUuid != null && activeUuid.equals(uuid)) {
            clearReservation();
        }
    }

    /**
     * Returns every saved field to its default; restoreCooldown is left unchanged.
     */
    private void clearReservation() {
        activeUuid = null;
        activeDimension = null;
        chunkX = 0;
        chunkZ = 0;
        y = 0;
        lastKnownEntity = new CompoundTag();
        setDirty();
    }
}
