/*
 * Converts the library's access outcomes into two outside enums, the API's WPAPIAccessResult and
 * the component layer's ComponentAccessResult, by matching constant names exactly. Each converter
 * falls back to UNKNOWN_ERROR and logs an error when a constant has no counterpart of the same
 * name in the target enum.
 */
package epic.mychart.android.library.general;

import android.util.Log;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;

public enum AccessResult {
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
    SECURITY_NOT_LOADED,;

    public WPAPIAccessResult apiValue() {
        WPAPIAccessResult apiResult = WPAPIAccessResult.UNKNOWN_ERROR;
        try {
            // valueOf matches on the exact constant name. Renaming or adding a constant here
            // without doing the same in WPAPIAccessResult turns it into UNKNOWN_ERROR, with only a
            // log entry to show it.
            apiResult = WPAPIAccessResult.valueOf(name());
        } catch (IllegalArgumentException e) {
            Log.e("MyChartError", "AccessResult - invalid value (" +name()+ "cast to WPAPIAccessResult");
        }

        return apiResult;
    }

    public ComponentAccessResult componentValue(){
        ComponentAccessResult componentResult = ComponentAccessResult.UNKNOWN_ERROR;
        try {
            // Same name matching as apiValue, but against ComponentAccessResult, so the two enums
            // must be kept in step separately.
            componentResult = ComponentAccessResult.valueOf(name());
        } catch (IllegalArgumentException e) {
            Log.e("MyChartError", "AccessResult - invalid value (" +name()+ "cast to ComponentAccessResult");
        }
        return componentResult;
    }
}
