// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /**
     * Turns from one angle toward another by at most step degrees, the short way round.
     */
    public static float approachDegrees(float from, float to, float step) {
        float difference = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.min(Math.max(difference, -step), step);
    }
}
