// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids unique within this process: the start time followed by a counter.
 */
public final class IdGenerator {
    private final String prefix = Long.toString(System.currentTimeMillis(), 36);
    private final AtomicLong counter = new AtomicLong();

    public String nextId() {
        return prefix + "-" + counter.incrementAndGet();
    }
}
