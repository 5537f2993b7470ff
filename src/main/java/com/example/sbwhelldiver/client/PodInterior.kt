/*
 * Draws the inside of an opening hatch. A phase-driven openness value in 0..1 sets the aperture
 * radius. Normally three stencil-masked disk passes run on the immediate-mode tesselator, and
 * every GL state they touch is saved first and restored in a finally block. Under a shader pack, a
 * single textured fan goes through the shared buffer source instead.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.BufferUploader
import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.Tesselator
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.blaze3d.vertex.VertexFormat
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.GameRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL11
import kotlin.math.cos
import kotlin.math.sin

/** Renders the open hatch of a hellpod: the aperture is cut into the stencil
 * buffer and filled with the dark interior; when a shader pack is active it
 * falls back to a plain flat aperture disk. */
object PodInterior {

    // Texture sampled by the aperture mesh under shader packs; the vertices
    // tint it dark.
    private val apertureTexture = ResourceLocation("sbw_helldiver", "textures/mesh/white.png")

    /**
     * Called per frame with the interpolation fraction partial. The result depends only on the
     * pod's phase, its ages and retractTicks.
     */
    fun render(pod: AbstractHellpodEntity, partial: Float, pose: PoseStack,
               buffers: MultiBufferSource, light: Int) {
        // Nothing is drawn into the shadow map, so the hatch casts no shadow.
        if (ShaderPackCompat.shadowPass()) return

        // Deployment opens the aperture (eases in); retracting closes it;
        // active and destroyed stay fully open, and the spent phase closes it.
        val openness = when (pod.phase) {
            // Stays closed for the first 3 ticks, then opens over 7. For example, age plus partial
            // of 6.5 gives (6.5 - 3) / 7 = 0.5.
            AbstractHellpodEntity.Phase.DEPLOYING ->
                (((pod.phaseAge + partial) - 3) / 7f).coerceIn(0f, 1f)
            AbstractHellpodEntity.Phase.ACTIVE -> 1f
            // With retractTicks 20, age 4 gives 14/9, clamped to 1. Age 13 gives 5/9, about 0.56.
            // It reaches 0 two ticks before retractTicks.
            AbstractHellpodEntity.Phase.RETRACTING ->
                ((pod.retractTicks - (pod.phaseAge + partial) - 2) / 9f).coerceIn(0f, 1f)
            AbstractHellpodEntity.Phase.DESTROYED -> 1f
            // Closes over 8 ticks. Age 4 gives 0.5.
            AbstractHellpodEntity.Phase.SPENT ->
                (1f - ((pod.phaseAge + partial) / 8f)).coerceIn(0f, 1f)
            else -> 0f
        }
        // Covers a closed hatch and any phase caught by else, and skips all GL work.
        if (openness <= 0f) return

        if (ShaderPackCompat.active()) {
            // Under shader packs the stencil path is skipped and only a plain
            // dark aperture disk is drawn.
            aperture(pose, openness, buffers, light)
            return
        }

        // The passes below need a stencil attachment on this render target, so one is enabled when
        // it is missing.
        val target = Minecraft.m_91087_().m_91385_()
        if (!target.isStencilEnabled()) target.enableStencil()

        // Only this bit of the stencil buffer is cleared, written and tested.
        val stencilBit = 0x80
        // All state changed below is captured before the try, so the finally block can put it back
        // even if a draw throws.
        val wasStencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST)
        val wasCull = GL11.glIsEnabled(GL11.GL_CULL_FACE)
        val wasDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        val wasBlend = GL11.glIsEnabled(GL11.GL_BLEND)
        val depthFn = GL11.glGetInteger(GL11.GL_DEPTH_FUNC)
        val depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
        val depthRange = BufferUtils.createDoubleBuffer(2)
            .also { GL11.glGetDoublev(GL11.GL_DEPTH_RANGE, it) }
        val colorMask = BufferUtils.createByteBuffer(4)
            .also { GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, it) }
        val stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC)
        val stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF)
        val stencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK)
        val stencilWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK)
        val stencilFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL)
        val stencilZFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL)
        val stencilZPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS)
        val oldClearStencil = GL11.glGetInteger(GL11.GL_STENCIL_CLEAR_VALUE)
        val previousShader = RenderSystem.getShader()
        try {
            RenderSystem.setShader { GameRenderer.m_172811_() }
            RenderSystem.disableCull()
            RenderSystem.disableBlend()
            RenderSystem.enableDepthTest()

            // Pass 1: stamp the open aperture into the stencil buffer only.
            GL11.glEnable(GL11.GL_STENCIL_TEST)
            GL11.glStencilMask(stencilBit)
            GL11.glClearStencil(0)
            // glClear honours the stencil write mask set just above, so only the bit 0x80 is reset
            // to 0.
            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT)
            GL11.glStencilFunc(GL11.GL_ALWAYS, stencilBit, stencilBit)
            // The bit is written only where the disk passes the depth test. Parts of the hatch
            // hidden behind nearer geometry are therefore never opened.
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE)
            RenderSystem.colorMask(false, false, false, false)
            RenderSystem.depthMask(false)
            RenderSystem.depthFunc(GL11.GL_LEQUAL)
            // Ranges up to 0.79 when fully open. At openness 0.5 it is 0.395.
            val aperture = 0.79f * openness
            disk(pose, aperture, 0.12f, 0, 0, 0)

            // Pass 2: inside the stenciled aperture, paint the interior colour
            // at far depth (depth range forced to 1..1), clearing the depth
            // there so the interior below can show through.
            GL11.glStencilMask(0)
            // From here on, pixels are drawn only where pass 1 set the bit.
            GL11.glStencilFunc(GL11.GL_EQUAL, stencilBit, stencilBit)
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP)
            RenderSystem.depthMask(true)
            RenderSystem.depthFunc(GL11.GL_ALWAYS)
            // Every fragment gets depth 1, the far plane, and depth test ALWAYS lets it overwrite
            // what was already there.
            GL11.glDepthRange(1.0, 1.0)
            RenderSystem.colorMask(true, true, true, true)
            disk(pose, aperture, 0.12f, 18, 23, 20)

            // Back to the normal depth range: the interior floor below the
            // hatch plane is depth-tested, still only inside the stenciled disc.
            GL11.glDepthRange(depthRange.get(0), depthRange.get(1))
            RenderSystem.depthFunc(GL11.GL_LEQUAL)
            RenderSystem.colorMask(true, true, true, true)
            // This wider, much lower disk is clipped to the aperture by the stencil. It passes
            // LEQUAL against the far depth written in pass 2, so it appears as a recessed floor.
            disk(pose, 1.05f, -3.7f, 18, 23, 20)
        } finally {
            // The restore order mirrors the saves. The stencil test is disabled only if it was off
            // before.
            GL11.glDepthRange(depthRange.get(0), depthRange.get(1))
            RenderSystem.depthMask(depthMask)
            RenderSystem.depthFunc(depthFn)
            RenderSystem.colorMask(colorMask.get(0) != 0.toByte(), colorMask.get(1) != 0.toByte(),
                colorMask.get(2) != 0.toByte(), colorMask.get(3) != 0.toByte())
            GL11.glStencilMask(stencilWriteMask)
            GL11.glStencilFunc(stencilFunc, stencilRef, stencilValueMask)
            GL11.glStencilOp(stencilFail, stencilZFail, stencilZPass)
            GL11.glClearStencil(oldClearStencil)
            if (!wasStencil) GL11.glDisable(GL11.GL_STENCIL_TEST)
            if (wasCull) RenderSystem.enableCull() else RenderSystem.disableCull()
            if (wasBlend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
            if (wasDepth) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
            // The lambda returns the shader captured before the passes.
            RenderSystem.setShader { previousShader }
        }
    }

    /**
     * Submits through the shared buffer source, so no GL state is touched here. Its radius matches
     * the stencil path.
     */
    private fun aperture(pose: PoseStack, openness: Float, buffers: MultiBufferSource, light: Int) {
        val out = buffers.m_6299_(RenderType.m_110458_(apertureTexture))
        val m = pose.m_85850_().m_252922_()
        val n = pose.m_85850_().m_252943_()
        val aperture = 0.79f * openness
        // Each sector emits four vertices with the centre first and last. A four-vertex group thus
        // has one repeated corner and covers one triangle.
        val sectors = 32
        for (i in 0 until sectors) {
            val a0 = 2.0 * Math.PI * i / sectors
            val a1 = 2.0 * Math.PI * (i + 1) / sectors
            apertureVertex(out, m, light, n, 0f, 0f)
            apertureVertex(out, m, light, n, (sin(a0) * aperture).toFloat(), (cos(a0) * aperture).toFloat())
            apertureVertex(out, m, light, n, (sin(a1) * aperture).toFloat(), (cos(a1) * aperture).toFloat())
            apertureVertex(out, m, light, n, 0f, 0f)
        }
    }

    /**
     * Draws a flat fan in the y = height plane and uploads it at once, using whichever shader and
     * GL state are current.
     */
    private fun disk(pose: PoseStack, radius: Float, height: Float, r: Int, g: Int, b: Int) {
        val tesselator = Tesselator.m_85913_()
        val buffer = tesselator.m_85915_()
        val m: Matrix4f = pose.m_85850_().m_252922_()
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_)
        buffer.m_252986_(m, 0f, height, 0f).m_6122_(r, g, b, 255).m_5752_()
        val segments = 32
        // The loop is inclusive, so the 33rd rim vertex repeats the first and closes the fan.
        // Together with the centre that makes 34 vertices.
        for (i in 0..segments) {
            val a = 2.0 * Math.PI * i / segments
            buffer.m_252986_(m, (sin(a) * radius).toFloat(), height, (cos(a) * radius).toFloat())
                .m_6122_(r, g, b, 255).m_5752_()
        }
        BufferUploader.m_231202_(buffer.m_231175_())
    }

    /**
     * Fixed height 0.12 matches the stencil disk. UV maps x and z from -1..1 onto 0..1 around the
     * texture centre, and the normal points straight up.
     */
    private fun apertureVertex(out: VertexConsumer, m: Matrix4f,
                               light: Int, n: Matrix3f, x: Float, z: Float) {
        out.m_252986_(m, x, 0.12f, z)
            .m_6122_(18, 23, 20, 255)
            .m_7421_(0.5f + x / 2f, 0.5f + z / 2f)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
            .m_252939_(n, 0f, 1f, 0f).m_5752_()
    }
}
