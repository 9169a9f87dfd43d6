// Stand-in for Minecraft's EntityRenderDispatcher, the client host's part: fires RegisterRenderers on
// each mod's bus group, makes each registered renderer with its provider, and draws an entity into a
// VertexConsumer that counts quads and measures the drawn box. It renders no pixels.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModLoader;

public final class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    /** What one draw gave: its texture (null if nothing was drawn), quads, size in blocks and shadow. */
    public record Drawn(Identifier texture, int quads, float width, float height, float shadowRadius) {
    }

    public EntityRenderDispatcher() {
        for (BusGroup modBus : ModLoader.MOD_BUSES) {
            EntityRenderersEvent.RegisterRenderers event = EntityRenderersEvent.RegisterRenderers.getBus(modBus).post(new EntityRenderersEvent.RegisterRenderers());
            // Every provider gets an empty Context, where Minecraft's carries client services such
            // as the model set and fonts.
            event.providers.forEach((type, provider) -> renderers.put(type, provider.create(new EntityRendererProvider.Context())));
        }
    }

    /** Returns null for an entity whose type has no renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity, S extends EntityRenderState> Drawn draw(T entity, float partialTick) {
        EntityRenderer<T, S> renderer = (EntityRenderer<T, S>) renderers.get(entity.getType());
        if (renderer == null) {
            return null;
        }
        S state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, partialTick);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        Measure measure = new Measure();
        // One Measure takes every render type's vertices, so texture ends as the last one
        // requested.
        collector.flush(renderType -> {
            measure.texture = renderType.texture();
            return measure;
        });
        float width = Math.max(measure.max[0] - measure.min[0], measure.max[2] - measure.min[2]);
        // Four vertices count as a quad; with none drawn, max minus min is negative and clamps to
        // 0.
        return new Drawn(measure.texture, measure.vertices / 4, Math.max(width, 0.0F), Math.max(measure.max[1] - measure.min[1], 0.0F), renderer.shadowRadius);
    }

    private static final class Measure implements VertexConsumer {
        private Identifier texture;
        private int vertices;
        private final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        private final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            float[] at = {x, y, z};
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], at[axis]);
                max[axis] = Math.max(max[axis], at[axis]);
            }
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
