/*
 * Registers seven sound events in the sbw_helldiver namespace, one per listed name, and maps each
 * name to its registry object. These objects resolve only after REGISTER has been attached to the
 * mod event bus and registration has run.
 */
package com.example.sbwhelldiver.init

import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraftforge.registries.*

/** Every sound the mod plays, registered under its own name. */
object ModSounds {
    val REGISTER: DeferredRegister<SoundEvent> = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "sbw_helldiver")

    val EVENTS: Map<String, RegistryObject<SoundEvent>> = listOf(
        "sfx_ap_mine_land_1", "sfx_ap_mine_trigger_1", "sfx_ap_mine_explosion_1",
        "sfx_incendiary_mine_explosion", "sfx_gas_mine_release", "sfx_shield_maintain", "sfx_shield_break",
    ).associateWith { name ->
        REGISTER.register(name) { SoundEvent.createVariableRangeEvent(ResourceLocation("sbw_helldiver", name)) }
    }
}
