/*
 * Provides a search for living entities within a horizontal radius, and a server-side burning zone
 * built on it. create places the fire with an owner and a synced radius. Each server tick then
 * counts toward DURATION, and every INTERVAL ticks everything that livingWithin finds is set
 * alight and hurt with in-fire damage, credited to the owner if that entity can still be found.
 * Age, radius and owner are saved, so a reloaded fire resumes where it stopped.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.SbwHelldiver
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.syncher.*
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.*
import net.minecraft.world.level.Level
import net.minecraft.world.phys.*
import net.minecraftforge.network.NetworkHooks

/** Living things standing within [radius] blocks (horizontally) of [e]. */
internal fun livingWithin(e: Entity, radius: Double): List<LivingEntity> =
    e.level().getEntities(e, AABB(e.x - radius, e.y - 0.5, e.z - radius, e.x + radius, e.y + 2.0, e.z + radius)) {
        // The box is only a coarse filter, from 0.5 below to 2 above; the squared horizontal check
        // makes the zone a circle. With radius 4, an entity 3 blocks off on both x and z (18 > 16)
        // is left out. The searching entity itself is excluded.
        it is LivingEntity && it.isAlive && (it.x - e.x) * (it.x - e.x) + (it.z - e.z) * (it.z - e.z) <= radius * radius
    }.map { it as LivingEntity }

/** A burning ground zone: sets what stands in it on fire and hurts it, for the owner, then goes out. */
class GroundFireEntity(type: EntityType<GroundFireEntity>, level: Level) : Entity(type, level) {
    /**
     * The owner is kept as a UUID and looked up on each hit, so damage carries no owner while that
     * entity is not loaded in this level.
     */
    private var ownerId: UUID? = null

    val radius: Double get() = entityData.get(RADIUS).toDouble()

    override fun defineSynchedData() {
        entityData.define(RADIUS, 1f)
    }

    override fun tick() {
        super.tick()
        val level = level() as? ServerLevel ?: return
        // The age check runs before the interval check, so the tick on which tickCount reaches
        // DURATION does no damage.
        if (tickCount >= DURATION) {
            discard()
            return
        }
        if (tickCount % INTERVAL != 0) return
        val owner = ownerId?.let { level.getEntity(it) } as? LivingEntity
        val source = level.damageSources().source(DamageTypes.IN_FIRE, this, owner)
        for (victim in livingWithin(this, radius)) {
            victim.setSecondsOnFire(4)
            victim.hurt(source, DAMAGE)
        }
    }

    override fun getAddEntityPacket(): Packet<ClientGamePacketListener> = NetworkHooks.getEntitySpawningPacket(this)

    override fun addAdditionalSaveData(tag: CompoundTag) {
        ownerId?.let { tag.putUUID("FireOwner", it) }
        tag.putFloat("FireRadius", radius.toFloat())
        tag.putInt("FireAge", tickCount)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        ownerId = if (tag.hasUUID("FireOwner")) tag.getUUID("FireOwner") else null
        entityData.set(RADIUS, tag.getFloat("FireRadius"))
        tickCount = tag.getInt("FireAge")
    }

    companion object {
        /** Ticks the fire burns. */
        const val DURATION = 160
        private const val INTERVAL = 10
        private const val DAMAGE = 3f

        private val RADIUS: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(GroundFireEntity::class.java, EntityDataSerializers.FLOAT)

        fun create(level: ServerLevel, pos: Vec3, owner: LivingEntity?, radius: Double): GroundFireEntity =
            GroundFireEntity(SbwHelldiver.GROUND_FIRE.get(), level).apply {
                setPos(pos)
                ownerId = owner?.uuid
                entityData.set(RADIUS, radius.toFloat())
                level.addFreshEntity(this)
            }
    }
}
