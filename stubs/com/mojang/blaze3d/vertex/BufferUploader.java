// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.vertex;

import static org.lwjgl.opengl.GL33C.*;

import com.mojang.blaze3d.systems.RenderSystem;
import java.nio.IntBuffer;

public class BufferUploader {
	private static int vao, vbo, ebo;

	/**
	 * Only the position and color attributes and the two matrix uniforms are bound; Minecraft's
	 * drawWithShader applies all of the shader's uniforms and samplers.
	 */
	public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
		net.minecraft.client.renderer.ShaderInstance shader = RenderSystem.getShader();
		BufferBuilder.DrawState state = buffer.m_231198_();
		int count = state.f_85734_(), stride = state.format().getVertexSize(), color = state.format().offset(VertexFormat.Element.COLOR), program = shader == null ? 0 : shader.program;
		if (program == 0 || count == 0) return;
		if (vao == 0) { vao = glGenVertexArrays(); vbo = glGenBuffers(); ebo = glGenBuffers(); }
		glBindVertexArray(vao);
		glBindBuffer(GL_ARRAY_BUFFER, vbo);
		glBufferData(GL_ARRAY_BUFFER, buffer.m_231196_(), GL_STREAM_DRAW);
		glEnableVertexAttribArray(0);
		glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, 0L);
		if (color < 0) glDisableVertexAttribArray(1);
		else { glEnableVertexAttribArray(1); glVertexAttribPointer(1, 4, GL_UNSIGNED_BYTE, true, stride, color); }
		glUseProgram(program);
		glUniformMatrix4fv(glGetUniformLocation(program, "ModelViewMat"), false, RenderSystem.getModelViewMatrix().get(new float[16]));
		glUniformMatrix4fv(glGetUniformLocation(program, "ProjMat"), false, RenderSystem.getProjectionMatrix().get(new float[16]));
		if (state.mode() != VertexFormat.Mode.QUADS) { glDrawArrays(state.mode().gl, 0, count); return; }
		IntBuffer indices = org.lwjgl.BufferUtils.createIntBuffer(count / 4 * 6);
		for (int i = 0; i + 3 < count; i += 4) indices.put(i).put(i + 1).put(i + 2).put(i).put(i + 2).put(i + 3);
		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ebo);
		glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices.flip(), GL_STREAM_DRAW);
		glDrawElements(GL_TRIANGLES, count / 4 * 6, GL_UNSIGNED_INT, 0L);
	}
}
