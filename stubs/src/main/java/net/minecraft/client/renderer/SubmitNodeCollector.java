// Stand-in for Minecraft's SubmitNodeCollector: keeps what renderers submit and runs custom geometry
// into the buffer the host gives for its render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    private final List<Consumer<Function<RenderType, VertexConsumer>>> submitted = new ArrayList<>();

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        submitted.add(buffers -> renderer.render(pose, buffers.apply(renderType)));
    }

    public void flush(Function<RenderType, VertexConsumer> buffers) {
        submitted.forEach(submission -> submission.accept(buffers));
        submitted.clear();
    }
}
