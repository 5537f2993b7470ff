// Stand-in for Minecraft 1.20.1.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
	private final Map<ResourceLocation, T> values = new HashMap<>();
	private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
	private final ResourceLocation defaultKey;
	public Registry(ResourceLocation defaultKey) { this.defaultKey = defaultKey; }
	public void register(ResourceLocation key, T value) {
		if (values.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate " + key);
		keys.put(value, key);
	}
	/**
	 * Unregistered values give defaultKey here, as Minecraft's defaulted registries do, while
	 * Minecraft's plain registries give null.
	 */
	public ResourceLocation getKey(T value) { return keys.getOrDefault(value, defaultKey); }
	public T get(ResourceLocation key) { return values.get(key); }
}
