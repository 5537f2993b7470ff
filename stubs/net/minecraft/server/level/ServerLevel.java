// Stand-in for Minecraft 1.20.1 (host): the server world; ticks its entities, keeps the particles sent.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	public record Particle(ServerPlayer player, ParticleOptions type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
	/** Every particle batch sent, for tests (each player also keeps its own). */
	public final List<Particle> particles = new ArrayList<>();

	public ServerLevel() { super(false); }
	/** One tick: game time advances, then every entity ticks. */
	public void tick() { gameTime++; tickEntities(); }
	public Entity getEntity(UUID uuid) { return getAllEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null); }
	public List<ServerPlayer> players() { return getAllEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList(); }
	/** Sent if the player is within 32 blocks (512 when forced). */
	public boolean sendParticles(ServerPlayer to, ParticleOptions type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		if (to.distanceToSqr(x, y, z) > (force ? 512 * 512 : 32 * 32)) return false;
		Particle p = new Particle(to, type, force, x, y, z, count, dx, dy, dz, speed);
		particles.add(p);
		return to.receivedParticles.add(p);
	}
}
