// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, by type. Each is read from
// <folder>/<namespace>/<path>.dat when first asked for, and written there with its codec when saved dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> data = new LinkedHashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) data.computeIfAbsent(type, key -> read(type));
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type.id());
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        // Files are Java-serialized CompoundTag objects here, not the compressed NBT that
        // Minecraft reads and writes.
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return type.codec().decode((CompoundTag) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        // Writing happens synchronously on the calling thread here, with no background write to
        // join.
        data.forEach((type, saved) -> {
            if (!saved.isDirty()) return;
            Path file = file(type.id());
            try {
                Files.createDirectories(file.getParent());
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                    out.writeObject(((SavedDataType<SavedData>) type).codec().encode(saved));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            saved.setDirty(false);
        });
    }

    private Path file(Identifier id) {
        return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }
}
