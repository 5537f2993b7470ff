// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.vertex;

public class Tesselator {
	private static final Tesselator INSTANCE = new Tesselator();
	private final BufferBuilder builder = new BufferBuilder(1 << 20);
	public static Tesselator m_85913_() { return INSTANCE; }
	public BufferBuilder m_85915_() { return builder; }
}
