// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.vertex;

import static org.lwjgl.opengl.GL33C.*;

public class VertexFormat {
	public enum Element { POSITION(12), COLOR(4), UV0(8), UV1(4), UV2(4), NORMAL(3), PADDING(1); final int size; Element(int size) { this.size = size; } }
	public enum Mode { TRIANGLES(GL_TRIANGLES), TRIANGLE_FAN(GL_TRIANGLE_FAN), QUADS(GL_TRIANGLES); final int gl; Mode(int gl) { this.gl = gl; } }

	private final int[] offsets = { -1, -1, -1, -1, -1, -1, -1 };
	private int size;
	public VertexFormat(Element... elements) { for (Element e : elements) { offsets[e.ordinal()] = size; size += e.size; } }
	public int offset(Element e) { return offsets[e.ordinal()]; }
	public int getVertexSize() { return size; }
}
