package com.telmedex.happyguy;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Starts the mod the way the start does: loaded once per test JVM by the stand-in loader, then a
 * new server per test with Dev logged in beside the world spawn.
 */
final class TestHost {
    private static boolean loaded;

    private TestHost() {
    }

    static synchronized MinecraftServer server(Dist dist) throws Exception {
        if (!loaded) {
            ModLoader.loadMods(dist);
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer();
        server.login("Dev", MinecraftServer.WORLD_SPAWN.x + 6.0D, MinecraftServer.WORLD_SPAWN.y, MinecraftServer.WORLD_SPAWN.z);
        return server;
    }

    static MinecraftServer server() throws Exception {
        return server(Dist.DEDICATED_SERVER);
    }

    static void run(MinecraftServer server, String command) {
        server.runCommand(command, server.createCommandSourceStack());
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    static List<HappyGuyEntity> happyGuys(ServerLevel level) {
        List<HappyGuyEntity> found = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof HappyGuyEntity happyGuy) found.add(happyGuy);
        }
        return found;
    }

    static long logged(MinecraftServer server, String text) {
        return server.getLog().stream().filter(line -> line.contains(text)).count();
    }
}
