/*
 * Drives a test server tick by tick to check how the calm Happy Guy treats the player Dev. It
 * heals, approaches and then orbits, speeds up or is moved when far off, defends Dev against a mob
 * that hurt them, and plays its ambient sound on a fixed schedule. Each test asserts on entity
 * state, saved data keys or counts of events logged by TestHost.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueOutput;

class HappyGuyCalmTest {
    @Test
    void itApproachesThenCirclesItsPlayerAndHeals() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(server.overworld(), dev.getX() + 40.0D, 65.0D, 0.5D);
        // Starting below full health makes the healing measurable: after 10 ticks the test expects
        // 102.5, a gain of 2.5 from this value.
        happyGuy.setHealth(100.0F);

        TestHost.tick(server, 10);
        assertEquals(102.5F, happyGuy.getHealth());
        TestHost.tick(server, 40);
        // After 50 ticks in total it has closed from 40 blocks to under 25.
        assertTrue(happyGuy.distanceTo(dev) < 25.0F);
        TestHost.tick(server, 250);
        // Over the next 250 ticks it settles into a ring between 6 and 14 blocks from Dev, neither
        // touching nor drifting away, with more than 20 step sounds along the way and no anger.
        assertTrue(happyGuy.distanceTo(dev) >= 6.0F && happyGuy.distanceTo(dev) <= 14.0F);
        assertTrue(TestHost.logged(server, "sound happy_guy:happy_guy_step") > 20);
        assertFalse(happyGuy.isAngry());
    }

    @Test
    void farAwayItSpeedsUpAndBeyond2048BlocksItRelocates() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity far = TestHost.spawn(server.overworld(), dev.getX() + 120.0D, 65.0D, 0.5D);
        HappyGuyEntity lost = TestHost.spawn(server.overworld(), dev.getX() + 3000.0D, 65.0D, 0.5D);

        // A single tick is enough for the one placed 3000 blocks off, past 2048, to be moved to
        // within 57 blocks of Dev.
        TestHost.tick(server, 1);
        assertTrue(lost.distanceTo(dev) <= 57.0F);
        TestHost.tick(server, 39);
        // The pursuit state is read through the entity's own save method: after 40 ticks the
        // distant-pursuit counter equals the ticks run and the speed factor is above 1, and the
        // far one has closed in from 120 blocks.
        CompoundTag saved = new CompoundTag();
        far.addAdditionalSaveData(new ValueOutput(saved));
        assertEquals(40, saved.get("HappyGuyDistantPursuitTicks"));
        assertTrue((double) saved.get("HappyGuyPursuitSpeed") > 1.0D);
        assertTrue(far.distanceTo(dev) < 110.0F);
    }

    @Test
    void whenItsPlayerIsHurtItHuntsTheMobThatTargetsThem() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(level, 0.5D, 65.0D, 0.5D);
        TestHost.Zombie zombie = TestHost.add(level, TestHost.Zombie.TYPE, dev.getX() + 15.0D, 65.0D, 0.5D);
        TestHost.Zombie bystander = TestHost.add(level, TestHost.Zombie.TYPE, dev.getX() + 5.0D, 65.0D, 0.5D);
        // Only this zombie targets Dev; the bystander is nearer to Dev but targets no one, so it
        // must survive the hunt.
        zombie.setTarget(dev);

        TestHost.tick(server, 5);
        assertEquals(0, TestHost.logged(server, "snarl"));
        // The snarl comes only once Dev is hurt by the zombie, not when the zombie merely targets
        // Dev, as the zero count just before shows.
        dev.hurt(dev.damageSources().mobAttack(zombie), 2.0F);
        TestHost.tick(server, 1);
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_snarl"));
        // Two strikes 20 ticks apart, after closing about 20 blocks at 3.5 times its speed.
        TestHost.tick(server, 36);
        assertFalse(zombie.isAlive());
        assertTrue(bystander.isAlive());
        // 20 minus the 2 points of the hit above, so nothing else reached Dev while the zombie was
        // hunted, and the defence leaves it calm.
        assertEquals(18.0F, dev.getHealth());
        assertFalse(happyGuy.isAngry());
    }

    @Test
    void itPlaysItsAmbientSoundEvery800Ticks() throws Exception {
        MinecraftServer server = TestHost.server();
        TestHost.spawn(server.overworld(), 0.5D, 65.0D, 0.5D);
        // 799 ticks pass with no ambient sound, so none plays on spawning.
        TestHost.tick(server, 799);
        assertEquals(0, TestHost.logged(server, "sound happy_guy:happy_guy_ambient"));
        // 1600 ticks in total give exactly 2 plays, one per 800.
        TestHost.tick(server, 801);
        assertEquals(2, TestHost.logged(server, "sound happy_guy:happy_guy_ambient"));
    }
}
