/*
 * Drives a HappyGuyEntity on a test server through three terrain cases: a bedrock cell with no way
 * out, a pool next to a high stone wall, and a target who changes dimension. Each test takes a
 * fresh server from TestHost, builds blocks with fill, then advances whole server ticks and checks
 * blocks, position, motion and anger between them. Loops that wait for an event stop at a fixed
 * tick limit, so behaviour that never happens fails an assertion instead of hanging.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

class HappyGuyTerrainTest {
    @Test
    void walledInWithNoPathItBreaksUpToFourBlocksEvenBedrockAndJumps() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(level, 0.5D, 65.0D, 0.5D);
        TestHost.fill(level, Blocks.BEDROCK, -2, 65, -2, 2, 69, 2);
        // Hollowing -1..1 leaves a 3 by 3 air cell, five high, inside a one-block bedrock shell,
        // so x=2, z=0 is the wall block east of the mob.
        TestHost.fill(level, Blocks.AIR, -1, 65, -1, 1, 69, 1);

        happyGuy.provokeFromCommand(dev);
        TestHost.tick(server, 400);
        // 400 ticks in, this wall block still stands, so the breaking checked below must happen
        // within the next 60 ticks.
        assertEquals(Blocks.BEDROCK, level.getBlockState(new BlockPos(2, 65, 0)).getBlock());
        boolean jumped = false;
        for (int tick = 0; tick < 60 && !jumped; tick++) {
            TestHost.tick(server, 1);
            jumped = happyGuy.getDeltaMovement().y > 0.0D;
        }
        assertTrue(jumped);
        for (int y = 65; y <= 68; y++) {
            assertTrue(level.getBlockState(new BlockPos(2, y, 0)).isAir());
        }
        // Intact bedrock at y=69 and in the column at z=1 shows exactly four blocks of one column
        // were opened.
        assertEquals(Blocks.BEDROCK, level.getBlockState(new BlockPos(2, 69, 0)).getBlock());
        assertEquals(Blocks.BEDROCK, level.getBlockState(new BlockPos(2, 65, 1)).getBlock());
    }

    @Test
    void itFloatsAtTheSurfaceAndStalledInWaterHeadsForDryLand() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        TestHost.fill(level, Blocks.WATER, -4, 60, -4, 4, 64, 4);
        HappyGuyEntity happyGuy = TestHost.spawn(level, 0.5D, 61.0D, 0.5D);

        // Hidden under the head, Dev is not followed, so it only floats.
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(HappyGuyMod.HAPPY_GUY_HEAD.get()));
        TestHost.tick(server, 200);
        // Water fills y 60 to 64 and a source block's surface is 8/9 above its base, so the
        // expected height is about 64.92, within 0.1.
        assertEquals(64.0D + 8.0D / 9.0D + 0.035D, happyGuy.getY(), 0.1D);
        assertEquals(0.5D, happyGuy.getX(), 0.5D);

        // Dev is dry and far behind a thick, high wall at the water's edge: swimming toward him
        // stalls, so it makes for the nearest shore.
        dev.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        dev.teleportTo(40.5D, 65.0D, 0.5D);
        // Stone from x 5 to 12, up to y 80, stands between the pool and Dev at x=40.5.
        TestHost.fill(level, Blocks.STONE, 5, 65, -12, 12, 80, 12);
        boolean ashore = false;
        for (int tick = 0; tick < 400 && !ashore; tick++) {
            TestHost.tick(server, 1);
            ashore = happyGuy.onGround() && !happyGuy.isInWater() && happyGuy.getY() >= 65.0D;
        }
        assertTrue(ashore);
        // Ending west of x=5 means it left on the near side, not over the wall.
        assertTrue(happyGuy.getX() < 5.0D);
    }

    @Test
    void itFollowsItsTargetIntoAnotherDimensionKeepingItsAnger() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        ServerLevel nether = server.getLevel(Level.NETHER);
        HappyGuyEntity happyGuy = TestHost.spawn(server.overworld(), 0.5D, 65.0D, 0.5D);
        happyGuy.provokeFromCommand(dev);
        TestHost.tick(server, 50);
        dev.teleport(new TeleportTransition(nether, new Vec3(100.5D, 65.0D, 100.5D), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        assertSame(nether, dev.level());

        TestHost.tick(server, 20);
        assertTrue(happyGuy.isRemoved());
        assertTrue(TestHost.happyGuys(server.overworld()).isEmpty());
        HappyGuyEntity arrived = TestHost.happyGuys(nether).get(0);
        assertEquals(happyGuy.getUUID(), arrived.getUUID());
        assertTrue(arrived.isAngry());
        // Anger counted in the overworld carries over: 50 ticks before the teleport means at least
        // 50 on arrival.
        assertTrue(arrived.getRageTicks() >= 50);
        // Dev is about 141 blocks from the mob's old x and z, so this passes only if it is placed
        // near Dev.
        assertTrue(arrived.distanceTo(dev) <= 57.0F);
        assertTrue(HappyGuyWorldData.get(server).isTrackedUuid(arrived.getUUID(), Level.NETHER.identifier()));

        TestHost.tick(server, 20);
        // The count keeps rising after arrival instead of restarting.
        assertTrue(arrived.getRageTicks() > 70);
        assertFalse(arrived.isRemoved());
    }
}
