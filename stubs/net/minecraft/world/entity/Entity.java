// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity {
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private final EntityType<?> type;
	private final Level level;
	private int id = COUNTER.incrementAndGet(), fireTicks;
	private UUID uuid = UUID.randomUUID();
	private double x, y, z;
	private float yRot, xRot;
	private Vec3 deltaMovement = Vec3.ZERO;
	private AABB bb;
	private boolean onGround, removed;
	private Entity vehicle;
	protected final RandomSource random = RandomSource.create();
	protected final SynchedEntityData entityData;
	public double xo, yo, zo;
	public float yRotO;
	public int f_19797_, invulnerableTime;
	public boolean noPhysics;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		setPos(0, 0, 0);
		entityData = new SynchedEntityData(this);
		defineSynchedData();
	}
	protected void defineSynchedData() {}
	protected void addAdditionalSaveData(CompoundTag tag) {}
	protected void readAdditionalSaveData(CompoundTag tag) {}
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
	public SynchedEntityData getEntityData() { return entityData; }
	public EntityType<?> getType() { return type; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public Level level() { return level; }
	public final Level m_9236_() { return level(); }
	public int getTickCount() { return f_19797_; }
	public void setTickCount(int ticks) { f_19797_ = ticks; }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public final double m_20185_() { return getX(); }
	public final double m_20189_() { return getZ(); }
	public Vec3 position() { return new Vec3(x, y, z); }
	public final Vec3 m_20182_() { return position(); }
	public Vec3 getPosition(float t) { return new Vec3(xo + (x - xo) * t, yo + (y - yo) * t, zo + (z - zo) * t); }
	public final Vec3 m_20318_(float t) { return getPosition(t); }
	public void setPos(double x, double y, double z) {
		this.x = x; this.y = y; this.z = z;
		double w = type.getWidth() / 2;
		bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
	}
	public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z); xo = x; yo = y; zo = z;
		this.yRot = yRotO = yRot; this.xRot = xRot;
	}
	public AABB getBoundingBox() { return bb; }
	public float getYRot() { return yRot; }
	public void setYRot(float r) { yRot = r; }
	public float getXRot() { return xRot; }
	public Vec3 getDeltaMovement() { return deltaMovement; }
	public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
	public boolean onGround() { return onGround; }
	public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(new Vec3(px, py, pz)); }
	public double distanceToSqr(Vec3 p) { return position().distanceToSqr(p); }
	public final double m_20275_(double px, double py, double pz) { return distanceToSqr(px, py, pz); }
	public final double m_20238_(Vec3 p) { return distanceToSqr(p); }

	public void tick() {
		xo = x; yo = y; zo = z; yRotO = yRot;
		f_19797_++;
		if (invulnerableTime > 0) invulnerableTime--;
		if (fireTicks > 0 && fireTicks-- % 20 == 0 && !level.isClientSide) hurt(level.damageSources().onFire(), 1f);
	}
	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		setPos(x, y, z); this.yRot = yRot; this.xRot = xRot;
	}

	/**
	 * Only full-cube blocks and entity boxes stop movement here, and there is no step-up as in
	 * Minecraft.
	 */
	public void move(MoverType type, Vec3 d) {
		if (noPhysics) { setPos(x + d.x, y + d.y, z + d.z); return; }
		AABB s = bb.expandTowards(d.x, d.y, d.z);
		List<AABB> boxes = level.getCollisions(this, s);
		double[] dv = {d.x, d.y, d.z}, m = new double[3];
		AABB b = bb;
		for (int a : new int[] {1, 0, 2}) {
			m[a] = dv[a];
			for (AABB o : boxes) m[a] = clip(a, b, o, m[a]);
			b = b.move(a == 0 ? m[0] : 0, a == 1 ? m[1] : 0, a == 2 ? m[2] : 0);
		}
		onGround = m[1] != d.y && d.y < 0;
		setPos(x + m[0], y + m[1], z + m[2]);
		deltaMovement = new Vec3(m[0] != d.x ? 0 : deltaMovement.x, m[1] != d.y ? 0 : deltaMovement.y, m[2] != d.z ? 0 : deltaMovement.z);
	}
	private static double clip(int axis, AABB b, AABB o, double d) {
		double[] bm = {b.minX, b.minY, b.minZ}, bM = {b.maxX, b.maxY, b.maxZ}, om = {o.minX, o.minY, o.minZ}, oM = {o.maxX, o.maxY, o.maxZ};
		for (int a = 0; a < 3; a++) if (a != axis && (oM[a] <= bm[a] + 1e-7 || om[a] >= bM[a] - 1e-7)) return d;
		if (d > 0 && om[axis] >= bM[axis] - 1e-7) return Math.min(d, om[axis] - bM[axis]);
		if (d < 0 && oM[axis] <= bm[axis] + 1e-7) return Math.max(d, oM[axis] - bm[axis]);
		return d;
	}

	public boolean hurt(DamageSource source, float amount) { return false; }
	public void setSecondsOnFire(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }
	public boolean isOnFire() { return fireTicks > 0; }
	public void discard() { removed = true; }
	public boolean isRemoved() { return removed; }
	public boolean isAlive() { return !removed; }
	public final boolean m_6084_() { return isAlive(); }
	public boolean isSpectator() { return false; }
	public boolean canBeCollidedWith() { return false; }
	public boolean canCollideWith(Entity other) { return other.canBeCollidedWith(); }
	public boolean isPickable() { return false; }
	public boolean isPushedByFluid() { return true; }
	public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
	public boolean ignoreExplosion() { return false; }
	/**
	 * The limit is fixed at 64 blocks here, while Minecraft scales it by bounding box size and
	 * view scale.
	 */
	public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }
	public Entity getVehicle() { return vehicle; }
	/**
	 * This always succeeds and adds no passenger link, unlike Minecraft, which checks whether
	 * riding is allowed and adds this entity to the vehicle's passengers.
	 */
	public boolean startRiding(Entity v) { vehicle = v; return true; }
	public Packet<ClientGamePacketListener> getAddEntityPacket() { return NetworkHooks.getEntitySpawningPacket(this); }

	/**
	 * Flat UUID, X, Y, Z and Yaw keys are written here, unlike Minecraft's Pos, Motion and
	 * Rotation lists and its many other fields.
	 */
	public CompoundTag saveWithoutId(CompoundTag tag) {
		tag.putUUID("UUID", uuid);
		tag.putDouble("X", x); tag.putDouble("Y", y); tag.putDouble("Z", z); tag.putFloat("Yaw", yRot);
		addAdditionalSaveData(tag);
		return tag;
	}
	public void load(CompoundTag tag) {
		uuid = tag.getUUID("UUID");
		moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), 0);
		readAdditionalSaveData(tag);
	}
}
