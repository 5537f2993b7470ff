// Stand-in for Minecraft 1.20.1.
package net.minecraft.util;

public final class Mth {
	public static float wrapDegrees(float d) { float r = d % 360; return r >= 180 ? r - 360 : r < -180 ? r + 360 : r; }
	public static float rotLerp(float t, float from, float to) { return from + t * wrapDegrees(to - from); }
}
