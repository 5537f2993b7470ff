// Stand-in for Forge 47.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class RegisterClientReloadListenersEvent extends net.minecraftforge.eventbus.api.Event {
	public void registerReloadListener(ResourceManagerReloadListener listener) { net.minecraft.client.Minecraft.getInstance().reloadListeners.add(listener); }
}
