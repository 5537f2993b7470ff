/*
 * Checks the mine entities in a host world: settling and arming, what sets a mine off and what
 * does not, which hits count, blast damage and chaining, the fire and gas left behind, and saved
 * state surviving a reload. Mines are spawned and launched to a point at z 0.5, and zombies placed
 * at z 0.5 sit in line with them. Sounds and particles are compared against counts taken before
 * each action.
 */
package com.example.sbwhelldiver

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity
import com.example.sbwhelldiver.entity.*
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.damagesource.*
import net.minecraft.world.entity.*
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class MineTest : HostTest() {
    /**
     * Spawns the mine at the origin, then passes launch the point (x, y, 0.5), a zero vector, the
     * owner and the dispenser.
     */
    private fun mine(x: Double, type: String = "anti_personnel", y: Double = 0.0, owner: UUID? = null, dispenser: UUID? = null) =
        spawn<AntiPersonnelMineEntity>("${type}_mine", 0.0, 0.0, 0.0).apply { launch(Vec3(x, y, 0.5), Vec3.ZERO, owner, dispenser) }

    private fun soundsFrom(start: Int) = host.server.sounds.drop(start).map { it.sound.location.path }

    /**
     * Round-trips a mine through saveWithoutId and load into a fresh entity and discards the old
     * one, so only saved state carries over.
     */
    private fun reloaded(mine: AntiPersonnelMineEntity) = (mine.type.create(host.server) as AntiPersonnelMineEntity).also {
        it.load(mine.saveWithoutId(CompoundTag()))
        mine.discard()
        host.server.addFreshEntity(it)
    }

    @Test
    fun launchedMineFallsSettlesArmsAtFortyTicksFallsAgainAndIsDroppedUnderTheWorld() {
        val sounds = host.server.sounds.size
        val mine = mine(0.5, y = 3.0)
        host.tick(21)
        assertTrue(mine.settled && mine.y == 0.0)
        // Arming is counted from launch: the mine is still unarmed after 39 ticks and armed on the
        // 40th.
        host.tick(18)
        assertFalse(mine.armed)
        host.tick()
        assertTrue(mine.armed)
        // Removing the block under the mine unsettles it; with nothing below, it falls out of the
        // world within 100 ticks and plays no sound beyond the landing.
        host.block(BlockPos(0, -1, 0), BlockState.AIR)
        host.tick()
        assertFalse(mine.settled)
        host.tick(100)
        assertTrue(mine.isRemoved)
        assertEquals(listOf("sfx_ap_mine_land_1"), soundsFrom(sounds))
    }

    @Test
    fun mineRestingOnABlockEdgeStaysSettledAndArmsOnTime() {
        // With block (1, -1, 0) gone, x 1.1 lies just past the edge of the block at x 0.
        host.block(BlockPos(1, -1, 0), BlockState.AIR)
        val sounds = host.server.sounds.size
        val mine = mine(1.1, y = 2.0)
        var landed = false
        repeat(39) {
            host.tick()
            landed = landed || mine.settled
            assertTrue(mine.settled == landed && !mine.armed)
        }
        host.tick()
        assertTrue(landed && mine.armed)
        assertEquals(listOf("sfx_ap_mine_land_1"), soundsFrom(sounds))
    }

    @Test
    fun armedMineGoesOffWhenSomethingStepsIntoIt() {
        val mine = mine(0.5)
        host.tick(40)
        val walker = zombie(0.5, 2.5)
        // The zombie starts 2 blocks from the mine along z with a push toward it; the mine must
        // survive 12 ticks and be gone 4 ticks later.
        walker.deltaMovement = Vec3(0.0, 0.0, -0.1)
        host.tick(12)
        assertFalse(mine.isRemoved)
        host.tick(4)
        assertTrue(mine.isRemoved && walker.health < 20f)
    }

    @Test
    fun antiTankMinesWaitForHeavyLivingThingsOrVehicles() {
        val first = mine(0.5, "anti_tank")
        val second = mine(12.5, "anti_tank")
        host.tick(40)
        fun vehicle(max: Float, x: Double) = host.server.addFreshEntity(object : VehicleEntity(SbwHelldiver.HELLPOD_CAP.get(), host.server) {
            override fun getMaxHealth() = max
        }.apply { setPos(x, 0.0, 0.5) })
        val walker = zombie(0.5, 0.5)
        // A 50-health vehicle and a 20-health zombie on the first mine do not set it off. Raising
        // the zombie to 100 does, and so does a 100-health vehicle on the second mine.
        vehicle(50f, 0.5)
        host.tick()
        assertFalse(first.isRemoved)
        walker.setMaxHealth(100f)
        vehicle(100f, 12.5)
        host.tick()
        assertTrue(first.isRemoved && second.isRemoved)
    }

    @Test
    fun itsOwnDispenserAndPodCapsNeverSetItOffButAProjectileSetsOffEvenAnUnarmedMine() {
        val pod = UUID.randomUUID()
        val guarded = mine(0.5, dispenser = pod)
        host.tick(40)
        val unarmed = mine(8.5)
        fun cap(from: UUID) { spawn<HellpodCapEntity>("hellpod_cap", 0.5, 0.0, 0.5).sourcePodUUID = from }
        // A zombie carrying the dispenser's UUID and a cap from that pod stand on the guarded
        // mine, and a zombie stands on a mine laid after the others armed; none of them sets
        // anything off.
        zombie(0.5, 0.5).uuid = pod
        cap(pod)
        zombie(8.5, 0.5)
        host.tick()
        assertFalse(guarded.isRemoved || unarmed.isRemoved)
        cap(UUID.randomUUID())
        // A cap from another pod sets off the guarded mine, and a projectile sets off the unarmed
        // one.
        host.server.addFreshEntity(object : Projectile(SbwHelldiver.STRATAGEM_MARKER.get() as EntityType<Projectile>, host.server) {}.apply { setPos(8.5, 0.0, 0.5) })
        host.tick()
        assertTrue(guarded.isRemoved && unarmed.isRemoved)
    }

    @Test
    fun aPlainHitDetonatesButInvalidOrInvulnerabilityBypassingDamageIsIgnored() {
        val mine = mine(0.5)
        host.tick()
        val hit = host.server.damageSources().magic()
        for (amount in listOf(Float.POSITIVE_INFINITY, Float.NaN, 0f)) assertFalse(mine.hurt(hit, amount))
        val bypassing = DamageSource(DamageType("outOfWorld", setOf(DamageTypeTags.BYPASSES_INVULNERABILITY)), null, null)
        // Damage tagged to bypass invulnerability is refused too, while a plain 1-point hit is
        // accepted and removes the mine at once.
        assertFalse(mine.hurt(bypassing, 5f) || mine.isRemoved)
        assertTrue(mine.hurt(hit, 1f) && mine.isRemoved)
    }

    @Test
    fun blastHurtsByDistanceToTheBodyForTheOwnerAndChainsStrongHitsOnTheNextTick() {
        val owner = zombie(-8.5, 8.5)
        val mine = mine(0.5, owner = owner.uuid)
        val neighbour = mine(2.5, owner = UUID.randomUUID())
        val weaklyHit = mine(-3.0)
        val near = zombie(1.5, 0.5).apply { setMaxHealth(500f); invulnerableTime = 10 }
        val middle = zombie(3.5, 0.5).apply { setMaxHealth(500f) }
        val beyond = zombie(4.5, 4.5)
        val particles = host.player.receivedParticles.size
        val sounds = host.server.sounds.size
        mine.detonate()
        // The expected values follow SentryExplosion.damageAt with 100 damage, inner 1.2 and outer
        // 5, measured to each zombie's box, which extends 0.3 either side of its centre. For near,
        // 1.5 - 0.3 - 0.5 = 0.7, which is within inner, so the damage is 100. For middle, the
        // distance is 2.7, giving 100 × 2.3 / 3.8 ≈ 60.5. For beyond, the gap is 3.7 on both x and
        // z, about 5.23 in all, which is past outer, so the damage is 0.
        assertEquals(400f, near.health)
        assertSame(owner, near.lastHurtByMob)
        assertEquals(500f - 100f * (5f - 2.7f) / 3.8f, middle.health, 0.01f)
        assertEquals(20f, beyond.health)
        assertEquals(listOf(ParticleTypes.EXPLOSION, ParticleTypes.LARGE_SMOKE), host.player.receivedParticles.drop(particles).map { it.type })
        assertEquals(listOf("sfx_ap_mine_trigger_1", "sfx_ap_mine_explosion_1"), soundsFrom(sounds))
        assertFalse(neighbour.isRemoved)
        host.look(0.0, 0.0, 140.0, 180f, 20f)
        host.tick()
        // weaklyHit, 3.5 blocks from the first mine, stays. The neighbour's blast hits near for
        // another 100, and because its owner is a random UUID, that damage carries no attacker
        // entity.
        assertTrue(neighbour.isRemoved && !weaklyHit.isRemoved)
        assertEquals(300f, near.health)
        assertNull(near.lastDamageSource.entity)
        // After the view moves to z 140, the second blast adds no particles to the player's count.
        assertEquals(particles + 2, host.player.receivedParticles.size)
    }

    @Test
    fun incendiaryMineLeavesBurningGroundAndGasMineAFieldThatRunsOut() {
        val owner = zombie(-10.5, -10.5)
        mine(-5.5, "incendiary", owner = owner.uuid).detonate()
        mine(8.5, "gas").detonate()
        val fire = host.server.allEntities.filterIsInstance<GroundFireEntity>().single()
        val field = host.server.allEntities.filterIsInstance<MortarFieldEntity>().single()
        // The zombies are placed so that burning is 3 blocks from the incendiary mine, inside
        // radius 4, outside is 5 blocks away, and gassed is 5 blocks from the gas mine, inside
        // radius 6.
        assertEquals(4.0, fire.radius)
        assertEquals(6.0, field.radius)
        assertEquals(MortarFieldEntity.Kind.GAS, field.kind)
        val burning = zombie(-2.5, 0.5)
        val outside = zombie(-0.5, 0.5)
        val gassed = zombie(13.5, 0.5)
        host.tick(20)
        assertTrue(burning.isOnFire && burning.health < 20f)
        assertSame(owner, burning.lastHurtByMob)
        assertTrue(!outside.isOnFire && outside.health == 20f && gassed.health < 20f)
        // The field has counted down 20 of its 200 ticks and is removed when the remaining 180 run
        // out.
        assertEquals(MortarFieldEntity.DURATION - 20, field.remainingTicks)
        host.tick(MortarFieldEntity.DURATION - 20)
        assertTrue(field.isRemoved)
    }

    @Test
    fun saveAndLoadKeepOwnerDispenserAgeSettledArmedAndPendingChain() {
        val owner = UUID.randomUUID()
        val pod = UUID.randomUUID()
        val loaded = reloaded(mine(0.5, owner = owner, dispenser = pod).also { host.tick(39) })
        assertEquals(owner to pod, loaded.ownerId to loaded.dispenserId)
        assertTrue(loaded.settled && !loaded.armed)
        host.tick()
        // A 10-point explosion hit is accepted without removing the mine at once; after a second
        // reload it is still pending, and it goes off on the next tick.
        assertTrue(loaded.armed && loaded.hurt(host.server.damageSources().explosion(null, null), 10f))
        val again = reloaded(loaded)
        assertTrue(again.armed && !again.isRemoved)
        host.tick()
        assertTrue(again.isRemoved)
    }
}
