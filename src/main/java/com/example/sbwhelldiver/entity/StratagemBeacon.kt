/*
 * An entity with no synced or saved data of its own. Clients create it from Forge's spawning
 * packet, and all of its behaviour comes from the base Entity.
 */
package com.example.sbwhelldiver.entity

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.world.entity.*
import net.minecraft.world.level.Level
import net.minecraftforge.network.NetworkHooks

class StratagemBeacon(type: EntityType<StratagemBeacon>, level: Level) : Entity(type, level) {
    override fun defineSynchedData() {}
    override fun addAdditionalSaveData(tag: CompoundTag) {}
    override fun readAdditionalSaveData(tag: CompoundTag) {}
    override fun getAddEntityPacket(): Packet<ClientGamePacketListener> = NetworkHooks.getEntitySpawningPacket(this)
}
