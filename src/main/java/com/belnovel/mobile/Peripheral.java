package com.belnovel.mobile;

import androidx.annotation.NonNull;

/**
 * A health device model the SDK supports: its ID, its kind and who makes it.
 */
public abstract class Peripheral {
    /** The kinds of reading a peripheral gives. */
    public enum PeripheralType {
        None,
        BloodPressure,
        WeightScale,
        GlucoseMeter,
        PulseOximeter,
        Thermometer,
        HeartRate,
        INRMeter
    }

    public abstract int getPeripheralID();

    @NonNull
    public abstract PeripheralType getType();

    @NonNull
    public abstract String getManufacturer();

    @NonNull
    public abstract String getModel();
}
