/*
 * Draws shield and tesla energy effects with its own OpenGL 3.3 programs. Three shared instances
 * each compile a common vertex shader with a named fragment shader and own a VAO, a vertex buffer
 * and a quad index buffer. draw builds a view-projection matrix, prepares each needed instance
 * (lazy compile plus matrix and viewport), and lets the shield and tesla renderers write quads
 * into it through the MultiBufferSource interface. flush uploads the finished quads, sets uniforms
 * and issues an indexed draw. release frees the GL objects, and a later prepare rebuilds them.
 */
package com.example.sbwhelldiver.client;

import com.example.sbwhelldiver.entity.SentryHellpodEntity;
import com.example.sbwhelldiver.entity.ShieldGeneratorEntity;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryStack;

final class EnergyEffectGeometry implements MultiBufferSource {
	/**
	 * One builder per instance, reused every frame; building records whether it has begun and not
	 * yet ended.
	 */
	private final BufferBuilder builder = new BufferBuilder(256 * 1024);
	private int program, vao, vbo, indices, indexCapacity;
	private final String fragment;
	private boolean building;
	private Matrix4f viewProjection;
	private int width, height;
	private static final EnergyEffectGeometry shield = new EnergyEffectGeometry("shield_energy");
	private static final EnergyEffectGeometry arc = new EnergyEffectGeometry("tesla_arc");
	private static final EnergyEffectGeometry plasma = new EnergyEffectGeometry("tesla_plasma");
	/**
	 * Counts frames in which each effect was drawn, reported by diagnostics.
	 */
	private static long shieldFrames, teslaFrames;

	private EnergyEffectGeometry(String fragment) { this.fragment = fragment; }
	static String diagnostics() { return "energyShield=" + shieldFrames + " energyTesla=" + teslaFrames; }

	static void release() { shield.close(); arc.close(); plasma.close(); }

	private void close() {
		// Ends and releases a half-built buffer so the builder can begin again later.
		if (building) { builder.m_231175_().m_231200_(); building = false; }
		if (program != 0) GL33C.glDeleteProgram(program);
		if (vao != 0) GL33C.glDeleteVertexArrays(vao);
		if (vbo != 0) GL33C.glDeleteBuffers(vbo);
		if (indices != 0) GL33C.glDeleteBuffers(indices);
		// Zeroing lets initialize rebuild after release, since it only checks program, and forces
		// the index buffer to be refilled.
		program = vao = vbo = indices = indexCapacity = 0;
	}

	private void initialize() throws IOException {
		if (program != 0) return;
		int vs = FieldVolumeRenderer.shader(GL33C.GL_VERTEX_SHADER, FieldVolumeRenderer.source("energy.vsh"));
		int fs = 0, p = 0;
		try {
			// Adds a define right after the version line; a source without that exact line is left
			// unchanged.
			String source = FieldVolumeRenderer.sourcePath("shaders/core/" + fragment + ".fsh")
					.replace("#version 150", "#version 150\n#define SBW_ENERGY_POST");
			fs = FieldVolumeRenderer.shader(GL33C.GL_FRAGMENT_SHADER, source);
			p = GL33C.glCreateProgram();
			GL33C.glAttachShader(p, vs);
			GL33C.glAttachShader(p, fs);
			// Locations are bound before linking so they match the attribute pointers set up
			// below.
			GL33C.glBindAttribLocation(p, 0, "Position");
			GL33C.glBindAttribLocation(p, 1, "Color");
			GL33C.glBindAttribLocation(p, 2, "UV0");
			GL33C.glLinkProgram(p);
			if (GL33C.glGetProgrami(p, GL33C.GL_LINK_STATUS) == 0)
				throw new IllegalStateException(GL33C.glGetProgramInfoLog(p));
			// Clearing p keeps the finally block from deleting the linked program; the shader
			// objects can be deleted because the linked program no longer needs them.
			program = p; p = 0;
		} finally {
			GL33C.glDeleteShader(vs);
			if (fs != 0) GL33C.glDeleteShader(fs);
			if (p != 0) GL33C.glDeleteProgram(p);
		}

		vao = GL33C.glGenVertexArrays(); vbo = GL33C.glGenBuffers();
		indices = GL33C.glGenBuffers();
		GL33C.glBindVertexArray(vao);
		GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
		// The element buffer binding is stored in the VAO, so binding the VAO in flush brings the
		// index buffer with it.
		GL33C.glBindBuffer(GL33C.GL_ELEMENT_ARRAY_BUFFER, indices);
		GL33C.glEnableVertexAttribArray(0);
		// 24-byte vertices: three position floats, four normalised colour bytes at offset 12, and
		// two UV floats at offset 16, which the builder's vertex format must match.
		GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 24, 0L);
		GL33C.glEnableVertexAttribArray(1);
		GL33C.glVertexAttribPointer(1, 4, GL33C.GL_UNSIGNED_BYTE, true, 24, 12L);
		GL33C.glEnableVertexAttribArray(2);
		GL33C.glVertexAttribPointer(2, 2, GL33C.GL_FLOAT, false, 24, 16L);
	}

	@Override public VertexConsumer m_6299_(RenderType ignored) {
		// The render type is ignored; every request shares one quad buffer, begun on the first
		// request.
		if (!building) { builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_); building = true; }
		return builder;
	}

	private int uniform(String name) { return GL33C.glGetUniformLocation(program, name); }

	private void flush() {
		if (!building) return;
		building = false;
		BufferBuilder.RenderedBuffer mesh = builder.m_231175_();
		try {
			// Vertex count of the finished mesh; the early return still releases the mesh in the
			// finally block.
			int count = mesh.m_231198_().f_85734_();
			if (count == 0) return;
			GL33C.glUseProgram(program);
			GL33C.glBindVertexArray(vao);
			GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
			GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, mesh.m_231196_(), GL33C.GL_STREAM_DRAW);
			if (count > indexCapacity) {
				// Quad index buffer, grown in steps of 1024 vertices.
				indexCapacity = ((count + 1023) / 1024) * 1024;
				IntBuffer data = BufferUtils.createIntBuffer(indexCapacity / 4 * 6);
				for (int i = 0; i < indexCapacity; i += 4) data.put(i).put(i + 1).put(i + 2).put(i).put(i + 2).put(i + 3);
				data.flip();
				GL33C.glBufferData(GL33C.GL_ELEMENT_ARRAY_BUFFER, data, GL33C.GL_STATIC_DRAW);
			}
			try (MemoryStack stack = MemoryStack.stackPush()) {
				// The matrix is written into a stack buffer that is freed when the block ends.
				GL33C.glUniformMatrix4fv(uniform("ViewProjection"), false, viewProjection.get(stack.mallocFloat(16)));
			}
			// Points the SceneDepth sampler at texture unit 0.
			GL33C.glUniform1i(uniform("SceneDepth"), 0);
			GL33C.glUniform2f(uniform("Viewport"), width, height);
			GL33C.glUniform4f(uniform("ColorModulator"), 1, 1, 1, 1);
			GL33C.glUniform1f(uniform("GameTime"), RenderSystem.getShaderGameTime());
			GL33C.glUniform1f(uniform("FogStart"), RenderSystem.getShaderFogStart());
			GL33C.glUniform1f(uniform("FogEnd"), RenderSystem.getShaderFogEnd());
			if (this == shield) {
				// Shield effect values are copied from the current uniforms of the game-side
				// shield shader; without that shader nothing is drawn, and absent uniforms are
				// skipped.
				ShaderInstance original = ShieldRenderTypes.shader();
				if (original == null) return;
				for (String name : new String[] { "ShieldRadius", "Strength", "EffectTime", "BreakFlash",
						"EffectMode", "ViewVector", "Hit0", "Hit1", "Hit2", "Hit3", "Hit4", "Hit5", "Hit6", "Hit7" }) {
					Uniform source = original.m_173348_(name);
					if (source == null) continue;
					FloatBuffer f = source.m_166761_();
					int location = uniform(name);
					if (name.startsWith("Hit")) GL33C.glUniform4f(location, f.get(0), f.get(1), f.get(2), f.get(3));
					else if (name.equals("ViewVector")) GL33C.glUniform3f(location, f.get(0), f.get(1), f.get(2));
					else GL33C.glUniform1f(location, f.get(0));
				}
				// Alpha blending for the shield; the blend factors (zero, one) keep destination
				// alpha, and the colour mask below also stops alpha writes.
				GL33C.glBlendFuncSeparate(GL33C.GL_SRC_ALPHA, GL33C.GL_ONE_MINUS_SRC_ALPHA, GL33C.GL_ZERO, GL33C.GL_ONE);
			} else {
				// Additive colour for the tesla programs.
				GL33C.glBlendFuncSeparate(GL33C.GL_ONE, GL33C.GL_ONE, GL33C.GL_ZERO, GL33C.GL_ONE);
			}
			GL33C.glColorMask(true, true, true, false);
			// Six indices per four-vertex quad.
			GL33C.glDrawElements(GL33C.GL_TRIANGLES, count / 4 * 6, GL33C.GL_UNSIGNED_INT, 0L);
		} finally {
			mesh.m_231200_();
		}
	}

	private void prepare(Matrix4f matrix, int w, int h) throws IOException { initialize(); viewProjection = matrix; width = w; height = h; }

	static void draw(List<Entity> entities, float partial, Vec3 camera, Matrix4f projection, Matrix3f inverseView,
			int w, int h) throws IOException {
		if (entities.isEmpty()) return;
		// Projection times the view rotation only; no translation is needed because positions are
		// made camera-relative, as at the tower translation below.
		Matrix4f matrix = new Matrix4f(projection).mul(new Matrix4f().set3x3(new Matrix3f(inverseView).invert()));
		if (entities.stream().anyMatch(e -> e instanceof ShieldGeneratorEntity)) {
			shield.prepare(matrix, w, h);
			// The shield instance receives the shield renderer's quads and is flushed through the
			// passed callback.
			ShieldGeneratorClient.INSTANCE.renderScene(partial, camera, new PoseStack(), shield, shield::flush);
			shieldFrames++;
		}
		if (entities.stream().anyMatch(e -> e instanceof SentryHellpodEntity)) {
			arc.prepare(matrix, w, h); plasma.prepare(matrix, w, h);
			// Re-enables alpha writes, which a shield flush turns off.
			GL33C.glColorMask(true, true, true, true);
			FlameGlow.renderAdditive(w, h, 0.24F, () -> {
				// The ARC render type goes to the arc program, every other type to plasma.
				MultiBufferSource buffers = type -> (type == TeslaRenderTypes.ARC ? arc : plasma).m_6299_(type);
				for (Entity entity : entities) if (entity instanceof SentryHellpodEntity tower) {
					Vec3 at = tower.m_20318_(partial).m_82546_(camera);
					PoseStack pose = new PoseStack();
					pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
					TeslaTowerClient.INSTANCE.render(tower, partial, pose, buffers);
				}
				// Flushing inside the callback makes both draws happen within FlameGlow's additive
				// pass.
				arc.flush(); plasma.flush();
			});
			teslaFrames++;
		}
		// Leaves full colour writes and a fixed blend function for whatever draws next.
		GL33C.glColorMask(true, true, true, true);
		GL33C.glBlendFuncSeparate(GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA, GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA);
	}
}
