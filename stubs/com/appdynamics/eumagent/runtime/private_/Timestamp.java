// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

import android.os.SystemClock;

/**
 * A moment as both device uptime and wall-clock time, in milliseconds.
 */
public final class Timestamp {
    public final long uptimeMs;
    public final long unixMs;

    public Timestamp() {
        this(SystemClock.uptimeMillis(), System.currentTimeMillis());
    }

    public Timestamp(long uptimeMs, long unixMs) {
        this.uptimeMs = uptimeMs;
        this.unixMs = unixMs;
    }

    @Override
    public String toString() {
        return "{\"uptimeMs\":" + uptimeMs + ",\"unixMs\":" + unixMs + "}";
    }
}
