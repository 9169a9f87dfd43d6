// Stand-in for Minecraft's CreativeModeTabs: the keys of the tabs the mod fills.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<?> SPAWN_EGGS = tab("spawn_eggs");
    public static final ResourceKey<?> COMBAT = tab("combat");

    private static ResourceKey<?> tab(String path) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("creative_mode_tab"), Identifier.withDefaultNamespace(path));
    }
}
