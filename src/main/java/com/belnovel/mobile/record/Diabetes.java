package com.belnovel.mobile.record;

import androidx.annotation.Nullable;

import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * A blood glucose reading, kept in mg/dL, with its relation to a meal, whether the meter found it
 * out of range, and an event (exercise, medication) that went with it.
 */
public class Diabetes extends Record {
    public enum MealRelationship { NONE, BEFORE, AFTER, FASTING, RANDOM }

    public enum OutOfRange { IN_RANGE, HIGH, LOW }

    public enum Event { EXERCISE, MEDICATION }

    private BigDecimal bloodGlucose;
    private MealRelationship mealRelationship;
    private OutOfRange outOfRange = OutOfRange.IN_RANGE;
    private Event event;

    public Diabetes(@Nullable Peripheral peripheral) {
        super("diabetes", peripheral);
    }

    /** The blood glucose in mg/dL. */
    public BigDecimal getBloodGlucose() { return bloodGlucose; }

    /** Stores the blood glucose in mg/dL, converting from the given unit. */
    public void setBloodGlucoseWithUnit(BigDecimal bloodGlucose, Unit.Glucose unit) {
        this.bloodGlucose = unit.convert(bloodGlucose, Unit.Glucose.MGDL);
    }

    public MealRelationship getMealRelationship() { return mealRelationship; }
    public void setMealRelationship(MealRelationship mealRelationship) { this.mealRelationship = mealRelationship; }
    public OutOfRange getOutOfRange() { return outOfRange; }
    public void setOutOfRange(OutOfRange outOfRange) { this.outOfRange = outOfRange; }
    public Event getEvent() { return event; }
    public void setEvent(Event event) { this.event = event; }
}
