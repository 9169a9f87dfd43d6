// Stand-in for Forge's ForgeRegistries: the registries the mod fills.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final Registry<SoundEvent> SOUND_EVENTS = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEMS = new Registry<>(Registries.ITEM);
}
