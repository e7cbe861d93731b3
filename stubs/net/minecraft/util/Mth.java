// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.util;

/** Maths helpers. */
public final class Mth {
    private Mth() {}

    public static float sin(float value) { return (float) Math.sin(value); }

    public static float cos(float value) { return (float) Math.cos(value); }

    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
