// Stand-in for Minecraft's Level: a flat world (bedrock, stone, a top layer, air) with the blocks set
// on it, one biome, its entities and its game time. Sounds, entity events and entities added or
// removed are printed, one line each.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    /** The height of the top layer; stone lies below it down to the bedrock at the minimum Y. */
    public static final int SURFACE_Y = 64;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int LOADED_CHUNK_RADIUS = 10;

    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final Block topLayer;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private int highestPlaced = SURFACE_Y;
    private final List<Entity> entities = new ArrayList<>();
    private final Random random;
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, Holder<Biome> biome, Block topLayer, boolean clientSide) {
        this.dimension = dimension;
        this.biome = biome;
        this.topLayer = topLayer;
        this.clientSide = clientSide;
        this.random = new Random(dimension.identifier().hashCode());
    }

    private static ResourceKey<Level> key(String path) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("dimension"), Identifier.withDefaultNamespace(path));
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Random getRandom() {
        return random;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) {
            return state;
        }
        int y = pos.getY();
        Block block = y < MIN_Y || y > SURFACE_Y ? Blocks.AIR : y == MIN_Y ? Blocks.BEDROCK : y == SURFACE_Y ? topLayer : Blocks.STONE;
        return block.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Flags are ignored and no updates are sent, unlike Minecraft, where they choose neighbor and
     * client updates; this also returns true outside the build height, where Minecraft returns
     * false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        placed.put(pos, state);
        highestPlaced = Math.max(highestPlaced, pos.getY());
        return true;
    }

    /**
     * The drop flag and breaker are ignored, so nothing drops, unlike Minecraft, which drops the
     * block's loot when asked and plays the break effect.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The first Y above the highest block that is not air, fluids included. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, unlike Minecraft, where MOTION_BLOCKING_NO_LEAVES skips
        // leaves.
        for (int y = highestPlaced; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** True when nothing but air lies above the position. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() + 1 >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
    }

    /** A chunk is loaded within 10 chunks of a player in this level. */
    public boolean hasChunkAt(BlockPos pos) {
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) {
            return false;
        }
        for (Entity entity : entities) {
            if (entity instanceof Player
                    && Math.abs((pos.getX() >> 4) - (entity.getBlockX() >> 4)) <= LOADED_CHUNK_RADIUS
                    && Math.abs((pos.getZ() >> 4) - (entity.getBlockZ() >> 4)) <= LOADED_CHUNK_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** Walks the ray in sixteenths of a block and stops at the first block with a collision shape. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 ray = context.getTo().subtract(from);
        int steps = (int) Math.ceil(ray.length() * 16.0D);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = steps == 0 ? from : from.add(ray.x * i / steps, ray.y * i / steps, ray.z * i / steps);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            // A block counts as hit once a sample point falls in its cell, even where its shape
            // does not fill the cell, unlike Minecraft, which tests the ray against the shape
            // itself.
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                return new BlockHitResult(HitResult.Type.BLOCK, pos);
            }
        }
        Vec3 to = context.getTo();
        return new BlockHitResult(HitResult.Type.MISS, BlockPos.containing(to.x, to.y, to.z));
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Refuses an entity that is removed or whose UUID is already in this level. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) {
            return false;
        }
        entities.add(entity);
        log("added " + entity.getName().getString() + " " + entity.getUUID(), entity.position());
        return true;
    }

    public void removeEntity(Entity entity, String reason) {
        if (entities.remove(entity)) {
            log("removed " + entity.getName().getString() + " (" + reason + ")", entity.position());
        }
    }

    /**
     * Only logs; the excluded player, category, volume and pitch are ignored here, unlike
     * Minecraft, which sends the sound to nearby players.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        log("sound " + sound.location(), Vec3.atCenterOf(pos));
    }

    public void broadcastEntityEvent(Entity entity, byte id) {
        log("entity event " + id + " " + entity.getName().getString(), entity.position());
    }

    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }

    public void log(String event, Vec3 at) {
        log(String.format(Locale.ROOT, "%s at %.1f %.1f %.1f", event, at.x, at.y, at.z));
    }

    protected void log(String line) {
        System.out.println(line);
    }
}
