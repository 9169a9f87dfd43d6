/*
 * Follows a provoked Happy Guy through its rage. It throws 200 ticks of tantrum, then 200 of
 * scream, then chases with strikes 20 ticks apart until the target dies and it calms. Other tests
 * check that it calms when a non-player target is removed, but stays angry for a player who has
 * left. They also check that wearing the head item hides a player from both a calm and an angry
 * one.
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

class HappyGuyRageTest {
    @Test
    void rageRunsTantrumScreamThenChasesAndStrikesUntilThePlayerDies() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(server.overworld(), 0.5D, 65.0D, 0.5D);
        happyGuy.provokeFromCommand(dev);
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_transform"));

        // At tick 199 it is still in the tantrum, with 4 tantrum sounds so far; tick 200 switches
        // it to the scream.
        TestHost.tick(server, 199);
        assertTrue(happyGuy.isTantrumPhase());
        assertFalse(happyGuy.isScreamPhase());
        assertEquals(4, TestHost.logged(server, "sound happy_guy:happy_guy_tantrum"));
        TestHost.tick(server, 1);
        assertFalse(happyGuy.isTantrumPhase());
        assertTrue(happyGuy.isScreamPhase());
        // The scream holds through tick 399 with 4 scream sounds, and Dev is still at 20, so
        // neither phase attacks.
        TestHost.tick(server, 199);
        assertTrue(happyGuy.isScreamPhase());
        assertEquals(4, TestHost.logged(server, "sound happy_guy:happy_guy_scream"));
        assertEquals(20.0F, dev.getHealth());

        // Angry, it heals 1.25 per 10 ticks.
        happyGuy.setHealth(100.0F);
        // The 100 set just above makes the healing during the chase measurable; the check below
        // expects between 100 and 105.
        TestHost.tick(server, 1);
        assertFalse(happyGuy.isScreamPhase());
        // Ticks until the first hit lands, with tickCount 600 as a cap so the loop ends even if no
        // hit comes.
        while (dev.getHealth() == 20.0F && happyGuy.tickCount < 600) {
            TestHost.tick(server, 1);
        }
        // One strike takes 14 from 20, the type's attack damage, from within 3.15 blocks, knocks
        // Dev upward and sends entity event 61 once.
        assertEquals(6.0F, dev.getHealth());
        assertTrue(dev.getDeltaMovement().y > 0.0D);
        assertTrue(happyGuy.distanceTo(dev) <= 3.15F);
        assertEquals(1, TestHost.logged(server, "entity event 61 happy_guy:happy_guy"));
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_attack"));
        assertTrue(TestHost.logged(server, "particles minecraft:angry_villager x1") > 0);
        assertTrue(happyGuy.getHealth() > 100.0F && happyGuy.getHealth() < 105.0F);

        // No second hit for 19 ticks; on the 20th, Dev at 6 health dies.
        TestHost.tick(server, 19);
        assertEquals(6.0F, dev.getHealth());
        TestHost.tick(server, 1);
        assertFalse(dev.isAlive());
        assertEquals(1, TestHost.logged(server, "death Dev"));
        // A tick after the death it is calm, and over the next 100 ticks the attack sound total
        // reaches only 2.
        TestHost.tick(server, 1);
        assertFalse(happyGuy.isAngry());
        TestHost.tick(server, 100);
        assertEquals(2, TestHost.logged(server, "sound happy_guy:happy_guy_attack"));
    }

    @Test
    void itCalmsWhenANonPlayerTargetIsGoneButWaitsForAnOfflinePlayer() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(level, 0.5D, 65.0D, 0.5D);
        TestHost.Zombie zombie = TestHost.add(level, TestHost.Zombie.TYPE, 0.5D, 65.0D, 30.5D);

        // Removing a non-player target calms it within one tick.
        happyGuy.provokeFromCommand(zombie);
        TestHost.tick(server, 10);
        zombie.remove(Entity.RemovalReason.KILLED);
        TestHost.tick(server, 1);
        assertFalse(happyGuy.isAngry());

        happyGuy.provokeFromCommand(dev);
        // Dev is taken off the player list and out of the level as a logout would do, and the rage
        // still holds after 500 ticks.
        server.getPlayerList().getPlayers().remove(dev);
        level.removeEntity(dev, "logged out");
        TestHost.tick(server, 500);
        assertTrue(happyGuy.isAngry());
    }

    @Test
    void theHeadHidesItsWearerAndTheChaseResumesWhenItComesOff() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        // Wearing the head keeps the calm one at its spot 40 blocks away and keeps the angry one
        // from harming Dev for 600 ticks; once removed, Dev is hurt within the next 600.
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(HappyGuyMod.HAPPY_GUY_HEAD.get()));
        HappyGuyEntity calm = TestHost.spawn(server.overworld(), 40.5D, 65.0D, 0.5D);
        TestHost.tick(server, 100);
        assertEquals(40.5D, calm.getX(), 0.01D);

        HappyGuyEntity angry = TestHost.spawn(server.overworld(), 0.5D, 65.0D, 0.5D);
        angry.provokeFromCommand(dev);
        TestHost.tick(server, 600);
        assertTrue(angry.isAngry());
        assertEquals(20.0F, dev.getHealth());

        dev.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        TestHost.tick(server, 600);
        assertTrue(dev.getHealth() < 20.0F);
    }
}
