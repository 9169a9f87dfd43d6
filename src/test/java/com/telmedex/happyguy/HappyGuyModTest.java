/*
 * Checks what loading the mod registers. This includes the entity type at 1.15 by 3.25, a spawn
 * egg and a head item with their properties, and nine sound events. It also checks the attributes
 * of a fresh entity and the creative tab entries. One test reads it all back through the Forge
 * registries once a test server is running.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

class HappyGuyModTest {
    @Test
    void loadingRegistersTheTypeItemsSoundsAttributesAndTabs() throws Exception {
        MinecraftServer server = TestHost.server();

        assertSame(HappyGuyMod.HAPPY_GUY.get(), ForgeRegistries.ENTITY_TYPES.getValue(Identifier.fromNamespaceAndPath("happy_guy", "happy_guy")));
        assertEquals(1.15F, HappyGuyMod.HAPPY_GUY.get().getWidth());
        assertEquals(3.25F, HappyGuyMod.HAPPY_GUY.get().getHeight());

        Item egg = ForgeRegistries.ITEMS.getValue(Identifier.fromNamespaceAndPath("happy_guy", "happy_guy_spawn_egg"));
        assertSame(HappyGuyMod.HAPPY_GUY.get(), egg.properties.spawnEgg);
        Item head = ForgeRegistries.ITEMS.getValue(Identifier.fromNamespaceAndPath("happy_guy", "happy_guy_head"));
        assertEquals(1, head.properties.maxStackSize);
        assertEquals(Rarity.RARE, head.properties.rarity);
        assertTrue(head.properties.fireResistant);

        // Each sound's registry name and the location of the event stored under it must both be
        // happy_guy:happy_guy_ plus the name.
        for (String sound : new String[] {"ambient", "transform", "attack", "hurt", "reconstitute", "step", "snarl", "tantrum", "scream"}) {
            assertEquals(Identifier.fromNamespaceAndPath("happy_guy", "happy_guy_" + sound),
                    ForgeRegistries.SOUND_EVENTS.getValue(Identifier.fromNamespaceAndPath("happy_guy", "happy_guy_" + sound)).location());
        }

        // Created directly instead of spawned, so these values come from the type's attributes
        // with no tick in between.
        HappyGuyEntity happyGuy = HappyGuyMod.HAPPY_GUY.get().create(server.overworld(), EntitySpawnReason.COMMAND);
        assertEquals(160.0F, happyGuy.getHealth());
        assertEquals(0.45D, happyGuy.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(14.0D, happyGuy.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertEquals(75.0D, happyGuy.getAttributeValue(Attributes.FOLLOW_RANGE));
        assertEquals(1.0D, happyGuy.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        assertEquals(12.0D, happyGuy.getAttributeValue(Attributes.ARMOR));

        // The lists are compared whole, so each tab holds just that one item from this mod.
        assertEquals(java.util.List.of(egg), ModLoader.CREATIVE_TABS.get(CreativeModeTabs.SPAWN_EGGS));
        assertEquals(java.util.List.of(head), ModLoader.CREATIVE_TABS.get(CreativeModeTabs.COMBAT));
    }
}
