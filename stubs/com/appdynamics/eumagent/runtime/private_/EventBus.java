// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each published event to the listeners registered for its class, on the publishing thread.
 */
public final class EventBus {
    public interface Listener {
        void onEvent(Object event);
    }

    public static final class Registry {
        private final Map<Class<?>, List<Listener>> listeners = new ConcurrentHashMap<>();

        public void register(Class<?> eventClass, Listener listener) {
            List<Listener> forClass = listeners.get(eventClass);
            if (forClass == null) {
                forClass = new CopyOnWriteArrayList<>();
                listeners.put(eventClass, forClass);
            }
            forClass.add(listener);
        }

        List<Listener> listenersFor(Class<?> eventClass) {
            List<Listener> forClass = listeners.get(eventClass);
            return forClass == null ? new ArrayList<Listener>() : forClass;
        }
    }

    public final Registry registry = new Registry();

    public void publish(Object event) {
        for (Listener listener : registry.listenersFor(event.getClass())) {
            listener.onEvent(event);
        }
    }
}
