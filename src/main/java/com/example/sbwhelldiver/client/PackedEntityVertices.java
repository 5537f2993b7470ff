package com.example.sbwhelldiver.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Packs 36-byte entity vertices and writes them into the game's own buffer in one bulk write per flush. */
public final class PackedEntityVertices {
	private static ByteBuffer scratch = ByteBuffer.allocateDirect(36 * 1024).order(ByteOrder.nativeOrder());
	private final BufferBuilder target;
	private PackedEntityVertices(BufferBuilder target) { this.target = target; scratch.clear(); }

	/** Null for any consumer other than the game's buffer; the caller then writes vertex by vertex. */
	public static PackedEntityVertices create(VertexConsumer out) { return out instanceof BufferBuilder b ? new PackedEntityVertices(b) : null; }

	/** color is ARGB; overlay and light are packed as low 16 bits u, high 16 bits v. */
	public void vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
		if (scratch.remaining() < 36) scratch = ByteBuffer.allocateDirect(scratch.capacity() * 2).order(ByteOrder.nativeOrder()).put(scratch.flip());
		scratch.putFloat(x).putFloat(y).putFloat(z)
				.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24))
				.putFloat(u).putFloat(v)
				.putShort((short) overlay).putShort((short) (overlay >>> 16)).putShort((short) light).putShort((short) (light >>> 16))
				.put(normal(nx)).put(normal(ny)).put(normal(nz)).put((byte) 0);
	}

	private static byte normal(float n) { return (byte) (Math.max(-1f, Math.min(1f, n)) * 127f); }

	public void flush() {
		scratch.flip();
		if (scratch.hasRemaining()) target.putBulkData(scratch);
		scratch.clear();
	}
}
