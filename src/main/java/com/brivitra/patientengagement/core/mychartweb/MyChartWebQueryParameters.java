/*
 * Holds the query parameter names used in MyChart web addresses, as string constants grouped in
 * one non-instantiable holder. Callers read the static fields directly, and the class keeps no
 * changing state. Each value is a compile-time constant, so Java copies it into every class that
 * uses it, and a changed value takes effect there only after those classes are recompiled.
 */
package com.brivitra.patientengagement.core.mychartweb;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Collection of query parameter keys for MyChart web communication.
 */
@StabilityInferred(parameters = 1)
public final class MyChartWebQueryParameters {
    /**
     * The zero value goes with the StabilityInferred annotation above, and it is not used as a
     * parameter key.
     */
    public static final int $stable = 0;
    /**
     * This single shared instance lets callers pass the holder around as an object, even though
     * every field is static.
     */
    @NotNull
    public static final MyChartWebQueryParameters INSTANCE = new MyChartWebQueryParameters();

    /**
     * The private constructor keeps the shared instance as the only one.
     */
    private MyChartWebQueryParameters() {}
    @NotNull
    public static final String OAUTH_TOKEN_KEY = "oauthtoken";
    @NotNull
    public static final String TOKEN_KEY = "token";
    @NotNull
    public static final String WORKFLOW_KEY = "workflow";
    @NotNull
    public static final String MODE_KEY = "mode";
    @NotNull
    public static final String CUSTOM_MODE_KEY = "custommode";
    @NotNull
    public static final String SUB_MODE_KEY = "submode";
    @NotNull
    public static final String ACTION_KEY = "action";
    @NotNull
    public static final String HIDE_TABS = "hidetabs";
    @NotNull
    public static final String WORKFLOW_COMPLETE_KEY = "workflowcomplete";
    @NotNull
    public static final String ID_KEY = "id";
    @NotNull
    public static final String STATUS_KEY = "status";
    @NotNull
    public static final String SUPPORTS_MOBILE_BANNER_LINKS_KEY = "supportsmobilebannerlinks";
    @NotNull
    public static final String SKIP_MOBILE_LOGOUT_KEY = "skipmobilelogout";
    @NotNull
    public static final String APPT_COUNT_KEY = "apptcount";
    /**
     * These keys are used exactly as written, mixed case included, so "selRfvId" here and "rfvId"
     * further down are two different parameters.
     */
    @NotNull
    public static final String REASON_FOR_VISIT_KEY = "selRfvId";
    @NotNull
    public static final String CAN_DIRECT_SCHEDULE_KEY = "canDirectSchedule";
    @NotNull
    public static final String LTK_ID_KEY = "ltkID";
    @NotNull
    public static final String LTK_INSTANT_KEY = "ltkInstant";
    @NotNull
    public static final String PROVIDER_ID_KEY = "prov";
    @NotNull
    public static final String IED_KEY = "iedID";
    /**
     * Note that "eCSN" differs from the plain "csn" key further down, so a lookup under one never
     * finds a value stored under the other.
     */
    @NotNull
    public static final String ECSN_KEY = "eCSN";
    @NotNull
    public static final String EORGID_KEY = "eorgID";
    @NotNull
    public static final String TASK_ID_KEY = "task";
    @NotNull
    public static final String TREE_ID_KEY = "treeid";
    @NotNull
    public static final String IS_EVISIT_KEY = "isEVisit";
    /**
     * The key is the string "rfvStep", whatever the constant's name suggests, so any code parsing
     * the address must look for that exact text.
     */
    @NotNull
    public static final String HIDE_REASON_FOR_VISIT_KEY = "rfvStep";
    @NotNull
    public static final String ALLOWED_REASON_FOR_VISIT_KEY = "rfvId";
    @NotNull
    public static final String HM_TOPIC_ID_KEY = "topic";
    @NotNull
    public static final String HM_DONT_ENCRYPT_TOPIC_KEY = "dontEncryptTopic";
    @NotNull
    public static final String CONTEXT_KEY = "context";
    @NotNull
    public static final String TICKLER_METHOD = "ticklerMethod";
    @NotNull
    public static final String PRESCRIPTION_ID_KEY = "selectedPrescriptionIDs";
    @NotNull
    public static final String CAMPAIGN_ID_KEY = "campaignID";
    @NotNull
    public static final String DXO_ID_KEY = "dxoID";
    @NotNull
    public static final String SOURCE_ROUTE_KEY = "sourceRoute";
    @NotNull
    public static final String MESSAGE_ID_KEY = "mid";
    @NotNull
    public static final String APPT_REFERENCE_ID_KEY = "refID";
    @NotNull
    public static final String IS_XORG_FEATURE_AVAILABLE_KEY = "isXorgFeatureAvailable";
    @NotNull
    public static final String XORGID_KEY = "xorgid";
    @NotNull
    public static final String SUGGESTED_TASKS_KEY = "suggestedTasks";
    /**
     * The key begins with a capital letter, unlike most others here.
     */
    @NotNull
    public static final String CSN_IS_ENCRYPTED_KEY = "IsEncrypted";
    @NotNull
    public static final String NOW_ENCOUNTER_CSN = "NowEncounterCSN";
    @NotNull
    public static final String NOW_ENCOUNTER_UCI = "NowEncounterUCI";
    /**
     * The short key "rx" belongs to this constant only and is not shared with any other.
     */
    @NotNull
    public static final String MED_REFILL_MODE_KEY = "rx";
    @NotNull
    public static final String MO_WORKFLOW_KEY = "moworkflow";
    /**
     * The key "tktId" is separate from "ticketId" below, so a value placed under one is not found
     * under the other.
     */
    @NotNull
    public static final String SCHEDULING_TICKET_ID_KEY = "tktId";
    @NotNull
    public static final String CSN_KEY = "csn";
    @NotNull
    public static final String TICKET_ID_KEY = "ticketId";
    @NotNull
    public static final String PROVIDER_BIO_KEY = "providerbio";
    /**
     * The key uses mixed case, like several others, so it has to match exactly when a URL is built
     * or read.
     */
    @NotNull
    public static final String ECHECKIN_CONFIRM_KEY = "eCheckInConfirm";
}
