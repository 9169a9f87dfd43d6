// Stand-in for Forge's mod loading: finds each @Mod class beside a META-INF/mods.toml naming its id,
// constructs it, and fires on its mod bus group registration (sounds, entity types, items), common
// setup, attribute creation and the creative tab contents.
package net.minecraftforge.fml;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    public static final Map<ResourceKey<?>, List<Item>> CREATIVE_TABS = new LinkedHashMap<>();
    /** The mod bus group of each mod loaded, where the client's mod events are posted too. */
    public static final List<BusGroup> MOD_BUSES = new ArrayList<>();

    public static void loadMods(Dist dist) throws Exception {
        FMLEnvironment.dist = dist;
        // Each mod goes through every phase before the next loads; Forge runs each phase across
        // all mods.
        for (Class<?> modClass : findModClasses()) {
            BusGroup modBus = FMLJavaModLoadingContext.construct(modClass);
            // Only three registries get a RegisterEvent here; Forge fires one per registry.
            for (var registry : List.of(ForgeRegistries.SOUND_EVENTS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.ITEMS)) {
                RegisterEvent.getBus(modBus).post(new RegisterEvent(registry));
            }
            FMLCommonSetupEvent.getBus(modBus).post(new FMLCommonSetupEvent());
            EntityAttributeCreationEvent.getBus(modBus).post(new EntityAttributeCreationEvent());
            // Only these two tabs are filled here; Forge posts the event for every tab.
            for (ResourceKey<?> tab : List.of(CreativeModeTabs.SPAWN_EGGS, CreativeModeTabs.COMBAT)) {
                CREATIVE_TABS.computeIfAbsent(tab, key -> new ArrayList<>())
                        .addAll(BuildCreativeModeTabContentsEvent.getBus(modBus).post(new BuildCreativeModeTabContentsEvent(tab)).items);
            }
            MOD_BUSES.add(modBus);
        }
    }

    private static List<Class<?>> findModClasses() throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> mods = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            String declared = Files.readString(Path.of(toml.toURI())).replace(" ", "");
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null) continue;
                // Forge parses mods.toml; here a substring match with spaces removed decides.
                if (!declared.contains("modId=\"" + mod.value() + "\"")) {
                    throw new IllegalStateException("Mod " + mod.value() + " is not declared in " + toml);
                }
                mods.add(type);
            }
        }
        return mods;
    }
}
