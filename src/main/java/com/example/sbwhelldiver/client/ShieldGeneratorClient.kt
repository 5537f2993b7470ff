/*
 * Drives the client-side sounds and animations of shield generator entities and draws their energy
 * dome and emitter beam. update keeps per-generator edge flags in a weak map, so sounds and
 * animation switches fire once per state change rather than on every call. renderScene walks the
 * level's entities and, for each visible generator, derives fade, formation and radius, writes
 * them as shader uniforms, emits a tessellated sphere and flushes, then optionally emits the beam
 * and flushes again. Flushing after each pass matters because the next pass or generator
 * overwrites the same shared uniforms.
 */
package com.example.sbwhelldiver.client

import com.atsuishio.superbwarfare.client.animation.AnimationPlayType
import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.ShieldGeneratorEntity
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.phys.Vec3
import org.joml.Matrix4f
import java.util.WeakHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sin

object ShieldGeneratorClient {
    /**
     * Edge flags per generator: loop records that the maintain sound is scheduled, and broken that
     * the break reaction has already run. The code only ever sets broken to true.
     */
    private class State {
        var loop = false
        var broken = false
    }

    /**
     * The map uses weak keys, and getOrPut in update creates an entry the first time a generator
     * is seen.
     */
    private val states = WeakHashMap<ShieldGeneratorEntity, State>()
    /**
     * Incremented once per generator that passes the fade and distance checks in renderScene.
     */
    var renderedFrames = 0
        private set
    /**
     * Counted only when at least one of the first eight hits is between 0 and 1.2 seconds old.
     */
    var renderedImpactFrames = 0
        private set

    /**
     * Each block acts only when the entity flag differs from the stored flag, so calling this
     * every tick starts the maintain sound once per online period and stops it once.
     */
    fun update(g: ShieldGeneratorEntity) {
        val s = states.getOrPut(g) { State() }
        if (g.shieldOnline && !s.loop) {
            SoundTimeline.schedule(g, "animation.shield.maintain")
            s.loop = true
        }
        if (!g.shieldOnline && s.loop) {
            SoundTimeline.stopMatching(g) { it == "sfx_shield_maintain" }
            s.loop = false
        }
        if (g.shieldBroken && !s.broken) {
            // Only play the break sound if the break happened within the last second
            if (g.brokenAt >= 0L && g.m_9236_().m_46467_() - g.brokenAt < 20L) {
                SoundTimeline.schedule(g, "animation.shield.break")
            }
            // The broken animation is swapped in even when the break sound was skipped as too old,
            // so the pose still holds.
            g.animationInstance?.context?.let { context ->
                context.stopAnimation("animation.helldiver.deployed", 0)
                context.playAnimation("animation.shield.broken", AnimationPlayType.PLAY_ONCE_HOLD, 0)
            }
            s.broken = true
        }
        // This check is not edge-triggered and repeats on every update while retracting.
        if (g.phase == AbstractHellpodEntity.Phase.RETRACTING) {
            g.animationInstance?.context?.stopAnimation("animation.shield.broken", 0)
        }
    }

    /**
     * Returns without drawing if there is no level or no shader. partial is added to tick times so
     * motion stays smooth between ticks.
     */
    fun renderScene(
        partial: Float,
        camera: Vec3,
        pose: PoseStack,
        buffers: MultiBufferSource,
        flush: Runnable,
    ) {
        val level = Minecraft.m_91087_().f_91073_ ?: return
        val shader = ShieldRenderTypes.shader() ?: return
        val matrix = pose.m_85850_().m_252922_()
        val entities = level.m_104735_().filterIsInstance<ShieldGeneratorEntity>()
        for (g in entities) {
            val now = level.m_46467_().toDouble() + partial
            // For a generator that never broke, 1000 makes the fade and flash terms negligible.
            val brokenAge = if (g.brokenAt >= 0L) now - g.brokenAt else 1000.0
            // Example: phaseAge 6 with partial 0.5 gives 0.54, and the value reaches 1 after 12
            // ticks.
            val formation = if (g.phase == AbstractHellpodEntity.Phase.ACTIVE) {
                (g.phaseAge + partial) / 12.0
            } else 1.0
            // Broken takes priority: at brokenAge 6 the fade is 0.5, and it reaches 0 at 12.
            // Retracting fades the same way, an active non-wreck shows fully, and every other case
            // hides the dome.
            val fade = when {
                g.shieldBroken -> (1.0 - brokenAge / 12.0).coerceIn(0.0, 1.0)
                g.phase == AbstractHellpodEntity.Phase.RETRACTING ->
                    (1.0 - (g.phaseAge + partial) / 12.0).coerceIn(0.0, 1.0)
                g.phase == AbstractHellpodEntity.Phase.ACTIVE && !g.isWreck -> 1.0
                else -> 0.0
            }
            // Comparing against 192 squared skips a square root.
            if (fade <= 0.0 || g.m_20275_(camera.f_82479_, camera.f_82480_, camera.f_82481_) > 192.0 * 192.0) continue
            // Smoothstep easing of the formation progress
            val formationEase = formation.coerceIn(0.0, 1.0).let { it * it * (3 - 2 * it) }
            // The 0.015 floor keeps a radius of 0.225 at the start of formation. While retracting,
            // the radius shrinks with fade but not below 40%, so fade 0.2 gives 15*0.4 = 6.
            val radius = 15.0 * formationEase.coerceAtLeast(0.015) *
                if (g.phase == AbstractHellpodEntity.Phase.RETRACTING) max(0.4, fade) else 1.0
            val center = g.shieldCenter(partial).m_82546_(camera)
            val view = center.m_82490_(-1.0)
            shader.m_173348_("ShieldCenter")?.m_5889_(center.f_82479_.toFloat(), center.f_82480_.toFloat(), center.f_82481_.toFloat())
            shader.m_173348_("ShieldRadius")?.m_5985_(radius.toFloat())
            shader.m_173348_("Strength")?.m_5985_(fade.toFloat())
            // Ticks become seconds, wrapped at 1000 so the float keeps precision.
            shader.m_173348_("EffectTime")?.m_5985_(((now / 20.0) % 1000.0).toFloat())
            shader.m_173348_("BreakFlash")?.m_5985_(
                if (g.shieldBroken) exp(-brokenAge * 0.35).toFloat() else 0.0f,
            )
            shader.m_173348_("ViewVector")?.m_5889_(view.f_82479_.toFloat(), view.f_82480_.toFloat(), view.f_82481_.toFloat())
            // Only eight hit slots are sent. An absent slot gets age 100 and a zero normal, which
            // leaves it outside the live window.
            val hits = g.shieldHits.m_128437_("hits", 10)
            var liveHits = 0
            for (i in 0 until 8) {
                val hit = hits.getOrNull(i) as? CompoundTag
                val age = if (hit == null) 100.0 else (now - hit.m_128454_("time")) / 20.0
                val n = hit?.let { Vec3(it.m_128459_("x"), it.m_128459_("y"), it.m_128459_("z")).m_82541_() }
                    ?: Vec3.f_82478_
                if (age in 0.0..1.2) liveHits++
                shader.m_173348_("Hit$i")?.m_5805_(
                    n.f_82479_.toFloat(), n.f_82480_.toFloat(), n.f_82481_.toFloat(), age.toFloat(),
                )
            }
            // Mode 0 draws the dome, and the beam pass below switches to mode 1.
            shader.m_173348_("EffectMode")?.m_5985_(0.0f)
            val out = buffers.m_6299_(ShieldRenderTypes.ENERGY)
            val lat = 32
            val lon = 96
            // Sphere tessellated into a latitude/longitude grid of quads
            for (y in 0 until lat) for (x in 0 until lon) {
                for ((cy, cx) in listOf(y to x, y + 1 to x, y + 1 to x + 1, y to x + 1)) {
                    val p = point(lat, lon, center, radius, cy, cx)
                    out.m_252986_(matrix, p.f_82479_.toFloat(), p.f_82480_.toFloat(), p.f_82481_.toFloat())
                        .m_85950_(1f, 1f, 1f, 1f)
                        .m_7421_(cx.toFloat() / lon, cy.toFloat() / lat)
                        .m_5752_()
                }
            }
            // Flushes before the uniforms change for the beam pass or the next generator.
            flush.run()

            if (g.shieldOnline) {
                shader.m_173348_("EffectMode")?.m_5985_(1.0f)
                val beam = buffers.m_6299_(ShieldRenderTypes.ENERGY)
                val start = g.emitter(partial).m_82546_(camera)
                val end = center.m_82520_(0.0, radius, 0.0)
                // A side vector perpendicular to the view in the horizontal plane. If the view has
                // no horizontal part it normalizes to zero, so the code falls back to the X axis.
                var right = Vec3(view.f_82481_, 0.0, -view.f_82479_).m_82541_()
                if (right.m_82556_() < 0.1) right = Vec3(1.0, 0.0, 0.0)
                // Two layers: a wide faint sheath with opacity 0.25, then a narrow bright core
                // with opacity 0.95.
                beamLayer(start, right, end, beam, matrix, 0.16, 0.38, 0.25f)
                beamLayer(start, right, end, beam, matrix, 0.04, 0.065, 0.95f)
                flush.run()
            }

            ++renderedFrames
            if (liveHits > 0) ++renderedImpactFrames
        }
    }

    /**
     * Row 0 is the top pole, because cos 0 is 1 and gives +radius upward, and row lat is the
     * bottom pole. Column lon lands on the same points as column 0.
     */
    private fun point(lat: Int, lon: Int, center: Vec3, radius: Double, y: Int, x: Int): Vec3 {
        val a = PI * y / lat
        val b = PI * 2.0 * x / lon
        return center.m_82520_(sin(a) * cos(b) * radius, cos(a) * radius, sin(a) * sin(b) * radius)
    }

    private fun beamLayer(
        start: Vec3,
        right: Vec3,
        end: Vec3,
        beam: VertexConsumer,
        matrix: Matrix4f,
        base: Double,
        top: Double,
        opacity: Float,
    ) {
        // A trapezoid that is 2*base wide at the emitter and 2*top wide at the dome's top. Its
        // vertices get UVs (0,0), (0,1), (1,1), (1,0).
        val vecs = arrayOf(
            start.m_82546_(right.m_82490_(base)),
            end.m_82546_(right.m_82490_(top)),
            end.m_82549_(right.m_82490_(top)),
            start.m_82549_(right.m_82490_(base)),
        )
        for (j in vecs.indices) {
            beam.m_252986_(matrix, vecs[j].f_82479_.toFloat(), vecs[j].f_82480_.toFloat(), vecs[j].f_82481_.toFloat())
                .m_85950_(1f, 1f, 1f, opacity)
                .m_7421_(if (j < 2) 0f else 1f, if (j == 1 || j == 2) 1f else 0f)
                .m_5752_()
        }
    }
}
