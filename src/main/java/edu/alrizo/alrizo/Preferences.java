/*
 * Holds string keys for notification push toggles and the paired-device list.
 */
package edu.alrizo.alrizo;

public class Preferences {
    /**
     * Each key's value equals its own constant name, so the stored entries read the same as the
     * code.
     */
    public static final String PREF_NOTIFICATION_APPOINTMENT_PUSH = "PREF_NOTIFICATION_APPOINTMENT_PUSH";
    public static final String PREF_NOTIFICATION_CONTENT_PUSH = "PREF_NOTIFICATION_CONTENT_PUSH";
    public static final String PREF_NOTIFICATION_SMART_DEVICE_PUSH = "PREF_NOTIFICATION_SMART_DEVICE_PUSH";
    public static final String PREF_NOTIFICATION_POS_PUSH = "PREF_NOTIFICATION_POS_PUSH";

    public static final String PREF_CONNECTED_DEVICES_PAIRED_LIST = "PREF_CONNECTED_DEVICES_PAIRED_LIST";

}
