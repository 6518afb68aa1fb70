// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

/**
 * The agent's settings: those the collector sends and those the app set locally.
 */
public final class AgentConfig {
    public static final class Remote {
        public volatile boolean sessionReplayEnabled;
    }

    public static final class Local {
        public volatile boolean captureDisabled;
    }

    public final Remote remote = new Remote();
    public final Local local = new Local();
}
