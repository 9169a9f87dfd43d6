/*
 * Draws the Happy Guy with a hand-built model instead of a standard entity model.
 * extractRenderState copies the live entity, partial tick, body yaw and a texture picked from its
 * transformation stage into the render state. submit then rotates the pose by the body yaw, scales
 * it down, and queues custom geometry whose callback rebuilds a PoseStack from the baked pose and
 * hands it to HappyGuyModel.
 */
package com.telmedex.happyguy.client;

import com.telmedex.happyguy.entity.HappyGuyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class HappyGuyRenderer extends EntityRenderer<HappyGuyEntity, HappyGuyRenderer.HappyGuyRenderState> {
    /**
     * Every model coordinate is multiplied by 0.052 before it reaches world space.
     */
    private static final float MODEL_SCALE = 0.052F;
    private final HappyGuyModel model = new HappyGuyModel();

    public HappyGuyRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.95F;
    }

    @Override
    public HappyGuyRenderState createRenderState() {
        return new HappyGuyRenderState();
    }

    @Override
    public void extractRenderState(HappyGuyEntity entity, HappyGuyRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        state.partialTick = partialTick;
        state.bodyYaw = entity.yBodyRot;
        // The texture is picked again on every frame, so a change of transformation stage shows up
        // at once.
        state.texture = textureFor(entity.getTransformationTextureStage());
    }

    @Override
    public void submit(HappyGuyRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
        HappyGuyEntity entity = state.entity;
        // Only the custom model is skipped here; the base class submit above has already run.
        if (entity == null || entity.isInvisible() || state.texture == null) {
            return;
        }

        poseStack.pushPose();
        try {
            // Example: a body yaw of 90 rotates the model 90 degrees about the Y axis.
            poseStack.mulPose(new Matrix4f().rotation(Axis.YP.rotationDegrees(180.0F - state.bodyYaw)));
            poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
            int light = state.lightCoords;
            // A red hurt overlay is packed whenever hurtTime is positive.
            int overlay = OverlayTexture.pack(0.0F, entity.hurtTime > 0);
            float partialTick = state.partialTick;
            submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(state.texture), (bakedPose, buffer) -> {
                // Copying the baked pose and normal into a fresh stack gives the model a top entry
                // that already includes the rotation and scale applied above.
                PoseStack meshStack = new PoseStack();
                meshStack.last().pose().set(bakedPose.pose());
                meshStack.last().normal().set(bakedPose.normal());
                this.model.render(entity, partialTick, meshStack, buffer, light, overlay);
            });
        } finally {
            // Popping in finally keeps the shared pose stack balanced even if submission throws.
            poseStack.popPose();
        }
    }

    /**
     * Stages up to 0 use the base texture, 8 and above the angry one, and stages 1 to 7 a numbered
     * one, e.g. stage 3 gives happy_guy_transform_3.png.
     */
    private static Identifier textureFor(int stage) {
        if (stage <= 0) {
            return Identifier.fromNamespaceAndPath("happy_guy", "textures/entity/happy_guy.png");
        }
        if (stage >= 8) {
            return Identifier.fromNamespaceAndPath("happy_guy", "textures/entity/happy_guy_angry.png");
        }
        return Identifier.fromNamespaceAndPath("happy_guy", "textures/entity/happy_guy_transform_" + stage + ".png");
    }

    /**
     * Keeps a reference to the entity itself, because the model's render call needs the entity.
     */
    static final class HappyGuyRenderState extends EntityRenderState {
        private HappyGuyEntity entity;
        private float partialTick;
        private float bodyYaw;
        private Identifier texture;
    }
}
