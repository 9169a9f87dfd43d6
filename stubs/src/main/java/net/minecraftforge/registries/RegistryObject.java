// Stand-in for Forge's RegistryObject: a registered value, present once its registry is filled.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class RegistryObject<T> implements Supplier<T> {
    final Identifier id;
    T value;

    RegistryObject(Identifier id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry object not present: " + id);
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
