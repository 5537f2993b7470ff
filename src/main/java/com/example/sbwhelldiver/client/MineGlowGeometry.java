/*
 * Collects triangle vertices over a frame in a growable CPU float buffer, transforming each
 * position by a matrix when it is captured, then uploads and draws them all in one call.
 * beginFrame resets the buffer, capture appends, and draw uploads the frame's contents. draw
 * builds the shader program and vertex layout on first use, and release deletes them so a later
 * draw rebuilds them.
 */
package com.example.sbwhelldiver.client;

import java.io.IOException;
import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryStack;

public final class MineGlowGeometry {
    /**
     * count is the number of six-float vertices captured since beginFrame.
     */
    private static int program, vao, vbo, count;
    private static FloatBuffer data = BufferUtils.createFloatBuffer(65536);

    public static void beginFrame() {
        data.clear();
        count = 0;
    }

    public static int vertexCount() {
        return count;
    }

    /**
     * vertices must hold whole six-float vertices; a trailing partial vertex runs past the array
     * end.
     */
    public static void capture(float[] vertices, Matrix4f m) {
        // Growth example: capacity 65536, position 65530 and 12 new floats give max(131072, 65542)
        // = 131072. flip and put copy the written floats and leave the new buffer positioned at
        // their end, so appending continues.
        if (data.remaining() < vertices.length) {
            FloatBuffer next = BufferUtils.createFloatBuffer(Math.max(data.capacity() * 2,
                    data.position() + vertices.length));
            data.flip();
            next.put(data);
            data = next;
        }
        // Each vertex is position (x, y, z) followed by color (r, g, b)
        for (int i = 0; i < vertices.length; i += 6) {
            float x = vertices[i], y = vertices[i + 1], z = vertices[i + 2];
            // JOML's mCR is column C, row R, so this is the affine product of the matrix with (x,
            // y, z, 1), dropping the w row.
            data.put(m.m00() * x + m.m10() * y + m.m20() * z + m.m30())
                    .put(m.m01() * x + m.m11() * y + m.m21() * z + m.m31())
                    .put(m.m02() * x + m.m12() * y + m.m22() * z + m.m32());
            data.put(vertices[i + 3]).put(vertices[i + 4]).put(vertices[i + 5]);
            count++;
        }
    }

    static void release() {
        if (program != 0) {
            GL33C.glDeleteProgram(program);
        }
        if (vao != 0) {
            GL33C.glDeleteVertexArrays(vao);
        }
        if (vbo != 0) {
            GL33C.glDeleteBuffers(vbo);
        }
        vbo = vao = program = 0;
    }

    static void draw(Matrix4f projection, int w, int h) throws IOException {
        // An empty frame issues no GL calls, not even program creation.
        if (count == 0) {
            return;
        }
        if (program == 0) {
            int vs = FieldVolumeRenderer.shader(GL33C.GL_VERTEX_SHADER, FieldVolumeRenderer.source("mine.vsh"));
            int fs = 0, candidate = 0;
            try {
                fs = FieldVolumeRenderer.shader(GL33C.GL_FRAGMENT_SHADER, FieldVolumeRenderer.source("mine.fsh"));
                candidate = GL33C.glCreateProgram();
                GL33C.glAttachShader(candidate, vs);
                GL33C.glAttachShader(candidate, fs);
                // Locations are bound before linking so they match attribute slots 0 and 1 set up
                // below.
                GL33C.glBindAttribLocation(candidate, 0, "Position");
                GL33C.glBindAttribLocation(candidate, 1, "Color");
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
            vbo = GL33C.glGenBuffers();
            GL33C.glBindVertexArray(vao);
            GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
            GL33C.glEnableVertexAttribArray(0);
            // Stride 24 bytes is six floats; color starts 12 bytes in, after the three position
            // floats.
            GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 24, 0L);
            GL33C.glEnableVertexAttribArray(1);
            GL33C.glVertexAttribPointer(1, 3, GL33C.GL_FLOAT, false, 24, 12L);
        }
        GL33C.glUseProgram(program);
        GL33C.glBindVertexArray(vao);
        GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
        // A duplicate is flipped so the shared buffer keeps its position and later captures still
        // append.
        FloatBuffer view = data.duplicate();
        view.flip();
        // The whole vertex store is reallocated with the current frame's data on each draw.
        GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, view, GL33C.GL_STREAM_DRAW);
        // Depth is sampled from texture unit 0, which the caller must have bound.
        GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "SceneDepth"), 0);
        GL33C.glUniform2f(GL33C.glGetUniformLocation(program, "Viewport"), w, h);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(program, "Projection"), false, projection.get(stack.mallocFloat(16)));
        }
        // Only the blend function is set here; whether blending applies depends on the enable
        // state the caller left.
        GL33C.glBlendFuncSeparate(GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA, GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA);
        GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, count);
    }
}
