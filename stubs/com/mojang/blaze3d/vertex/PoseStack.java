// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.*;

public class PoseStack {
	private final ArrayDeque<Pose> stack = new ArrayDeque<>();
	public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

	public void pushPose() { stack.push(new Pose(new Matrix4f(m_85850_().pose), new Matrix3f(m_85850_().normal))); }
	public void popPose() { stack.pop(); }
	public Pose m_85850_() { return stack.peek(); }
	public void m_85837_(double x, double y, double z) { m_85850_().pose.translate((float) x, (float) y, (float) z); }
	public void mulPose(Quaternionf q) { m_85850_().pose.rotate(q); m_85850_().normal.rotate(q); }
	public void scale(float x, float y, float z) {
		m_85850_().pose.scale(x, y, z);
		// A non-uniform scale inverts each axis of the normal matrix but skips Minecraft's scaling
		// by the inverse cube root of their product.
		if (x != y || y != z) m_85850_().normal.scale(1f / x, 1f / y, 1f / z);
		else if (x < 0) m_85850_().normal.scale(-1f);
	}

	public record Pose(Matrix4f pose, Matrix3f normal) {
		public Matrix4f m_252922_() { return pose; }
		public Matrix3f m_252943_() { return normal; }
	}
}
