/*
 * A timed damage cloud. create sets its kind, its radius and whether it strikes at once. Each
 * server tick then counts the synced remaining ticks down from DURATION and, every INTERVAL ticks,
 * hurts everything that livingWithin finds with magic damage. The field removes itself when the
 * count reaches zero. Kind, radius and remaining time are synced so clients can read them, while
 * the strike flag is saved but kept only on the server.
 */
package com.example.sbwhelldiver.entity

import com.example.sbwhelldiver.SbwHelldiver
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.syncher.*
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.*
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import net.minecraftforge.network.NetworkHooks

/** A cloud hurting what is inside every [INTERVAL] ticks until it runs out; a strike's field hurts at once. */
class MortarFieldEntity(type: EntityType<MortarFieldEntity>, level: Level) : Entity(type, level) {
    enum class Kind { GAS }

    private var strike = false

    /**
     * A saved FieldKind must be an ordinal of Kind, or this lookup throws.
     */
    val kind: Kind get() = Kind.entries[entityData.get(KIND)]
    val radius: Double get() = entityData.get(RADIUS).toDouble()
    val remainingTicks: Int get() = entityData.get(REMAINING)

    override fun defineSynchedData() {
        entityData.define(KIND, 0)
        entityData.define(RADIUS, 1f)
        entityData.define(REMAINING, DURATION)
    }

    override fun tick() {
        super.tick()
        val level = level() as? ServerLevel ?: return
        val elapsed = DURATION - remainingTicks
        // For a plain field, hits fall on elapsed 19, 39, …, 199, which is the 20th tick of each
        // interval. For a strike, they fall on elapsed 0, 20, …, 180, so it hurts on its first
        // tick. Either way, a full-length field hurts 10 times.
        if ((elapsed + if (strike) 0 else 1) % INTERVAL == 0) {
            val source = level.damageSources().magic()
            for (victim in livingWithin(this, radius)) victim.hurt(source, DAMAGE)
        }
        entityData.set(REMAINING, remainingTicks - 1)
        // With REMAINING starting at 200, the 200th server tick brings it to 0 and removes the
        // field.
        if (remainingTicks <= 0) discard()
    }

    override fun getAddEntityPacket(): Packet<ClientGamePacketListener> = NetworkHooks.getEntitySpawningPacket(this)

    override fun addAdditionalSaveData(tag: CompoundTag) {
        tag.putInt("FieldKind", kind.ordinal)
        tag.putFloat("FieldRadius", radius.toFloat())
        tag.putInt("FieldRemaining", remainingTicks)
        tag.putBoolean("FieldStrike", strike)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        entityData.set(KIND, tag.getInt("FieldKind"))
        entityData.set(RADIUS, tag.getFloat("FieldRadius"))
        entityData.set(REMAINING, tag.getInt("FieldRemaining"))
        strike = tag.getBoolean("FieldStrike")
    }

    companion object {
        /** Ticks a field lasts. */
        const val DURATION = 200
        private const val INTERVAL = 20
        private const val DAMAGE = 2f

        private val KIND: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(MortarFieldEntity::class.java, EntityDataSerializers.INT)
        private val RADIUS: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(MortarFieldEntity::class.java, EntityDataSerializers.FLOAT)
        private val REMAINING: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(MortarFieldEntity::class.java, EntityDataSerializers.INT)

        fun create(level: ServerLevel, pos: Vec3, kind: Kind, radius: Double, strike: Boolean = false): MortarFieldEntity =
            MortarFieldEntity(SbwHelldiver.MORTAR_FIELD.get(), level).apply {
                setPos(pos)
                this.strike = strike
                entityData.set(KIND, kind.ordinal)
                entityData.set(RADIUS, radius.toFloat())
                level.addFreshEntity(this)
            }
    }
}
