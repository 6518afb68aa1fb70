// Stand-in for the monitoring agent's (AppDynamics EUM) CallTracker, which no registry serves: the
// app only names the type.
package com.appdynamics.eumagent.runtime;

public interface CallTracker {
}
