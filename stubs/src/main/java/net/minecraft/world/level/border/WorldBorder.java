// Stand-in for Minecraft's WorldBorder: the default border, a square 59,999,968 blocks wide around 0,0.
package net.minecraft.world.level.border;

public final class WorldBorder {
    private static final double HALF_SIZE = 29_999_984.0D;

    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x + HALF_SIZE, HALF_SIZE - x), Math.min(z + HALF_SIZE, HALF_SIZE - z));
    }
}
