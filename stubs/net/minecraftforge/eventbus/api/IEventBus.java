// Stand-in for Forge 47 (host): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
	/** A Class: its static @SubscribeEvent methods and, for a Kotlin object, its INSTANCE's; an object: its instance methods. */
	void register(Object target);
	<T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener);
	/** Calls the listeners of the event's type, HIGHEST to LOWEST, then in order registered. */
	boolean post(Event event);
}
