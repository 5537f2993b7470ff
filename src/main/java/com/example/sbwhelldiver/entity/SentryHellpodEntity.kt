/*
 * A pod that, on each server tick while ACTIVE, picks the nearest living non-player within its
 * profile's range and publishes that entity's id for clients. It hits the target every interval
 * ticks, with lightning damage for the tesla profile and in-fire damage otherwise. The profile is
 * chosen once, from the entity type's registry path.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.syncher.*
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.*
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/** A sentry pod: while ACTIVE it turns on the nearest living non-player in range and hurts it. */
class SentryHellpodEntity(type: EntityType<SentryHellpodEntity>, level: Level) : AbstractHellpodEntity(type, level) {
    /** Range in blocks, damage per shot, ticks between shots, muzzle height above the base. */
    enum class Profile(val isTesla: Boolean, val range: Double, val damage: Float, val interval: Int, val muzzleHeight: Double) {
        TESLA(true, 10.0, 8f, 20, 2.6),
        LASER(false, 24.0, 4f, 10, 1.6),
    }

    val profile: Profile =
        if (BuiltInRegistries.ENTITY_TYPE.getKey(type).path == "tesla_sentry_pod") Profile.TESLA else Profile.LASER

    /** The entity the sentry is firing at (synced id). */
    val target: Entity? get() = entityData.get(TARGET).let { if (it < 0) null else level().getEntity(it) }

    fun muzzle(partial: Float): Vec3 = getPosition(partial).add(0.0, profile.muzzleHeight, 0.0)

    override fun getActiveTicks(): Int = 600

    override fun defineSynchedData() {
        super.defineSynchedData()
        entityData.define(TARGET, -1)
    }

    override fun tick() {
        super.tick()
        if (level().isClientSide) return
        val range = profile.range
        // The inflated box only narrows the search; the squared distance from the pod's position
        // sets the real range. With range 10, a zombie 8 blocks off on both x and z (128 > 100) is
        // skipped.
        val found = if (phase != Phase.ACTIVE) null else level().getEntities(this, boundingBox.inflate(range)) {
            it is LivingEntity && it !is Player && it.isAlive && distanceToSqr(it.position()) <= range * range
        }.minByOrNull { distanceToSqr(it.position()) }
        // The target is rewritten on every tick, so outside ACTIVE, or with nobody in range, it
        // goes back to -1.
        entityData.set(TARGET, found?.id ?: -1)
        // phaseAge is 0 on the tick ACTIVE begins, so a target found then is hit at once and
        // afterwards every interval ticks: for TESLA at ages 0, 20, 40 and so on.
        if (found != null && phaseAge % profile.interval == 0) {
            val type = if (profile.isTesla) DamageTypes.LIGHTNING_BOLT else DamageTypes.IN_FIRE
            found.hurt(level().damageSources().source(type, this, null), profile.damage)
        }
    }

    companion object {
        private val TARGET: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(SentryHellpodEntity::class.java, EntityDataSerializers.INT)
    }
}
