package com.example.sbwhelldiver.entity

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity
import com.atsuishio.superbwarfare.tools.forceHurt
import com.example.sbwhelldiver.init.ModSounds
import java.util.UUID
import kotlin.collections.ArrayDeque
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.DamageTypeTags
import net.minecraft.util.Mth
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import net.minecraftforge.network.NetworkHooks

/**
 * A deployed mine of one of four kinds. It falls until it settles, arms after a short delay and
 * detonates when something enters its trigger box. A projectile in the trigger box or a
 * non-explosive hit sets it off at once; explosions chain-trigger it on the next tick.
 */
class AntiPersonnelMineEntity(type: EntityType<AntiPersonnelMineEntity>, level: Level) : Entity(type, level) {

    /** Blast and lingering-field parameters for each mine kind. */
    enum class Kind(
        val blastDamage: Float, val blastRadius: Double, val fieldRadius: Double,
        val innerRadius: Double = INNER_RADIUS,
    ) {
        PERSONNEL(DAMAGE, OUTER_RADIUS, 0.0),
        INCENDIARY(50f, 4.0, 4.0),
        /**
         * Zero blast damage skips the damage pass, and gas mines send no explosion particle.
         */
        GAS(0f, 0.0, 6.0),
        /**
         * The larger inner radius keeps anti-tank damage at full strength out to 3 blocks.
         */
        ANTI_TANK(320f, 7.0, 0.0, 3.0),
    }

    /** Which kind of mine this is (derived from the entity type's registry path). */
    val kind: Kind = when (BuiltInRegistries.ENTITY_TYPE.getKey(type).path) {
        "gas_mine" -> Kind.GAS
        "incendiary_mine" -> Kind.INCENDIARY
        "anti_tank_mine" -> Kind.ANTI_TANK
        else -> Kind.PERSONNEL
    }

    var ownerId: UUID? = null
        private set

    /**
     * The dispenser that launched this mine. Its own hardware never triggers the mine
     * and does not collide with it.
     */
    var dispenserId: UUID? = null
        private set

    private var age = 0
    private var exploded = false
    private var chainDue = -1L

    private var lerpSteps = 0
    private var lerpPosition = Vec3.ZERO
    private var lerpYaw = 0f

    private val supportPos: BlockPos.MutableBlockPos = BlockPos.MutableBlockPos()

    val settled: Boolean get() = entityData.get(SETTLED)
    val armed: Boolean get() = entityData.get(ARMED)

    /** Something solid just under the mine: a full block, or a collision a hair below the body. */
    private fun hasSupport(): Boolean {
        // This checks 0.04 below the bottom of the hitbox. If that block is not a full cube, any
        // block or entity collision just under the mine also counts as support.
        supportPos.set(x, boundingBox.minY - 0.04, z)
        if (level().getBlockState(supportPos).isCollisionShapeFullBlock(level(), supportPos)) return true
        return !level().noCollision(this, boundingBox.move(0.0, -0.04, 0.0))
    }

    override fun defineSynchedData() {
        entityData.define(SETTLED, false)
        entityData.define(ARMED, false)
    }

    fun launch(at: Vec3, velocity: Vec3, owner: UUID?, dispenser: UUID?) {
        ownerId = owner
        dispenserId = dispenser
        setPos(at)
        deltaMovement = velocity
        yRot = random.nextFloat() * 360f
    }

    override fun tick() {
        super.tick()
        if (level().isClientSide) {
            if (lerpSteps > 0) {
                // Each tick moves the mine 1/lerpSteps of the remaining gap. With 3 steps that is
                // 1/3, then 1/2, then all of what is left, so it arrives on the third tick.
                setPos(position().add(lerpPosition.subtract(position()).scale(1.0 / lerpSteps)))
                yRot += Mth.wrapDegrees(lerpYaw - yRot) / lerpSteps
                lerpSteps--
            }
            return
        }
        // A scheduled chain fires before the ageing and arming steps, so even an unarmed or
        // still-falling mine chain-detonates.
        if (chainDue >= 0 && level().gameTime >= chainDue) {
            detonate()
            return
        }
        age++

        if (!settled) {
            // Falling: apply gravity until the mine lands.
            deltaMovement = deltaMovement.add(0.0, -GRAVITY, 0.0)
            move(MoverType.SELF, deltaMovement)
            if (onGround()) {
                entityData.set(SETTLED, true)
                deltaMovement = Vec3.ZERO
                play("sfx_ap_mine_land_1")
            }
        } else if (!hasSupport()) {
            // Ground gone: fall again.
            entityData.set(SETTLED, false)
        }

        // The delay counts from spawn, not from landing, so a mine that lands after 40 ticks arms
        // on the same tick. Age is saved, so the count survives reloads.
        if (age >= ARM_DELAY && settled) entityData.set(ARMED, true)

        // Trigger scan.
        val box = boundingBox.inflate(0.04, 0.1, 0.04)
        val nearby = level().getEntities(this, box) { e ->
            !e.isRemoved && e.isAlive && !e.isSpectator && !e.noPhysics &&
                    !deploymentHardware(e) &&
                    e !is AntiPersonnelMineEntity && e !is GroundFireEntity && e !is MortarFieldEntity &&
                    e !is StratagemMarker && e !is StratagemBeacon
        }
        // Any projectile in the trigger box detonates a mine; the armed check gates everything else.
        if (nearby.any { it is Projectile }) {
            detonate()
        } else if (armed && settled && nearby.any { e -> pressureTrigger(e) }) {
            detonate()
        }

        // A mine that falls more than 32 blocks below the world is removed without detonating.
        if (y < level().minBuildHeight - 32) discard()
    }

    /** Does [e] set off this mine? Standard mines go off at any contact; anti-tank mines only
     *  react to living entities or vehicles with at least 100 max health. */
    private fun pressureTrigger(e: Entity): Boolean {
        if (kind != Kind.ANTI_TANK) return true
        return when (e) {
            is LivingEntity -> e.maxHealth >= 100f
            is VehicleEntity -> e.getMaxHealth() >= 100f
            else -> false
        }
    }

    override fun hurt(source: DamageSource, amount: Float): Boolean {
        if (level().isClientSide || isRemoved || exploded) return false
        // Non-finite and non-positive amounts are rejected before any trigger logic runs.
        if (amount.isInfinite() || amount.isNaN() || amount <= 0f) return false
        if (source.`is`(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false
        if ((source.directEntity is AntiPersonnelMineEntity || source.entity is AntiPersonnelMineEntity) &&
            !source.`is`(DamageTypeTags.IS_EXPLOSION)
        ) return false // other mines only count through their explosions
        if (source.`is`(DamageTypeTags.IS_EXPLOSION)) {
            // A mine blast below the chain threshold is ignored; any other explosion
            // schedules a chain detonation.
            val chainBlast = source.directEntity is AntiPersonnelMineEntity || source.entity is AntiPersonnelMineEntity
            // A neighbouring mine's blast must deal at least CHAIN_BLAST_DAMAGE to chain. Weaker
            // hits from the edge of a blast are rejected and return false.
            if (chainBlast && amount < CHAIN_BLAST_DAMAGE) return false
            // Only the first explosion schedules a chain. The mine then goes off CHAIN_DELAY ticks
            // later, at the start of that tick.
            if (chainDue < 0) chainDue = level().gameTime + CHAIN_DELAY
        } else {
            detonate()
        }
        return true
    }

    /** The mine's own launch hardware: the dispenser itself, or a cap from the same pod. */
    private fun deploymentHardware(e: Entity): Boolean {
        if (e.uuid == dispenserId) return true
        // The null check keeps caps with no source pod from matching a mine with no dispenser.
        if (e is HellpodCapEntity && e.sourcePodUUID == dispenserId && dispenserId != null) return true
        return false
    }

    override fun canBeCollidedWith(): Boolean = false
    override fun isPushedByFluid(): Boolean = false
    override fun canCollideWith(other: Entity): Boolean {
        if (other is AntiPersonnelMineEntity) return false
        if (deploymentHardware(other)) return false
        return super.canCollideWith(other)
    }
    override fun isPickable(): Boolean = !isRemoved && !exploded
    override fun canBeHitByProjectile(): Boolean = isPickable

    override fun shouldRenderAtSqrDistance(distance: Double): Boolean =
        distance < RENDER_DISTANCE * RENDER_DISTANCE

    override fun lerpTo(x: Double, y: Double, z: Double, yRot: Float, xRot: Float, steps: Int, teleport: Boolean) {
        lerpPosition = Vec3(x, y, z)
        lerpYaw = yRot
        // A teleport snaps on the next tick. Clamping to at least 1 keeps the lerp division in
        // tick from dividing by zero.
        lerpSteps = if (teleport) 1 else steps.coerceAtLeast(1)
    }

    private fun play(name: String) {
        ModSounds.EVENTS[name]?.get()?.let {
            level().playSound(null, x, y, z, it, SoundSource.BLOCKS, 1f, 1f)
        }
    }

    // Re-entrancy guard + pending queue: a chain blast can detonate neighbours synchronously, so
    // detonations are queued and resolved in one loop instead of recursing once per mine.
    fun detonate() {
        if (level().isClientSide || isRemoved || exploded) return
        chainDue = -1
        exploded = true
        pending.addLast(this)
        if (draining) return
        draining = true
        try {
            while (pending.isNotEmpty()) pending.removeFirst().resolveExplosion()
        } finally {
            // The queue is always empty and the flag cleared once the outermost call ends, even if
            // a resolution throws.
            pending.clear()
            draining = false
        }
    }

    // Server-only. Damage and burn spawns attribute to the owner.
    private fun resolveExplosion() {
        val level = level() as? ServerLevel ?: return
        val pos = position().add(0.0, 0.1, 0.0)
        // The owner is looked up only when the mine goes off. If that UUID is not a loaded living
        // entity, the blast has no attacker.
        val owner = ownerId?.let { level.getEntity(it) } as? LivingEntity
        val source = level.damageSources().explosion(this, owner)
        // The mine is removed before it deals damage, so if its own blast reaches it again, hurt
        // and detonate return at once.
        discard()

        // Blast damage is measured to each target's hitbox: full inside the inner radius,
        // falling to zero at the blast radius. Blocks aren't broken.
        if (kind.blastDamage > 0f) {
            // The blast gathers victims from a cube of half-width blastRadius. The damage falloff
            // then uses each victim's distance to its hitbox.
            val victims = level.getEntities(this, AABB(pos, pos).inflate(kind.blastRadius)) { !it.isRemoved && !it.ignoreExplosion() }
            for (victim in victims) {
                val dist = SentryExplosion.distanceToBody(pos, victim.boundingBox)
                val dmg = SentryExplosion.damageAt(dist, kind.blastDamage, kind.innerRadius, kind.blastRadius)
                if (dmg > 0f) {
                    // Bypass the victim's hurt cooldown for this blast, then restore it.
                    val saved = victim.invulnerableTime
                    victim.invulnerableTime = 0
                    try { victim.forceHurt(source, dmg) } finally {
                        victim.invulnerableTime = saved
                    }
                }
            }
        }

        // Incendiary mines leave a burning ground zone; gas mines a lingering cloud.
        when (kind) {
            Kind.INCENDIARY -> GroundFireEntity.create(level, position(), owner, kind.fieldRadius)
            Kind.GAS -> MortarFieldEntity.create(level, position(), MortarFieldEntity.Kind.GAS, kind.fieldRadius, strike = true)
            Kind.PERSONNEL, Kind.ANTI_TANK -> {}
        }

        for (player in level.players()) {
            if (player.distanceToSqr(pos) > RENDER_DISTANCE * RENDER_DISTANCE) continue
            // Passing true sends the particles even to distant players, so each player within
            // RENDER_DISTANCE sees them.
            if (kind != Kind.GAS) level.sendParticles(player, ParticleTypes.EXPLOSION, true, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0)
            level.sendParticles(player, ParticleTypes.LARGE_SMOKE, true, pos.x, pos.y, pos.z, 20, 0.8, 0.4, 0.8, 0.08)
        }
        play("sfx_ap_mine_trigger_1")
        play(when (kind) {
            Kind.INCENDIARY -> "sfx_incendiary_mine_explosion"
            Kind.GAS -> "sfx_gas_mine_release"
            else -> "sfx_ap_mine_explosion_1"
        })
    }

    override fun getAddEntityPacket(): Packet<ClientGamePacketListener> =
        NetworkHooks.getEntitySpawningPacket(this)

    override fun addAdditionalSaveData(tag: CompoundTag) {
        ownerId?.let { tag.putUUID("MineOwner", it) }
        dispenserId?.let { tag.putUUID("MineDispenser", it) }
        tag.putLong("MineChainDue", chainDue)
        tag.putInt("MineAge", age)
        tag.putBoolean("MineSettled", settled)
        tag.putBoolean("MineArmed", armed)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        ownerId = if (tag.hasUUID("MineOwner")) tag.getUUID("MineOwner") else null
        dispenserId = if (tag.hasUUID("MineDispenser")) tag.getUUID("MineDispenser") else null
        // If the key is absent, -1 means no chain is pending.
        chainDue = if (tag.contains("MineChainDue")) tag.getLong("MineChainDue") else -1L
        age = tag.getInt("MineAge")
        entityData.set(SETTLED, tag.getBoolean("MineSettled"))
        entityData.set(ARMED, tag.getBoolean("MineArmed"))
    }

    companion object {
        const val DAMAGE: Float = 100f
        const val CHAIN_BLAST_DAMAGE: Float = 50f
        const val INNER_RADIUS: Double = 1.2
        const val OUTER_RADIUS: Double = 5.0
        const val RENDER_DISTANCE: Double = 128.0

        /**
         * Gravity is in blocks per tick squared, added while the mine is falling.
         */
        const val GRAVITY: Double = 0.024525
        private const val ARM_DELAY = 40
        private const val CHAIN_DELAY = 1L

        private val SETTLED: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(AntiPersonnelMineEntity::class.java, EntityDataSerializers.BOOLEAN)
        private val ARMED: EntityDataAccessor<Boolean> =
            SynchedEntityData.defineId(AntiPersonnelMineEntity::class.java, EntityDataSerializers.BOOLEAN)

        private val pending: ArrayDeque<AntiPersonnelMineEntity> = ArrayDeque()
        private var draining = false
    }
}
