package com.brivitra.patientengagement.core.component;

/**
 * Interface for the Personalization component API
 */
public interface IPersonalizationComponentAPI extends IComponentAPI {
    /**
     * Namespace for Broadcasting Intents in the Personalization component
     */
    public static final String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.personalization.broadcast.";
    /**
     * Action broadcast when the personal preferences change
     */
    public static final String ACTION_PERSONAL_PREFERENCES_UPDATED = BROADCAST_NAMESPACE + "IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED";

    /**
     * Upper bound on nickname length; both the input limit and any validation should read this
     * constant so the two cannot drift apart.
     */
    public static final int MAXIMUM_NICKNAME_LENGTH = 20;
}
