// Stand-in for Minecraft 1.20.1.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
	private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
	private final Entity entity;
	private final Map<Integer, EntityDataAccessor<?>> keys = new TreeMap<>();
	private final Map<Integer, Object> values = new HashMap<>();

	public SynchedEntityData(Entity entity) { this.entity = entity; }
	/**
	 * No upper limit on ids is checked here, unlike Minecraft.
	 */
	public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
		int id = -1;
		for (Class<?> c = owner; c != null && id < 0; c = c.getSuperclass()) id = LAST_ID.getOrDefault(c, -1);
		LAST_ID.put(owner, ++id);
		return new EntityDataAccessor<>(id, serializer);
	}
	public <T> void define(EntityDataAccessor<T> key, T value) {
		if (keys.put(key.getId(), key) != null) throw new IllegalArgumentException("Duplicate id " + key.getId() + " for " + entity);
		values.put(key.getId(), value);
	}
	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> key) {
		if (!keys.containsKey(key.getId())) throw new IllegalArgumentException("Unknown id " + key.getId() + " for " + entity);
		return (T) values.get(key.getId());
	}
	public <T> void set(EntityDataAccessor<T> key, T value) {
		// A change is not marked dirty or queued for clients here, as it is in Minecraft.
		if (!Objects.equals(get(key), value)) { values.put(key.getId(), value); entity.onSyncedDataUpdated(key); }
	}
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void copyTo(SynchedEntityData target) {
		for (EntityDataAccessor key : keys.values()) target.set(key, key.getSerializer().copy(values.get(key.getId())));
	}
}
