// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
	private float maxHealth = 20, health = 20;
	private DamageSource lastDamageSource;
	private LivingEntity lastHurtByMob;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }
	public float getMaxHealth() { return maxHealth; }
	public void setMaxHealth(float max) { maxHealth = health = max; }
	public float getHealth() { return health; }
	public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
	public boolean isDeadOrDying() { return health <= 0; }
	@Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
	public DamageSource getLastDamageSource() { return lastDamageSource; }
	public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
	@Override public boolean hurt(DamageSource source, float amount) {
		// Any invulnerableTime left blocks all damage here, while Minecraft sets 20 and lets
		// stronger hits deal the difference.
		if (level().isClientSide || isDeadOrDying() || invulnerableTime > 0 || amount <= 0) return false;
		setHealth(health - amount);
		lastDamageSource = source;
		if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
		invulnerableTime = 10;
		return true;
	}
}
