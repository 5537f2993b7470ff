/*
 * Owns the GL program, vertex array and instance buffer for the flame volumes, plus two helpers
 * the other passes share: link builds a program from shader sources, and uniforms sets the camera
 * matrices, depth unit and viewport. draw uploads the flame floats each frame and draws one
 * four-vertex strip per flame, reading each seven-float record as two per-instance attributes.
 * Objects are created on the first draw with flames and cleared by release, so the next draw
 * rebuilds them. frames and flames are running totals for diagnostics.
 */
package com.example.sbwhelldiver.client;

import java.io.IOException;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryStack;

/** Ray-marches each flame inside an instanced billboard, stopping at the scene depth on unit 0. */
final class FlameVolumeGeometry {
    private static int program, vao, vbo;
    private static long frames, flames;

    static String diagnostics() {
        return "flameFrames=" + frames + " flames=" + flames;
    }

    static void release() {
        if (program != 0) GL33C.glDeleteProgram(program);
        if (vao != 0) GL33C.glDeleteVertexArrays(vao);
        if (vbo != 0) GL33C.glDeleteBuffers(vbo);
        program = vao = vbo = 0;
    }

    /** A program from two files under shaders/volume, attributes bound to 0, 1, ...; nothing kept on failure. */
    static int link(String vertex, String fragment, String... attributes) throws IOException {
        // The vertex shader is compiled outside the try, so if that fails nothing exists yet; any
        // later failure still deletes it in finally.
        int vs = FieldVolumeRenderer.shader(GL33C.GL_VERTEX_SHADER, FieldVolumeRenderer.source(vertex));
        int fs = 0, candidate = 0;
        try {
            fs = FieldVolumeRenderer.shader(GL33C.GL_FRAGMENT_SHADER, FieldVolumeRenderer.source(fragment));
            candidate = GL33C.glCreateProgram();
            GL33C.glAttachShader(candidate, vs);
            GL33C.glAttachShader(candidate, fs);
            for (int i = 0; i < attributes.length; i++) GL33C.glBindAttribLocation(candidate, i, attributes[i]);
            GL33C.glLinkProgram(candidate);
            // A failed link throws with the driver's log, and finally deletes the program and both
            // shaders.
            if (GL33C.glGetProgrami(candidate, GL33C.GL_LINK_STATUS) == 0)
                throw new IllegalStateException(GL33C.glGetProgramInfoLog(candidate));
            // Clearing candidate marks success, so finally keeps the program but still deletes the
            // shaders, which GL keeps alive while they stay attached.
            int linked = candidate;
            candidate = 0;
            return linked;
        } finally {
            GL33C.glDeleteShader(vs);
            if (fs != 0) GL33C.glDeleteShader(fs);
            if (candidate != 0) GL33C.glDeleteProgram(candidate);
        }
    }

    static void uniforms(int program, Matrix4f projection, Matrix3f inverseView, int w, int h) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // InverseProjection is recomputed from the projection on every call; all matrices pass
            // through stack memory that is freed when the block ends.
            GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(program, "Projection"), false, projection.get(stack.mallocFloat(16)));
            GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(program, "InverseProjection"), false,
                    new Matrix4f(projection).invert().get(stack.mallocFloat(16)));
            GL33C.glUniformMatrix3fv(GL33C.glGetUniformLocation(program, "InverseViewRotation"), false, inverseView.get(stack.mallocFloat(9)));
        }
        GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "SceneDepth"), 0);
        GL33C.glUniform2f(GL33C.glGetUniformLocation(program, "Viewport"), w, h);
    }

    static void draw(float[] data, Matrix4f projection, Matrix3f inverseView, Vec3 camera, int w, int h, float time)
            throws IOException {
        // Truncating division, so a trailing partial record is ignored.
        int count = data.length / FlameJetVisual.STRIDE;
        if (count == 0) return;
        if (program == 0) {
            program = link("flame.vsh", "flame.fsh", "Flame", "Shape");
            vao = GL33C.glGenVertexArrays();
            vbo = GL33C.glGenBuffers();
            GL33C.glBindVertexArray(vao);
            GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
            // Per instance: x, y, z, radius, then height, intensity, seed (28 bytes).
            GL33C.glEnableVertexAttribArray(0);
            GL33C.glVertexAttribPointer(0, 4, GL33C.GL_FLOAT, false, 28, 0L);
            // Divisor 1 advances both attributes once per instance, so all four strip vertices of
            // a flame see the same record.
            GL33C.glVertexAttribDivisor(0, 1);
            GL33C.glEnableVertexAttribArray(1);
            GL33C.glVertexAttribPointer(1, 3, GL33C.GL_FLOAT, false, 28, 16L);
            GL33C.glVertexAttribDivisor(1, 1);
        }
        GL33C.glUseProgram(program);
        GL33C.glBindVertexArray(vao);
        GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
        // The buffer is respecified with the whole array every frame.
        GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, data, GL33C.GL_STREAM_DRAW);
        uniforms(program, projection, inverseView, w, h);
        // Wrapped so the float keeps its precision in long-running worlds.
        GL33C.glUniform1f(GL33C.glGetUniformLocation(program, "Time"), time % 1000F);
        // Instanced: count copies of a four-vertex triangle strip, one quad per flame.
        GL33C.glDrawArraysInstanced(GL33C.GL_TRIANGLE_STRIP, 0, 4, count);
        frames++;
        flames += count;
    }
}
