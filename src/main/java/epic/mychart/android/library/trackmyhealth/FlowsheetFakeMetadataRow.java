/*
 * Synthetic custom-list row that Flowsheet inserts after a blood glucose or VO2 max row so that
 * extra metadata about it can be picked. For blood glucose, the options are meal timing ("1"
 * before, "2" after). For VO2 max, they are test type ("1" maximal test, "2" submaximal
 * prediction, "3" non-exercise prediction). getOptionForValue maps a stored value back to the same
 * option the constructor offers, so its values must stay in step with the create methods.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.graphics.GraphLegend;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A class representing a metadata row that is inserted after a flowsheet data row.
 *
 */
public class FlowsheetFakeMetadataRow extends FlowsheetRow {
    /**
     * The data row this metadata row was created for.
     */
    private final FlowsheetRow baseRow;

    private final GraphLegend.MetadataType metadataType;

    /**
     * Each metadata type gets a fixed row id, so every blood glucose metadata row shares one id,
     * and so does every VO2 max one; in Flowsheet's rowMap, rows of one type share a key. Other
     * types leave the id and options unset.
     */
    private void populateOptions(Context context, GraphLegend.MetadataType metadataType)
    {
        setValueType(FlowsheetRowValueType.CUSTOM_LIST);

        if (metadataType == GraphLegend.MetadataType.BLOOD_GLUCOSE)
        {
            setRowId("bloodGlucose");
            setDetailOverride(context.getString(R.string.wp_trackmyhealth_glucose_meal_time));
            ArrayList<CustomListOption> options = new ArrayList<CustomListOption>();
            options.add(createBeforeMealOption(context));
            options.add(createAfterMealOption(context));
            setCustomListOptions(options);
        }
        else if (metadataType == GraphLegend.MetadataType.VO2_MAX)
        {
            setRowId("VO2MaxTestType");
            setDetailOverride(context.getString(R.string.wp_trackmyhealth_vo2_max_test_type_name));
            List<CustomListOption> options = new ArrayList<CustomListOption>();
            options.add(createMaxExerciseTestOption(context));
            options.add(createSubmaxExercisePredictionOption(context));
            options.add(createNonExercisePredictionOption(context));
            setCustomListOptions(options);
        }
    }

    static private CustomListOption createAfterMealOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("2");
        option.setDisplayName(context.getString(R.string.wp_trackmyhealth_after_meal));
        return option;
    }

    /**
     * Returns a new option built from resources, or null when the value or type matches none of
     * the known options.
     */
    static public CustomListOption getOptionForValue(Context context, String value, GraphLegend.MetadataType metadataType) {
        if (metadataType == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            if (value.equals("1"))
            {
                return createBeforeMealOption(context);
            }
            else if (value.equals("2"))
            {
                return createAfterMealOption(context);
            }
        } else if (metadataType == GraphLegend.MetadataType.VO2_MAX) {
            if (value.equals("1"))
            {
                return createMaxExerciseTestOption(context);
            }
            else if (value.equals("2"))
            {
                return createSubmaxExercisePredictionOption(context);
            }
            else if (value.equals("3"))
            {
                return createNonExercisePredictionOption(context);
            }
        }
        return null;
    }

    /**
     * The fields are assigned before populateOptions runs, and the options depend only on
     * metadataType.
     */
    public FlowsheetFakeMetadataRow(Context context, GraphLegend.MetadataType metadataType, FlowsheetRow baseRow)
    {
        this.metadataType = metadataType;
        this.baseRow = baseRow;
        populateOptions(context, metadataType);
    }

    static private CustomListOption createBeforeMealOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("1");
        option.setDisplayName(context.getString(R.string.wp_trackmyhealth_before_meal));
        return option;
    }

    static private CustomListOption createMaxExerciseTestOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("1");
        option.setDisplayName(context.getString(R.string.wp_trackmyhealth_max_exercise_test));
        return option;
    }

    static private CustomListOption createNonExercisePredictionOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("3");
        option.setDisplayName(context.getString(R.string.wp_trackmyhealth_non_exercise_prediction));
        return option;
    }

    static private CustomListOption createSubmaxExercisePredictionOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("2");
        option.setDisplayName(context.getString(R.string.wp_trackmyhealth_submax_exercise_prediction));
        return option;
    }

    public FlowsheetRow getBaseRow() {
        return baseRow;
    }
}
