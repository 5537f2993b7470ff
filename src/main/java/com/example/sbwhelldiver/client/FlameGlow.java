/*
 * Renders a caller-supplied flame or light draw into an offscreen half-float texture, builds a
 * blurred quarter-resolution copy of it, and composites both onto whatever framebuffer was bound
 * on entry. GL objects are created lazily by the first render and reallocated only when the size
 * changes. release deletes them and zeroes the static state, so the next render rebuilds
 * everything. Each render saves the draw framebuffer, the active unit and the textures on units 0
 * and 1, and puts them back even when the callback throws.
 */
package com.example.sbwhelldiver.client;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryStack;

final class FlameGlow {
    /**
     * Framebuffer i has texture i as its only color attachment; a zero entry means not yet
     * created.
     */
    private static final int[] textures = new int[3], targets = new int[3];
    /**
     * width and height record the size the textures were last allocated for; release zeroes them
     * so the next initialize reallocates.
     */
    private static int program, vao, width, height;

    static void release() {
        if (program != 0) {
            GL33C.glDeleteProgram(program);
        }
        if (vao != 0) {
            GL33C.glDeleteVertexArrays(vao);
        }
        for (int i = 0; i < 3; i++) {
            if (textures[i] != 0) {
                GL33C.glDeleteTextures(textures[i]);
            }
            if (targets[i] != 0) {
                GL33C.glDeleteFramebuffers(targets[i]);
            }
            textures[i] = 0;
            targets[i] = 0;
        }
        width = height = vao = program = 0;
    }

    /**
     * Links the program only while it is 0. If the fragment shader or the link fails, the finally
     * block deletes the shaders and the unlinked candidate, so program stays 0 and the next call
     * retries. The shaders can be deleted once linking is done because the linked program keeps
     * them.
     */
    private static void initialize(int w, int h) throws IOException {
        if (program == 0) {
            int vs = FieldVolumeRenderer.shader(GL33C.GL_VERTEX_SHADER, FieldVolumeRenderer.source("field.vsh"));
            int fs = 0, candidate = 0;
            try {
                fs = FieldVolumeRenderer.shader(GL33C.GL_FRAGMENT_SHADER, FieldVolumeRenderer.source("flame_glow.fsh"));
                candidate = GL33C.glCreateProgram();
                GL33C.glAttachShader(candidate, vs);
                GL33C.glAttachShader(candidate, fs);
                GL33C.glLinkProgram(candidate);
                if (GL33C.glGetProgrami(candidate, GL33C.GL_LINK_STATUS) == 0) {
                    throw new IllegalStateException(GL33C.glGetProgramInfoLog(candidate));
                }
                program = candidate;
                candidate = 0;
            } finally {
                GL33C.glDeleteShader(vs);
                if (fs != 0) {
                    GL33C.glDeleteShader(fs);
                }
                if (candidate != 0) {
                    GL33C.glDeleteProgram(candidate);
                }
            }
            vao = GL33C.glGenVertexArrays();
            for (int i = 0; i < 3; i++) {
                textures[i] = GL33C.glGenTextures();
                targets[i] = GL33C.glGenFramebuffers();
            }
        }
        // Storage is resized only on a size change, for example 1920x1080 gives bloom buffers of
        // 480x270, and a width of 3 still gives 1 through Math.max.
        if (width == w && height == h) {
            return;
        }
        // Target 0 is full size; targets 1 and 2 are quarter-size bloom buffers
        for (int i = 0; i < 3; i++) {
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, textures[i]);
            // A null pixel buffer allocates storage without uploading anything.
            GL33C.glTexImage2D(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_RGBA16F, i == 0 ? w : Math.max(1, w / 4),
                    i == 0 ? h : Math.max(1, h / 4), 0, GL33C.GL_RGBA, GL33C.GL_HALF_FLOAT, (ByteBuffer) null);
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_LINEAR);
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_LINEAR);
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_WRAP_S, GL33C.GL_CLAMP_TO_EDGE);
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_WRAP_T, GL33C.GL_CLAMP_TO_EDGE);
            GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, targets[i]);
            GL33C.glFramebufferTexture2D(GL33C.GL_DRAW_FRAMEBUFFER, GL33C.GL_COLOR_ATTACHMENT0, GL33C.GL_TEXTURE_2D, textures[i], 0);
            GL33C.glDrawBuffer(GL33C.GL_COLOR_ATTACHMENT0);
            // Throwing here leaves width and height unchanged, so the next call attempts the
            // allocation again.
            if (GL33C.glCheckFramebufferStatus(GL33C.GL_DRAW_FRAMEBUFFER) != GL33C.GL_FRAMEBUFFER_COMPLETE) {
                throw new IllegalStateException("Incomplete flame glow target");
            }
        }
        width = w;
        height = h;
    }

    static void render(int w, int h, Draw flame) throws IOException {
        render(w, h, 0.52F, flame);
    }

    static void render(int w, int h, float bloomStrength, Draw flame) throws IOException {
        render(w, h, bloomStrength, false, flame);
    }

    static void renderAdditive(int w, int h, float bloomStrength, Draw light) throws IOException {
        render(w, h, bloomStrength, true, light);
    }

    private static void render(int w, int h, float bloomStrength, boolean additive, Draw flame) throws IOException {
        // The framebuffer bound on entry is the composite destination and is rebound afterwards.
        int destination = GL33C.glGetInteger(GL33C.GL_FRAMEBUFFER_BINDING);
        int active = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
        GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
        int previous0 = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D);
        GL33C.glActiveTexture(GL33C.GL_TEXTURE1);
        int previous1 = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D);
        try {
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
            initialize(w, h);
            GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, targets[0]);
            GL33C.glViewport(0, 0, w, h);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                GL33C.glClearBufferfv(GL33C.GL_COLOR, 0, stack.floats(0, 0, 0, 0));
            }
            // The flame callback sees the caller's original unit-0 texture rather than the last
            // glow texture bound by initialize.
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, previous0);
            flame.run();

            GL33C.glUseProgram(program);
            GL33C.glBindVertexArray(vao);
            // Blending is off so the three bloom passes overwrite their targets instead of mixing
            // with old contents.
            GL33C.glDisable(GL33C.GL_BLEND);
            GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "Flame"), 0);
            GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "Bloom"), 1);
            GL33C.glUniform1f(GL33C.glGetUniformLocation(program, "BloomStrength"), bloomStrength);
            int bw = Math.max(1, w / 4);
            int bh = Math.max(1, h / 4);
            // Downsample, then blur horizontally and vertically
            pass(targets[1], textures[0], bw, bh, 0, 0, 0);
            // The step is 1.6 bloom texels in texture coordinates, for example 1.6 / 480 is about
            // 0.0033. The passes ping-pong, so the blurred result ends in textures[1].
            pass(targets[2], textures[1], bw, bh, 1, 1.6F / bw, 0);
            pass(targets[1], textures[2], bw, bh, 1, 0, 1.6F / bh);

            // The blurred bloom goes on unit 1 for the Bloom sampler, while the final pass binds
            // the full-size flame on unit 0.
            GL33C.glActiveTexture(GL33C.GL_TEXTURE1);
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, textures[1]);
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
            GL33C.glEnable(GL33C.GL_BLEND);
            // One and one-minus-source-alpha blend the composite as premultiplied color over the
            // destination.
            GL33C.glBlendFuncSeparate(GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA, GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA);
            pass(destination, textures[0], w, h, additive ? 3 : 2, 0, 0);
        } finally {
            GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, destination);
            // The viewport is set to w by h rather than read back from before the call.
            GL33C.glViewport(0, 0, w, h);
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, previous0);
            GL33C.glActiveTexture(GL33C.GL_TEXTURE1);
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, previous1);
            GL33C.glActiveTexture(active);
        }
    }

    /**
     * Draws three vertices with the empty vertex array, so no attributes are supplied and the
     * vertex shader alone places the triangle. The texture binds to the active unit, which is unit
     * 0 at every call site.
     */
    private static void pass(int target, int texture, int w, int h, int mode, float dx, float dy) {
        GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, target);
        GL33C.glViewport(0, 0, w, h);
        GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, texture);
        GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "Mode"), mode);
        GL33C.glUniform2f(GL33C.glGetUniformLocation(program, "Step"), dx, dy);
        GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 3);
    }

    /**
     * Callback that draws into the bound glow target; an IOException it throws propagates after
     * state is restored.
     */
    interface Draw {
        void run() throws IOException;
    }
}
