/*
 * Precision levels for event times, which Gson reads from the numeric strings "1" through "4".
 */
package com.brivitra.patientengagement.happeningsoon.models;

import com.google.gson.annotations.SerializedName;

public enum TimePrecision {
    @SerializedName("1") EXACT,
    @SerializedName("2") NEARBY,
    @SerializedName("3") TIME_OF_DAY,
    @SerializedName("4") DAY_ONLY
}
