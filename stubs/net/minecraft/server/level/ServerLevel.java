// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	public record Particle(ServerPlayer player, ParticleOptions type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

	public ServerLevel() { super(false); }
	public void tick() { gameTime++; tickEntities(); }
	public Entity getEntity(UUID uuid) { return getAllEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null); }
	public List<ServerPlayer> players() { return getAllEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList(); }
	public boolean sendParticles(ServerPlayer to, ParticleOptions type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		if (to.distanceToSqr(x, y, z) > (force ? 512 * 512 : 32 * 32)) return false;
		// The particle is recorded on the player here, instead of being sent as a packet.
		return to.receivedParticles.add(new Particle(to, type, force, x, y, z, count, dx, dy, dz, speed));
	}
}
