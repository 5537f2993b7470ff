// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.*;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
	public record Sound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
	public final boolean isClientSide;
	public final List<Sound> sounds = new ArrayList<>();
	protected final List<Entity> entities = new ArrayList<>();
	protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final DamageSources damageSources = new DamageSources();
	protected long gameTime;

	protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }
	public boolean isClientSide() { return isClientSide; }
	public long getGameTime() { return gameTime; }
	public long m_46467_() { return getGameTime(); }
	public void setGameTime(long time) { gameTime = time; }
	/**
	 * The value is fixed here, while Minecraft takes it from the dimension type.
	 */
	public int getMinBuildHeight() { return -64; }
	public DamageSources damageSources() { return damageSources; }
	public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }
	/**
	 * No neighbour updates or client sync happen here, and the result is always true, while
	 * Minecraft returns false when nothing changed.
	 */
	public boolean setBlock(BlockPos pos, BlockState state) { blocks.put(pos.immutable(), state); return true; }

	public boolean addFreshEntity(Entity e) { return entities.add(e); }
	public List<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }
	public Entity getEntity(int id) { return getAllEntities().stream().filter(e -> e.getId() == id).findFirst().orElse(null); }
	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
		return getAllEntities().stream().filter(e -> e != except && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
	}
	public List<AABB> getEntityCollisions(Entity entity, AABB box) {
		return getEntities(entity, box.inflate(1e-7), entity::canCollideWith).stream().map(Entity::getBoundingBox).toList();
	}
	public List<AABB> getCollisions(Entity entity, AABB box) {
		List<AABB> boxes = new ArrayList<>(getEntityCollisions(entity, box));
		for (int i = (int) Math.floor(box.minX); i < box.maxX; i++)
			for (int j = (int) Math.floor(box.minY); j < box.maxY; j++)
				for (int k = (int) Math.floor(box.minZ); k < box.maxZ; k++) {
					BlockPos p = new BlockPos(i, j, k);
					// Only full-cube blocks collide here, each as a unit box, while Minecraft uses
					// each block's real collision shape.
					if (getBlockState(p).isCollisionShapeFullBlock(this, p)) boxes.add(new AABB(i, j, k, i + 1, j + 1, k + 1));
				}
		return boxes;
	}
	public boolean noCollision(Entity entity, AABB box) { return getCollisions(entity, box).stream().noneMatch(box::intersects); }
	protected void tickEntities() {
		for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved()) e.tick();
		entities.removeIf(Entity::isRemoved);
	}
	public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		// The sound is recorded here instead of being sent to nearby players.
		sounds.add(new Sound(player, x, y, z, sound, source, volume, pitch));
	}
}
