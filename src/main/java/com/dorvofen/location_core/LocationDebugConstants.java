package com.dorvofen.location_core;

/**
 * Action names and extra keys shared by sender and receivers; changing a value breaks any manifest
 * or receiver filtering on it.
 */
public class LocationDebugConstants {

    /**
     * Use this intent callback with a BroadcastReceiver, to receive debug location
     * information.
     * <pre>
     *     &lt;intent-filter&gt;
     *         &lt;action android:name="pw_debug_location_info_received"&gt;
     *     &lt;/intent-filter&gt;
     * <pre/><br/>
     */
    public static final String ACTION_DEBUG_INFO_RECEIVED = "pw_debug_location_info_received";

    /**
     * Use this intent callback with a BroadcastReceiver, to receive compass debug information.
     * <pre>
     *     &lt;intent-filter&gt;
     *         &lt;action android:name="pw_compass_debug_info_received"&gt;
     *     &lt;/intent-filter&gt;
     * <pre/><br/>
     */
    public static final String ACTION_COMPASS_DEBUG_INFO_RECEIVED = "pw_compass_debug_info_received";

    /**
     * Use this intent callback with a BroadcastReceiver, to receive raw compass debug information.
     * <pre>
     *     &lt;intent-filter&gt;
     *         &lt;action android:name="pw_raw_compass_debug_info_received"&gt;
     *     &lt;/intent-filter&gt;
     * <pre/><br/>
     */
    public static final String ACTION_RAW_COMPASS_DEBUG_INFO_RECEIVED = "pw_raw_compass_debug_info_received";

    /**
     * Key for the list of LocationDebugInfo entries carried by the debug info broadcast.
     */
    public static final String EXTRA_DEBUG_INFO_LIST = "debug_info_list";

    public static final String EXTRA_DEBUG_INFO_LIST_PROVIDER = "debug_info_list_provider";

    /**
     * Key under which a CompassDebugInfo is attached.
     */
    public static final String EXTRA_COMPASS_DEBUG_INFO = "compass_debug_info";

    public static final String EXTRA_DEBUG_INFO = "debug_info";
}
