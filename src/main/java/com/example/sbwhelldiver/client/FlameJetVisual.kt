package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.GroundFireEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.world.phys.*
import kotlin.math.*

/** The flames of the ground fires in view, nearest fire first, for the flame volume and light passes. */
object FlameJetVisual {
    /** Floats per flame: base x, y, z relative to the camera, radius, height, intensity, seed. */
    const val STRIDE = 7
    private const val MAX_FLAMES = 256

    fun volumeInstances(partial: Float, camera: Vec3, frustum: Frustum): FloatArray {
        val level = Minecraft.getInstance().level ?: return FloatArray(0)
        val fires = level.entitiesForRendering().filterIsInstance<GroundFireEntity>()
            .filter { it.distanceToSqr(camera) < 128.0 * 128.0 }.sortedBy { it.distanceToSqr(camera) }
        val out = FloatArray(MAX_FLAMES * STRIDE)
        var size = 0
        for (fire in fires) {
            val r = fire.radius
            val at = fire.getPosition(partial)
            if (!frustum.isVisible(AABB(at.x - r, at.y, at.z - r, at.x + r, at.y + 3.0, at.z + r))) continue
            // Grows over 8 ticks and dies down over the last 30.
            val age = fire.tickCount + partial
            val life = minOf(age / 8f, (GroundFireEntity.DURATION - age) / 30f).coerceIn(0f, 1f)
            if (life <= 0f) continue
            val count = (r * r * 1.5 + 2).toInt().coerceIn(3, 24)
            for (i in 0 until count) {
                if (size == out.size) return out
                // Sunflower spread over the disc, a little inside its rim.
                val d = r * 0.85 * sqrt((i + 0.5) / count)
                val a = i * 2.39996 + fire.id * 0.618
                val seed = (fire.id * 13.7f + i * 7.31f) % 97f
                val flicker = 0.8f + 0.2f * sin(age * (0.9f + i % 5 * 0.13f) + seed)
                out[size++] = (at.x + cos(a) * d - camera.x).toFloat()
                out[size++] = (at.y - camera.y).toFloat()
                out[size++] = (at.z + sin(a) * d - camera.z).toFloat()
                out[size++] = 0.3f + i % 3 * 0.08f
                out[size++] = (1.0f + 0.8f * (seed * 0.37f % 1f)) * (0.4f + 0.6f * life) * flicker
                out[size++] = life * flicker
                out[size++] = seed
            }
        }
        return out.copyOf(size)
    }
}
