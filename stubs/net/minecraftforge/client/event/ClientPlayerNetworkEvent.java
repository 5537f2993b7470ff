// Stand-in for Forge 47 (host).
package net.minecraftforge.client.event;

public abstract class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
	public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
