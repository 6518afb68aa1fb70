// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

/**
 * The span a recording covers, with the platform that recorded it.
 */
public final class TimeRange {
    public final Timestamp start;
    public final Timestamp end;
    public final String source;

    public TimeRange(Timestamp start, Timestamp end, String source) {
        this.start = start;
        this.end = end;
        this.source = source;
    }
}
