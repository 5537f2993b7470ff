// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;

public class ClientLevel extends net.minecraft.world.level.Level {
	public ClientLevel() { super(true); }
	public java.util.Set<net.minecraft.core.BlockPos> blockPositions() { return blocks.keySet(); }
	public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
	public Iterable<Entity> m_104735_() { return getAllEntities(); }
	public void tick() { gameTime++; tickEntities(); }
}
