/*
 * Shows an onboarding screen for linking community accounts. The screen has a title and an
 * optional subtitle taken from intent extras, an intro image scaled to half size, and a grid of
 * six feature tiles, each with an icon and a label. createIntent stores the two string resource
 * ids, and initialize reads them back. initialize then applies the current organization's theme
 * colors when a theme exists, sets the intro image and fills the grid. When content is ready and a
 * server feature is unavailable, the screen shows the community alert and records a new-feature
 * flag on the device. The save and restore hooks keep no state.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.ThisDevice;

public class CommunityOnboardingActivity extends TitledMyChartActivity {
    /**
     * Assigned in populateFeatureGrid before any tile is inflated. inflateFeatureItem uses it as
     * the parent for layout params but does not attach the tile.
     */
    private SmartGridLayout featureGrid = null;
    /**
     * The tiles appear in the grid in this array order.
     */
    private final BaseFeatureType[] featureTypes = {
            BaseFeatureType.TEST_RESULTS_LIST,
            BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST,
            BaseFeatureType.MEDICATIONS_LIST,
            BaseFeatureType.HEALTH_SUMMARY,
            BaseFeatureType.CARE_TEAM
    };

    /**
     * Both arguments are string resource ids. A subtitle id of 0 leaves the subtitle hidden, as
     * showHelp in the manage-accounts screen does.
     */
    public static Intent createIntent(Context context, @StringRes int titleId, @StringRes int subtitleId){
        Intent intent = new Intent(context, CommunityOnboardingActivity.class);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", subtitleId);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", titleId);
        return intent;
    }

    private View inflateFeatureItem(@LayoutRes int layoutId, BaseFeatureType featureType){
        // attachToRoot is false because populateFeatureGrid adds the view itself. Attaching it
        // here as well would add each tile twice.
        View item = LayoutInflater.from(this).inflate(layoutId, featureGrid, false);
        ImageView itemThumbnail = item.findViewById(R.id.wp_community_onboarding_activities_item_image);
        itemThumbnail.setImageDrawable(featureType.getIcon(this));
        TextView labelTextView = item.findViewById(R.id.wp_community_onboarding_activities_item_label);
        labelTextView.setText(featureType.getName(this));
        return item;
    }

    /**
     * The cast requires a BitmapDrawable; any other drawable type throws ClassCastException. Sizes
     * are truncated: a 401x300 bitmap becomes 200x150. The false filter flag means the bitmap is
     * scaled without bilinear filtering.
     */
    private Drawable scaleDrawableHalf(@NonNull Drawable image){
        Bitmap imageBitmap = ((BitmapDrawable)image).getBitmap();
        double scalingFactor = 0.5;
        int width = (int)(imageBitmap.getWidth() * scalingFactor);
        int height = (int)(imageBitmap.getHeight() * scalingFactor);

        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imageBitmap, width, height, false));
    }

    private void populateFeatureGrid(){
        featureGrid = findViewById(R.id.wp_community_onboarding_activities_item_grid);
        // getDimension returns pixels as a float, which is rounded here. For example, 120.6
        // becomes 121 pixels per item.
        featureGrid.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_community_onboarding_feature_list_item_width)));
        for (BaseFeatureType type: featureTypes) {
            View item = inflateFeatureItem(R.layout.wp_community_onboarding_feature_list_item, type);
            featureGrid.addView(item);
        }
        // The grid is made visible only after every tile has been added.
        featureGrid.setVisibility(View.VISIBLE);
    }

    private void setIntroImage(){
        ImageView imageView = findViewById(R.id.wp_community_onboarding_introduction_image);
        // The intro resource must be a bitmap, or the cast in scaleDrawableHalf fails.
        imageView.setImageDrawable(scaleDrawableHalf(ContextCompat.getDrawable(this, R.drawable.wp_happy_together_intro)));
    }

    @Override
    public void initialize() {
        // Read the subtitle from the intent extras and show it if supplied
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when an intent has no extras, which would make this line throw.
        // createIntent always puts both keys. A subtitle id of 0 is the default and means no
        // subtitle is shown.
        @StringRes int subtitleId = extras.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", 0);
        // If no title extra is present, the generic onboarding title is used.
        @StringRes int titleId = extras.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", R.string.wp_community_onboarding_title_generic);
        if(subtitleId != 0){
            TextView subtitleTextView = findViewById(R.id.wp_community_onboarding_subtitle);
            subtitleTextView.setText(subtitleId);
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        TextView titleTextView = findViewById(R.id.wp_community_onboarding_title);
        titleTextView.setText(titleId);

        setTitle(getString(R.string.wp_community_link_my_accounts_title));

        // The theme is null when the current organization has none. In that case the layout's own
        // background and title colors remain.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            ScrollView scrollView = findViewById(R.id.wp_community_onboarding_container);
            scrollView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleTextView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        setTitle("");
        setIntroImage();
        populateFeatureGrid();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_community_onboarding;
    }

    @Override
    public boolean isPatientHeaderMode() {
        return true;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public boolean handleRetainedObject(Object object) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void onContentReady() {
        // The alert and the device flag are used only when the 2018 manage-external-accounts
        // service is unavailable. The flag is keyed by the string form of the HAPPY_TOGETHER
        // value.
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
            CommunityUtil.showCommunityAlert(this);
            ThisDevice.setNewFeatureAlert(String.valueOf(EpicServicesAvailable2017.HAPPY_TOGETHER));
        }
    }

    @Override
    public void onContentUnavailable() {
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return true;
    }
}
