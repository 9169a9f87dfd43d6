// Stand-in for Forge's BuildCreativeModeTabContentsEvent: collects the items mods put in one tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class BuildCreativeModeTabContentsEvent {
    public static EventBus<BuildCreativeModeTabContentsEvent> getBus(BusGroup group) {
        return group.bus(BuildCreativeModeTabContentsEvent.class);
    }

    private final ResourceKey<?> tabKey;
    public final List<Item> items = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<?> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<?> getTabKey() {
        return tabKey;
    }

    public void accept(Supplier<? extends Item> item) {
        // Only the bare item goes into a list; Forge instead adds it as an item stack entry with
        // tab visibility.
        items.add(item.get());
    }
}
