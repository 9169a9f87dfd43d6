/*
 * Calls ensureImmortalInstance on the shared world data every server tick, and on every 600th tick
 * of overworld game time tries a natural spawn. A spawn is skipped while the world data reports an
 * active entity. Players are shuffled and checked in turn: findSpawnSpot samples a position
 * matching whether the player is underground, then a biome- and cave-dependent chance roll
 * decides. The first success is claimed in the world data and then added to the level, so each
 * check ends after at most one attempted spawn.
 */
package com.telmedex.happyguy;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class HappyGuyNaturalSpawner {
    /**
     * 600 ticks is 30 seconds at the normal 20 ticks per second.
     */
    private static final long CHECK_INTERVAL_TICKS = 600L;
    private static final int MIN_SPAWN_DISTANCE = 14;
    private static final int MAX_SPAWN_DISTANCE = 62;

    private HappyGuyNaturalSpawner() {
    }

    public static void onServerTick(TickEvent.ServerTickEvent.Post event) {
        MinecraftServer server = event.server();
        ServerLevel clockLevel = server.overworld();
        // Runs on every tick, before the interval test below.
        HappyGuyWorldData.get(server).ensureImmortalInstance(server);
        // The interval uses overworld time, so players in every dimension share one spawn clock.
        if (clockLevel == null || clockLevel.getGameTime() % CHECK_INTERVAL_TICKS != 0L) return;

        HappyGuyWorldData globalData = HappyGuyWorldData.get(server);
        if (globalData.hasActiveEntity(server)) {
            return;
        }

        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        if (players.isEmpty()) return;

        // The shuffle is seeded from the level random so the same player is not always tried
        // first.
        Collections.shuffle(players, new Random(clockLevel.getRandom().nextLong()));

        for (ServerPlayer player : players) {
            if (!player.isAlive() || player.isSpectator() || player.isCreative()) {
                continue;
            }

            // The player's own level is used, so the spawn happens in that player's dimension.
            ServerLevel level = player.level();
            SpawnSpot spot = findSpawnSpot(level, player);
            if (spot == null) {
                continue;
            }

            // Chance table: snow cave 0.40, snow surface 0.20, other cave 0.25, other surface
            // 0.05. For example, a roll of 0.30 spawns in a snowy cave but not in an ordinary
            // cave, and a failed roll moves on to the next player.
            double chance = spot.snowBiome()
                    ? (spot.cave() ? 0.40 : 0.20)
                    : (spot.cave() ? 0.25 : 0.05);
            if (level.getRandom().nextDouble() >= chance) {
                continue;
            }

            // Checked again right before creation, as the earlier check ran before the player
            // loop.
            if (globalData.hasActiveEntity(server)) {
                return;
            }

            HappyGuyEntity entity = HappyGuyMod.HAPPY_GUY.get().create(level, EntitySpawnReason.NATURAL);
            if (entity == null) {
                continue;
            }

            // Adding 0.5 centres the entity on the block column; y stays at the block's bottom.
            entity.teleportTo(spot.pos().getX() + 0.5, spot.pos().getY(), spot.pos().getZ() + 0.5);
            // Marked persistent so the game's normal despawn rules do not remove it.
            entity.setPersistenceRequired();
            // A refused claim ends this check without adding the entity.
            if (!globalData.claim(entity)) {
                return;
            }
            if (!level.addFreshEntity(entity)) {
                // Releases the claim by UUID if the level rejects the entity, so a later check can
                // try again.
                globalData.release(entity.getUUID());
            }
            return;
        }
    }

    private static SpawnSpot findSpawnSpot(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.blockPosition();
        int playerSurface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos.getX(), playerPos.getZ());
        // Underground means no sky view and more than 8 below the surface height. With a surface
        // of 70, a covered player at y 61 counts (61 < 62), but one at y 62 does not.
        boolean playerUnderground = !level.canSeeSky(playerPos) && playerPos.getY() < playerSurface - 8;

        // Up to 24 random columns are sampled; null is returned if none gives a valid spot.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            // nextInt(49) yields 0 to 48, so the radius runs from 14 to 62 inclusive.
            int radius = MIN_SPAWN_DISTANCE + level.getRandom().nextInt(MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE + 1);
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * radius);
            if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) continue;

            int baseY;
            if (playerUnderground) {
                // Underground, baseY is within 6 of the player and the offsets add another 5, so
                // candidates lie up to 11 blocks above or below the player; on the surface only
                // the heightmap value plus or minus 1 is tried.
                baseY = player.getBlockY() + level.getRandom().nextInt(13) - 6;
            } else {
                baseY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            }

            int minOffset = playerUnderground ? -5 : -1;
            int maxOffset = playerUnderground ? 5 : 1;
            for (int offset = minOffset; offset <= maxOffset; offset++) {
                int y = baseY + offset;
                // Keeps y above the minimum height and at least 4 below the maximum, leaving room
                // for the four-block body checked in isValidSpawnFloor.
                if (y <= level.getMinY() || y >= level.getMaxY() - 4) continue;

                BlockPos pos = new BlockPos(x, y, z);
                if (!level.hasChunkAt(pos)) continue;

                boolean cave = !level.canSeeSky(pos)
                        && y < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 8;
                // A candidate must be a cave exactly when the player is underground, so surface
                // players only get surface spots and underground players only cave spots.
                if (playerUnderground != cave || !isValidSpawnFloor(level, pos)) {
                    continue;
                }

                double distSq = Vec3.atCenterOf(pos).distanceToSqr(player.position());
                // 3D distance to the player must be between 10 and 75 blocks, which also bounds
                // the added vertical offset.
                if (distSq > 75.0 * 75.0 || distSq < 10.0 * 10.0) {
                    continue;
                }

                // The first passing candidate is returned, with its biome and cave flags for the
                // chance roll.
                return new SpawnSpot(pos, isSnowBiome(level, pos), cave);
            }
        }

        return null;
    }

    /**
     * Valid when the spot holds no fluid, the block below has a sturdy top face, and the spot and
     * the three blocks above it are all air without fluid.
     */
    private static boolean isValidSpawnFloor(ServerLevel level, BlockPos pos) {
        if (!level.getFluidState(pos).isEmpty()) return false;

        BlockPos floor = pos.below();
        if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) return false;

        for (int i = 0; i < 4; i++) {
            BlockPos body = pos.above(i);
            if (!level.getBlockState(body).isAir() || !level.getFluidState(body).isEmpty()) return false;
        }
        return true;
    }

    private static boolean isSnowBiome(ServerLevel level, BlockPos pos) {
        // orElseThrow fails if the level has no biome registry; getKey may still give null, which
        // skips the name test.
        Identifier biomeId = level.registryAccess().lookup(Registries.BIOME).orElseThrow().getKey(level.getBiome(pos).value());
        if (biomeId != null) {
            String path = biomeId.getPath();
            // Name matches count as snowy regardless of temperature.
            if (path.contains("snow")
                    || path.contains("frozen")
                    || path.contains("ice_spikes")
                    || path.equals("grove")) {
                return true;
            }
        }
        // Otherwise a biome counts as snowy when its base temperature is at most 0.15.
        return level.getBiome(pos).value().getBaseTemperature() <= 0.15F;
    }

    private record SpawnSpot(BlockPos pos, boolean snowBiome, boolean cave) {
    }
}
