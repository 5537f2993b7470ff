/*
 * Builds a batch of short jagged arcs around every mortar field each frame and draws them in one
 * call. draw turns each arc's nine camera-relative points into view space with the inverted
 * inverse-view rotation. It hands consecutive points to a shared Ribbons batch, which expands each
 * segment into a camera-facing strip and streams the whole batch to one buffer. Each Ribbons
 * instance owns its program, vertex array and buffer. These are created on its first non-empty
 * draw and freed by release, after which the next draw recreates them.
 */
package com.example.sbwhelldiver.client;

import com.example.sbwhelldiver.entity.MortarFieldEntity;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryStack;

/** Flickering arcs along each mortar field's rim: camera-facing ribbons drawn with the mine glow shaders. */
final class FieldArcGeometry {
    private static final Ribbons arcs = new Ribbons();

    static void release() {
        arcs.release();
    }

    static void draw(List<MortarFieldEntity> fields, float partial, Vec3 camera, Matrix4f projection, Matrix3f inverseView,
            int w, int h) throws IOException {
        // With no fields the ribbon batch is neither cleared nor drawn.
        if (fields.isEmpty()) return;
        Matrix3f view = new Matrix3f(inverseView).invert();
        arcs.begin();
        for (MortarFieldEntity field : fields) {
            float age = field.f_19797_ + partial;
            // The same fade as the field's volume.
            float fade = Math.max(0, Math.min(1, Math.min(age / 7, field.getRemainingTicks() / 20F)));
            // The fade rises over the first 7 ticks and falls over the last 20: at age 3.5 it is
            // 0.5, with 10 ticks left it is 0.5, and at or past the end it is 0 and the field is
            // skipped.
            if (fade <= 0) continue;
            Vec3 centre = field.m_20318_(partial).m_82546_(camera);
            double radius = field.getRadius();
            // New arcs strike every two ticks.
            Random random = new Random(field.hashCode() * 31L + (long) (age / 2));
            // Five arcs per field, each starting at a random angle and spanning 0.3 to 0.8
            // radians, cut into eight segments by nine points.
            for (int arc = 0; arc < 5; arc++) {
                double start = random.nextDouble() * Math.PI * 2, span = 0.3 + random.nextDouble() * 0.5;
                Vector3f previous = null;
                for (int i = 0; i <= 8; i++) {
                    // The two end points, i of 0 and 8, sit exactly on the rim 0.1 above the
                    // field's centre height. The seven inner points wander up to 0.2 in or out and
                    // up to 0.5 higher, and only they draw from the generator.
                    double a = start + span * i / 8, r = radius + (i % 8 == 0 ? 0 : (random.nextDouble() - 0.5) * 0.4);
                    Vector3f point = view.transform(new Vector3f((float) (centre.f_82479_ + Math.cos(a) * r),
                            (float) (centre.f_82480_ + 0.1 + (i % 8 == 0 ? 0 : random.nextDouble() * 0.5)),
                            (float) (centre.f_82481_ + Math.sin(a) * r)));
                    // The first point only opens the chain; each later point closes a 0.05-wide
                    // segment coloured yellow-green and scaled by the fade.
                    if (previous != null) arcs.segment(previous, point, 0.05F, 0.7F * fade, 0.95F * fade, 0.3F * fade);
                    previous = point;
                }
            }
        }
        // All fields' arcs go out in a single draw call.
        arcs.draw(projection, w, h);
    }

    /** A batch of view-space ribbons, coloured along their centre line and fading to their edges. */
    static final class Ribbons {
        /**
         * Zero ids mean the GL objects are not made yet; vertices counts what the buffer holds
         * since begin.
         */
        private int program, vao, vbo, vertices;
        /**
         * Six floats per vertex, position then colour, so 1024 vertices fit before the first
         * growth.
         */
        private FloatBuffer data = BufferUtils.createFloatBuffer(6 * 1024);

        void begin() {
            data.clear();
            vertices = 0;
        }

        void segment(Vector3f a, Vector3f b, float width, float red, float green, float blue) {
            // Perpendicular to both the segment and the line of sight to its middle.
            Vector3f side = new Vector3f(b).sub(a).cross(new Vector3f(a).add(b));
            // In view space the camera is the origin, so a+b points along the sight line; a
            // zero-length segment or one seen end-on gives no side and is dropped.
            if (side.lengthSquared() < 1e-12F) return;
            side.normalize(width);
            // A segment writes 12 vertices of 6 floats, 72 in all; when fewer remain, the buffer
            // doubles and the part already written is copied over.
            if (data.remaining() < 72) {
                FloatBuffer next = BufferUtils.createFloatBuffer(data.capacity() * 2);
                data.flip();
                data = next.put(data);
            }
            // Each half is two triangles from the centre line out to one edge, with black edge
            // corners and the colour on the centre line.
            for (int half = -1; half <= 1; half += 2) {
                Vector3f ea = new Vector3f(side).mul(half).add(a), eb = new Vector3f(side).mul(half).add(b);
                put(ea, 0, 0, 0); put(eb, 0, 0, 0); put(b, red, green, blue);
                put(ea, 0, 0, 0); put(b, red, green, blue); put(a, red, green, blue);
            }
            vertices += 12;
        }

        private void put(Vector3f p, float red, float green, float blue) {
            data.put(p.x).put(p.y).put(p.z).put(red).put(green).put(blue);
        }

        void draw(Matrix4f projection, int w, int h) throws IOException {
            // Returns before any GL work, so a batch with no segments creates no objects.
            if (vertices == 0) return;
            // Built on first use: attribute 0 is Position and 1 is Color, matching the link order,
            // with a 24-byte stride and colour 12 bytes in.
            if (program == 0) {
                program = FlameVolumeGeometry.link("mine.vsh", "mine.fsh", "Position", "Color");
                vao = GL33C.glGenVertexArrays();
                vbo = GL33C.glGenBuffers();
                GL33C.glBindVertexArray(vao);
                GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
                GL33C.glEnableVertexAttribArray(0);
                GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 24, 0L);
                GL33C.glEnableVertexAttribArray(1);
                GL33C.glVertexAttribPointer(1, 3, GL33C.GL_FLOAT, false, 24, 12L);
            }
            GL33C.glUseProgram(program);
            GL33C.glBindVertexArray(vao);
            GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
            // Flipping a duplicate uploads floats from 0 to the write position without moving
            // data's own position or limit.
            FloatBuffer view = data.duplicate();
            view.flip();
            GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, view, GL33C.GL_STREAM_DRAW);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(program, "Projection"), false, projection.get(stack.mallocFloat(16)));
            }
            // Depth is sampled from texture unit 0, so the scene depth has to be bound there when
            // this runs.
            GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "SceneDepth"), 0);
            GL33C.glUniform2f(GL33C.glGetUniformLocation(program, "Viewport"), w, h);
            GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, vertices);
        }

        void release() {
            if (program != 0) GL33C.glDeleteProgram(program);
            if (vao != 0) GL33C.glDeleteVertexArrays(vao);
            if (vbo != 0) GL33C.glDeleteBuffers(vbo);
            // Zeroing the ids lets a later draw build fresh objects.
            program = vao = vbo = 0;
        }
    }
}
