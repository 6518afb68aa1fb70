package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;

/**
 * A listener for {@link epic.mychart.android.library.api.classes.WPAPIAuthenticationAction#generateMyChartUrl(IWPPerson, String, boolean, IWPCreateMyChartUrlListener)}
 */
public interface IWPCreateMyChartUrlListener {
    /**
     * The generation of a  URL to MyChart completed successfully.
     * @param myChartUrlResponse The resulting response from the URL generation, containing information
     *                           about the successful url generation.
     */
    void onUrlCreated(IWPMyChartUrlResponse myChartUrlResponse);

    /**
     * An error occurred when trying to generate a URL to MyChart.
     * @param error An error describing the issue.
     */
    void onUrlCreationFailed(WPAPIError error);
}
