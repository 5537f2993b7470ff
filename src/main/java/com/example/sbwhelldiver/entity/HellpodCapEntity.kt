/*
 * An entity that only carries the UUID of the pod it came from. The UUID is saved under SourcePod
 * and read back as null when absent.
 */
package com.example.sbwhelldiver.entity

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.world.entity.*
import net.minecraft.world.level.Level
import net.minecraftforge.network.NetworkHooks

/** A hellpod's cap, knowing the pod it came from. */
class HellpodCapEntity(type: EntityType<HellpodCapEntity>, level: Level) : Entity(type, level) {
    /**
     * This value is not part of the synced data, so clients never receive it. MineTest checks that
     * a cap whose value matches a mine's dispenser does not set that mine off.
     */
    var sourcePodUUID: UUID? = null

    override fun defineSynchedData() {}
    override fun addAdditionalSaveData(tag: CompoundTag) {
        sourcePodUUID?.let { tag.putUUID("SourcePod", it) }
    }
    override fun readAdditionalSaveData(tag: CompoundTag) {
        sourcePodUUID = if (tag.hasUUID("SourcePod")) tag.getUUID("SourcePod") else null
    }
    override fun getAddEntityPacket(): Packet<ClientGamePacketListener> = NetworkHooks.getEntitySpawningPacket(this)
}
