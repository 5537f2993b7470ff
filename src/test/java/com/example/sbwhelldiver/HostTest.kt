/*
 * Gives each test class a host world that is reset before every test. Entities other than the
 * player are removed, a floor is laid at y -1 and the view is set. Helpers spawn entities by id,
 * add zombies and read a 320 by 240 frame.
 */
package com.example.sbwhelldiver

import host.StandInHost
import net.minecraft.world.entity.Entity
import org.junit.jupiter.api.BeforeEach

abstract class HostTest {
    lateinit var host: StandInHost

    @BeforeEach
    fun resetWorld() {
        host = StandInHost.start()
        host.server.allEntities.filter { it !== host.player }.forEach { it.discard() }
        host.tick()
        host.floor(-16, -16, 16, 16, -1)
        host.look(0.0, 0.0, 12.0, 180f, 20f)
    }

    fun <T : Entity> spawn(type: String, x: Double, y: Double, z: Double): T = host.spawn("sbw_helldiver:$type", x, y, z)
    fun frame(): IntArray { host.frame(0f); return host.client.screenshot().getRGB(0, 0, 320, 240, null, 0, 320) }
    fun zombie(x: Double, z: Double): StandInHost.Walker = host.spawn("minecraft:zombie", x, 0.0, z)
}
