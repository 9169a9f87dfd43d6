// Stand-in for Minecraft's ServerLevel: a level of the server, with its saved data, particles and the
// server's log.
package net.minecraft.server.level;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    /** Its saved data lies in the world folder, under <dimension path>/data. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<Biome> biome, Block topLayer) {
        super(dimension, biome, topLayer, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(dimension.identifier().getPath()).resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public int sendParticles(Identifier type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Here the particles are only logged, with spread and speed ignored, and count is
        // returned; Minecraft returns how many players the particles were sent to.
        log(String.format(Locale.ROOT, "particles %s x%d", type, count), new Vec3(x, y, z));
        return count;
    }

    @Override
    protected void log(String line) {
        server.log(line);
    }
}
