/*
 * Strings shared by the phone and watch code: two Data Layer paths, a capability name, and keys
 * for DataMap entries. Both sides must use identical values, because a changed string no longer
 * matches its counterpart.
 */
package edu.alrizo.library.utility

/**
 * Contains various constants used for the Wear<-->Mobile communication.
 */
object SharedConstants {
    const val WEAR_DATA_PATH = "/wearable-data"
    const val WEAR_LOGGING_PATH = "/wearable-logging"
    const val WEAR_DATA = "WEAR_DATA"
    const val WEAR_DATE_TIME = "WEAR_DATE_TIME"
    const val WEAR_DATA_CLEARED = "WEAR_DATA_CLEARED"
    const val WEAR_LOGGING_CAPABILITY = "logging"
    const val WEAR_LOGGING_DEVICE_ID = "WEAR_LOGGING_DEVICE_ID"
    const val WEAR_LOGGING_MANUFACTURER = "WEAR_LOGGING_MANUFACTURER"
    const val WEAR_LOGGING_MODEL = "WEAR_LOGGING_MODEL"
    const val WEAR_LOGGING_OPERATING_SYSTEM = "WEAR_LOGGING_OPERATING_SYSTEM"
    const val WEAR_LOGGING_VERSION = "WEAR_LOGGING_VERSION"
    /**
     * This value is a readable phrase, unlike the upper-case key names around it.
     */
    const val WEAR_LOGGING_REQUESTING_DATA = "Requesting Data"
    const val WEAR_ERROR_RESPONSE = "WEAR_ERROR_RESPONSE"
    const val WEAR_SERVICE  = "WEAR_SERVICE"
    /**
     * DataMapParcelableUtils stores the marshalled appointment bytes under this key.
     */
    const val WEAR_APPOINTMENTS_LIST= "WEAR_APPOINTMENTS_LIST"
}
