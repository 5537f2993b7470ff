// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final List<ServerLevel.Particle> receivedParticles = new ArrayList<>();
	public ServerPlayer(ServerLevel level) { super(level); }
}
