/*
 * Checks that the mod registers four mine entity types and that a spawned gas mine is an
 * anti-personnel mine of the gas kind.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.entity.AntiPersonnelMineEntity
import net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
import net.minecraft.resources.ResourceLocation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StartTest : HostTest() {
    @Test
    fun loadingTheModRegistersTheMineTypes() {
        for (path in listOf("anti_personnel_mine", "incendiary_mine", "gas_mine", "anti_tank_mine"))
            // An unregistered id would resolve to the registry's default type, so its key path
            // would not match.
            assertEquals(path, ENTITY_TYPE.getKey(ENTITY_TYPE.get(ResourceLocation("sbw_helldiver", path))).path)
        assertEquals(AntiPersonnelMineEntity.Kind.GAS, spawn<AntiPersonnelMineEntity>("gas_mine", 0.0, 0.0, 0.0).kind)
    }
}
