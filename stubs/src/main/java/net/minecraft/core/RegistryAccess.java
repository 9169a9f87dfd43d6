// Stand-in for Minecraft's RegistryAccess: the registries of a server, by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess(Registry<?>... all) {
        for (Registry<?> registry : all) {
            registries.put(registry.key(), registry);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<Registry<T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }
}
