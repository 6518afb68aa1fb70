package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.classes.WPAPIError;

import java.util.List;

/**
 * Interface to indicate the WP MyChartNow Feature List status.
 */

public interface IWPMyChartNowFeatureListListener {
    /**
     * Called after the MyChartNow Feature List is obtained successfully.
     * @param myChartNowFeatureList the list of MyChartNow features that are enabled for the organization provided.
     */
    void onGetMyChartNowFeatures(@Nullable List<String> myChartNowFeatureList);

    /**
     * Called if the task ever fails due to an authentication or authorization reason.
     * @param error a non-null error from the {@link WPAPIAppointmentLinkAction}
     */
    void onNotGetMyChartNowFeaturesWithError(WPAPIError error);
}
