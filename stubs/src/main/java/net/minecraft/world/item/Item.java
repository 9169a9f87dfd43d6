// Stand-in for Minecraft's Item: an item and its properties.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

public class Item {
    public final Properties properties;

    /**
     * Properties without an id are accepted here, unlike Minecraft, which throws when no item id
     * is set.
     */
    public Item(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public int maxStackSize = 64;
        public Rarity rarity = Rarity.COMMON;
        public boolean fireResistant;
        public ResourceKey<Item> id;
        public EntityType<?> spawnEgg;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }
    }
}
