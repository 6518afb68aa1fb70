// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

/**
 * An API call to start screen recording.
 */
public final class RecordingStartCall {
    @Override
    public final String toString() {
        return "RecordingStartApiCall{}";
    }
}
