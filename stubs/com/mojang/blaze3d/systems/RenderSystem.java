// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.systems;

import static org.lwjgl.opengl.GL33C.*;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.*;

public final class RenderSystem {
	private static Supplier<ShaderInstance> shader = () -> null;
	private static final Matrix3f inverseViewRotation = new Matrix3f();
	private static final Matrix4f projection = new Matrix4f(), modelView = new Matrix4f();
	private static float gameTime;

	public static ShaderInstance getShader() { return shader.get(); }
	public static void setShader(Supplier<ShaderInstance> s) { shader = s; }
	public static Matrix3f getInverseViewRotationMatrix() { return inverseViewRotation; }
	public static void setInverseViewRotationMatrix(Matrix3f m) { inverseViewRotation.set(m); }
	public static Matrix4f getProjectionMatrix() { return projection; }
	public static void setProjectionMatrix(Matrix4f m) { projection.set(m); }
	/**
	 * There is no setter here, so this stays identity; in Minecraft, applyModelViewMatrix updates
	 * it.
	 */
	public static Matrix4f getModelViewMatrix() { return modelView; }
	public static float getShaderGameTime() { return gameTime; }
	public static void setShaderGameTime(long time, float partial) { gameTime = (time % 24000L + partial) / 24000f; }
	/**
	 * Fog start and end are fixed here; Minecraft returns what setShaderFogStart and
	 * setShaderFogEnd last stored.
	 */
	public static float getShaderFogStart() { return Float.MAX_VALUE; }
	public static float getShaderFogEnd() { return Float.MAX_VALUE; }
	public static void enableCull() { glEnable(GL_CULL_FACE); }
	public static void disableCull() { glDisable(GL_CULL_FACE); }
	public static void enableBlend() { glEnable(GL_BLEND); }
	public static void disableBlend() { glDisable(GL_BLEND); }
	public static void enableDepthTest() { glEnable(GL_DEPTH_TEST); }
	public static void disableDepthTest() { glDisable(GL_DEPTH_TEST); }
	public static void colorMask(boolean r, boolean g, boolean b, boolean a) { glColorMask(r, g, b, a); }
	public static void depthMask(boolean write) { glDepthMask(write); }
	public static void depthFunc(int func) { glDepthFunc(func); }
}
