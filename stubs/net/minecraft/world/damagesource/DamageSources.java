// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
	public DamageSource source(DamageType type, Entity direct, Entity attacker) { return new DamageSource(type, direct, attacker); }
	/**
	 * It always uses EXPLOSION, whereas Minecraft can pick PLAYER_EXPLOSION instead.
	 */
	public DamageSource explosion(Entity direct, Entity attacker) { return source(DamageTypes.EXPLOSION, direct, attacker); }
	public DamageSource onFire() { return source(DamageTypes.ON_FIRE, null, null); }
	public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
}
