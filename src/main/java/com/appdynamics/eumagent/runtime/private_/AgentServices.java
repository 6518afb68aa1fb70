package com.appdynamics.eumagent.runtime.private_;

/**
 * A class to package together references to the agent services.
 */
public final class AgentServices {
    /**
     * Holds the shared state store and event bus so they can be handed out together.
     */
    public final StateStore stateStore;
    public final EventBus agent;

    public AgentServices(StateStore stateStore, EventBus agent) {
        this.stateStore = stateStore;
        this.agent = agent;
    }
}
