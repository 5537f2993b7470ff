// Stand-in for the host mod.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public class VehicleEntity extends Entity {
	private float health = Float.NaN;
	public VehicleEntity(EntityType<?> type, Level level) { super(type, level); }
	public float getMaxHealth() { return 50; }
	public float getHealth() { return Float.isNaN(health) ? getMaxHealth() : health; }
	@Override public boolean hurt(DamageSource source, float amount) {
		if (level().isClientSide || isRemoved() || amount <= 0) return false;
		health = Math.max(0, getHealth() - amount);
		return true;
	}
}
