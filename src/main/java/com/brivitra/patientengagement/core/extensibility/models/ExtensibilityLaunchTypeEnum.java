package com.brivitra.patientengagement.core.extensibility.models;

/**
 * The launch behavior for an ExtensibleLink
 */
public enum ExtensibilityLaunchTypeEnum {
    /**
     * Returned when a link is neither an app link nor an http or https URL.
     */
    UNKNOWN,
    WEB_INTERNAL,
    WEB_EXTERNAL,
    APP_EXTERNAL
}
