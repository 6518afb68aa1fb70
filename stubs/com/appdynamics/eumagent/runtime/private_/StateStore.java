// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

/**
 * The agent's shared state; the classes here only pass it along.
 */
public final class StateStore {
}
