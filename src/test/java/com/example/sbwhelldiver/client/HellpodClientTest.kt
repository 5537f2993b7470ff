/*
 * Client tests for hellpods: the landing camera shake, the open pod's interior, the shield
 * generator's sounds, animations and energy effects, tesla arcs and laser beams. Each test ticks
 * the host until a pod reaches a phase. It then reads camera-angle events, pixels, drawn batches,
 * sounds or diagnostics. IrisApi flags set to act as a shader pack or a shadow pass are reset in
 * finally blocks.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.HostTest
import com.example.sbwhelldiver.entity.*
import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import net.irisshaders.iris.api.v0.IrisApi
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.world.phys.Vec3
import net.minecraftforge.client.event.*
import net.minecraftforge.common.MinecraftForge
import org.joml.Matrix4f
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.opengl.GL33C.*
import kotlin.math.pow

class HellpodClientTest : HostTest() {
    fun pod(y: Double, z: Double) = spawn<AbstractHellpodEntity>("laser_sentry_pod", 0.0, y, z)
    /**
     * Posts a camera-angle event at pitch 20 and returns how far the handlers moved the pitch.
     */
    fun pitchShake() = ViewportEvent.ComputeCameraAngles(0.5, 180f, 20f, 0f).also { MinecraftForge.EVENT_BUS.post(it) }.pitch - 20.0
    fun logout() = MinecraftForge.EVENT_BUS.post(ClientPlayerNetworkEvent.LoggingOut())
    fun frameCentre(): Int {
        // Looks straight down from height 3 and returns the centre pixel of the 320×240 frame.
        host.look(0.0, 3.0, 0.0, 180f, 90f)
        return frame()[120 * 320 + 160]
    }

    @Test
    fun landingShakesTheCameraForTenTicks() {
        val pod = pod(1.0, 6.0)
        while (host.copy(pod)?.phase != Phase.DEPLOYING) host.tick()
        // Each of the next ten ticks must shake, and the reading after them must be zero.
        assertFalse(0.0 in (1..10).map { pitchShake().also { host.tick() } })
        assertEquals(0.0, pitchShake())
    }

    @Test
    fun shakeFallsWithDistanceIsCappedAndClearedOnLevelChangeOrLogout() {
        val pod = host.copy(pod(0.0, 0.0).also { host.tick() })
        fun impact() = HellpodLandingShake.impact(pod)
        logout()
        host.localPlayer.startRiding(pod)
        impact()
        // A single impact felt while riding the pod is the reference strength.
        val riding = pitchShake()
        host.localPlayer.startRiding(null)
        // Swapping the client level away and back must clear the shake.
        host.client.f_91073_ = ClientLevel()
        pitchShake()
        host.client.f_91073_ = host.level
        pitchShake()
        assertEquals(0.0, pitchShake())
        host.localPlayer.setPos(0.0, 0.0, 20.0)
        repeat(9) { impact() }
        // Nine impacts at 20 blocks give 8 × (1/6)^1.6 ≈ 0.455 of the riding shake, which reflects
        // both the falloff with distance and the cap.
        assertEquals(8 * (1 / 6.0).pow(1.6), pitchShake() / riding, 1e-3)
        logout()
        host.localPlayer.setPos(0.0, 0.0, 30.0)
        impact()
        // At 30 blocks, a fresh impact after logout gives no shake at all.
        assertEquals(0.0, pitchShake())
    }

    @Test
    fun openPodShowsItsDarkInteriorAtFarDepth() {
        val pod = pod(1.0, 0.0)
        while (pod.phase != Phase.ACTIVE) host.tick()
        val centre = frameCentre()
        // The centre pixel must be the dark interior colour 18, 23, 20.
        assertEquals(listOf(18, 23, 20), listOf(16, 8, 0).map { centre shr it and 255 })
        // The depth at the centre row must be farther than at the bottom row.
        FloatArray(240).also { glReadPixels(160, 0, 1, 240, GL_DEPTH_COMPONENT, GL_FLOAT, it) }.let { assertTrue(it[120] > it[0]) }
    }

    @Test
    fun interiorRestoresGlStateAndIsAFlatDiskUnderAShaderPack() {
        val pod = pod(1.0, 0.0)
        host.tick()
        fun apertureVertices(): Int {
            assertNotEquals(18, frameCentre() shr 16 and 255)
            return host.client.bufferSource().drawn.filter { "mesh/white.png" in "${it.type}" }.sumOf { it.vertexCount }
        }
        // Sets unusual stencil, blend, depth-range and colour-mask state, which drawing the
        // interior must hand back untouched.
        glEnable(GL_STENCIL_TEST); glStencilFunc(GL_NOTEQUAL, 3, 0x0F); glEnable(GL_BLEND); glDepthRange(0.0, 0.9); glColorMask(true, true, true, false)
        try {
            apertureVertices()
            val before = glState()
            while (pod.phase != Phase.ACTIVE) host.tick()
            frameCentre()
            assertEquals(before, glState())
        } finally {
            glDisable(GL_STENCIL_TEST); glStencilFunc(GL_ALWAYS, 0, 255); glDisable(GL_BLEND); glDepthRange(0.0, 1.0); glColorMask(true, true, true, true)
        }
        IrisApi.inUse = true
        try {
            // With a shader pack the aperture is a flat disk of 128 vertices, and shadow passes
            // skip it.
            assertEquals(128, apertureVertices())
            IrisApi.shadowPass = true
            assertEquals(0, apertureVertices())
        } finally {
            IrisApi.inUse = false; IrisApi.shadowPass = false
        }
    }

    val sounds get() = host.client.soundManager
    fun names(list: List<*>) = list.map { (it as SimpleSoundInstance).sound.location.path }
    fun shield(y: Double, z: Double) = spawn<ShieldGeneratorEntity>("shield_generator_pod", 0.0, y, z)
    fun hurt(pod: ShieldGeneratorEntity, amount: Float) = pod.hurt(host.server.damageSources().magic(), amount)
    fun animations(pod: ShieldGeneratorEntity) = host.copy(pod).animationInstance.context.playing.keys
    fun energyDiagnostics() = EnergyEffectGeometry.diagnostics()

    @Test
    fun shieldSoundsAndAnimationsFollowItsState() {
        val pod = shield(1.0, 0.0)
        while (pod.phase != Phase.ACTIVE) host.tick()
        assertEquals(setOf("animation.helldiver.deployed"), animations(pod))
        assertTrue("sfx_shield_maintain" in names(sounds.playing))
        val played = sounds.played.size
        // A hit of 250 breaks the shield. Exactly one break sound plays, the maintain loop stops,
        // and the broken animation replaces the deployed one.
        hurt(pod, 250f)
        host.tick()
        assertEquals(listOf("sfx_shield_break"), names(sounds.played.drop(played)))
        assertFalse("sfx_shield_maintain" in names(sounds.playing))
        assertEquals(setOf("animation.shield.broken"), animations(pod))
        while (pod.phase != Phase.RETRACTING) host.tick()
        assertTrue(animations(pod).isEmpty())
    }

    @Test
    fun aBreakFirstSeenASecondLateIsSilent() {
        val pod = shield(0.0, 0.0)
        while (pod.phase != Phase.ACTIVE) host.server.tick()
        hurt(pod, 250f)
        // Only the server ticks, so the client first sees the break 19 ticks after the hit and
        // must stay silent.
        repeat(19) { host.server.tick() }
        val played = sounds.played.size
        host.tick()
        assertEquals(played, sounds.played.size)
    }

    @Test
    fun energyPassDrawsTheShieldItsBeamAndHitRipples() {
        host.look(0.0, 1.0, -6.5, 180f, -20f)
        val sky = frame()[60 * 320 + 20]
        val pod = shield(1.0, -8.0)
        while (pod.phase != Phase.ACTIVE || pod.phaseAge < 12) host.tick()
        val energy = energyDiagnostics()
        val impacts = ShieldGeneratorClient.renderedImpactFrames
        val image = frame()
        assertNotEquals(sky, image[60 * 320 + 20])
        // The centre column's green must beat the column ten pixels to the left by more than 6.
        assertTrue(image[60 * 320 + 160] shr 8 and 255 > (image[60 * 320 + 150] shr 8 and 255) + 6)
        hurt(pod, 1f)
        host.tick()
        host.frame(0f)
        // One small hit must render one impact frame and change the energy diagnostics.
        assertEquals(impacts + 1, ShieldGeneratorClient.renderedImpactFrames)
        assertNotEquals(energy, energyDiagnostics())
    }

    @Test
    fun teslaArcsUseTheEnergyPassUnderAShaderPackAndLaserBeamsAreCollected() {
        val tesla = spawn<SentryHellpodEntity>("tesla_sentry_pod", -3.0, 0.0, 0.0)
        pod(0.0, 0.0)
        zombie(0.0, 4.0)
        while (host.copy(tesla)?.target == null) host.tick()
        val drawn = host.client.bufferSource().drawn
        val energy = energyDiagnostics()
        host.frame(1f)
        // Without a shader pack the arcs use their own render types and leave the energy pass
        // untouched.
        assertEquals(energy, energyDiagnostics())
        val teslaTypes = listOf(TeslaRenderTypes.ARC, TeslaRenderTypes.PLASMA)
        assertTrue(drawn.map { it.type }.containsAll(teslaTypes))
        IrisApi.inUse = true
        try { host.frame(1f) } finally { IrisApi.inUse = false }
        // With a shader pack the arcs go through the energy pass instead of their own types.
        assertTrue(energy != energyDiagnostics() && drawn.none { it.type in teslaTypes })
        val beams = LaserPostVisual.collect(1f, Vec3.ZERO, Frustum(Matrix4f(), Matrix4f()))
        // The seventh value is compared with itself, so it is left unchecked.
        assertEquals(listOf(0f, 1.6f, 0f, 0f, 0.975f, 4f, beams[6]), beams.toList())
    }
}
