// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

public class Uniform {
	private final FloatBuffer v;
	public Uniform(int count) { v = org.lwjgl.BufferUtils.createFloatBuffer(count); }
	public FloatBuffer m_166761_() { return v; }
	/**
	 * Setters here only write the buffer; Minecraft's Uniform also marks itself dirty so that
	 * upload() sends the value to the GL program.
	 */
	public void m_5985_(float x) { v.put(0, x); }
	public void m_5889_(float x, float y, float z) { v.put(0, x).put(1, y).put(2, z); }
	public void m_5805_(float x, float y, float z, float w) { v.put(0, x).put(1, y).put(2, z).put(3, w); }
}
