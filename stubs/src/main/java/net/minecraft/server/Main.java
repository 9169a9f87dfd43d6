// Stand-in for Minecraft's server start: loads the mod as Forge would, starts the server on the world
// folder ./world, logs in the player Dev, ticks 20 times a second and runs each console line as a
// command from a gamemaster source at the world spawn, until `stop`, which saves the world. With
// --client the dist is CLIENT, and each time the texture an entity is drawn with changes, the draw is
// printed.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    public static void main(String[] args) throws Exception {
        boolean client = List.of(args).contains("--client");
        ModLoader.loadMods(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        server.login("Dev", MinecraftServer.WORLD_SPAWN.x + 6.0D, MinecraftServer.WORLD_SPAWN.y, MinecraftServer.WORLD_SPAWN.z);
        EntityRenderDispatcher renderers = client ? new EntityRenderDispatcher() : null;
        Map<Entity, Identifier> textures = new HashMap<>();

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    console.add(line.trim());
                }
            } catch (Exception e) {
                System.err.println("Console closed: " + e);
            }
        });
        reader.setDaemon(true);
        reader.start();

        CommandSourceStack source = server.createCommandSourceStack();
        while (true) {
            long nextTick = System.nanoTime() + 50_000_000L;
            for (String line; (line = console.poll()) != null; ) {
                if (line.equals("stop")) {
                    server.stopServer();
                    return;
                }
                if (!line.isEmpty()) {
                    server.runCommand(line, source);
                }
            }
            server.tick();
            if (renderers != null) {
                for (ServerLevel level : server.getAllLevels()) {
                    for (Entity entity : level.getAllEntities()) {
                        EntityRenderDispatcher.Drawn drawn = renderers.draw(entity, 0.0F);
                        if (drawn != null && !Objects.equals(textures.put(entity, drawn.texture()), drawn.texture())) {
                            printDraw(drawn);
                        }
                    }
                }
            }
            Thread.sleep(Math.max(0L, (nextTick - System.nanoTime()) / 1_000_000L));
        }
    }

    private static void printDraw(EntityRenderDispatcher.Drawn drawn) {
        Identifier texture = drawn.texture();
        boolean found = texture != null && Main.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) != null;
        System.out.printf(Locale.ROOT, "[client] drawn with %s (on the classpath: %s), %d quads, %.2f x %.2f blocks%n",
                texture, found, drawn.quads(), drawn.width(), drawn.height());
    }
}
