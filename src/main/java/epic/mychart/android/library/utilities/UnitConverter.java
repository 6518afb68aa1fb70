package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.locales.Region;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationUnit;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Utility class for performing conversions between different units of measurement.
 */
public class UnitConverter {

    /**
     * Private constructor for UnitConverter.
     */
    private UnitConverter() {
        // Prevent instantiation of UnitConverter class since it only contains static functions
    }

    /**
     * Factor to convert kilograms to ounces (1 kg = 35.27396 oz.)
     */
    private static final double KILOGRAMS_TO_OUNCES_FACTOR = 35.27396;

    /**
     * Factor to convert ounces to grams (1 oz. = 28.3495 g)
     */
    private static final double OUNCES_TO_GRAMS_FACTOR = 28.3495;

    /**
     * Factor to convert kilograms to pounds (1 kg = 2.20462 lbs)
     */
    private static final double KILOGRAMS_TO_POUNDS_FACTOR = 2.20462;
    /**
     * Factor to convert meters to feet (1 m = 3.28084 ft.)
     */
    private static final double METERS_TO_FEET_FACTOR = 3.28084;

    /**
     * Factor to convert meters to inches (1 m = 39.3701 in.)
     */
    private static final double METERS_TO_INCHES_FACTOR = 39.3701;

    /**
     * Factor for fahrenheit to celsius (1 Fahrenheit = (F - 32) * (0.5555555556)
     */
    private static final double FAHRENHEIT_TO_CENTIGRADE_FACTOR = .5555555555555556;

    /**
     * Factor for Celsius to Fahrenheit (1 Celsius = ((9/5) * C) + 32)
     */
    private static final double CENTIGRADE_TO_FAHRENHEIT_FACTOR = 1.8;

    /**
     * Factor for litres to fluid ounces (1 litre = 33.814 fluid ounces)
     */
    private static final double LITRES_TO_FLUID_OUNCES_FACTOR = 33.814;

    /**
     * Factor to convert inches to centimeters (1 in. = 2.54 cm)
     */
    private static final double INCHES_TO_CENTIMETERS_FACTOR = 2.54;


    /**
     * Converts from a temperature in Fahrenheit to Celsius
     *
     * @param fahrenheitTemp The temperature in Fahrenheit to convert
     * @return The temperature in Celsius
     */
    public static double fahrenheitToCelsius(double fahrenheitTemp) {
        // For example, 98.6 °F gives 66.6 × 5/9 = 37.0 °C.
        return (fahrenheitTemp - 32) * FAHRENHEIT_TO_CENTIGRADE_FACTOR;
    }

    /**
     * Converts from a temperature in Celsius to Fahrenheit
     *
     * @param celsiusTemp The temperature in Celsius to convert
     * @return The temperature in Fahrenheit
     */
    public static double celsiusToFahrenheit(double celsiusTemp) {
        // For example, 37 °C gives 1.8 × 37 + 32 = 98.6 °F.
        return CENTIGRADE_TO_FAHRENHEIT_FACTOR * celsiusTemp + 32;
    }

    /**
     * Converts a given temperature from US units (F) into the current unit
     * based on the current locale.
     * The units are appended to the temperature in the correct order.
     *
     * @param temp Temperature in Fahrenheit
     * @return The temperature with the correct units and any desired formatting
     */
    public static String formatTemperature(String temp) {
        // Null, empty or blank input is returned as it is, with no unit added.
        if (StringUtils.isNullOrWhiteSpace(temp)) {
            return temp;
        }

        // Compares by reference, so this works only if Region hands out a single shared instance
        // for the United States.
        if (LocaleUtil.getCurrentPELocale().getRegion() == Region.getUnitedStates()) {
            // In the United States region the input text is kept exactly as given, with no parsing
            // or rounding; only the degree suffix is added.
            return temp + "\u02daF";
        } else {
            // Parsing throws NumberFormatException for text that is not a number. For example,
            // "100.4" gives 38 °C.
            double tempC = (Double.parseDouble(temp) - 32) * 5.0 / 9.0;
            Locale defLocale = Locale.getDefault();
            // DecimalFormat picks its separators from the default locale when it is constructed,
            // so the default is swapped for the formatter locale around that construction. The
            // swap is process-wide and is not restored if an exception is thrown in between.
            Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
            // "0.#" keeps at most one decimal and drops a trailing zero, so 37.0 prints as "37".
            String tempString = (new DecimalFormat("0.#")).format(tempC) + "\u02daC";
            Locale.setDefault(defLocale);
            return tempString;
        }
    }

    /**
     * Converts a reading from some unit of measure to the desired unit of measure.
     *
     * @param reading The reading to convert.
     * @param inputUnit The input unit of measure.
     * @param desiredUnit The unit of measure for the desired output.
     *
     * @return The converted reading.
     */
    public static double convertReading(double reading,
                                        HealthObservationUnit inputUnit,
                                        FlowsheetReadingUnit desiredUnit){
        // Unit pairs that are not listed, including converting a unit to itself, return the
        // reading unchanged, with no error.
        switch (inputUnit) {
            case MDC_DIM_KILO_G:
                if (desiredUnit == FlowsheetReadingUnit.Ounce) {
                    reading = UnitConverter.kilogramsToOunces(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Pound) {
                    reading = UnitConverter.kilogramsToPounds(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Gram) {
                    reading *= 1000;
                } else if (desiredUnit == FlowsheetReadingUnit.Milligram) {
                    reading *= Math.pow(10,6);
                } else if (desiredUnit == FlowsheetReadingUnit.Microgram) {
                    reading *= Math.pow(10,9);
                }
                break;
            case MDC_DIM_G:
                if (desiredUnit == FlowsheetReadingUnit.Ounce) {
                    reading = UnitConverter.gramsToOunces(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Pound) {
                    // Pounds are computed as ounces divided by 16. For example, 453.6 g gives
                    // about 16.0 oz, which gives 1.0 lb.
                    reading = UnitConverter.gramsToOunces(reading);
                    reading /= 16;
                } else if (desiredUnit == FlowsheetReadingUnit.Kilogram) {
                    reading /= 1000;
                } else if (desiredUnit == FlowsheetReadingUnit.Milligram) {
                    reading *= 1000;
                } else if (desiredUnit == FlowsheetReadingUnit.Microgram) {
                    reading *= Math.pow(10,6);
                }
                break;
            case MDC_DIM_MILLI_G:
                if (desiredUnit == FlowsheetReadingUnit.Ounce) {
                    // Milligrams are first scaled to grams, because gramsToOunces expects grams.
                    reading = UnitConverter.gramsToOunces(reading/1000);
                } else if (desiredUnit == FlowsheetReadingUnit.Pound) {
                    reading = UnitConverter.gramsToOunces(reading/1000);
                    reading /= 16;
                } else if (desiredUnit == FlowsheetReadingUnit.Kilogram) {
                    reading /= Math.pow(10,6);
                } else if (desiredUnit == FlowsheetReadingUnit.Gram) {
                    reading /= 1000;
                } else if (desiredUnit == FlowsheetReadingUnit.Microgram) {
                    reading *= 1000;
                }
                break;
            case MDC_DIM_OZ:
                if (desiredUnit == FlowsheetReadingUnit.Pound) {
                    reading /= 16;
                } else if (desiredUnit == FlowsheetReadingUnit.Gram) {
                    reading = UnitConverter.ouncesToGrams(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Milligram) {
                    reading = UnitConverter.ouncesToGrams(reading);
                    reading *= 1000;
                } else if (desiredUnit == FlowsheetReadingUnit.Microgram) {
                    reading = UnitConverter.ouncesToGrams(reading);
                    reading *= Math.pow(10,6);
                } else if (desiredUnit == FlowsheetReadingUnit.Kilogram) {
                    reading = UnitConverter.ouncesToGrams(reading);
                    reading /= 1000;
                }
                break;
            case MDC_DIM_LB:
                if (desiredUnit == FlowsheetReadingUnit.Ounce) {
                    reading *= 16;
                } else if (desiredUnit == FlowsheetReadingUnit.Gram) {
                    // Pounds go through ounces first (×16) before grams. For example, 1 lb gives
                    // 16 oz, which gives about 453.6 g.
                    reading = UnitConverter.ouncesToGrams(reading*16);
                } else if (desiredUnit == FlowsheetReadingUnit.Milligram) {
                    reading = UnitConverter.ouncesToGrams(reading*16);
                    reading *= 1000;
                } else if (desiredUnit == FlowsheetReadingUnit.Microgram) {
                    reading = UnitConverter.ouncesToGrams(reading*16);
                    reading *= Math.pow(10,6);
                } else if (desiredUnit == FlowsheetReadingUnit.Kilogram) {
                    reading = UnitConverter.ouncesToGrams(reading*16);
                    reading /= 1000;
                }
                break;
            case MDC_DIM_X_M:
                if (desiredUnit == FlowsheetReadingUnit.Foot) {
                    reading = UnitConverter.metersToFeet(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Inch) {
                    // Meters are scaled to centimeters, so the inch conversion uses the exact 2.54
                    // factor rather than METERS_TO_INCHES_FACTOR.
                    reading = UnitConverter.centimetersToInches(reading*100);
                } else if (desiredUnit == FlowsheetReadingUnit.Mile) {
                    reading = UnitConverter.metersToMiles(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Centimeter) {
                    reading = UnitConverter.metersToCentimeters(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Kilometer) {
                    reading /= 1000;
                }
                break;
            case MDC_DIM_CENTI_M:
                if (desiredUnit == FlowsheetReadingUnit.Meter) {
                    reading /= 100;
                } else if (desiredUnit == FlowsheetReadingUnit.Foot) {
                    reading /= 100;
                    reading = UnitConverter.metersToFeet(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Inch) {
                    reading = UnitConverter.centimetersToInches(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Mile) {
                    reading /= 100;
                    reading = UnitConverter.metersToMiles(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Kilometer) {
                    // 1 km is 100,000 cm.
                    reading /= 100000;
                }
                break;
            case MDC_DIM_INCH:
                if (desiredUnit == FlowsheetReadingUnit.Centimeter) {
                    reading = UnitConverter.inchesToCentimeters(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Meter) {
                    reading = UnitConverter.inchesToCentimeters(reading);
                    reading /= 100;
                } else if (desiredUnit == FlowsheetReadingUnit.Foot) {
                    reading /= 12;
                } else if (desiredUnit == FlowsheetReadingUnit.Mile) {
                    // 1 mile is 63,360 inches, which is 5,280 ft × 12.
                    reading /= 63360;
                } else if (desiredUnit == FlowsheetReadingUnit.Kilometer) {
                    reading = UnitConverter.inchesToCentimeters(reading);
                    reading /= 100000;
                }
                break;
            case MDC_DIM_FOOT:
                if (desiredUnit == FlowsheetReadingUnit.Inch) {
                    reading *= 12;
                } else if (desiredUnit == FlowsheetReadingUnit.Mile) {
                    reading /= 5280;
                } else if (desiredUnit == FlowsheetReadingUnit.Centimeter) {
                    // Feet go through inches (×12) and then the exact 2.54 factor. For example, 1
                    // ft gives 30.48 cm.
                    reading = UnitConverter.inchesToCentimeters(12*reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Meter) {
                    reading = UnitConverter.inchesToCentimeters(12*reading);
                    reading /= 100;
                } else if (desiredUnit == FlowsheetReadingUnit.Kilometer) {
                    reading = UnitConverter.inchesToCentimeters(12*reading);
                    reading /= 100000;
                }
                break;
            case MDC_DIM_FAHR:
                if (desiredUnit == FlowsheetReadingUnit.DegreesCelsius) {
                    reading = UnitConverter.fahrenheitToCelsius(reading);
                }
                break;
            case MDC_DIM_DEGC:
                if (desiredUnit == FlowsheetReadingUnit.DegreesFahrenheit) {
                    reading = UnitConverter.celsiusToFahrenheit(reading);
                }
                break;
            case MDC_DIM_L:
                if (desiredUnit == FlowsheetReadingUnit.FluidOunce) {
                    reading = UnitConverter.litersToFluidOunces(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Milliliter) {
                    reading *= 1000;
                }
                break;
            case MDC_DIM_MILLI_L:
                if (desiredUnit == FlowsheetReadingUnit.FluidOunce) {
                    // Milliliters are first scaled to liters, because the fluid ounce factor is
                    // per liter.
                    reading /= 1000;
                    reading = UnitConverter.litersToFluidOunces(reading);
                } else if (desiredUnit == FlowsheetReadingUnit.Liter) {
                    reading /= 1000;
                }
                break;
            case MDC_DIM_MILLI_MOLE_PER_L:
                if (desiredUnit == FlowsheetReadingUnit.MilligramsPerDeciliter) {
                    // This uses the fixed 18.0182 factor. For example, 5.5 mmol/L gives about 99.1
                    // mg/dL.
                    reading = UnitConverter.millimolesToMilligrams(reading);
                }
                break;
            case MDC_DIM_MILLI_G_PER_DL:
                if (desiredUnit == FlowsheetReadingUnit.MillimolesPerLiter) {
                    reading = UnitConverter.milligramsToMillimoles(reading);
                }
                break;
            default:
                break;
        }
        return reading;
    }

    /**
     * converts kilograms to ounces
     *
     * @param kilograms weight in kilograms
     * @return weight in ounces
     */
    public static double kilogramsToOunces(double kilograms) {
        return kilograms * KILOGRAMS_TO_OUNCES_FACTOR;
    }

    /**
     * converts ounces to grams
     *
     * @param ounces weight in ounces
     * @return weight in grams
     */
    public static double ouncesToGrams(double ounces) {
        return ounces * OUNCES_TO_GRAMS_FACTOR;
    }

    /**
     * converts grams to ounces
     *
     * @param grams weight in gram
     * @return weight in ounces
     */
    public static double gramsToOunces(double grams) {
        return grams / OUNCES_TO_GRAMS_FACTOR;
    }

    /**
     * Converts kilograms to pounds
     *
     * @param kilograms weight in kilograms
     * @return weight in pounds
     */
    public static double kilogramsToPounds(double kilograms) { return kilograms * KILOGRAMS_TO_POUNDS_FACTOR; }

    /**
     * converts meters to feet
     *
     * @param meters distance in meters
     * @return distance in feet
     */
    public static double metersToFeet(double meters) {
        return meters * METERS_TO_FEET_FACTOR;
    }

    /**
     * converts meters to inches
     *
     * @param meters distance in meters
     * @return distance in inches
     */
    public static double metersToInches(double meters) {
        return meters * METERS_TO_INCHES_FACTOR;
    }

    /**
     * converts millimeters to meters
     *
     * @param milli value in thousandths of the unit
     * @return value in the unit
     */
    public static double milliToUnit(double milli) { return milli/1000; }

    /**
     * Converts inches to centimeters
     * @param inches distance in inches
     * @return centimeters
     */
    public static double inchesToCentimeters(double inches) {
        return inches * INCHES_TO_CENTIMETERS_FACTOR;
    }

    /**
     * Converts centimeters to inches
     * @param centimeters distance in centimeters
     * @return inches
     */
    public static double centimetersToInches(double centimeters) {
        return centimeters / INCHES_TO_CENTIMETERS_FACTOR;
    }

    /**
     * converts liters to fluid ounces
     *
     * @param litres volume in litres
     * @return volume in fluid ounces
     */
    public static double litersToFluidOunces(double litres) {
        return litres * LITRES_TO_FLUID_OUNCES_FACTOR;
    }

    /**
     * converts milligrams per deciliter to millimoles per liter
     *
     * @param milligramsPerDeciliter value in milligrams per deciliter
     * @return millimoles per liter
     */
    public static double milligramsToMillimoles (double milligramsPerDeciliter) {
        // The fixed 18.0182 divisor. For example, 100 mg/dL gives about 5.55 mmol/L.
        return milligramsPerDeciliter / 18.0182;
    }

    /**
     * converts millimoles per liter to milligrams per deciliter
     *
     * @param millimolesPerLiter value in millimoles per liter
     * @return milligrams per deciliter
     */
    public static double millimolesToMilligrams(double millimolesPerLiter) {
        return millimolesPerLiter * 18.0182;
    }

    /**
     * converts meters to centimeters
     *
     * @param meters distance in meters
     * @return centimeters
     */
    public static double metersToCentimeters (double meters) {
        return meters * 100.0;
    }

    /**
     * converts meters to miles
     *
     * @param meters distance in meters
     * @return miles
     */
    public static double metersToMiles(double meters) {
        // For example, 1609.34 m gives about 1.0 mile.
        return meters * .000621371;
    }
}
