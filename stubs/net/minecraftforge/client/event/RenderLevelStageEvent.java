// Stand-in for Forge 47.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
	/**
	 * Only two stages here; Forge defines many more.
	 */
	public enum Stage { AFTER_SKY, AFTER_LEVEL }
	private final Stage stage;
	private final Matrix4f projection;
	private final float partialTick;
	private final Camera camera;
	private final Frustum frustum;

	public RenderLevelStageEvent(Stage stage, Matrix4f projection, float partialTick, Camera camera, Frustum frustum) {
		this.stage = stage; this.projection = projection; this.partialTick = partialTick; this.camera = camera; this.frustum = frustum;
	}
	public Stage getStage() { return stage; }
	public Matrix4f getProjectionMatrix() { return projection; }
	public float getPartialTick() { return partialTick; }
	public Camera getCamera() { return camera; }
	public Frustum getFrustum() { return frustum; }
}
