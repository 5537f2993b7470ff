// Stand-in for Minecraft 1.20.1.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
	private final int id;
	private final EntityDataSerializer<T> serializer;
	EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }
	public int getId() { return id; }
	public EntityDataSerializer<T> getSerializer() { return serializer; }
}
