/*
 * Translates integer health metric codes, all in the 32000 to 32105 range here, into per-source
 * details: display names, default and accepted units, conversions from base units, Google Fit data
 * source ids, scopes and value types, Health Connect record classes and aggregate metrics, icons
 * and Bluetooth support. Each lookup is a `when` on the code, and unknown codes fall back to an
 * empty string, zero, null or false, which callers must handle. The has* checks and
 * isSourceSupported are derived from these tables, so adding a code to getDataSourceId or
 * getRecordClass alone makes that source count as supported. A reading's unit goes through
 * resolveUnit, which picks the server unit or the getUnitForType default, and that unit is then
 * passed to convertValue. The object keeps no state, so call order does not matter.
 */
package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import android.net.Uri

import androidx.annotation.DrawableRes
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.WheelchairPushesRecord

import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitScope
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitValueType
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.UnitConverter

import java.util.Date

import kotlin.reflect.KClass

/**
 * Adapter class that maps our common health metric type codes across different platforms for cross compatibility.
 * The metric type codes are the ones named in [getMetricName].
 */
internal object HealthMetricMapper {

    /**
     * Builds a Google Fitness REST request path for one metric and returns an empty string when
     * getDataSourceId has no entry for the code. Only the 11 codes listed there produce a path.
     */
    @JvmStatic
    fun buildFitnessUrl(healthMetricType: Int, startDate: Date, endDate: Date, pageToken: String?): String{
        // The guard and both branches call getDataSourceId separately, so all three get the same
        // id for a given code.
        return when {
            // A blank data source id means Google Fit has no source for this metric, so no request
            // can be built and the else branch returns an empty string.
            !StringUtils.isNullOrWhiteSpace(getDataSourceId(healthMetricType)) -> {
                // With no page token, the range form is built: each Date's milliseconds get six
                // zeros appended, which multiplies them by one million to give nanoseconds, so
                // 1500 ms becomes "1500000000". A non-blank token switches to the incremental
                // changes form, and Uri.encode escapes the token so it cannot break the query
                // string.
                if(StringUtils.isNullOrWhiteSpace(pageToken)){
                    "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + getDataSourceId(healthMetricType) + "/datasets/" +
                            startDate.time.toString() +
                            "000000-" +
                            endDate.time.toString() + "000000"
                }else{
                    "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + getDataSourceId(healthMetricType) +
                            "/dataPointChanges?pageToken=" + Uri.encode(pageToken)
                }
            }
            else -> ""
        }
    }

    /**
     * Returns the localized display name for a metric code, or an empty string for codes with no
     * entry. Codes 32081 to 32086, 32090 and 32100 are among those absent.
     */
    @JvmStatic
    fun getMetricName(healthMetricType: Int, context: Context): String{
        // Zero is the sentinel for no string resource, and the return statement below relies on it
        // to avoid calling getString with an invalid id.
        val id: Int = when(healthMetricType){
            32000 -> R.string.wp_trackmyhealth_link_row_name_height
            32001 -> R.string.wp_trackmyhealth_link_row_name_weight
            32002 -> R.string.wp_trackmyhealth_link_row_name_lean_body_mass
            32003 -> R.string.wp_trackmyhealth_link_row_name_body_mass_index
            32004 -> R.string.wp_trackmyhealth_link_row_name_body_fat_percentage
            32005 -> R.string.wp_trackmyhealth_link_row_name_pulse
            32006 -> R.string.wp_trackmyhealth_link_row_name_body_temperature
            32007 -> R.string.wp_trackmyhealth_link_row_name_blood_pressure_systolic
            32008 -> R.string.wp_trackmyhealth_link_row_name_blood_pressure_diastolic
            32009 -> R.string.wp_trackmyhealth_link_row_name_respiratory_rate
            32010 -> R.string.wp_trackmyhealth_link_row_name_oxygen_saturation
            32011 -> R.string.wp_trackmyhealth_link_row_name_peripheral_perfusion_index
            32012 -> R.string.wp_trackmyhealth_link_row_name_blood_glucose
            32013 -> R.string.wp_trackmyhealth_link_row_name_electrodermal_activity
            32014 -> R.string.wp_trackmyhealth_link_row_name_blood_alcohol_content
            32015 -> R.string.wp_trackmyhealth_link_row_name_forced_vital_capacity
            32016 -> R.string.wp_trackmyhealth_link_row_name_forced_expiratory_volume
            32017 -> R.string.wp_trackmyhealth_link_row_name_peak_expiratory_flow_rate
            32018 -> R.string.wp_trackmyhealth_link_row_name_steps
            32019 -> R.string.wp_trackmyhealth_link_row_name_distance_total
            32020 -> R.string.wp_trackmyhealth_link_row_name_distance_cycling
            32021 -> R.string.wp_trackmyhealth_link_row_name_resting_calories
            32022 -> R.string.wp_trackmyhealth_link_row_name_active_calories
            32023 -> R.string.wp_trackmyhealth_link_row_name_flights_climbed
            32024 -> R.string.wp_trackmyhealth_link_row_name_number_of_times_fallen
            32025 -> R.string.wp_trackmyhealth_link_row_name_inhaler_uses
            32026 -> R.string.wp_trackmyhealth_link_row_name_dietary_total_fat
            32027 -> R.string.wp_trackmyhealth_link_row_name_dietary_polyunsaturated_fat
            32028 -> R.string.wp_trackmyhealth_link_row_name_dietary_monounsaturated_fat
            32029 -> R.string.wp_trackmyhealth_link_row_name_dietary_saturated_fat
            32030 -> R.string.wp_trackmyhealth_link_row_name_dietary_cholesterol
            32031 -> R.string.wp_trackmyhealth_link_row_name_dietary_sodium
            32032 -> R.string.wp_trackmyhealth_link_row_name_dietary_carbohydrates
            32033 -> R.string.wp_trackmyhealth_link_row_name_dietary_fiber
            32034 -> R.string.wp_trackmyhealth_link_row_name_dietary_sugar
            32035 -> R.string.wp_trackmyhealth_link_row_name_dietary_calories
            32036 -> R.string.wp_trackmyhealth_link_row_name_dietary_protein
            32037 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_a
            32038 -> R.string.wp_trackmyhealth_link_row_name_dietary_thiamin
            32039 -> R.string.wp_trackmyhealth_link_row_name_dietary_riboflavin
            32040 -> R.string.wp_trackmyhealth_link_row_name_dietary_niacin
            32041 -> R.string.wp_trackmyhealth_link_row_name_dietary_pantothenic_acid
            32042 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b6
            32043 -> R.string.wp_trackmyhealth_link_row_name_dietary_biotin
            32044 -> R.string.wp_trackmyhealth_link_row_name_dietary_folic_acid
            32045 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b12
            32046 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_c
            32047 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_d
            32048 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_e
            32049 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_k
            32050 -> R.string.wp_trackmyhealth_link_row_name_dietary_calcium
            32051 -> R.string.wp_trackmyhealth_link_row_name_dietary_iron
            32052 -> R.string.wp_trackmyhealth_link_row_name_dietary_phosphorus
            32053 -> R.string.wp_trackmyhealth_link_row_name_dietary_iodine
            32054 -> R.string.wp_trackmyhealth_link_row_name_dietary_magnesium
            32055 -> R.string.wp_trackmyhealth_link_row_name_dietary_zinc
            32056 -> R.string.wp_trackmyhealth_link_row_name_dietary_selenium
            32057 -> R.string.wp_trackmyhealth_link_row_name_dietary_copper
            32058 -> R.string.wp_trackmyhealth_link_row_name_dietary_manganese
            32059 -> R.string.wp_trackmyhealth_link_row_name_dietary_chromium
            32060 -> R.string.wp_trackmyhealth_link_row_name_dietary_molybdenum
            32061 -> R.string.wp_trackmyhealth_link_row_name_dietary_chloride
            32062 -> R.string.wp_trackmyhealth_link_row_name_dietary_potassium
            32063 -> R.string.wp_trackmyhealth_link_row_name_dietary_caffeine
            // The two insulin delivery codes use string resources outside the link_row_name family
            // that the other codes use.
            32064 -> R.string.wp_trackmyhealth_basal_insulin_delivery
            32065 -> R.string.wp_trackmyhealth_bolus_insulin_delivery
            32066 -> R.string.wp_trackmyhealth_link_row_name_waist_circumference
            32067 -> R.string.wp_trackmyhealth_link_row_name_resting_heart_rate
            32068 -> R.string.wp_trackmyhealth_link_row_name_heart_rate_variability
            32069 -> R.string.wp_trackmyhealth_link_row_name_vo2_max
            32070 -> R.string.wp_trackmyhealth_link_row_name_pushes
            32071 -> R.string.wp_trackmyhealth_link_row_name_wheelchair_distance
            32072 -> R.string.wp_trackmyhealth_link_row_name_swimming_strokes
            32073 -> R.string.wp_trackmyhealth_link_row_name_swimming_distance
            32074 -> R.string.wp_trackmyhealth_link_row_name_downhill_snow_sports_distance
            32075 -> R.string.wp_trackmyhealth_link_row_name_basal_body_temperature
            32076 -> R.string.wp_trackmyhealth_link_row_name_uv_index
            32077 -> R.string.wp_trackmyhealth_link_row_name_headphone_audio_levels
            32078 -> R.string.wp_trackmyhealth_link_row_name_environmental_sound_levels
            32079 -> R.string.wp_trackmyhealth_link_row_name_water
            32080 -> R.string.wp_trackmyhealth_link_row_name_mindful_minutes
            32087 -> R.string.wp_trackmyhealth_link_row_name_toothbrushing
            32088 -> R.string.wp_trackmyhealth_link_row_name_exercise_minutes
            32089 -> R.string.wp_trackmyhealth_link_row_name_stand_minutes
            32091 -> R.string.wp_trackmyhealth_link_row_name_walking_heart_rate_average
            32092 -> R.string.wp_trackmyhealth_link_row_name_irregular_heart_rhythm_event
            32093 -> R.string.wp_trackmyhealth_link_row_name_low_heart_rate_event
            32094 -> R.string.wp_trackmyhealth_link_row_name_high_heart_rate_event
            32095 -> R.string.wp_trackmyhealth_link_row_name_walking_asymmetry
            32096 -> R.string.wp_trackmyhealth_link_row_name_double_support_time
            32097 -> R.string.wp_trackmyhealth_link_row_name_walking_step_length
            32098 -> R.string.wp_trackmyhealth_link_row_name_walking_speed
            32099 -> R.string.wp_trackmyhealth_link_row_name_walking_steadiness
            32101 -> R.string.wp_trackmyhealth_link_row_name_stair_ascent_speed
            32102 -> R.string.wp_trackmyhealth_link_row_name_stair_descent_speed
            32103 -> R.string.wp_trackmyhealth_link_row_name_six_minute_walk
            // 32104 resolves to the same heart rate variability name as 32068, so the two codes
            // show identical labels.
            32104 -> R.string.wp_trackmyhealth_link_row_name_heart_rate_variability
            32105 -> R.string.wp_trackmyhealth_link_row_name_blood_pressure
            else -> 0
        }

        // Looking the string up through the passed Context resolves it in that context's current
        // locale.
        return if( id != 0 ) context.getString(id)
        else ""
    }

    /**
     * Returns the resolved [FlowsheetReadingUnit] for a health metric reading.
     * Validates the given unit against a known allowlist for Google Fit values.
     * Falls back to a hardcoded default unit if the given unit is unrecognized or incompatible.
     */
    @JvmStatic
    fun resolveUnit(
        healthMetricType: Int,
        serverUnit: String?,
        dataSource: FlowsheetReadingExternalSource,
    ): FlowsheetReadingUnit? {
        // A null or unrecognized server unit leaves parsed null, which always sends the code to
        // the default unit below.
        val parsed = FlowsheetReadingUnit.parse(serverUnit)
        // Sources other than Google Fit keep any unit that parses. Google Fit units must also pass
        // isUnitCompatible, which only has allowlists for height, weight, body temperature, blood
        // glucose and total distance. So for Google Fit pulse (32005), even a parsed unit is
        // replaced by the BeatsPerMinute default, while weight (32001) keeps a server unit that
        // parses to Kilogram.
        return if (parsed != null && (dataSource != FlowsheetReadingExternalSource.GOOGLE_FIT || isUnitCompatible(healthMetricType, parsed))) {
            parsed
        } else {
            // Can still return null when getUnitForType has no default for the code, so the result
            // of resolveUnit is nullable.
            getUnitForType(healthMetricType)
        }
    }

    /**
     * Allowlist of units that convertValue can produce for a metric. Each unit listed here has its
     * own branch in the matching convertValue case.
     */
    fun isUnitCompatible(healthMetricType: Int, unit: FlowsheetReadingUnit?): Boolean {
        // Any code not listed returns false, including codes that do have a default unit, such as
        // pulse or oxygen saturation. A null unit is never accepted because it matches no listed
        // value.
        return when (healthMetricType) {
            // height
            32000 ->
                unit == FlowsheetReadingUnit.Meter || unit == FlowsheetReadingUnit.Centimeter ||
                unit == FlowsheetReadingUnit.Foot || unit == FlowsheetReadingUnit.Inch

            // weight
            32001 ->
                unit == FlowsheetReadingUnit.Kilogram || unit == FlowsheetReadingUnit.Ounce || unit == FlowsheetReadingUnit.Pound

            // body temperature
            32006 ->
                unit == FlowsheetReadingUnit.DegreesCelsius || unit == FlowsheetReadingUnit.DegreesFahrenheit

            // blood glucose
            32012 ->
                unit == FlowsheetReadingUnit.MillimolesPerLiter || unit == FlowsheetReadingUnit.MilligramsPerDeciliter

            // total distance
            32019 ->
                unit == FlowsheetReadingUnit.Meter || unit == FlowsheetReadingUnit.Foot ||
                unit == FlowsheetReadingUnit.Kilometer || unit == FlowsheetReadingUnit.Mile

            else -> false
        }
    }

    /**
     * Converts a value from its base unit (meters, kilograms, degrees Celsius, millimoles per liter)
     * to [unit], using the default unit of the metric type when [unit] is null or not handled.
     * Values of other metric types are returned unchanged.
     */
    @JvmStatic
    fun convertValue(healthMetricType: Int, value: Double, unit: FlowsheetReadingUnit?): Double {
        // The else branch of each inner when covers the default unit and null, and also any unit
        // the metric does not handle. Those all fall to the same unit as getUnitForType's default
        // for that code: Inch, Pound, DegreesFahrenheit, MilligramsPerDeciliter and Mile.
        return when (healthMetricType) {
            // height
            32000 -> when (unit) {
                // Branches that return value unchanged are the base units the inputs are assumed
                // to already be in. Converting again here would scale the reading twice.
                FlowsheetReadingUnit.Meter -> value
                FlowsheetReadingUnit.Centimeter -> UnitConverter.metersToCentimeters(value)
                FlowsheetReadingUnit.Foot -> UnitConverter.metersToFeet(value)
                else -> UnitConverter.metersToInches(value) // Inch, null
            }

            // weight
            32001 -> when (unit) {
                FlowsheetReadingUnit.Kilogram -> value
                FlowsheetReadingUnit.Ounce -> UnitConverter.kilogramsToOunces(value)
                else -> UnitConverter.kilogramsToPounds(value) // Pound, null
            }

            // body temperature
            32006 -> when (unit) {
                FlowsheetReadingUnit.DegreesCelsius -> value
                else -> UnitConverter.celsiusToFahrenheit(value) // DegreesFahrenheit, null
            }

            // blood glucose
            32012 -> when (unit) {
                FlowsheetReadingUnit.MillimolesPerLiter -> value
                else -> UnitConverter.millimolesToMilligrams(value) // MilligramsPerDeciliter, null
            }

            // total distance
            32019 -> when (unit) {
                FlowsheetReadingUnit.Meter -> value
                FlowsheetReadingUnit.Foot -> UnitConverter.metersToFeet(value)
                // Kilometers go through UnitConverter.milliToUnit rather than a meters-specific
                // helper, because the input is in meters.
                FlowsheetReadingUnit.Kilometer -> UnitConverter.milliToUnit(value)
                else -> UnitConverter.metersToMiles(value) // Mile, null
            }

            else -> value
        }
    }

    /**
     * Maps a metric code to the Health Connect aggregate metric that sums it over a period. Only
     * steps, total distance, wheelchair pushes and exercise minutes have one; all other codes
     * return null.
     */
    fun getAggregateMetric(healthMetricType: Int): AggregateMetric<*>? {
        return when(healthMetricType){
            32018 -> StepsRecord.COUNT_TOTAL
            32019 -> DistanceRecord.DISTANCE_TOTAL
            32070 -> WheelchairPushesRecord.COUNT_TOTAL
            // Exercise minutes aggregate the total duration of exercise sessions rather than a
            // count or a measured value.
            32088 -> ExerciseSessionRecord.EXERCISE_DURATION_TOTAL
            else -> null
        }
    }

    /**
     * Dispatches the support check to the lookup table of the given source. Any source not named
     * here is reported as unsupported for every metric.
     */
    @JvmStatic
    fun isSourceSupported(healthMetricType: Int, dataSource: FlowsheetReadingExternalSource): Boolean {
        return when (dataSource) {
            FlowsheetReadingExternalSource.GOOGLE_FIT -> hasGoogleFitSource(healthMetricType)
            FlowsheetReadingExternalSource.HEALTH_CONNECT -> hasHealthConnectRecord(healthMetricType)
            // Bluetooth support comes from a hard-coded list rather than a table of records or
            // data sources, so it has to be updated separately.
            FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY -> supportsBluetooth(healthMetricType)
            else -> false
        }
    }

    fun getLabel(healthMetricType: Int, context: Context): String{
        return ""
    }

    /**
     * Default display unit per metric code, used by resolveUnit when the server unit is unusable,
     * and the target of convertValue's fallback branches. Codes not listed return null.
     */
    private fun getUnitForType(healthMetricType: Int): FlowsheetReadingUnit? =
        when (healthMetricType) {

            /*****************************************/
            /** Body Measures                       **/
            /*****************************************/
            32000 -> FlowsheetReadingUnit.Inch // height
            // Lean body mass shares the Pound default with weight, but convertValue has no case
            // for 32002, so its value is not converted.
            32001,
            32002 -> FlowsheetReadingUnit.Pound // weight, lean body mass
            32004, 32010 -> FlowsheetReadingUnit.Percentage // body fat, oxygen saturation
            32067, 32005 -> FlowsheetReadingUnit.BeatsPerMinute // resting heart rate, pulse
            // Systolic, diastolic and the combined blood pressure code all share mmHg.
            32007, 32008,
            32105 -> FlowsheetReadingUnit.MillimetersOfMercury // blood pressure
            32009 -> FlowsheetReadingUnit.BreathsPerMinute // respiratory rate
            32006, 32075 -> FlowsheetReadingUnit.DegreesFahrenheit // body and basal body temperature
            32012 -> FlowsheetReadingUnit.MilligramsPerDeciliter // blood glucose
            32069 -> FlowsheetReadingUnit.MillilitersPerKilogramPerMinute // VO2 max

            /*******************************/
            /** Activity Measures Section **/
            /*******************************/
            32079 -> FlowsheetReadingUnit.Milliliter // water
            32088 -> FlowsheetReadingUnit.Minute // exercise minutes
            32104 -> FlowsheetReadingUnit.Millisecond // heart rate variability

            /*************************/
            /** Nutrition Section    **/
            /*************************/
            // All values are in grams (g) by default
            32026,
            32027,
            32028,
            32029,
            32030,
            32032,
            32033,
            32034,
            32036 -> FlowsheetReadingUnit.Gram

            // All values are in milligrams (mg) by default
            32031,
            32038,
            32039,
            32040,
            32041,
            32042,
            32046,
            32050,
            32051,
            32052,
            32054,
            32055,
            32057,
            32058,
            32061,
            32062,
            32063 -> FlowsheetReadingUnit.Milligram

            // All values are in micrograms (mcg) by default
            32037,
            32043,
            32044,
            32045,
            32047,
            32048,
            32049,
            32053,
            32056,
            32059,
            32060 -> FlowsheetReadingUnit.Microgram

            /*************************/
            /** Counts               */
            /*************************/
            32018,
            32023,
            32070 -> FlowsheetReadingUnit.Count // steps, flights climbed, wheelchair pushes

            /*************************/
            /** Distance             */
            /*************************/
            32019 -> FlowsheetReadingUnit.Mile

            /*************************/
            /** Energy               */
            /*************************/
            32022,
            32035 -> FlowsheetReadingUnit.Kilocalories // active calories, dietary calories

            else -> null
        }


    /**
     * Google Fit data source id per metric code, or an empty string when Google Fit has none. Both
     * buildFitnessUrl and hasGoogleFitSource treat a blank result as no source.
     */
    @JvmStatic
    fun getDataSourceId(healthMetricType: Int): String{
        return when(healthMetricType){
            32000 -> "derived:com.google.height:com.google.android.gms:merge_height"
            32001 -> "derived:com.google.weight:com.google.android.gms:merge_weight"
            32010 -> "derived:com.google.oxygen_saturation:com.google.android.gms:merged"
            32012 -> "derived:com.google.blood_glucose:com.google.android.gms:merged"
            // The combined (32105), systolic (32007) and diastolic (32008) codes read the same
            // blood pressure source, so one dataset serves all three.
            32105 -> "derived:com.google.blood_pressure:com.google.android.gms:merged"
            32018 -> "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps"
            32019 -> "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta"
            32005 -> "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm"
            32006 -> "derived:com.google.body.temperature:com.google.android.gms:merged"
            32007 -> "derived:com.google.blood_pressure:com.google.android.gms:merged"
            32008 -> "derived:com.google.blood_pressure:com.google.android.gms:merged"
            else -> ""
        }
    }

    /**
     * Read permission scope that is needed before fetching a metric from Google Fit. It covers the
     * same 11 codes as getDataSourceId, and any code added there needs an entry here too.
     */
    @JvmStatic
    fun getGoogleFitScope(healthMetricType: Int): GoogleFitScope? {
        return when(healthMetricType){
            32000 -> GoogleFitScope.BODY_READ
            32001 -> GoogleFitScope.BODY_READ
            32010 -> GoogleFitScope.OXYGEN_SATURATION_READ
            32012 -> GoogleFitScope.BLOOD_GLUCOSE_READ
            32105 -> GoogleFitScope.BLOOD_PRESSURE_READ
            32018 -> GoogleFitScope.ACTIVITY_READ
            // Total distance is requested with the location read scope rather than the activity
            // scope that steps use.
            32019 -> GoogleFitScope.LOCATION_READ
            32005 -> GoogleFitScope.HEART_RATE_READ
            32006 -> GoogleFitScope.BODY_TEMPERATURE_READ
            32007 -> GoogleFitScope.BLOOD_PRESSURE_READ
            32008 -> GoogleFitScope.BLOOD_PRESSURE_READ
            else -> null
        }
    }

    /**
     * Tells callers which value field of a Google Fit data point to read for a metric, for the
     * same 11 codes as getDataSourceId.
     */
    @JvmStatic
    fun getGoogleFitValueType(healthMetricType: Int): GoogleFitValueType? {
        return when(healthMetricType){
            32000 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32001 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32010 ->GoogleFitValueType.FLOAT_POINT_VALUE
            32012 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32105 -> GoogleFitValueType.FLOAT_POINT_VALUE
            // Steps is the only code whose points hold an integer value; all the others are read
            // as floating point.
            32018 -> GoogleFitValueType.INTEGER_VALUE
            32019 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32005 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32006 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32007 -> GoogleFitValueType.FLOAT_POINT_VALUE
            32008 -> GoogleFitValueType.FLOAT_POINT_VALUE
            else -> null
        }
    }

    /**
     * Health Connect record type to query for a metric code, or null when Health Connect cannot
     * supply it. hasHealthConnectRecord is derived from this table.
     */
    @JvmStatic
    fun getRecordClass(healthMetricType: Int): KClass<out Record>? {
        return when(healthMetricType){
            32000 -> HeightRecord::class
            32001 -> WeightRecord::class
            32009 -> RespiratoryRateRecord::class
            32010 -> OxygenSaturationRecord::class
            32012 -> BloodGlucoseRecord::class
            32105 -> BloodPressureRecord::class
            32018 -> StepsRecord::class
            32019 -> DistanceRecord::class
            32005 -> HeartRateRecord::class
            32006 -> BodyTemperatureRecord::class
            // Systolic (32007), diastolic (32008) and combined blood pressure (32105) all read
            // BloodPressureRecord, so the caller has to pick the right field.
            32007 -> BloodPressureRecord::class
            32008 -> BloodPressureRecord::class
            32022 -> ActiveCaloriesBurnedRecord::class
            32070 -> WheelchairPushesRecord::class
            32002 -> LeanBodyMassRecord::class
            32023 -> FloorsClimbedRecord::class
            32069 -> Vo2MaxRecord::class
            32104 -> HeartRateVariabilityRmssdRecord::class
            32067 -> RestingHeartRateRecord::class
            32075 -> BasalBodyTemperatureRecord::class
            32004 -> BodyFatRecord::class
            32079 -> HydrationRecord::class
            32088 -> ExerciseSessionRecord::class
            // dietary metric types
            in 32026..32063 -> NutritionRecord::class
            else -> null
        }
    }

    /**
     * Icon for a metric code, or 0 when the code has no icon. Callers must check for 0 before
     * using it as a drawable.
     */
    @DrawableRes
    @JvmStatic
    fun getIconResource(healthMetricType: Int): Int {
        // Explicit codes are matched before the dietary range, and none of them fall inside
        // 32026..32063, so the order of branches does not change any result.
        return when(healthMetricType){
            32018 -> R.drawable.metric_steps
            32019 -> R.drawable.metric_running
            32022 -> R.drawable.metric_flame
            32023 -> R.drawable.metric_stairs
            32069 -> R.drawable.metric_lungs
            32070 -> R.drawable.metric_wheelchair
            32104 -> R.drawable.metric_pulse
            32105 -> R.drawable.metric_bloodpressure
            32000 -> R.drawable.metric_height
            32001 -> R.drawable.metric_weight
            32002 -> R.drawable.metric_weight
            32005 -> R.drawable.metric_pulse
            32006 -> R.drawable.metric_temperature
            32007 -> R.drawable.metric_bloodpressure
            32008 -> R.drawable.metric_bloodpressure
            32009 -> R.drawable.metric_lungs
            32010 -> R.drawable.metric_blooddrop
            32012 -> R.drawable.metric_glucose
            32067 -> R.drawable.metric_pulse
            32075 -> R.drawable.metric_temperature
            32004 -> R.drawable.metric_weight
            32088 -> R.drawable.metric_exercise
            32079 -> R.drawable.metric_water
            // dietary metric types
            in 32026..32063 -> R.drawable.metric_dietary
            else -> 0
        }
    }

    /**
     * A metric counts as available from Google Fit exactly when getDataSourceId returns a
     * non-blank id.
     */
    @JvmStatic
    fun hasGoogleFitSource(healthMetricType: Int): Boolean{
        return !StringUtils.isNullOrWhiteSpace(getDataSourceId(healthMetricType))
    }

    /**
     * A metric counts as available from Health Connect whenever getRecordClass maps it to any
     * record class, including every dietary code.
     */
    @JvmStatic
    fun hasHealthConnectRecord(healthMetricType: Int): Boolean{
        return getRecordClass(healthMetricType) != null
    }

    /**
     * Only true for the four codes that getAggregateMetric maps; all other Health Connect metrics
     * have no aggregate.
     */
    @JvmStatic
    fun hasAggregateMetric(healthMetricType: Int): Boolean{
        return getAggregateMetric(healthMetricType) != null
    }

    /**
     * Fixed list of 15 codes treated as readable over Bluetooth Low Energy; every other code
     * returns false.
     */
    fun supportsBluetooth(healthMetricType: Int): Boolean{
        return when(healthMetricType){
            32012 -> true // blood glucose
            32105 -> true // blood pressure
            32000 -> true // height
            32001 -> true // weight
            32002 -> true // lean body mass
            32004 -> true // body fat percentage
            32005 -> true // pulse
            32007 -> true // systolic blood pressure
            32008 -> true // diastolic blood pressure
            32009 -> true // respiratory rate
            32006 -> true // body temperature
            32010 -> true // oxygen saturation
            32015 -> true // forced vital capacity
            32016 -> true // forced expiratory volume
            32017 -> true // peak expiratory flow rate
            else -> false
        }
    }
}
