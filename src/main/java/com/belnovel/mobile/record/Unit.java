package com.belnovel.mobile.record;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The units a record's values are given in, with conversions between those of one kind.
 */
public final class Unit {
    private Unit() {
    }

    public enum Weight {
        Kilograms("kg", BigDecimal.ONE),
        Pounds("lb", new BigDecimal("0.45359237")),
        Stones("st", new BigDecimal("6.35029318"));

        private final String symbol;
        /** The unit's size in kilograms. */
        private final BigDecimal kilograms;

        Weight(String symbol, BigDecimal kilograms) {
            this.symbol = symbol;
            this.kilograms = kilograms;
        }

        /** Converts a value in this unit to the target unit: 70 kg gives 154.32... lb. */
        public BigDecimal convert(BigDecimal value, Weight target) {
            if (this == target) return value;
            return value.multiply(kilograms).divide(target.kilograms, MathContext.DECIMAL64);
        }

        @NonNull
        @Override
        public String toString() {
            return symbol;
        }
    }

    public enum Temperature {
        Celsius("°C"),
        Fahrenheit("°F");

        private final String symbol;

        Temperature(String symbol) {
            this.symbol = symbol;
        }

        /** Converts a value in this unit to the target unit: 36.6 °C gives 97.88 °F. */
        public BigDecimal convert(BigDecimal value, Temperature target) {
            if (this == target) return value;
            BigDecimal nine = new BigDecimal(9);
            BigDecimal five = new BigDecimal(5);
            BigDecimal thirtyTwo = new BigDecimal(32);
            if (target == Fahrenheit) {
                return value.multiply(nine).divide(five, MathContext.DECIMAL64).add(thirtyTwo);
            }
            return value.subtract(thirtyTwo).multiply(five).divide(nine, MathContext.DECIMAL64);
        }

        @NonNull
        @Override
        public String toString() {
            return symbol;
        }
    }

    /** Glucose concentration: MGDL mg/dL, and the Bluetooth glucose service's kg/L and mol/L. */
    public enum Glucose {
        MGDL("mg/dL", BigDecimal.ONE),
        KGL("kg/L", new BigDecimal("100000")),
        MOLL("mol/L", new BigDecimal("18015.6"));

        private final String symbol;
        /** The unit's size in mg/dL (glucose is 180.156 g/mol). */
        private final BigDecimal mgdl;

        Glucose(String symbol, BigDecimal mgdl) {
            this.symbol = symbol;
            this.mgdl = mgdl;
        }

        public BigDecimal convert(BigDecimal value, Glucose target) {
            if (this == target) return value;
            return value.multiply(mgdl).divide(target.mgdl, MathContext.DECIMAL64);
        }

        @NonNull
        @Override
        public String toString() {
            return symbol;
        }
    }
}
