// Stand-in for Minecraft 1.20.1.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
	private Vec3 position = Vec3.ZERO;
	float yaw, pitch;
	/**
	 * This setup takes the position and angles as given, while Minecraft's setup works them out
	 * from the entity being viewed.
	 */
	public void setup(Vec3 position, float yaw, float pitch) { this.position = position; this.yaw = yaw; this.pitch = pitch; }
	public Vec3 m_90583_() { return position; }
	public Vec3 getPosition() { return position; }
}
