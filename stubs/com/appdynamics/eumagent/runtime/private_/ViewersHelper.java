// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

/**
 * Whether session replay recordings are kept; false stops recording and clears stored blobs.
 */
public final class ViewersHelper {
    public final boolean keep;

    public ViewersHelper(boolean keep) {
        this.keep = keep;
    }
}
