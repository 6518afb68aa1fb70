/*
 * A synthetic custom-list row that Flowsheet.addMetadataRows places after a source row. For
 * BLOOD_GLUCOSE it offers before-meal and after-meal options, and for VO2_MAX it offers three
 * test-type options. Each option takes its code from a MetadataValues constant and its label from
 * a string resource. findOption maps a stored code back to a freshly built option, and the row
 * keeps a reference to the row it follows.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;

import java.util.ArrayList;
import java.util.List;

public class FlowsheetFakeMetadataRow extends FlowsheetRow {
    /**
     * The row this fake row was created for, as passed in by Flowsheet.addMetadataRows.
     */
    private final FlowsheetRow sourceRow;

    public FlowsheetFakeMetadataRow(Context context, GraphLegend.MetadataType type, FlowsheetRow sourceRow) {
        this.sourceRow = sourceRow;

        // Any other MetadataType leaves the row with only the CUSTOM_LIST value type, and no id,
        // name or options.
        populateOptions(context, type);
    }

    private void populateOptions(Context context, GraphLegend.MetadataType type) {
        setValueType(FlowsheetRowValueType.CUSTOM_LIST);

        if (type == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            // Ids are fixed strings, so every fake row of one kind shares the same id; Flowsheet's
            // index relies on these ids.
            setRowId("bloodGlucose");
            setCustomDisplayName(context.getString(R.string.wp_trackmyhealth_glucose_meal_time));

            List<CustomListOption> options = new ArrayList<>();

            options.add(createPreprandialOption(context));
            options.add(createPostprandialOption(context));
            setCustomOptions(options);
        } else if (type == GraphLegend.MetadataType.VO2_MAX) {
            setRowId("VO2MaxTestType");
            setCustomDisplayName(context.getString(R.string.wp_trackmyhealth_vo2_max_test_type_name));

            List<CustomListOption> options = new ArrayList<>();

            options.add(createMaxExerciseOption(context));
            options.add(createSubMaxExerciseOption(context));
            options.add(createNonExerciseOption(context));
            setCustomOptions(options);
        }
    }

    /**
     * Compares value with each constant's toString and returns a new option, or null when the
     * value or the type matches nothing. value must be non-null whenever type is one of the two
     * kinds. For example, the Preprandial string with BLOOD_GLUCOSE gives an option labelled by
     * wp_trackmyhealth_before_meal.
     */
    public static CustomListOption findOption(Context context, String value, GraphLegend.MetadataType type) {
        if (type == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            if (value.equals(MetadataValues.BloodGlucoseMealTime.Preprandial.toString())) {
                return createPreprandialOption(context);
            } else if (value.equals(MetadataValues.BloodGlucoseMealTime.Postprandial.toString())) {
                return createPostprandialOption(context);
            }
        } else if (type == GraphLegend.MetadataType.VO2_MAX) {
            if (value.equals(MetadataValues.VO2MaxTestType.MaxExercise.toString())) {
                return createMaxExerciseOption(context);
            } else if (value.equals(MetadataValues.VO2MaxTestType.PredictionSubMaxExercise.toString())) {
                return createSubMaxExerciseOption(context);
            } else if (value.equals(MetadataValues.VO2MaxTestType.PredictionNonExercise.toString())) {
                return createNonExerciseOption(context);
            }
        }
        return null;
    }

    /**
     * Each factory returns a fresh option whose value is a constant's string and whose friendly
     * name is the localized label, so getDisplayName shows the label; the abbreviation stays
     * empty.
     */
    private static CustomListOption createPreprandialOption(Context context) {
        CustomListOption result = new CustomListOption();

        result.setValue(MetadataValues.BloodGlucoseMealTime.Preprandial.toString());
        result.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_before_meal));
        return result;
    }

    private static CustomListOption createPostprandialOption(Context context) {
        CustomListOption result = new CustomListOption();

        result.setValue(MetadataValues.BloodGlucoseMealTime.Postprandial.toString());
        result.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_after_meal));
        return result;
    }

    private static CustomListOption createMaxExerciseOption(Context context) {
        CustomListOption result = new CustomListOption();

        result.setValue(MetadataValues.VO2MaxTestType.MaxExercise.toString());
        result.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_max_exercise_test));
        return result;
    }

    /**
     * Its value is the PredictionSubMaxExercise constant's string, the same string findOption
     * matches.
     */
    private static CustomListOption createSubMaxExerciseOption(Context context) {
        CustomListOption result = new CustomListOption();

        result.setValue(MetadataValues.VO2MaxTestType.PredictionSubMaxExercise.toString());
        result.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_submax_exercise_prediction));
        return result;
    }

    private static CustomListOption createNonExerciseOption(Context context) {
        CustomListOption result = new CustomListOption();

        result.setValue(MetadataValues.VO2MaxTestType.PredictionNonExercise.toString());
        result.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_non_exercise_prediction));
        return result;
    }

    /**
     * For rows built by Flowsheet.addMetadataRows, this is the 32012 or 32069 row that the fake
     * row was inserted after.
     */
    public FlowsheetRow getSourceRow() {
        return sourceRow;
    }
}
