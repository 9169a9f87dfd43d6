// Stand-in for Minecraft's MinecraftServer: a flat snowy overworld and a flat nether, the players,
// the commands and the tick. The levels' saved data is kept in a world folder, written every 6000
// ticks and at the stop. Everything the levels print also goes to the server's log.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    /** Where the console's commands run from. */
    public static final Vec3 WORLD_SPAWN = new Vec3(0.5D, Level.SURFACE_Y + 1, 0.5D);
    private final Registry<Biome> biomes = new Registry<>(Registries.BIOME);
    private final RegistryAccess registryAccess = new RegistryAccess(biomes);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> log = new ArrayList<>();
    private final Path worldPath;
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, biome("snowy_plains", 0.0F), Blocks.SNOW_BLOCK));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, biome("nether_wastes", 2.0F), Blocks.NETHERRACK));
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private Holder<Biome> biome(String name, float temperature) {
        return new Holder<>(biomes.register(Identifier.withDefaultNamespace(name), new Biome(temperature)));
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerPlayer login(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(overworld(), name);
        player.setPos(x, y, z);
        playerList.getPlayers().add(player);
        overworld().addFreshEntity(player);
        return player;
    }

    /** Each level ticks its entities, then ServerTickEvent.Post is posted. */
    public void tick() {
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // Only the Post event is posted here; Forge also posts ServerTickEvent.Pre before the
        // levels tick.
        TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(this));
        if (++tickCount % 6000 == 0) {
            saveEverything();
        }
    }

    private void saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAndJoin();
        }
    }

    /** Saves the world; the server is not ticked after this. */
    public void stopServer() {
        // Only the levels' saved data is written here; Minecraft's stop also saves the players and
        // chunks and closes each level.
        saveEverything();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld(), WORLD_SPAWN, new Permissions(4));
    }

    /** An error in the command is sent back to the source as a failure. */
    public void runCommand(String command, CommandSourceStack source) {
        // Only syntax errors are caught here, so any other exception reaches the caller;
        // Minecraft's command runner also catches those and reports a failure to the source.
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    public List<String> getLog() {
        return log;
    }
}
