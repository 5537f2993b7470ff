/*
 * Expands each beam, in LaserPostVisual's seven-float layout, into two view-space ribbons and
 * draws them all in one call. It uses a Ribbons batch of its own, so it shares no GL objects or
 * vertex data with the field arcs. frames and drawn are running totals for diagnostics.
 */
package com.example.sbwhelldiver.client;

import java.io.IOException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Laser beams as camera-facing ribbons, a wide red glow under a hot core; FlameGlow adds the bloom. */
final class LaserEffectGeometry {
    private static final FieldArcGeometry.Ribbons beams = new FieldArcGeometry.Ribbons();
    private static long frames, drawn;

    static String diagnostics() {
        return "laserFrames=" + frames + " lasers=" + drawn;
    }

    static void release() {
        beams.release();
    }

    static void draw(float[] lasers, Matrix4f projection, Matrix3f inverseView, int w, int h) throws IOException {
        int stride = LaserPostVisual.STRIDE, count = lasers.length / stride;
        if (count == 0) return;
        Matrix3f view = new Matrix3f(inverseView).invert();
        beams.begin();
        for (int i = 0; i < count * stride; i += stride) {
            // Endpoints are camera-relative, so only the inverted inverse-view rotation is needed
            // to reach view space.
            Vector3f a = view.transform(new Vector3f(lasers[i], lasers[i + 1], lasers[i + 2]));
            Vector3f b = view.transform(new Vector3f(lasers[i + 3], lasers[i + 4], lasers[i + 5]));
            float power = lasers[i + 6];
            // The 0.16-wide red glow is written before the 0.035-wide core, so the core comes
            // later in the buffer. Power, 0.85 to 1 from LaserPostVisual's pulse, scales both
            // colours.
            beams.segment(a, b, 0.16F, 0.9F * power, 0.08F * power, 0.05F * power);
            beams.segment(a, b, 0.035F, power, 0.75F * power, 0.65F * power);
        }
        beams.draw(projection, w, h);
        frames++;
        drawn += count;
    }
}
