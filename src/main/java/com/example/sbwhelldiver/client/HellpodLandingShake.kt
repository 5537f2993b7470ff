/*
 * Shakes the client camera briefly when a hellpod lands near the local player. impact records an
 * impulse whose strength falls with distance, up to 24 blocks, and keeps at most eight. Each
 * camera-angle event then sums decaying sine offsets from the live impulses into pitch, yaw and
 * roll. Impulses are stamped with game time, so the list is cleared whenever the client level
 * changes or the player logs out.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import kotlin.math.pow
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ClientPlayerNetworkEvent
import net.minecraftforge.client.event.ViewportEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(modid = "sbw_helldiver", value = [Dist.CLIENT])
object HellpodLandingShake {
    /**
     * time is the level game tick of the landing; seed comes from the pod id so that different
     * pods shake out of phase.
     */
    private data class Impulse(val time: Long, val strength: Double, val seed: Double)
    private val impulses = ArrayList<Impulse>()
    private var world: ClientLevel? = null

    fun impact(pod: AbstractHellpodEntity) {
        val client = Minecraft.getInstance()
        val player = client.player ?: return
        if (client.level != pod.level()) return
        // Impulses from another level carry that level's game times, so they are dropped.
        if (world != client.level) { impulses.clear(); world = client.level }
        // A player riding the pod counts as distance 0 and gets full strength.
        val distance = if (player.vehicle === pod) 0.0 else player.position().distanceTo(pod.position())
        if (distance >= 24.0) return
        // For example, a pod 12 blocks away gives (0.5)^1.6 ≈ 0.33.
        val strength = (1.0 - distance / 24.0).pow(1.6)
        // When full, the oldest impulse is evicted first.
        if (impulses.size >= 8) impulses.removeAt(0)
        impulses.add(Impulse(pod.level().gameTime, strength, pod.id * 0.73))
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun camera(e: ViewportEvent.ComputeCameraAngles) {
        // No shake is applied here while PlayerDropClient.mounted() is non-null.
        if (PlayerDropClient.mounted() != null) return
        apply(e)
    }

    fun apply(e: ViewportEvent.ComputeCameraAngles) {
        val level = Minecraft.getInstance().level ?: return
        // After a level change this frame only resets state and applies no shake.
        if (world != level) { impulses.clear(); world = level; return }
        val now = level.gameTime + e.partialTick
        // Each impulse lasts 10 ticks
        impulses.removeAll { now - it.time >= 10.0 || now - it.time < 0.0 }
        var pitch = 0.0
        var yaw = 0.0
        var roll = 0.0
        impulses.forEach { impulse ->
            val age = now - impulse.time
            // Decay is quadratic in age; at age 5 it is 0.25 times the strength.
            val decay = (1.0 - age / 10.0).pow(2.0) * impulse.strength
            pitch += sin(age * 2.7) * 3.8 * decay
            yaw += sin(age * 2.1 + impulse.seed) * 1.3 * decay
            roll += sin(age * 2.4 + impulse.seed) * 1.8 * decay
        }
        // Clamping after summing keeps stacked impulses within fixed limits.
        e.pitch += pitch.coerceIn(-4.5, 4.5).toFloat()
        e.yaw += yaw.coerceIn(-1.8, 1.8).toFloat()
        e.roll += roll.coerceIn(-2.5, 2.5).toFloat()
    }

    @SubscribeEvent
    fun logout(e: ClientPlayerNetworkEvent.LoggingOut) { impulses.clear(); world = null }
}
