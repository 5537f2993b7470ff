/*
 * Draws an active sentry's plasma ball at its muzzle and, when it has a target, a jittering arc
 * from the muzzle to the target's mid-height. Every point is first made relative to the tower's
 * interpolated position and then emitted as camera-facing quads through the current pose matrix,
 * so the pose is expected to sit at the tower. The ball is a single quad. The arc is a strip of
 * quads whose random offsets are seeded from the tower id and game time, so its shape holds steady
 * between frames.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.*
import com.mojang.blaze3d.vertex.*
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.phys.Vec3
import org.joml.*
import kotlin.math.sin
import kotlin.random.Random

/** A tesla tower's plasma ball and jagged arc to its target as camera-facing quads, relative to the tower. */
object TeslaTowerClient {
    fun render(tower: SentryHellpodEntity, partial: Float, pose: PoseStack, buffers: MultiBufferSource) {
        if (tower.phase != AbstractHellpodEntity.Phase.ACTIVE) return
        val origin = tower.getPosition(partial)
        val eye = local(Minecraft.getInstance().gameRenderer.mainCamera.position, origin)
        val muzzle = local(tower.muzzle(partial), origin)
        val matrix = pose.m_85850_().m_252922_()
        val time = tower.level().gameTime
        // The ball pulses by about 15% of its size.
        val size = 0.3f + 0.05f * sin((time + partial) * 0.9f)
        val toEye = Vector3f(eye).sub(muzzle).normalize()
        // Crossing world up with the direction to the eye gives a horizontal right axis. When the
        // eye is almost straight above or below the muzzle, that cross product is near zero, so
        // the x axis is used instead.
        val right = Vector3f(0f, 1f, 0f).cross(toEye)
        if (right.lengthSquared() < 1e-4f) right.set(1f, 0f, 0f)
        right.normalize(size)
        val up = Vector3f(toEye).cross(right).normalize(size)
        val plasma = buffers.m_6299_(TeslaRenderTypes.PLASMA)
        for ((sx, sy) in listOf(-1f to -1f, 1f to -1f, 1f to 1f, -1f to 1f))
            vertex(plasma, matrix, Vector3f(muzzle).add(Vector3f(right).mul(sx)).add(Vector3f(up).mul(sy)), 0.6f, 0.8f, 1f, 1f, (sx + 1) / 2, (sy + 1) / 2)

        val target = tower.target ?: return
        val end = local(target.getPosition(partial).add(0.0, (target.boundingBox.maxY - target.boundingBox.minY) * 0.5, 0.0), origin)
        val span = Vector3f(end).sub(muzzle)
        // About 1.5 segments per block, clamped to 4..48: a 10-block span gives 15 segments, and a
        // 2-block span rounds 3 up to 4.
        val steps = (span.length() * 1.5f).toInt().coerceIn(4, 48)
        // Reshaped every two ticks; the offset is largest mid-span and zero at both ends.
        val random = Random(tower.id * 31L + time / 2)
        val points = (0..steps).map { i ->
            val t = i.toFloat() / steps
            // reach is 0 at t = 0 and t = 1 and 0.5 at t = 0.5, and each axis offset lies in
            // [-reach/2, reach/2), so mid-span a point moves at most 0.25 per axis.
            val reach = 0.5f * sin(t * Math.PI.toFloat())
            Vector3f(span).mul(t).add(muzzle).add((random.nextFloat() - 0.5f) * reach, (random.nextFloat() - 0.5f) * reach, (random.nextFloat() - 0.5f) * reach)
        }
        // One continuous strip: each point's side is across its neighbours and the view.
        val sides = points.indices.map { i ->
            val along = Vector3f(points[minOf(i + 1, steps)]).sub(points[maxOf(i - 1, 0)])
            along.cross(Vector3f(eye).sub(points[i])).normalize(0.09f)
        }
        val arc = buffers.m_6299_(TeslaRenderTypes.ARC)
        for (i in 0 until steps) {
            val u0 = i.toFloat() / steps
            val u1 = (i + 1f) / steps
            // Each quad joins point i to i + 1 using the sides computed for those two points, so
            // neighbouring quads share edges exactly; u runs 0..1 along the whole arc and v 0..1
            // across it.
            vertex(arc, matrix, Vector3f(points[i]).sub(sides[i]), 0.45f, 0.7f, 1f, 1f, u0, 0f)
            vertex(arc, matrix, Vector3f(points[i + 1]).sub(sides[i + 1]), 0.45f, 0.7f, 1f, 1f, u1, 0f)
            vertex(arc, matrix, Vector3f(points[i + 1]).add(sides[i + 1]), 0.45f, 0.7f, 1f, 1f, u1, 1f)
            vertex(arc, matrix, Vector3f(points[i]).add(sides[i]), 0.45f, 0.7f, 1f, 1f, u0, 1f)
        }
    }

    private fun local(p: Vec3, origin: Vec3) = Vector3f((p.x - origin.x).toFloat(), (p.y - origin.y).toFloat(), (p.z - origin.z).toFloat())

    private fun vertex(out: VertexConsumer, m: Matrix4f, p: Vector3f, r: Float, g: Float, b: Float, a: Float, u: Float, v: Float) {
        out.m_252986_(m, p.x, p.y, p.z).m_85950_(r, g, b, a).m_7421_(u, v).m_5752_()
    }
}
