// Stand-in for Minecraft's CameraRenderState; no camera is used here.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
