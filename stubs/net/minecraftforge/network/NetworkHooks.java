// Stand-in for Forge 47.
package net.minecraftforge.network;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class NetworkHooks {
	/**
	 * It returns a plain record with no additional spawn data, unlike Forge's spawn packet.
	 */
	public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity e) {
		return new SpawnEntity(e.getType(), e.getId(), e.getUUID(), e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), e.getDeltaMovement());
	}

	public record SpawnEntity(EntityType<?> type, int id, UUID uuid, double x, double y, double z, float yRot, float xRot, Vec3 deltaMovement)
			implements Packet<ClientGamePacketListener> {
		public Entity spawn(Level level) {
			Entity e = type.create(level);
			if (e != null) { e.setId(id); e.setUUID(uuid); e.moveTo(x, y, z, yRot, xRot); e.setDeltaMovement(deltaMovement); }
			return e;
		}
	}
}
