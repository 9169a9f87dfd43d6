/*
 * Builds and drives servers for the mod's tests. start loads mods on its first call only, guarded
 * by the loaded flag under the class lock, then opens a server on a world folder and logs Dev in;
 * server uses a new temporary folder each time, while restart reopens the stopped server's folder
 * so saved data carries over. After that, callers place blocks and entities, advance ticks, and
 * read back entities and log lines.
 */
package com.telmedex.happyguy;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Starts the mod the way the start does: loaded once per test JVM by the stand-in loader, then a
 * new server per test with Dev logged in beside the world spawn.
 */
final class TestHost {
    /**
     * Read and set only inside synchronized start, so mods load once even with parallel callers.
     */
    private static boolean loaded;

    /** A hostile mob of the tests' own: vanilla's mobs are the host's. */
    static final class Zombie extends Mob {
        static final EntityType<Zombie> TYPE = EntityType.Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
                .build(new ResourceKey<>(Identifier.withDefaultNamespace("entity_type"), Identifier.fromNamespaceAndPath("test", "zombie")));

        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }
    }

    private TestHost() {
    }

    static synchronized MinecraftServer server(Dist dist) throws Exception {
        return start(dist, Files.createTempDirectory("happy_guy_world"));
    }

    private static synchronized MinecraftServer start(Dist dist, Path world) throws Exception {
        if (!loaded) {
            ModLoader.loadMods(dist);
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(world);
        // Dev stands six blocks along +x from world spawn, at spawn height.
        server.login("Dev", MinecraftServer.WORLD_SPAWN.x + 6.0D, MinecraftServer.WORLD_SPAWN.y, MinecraftServer.WORLD_SPAWN.z);
        return server;
    }

    static MinecraftServer server() throws Exception {
        return server(Dist.DEDICATED_SERVER);
    }

    /** Stops the server, which saves its world, and starts a new one on that world. */
    static MinecraftServer restart(MinecraftServer server) throws Exception {
        server.stopServer();
        return start(Dist.DEDICATED_SERVER, server.getWorldPath());
    }

    static <T extends Entity> T add(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        // Moved before addFreshEntity so it joins the level already at x, y, z.
        entity.teleportTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    static HappyGuyEntity spawn(ServerLevel level, double x, double y, double z) {
        return add(level, HappyGuyMod.HAPPY_GUY.get(), x, y, z);
    }

    /**
     * Bounds are inclusive at both ends, so -1 to 1 covers three positions per axis; a low bound
     * above its high bound fills nothing.
     */
    static void fill(ServerLevel level, Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    // Flag 3 makes each change update neighbours and reach clients.
                    level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
                }
            }
        }
    }

    static void run(MinecraftServer server, String command) {
        server.runCommand(command, server.createCommandSourceStack());
    }

    /**
     * Each step is one server tick; 20 of them make one second of game time.
     */
    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * Gives an empty list when there are none, so callers that index it throw.
     */
    static List<HappyGuyEntity> happyGuys(ServerLevel level) {
        List<HappyGuyEntity> found = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof HappyGuyEntity happyGuy) found.add(happyGuy);
        }
        return found;
    }

    static long logged(MinecraftServer server, String text) {
        // Counts lines containing the text, so a line holding it twice counts once.
        return server.getLog().stream().filter(line -> line.contains(text)).count();
    }
}
