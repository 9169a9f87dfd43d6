// Stand-in for Minecraft's CompoundTag: named values, saved to a file by Java serialization.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Serializable {
    /** A tag saved as itself. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public CompoundTag encode(CompoundTag tag) {
            return tag;
        }

        @Override
        public CompoundTag decode(CompoundTag tag) {
            return tag;
        }
    };

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public int getIntOr(String key, int fallback) {
        // Only a stored Integer counts here; Minecraft's getIntOr also reads other numeric tags,
        // such as a byte or a long, as an int.
        return values.get(key) instanceof Integer value ? value : fallback;
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
