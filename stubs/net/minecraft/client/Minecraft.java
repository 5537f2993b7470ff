// Stand-in for Minecraft 1.20.1 (host): the client, in a hidden GL 3.3 window.
package net.minecraft.client;

import static org.lwjgl.opengl.GL33C.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.*;
import java.awt.image.BufferedImage;
import java.util.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.resources.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.*;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
	private static Minecraft instance;
	public final GameRenderer gameRenderer = new GameRenderer();
	public ClientLevel f_91073_;
	public LocalPlayer player;
	private final SoundManager soundManager = new SoundManager();
	private final RenderTarget mainTarget;
	public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
	public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
	private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

	private Minecraft(int width, int height) { mainTarget = new RenderTarget(width, height); }

	public static Minecraft start(int width, int height) {
		if (instance != null) return instance;
		if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed");
		int[] hints = { GLFW.GLFW_VISIBLE, 0, GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3, GLFW.GLFW_CONTEXT_VERSION_MINOR, 3, GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE, GLFW.GLFW_OPENGL_FORWARD_COMPAT, 1 };
		for (int i = 0; i < hints.length; i += 2) GLFW.glfwWindowHint(hints[i], hints[i + 1]);
		long window = GLFW.glfwCreateWindow(width, height, "stand-in", 0, 0);
		if (window == 0) throw new IllegalStateException("No OpenGL 3.3 core window");
		GLFW.glfwMakeContextCurrent(window);
		org.lwjgl.opengl.GL.createCapabilities();
		return instance = new Minecraft(width, height);
	}

	public static Minecraft getInstance() { return instance; }
	public static Minecraft m_91087_() { return instance; }
	public ClientLevel getLevel() { return f_91073_; }
	/** The resources the client reads; a test may serve its own. */
	public ResourceManager resources = ResourceManager.CLASSPATH;
	public ResourceManager getResourceManager() { return resources; }
	public ResourceManager m_91098_() { return resources; }
	public RenderTarget m_91385_() { return mainTarget; }
	public SoundManager getSoundManager() { return soundManager; }
	public MultiBufferSource.BufferSource bufferSource() { return buffers; }
	public void reloadResources() { reloadListeners.forEach(l -> l.onResourceManagerReload(resources)); }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void renderFrame(float partial) {
		Camera camera = gameRenderer.getMainCamera();
		ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partial, camera.yaw, camera.pitch, 0f);
		post(angles);
		org.joml.Matrix4f view = new org.joml.Matrix4f().rotateZ((float) Math.toRadians(angles.getRoll())).rotateX((float) Math.toRadians(angles.getPitch())).rotateY((float) Math.toRadians(angles.getYaw() + 180f));
		// The field of view is fixed at 70 degrees, whereas Minecraft takes it from the player's
		// options and effects.
		org.joml.Matrix4f projection = new org.joml.Matrix4f().perspective((float) Math.toRadians(70), (float) mainTarget.f_83915_ / mainTarget.f_83916_, 0.05f, 1024f);
		RenderSystem.setProjectionMatrix(projection);
		RenderSystem.setInverseViewRotationMatrix(new org.joml.Matrix3f(view).invert());
		Vec3 cam = camera.m_90583_();
		Frustum frustum = new Frustum(view, projection);
		frustum.prepare(cam.x, cam.y, cam.z);
		mainTarget.bindWrite();
		glClearColor(0.62f, 0.76f, 0.95f, 1f);
		glDepthMask(true);
		glStencilMask(0xFF);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
		RenderSystem.enableDepthTest();
		RenderSystem.depthFunc(GL_LEQUAL);
		buffers.drawn.clear();
		// Only AFTER_SKY and AFTER_LEVEL are posted; Forge also posts the stages between them,
		// such as AFTER_ENTITIES.
		post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, projection, partial, camera, frustum));
		if (f_91073_ != null) {
			RenderSystem.setShaderGameTime(f_91073_.getGameTime(), partial);
			BufferBuilder builder = Tesselator.m_85913_().m_85915_();
			builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
			// Blocks are drawn as untextured grey faces shaded by side, not as Minecraft's
			// textured, lit chunk meshes.
			for (BlockPos b : f_91073_.blockPositions()) for (int face = 0; face < 6; face++) {
				int axis = face / 2, side = face % 2, grey = axis == 1 ? 80 + 70 * side : 105 + 15 * axis;
				int[] d = new int[3];
				d[axis] = side * 2 - 1;
				if (f_91073_.getBlockState(b).isAir() || !f_91073_.getBlockState(new BlockPos(b.getX() + d[0], b.getY() + d[1], b.getZ() + d[2])).isAir()) continue;
				for (int k = 0; k < 4; k++) {
					float[] c = new float[3];
					c[axis] = side;
					c[(axis + 1) % 3] = k == 1 || k == 2 ? 1 : 0;
					c[(axis + 2) % 3] = k / 2;
					builder.m_252986_(view, (float) (b.getX() + c[0] - cam.x), (float) (b.getY() + c[1] - cam.y), (float) (b.getZ() + c[2] - cam.z)).m_6122_(grey, grey, grey, 255).m_5752_();
				}
			}
			RenderSystem.setShader(GameRenderer::m_172811_);
			RenderSystem.disableCull();
			BufferUploader.m_231202_(builder.m_231175_());
			PoseStack pose = new PoseStack();
			pose.mulPose(view.getNormalizedRotation(new org.joml.Quaternionf()));
			for (Entity e : f_91073_.entitiesForRendering()) {
				EntityRenderer renderer = renderers.get(e.getType());
				if (renderer == null) continue;
				Vec3 p = e.getPosition(partial);
				pose.pushPose();
				pose.m_85837_(p.x - cam.x, p.y - cam.y, p.z - cam.z);
				// Every entity gets the fixed packed light 0xF000F0 (full block and sky light),
				// whereas Minecraft computes it from the light at the entity's position.
				renderer.render(e, e.yRotO + (e.getYRot() - e.yRotO) * partial, partial, pose, buffers, 0xF000F0);
				pose.popPose();
			}
			buffers.endBatch();
		}
		post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, projection, partial, camera, frustum));
	}

	private static void post(net.minecraftforge.eventbus.api.Event event) { net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event); }

	public BufferedImage screenshot() {
		int w = mainTarget.f_83915_, h = mainTarget.f_83916_;
		int[] rgba = new int[w * h];
		glBindFramebuffer(GL_READ_FRAMEBUFFER, mainTarget.f_83920_);
		glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < w * h; i++) { int p = rgba[(h - 1 - i / w) * w + i % w]; image.setRGB(i % w, i / w, p & 0xFF00FF00 | (p >> 16 & 0xFF) | (p & 0xFF) << 16); }
		return image;
	}
	public void screenshot(java.nio.file.Path png) throws java.io.IOException { javax.imageio.ImageIO.write(screenshot(), "png", png.toFile()); }
}
