/*
 * Turns up to 32 flame instances into point lights and adds them to the scene in one full-screen
 * pass. The flame array uses FlameJetVisual's seven-float layout, and only the first LIGHTS
 * entries are used, so the caller's order decides which flames light surfaces. The program and an
 * empty vertex array are created on first use and freed by release; frames counts completed draws
 * for diagnostics.
 */
package com.example.sbwhelldiver.client;

import java.io.IOException;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL33C;

/** Adds the nearest flames' light to surfaces: a full-screen pass over the scene depth on unit 0, zero alpha. */
final class FlameSurfaceLighting {
    private static final int LIGHTS = 32;
    private static int program, vao;
    private static long frames;

    static String diagnostics() {
        return "flameLightFrames=" + frames;
    }

    static void release() {
        if (program != 0) GL33C.glDeleteProgram(program);
        if (vao != 0) GL33C.glDeleteVertexArrays(vao);
        program = vao = 0;
    }

    static void draw(float[] flames, Vec3 camera, Matrix4f projection, Matrix3f inverseView, int w, int h) throws IOException {
        // For example, 50 flames give 32 lights, 2 give 2, and an array shorter than one stride
        // gives none.
        int stride = FlameJetVisual.STRIDE, count = Math.min(LIGHTS, flames.length / stride);
        if (count == 0) return;
        if (program == 0) {
            program = FlameVolumeGeometry.link("field.vsh", "flame_light.fsh");
            vao = GL33C.glGenVertexArrays();
        }
        // Each light sits at 40% of its flame's height and reaches 2.5 heights plus 2 blocks.
        float[] lights = new float[count * 4], strength = new float[count];
        for (int i = 0; i < count; i++) {
            int f = i * stride;
            lights[i * 4] = flames[f];
            // With a height of 1.2, the light sits 0.48 above the flame base and reaches 1.2 × 2.5
            // + 2 = 5 blocks; strength is the flame's intensity times 0.15.
            lights[i * 4 + 1] = flames[f + 1] + flames[f + 4] * 0.4F;
            lights[i * 4 + 2] = flames[f + 2];
            lights[i * 4 + 3] = flames[f + 4] * 2.5F + 2;
            strength[i] = flames[f + 5] * 0.15F;
        }
        GL33C.glUseProgram(program);
        GL33C.glBindVertexArray(vao);
        FlameVolumeGeometry.uniforms(program, projection, inverseView, w, h);
        GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "Count"), count);
        GL33C.glUniform4fv(GL33C.glGetUniformLocation(program, "Lights"), lights);
        GL33C.glUniform1fv(GL33C.glGetUniformLocation(program, "Strength"), strength);
        // The vertex array carries no attributes, so the covering triangle's three positions can
        // only come from the vertex shader.
        GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 3);
        frames++;
    }
}
