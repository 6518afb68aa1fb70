/*
 * Holds one vital-signs reading as the "biometrics" record type, each value a BigDecimal that
 * stays null until its setter runs. Every value but temperature is stored as given. Temperature
 * can only be set through the unit-taking setter, which normalises it to Celsius through
 * Unit.Temperature.convert.
 */
package com.belnovel.mobile.record;

import androidx.annotation.Nullable;

import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * Vital signs: blood pressure, heart rate, SpO2, temperature (kept in Celsius) and INR.
 */
public class Biometrics extends Record {
    /**
     * Pressures and heart rates carry no unit and are stored exactly as the caller passes them.
     */
    private BigDecimal systolic;
    private BigDecimal diastolic;
    private BigDecimal meanArterialPressure;
    private BigDecimal restingHeartrate;
    private BigDecimal maxHeartRate;
    private BigDecimal minHeartRate;
    private BigDecimal medianHeartRate;
    private BigDecimal spo2;
    private BigDecimal temperature;
    private BigDecimal inr;

    public Biometrics(@Nullable Peripheral peripheral) {
        // The record type string is fixed here; the base class keeps only the peripheral's ID, or
        // null when there is no peripheral.
        super("biometrics", peripheral);
    }

    public BigDecimal getSystolic() { return systolic; }
    public void setSystolic(BigDecimal systolic) { this.systolic = systolic; }
    public BigDecimal getDiastolic() { return diastolic; }
    public void setDiastolic(BigDecimal diastolic) { this.diastolic = diastolic; }
    public BigDecimal getMeanArterialPressure() { return meanArterialPressure; }
    public void setMeanArterialPressure(BigDecimal meanArterialPressure) { this.meanArterialPressure = meanArterialPressure; }
    public BigDecimal getRestingHeartrate() { return restingHeartrate; }
    public void setRestingHeartrate(BigDecimal restingHeartrate) { this.restingHeartrate = restingHeartrate; }
    public BigDecimal getMaxHeartRate() { return maxHeartRate; }
    public void setMaxHeartRate(BigDecimal maxHeartRate) { this.maxHeartRate = maxHeartRate; }
    public BigDecimal getMinHeartRate() { return minHeartRate; }
    public void setMinHeartRate(BigDecimal minHeartRate) { this.minHeartRate = minHeartRate; }
    public BigDecimal getMedianHeartRate() { return medianHeartRate; }
    public void setMedianHeartRate(BigDecimal medianHeartRate) { this.medianHeartRate = medianHeartRate; }
    public BigDecimal getSpo2() { return spo2; }
    public void setSpo2(BigDecimal spo2) { this.spo2 = spo2; }
    public BigDecimal getInr() { return inr; }
    public void setInr(BigDecimal inr) { this.inr = inr; }

    /** The temperature in Celsius. */
    public BigDecimal getTemperature() { return temperature; }

    /** Stores the temperature in Celsius, converting from the given unit. */
    public void setTemperatureWithUnit(BigDecimal temperature, Unit.Temperature unit) {
        // Fahrenheit input goes through (F - 32) × 5 / 9 in DECIMAL64, so 98.6 gives 37. Celsius
        // input is returned unchanged, so a null Celsius temperature is stored as null, while a
        // null Fahrenheit value or a null unit throws NullPointerException.
        this.temperature = unit.convert(temperature, Unit.Temperature.Celsius);
    }
}
