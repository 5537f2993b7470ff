/*
 * Bakes a model once into flat float arrays and replays them each frame under the current pose.
 * bake drives the model's own render call into a Recorder, which keeps each vertex's position, UV
 * and normal, stores every primitive as four vertices, and samples the texture at the primitive's
 * UV centroid to find faces whose colour matches the lamp colours for the given kind. Those faces
 * also go into a separate emission array of triangles. render transforms the stored vertices into
 * the output consumer and, when glow is requested outside the shadow pass, hands the emission
 * array and pose matrix to MineGlowGeometry.
 */
package com.example.sbwhelldiver.client;

import com.github.mcmodderanchor.simplebedrockmodel.v1.client.renderer.BedrockModelRenderTypes;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BakedModelInstance;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class CachedMineMesh {
	/**
	 * Eight floats per vertex (x, y, z, u, v, nx, ny, nz), in model space, four vertices per
	 * primitive.
	 */
	private final float[] vertices;
	/**
	 * Six floats per vertex (x, y, z, r, g, b), three vertices per glowing triangle, left in model
	 * space.
	 */
	private final float[] emission;
	private CachedMineMesh(float[] vertices, float[] emission) { this.vertices = vertices; this.emission = emission; }
	public int vertexCount() { return vertices.length / 8; }
	public int emissiveVertexCount() { return emission.length / 6; }

	public static CachedMineMesh bake(BakedModelInstance model, NativeImage texture, int kind) {
		Recorder r = new Recorder(texture, kind);
		// The render types matter only for their vertex mode, which sets the Recorder's primitive
		// size; the light and overlay values passed here are discarded.
		model.renderToBuffer(new PoseStack(), r, RenderType.m_110458_(ResourceLocation.m_135820_("minecraft:missingno")),
				BedrockModelRenderTypes.polyMeshCutout(ResourceLocation.m_135820_("minecraft:missingno")), 0, OverlayTexture.f_118083_);
		// Throws if the model stopped partway through a primitive.
		r.flush();
		return new CachedMineMesh(r.data.finish(), r.glow.finish());
	}

	public void render(PoseStack pose, VertexConsumer out, int light, boolean glow) {
		Matrix4f p = pose.m_85850_().m_252922_();
		Matrix3f n = pose.m_85850_().m_252943_();
		// May be null, in which case each vertex goes through the consumer's per-vertex call with
		// the same white colour.
		PackedEntityVertices bulk = PackedEntityVertices.create(out);
		for (int i = 0; i < vertices.length; i += 8) {
			float x = vertices[i], y = vertices[i + 1], z = vertices[i + 2], nx = vertices[i + 5], ny = vertices[i + 6], nz = vertices[i + 7];
			// Affine transform with the column-major matrix, translation taken from m30 to m32;
			// the normal below uses the 3x3 normal matrix and is not renormalised.
			float px = p.m00() * x + p.m10() * y + p.m20() * z + p.m30(), py = p.m01() * x + p.m11() * y + p.m21() * z + p.m31(), pz = p.m02() * x + p.m12() * y + p.m22() * z + p.m32();
			float xx = n.m00() * nx + n.m10() * ny + n.m20() * nz, yy = n.m01() * nx + n.m11() * ny + n.m21() * nz, zz = n.m02() * nx + n.m12() * ny + n.m22() * nz;
			if (bulk != null) bulk.vertex(px, py, pz, 0xFFFFFFFF, vertices[i + 3], vertices[i + 4], OverlayTexture.f_118083_, light, xx, yy, zz);
			else out.m_5954_(px, py, pz, 1f, 1f, 1f, 1f, vertices[i + 3], vertices[i + 4], OverlayTexture.f_118083_, light, xx, yy, zz);
		}
		if (bulk != null) bulk.flush();
		// The emission positions are still in model space, so the pose matrix goes with them.
		if (glow && !ShaderPackCompat.INSTANCE.shadowPass()) MineGlowGeometry.capture(emission, p);
	}

	private static final class Floats {
		float[] data = new float[4096];
		int size;
		void add(float... values) {
			// Grows to the larger of double or the exact need: at size 4090 adding 8 floats needs
			// 4098, so the array becomes 8192.
			if (size + values.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, size + values.length));
			System.arraycopy(values, 0, data, size, values.length);
			size += values.length;
		}
		/**
		 * Trims the spare capacity; the result has exactly size elements.
		 */
		float[] finish() { return Arrays.copyOf(data, size); }
	}

	private static final class Recorder implements MultiBufferSource, VertexConsumer {
		final Floats data = new Floats();
		final Floats glow = new Floats();
		final NativeImage texture;
		final int kind;
		/**
		 * Holds up to four vertices of the primitive being collected; size counts how many are
		 * filled.
		 */
		final float[][] pending = new float[4][8];
		int size, stride;
		Recorder(NativeImage texture, int kind) { this.texture = texture; this.kind = kind; }
		/**
		 * The check makes sure no primitive spans two requested types; TRIANGLES means three
		 * vertices per primitive, any other mode four.
		 */
		@Override public VertexConsumer m_6299_(RenderType type) { flush(); stride = type.m_173186_() == VertexFormat.Mode.TRIANGLES ? 3 : 4; return this; }
		void flush() { if (size != 0) throw new IllegalStateException("Incomplete cached mine primitive"); }
		@Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
			float[] p = pending[size++];
			p[0] = x; p[1] = y; p[2] = z; p[3] = u; p[4] = v; p[5] = nx; p[6] = ny; p[7] = nz;
			// Nothing is stored until the primitive is complete.
			if (size < stride) return;
			// Sample the texture at the primitive's UV centroid to detect lamp faces.
			float u0 = 0f, v0 = 0f; for (int k = 0; k < stride; k++) { u0 += pending[k][3]; v0 += pending[k][4]; }
			// The UV average is scaled to pixels and clamped, so u = 1.0 on a 64-wide texture
			// gives 64 and reads column 63.
			int pixel = texture.m_84985_(Math.max(0, Math.min(texture.m_84982_() - 1, (int) (u0 / stride * texture.m_84982_()))),
					Math.max(0, Math.min(texture.m_85084_() - 1, (int) (v0 / stride * texture.m_85084_()))));
			// Red comes from the low byte and blue from the third byte of the sampled pixel.
			int red = pixel & 0xFF, green = pixel >> 8 & 0xFF, blue = pixel >> 16 & 0xFF;
			// Each kind from 0 to 3 has its own colour thresholds; any other kind never marks a
			// lamp.
			boolean lamp = kind == 0 && red > 200 && green < 70 || kind == 1 && (red > 220 && green < 80 || red > 235 && green > 170 && blue > 130) || kind == 2 && green > 200 && red < 80 && blue < 80 || kind == 3 && red > 220 && green > 70 && green < 150 && blue < 80;
			// A triangle is padded by repeating its last vertex (slots 0, 1, 2, 2), so every
			// primitive takes four vertices.
			for (int k = 0; k < 4; k++) data.add(pending[Math.min(k, stride - 1)]);
			if (lamp) {
				// Kind 2 glows green; every other kind glows orange-red.
				float cr = kind == 2 ? .08f : 1f, cg = kind == 2 ? 1f : .19f, cb = kind == 2 ? .015f : .025f;
				// Quads are split into triangles 0-1-2 and 0-2-3 so emission is always a triangle
				// list.
				int[] indices = stride == 3 ? new int[] { 0, 1, 2 } : new int[] { 0, 1, 2, 0, 2, 3 };
				for (int k : indices) { float[] point = pending[k]; glow.add(point[0], point[1], point[2], cr, cg, cb); }
			}
			size = 0;
		}
		@Override public VertexConsumer m_5483_(double x, double y, double z) { throw new UnsupportedOperationException(); }
		/**
		 * Attribute setters are ignored because only the full-vertex call is recorded; the
		 * piecewise vertex calls throw instead.
		 */
		@Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
		@Override public VertexConsumer m_7421_(float u, float v) { return this; }
		public VertexConsumer m_7122_(int u, int v) { return this; }
		public VertexConsumer m_7120_(int u, int v) { return this; }
		public VertexConsumer m_5601_(float x, float y, float z) { return this; }
		@Override public void m_5752_() { throw new UnsupportedOperationException(); }
		public void m_7404_(int r, int g, int b, int a) {}
		public void m_141991_() {}
	}
}
