package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.SentryHellpodEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.world.phys.*
import kotlin.math.sin

/** The beams of the laser sentries that have a target, for LaserEffectGeometry. */
object LaserPostVisual {
    /** Floats per beam: muzzle x, y, z and target centre x, y, z relative to the camera, intensity. */
    const val STRIDE = 7

    fun collect(partial: Float, camera: Vec3, frustum: Frustum): FloatArray {
        val level = Minecraft.getInstance().level ?: return FloatArray(0)
        val out = ArrayList<Float>()
        for (sentry in level.entitiesForRendering()) {
            if (sentry !is SentryHellpodEntity || sentry.profile.isTesla) continue
            val target = sentry.target ?: continue
            val a = sentry.muzzle(partial)
            val box = target.boundingBox
            val b = target.getPosition(partial).add(0.0, (box.maxY - box.minY) * 0.5, 0.0)
            if (!frustum.isVisible(AABB(a, b).inflate(0.2))) continue
            val pulse = 0.85f + 0.15f * sin((level.gameTime + partial) * 1.7f + sentry.id)
            for (v in doubleArrayOf(a.x - camera.x, a.y - camera.y, a.z - camera.z, b.x - camera.x, b.y - camera.y, b.z - camera.z))
                out.add(v.toFloat())
            out.add(pulse)
        }
        return out.toFloatArray()
    }
}
