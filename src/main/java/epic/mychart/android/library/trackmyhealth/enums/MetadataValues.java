/*
 * Defines the recognized metadata keys and the value sets used for several of them, with each enum
 * carrying the string that appears in metadata. StrictMetadataKey and the meal-time, insulin and
 * VO2 max enums store integer codes as decimal strings, while LooseMetadataKey and the remaining
 * enums store readable text. Every enum's toString returns that stored string, and its getEnum
 * finds a constant by comparing that string case-insensitively. getLocalizedValue pairs a
 * StrictMetadataKey with a raw value string and maps the meal-time, insulin and VO2 max codes to
 * display text from the app's string resources.
 */
package epic.mychart.android.library.trackmyhealth.enums;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;

/**
 * A class containing enums for known metadata keys and enums for each key's values.
 */
public class MetadataValues {

    // Always return null for unrecognized enum values.

    public enum StrictMetadataKey {
        /**
         * Keys are identified by integer codes kept as strings; no constant uses 4, so
         * getEnum("4") returns null like any other unknown code.
         */
        UUID (1),
        BloodGlucoseMealTime (2),
        InsulinDeliveryReason (3),
        VO2MaxTestType (5),
        ManuallyEntered (6),
        SourceDeviceUUID (7),
        SourceDeviceName (8);

        private final String stringValue;

        /**
         * Converting the code once with String.valueOf lets toString and getEnum work purely on
         * strings, e.g. ManuallyEntered holds "6".
         */
        StrictMetadataKey(int stringValue) {
            this.stringValue = String.valueOf(stringValue);
        }

        @Nullable
        public static StrictMetadataKey getEnum(String value) {
            // Compares against the stored code, not the constant name, so getEnum("2") yields
            // BloodGlucoseMealTime while getEnum("BloodGlucoseMealTime") yields null; a null
            // argument matches nothing because equalsIgnoreCase(null) is false.
            for (StrictMetadataKey metadataKey : StrictMetadataKey.values()) {
                if (metadataKey.toString().equalsIgnoreCase(value)) {
                    return metadataKey;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Values for the BloodGlucoseMealTime key, coded 1 to 3; getLocalizedValue compares a raw
     * value against these codes.
     */
    public enum BloodGlucoseMealTime {
        Preprandial (1),
        Postprandial  (2),
        Fasting  (3);

        private final String stringValue;

        BloodGlucoseMealTime(int stringValue) {
            this.stringValue = String.valueOf(stringValue);
        }

        @Nullable
        public static BloodGlucoseMealTime getEnum(String value) {
            for (BloodGlucoseMealTime mealTime : BloodGlucoseMealTime.values()) {
                if (mealTime.toString().equalsIgnoreCase(value)) {
                    return mealTime;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Values for the InsulinDeliveryReason key, coded "1" and "2" and resolved only by the exact
     * code string.
     */
    public enum InsulinDeliveryReason {
        Basal (1),
        Bolus  (2);

        private final String stringValue;

        InsulinDeliveryReason(int stringValue) {
            this.stringValue = String.valueOf(stringValue);
        }

        @Nullable
        public static InsulinDeliveryReason getEnum(String value) {
            for (InsulinDeliveryReason reason : InsulinDeliveryReason.values()) {
                if (reason.toString().equalsIgnoreCase(value)) {
                    return reason;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Values for the VO2MaxTestType key; like the other coded enums, toString gives the digit and
     * getEnum returns null for anything outside 1 to 3.
     */
    public enum VO2MaxTestType {
        MaxExercise (1),
        PredictionSubMaxExercise  (2),
        PredictionNonExercise  (3);

        private final String stringValue;

        VO2MaxTestType(int stringValue) {
            this.stringValue = String.valueOf(stringValue);
        }

        @Nullable
        public static VO2MaxTestType getEnum(String value) {
            for (VO2MaxTestType testType : VO2MaxTestType.values()) {
                if (testType.toString().equalsIgnoreCase(value)) {
                    return testType;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Keys identified by text; the stored text can differ from the constant name, as
     * ExternalSourceName is written "SourceName" and HealthDeviceSubSpecializations is written in
     * the singular.
     */
    public enum LooseMetadataKey {
        OriginalSource("OriginalSource"),
        ExternalSourceName("SourceName"),
        NetworkType("NetworkType"),
        EnabledRows("EnabledRows"),
        RecordingMethod("RecordingMethod"),
        SourceDeviceManufacturer("SourceDeviceManufacturer"),
        SourceDeviceModel("SourceDeviceModel"),
        SourceDeviceType("SourceDeviceType"),
        HealthDeviceSpecialization("HealthDeviceSpecialization"),
        HealthDeviceSubSpecializations("HealthDeviceSubSpecialization"),
        TimeSyncSource("TimeSyncSource"),
        FromCurrentTimeline("FromCurrentTimeline");

        private final String value;

        LooseMetadataKey(String value) {
            this.value = value;
        }

        @Nullable
        public static LooseMetadataKey getEnum(String value) {
            for (LooseMetadataKey key : LooseMetadataKey.values()) {
                // Matching ignores case, so "sourcename" resolves to ExternalSourceName, but the
                // constant name "ExternalSourceName" itself does not match and returns null.
                if (key.toString().equalsIgnoreCase(value)) {
                    return key;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Text values include spaces, so a lookup must supply the full phrase such as "wifi and
     * cellular"; "WiFiAndCellular" returns null.
     */
    public enum NetworkType {
        WiFiOnly ("WiFi Only"),
        WiFiAndCellular ("WiFi and Cellular");

        private final String value;

        NetworkType(String value) {
            this.value = value;
        }

        @Nullable
        public static NetworkType getEnum(String value) {
            for (NetworkType networkType : NetworkType.values()) {
                if (networkType.toString().equalsIgnoreCase(value)) {
                    return networkType;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Text values for a recording method; getEnum accepts any letter case of the full phrase, e.g.
     * "MANUAL ENTRY" gives ManualEntry.
     */
    public enum RecordingMethod {
        ActivelyRecorded ("Actively recorded"),
        AutomaticallyRecorded ("Automatically recorded"),
        ManualEntry ("Manual entry");

        private final String value;

        RecordingMethod(String value) {
            this.value = value;
        }

        @Nullable
        public static RecordingMethod getEnum(String value) {
            for (RecordingMethod recordingMethod : RecordingMethod.values()) {
                if (recordingMethod.toString().equalsIgnoreCase(value)) {
                    return recordingMethod;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Device kinds as display-style text; HeadMounted, FitnessBand, ChestStrap and SmartDisplay
     * are stored with spaces and a lower-case second word.
     */
    public enum DeviceType {
        Watch ("Watch"),
        Phone ("Phone"),
        Scale ("Scale"),
        Ring ("Ring"),
        HeadMounted ("Head mounted"),
        FitnessBand ("Fitness band"),
        ChestStrap ("Chest strap"),
        SmartDisplay ("Smart display");

        private final String value;

        DeviceType(String value) {
            this.value = value;
        }

        @Nullable
        public static DeviceType getEnum(String value) {
            for (DeviceType deviceType : DeviceType.values()) {
                if (deviceType.toString().equalsIgnoreCase(value)) {
                    return deviceType;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }


    /**
     * Source names stored as text with spaces, e.g. "Health Connect"; getEnum returns null for any
     * name not among these three.
     */
    public enum ExternalSourceName {
        GoogleFit ("Google Fit"),
        HealthConnect ("Health Connect"),
        BluetoothLowEnergy ("Bluetooth Low Energy");

        private final String value;

        ExternalSourceName(String value) {
            this.value = value;
        }

        @Nullable
        public static ExternalSourceName getEnum(String value) {
            for (ExternalSourceName externalSourceName : ExternalSourceName.values()) {
                if (externalSourceName.toString().equalsIgnoreCase(value)) {
                    return externalSourceName;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Returns display text for a coded value, or null when either argument is null, the key is not
     * one of the three coded-value keys, or the value matches none of that key's codes.
     */
    public static String getLocalizedValue(Context context, StrictMetadataKey key, String value) {
        // Required before the switch, since switching on a null enum throws NullPointerException.
        if (key == null || value == null) {
            return null;
        }

        // Keys such as UUID or SourceDeviceName have no case here and go straight to the final
        // return.
        switch (key) {
            case BloodGlucoseMealTime :
                // Uses case-sensitive equals against the code string; for example, key
                // BloodGlucoseMealTime with value "2" returns the after-meal resource string,
                // while "4" matches nothing.
                if (value.equals(MetadataValues.BloodGlucoseMealTime.Preprandial.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_before_meal);
                } else if (value.equals(MetadataValues.BloodGlucoseMealTime.Postprandial.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_after_meal);
                } else if (value.equals(MetadataValues.BloodGlucoseMealTime.Fasting.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_fasting);
                }

                // An unmatched value leaves the switch here instead of falling into the next
                // case's comparisons.
                break;
            case InsulinDeliveryReason:
                if (value.equals(MetadataValues.InsulinDeliveryReason.Basal.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_basal);
                } else if (value.equals(MetadataValues.InsulinDeliveryReason.Bolus.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_bolus);
                }

                break;
            case VO2MaxTestType:
                if (value.equals(MetadataValues.VO2MaxTestType.MaxExercise.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_max_exercise_test);
                } else if (value.equals(MetadataValues.VO2MaxTestType.PredictionSubMaxExercise.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_submax_exercise_prediction);
                } else if (value.equals(MetadataValues.VO2MaxTestType.PredictionNonExercise.toString())) {
                    return context.getString(R.string.wp_trackmyhealth_non_exercise_prediction);
                }

                break;
        }

        return null;
    }
}
