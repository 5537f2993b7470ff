package com.example.sbwhelldiver

import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.entity.ShieldGeneratorEntity
import host.StandInHost.Walker
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.damagesource.DamageTypes
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class HellpodTest : HostTest() {
    private fun zombie(x: Double, z: Double): Walker = host.spawn("minecraft:zombie", x, 0.0, z)

    @Test
    fun podFallsDeploysWorksRetractsIsSpentAndRemovedWithTheClientInStep() {
        val pod = host.spawn<SentryHellpodEntity>("sbw_helldiver:laser_sentry_pod", 0.5, 12.0, 0.5)
        val ticksInPhase = linkedMapOf<Phase, Int>()
        repeat(1000) {
            host.tick()
            if (pod.isRemoved) return@repeat
            ticksInPhase.merge(pod.phase, 1, Int::plus)
            val copy = host.copy(pod)
            assertEquals(pod.phase, copy.phase)
            assertEquals(pod.phaseAge, copy.phaseAge)
        }
        assertTrue(pod.isRemoved)
        assertEquals(listOf(Phase.FALLING, Phase.DEPLOYING, Phase.ACTIVE, Phase.RETRACTING, Phase.SPENT), ticksInPhase.keys.toList())
        assertEquals(pod.retractTicks, ticksInPhase[Phase.RETRACTING])
    }

    @Test
    fun activeShieldTakesAndRecordsHitsBreaksWhenSpentAndThenThePodIsWrecked() {
        val pod = host.spawn<ShieldGeneratorEntity>("sbw_helldiver:shield_generator_pod", 0.5, 0.0, 0.5)
        val attacker = zombie(5.5, 0.5)
        val hit = host.server.damageSources().source(DamageTypes.MAGIC, attacker, attacker)
        host.tick(5)
        assertFalse(pod.shieldOnline)
        host.tick(6)
        assertEquals(Phase.ACTIVE, pod.phase)
        repeat(9) {
            host.tick()
            assertTrue(pod.shieldOnline && pod.hurt(hit, 20f))
        }
        assertEquals(pod.maxHealth, pod.health)
        val hits = pod.shieldHits.getList("hits", 10).map { it as CompoundTag }
        assertEquals((-7L..0L).map { host.server.gameTime + it }, hits.map { it.getLong("time") })
        assertEquals(listOf(5.0, 0.0, 0.0), listOf("x", "y", "z").map { hits[7].getDouble(it) })
        pod.hurt(hit, 20f)
        assertEquals(host.server.gameTime, pod.brokenAt)
        assertFalse(pod.shieldOnline)
        pod.hurt(hit, pod.maxHealth)
        host.tick(40)
        assertEquals(Phase.DESTROYED, pod.phase)
        assertTrue(pod.isWreck && !pod.isRemoved)
    }

    @Test
    fun activeSentryTurnsOnTheNearestEnemyInRangeAndHurtsIt() {
        host.look(2.5, 0.0, 0.5, 0f, 0f)
        val sentry = host.spawn<SentryHellpodEntity>("sbw_helldiver:tesla_sentry_pod", 0.5, 0.0, 0.5)
        val near = zombie(4.5, 0.5)
        val far = zombie(-6.5, 0.5)
        zombie(8.5, 8.5)
        host.tick(5)
        assertNull(sentry.target)
        host.tick(6)
        assertSame(near, sentry.target)
        assertSame(host.copy(near), host.copy(sentry).target)
        assertTrue(near.health < 20f)
        assertEquals(20f, far.health)
        near.discard()
        host.tick()
        assertSame(far, sentry.target)
        far.discard()
        host.tick()
        assertNull(sentry.target)
    }
}
