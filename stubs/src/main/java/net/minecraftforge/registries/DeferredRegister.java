// Stand-in for Forge's DeferredRegister: entries made and registered when RegisterEvent fires for its registry.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /**
     * Unlike Forge, which throws for a duplicate name or for a call after RegisterEvent has fired,
     * this stub checks neither and keeps every entry.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(Identifier.fromNamespaceAndPath(modid, name));
        entries.put(object, supplier);
        return object;
    }

    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registry.key(), Identifier.fromNamespaceAndPath(modid, name));
    }

    public void register(BusGroup bus) {
        RegisterEvent.getBus(bus).addListener(event -> {
            if (event.registry() == registry) {
                entries.forEach(this::fill);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void fill(RegistryObject<I> object, Supplier<? extends T> supplier) {
        object.value = (I) registry.register(object.id, supplier.get());
    }
}
