// Stand-in for Forge 47.
package net.minecraftforge.eventbus;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
	private record Listener(EventPriority priority, Class<?> type, Consumer<Object> call) {}
	private final List<Listener> listeners = new ArrayList<>();

	@Override public void register(Object target) {
		boolean isClass = target instanceof Class<?>;
		Class<?> cls = isClass ? (Class<?>) target : target.getClass();
		Object instance = isClass ? null : target;
		// Unlike Forge, also registers instance methods via a static INSTANCE field.
		if (isClass) try { Object o = cls.getField("INSTANCE").get(null); if (cls.isInstance(o)) instance = o; } catch (ReflectiveOperationException none) {}
		for (Method m : cls.getMethods()) {
			SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
			boolean isStatic = Modifier.isStatic(m.getModifiers());
			// Bad signatures are skipped; Forge throws instead.
			if (s == null || m.getParameterCount() != 1 || (isStatic ? !isClass : instance == null)) continue;
			Object receiver = isStatic ? null : instance;
			add(s.priority(), m.getParameterTypes()[0], e -> {
				try { m.invoke(receiver, e); }
				catch (InvocationTargetException x) { throw x.getCause() instanceof RuntimeException r ? r : new RuntimeException(x.getCause()); }
				catch (IllegalAccessException x) { throw new RuntimeException(x); }
			});
		}
	}
	@Override @SuppressWarnings("unchecked")
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener) {
		// receiveCancelled is ignored.
		add(priority, type, e -> listener.accept((T) e));
	}
	private void add(EventPriority priority, Class<?> type, Consumer<Object> call) {
		int i = 0;
		while (i < listeners.size() && listeners.get(i).priority().compareTo(priority) <= 0) i++;
		listeners.add(i, new Listener(priority, type, call));
	}
	@Override public boolean post(Event event) {
		for (Listener l : List.copyOf(listeners)) if (l.type().isInstance(event)) l.call().accept(event);
		// Always false: cancellation isn't tracked, unlike Forge.
		return false;
	}
}
