package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import net.minecraft.client.Minecraft
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ViewportEvent
import net.minecraftforge.eventbus.api.*
import net.minecraftforge.fml.common.Mod

/** The local player's ride in a hellpod: while mounted, the landing shake comes through here. */
@Mod.EventBusSubscriber(modid = "sbw_helldiver", value = [Dist.CLIENT])
object PlayerDropClient {
    fun mounted(): AbstractHellpodEntity? = Minecraft.getInstance().player?.vehicle as? AbstractHellpodEntity

    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun camera(e: ViewportEvent.ComputeCameraAngles) {
        if (mounted() != null) HellpodLandingShake.apply(e)
    }
}
