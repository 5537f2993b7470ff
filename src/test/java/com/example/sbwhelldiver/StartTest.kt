package com.example.sbwhelldiver

import com.example.sbwhelldiver.entity.AntiPersonnelMineEntity
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StartTest : HostTest() {
    @Test
    fun loadingTheModRegistersTheMineTypes() {
        for (path in listOf("anti_personnel_mine", "incendiary_mine", "gas_mine", "anti_tank_mine"))
            assertEquals(path, BuiltInRegistries.ENTITY_TYPE.getKey(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation("sbw_helldiver", path))).path)
        val mine = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation("sbw_helldiver", "gas_mine")).create(host.server) as AntiPersonnelMineEntity
        assertEquals(AntiPersonnelMineEntity.Kind.GAS, mine.kind)
    }
}
