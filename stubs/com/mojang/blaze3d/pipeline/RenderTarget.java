// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.pipeline;

import static org.lwjgl.opengl.GL33C.*;

public class RenderTarget {
	public final int f_83915_, f_83916_, f_83920_;
	private final int depth;
	private boolean stencil;

	public RenderTarget(int width, int height) {
		f_83915_ = width; f_83916_ = height;
		int color = texture(GL_RGBA8, GL_RGBA, GL_UNSIGNED_BYTE);
		depth = texture(GL_DEPTH24_STENCIL8, GL_DEPTH_STENCIL, GL_UNSIGNED_INT_24_8);
		glBindFramebuffer(GL_FRAMEBUFFER, f_83920_ = glGenFramebuffers());
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, color, 0);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_STENCIL_ATTACHMENT, GL_TEXTURE_2D, depth, 0);
		if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Incomplete main target");
	}

	private int texture(int format, int layout, int type) {
		int id = glGenTextures();
		glBindTexture(GL_TEXTURE_2D, id);
		glTexImage2D(GL_TEXTURE_2D, 0, format, f_83915_, f_83916_, 0, layout, type, (java.nio.ByteBuffer) null);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		return id;
	}

	public int m_83980_() { return depth; }
	public boolean isStencilEnabled() { return stencil; }
	/**
	 * Only sets the flag, since the depth texture here always carries stencil bits; Forge's
	 * version also reallocates the buffers.
	 */
	public void enableStencil() { stencil = true; }
	public void bindWrite() { glBindFramebuffer(GL_FRAMEBUFFER, f_83920_); glViewport(0, 0, f_83915_, f_83916_); }
}
