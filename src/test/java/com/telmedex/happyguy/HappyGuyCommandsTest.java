/*
 * Runs the spawn, rage and kill forms of the happyguy command on a test server. Checks the
 * messages logged, which Happy Guys exist and the world data reservation. A source at permission
 * level 0 does not see the command at all. Rage needs both an existing Happy Guy and a living
 * target.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

class HappyGuyCommandsTest {
    /** An entity that is not living, as the rage command's target. */
    static final class Marker extends Entity {
        /**
         * The type is built like a real one, but the class extends plain Entity, so the rage
         * command can be handed a target that exists yet is not living.
         */
        static final EntityType<Marker> TYPE = EntityType.Builder.of(Marker::new, MobCategory.MONSTER)
                .build(new ResourceKey<>(Identifier.withDefaultNamespace("entity_type"), Identifier.fromNamespaceAndPath("test", "marker")));

        Marker(EntityType<Marker> type, Level level) {
            super(type, level);
        }
    }

    @Test
    void spawnPutsAHappyGuyAtTheSourceForGamemastersOnly() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();

        // At permission level 0 the command is reported as unknown, not refused, and nothing
        // spawns.
        server.runCommand("happyguy spawn", new net.minecraft.commands.CommandSourceStack(level, MinecraftServer.WORLD_SPAWN, new Permissions(0)));
        assertEquals(1, TestHost.logged(server, "Unknown command: happyguy"));
        assertTrue(TestHost.happyGuys(level).isEmpty());

        TestHost.run(server, "happyguy spawn");
        assertEquals(1, TestHost.logged(server, "Happy Guy çağrıldı."));
        HappyGuyEntity happyGuy = TestHost.happyGuys(level).get(0);
        // Only x and z are compared with WORLD_SPAWN; the height is left unchecked.
        assertEquals(MinecraftServer.WORLD_SPAWN.x, happyGuy.getX());
        assertEquals(MinecraftServer.WORLD_SPAWN.z, happyGuy.getZ());
    }

    @Test
    void rageProvokesTheFirstHappyGuyAtALivingTarget() throws Exception {
        MinecraftServer server = TestHost.server();
        TestHost.run(server, "happyguy rage Dev");
        // With no Happy Guy in the world, rage reports that none was found.
        assertEquals(1, TestHost.logged(server, "Dünyada Happy Guy bulunamadı!"));

        TestHost.run(server, "happyguy spawn");
        Marker marker = TestHost.add(server.overworld(), Marker.TYPE, 0.5D, 65.0D, 4.5D);
        // The marker is named by UUID; its rejection as a non-living target leaves the Happy Guy
        // calm.
        TestHost.run(server, "happyguy rage " + marker.getUUID());
        assertEquals(1, TestHost.logged(server, "Hedef bir canlı olmalı!"));
        assertFalse(TestHost.happyGuys(server.overworld()).get(0).isAngry());

        TestHost.run(server, "happyguy rage Dev");
        assertEquals(1, TestHost.logged(server, "Happy Guy Dev adlı oyuncuya sinirli!"));
        assertTrue(TestHost.happyGuys(server.overworld()).get(0).isAngry());
    }

    @Test
    void killRemovesEveryHappyGuyAndFreesTheReservation() throws Exception {
        MinecraftServer server = TestHost.server();
        TestHost.run(server, "happyguy kill");
        assertEquals(1, TestHost.logged(server, "Dünyada Happy Guy bulunamadı!"));

        // Two spawns and a tick leave the world data reporting an active entity.
        TestHost.run(server, "happyguy spawn");
        TestHost.run(server, "happyguy spawn");
        TestHost.tick(server, 1);
        assertTrue(HappyGuyWorldData.get(server).hasActiveEntity(server));

        TestHost.run(server, "happyguy kill");
        // Kill reports how many it removed, 2 here, and also clears the reservation, so
        // hasActiveEntity turns false.
        assertEquals(1, TestHost.logged(server, "2 Happy Guy öldürüldü."));
        assertTrue(TestHost.happyGuys(server.overworld()).isEmpty());
        assertFalse(HappyGuyWorldData.get(server).hasActiveEntity(server));
    }
}
