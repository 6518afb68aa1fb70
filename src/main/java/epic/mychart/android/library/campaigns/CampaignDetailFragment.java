/*
 * Shows a campaign's detail as HTML in a WebView. onCreateView inflates the layout and keeps the
 * loading view and WebView. setCampaign stores the card and calls
 * CampaignsService.getCampaignDetail. On success the callback hides the loading view and loads the
 * returned HTML; on error it hides both views. The callback uses the cached views, so onCreateView
 * must run before a response arrives.
 */
package epic.mychart.android.library.campaigns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;

@Keep
public class CampaignDetailFragment extends MyChartFragment {

    private View _loadingView;
    private WebView _campaignTextView;

    private CampaignCard _campaign;

    /**
     * The anonymous callback reaches the cached views through these static accessors.
     */
    public static WebView getCampaignTextView(CampaignDetailFragment fragment) {
        return fragment._campaignTextView;
    }
    public static View getLoadingView(CampaignDetailFragment fragment) {
        return fragment._loadingView;
    }

    /**
     * Loads the campaign details to a WebView. The callback for this will be called when the campaign details have been loaded.
     */
    private void loadCampaignDetails() {
        // Needs a non-null _campaign, because its id is read here.
        CampaignsService.getCampaignDetail(_campaign.getCampaignId(), new CampaignsService.CampaignDetailCallback() {
            @Override
            public void onDetailLoaded(String detail) {
                CampaignDetailFragment.getLoadingView(CampaignDetailFragment.this).setVisibility(View.GONE);
                WebView view = CampaignDetailFragment.getCampaignTextView(CampaignDetailFragment.this);
                InstrumentationCallbacks.loadUrlCalled(view);
                // The detail string is loaded as HTML text in UTF-8. The null base URL gives
                // relative links no server to resolve against.
                view.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
            }

            @Override
            public void onError() {
                CampaignDetailFragment.getLoadingView(CampaignDetailFragment.this).setVisibility(View.GONE);
                // On failure both views are hidden, so the fragment shows neither a spinner nor
                // content.
                CampaignDetailFragment.getCampaignTextView(CampaignDetailFragment.this).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_spr_campaigns_info_fragment, container, false);
        _loadingView = view.findViewById(R.id.wp_campaign_info_loading);
        _campaignTextView = (WebView)view.findViewById(R.id.wp_campaign_info_text);

        return view;
    }

    /**
     * Assigns the campaign to the fragment.
     * @param campaign The campaign.
     */
    public void setCampaign(CampaignCard campaign) {
        _campaign = campaign;
        // Each call sends a new request, even when the same card is passed again.
        loadCampaignDetails();
    }
}
