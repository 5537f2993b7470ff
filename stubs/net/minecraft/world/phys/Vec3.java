// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.phys;

public class Vec3 {
	public static final Vec3 ZERO = new Vec3(0, 0, 0), f_82478_ = ZERO;
	public final double x, y, z, f_82479_, f_82480_, f_82481_;
	public Vec3(double x, double y, double z) { this.x = f_82479_ = x; this.y = f_82480_ = y; this.z = f_82481_ = z; }
	public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }
	public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
	public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }
	public Vec3 scale(double s) { return new Vec3(x * s, y * s, z * s); }
	public double lengthSqr() { return x * x + y * y + z * z; }
	public Vec3 normalize() { double l = Math.sqrt(lengthSqr()); return l < 1e-4 ? ZERO : scale(1 / l); }
	public double distanceToSqr(Vec3 v) { return subtract(v).lengthSqr(); }
	public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }
	public Vec3 m_82549_(Vec3 v) { return add(v); }
	public Vec3 m_82520_(double dx, double dy, double dz) { return add(dx, dy, dz); }
	public Vec3 m_82546_(Vec3 v) { return subtract(v); }
	public Vec3 m_82490_(double s) { return scale(s); }
	public Vec3 m_82541_() { return normalize(); }
	public double m_82556_() { return lengthSqr(); }
	/**
	 * Comparing with == makes 0.0 equal -0.0 and keeps NaN from matching itself, unlike Minecraft,
	 * which compares each coordinate with Double.compare.
	 */
	@Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }
	@Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }
}
