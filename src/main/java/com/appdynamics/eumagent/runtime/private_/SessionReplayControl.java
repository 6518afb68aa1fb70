/*
 * Start and stop contract the dispatcher uses to drive screen recording.
 */
package com.appdynamics.eumagent.runtime.private_;

public interface SessionReplayControl {

    void start();

    void stop();
}
