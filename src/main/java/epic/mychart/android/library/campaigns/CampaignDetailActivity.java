/*
 * Shows the detail of one campaign card. createIntent puts the CampaignCard into the intent as a
 * parcelable extra. onPostLoginCreate reads it back, initialize uses its title, and onStart passes
 * it to the CampaignDetailFragment in the layout, which then loads the detail. No state is saved
 * or restored, so the card always comes from the intent.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

public class CampaignDetailActivity extends TitledMyChartActivity {

    private CampaignCard campaign;

    public static Intent createIntent(Context context, CampaignCard campaign) {
        Intent intent = new Intent(context, CampaignDetailActivity.class);
        if (campaign != null) {
            // The extra key must match the one read in onPostLoginCreate. A null campaign adds no
            // extra, so the field is left null.
            intent.putExtra("epic.mychart.android.library.campaigns$campaign", campaign);
        }

        return intent;
    }

    @Override
    public void initialize() {
        // Dereferences campaign, so it needs onPostLoginCreate to have already read a non-null
        // card.
        this.setTitle(campaign.getTitle());
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_spr_campaigns_info_activity;
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onContentUnavailable() {
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);

        if (getIntent() != null) {
            campaign = getIntent().getParcelableExtra("epic.mychart.android.library.campaigns$campaign");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fragment is found by its id in this activity's layout. onStart runs on every start,
        // so each return to the foreground sends a new detail request.
        CampaignDetailFragment fragment = (CampaignDetailFragment)getSupportFragmentManager().findFragmentById(R.id.wp_campaign_detail_fragment);
        fragment.setCampaign(campaign);
    }
}
