// Stand-in for Forge 47.
package net.minecraftforge.client.event;

public abstract class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
	public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
