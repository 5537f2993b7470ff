/*
 * Checks pod behaviour in a running host world. It covers a falling laser sentry's phase order and
 * timing, which must match its client copy on every tick; a shield pod that takes and logs hits
 * until it breaks and is then wrecked; and a tesla sentry's choice of target.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.entity.AbstractHellpodEntity.Phase
import com.example.sbwhelldiver.entity.*
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.damagesource.DamageTypes
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class HellpodTest : HostTest() {
    @Test
    fun podFallsDeploysWorksRetractsAndIsRemovedWithTheClientInStep() {
        val pod = spawn<SentryHellpodEntity>("laser_sentry_pod", 0.5, 12.0, 0.5)
        val ticksInPhase = linkedMapOf<Phase, Int>()
        host.tick()
        while (!pod.isRemoved) {
            // A cap of 1000 counted ticks stops the loop if the pod is never removed.
            assertTrue(ticksInPhase.values.sum() < 1000)
            ticksInPhase.merge(pod.phase, 1, Int::plus)
            assertEquals(pod.phase to pod.phaseAge, host.copy(pod).let { it.phase to it.phaseAge })
            host.tick()
        }
        assertEquals(listOf(Phase.FALLING, Phase.DEPLOYING, Phase.ACTIVE, Phase.RETRACTING), ticksInPhase.keys.toList())
        // RETRACTING is counted at ages 0 to 19, and the pod is discarded when its age reaches 20,
        // so the count equals retractTicks.
        assertEquals(pod.retractTicks, ticksInPhase[Phase.RETRACTING])
    }

    @Test
    fun activeShieldTakesAndRecordsHitsBreaksWhenSpentAndThenThePodIsWrecked() {
        val pod = spawn<ShieldGeneratorEntity>("shield_generator_pod", 0.5, 0.0, 0.5)
        val attacker = zombie(5.5, 0.5)
        val hit = host.server.damageSources().source(DamageTypes.MAGIC, attacker, attacker)
        host.tick(5)
        assertFalse(pod.shieldOnline)
        host.tick(6)
        repeat(9) {
            host.tick()
            // The nine 20-point hits leave strength at 20 and put all the damage on the shield, so
            // health stays full.
            assertTrue(pod.shieldOnline && pod.hurt(hit, 20f))
        }
        assertEquals(pod.maxHealth, pod.health)
        val hits = pod.shieldHits.getList("hits", 10).map { it as CompoundTag }
        // Eight entries remain, one for each of the last eight ticks; the first hit has been
        // dropped.
        assertEquals((-7L..0L).map { host.server.gameTime + it }, hits.map { it.getLong("time") })
        // The zombie at x 5.5 minus the centre at 0.5 gives the direction (5, 0, 0).
        assertEquals(listOf(5.0, 0.0, 0.0), listOf("x", "y", "z").map { hits[7].getDouble(it) })
        pod.hurt(hit, 20f)
        assertTrue(pod.brokenAt == host.server.gameTime && !pod.shieldOnline)
        pod.hurt(hit, pod.maxHealth)
        host.tick(40)
        // DESTROYED has no timer, so the wreck stays in the world.
        assertTrue(pod.phase == Phase.DESTROYED && pod.isWreck && !pod.isRemoved)
    }

    @Test
    fun activeSentryTurnsOnTheNearestEnemyInRangeAndHurtsIt() {
        host.look(2.5, 0.0, 0.5, 0f, 0f)
        val sentry = spawn<SentryHellpodEntity>("tesla_sentry_pod", 0.5, 0.0, 0.5)
        val near = zombie(4.5, 0.5)
        val far = zombie(-6.5, 0.5)
        // Squared distances from the sentry are 16 for near, 49 for far and 128 for this one,
        // which is past range 10's limit of 100.
        zombie(8.5, 8.5)
        host.tick(5)
        assertNull(sentry.target)
        host.tick(6)
        assertSame(near, sentry.target)
        assertSame(host.copy(near), host.copy(sentry).target)
        assertTrue(near.health < 20f && far.health == 20f)
        near.discard()
        host.tick()
        assertSame(far, sentry.target)
        far.discard()
        host.tick()
        assertNull(sentry.target)
    }
}
