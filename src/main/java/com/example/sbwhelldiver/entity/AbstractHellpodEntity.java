/*
 * Runs a pod through its phases on the server and mirrors them to clients. The server tick drives
 * FALLING with gravity until the pod is grounded, then DEPLOYING, ACTIVE and RETRACTING on timers
 * measured from a synced phase start in game time, and finally discards the pod. DESTROYED is
 * entered only from hurt and, like SPENT, is never left by this tick. Clients only watch the
 * synced phase and react once to the change from FALLING to DEPLOYING. Phase and start are saved
 * as an ordinal and an absolute game time, so a phase's age carries on across a reload.
 */
package com.example.sbwhelldiver.entity;

import com.atsuishio.superbwarfare.client.animation.AnimationInstance;
import com.atsuishio.superbwarfare.client.animation.AnimationPlayType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.example.sbwhelldiver.client.HellpodLandingShake;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** A pod that falls, lands, opens, works, closes and is removed, or is destroyed; phase and its start are synced. */
public abstract class AbstractHellpodEntity extends VehicleEntity {
	/**
	 * Phases are synced and saved by ordinal, so reordering or inserting constants changes how
	 * existing values are read.
	 */
	public enum Phase { FALLING, DEPLOYING, ACTIVE, RETRACTING, SPENT, DESTROYED }

	private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(AbstractHellpodEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Long> PHASE_START = SynchedEntityData.defineId(AbstractHellpodEntity.class, EntityDataSerializers.LONG);
	private static final double GRAVITY = 0.08;
	private static final int DEPLOY_TICKS = 10;

	/** Client only: the pod's animation. */
	public AnimationInstance animationInstance;
	/**
	 * Client only: the phase seen on the previous tick. It is null until the first client tick, so
	 * a pod first seen already DEPLOYING never triggers the landing effects.
	 */
	private Phase seenPhase;

	protected AbstractHellpodEntity(EntityType<? extends AbstractHellpodEntity> type, Level level) {
		super(type, level);
		if (level.isClientSide) animationInstance = new AnimationInstance();
	}

	/** Ticks the pod stays ACTIVE. */
	protected abstract int getActiveTicks();

	public int getRetractTicks() { return 20; }

	/**
	 * A synced or loaded ordinal outside the enum throws here.
	 */
	public Phase getPhase() { return Phase.values()[entityData.get(PHASE)]; }

	/**
	 * The age is the difference from the stamp that setPhase takes from the same game-time source,
	 * so it is 0 on the tick the phase is set.
	 */
	public int getPhaseAge() { return (int) (m_9236_().m_46467_() - entityData.get(PHASE_START)); }

	/**
	 * Every call writes a new start, which restarts the phase's age even when the phase itself is
	 * unchanged.
	 */
	protected void setPhase(Phase phase) {
		entityData.set(PHASE, phase.ordinal());
		entityData.set(PHASE_START, m_9236_().m_46467_());
	}

	@Override
	protected void defineSynchedData() {
		entityData.define(PHASE, Phase.FALLING.ordinal());
		entityData.define(PHASE_START, 0L);
	}

	@Override
	public void tick() {
		super.tick();
		Phase phase = getPhase();
		if (m_9236_().isClientSide) {
			if (seenPhase == Phase.FALLING && phase == Phase.DEPLOYING) {
				HellpodLandingShake.INSTANCE.impact(this);
				animationInstance.getContext().playAnimation("animation.helldiver.deployed", AnimationPlayType.PLAY_ONCE_HOLD, 0);
			}
			seenPhase = phase;
			return;
		}
		int age = getPhaseAge();
		switch (phase) {
			case FALLING -> {
				// Gravity is added before the move, so the pod moves on the same tick its speed
				// changes.
				setDeltaMovement(getDeltaMovement().add(0, -GRAVITY, 0));
				move(MoverType.SELF, getDeltaMovement());
				if (onGround()) {
					setDeltaMovement(Vec3.ZERO);
					setPhase(Phase.DEPLOYING);
				}
			}
			// Each timer compares the age from its own phase start, so ACTIVE begins on the tick
			// the age reaches DEPLOY_TICKS, 10 ticks after landing.
			case DEPLOYING -> { if (age >= DEPLOY_TICKS) setPhase(Phase.ACTIVE); }
			case ACTIVE -> { if (age >= getActiveTicks()) setPhase(Phase.RETRACTING); }
			// RETRACTING is seen at ages 0 to getRetractTicks() - 1, and the pod is discarded on
			// the tick the age reaches the limit.
			case RETRACTING -> { if (age >= getRetractTicks()) discard(); }
			default -> { }
		}
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		boolean hurt = super.hurt(source, amount);
		// The check against DESTROYED keeps further hits on a wreck from restamping its phase
		// start.
		if (!m_9236_().isClientSide && getHealth() <= 0 && getPhase() != Phase.DESTROYED) setPhase(Phase.DESTROYED);
		return hurt;
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket() { return NetworkHooks.getEntitySpawningPacket(this); }

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putInt("PodPhase", getPhase().ordinal());
		tag.putLong("PodPhaseStart", entityData.get(PHASE_START));
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		entityData.set(PHASE, tag.getInt("PodPhase"));
		entityData.set(PHASE_START, tag.getLong("PodPhaseStart"));
	}
}
