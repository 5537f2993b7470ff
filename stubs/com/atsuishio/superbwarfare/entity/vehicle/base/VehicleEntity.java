// Stand-in for the host mod: base of vehicles, with plain health that hurt lowers.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public class VehicleEntity extends Entity {
	private float health = Float.NaN;
	public VehicleEntity(EntityType<?> type, Level level) { super(type, level); }
	public float getMaxHealth() { return 50; }
	public float getHealth() { return Float.isNaN(health) ? getMaxHealth() : health; }
	public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
	@Override public boolean hurt(DamageSource source, float amount) {
		if (level().isClientSide || isRemoved() || amount <= 0) return false;
		setHealth(getHealth() - amount);
		return true;
	}
}
