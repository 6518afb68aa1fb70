/*
 * Implements the control by delegating start and stop to SessionReplayBridge.
 */
package com.appdynamics.eumagent.runtime.private_;

public final class SessionReplayController implements SessionReplayControl {

    public SessionReplayBridge bridge;

    public SessionReplayController(EventBus agent) {
        this.bridge = new SessionReplayBridge(agent);
    }

    public final void start() {
        bridge.startRecording();
    }

    public final void stop() {
        // stopSdk is static, so it does not depend on this bridge.
        SessionReplayBridge.stopSdk();
    }

}
