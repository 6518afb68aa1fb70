package com.appdynamics.eumagent.runtime.private_;

import com.appdynamics.eumagent.runtime.logging.ADLog;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple timer registry that is used to pair timer calls that arrive
 * separately into a full timer event.
 */
public final class TimerTracker implements EventBus.Listener {
    public final int maxPendingTimers;
    /**
     * The mapping from timer names to start Timestamps.
     */
    public final Map<String, Timestamp> pendingTimers = new HashMap<>();

    public final EventBus agent;

    public TimerTracker(EventBus agent) {
        this(agent, (byte) 0);
    }

    // the second argument is not used
    public TimerTracker(EventBus agent, byte ignored) {
        this.agent = agent;
        // At most 50 timers can be pending at once; starts for new names beyond that are dropped.
        this.maxPendingTimers = 50;
        agent.registry.register(TimerCall.class, this);
    }

    @Override
    public final void onEvent(Object event) {
        if (event instanceof TimerCall) {
            TimerCall timerCall = (TimerCall) event;
            if (!timerCall.stop) {
                // we're supposed to start the timer
                String name = timerCall.name;
                Timestamp start = timerCall.timestamp;
                // Restarting an already pending name is always allowed and replaces its start time
                // without using a new slot.
                if (pendingTimers.containsKey(name) || pendingTimers.size() < maxPendingTimers) {
                    // update or place
                    pendingTimers.put(name, start);
                } else if (ADLog.isInfoLoggingEnabled()) {
                    ADLog.log(2, "Reached maximum number of #%d pending timers. Dropping %s", pendingTimers.size(), name);
                }
            } else {
                // we're supposed to end the timer
                String name = timerCall.name;
                Timestamp end = timerCall.timestamp;
                // Removing the entry means a second stop for the same name publishes nothing.
                Timestamp start = pendingTimers.remove(name);
                if (start != null) { // allow unpaired end timer calls
                    TimerEvent timer = new TimerEvent(name, start, end);
                    agent.publish(timer);
                }
            }
        }
    }
}
