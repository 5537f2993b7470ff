/*
 * A pod whose shield absorbs every hit while the pod is ACTIVE and the shield is unbroken. In that
 * state, hurt on the server records the attacker's direction and the time in a synced list of the
 * last eight hits, and spends the amount from a server-side strength of 200. Once strength is used
 * up, it stamps the synced break time. From then on, and in every other phase, damage goes to the
 * vehicle's own health. Clients hand each tick to ShieldGeneratorClient.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.client.ShieldGeneratorClient
import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.*
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/** A pod whose shield, online while ACTIVE and unbroken, takes its damage, records hits and breaks when spent. */
class ShieldGeneratorEntity(type: EntityType<ShieldGeneratorEntity>, level: Level) : AbstractHellpodEntity(type, level) {
    /**
     * Strength is kept on the server and saved but not synced; clients only see brokenAt.
     */
    private var strength = STRENGTH

    /** Game time the shield broke, -1 if it has not. */
    val brokenAt: Long get() = entityData.get(BROKEN_AT)
    val shieldBroken: Boolean get() = brokenAt >= 0L
    val shieldOnline: Boolean get() = phase == Phase.ACTIVE && !shieldBroken
    val isWreck: Boolean get() = phase == Phase.DESTROYED
    /** List "hits" of {time, x, y, z}: game time and direction from the centre, the last 8. */
    val shieldHits: CompoundTag get() = entityData.get(HITS)

    fun shieldCenter(partial: Float): Vec3 = getPosition(partial)
    fun emitter(partial: Float): Vec3 = getPosition(partial).add(0.0, EMITTER_HEIGHT, 0.0)

    override fun getActiveTicks(): Int = 600

    override fun defineSynchedData() {
        super.defineSynchedData()
        entityData.define(BROKEN_AT, -1L)
        entityData.define(HITS, CompoundTag())
    }

    override fun tick() {
        super.tick()
        if (level().isClientSide) ShieldGeneratorClient.update(this)
    }

    override fun hurt(source: DamageSource, amount: Float): Boolean {
        // When the shield is offline, or on the client, the hit is left to the vehicle's normal
        // damage handling.
        if (level().isClientSide || !shieldOnline) return super.hurt(source, amount)
        // The direct entity is tried first, then the attacker; with neither, the hit is recorded
        // as coming from straight above.
        val dir = (source.directEntity ?: source.entity)?.position()?.subtract(shieldCenter(1f)) ?: Vec3(0.0, 1.0, 0.0)
        // A fresh tag each time, so the synced value changes and reaches the client.
        val tag = shieldHits.copy()
        // 10 is the NBT compound tag type, so only compound entries are read.
        val hits = tag.getList("hits", 10)
        hits.add(CompoundTag().apply {
            putLong("time", level().gameTime)
            putDouble("x", dir.x)
            putDouble("y", dir.y)
            putDouble("z", dir.z)
        })
        // The oldest entries are dropped first, so after nine hits the list holds hits 2 to 9.
        while (hits.size > 8) hits.removeAt(0)
        tag.put("hits", hits)
        entityData.set(HITS, tag)
        // 200 strength takes ten 20-point hits: the tenth brings it to 0 and breaks the shield.
        strength -= amount
        if (strength <= 0f) entityData.set(BROKEN_AT, level().gameTime)
        // Returning true without calling super leaves the pod's health untouched.
        return true
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        super.addAdditionalSaveData(tag)
        tag.putFloat("ShieldStrength", strength)
        tag.putLong("ShieldBrokenAt", brokenAt)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        super.readAdditionalSaveData(tag)
        strength = tag.getFloat("ShieldStrength")
        entityData.set(BROKEN_AT, tag.getLong("ShieldBrokenAt"))
    }

    companion object {
        private const val STRENGTH = 200f
        private const val EMITTER_HEIGHT = 1.8

        private val BROKEN_AT: EntityDataAccessor<Long> =
            SynchedEntityData.defineId(ShieldGeneratorEntity::class.java, EntityDataSerializers.LONG)
        private val HITS: EntityDataAccessor<CompoundTag> =
            SynchedEntityData.defineId(ShieldGeneratorEntity::class.java, EntityDataSerializers.COMPOUND_TAG)
    }
}
