// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.*;

public class Frustum {
	private final FrustumIntersection test;
	private double x, y, z;
	public Frustum(Matrix4f view, Matrix4f projection) { test = new FrustumIntersection(new Matrix4f(projection).mul(view)); }
	public void prepare(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public boolean isVisible(AABB b) { return test.testAab((float) (b.minX - x), (float) (b.minY - y), (float) (b.minZ - z), (float) (b.maxX - x), (float) (b.maxY - y), (float) (b.maxZ - z)); }
}
