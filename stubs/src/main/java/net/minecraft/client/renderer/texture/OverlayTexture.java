// Stand-in for Minecraft's OverlayTexture: packs the overlay's white flash and red hurt tint.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static int pack(float whiteOverlayProgress, boolean hurt) {
        return (int) (whiteOverlayProgress * 15.0F) | (hurt ? 3 : 10) << 16;
    }
}
