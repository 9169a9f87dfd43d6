/*
 * Checks natural spawning and the single-entity reservation kept in the world data. Spawn checks
 * run at game times divisible by 600 and place one Happy Guy 10 to 75 blocks from a survival
 * player, on the surface or in the player's cave. A creative or spectator player alone gets none.
 * The reserved entity keeps its UUID, waits while its chunk is unloaded and returns at its chunk
 * centre, even after a restart, until it is killed.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

class HappyGuySpawnTest {
    /** Ticks until a Happy Guy is in the overworld, or the ticks run out. */
    private static HappyGuyEntity tickUntilSpawn(MinecraftServer server, int ticks) {
        // The loop stops on the first tick that leaves any Happy Guy in the overworld, so the
        // caller sees the game time of the spawn itself.
        for (int i = 0; i < ticks && TestHost.happyGuys(server.overworld()).isEmpty(); i++) {
            server.tick();
        }
        // Null means none appeared within the given ticks.
        return TestHost.happyGuys(server.overworld()).isEmpty() ? null : TestHost.happyGuys(server.overworld()).get(0);
    }

    @Test
    void oneSpawnsNearASurvivalPlayerOnACheckAndIsClaimed() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        // Up to 30 spawn checks of 600 ticks each.
        HappyGuyEntity spawned = tickUntilSpawn(server, 600 * 30);

        // Because the loop stops on the spawn tick, the game time then must be a multiple of 600.
        assertEquals(0L, server.overworld().getGameTime() % 600L);
        double distance = spawned.distanceTo(dev);
        assertTrue(distance >= 10.0D && distance <= 75.0D);
        // One above SURFACE_Y, standing on top of the surface.
        assertEquals(Level.SURFACE_Y + 1, spawned.getY());
        assertTrue(HappyGuyWorldData.get(server).isTrackedUuid(spawned.getUUID(), Level.OVERWORLD.identifier()));

        // Ten more checks add no second one while this one is tracked.
        TestHost.tick(server, 600 * 10);
        assertEquals(1, TestHost.happyGuys(server.overworld()).size());
    }

    @Test
    void underGroundItSpawnsInTheCaveAroundThePlayer() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        // Clears an air space from height 40 to 44, so Dev at y 40 stands in a cave; the spawn
        // must be at that height with no sky above it.
        TestHost.fill(level, Blocks.AIR, -40, 40, -45, 50, 44, 45);
        server.getPlayerList().getPlayerByName("Dev").teleportTo(6.5D, 40.0D, 0.5D);
        HappyGuyEntity spawned = tickUntilSpawn(server, 600 * 30);

        assertEquals(40.0D, spawned.getY());
        assertFalse(level.canSeeSky(spawned.blockPosition()));
    }

    @Test
    void noneSpawnsForACreativeOrSpectatorPlayerAlone() throws Exception {
        // A fresh server for each mode, so a spawn under one mode cannot carry into the other.
        for (GameType mode : new GameType[] {GameType.CREATIVE, GameType.SPECTATOR}) {
            MinecraftServer server = TestHost.server();
            server.getPlayerList().getPlayerByName("Dev").setGameMode(mode);
            assertEquals(null, tickUntilSpawn(server, 600 * 30));
        }
    }

    @Test
    void theReservedOneComesBackAtItsChunkCentreUntilItIsKilled() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        // Under the head Dev is not followed, so it stays where it is put.
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(HappyGuyMod.HAPPY_GUY_HEAD.get()));
        TestHost.run(server, "happyguy spawn");
        HappyGuyEntity happyGuy = TestHost.happyGuys(level).get(0);
        // Moved far away, left 20 ticks, then removed as if its chunk unloaded, so the reservation
        // still names it.
        happyGuy.teleportTo(3000.5D, 65.0D, 3000.5D);
        TestHost.tick(server, 20);
        happyGuy.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);

        // Its chunk is not loaded, so it waits, and no other spawns in its place.
        TestHost.tick(server, 600);
        assertTrue(TestHost.happyGuys(level).isEmpty());

        // Once Dev stands near its chunk, one tick is enough for the same UUID to come back with
        // the reconstitute sound and 28 totem particles.
        dev.teleportTo(3010.5D, 65.0D, 3010.5D);
        TestHost.tick(server, 1);
        HappyGuyEntity restored = TestHost.happyGuys(level).get(0);
        assertEquals(happyGuy.getUUID(), restored.getUUID());
        // The chunk centre: 3000 >> 4 is 187, << 4 gives 2992, and adding 8.5 gives 3000.5.
        assertEquals((3000 >> 4 << 4) + 8.5D, restored.getX());
        assertEquals((3000 >> 4 << 4) + 8.5D, restored.getZ());
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_reconstitute"));
        assertEquals(1, TestHost.logged(server, "particles minecraft:totem_of_undying x28"));

        // Kill frees the reservation, so nothing is restored in the next 100 ticks.
        TestHost.run(server, "happyguy kill");
        TestHost.tick(server, 100);
        assertTrue(TestHost.happyGuys(level).isEmpty());
    }

    @Test
    void theReservationIsSavedWithTheWorldAndItsHappyGuyComesBackAfterARestart() throws Exception {
        MinecraftServer server = TestHost.server();
        TestHost.run(server, "happyguy spawn");
        TestHost.tick(server, 1);
        HappyGuyEntity reserved = TestHost.happyGuys(server.overworld()).get(0);

        // After the restart, the reservation saved with the world brings back the same UUID at its
        // chunk centre within one tick.
        MinecraftServer restarted = TestHost.restart(server);
        TestHost.tick(restarted, 1);
        HappyGuyEntity restored = TestHost.happyGuys(restarted.overworld()).get(0);
        assertEquals(reserved.getUUID(), restored.getUUID());
        assertEquals((reserved.getBlockX() >> 4 << 4) + 8.5D, restored.getX());
    }
}
