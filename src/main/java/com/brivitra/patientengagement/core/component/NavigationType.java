package com.brivitra.patientengagement.core.component;

/**
 * How a component host presents a fragment that it launches.
 */
public enum NavigationType {
    /** Pushed onto the current workflow */
    DRILLDOWN,
    /** Starts a new workflow */
    NEW_WORKFLOW,
    /** Replaces the current fragment */
    REPLACEMENT,
    /** Shown as an alert over the current screen */
    ALERT,
    /** Shown as an informational popover */
    INFORMATION_POPOVER
}
