package epic.mychart.android.library.springboard;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builder class that handles the building of the springboard.
 */
public class SpringboardBuilder {
    private IWPPatient patient;

    /**
     * Types placed by the last addCustomFeatures call, shown or hidden; addStandardFeatures skips
     * both sets so a type never appears twice or reappears after being hidden.
     */
    private final Set<BaseFeatureType> displayedTypes = EnumSet.noneOf(BaseFeatureType.class);
    private final Set<BaseFeatureType> hiddenTypes = EnumSet.noneOf(BaseFeatureType.class);

    public SpringboardBuilder() {}

    /**
     * Adds items to the springboard. Does nothing by default.
     */
    public void addToSpringboard(Context context, List<SpringboardItem> SpringboardListItems, Map featuresMap) {
    }

    /**
     * Adds all of the custom features.
     *
     * @param context Application context
     * @param SpringboardListItems The list of all the springboard entries
     * @param featuresMap The map passed on to each feature type
     * @param features The list of custom features to process
     * @param filteredTypes The list of filtered out feature types
     */
    public void addCustomFeatures(Context context, List<SpringboardItem> SpringboardListItems, Map featuresMap, List<PatientSpringboardFilter> features, List<String> filteredTypes) {
        // Cleared on every call so types from an earlier patient or feature list do not suppress
        // standard features now.
        displayedTypes.clear();
        hiddenTypes.clear();
        Set<BaseFeatureType> specialtyFeatures = BaseFeatureType.getFeatureSet();

        //Get all the features that the user can access using the specialty types
        Set<BaseFeatureType> availableFeatures = BaseFeatureType.filterEnabledFeatures(patient, specialtyFeatures);

        for (PatientSpringboardFilter item : features) {
            // INTERNAL custom features are skipped entirely unless the app is branded; they are
            // neither added nor marked hidden.
            if (item instanceof CustomFeature && ((CustomFeature)item).getFeatureType() == CustomFeature.WPFeatureType.INTERNAL && !MyChartManager.isBrandedApp()) {
                continue;
            }

            //Standard features are configured here from their activity type.
            if (item instanceof CustomFeature && ((CustomFeature)item).getFeatureType() == CustomFeature.WPFeatureType.STANDARD) {
                CustomFeature feature = (CustomFeature) item;

                BaseFeatureType activityType = feature.getActivityType();
                if (activityType != null) {
                    // A blank title falls back to the activity type's own name, and the feature
                    // object itself is updated.
                    if (StringUtils.isNullOrWhiteSpace(feature.getTitle())) {
                        feature.setTitle(activityType.getName(context));
                    }

                    boolean isFilteredOut = BaseFeatureType.isFeatureFiltered(activityType, filteredTypes);

                    // Hidden or filtered types are still recorded, so addStandardFeatures will not
                    // add them back as plain standard features.
                    if (feature.isHidden() || isFilteredOut) {
                        hiddenTypes.add(feature.getActivityType());
                    }
                    else {
                        addCustomFeature(context, SpringboardListItems, featuresMap, availableFeatures, feature);
                        displayedTypes.add(feature.getActivityType());
                    }
                }
            }
            else if (item.isAvailableFor(patient)) {
                SpringboardListItems.add(item);
            }
        }
    }

    /**
     * Adds all standard features that are not custom features.
     * @param context Application context
     * @param SpringboardListItems The list of all the springboard entries
     * @param featuresMap The map passed on to each feature type
     * @param filteredTypes The list of filtered out feature types
     */
    public void addStandardFeatures(Context context, List<SpringboardItem> SpringboardListItems, Map featuresMap, List<String> filteredTypes) {
        // Expected to run after addCustomFeatures, since it relies on the displayed and hidden
        // sets that call fills.
        Set<BaseFeatureType> specialtyFeatures = BaseFeatureType.getFeatureSet();

        //Get all the features that the user can access using the specialty types
        Set<BaseFeatureType> availableFeatures = BaseFeatureType.filterEnabledFeatures(patient, specialtyFeatures);

        // Walks every type in the fixed order so the springboard order does not depend on the
        // custom feature list.
        for (BaseFeatureType feature : BaseFeatureType.getAllTypesInOrder()) {
            if (!isAddedOrHidden(feature) && !BaseFeatureType.isFeatureFiltered(feature, filteredTypes)) {
                String title = feature.getName(context);
                feature.addToSpringboard(title, SpringboardListItems, featuresMap, availableFeatures);
            }
        }
    }

    private boolean isAddedOrHidden(BaseFeatureType feature) {
        return displayedTypes.contains(feature) || hiddenTypes.contains(feature);
    }

    /**
     * Hooks up the proper type for the custom feature.
     *
     * @param context Application context
     * @param SpringboardListItems The list of all the springboard entries
     * @param featuresMap The map passed on to the feature type
     * @param feature The custom feature to add
     */
    private void addCustomFeature(Context context, List<SpringboardItem> SpringboardListItems, Map featuresMap, Set<BaseFeatureType> allowedTypes, CustomFeature feature) {
        BaseFeatureType activityType = feature.getActivityType();
        if (activityType == null) {
            return;
        }

        String title = feature.getTitle();

        if (!TextUtil.isEmpty(title)) {
            activityType.setName(title);
        }
        else {
            title = activityType.getName(context);
        }

        activityType.addToSpringboard(title, SpringboardListItems, featuresMap, allowedTypes);
    }

    /**
     * Sets the current patient.
     * @param patient The patient the features are filtered for
     */
    public void setPatient(IWPPatient patient) {
        // Used by both add methods to decide which features are enabled and available; set it
        // before building.
        this.patient = patient;
    }
}
