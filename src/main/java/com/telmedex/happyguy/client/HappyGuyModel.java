package com.telmedex.happyguy.client;

import com.telmedex.happyguy.entity.HappyGuyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * A textured box figure in model units (0.052 blocks each at the renderer's scale, feet at 0, Y up,
 * facing -Z): two legs, a torso, two long arms and a head, 62 units tall and 22 wide. It is posed
 * from the entity's attack swing, tantrum, scream and protective stance. UVs follow the usual box
 * layout on a 128 x 128 texture.
 */
public final class HappyGuyModel {
    private static final float TEXTURE_SIZE = 128.0F;
    private static final float DEGREES = (float) Math.PI / 180.0F;
    private static final int ATTACK_TICKS = 13;
    private static final float HIP_Y = 26.0F;
    private static final float SHOULDER_Y = 46.0F;
    private static final float NECK_Y = 48.0F;

    private static final Box HEAD = new Box(-6, 48, -6, 6, 62, 6, 0, 0);
    private static final Box BODY = new Box(-8, 26, -4, 8, 48, 4, 48, 0);
    private static final Box LEFT_LEG = new Box(-8, 0, -3, -2, 26, 3, 0, 32);
    private static final Box RIGHT_LEG = new Box(2, 0, -3, 8, 26, 3, 24, 32);
    private static final Box LEFT_ARM = new Box(-11, 20, -2, -8, 48, 2, 48, 32);
    private static final Box RIGHT_ARM = new Box(8, 20, -2, 11, 48, 2, 62, 32);

    /**
     * Positive arm pitch raises an arm forward; positive head pitch tilts the head back; negative
     * lean bends the upper body forward.
     */
    public void render(HappyGuyEntity entity, float partialTick, PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        float time = entity.tickCount + partialTick;
        float leftArm = 0.0F;
        float rightArm = 0.0F;
        float headPitch = 0.0F;
        float headYaw = 0.0F;
        float lean = 0.0F;
        if (entity.hasProtectiveTarget()) {
            // Guarding: leaning in with both arms reaching ahead.
            lean = -15.0F;
            leftArm = rightArm = 30.0F;
        }
        if (entity.isTantrumPhase()) {
            // Arms flail in turn and the head shakes.
            float swing = (float) Math.sin(time * 0.8F) * 15.0F;
            leftArm = swing;
            rightArm = -swing;
            headYaw = (float) Math.sin(time * 1.3F) * 15.0F;
        } else if (entity.isScreamPhase()) {
            // Head thrown back, arms pulled behind.
            headPitch = 30.0F;
            leftArm = rightArm = -20.0F;
        }
        int attackTicks = entity.getAttackAnimationTicks();
        if (attackTicks >= 0) {
            // Both arms start raised high and slam down over the 13 ticks.
            float progress = Math.min((attackTicks + partialTick) / ATTACK_TICKS, 1.0F);
            leftArm = rightArm = 110.0F * (1.0F - progress);
        }

        box(poseStack.last(), buffer, LEFT_LEG, light, overlay);
        box(poseStack.last(), buffer, RIGHT_LEG, light, overlay);
        poseStack.pushPose();
        rotateAbout(poseStack, HIP_Y, lean, 0.0F);
        box(poseStack.last(), buffer, BODY, light, overlay);
        part(poseStack, buffer, LEFT_ARM, SHOULDER_Y, leftArm, 0.0F, light, overlay);
        part(poseStack, buffer, RIGHT_ARM, SHOULDER_Y, rightArm, 0.0F, light, overlay);
        part(poseStack, buffer, HEAD, NECK_Y, headPitch, headYaw, light, overlay);
        poseStack.popPose();
    }

    private static void part(PoseStack poseStack, VertexConsumer buffer, Box box, float pivotY, float pitch, float yaw, int light, int overlay) {
        poseStack.pushPose();
        rotateAbout(poseStack, pivotY, pitch, yaw);
        box(poseStack.last(), buffer, box, light, overlay);
        poseStack.popPose();
    }

    /**
     * Turns what follows about a pivot on the vertical centre line: yaw about Y, then pitch about X.
     */
    private static void rotateAbout(PoseStack poseStack, float pivotY, float pitch, float yaw) {
        poseStack.translate(0.0F, pivotY, 0.0F);
        poseStack.mulPose(new Matrix4f().rotationYXZ(yaw * DEGREES, pitch * DEGREES, 0.0F));
        poseStack.translate(0.0F, -pivotY, 0.0F);
    }

    /**
     * Six faces, each wound counter-clockwise seen from outside, from corners listed top-left,
     * bottom-left, bottom-right, top-right.
     */
    private static void box(PoseStack.Pose pose, VertexConsumer buffer, Box b, int light, int overlay) {
        float w = b.x1 - b.x0;
        float h = b.y1 - b.y0;
        float d = b.z1 - b.z0;
        float u = b.u;
        float v = b.v;
        face(pose, buffer, light, overlay, 0, 0, -1, u + d, v + d, w, h, b.x1, b.y1, b.z0, b.x1, b.y0, b.z0, b.x0, b.y0, b.z0, b.x0, b.y1, b.z0);
        face(pose, buffer, light, overlay, 0, 0, 1, u + d + w + d, v + d, w, h, b.x0, b.y1, b.z1, b.x0, b.y0, b.z1, b.x1, b.y0, b.z1, b.x1, b.y1, b.z1);
        face(pose, buffer, light, overlay, 1, 0, 0, u, v + d, d, h, b.x1, b.y1, b.z1, b.x1, b.y0, b.z1, b.x1, b.y0, b.z0, b.x1, b.y1, b.z0);
        face(pose, buffer, light, overlay, -1, 0, 0, u + d + w, v + d, d, h, b.x0, b.y1, b.z0, b.x0, b.y0, b.z0, b.x0, b.y0, b.z1, b.x0, b.y1, b.z1);
        face(pose, buffer, light, overlay, 0, 1, 0, u + d, v, w, d, b.x0, b.y1, b.z0, b.x0, b.y1, b.z1, b.x1, b.y1, b.z1, b.x1, b.y1, b.z0);
        face(pose, buffer, light, overlay, 0, -1, 0, u + d + w, v, w, d, b.x1, b.y0, b.z0, b.x1, b.y0, b.z1, b.x0, b.y0, b.z1, b.x0, b.y0, b.z0);
    }

    private static void face(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, float nx, float ny, float nz,
                             float u, float v, float uWidth, float vHeight, float... corners) {
        float[][] uvs = {{u, v}, {u, v + vHeight}, {u + uWidth, v + vHeight}, {u + uWidth, v}};
        for (int i = 0; i < 4; i++) {
            buffer.addVertex(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(0xFFFFFFFF)
                    .setUv(uvs[i][0] / TEXTURE_SIZE, uvs[i][1] / TEXTURE_SIZE)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }

    /**
     * A box from (x0, y0, z0) to (x1, y1, z1) whose texture starts at (u, v) in pixels.
     */
    private record Box(float x0, float y0, float z0, float x1, float y1, float z1, float u, float v) {
    }
}
