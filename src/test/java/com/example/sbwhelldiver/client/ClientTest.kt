/*
 * Client-side tests of mine rendering and of the area-effect pass, run on the test host.
 * MineClientTest swaps in a resource manager that serves generated Bedrock models and 2×2 PNGs,
 * then reloads. It checks baked mesh sizes, the level-of-detail and armed choice, lamp glow and
 * how strict the mesh cache is. AreaPassTest compares frames and diagnostics counters, and uses
 * glState snapshots to prove the pass restores OpenGL state.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.HostTest
import com.example.sbwhelldiver.client.FieldVolumeRenderer.*
import com.example.sbwhelldiver.entity.AntiPersonnelMineEntity.Kind
import com.example.sbwhelldiver.entity.MortarFieldEntity
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked.BedrockModelBaker
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BakedModelInstance
import com.mojang.blaze3d.platform.NativeImage
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import java.awt.image.BufferedImage
import java.io.*
import javax.imageio.ImageIO
import net.irisshaders.iris.api.v0.IrisApi
import net.minecraft.client.renderer.*
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.ResourceManager.CLASSPATH
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3
import net.minecraftforge.client.event.RenderLevelStageEvent
import net.minecraftforge.common.MinecraftForge
import org.joml.Matrix4f
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import org.lwjgl.opengl.GL33C.*

fun glState() = (listOf(GL_ACTIVE_TEXTURE, GL_CURRENT_PROGRAM, GL_VERTEX_ARRAY_BINDING, GL_ARRAY_BUFFER_BINDING, GL_DRAW_FRAMEBUFFER_BINDING, GL_READ_FRAMEBUFFER_BINDING,
	GL_BLEND_SRC_RGB, GL_BLEND_DST_RGB, GL_BLEND_SRC_ALPHA, GL_BLEND_DST_ALPHA, GL_BLEND_EQUATION_RGB, GL_BLEND_EQUATION_ALPHA, GL_DEPTH_WRITEMASK, GL_DEPTH_TEST, GL_BLEND,
	GL_CULL_FACE, GL_SCISSOR_TEST, GL_VIEWPORT, GL_COLOR_WRITEMASK, GL_STENCIL_TEST, GL_STENCIL_FUNC, GL_STENCIL_REF, GL_STENCIL_WRITEMASK, GL_DEPTH_RANGE)
	.map { name -> IntArray(4).also { glGetIntegerv(name, it) }.toList() } +
	(0..1).map { glActiveTexture(GL_TEXTURE0 + it); listOf(GL_TEXTURE_BINDING_2D, GL_TEXTURE_BINDING_3D, GL_SAMPLER_BINDING).map(::glGetInteger) }).also { glActiveTexture(it[0][0]) }

class MineClientTest : HostTest() {
	/** The lamp colour where the lamp cube's box UV lies. */
	fun png(lamp: Int) = ByteArrayOutputStream().also {
		// Only pixel (1, 1) is coloured; the other three stay black.
		ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, lamp) }, "png", it)
	}.toByteArray()

	/**
	 * Through the stub baker each cube becomes six four-corner faces, which is 24 vertices.
	 */
	fun cube(uv: String) = """{"origin":[0,0,0],"size":[2,1,2],"uv":[$uv]}"""
	/**
	 * The body holds lod + 1 plain cubes and the lamp cube at UV 32,16, followed by four
	 * trigger_rod bones of one cube each.
	 */
	fun model(lod: Int) = """{"minecraft:geometry":[{"description":{"texture_width":64,"texture_height":32},"bones":[{"name":"body","cubes":[""" +
		"${cube("0,0")},".repeat(lod + 1) + cube("32,16") + "]}" + (1..4).joinToString("") { """,{"name":"trigger_rod_$it","cubes":[${cube("0,0")}]}""" } + "]}]}"

	/**
	 * The default '?' never appears in a resource path, so nothing fails unless a name is given.
	 */
	fun reload(failing: String = "?") {
		host.client.resources = ResourceManager {
			if (failing in it.path) throw FileNotFoundException()
			// The level is the digit after _lod, or 0 when the path has none.
			if (it.path.endsWith("json")) model(it.path.substringAfter("_lod", "0").take(1).toInt()).byteInputStream()
			else if ("misc" in it.path) png(0xFF0000).inputStream() else CLASSPATH.open(it)
		}
		// Restores the classpath manager even when the reload throws.
		try { host.client.reloadResources() } finally { host.client.resources = CLASSPATH }
	}

	@AfterEach
	fun shippedResources() = host.client.reloadResources()

	@Test
	fun reloadBakesEveryMeshAndLeavesAFailedKindOut() {
		reload()
		val meshes = AntiPersonnelMineRenderer.Model.meshes
		for (kind in Kind.entries) for (lod in 0..2) for (armed in listOf(false, true))
			// Unarmed meshes hold lod + 2 body cubes and armed ones add four rods, so level 1
			// armed is (1 + 6) × 24 = 168.
			assertEquals((lod + if (armed) 6 else 2) * 24, meshes[Triple(kind, lod, armed)]!!.vertexCount())
		assertEquals(144, MountedMineRenderer.mesh!!.vertexCount())
		// A reload with the anti-tank texture missing throws, and an anti-tank mine must then draw
		// nothing.
		assertThrows<FileNotFoundException> { reload("anti_tank_mine.png") }
		spawn<Entity>("anti_tank_mine", 0.0, 0.0, 8.0)
		host.tick()
		host.frame(0f)
		assertTrue(host.client.bufferSource().drawn.isEmpty())
	}

	@Test
	fun renderPicksLodArmedMeshAndTexture() {
		reload()
		host.look(0.0, -1.62, 12.0, 180f, 0f)
		// Each pair sits 0.01 apart across a level-of-detail step, so the mines draw at levels 0,
		// 1, 1 and 2.
		val textures = mapOf("contact" to 6.0, "incendiary" to 5.99, "gas" to -2.0, "anti_tank" to -2.01)
		for ((name, z) in textures) spawn<Entity>("${if (name == "contact") "anti_personnel" else name}_mine", 0.0, 0.0, z)
		fun drawn(): List<Int> {
			host.frame(0f)
			// single fails unless exactly one batch names that texture.
			return textures.keys.map { name -> host.client.bufferSource().drawn.single { "/${name}_mine.png" in "${it.type}" }.vertexCount }
		}
		host.tick(2)
		assertEquals(listOf(48, 72, 72, 96), drawn())
		host.tick(40)
		// After 40 more ticks every mine is armed, and each count grows by the four rods' 96
		// vertices.
		assertEquals(listOf(144, 168, 168, 192), drawn())
	}

	@Test
	fun lampsGlowOnTheFrameButNotInShadowPasses() {
		reload()
		fun redOfFrameWith(type: String): Int {
			val mine = spawn<Entity>(type, 0.0, 0.0, 8.0).also { host.tick() }
			return frame().sumOf { it shr 16 and 255 }.also { mine.discard() }
		}
		val glowing = redOfFrameWith("anti_personnel_mine")
		assertEquals(36, MineGlowGeometry.vertexCount())
		// A shadow-pass frame must leave the glow geometry built by the normal frame unchanged.
		IrisApi.shadowPass = true
		try { host.frame(0f) } finally { IrisApi.shadowPass = false }
		assertEquals(36, MineGlowGeometry.vertexCount())
		assertTrue(glowing > redOfFrameWith("anti_tank_mine"))
	}

	/**
	 * Writes three vertices to the poly-mesh type and then corners vertices to the cube type, all
	 * at UV 0.5, 0.5, the texture's centre.
	 */
	fun fake(corners: Int, askAgain: Boolean = false) = object : BakedModelInstance(BedrockModelBaker.BakedModel(listOf())) {
		override fun renderToBuffer(pose: PoseStack, buffers: MultiBufferSource, cubes: RenderType, polyMeshes: RenderType, light: Int, overlay: Int) {
			for ((type, count) in listOf(polyMeshes to 3, cubes to corners)) {
				val out = buffers.getBuffer(type)
				repeat(count) { out.m_5954_(it.toFloat(), it % 2f, 0f, 1f, 1f, 1f, 1f, .5f, .5f, 0, 0, 0f, 1f, 0f) }
			}
			if (askAgain) buffers.getBuffer(cubes)
		}
	}

	fun bake(model: BakedModelInstance, rgb: Int, kind: Int) = CachedMineMesh.bake(model, NativeImage.read(png(rgb).inputStream()), kind)

	@Test
	fun lampColoursAreEachKindsOwn() {
		// Kind 1 has two lamp colours. Most plain colours sit one red step from a lamp, as
		// 0xC84500 does beside 0xC94500, so matching must be exact.
		val lamps = mapOf(0xC94500 to 0, 0xDD4F00 to 1, 0xECAB83 to 1, 0x4FC94F to 2, 0xDD474F to 3)
		val plain = mapOf(0xC84500 to 0, 0xEBAB83 to 1, 0x50C94F to 2, 0xDD9600 to 3)
		for ((rgb, kind) in lamps + plain) assertEquals(if (rgb in lamps) 9 else 0, bake(fake(4), rgb, kind).emissiveVertexCount())
	}

	@Test
	fun primitivesGroupByModeAndUnfinishedOnesFail() {
		assertEquals(8, bake(fake(4), 0, 0).vertexCount())
		// Two corners leave a cube primitive unfinished, and the second model also asks for the
		// buffer again in the middle of that primitive.
		for (model in listOf(fake(2), fake(2, true)))
			assertEquals("Incomplete cached mine primitive", assertThrows<IllegalStateException> { bake(model, 0, 0) }.message)
	}
}

class AreaPassTest : HostTest() {
	/**
	 * Sums the per-pixel change in the green channel.
	 */
	fun change(a: IntArray, b: IntArray) = a.indices.sumOf { Math.abs((a[it] shr 8 and 255) - (b[it] shr 8 and 255)) }
	fun gas(z: Double) = MortarFieldEntity.create(host.server, Vec3(0.0, 0.0, z), MortarFieldEntity.Kind.GAS, 4.0)
	/**
	 * \b stops a name from matching the tail of a longer key, and a missing key fails on !!.
	 */
	fun count(name: String) = Regex("\\b$name=(\\d+)").find(diagnostics())!!.groupValues[1].toLong()
	fun fireAndLaser() {
		for ((type, x) in listOf("ground_fire" to 0.0, "laser_sentry_pod" to 4.0)) spawn<Entity>("$type", x, 0.0, 2.0)
		zombie(-4.0, 2.0)
		host.tick(15)
	}

	@Test
	fun nearGasFieldsFadeInAndOut() {
		val plain = frame()
		val frames = renderedFrames()
		// A field at z −117.5, kept for ten ticks, must change no pixel and run no pass frame.
		gas(-117.5).also { host.tick(10) }.discard()
		assertArrayEquals(plain, frame())
		assertEquals(frames, renderedFrames())
		gas(0.0)
		host.tick(2)
		val young = change(plain, frame())
		assertEquals(1L, count("fields"))
		host.tick(30)
		val mature = change(plain, frame())
		host.tick(165)
		val old = change(plain, frame())
		// The field is visible at 2 and 197 ticks but shows under half its change at 32 ticks, so
		// it fades in and out.
		assertTrue(young > 0 && old > 0 && young * 2 < mature && old * 2 < mature)
	}

	@Test
	fun flamesAndLaserBeamsAreDrawn() {
		val plain = frame()
		val parts = listOf("flameFrames", "flames", "flameLightFrames", "laserFrames", "lasers")
		val before = parts.map(::count)
		fireAndLaser()
		assertTrue(change(plain, frame()) > 0)
		assertTrue(parts.map(::count).zip(before).all { (now, then) -> now > then })
	}

	@Test
	fun passRestoresGlState() {
		gas(0.0)
		fireAndLaser()
		host.frame(0f)
		val textures = IntArray(2).also(::glGenTextures)
		val samplers = IntArray(2).also(::glGenSamplers)
		try {
			// Unusual bindings on units 0 and 1, unit 2 left active, and odd cull, scissor, mask,
			// blend and viewport settings catch any reset to defaults.
			for (unit in 0..1) { glActiveTexture(GL_TEXTURE0 + unit); glBindTexture(GL_TEXTURE_2D, textures[0]); glBindTexture(GL_TEXTURE_3D, textures[1]); glBindSampler(unit, samplers[unit]) }
			glActiveTexture(GL_TEXTURE2); glBindFramebuffer(GL_FRAMEBUFFER, 0); glEnable(GL_CULL_FACE); glEnable(GL_SCISSOR_TEST); glColorMask(true, false, true, false)
			glBlendFuncSeparate(GL_SRC_COLOR, GL_DST_COLOR, GL_ZERO, GL_ONE); glBlendEquationSeparate(GL_FUNC_SUBTRACT, GL_MAX); glViewport(1, 2, 30, 40)
			val before = glState()
			val frames = renderedFrames()
			// Posting the after-level stage directly must run the pass exactly once.
			MinecraftForge.EVENT_BUS.post(RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, RenderSystem.getProjectionMatrix(), 0f,
				host.client.gameRenderer.mainCamera, Frustum(Matrix4f(), Matrix4f().scale(0.01f))))
			assertEquals(frames + 1, renderedFrames())
			assertEquals(before, glState())
		} finally {
			glDeleteTextures(textures); glDeleteSamplers(samplers); glDisable(GL_SCISSOR_TEST); glColorMask(true, true, true, true); glBlendEquation(GL_FUNC_ADD)
		}
	}

	@Test
	fun failedPassWaitsForReload() {
		gas(0.0)
		host.tick(10)
		// A fragment shader that cannot compile makes the pass fail on its first frame.
		host.client.resources = ResourceManager { if (it.path.endsWith("field.fsh")) "broken".byteInputStream() else CLASSPATH.open(it) }
		requestReload()
		val frames = renderedFrames()
		try {
			host.frame(0f)
			host.client.resources = CLASSPATH
			// The shaders are good again but no reload has run, so the pass must stay not ready
			// and skip the frame.
			host.frame(0f)
			assertTrue("ready=false" in diagnostics())
			assertEquals(frames, renderedFrames())
		} finally {
			host.client.resources = CLASSPATH
			host.client.reloadResources()
		}
		host.frame(0f)
		assertEquals(frames + 1, renderedFrames())
	}
}
