// Stand-in for Minecraft 1.20.1 (host): the client's copy of the world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;

public class ClientLevel extends net.minecraft.world.level.Level {
	public ClientLevel() { super(true); }
	/** Positions with a block state set (frames draw the solid ones as grey cubes). */
	public java.util.Set<net.minecraft.core.BlockPos> blockPositions() { return blocks.keySet(); }
	public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
	public Iterable<Entity> m_104735_() { return getAllEntities(); }
	/** One client tick: game time advances, then every entity ticks. */
	public void tick() { gameTime++; tickEntities(); }
}
