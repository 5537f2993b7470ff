// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
	void onResourceManagerReload(ResourceManager resources);
}
