// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormat.Element.*;

import java.nio.*;

public class BufferBuilder implements VertexConsumer {
	private ByteBuffer buffer;
	private VertexFormat format;
	private VertexFormat.Mode mode;
	private int vertices, base;
	private boolean building;

	public BufferBuilder(int capacity) { buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder()); }
	public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
		if (building) throw new IllegalStateException("Already building!");
		building = true; this.mode = mode; this.format = format; vertices = 0;
	}
	public boolean building() { return building; }
	/**
	 * Unlike Minecraft's end, this does not check that a build is under way before finishing it.
	 */
	public RenderedBuffer m_231175_() {
		building = false;
		return new RenderedBuffer(buffer.slice(0, vertices * format.getVertexSize()).order(ByteOrder.nativeOrder()), new DrawState(format, vertices, mode));
	}
	private void ensure(int bytes) {
		if (bytes > buffer.capacity()) buffer = ByteBuffer.allocateDirect(Math.max(buffer.capacity() * 2, bytes)).order(ByteOrder.nativeOrder()).put(buffer.clear());
	}
	private int at(VertexFormat.Element e) { int o = format.offset(e); return o < 0 ? -1 : base + o; }

	@Override public VertexConsumer m_5483_(double x, double y, double z) {
		base = vertices * format.getVertexSize();
		ensure(base + format.getVertexSize());
		buffer.putFloat(base, (float) x).putFloat(base + 4, (float) y).putFloat(base + 8, (float) z);
		return this;
	}
	@Override public VertexConsumer m_6122_(int r, int g, int b, int a) { int p = at(COLOR); if (p >= 0) buffer.put(p, (byte) r).put(p + 1, (byte) g).put(p + 2, (byte) b).put(p + 3, (byte) a); return this; }
	@Override public VertexConsumer m_7421_(float u, float v) { int p = at(UV0); if (p >= 0) buffer.putFloat(p, u).putFloat(p + 4, v); return this; }
	@Override public VertexConsumer m_7122_(int u, int v) { int p = at(UV1); if (p >= 0) buffer.putShort(p, (short) u).putShort(p + 2, (short) v); return this; }
	@Override public VertexConsumer m_7120_(int u, int v) { int p = at(UV2); if (p >= 0) buffer.putShort(p, (short) u).putShort(p + 2, (short) v); return this; }
	@Override public VertexConsumer m_5601_(float x, float y, float z) { int p = at(NORMAL); if (p >= 0) buffer.put(p, (byte) (x * 127f)).put(p + 1, (byte) (y * 127f)).put(p + 2, (byte) (z * 127f)); return this; }
	@Override public void m_5752_() { vertices++; }
	/**
	 * This is ignored here; Minecraft's defaultColor supplies the color of every later vertex
	 * until it is unset.
	 */
	@Override public void m_7404_(int r, int g, int b, int a) {}
	@Override public void m_141991_() {}
	public void putBulkData(ByteBuffer data) {
		int at = vertices * format.getVertexSize(), n = data.remaining();
		ensure(at + n);
		buffer.put(at, data, data.position(), n);
		vertices += n / format.getVertexSize();
	}

	public record DrawState(VertexFormat format, int f_85734_, VertexFormat.Mode mode) {}
	public record RenderedBuffer(ByteBuffer m_231196_, DrawState m_231198_) {
		public void m_231200_() {}
	}
}
