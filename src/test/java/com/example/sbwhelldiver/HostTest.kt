package com.example.sbwhelldiver

import host.StandInHost
import org.junit.jupiter.api.BeforeEach

/** Every test runs in the one stand-in host (one GL window): a fresh floor and no entities but the players. */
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
}
