// Stand-in for Minecraft's ValueOutput: writes an entity's values into a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Stored as a Boolean here, where Minecraft writes a byte tag.
     */
    public void putBoolean(String key, boolean value) {
        tag.put(key, value);
    }

    public void putInt(String key, int value) {
        tag.put(key, value);
    }

    public void putLong(String key, long value) {
        tag.put(key, value);
    }

    public void putDouble(String key, double value) {
        tag.put(key, value);
    }

    public void putString(String key, String value) {
        tag.put(key, value);
    }
}
