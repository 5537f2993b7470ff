// Stand-in for Minecraft 1.20.1 (host): a synced value's kind; copy() gives another entity its own value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
	T copy(T value);
}
