/*
 * Checks how the Happy Guy takes damage. Zero and negative amounts are refused. A hit from itself
 * or with no attacker hurts it without anger. A huge hit from a player is cut to leave one health
 * and makes it angry. Death, zero health and removal are absorbed by restoring full health, with
 * the visible effect at most once per 20 ticks.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class HappyGuyDamageTest {
    @Test
    void hitsLeaveOneHealthAndProvokeLivingAttackersOtherThanItself() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(level, 0.5D, 65.0D, 0.5D);

        assertFalse(happyGuy.hurt(happyGuy.damageSources().mobAttack(dev), 0.0F));
        assertFalse(happyGuy.hurt(happyGuy.damageSources().mobAttack(dev), -5.0F));
        // Neither refused hit changed the starting 160 health or its mood.
        assertEquals(160.0F, happyGuy.getHealth());
        assertFalse(happyGuy.isAngry());

        happyGuy.hurt(happyGuy.damageSources().mobAttack(happyGuy), 30.0F);
        happyGuy.hurt(happyGuy.damageSources().generic(), 30.0F);
        // Both 30-point hits land in full, 160 − 60 = 100, yet neither angers it: one attacker is
        // itself and the generic source has no attacker.
        assertEquals(100.0F, happyGuy.getHealth());
        assertFalse(happyGuy.isAngry());

        // 1000 damage from Dev is cut to 99 so 1 health remains; the hit also provokes it, so the
        // transform sound plays once and the hurt sound has now played for each of the three hits
        // that landed.
        happyGuy.hurt(happyGuy.damageSources().mobAttack(dev), 1000.0F);
        assertEquals(1.0F, happyGuy.getHealth());
        assertTrue(happyGuy.isAngry());
        assertTrue(happyGuy.isAlive());
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_transform"));
        assertEquals(3, TestHost.logged(server, "sound happy_guy:happy_guy_hurt"));

        // At one health every hit is capped to nothing, so nothing is taken.
        assertFalse(happyGuy.hurt(happyGuy.damageSources().mobAttack(dev), 5.0F));
        assertEquals(1.0F, happyGuy.getHealth());
    }

    @Test
    void lethalDamageDeathAndRemovalAreAbsorbed() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        HappyGuyEntity happyGuy = TestHost.spawn(level, 0.5D, 65.0D, 0.5D);

        // Zero health is caught within one tick: it returns to 160 with totem and cloud particles
        // and one reconstitute sound.
        happyGuy.setHealth(0.0F);
        TestHost.tick(server, 1);
        assertEquals(160.0F, happyGuy.getHealth());
        assertEquals(1, TestHost.logged(server, "particles minecraft:totem_of_undying x24"));
        assertEquals(1, TestHost.logged(server, "particles minecraft:cloud x18"));
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_reconstitute"));

        // Within 20 ticks of the last effect, health is restored without another.
        happyGuy.setHealth(10.0F);
        // Death, a killed removal and a discarded removal each leave it alive, still in the level
        // and at full health, with no second effect this soon.
        happyGuy.die(happyGuy.damageSources().generic());
        happyGuy.remove(Entity.RemovalReason.KILLED);
        happyGuy.remove(Entity.RemovalReason.DISCARDED);
        assertEquals(160.0F, happyGuy.getHealth());
        assertEquals(1, TestHost.logged(server, "sound happy_guy:happy_guy_reconstitute"));
        assertFalse(happyGuy.isRemoved());
        assertSame(happyGuy, level.getEntity(happyGuy.getUUID()));

        // Once 20 ticks have passed a death plays the effect again, and no death is logged at any
        // point.
        TestHost.tick(server, 20);
        happyGuy.die(happyGuy.damageSources().generic());
        assertEquals(2, TestHost.logged(server, "sound happy_guy:happy_guy_reconstitute"));
        assertEquals(0, TestHost.logged(server, "death happy_guy:happy_guy"));
    }
}
