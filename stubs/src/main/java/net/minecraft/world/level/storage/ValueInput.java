// Stand-in for Minecraft's ValueInput: reads an entity's values from a CompoundTag, with defaults.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Only a boxed Boolean counts here; Minecraft's NBT stores booleans as bytes.
     */
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.get(key) instanceof Boolean value ? value : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    public long getLongOr(String key, long fallback) {
        return tag.get(key) instanceof Long value ? value : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return tag.get(key) instanceof Double value ? value : fallback;
    }

    public Optional<String> getString(String key) {
        return tag.getString(key);
    }
}
