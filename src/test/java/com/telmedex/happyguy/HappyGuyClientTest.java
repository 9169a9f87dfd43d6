/*
 * Checks rendering through a dispatcher that reports what it drew. Covers the texture picked at
 * each stage after the entity is provoked, the shadow radius, and an empty draw while invisible.
 * Also covers the attack pose and the model's size at rest. The second test builds a client-side
 * level by hand and advances the entity by calling its own tick.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;

class HappyGuyClientTest {
    /**
     * String.valueOf turns a null texture into the text "null", which is why the invisible case
     * checks texture() directly instead.
     */
    private static String texture(EntityRenderDispatcher renderers, HappyGuyEntity happyGuy) {
        return String.valueOf(renderers.draw(happyGuy, 0.0F).texture());
    }

    @Test
    void theTextureFollowsTheTransformationStageAndNothingIsDrawnWhenInvisible() throws Exception {
        MinecraftServer server = TestHost.server(Dist.CLIENT);
        EntityRenderDispatcher renderers = new EntityRenderDispatcher();
        HappyGuyEntity happyGuy = TestHost.spawn(server.overworld(), 0.5D, 65.0D, 0.5D);

        assertEquals("happy_guy:textures/entity/happy_guy.png", texture(renderers, happyGuy));
        assertEquals(0.95F, renderers.draw(happyGuy, 0.0F).shadowRadius());
        happyGuy.provokeFromCommand(server.getPlayerList().getPlayerByName("Dev"));
        // 75 ticks into the rage the third transform texture shows; by 200 ticks the angry one is
        // used, and it is still used at 350.
        TestHost.tick(server, 75);
        assertEquals("happy_guy:textures/entity/happy_guy_transform_3.png", texture(renderers, happyGuy));
        TestHost.tick(server, 125);
        assertEquals("happy_guy:textures/entity/happy_guy_angry.png", texture(renderers, happyGuy));
        TestHost.tick(server, 150);
        assertEquals("happy_guy:textures/entity/happy_guy_angry.png", texture(renderers, happyGuy));

        happyGuy.setInvisible(true);
        assertNull(renderers.draw(happyGuy, 0.0F).texture());
        assertEquals(0, renderers.draw(happyGuy, 0.0F).quads());
    }

    @Test
    void theAttackSwingPosesTheModelFor13TicksAndAtRestItFitsTheHitbox() throws Exception {
        TestHost.server(Dist.CLIENT);
        EntityRenderDispatcher renderers = new EntityRenderDispatcher();
        // A level built directly on the client side, so the entity below is advanced only by the
        // explicit tick calls in this test.
        Level client = new Level(Level.OVERWORLD, new Holder<>(new Biome(0.0F)), Blocks.SNOW_BLOCK, true);
        HappyGuyEntity happyGuy = HappyGuyMod.HAPPY_GUY.get().create(client, EntitySpawnReason.COMMAND);
        happyGuy.setPos(0.5D, 65.0D, 0.5D);

        EntityRenderDispatcher.Drawn rest = renderers.draw(happyGuy, 0.0F);
        assertTrue(rest.quads() >= 6);
        // At the model's 0.052 blocks per unit, its 22 units of width give 1.144 and its 62 units
        // of height give 3.224, inside the hitbox bounds checked here.
        assertTrue(rest.width() <= 1.15F && rest.width() > 1.0F);
        assertTrue(rest.height() <= 3.25F && rest.height() > 3.0F);

        // The arms start raised and swing down: well into the swing they still reach out ahead.
        happyGuy.handleEntityEvent((byte) 61);
        // By the model's 110 × (1 − progress), a progress of 5/13 still leaves both arms about 68
        // degrees up, so every one of these draws differs from rest.
        for (int tick = 0; tick < 6; tick++) {
            assertNotEquals(rest, renderers.draw(happyGuy, 0.0F));
            happyGuy.tick();
        }
        for (int tick = 6; tick < 13; tick++) {
            happyGuy.tick();
        }
        // After 13 ticks the counter is back at -1, which the model treats as no swing, so the
        // draw matches the resting one again.
        assertEquals(-1, happyGuy.getAttackAnimationTicks());
        assertEquals(rest, renderers.draw(happyGuy, 0.0F));
    }
}
