// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BlockState {
	public static final BlockState AIR = new BlockState(false), SOLID = new BlockState(true);
	private final boolean solid;
	private BlockState(boolean solid) { this.solid = solid; }
	public boolean isAir() { return !solid; }
	/**
	 * Ignores level and pos, unlike Minecraft.
	 */
	public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) { return solid; }
}
