// Stand-in for Minecraft's RenderTypes.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        // Keeps only the texture, with none of Minecraft's render state.
        return new RenderType(texture);
    }
}
