package com.brivitra.patientengagement.core.component;

/**
 * Whether the user has access to a component's feature (ACCESS_ALLOWED) and if not, why (all
 * other values).
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY,
    MISSING_APP_PERMISSION,
    DEVICE_VERSION_NOT_SUPPORTED,
    FEATURE_SETTING_DISABLED,
    FEATURE_DEPRECATED,
    MISSING_CLIENT_COMPONENT,
    MENUS_NOT_LOADED,
    UNKNOWN_ERROR,
    SECURITY_NOT_LOADED
}
