package com.belnovel.mobile.record;

import androidx.annotation.Nullable;

import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * A body weight, kept in kilograms, with the height and BMI a scale may report beside it.
 */
public class Weight extends Record {
    private BigDecimal weight;
    private BigDecimal height;
    private BigDecimal bmi;

    public Weight(@Nullable Peripheral peripheral) {
        super("weight", peripheral);
    }

    /** The weight in kilograms. */
    public BigDecimal getWeight() { return weight; }

    /** Stores the weight in kilograms, converting from the given unit. */
    public void setWeightWithUnit(BigDecimal weight, Unit.Weight unit) {
        this.weight = unit.convert(weight, Unit.Weight.Kilograms);
    }

    public BigDecimal getHeight() { return height; }
    public void setHeight(BigDecimal height) { this.height = height; }
    public BigDecimal getBmi() { return bmi; }
    public void setBmi(BigDecimal bmi) { this.bmi = bmi; }
}
