/*
 * Adds a mod-bus listener that, when Forge collects entity renderers, binds the Happy Guy entity
 * type to a HappyGuyRenderer constructor; init must run before that event fires.
 */
package com.telmedex.happyguy.client;

import com.telmedex.happyguy.HappyGuyMod;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ClientModEvents {

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Register the renderer for our Happy Guy entity
        if (HappyGuyMod.HAPPY_GUY.isPresent()) {
            event.registerEntityRenderer(
                HappyGuyMod.HAPPY_GUY.get(),
                HappyGuyRenderer::new
            );
        }
    }

    public static void init() {
        // Subscribes through the mod bus group, not the game event bus.
        EntityRenderersEvent.RegisterRenderers.getBus(FMLJavaModLoadingContext.get().getModBusGroup()).addListener(e -> registerRenderers(e));
    }
}
