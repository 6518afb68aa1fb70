/*
 * Screen that asks the user to update the app. It gets a CheckForUpdateInfo from the launch
 * intent, or from saved state after a restart, under the key "UPDATE_INFO". The "update now" card
 * opens the app's store listing through a view intent, and only if some activity can handle it.
 * The "learn more" link opens the update URL in a Custom Tab and is shown only when that URL is
 * present. The screen also shows an app version and the device OS release.
 */
package edu.alrizo.alrizo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.CheckForUpdateInfo;

/**
 * Activity that handles application updates.
 */
public class ApplicationUpdateActivity extends BaseActivity {

    /**
     * Null when neither the intent nor saved state supplied it. Every reader checks for null
     * before calling getUpdateURL.
     */
    public CheckForUpdateInfo updateInfo;

    // launchApplicationUpdateActivity
    @Override
    public void launchApplicationUpdateActivity(final Intent data) {
    }

    //LaunchCheckForUpdateTask
    @Override
    public void launchCheckForUpdateTask (final Context context, final String authToken) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Default Constructor
     */
    public ApplicationUpdateActivity () {
    }

    /**
     * Default Android onCreate method
     * @param savedInstanceState Persisted state.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_update);

        // Touches outside the window do not close the screen, so the user cannot dismiss the
        // prompt that way when it shows as a dialog.
        setFinishOnTouchOutside(false);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            updateInfo = extras.getParcelable("UPDATE_INFO");
        }

        // Saved state is read second, so it wins over the intent extras. onSaveInstanceState
        // stores the key only when it is non-null, so a null read here matches the null value held
        // before the restart.
        if (savedInstanceState != null) {
            updateInfo = savedInstanceState.getParcelable("UPDATE_INFO");
        }

        CardView updateNowCardView = findViewById(R.id.activity_application_update_update_now_card_view);
        InstrumentationCallbacks.setOnClickListenerCalled(updateNowCardView, v -> {
            // User wants to update. Point the user to the appropriate app store.
            onUpdateNowClicked(v);
        });

        TextView learnMoreTextView = findViewById(R.id.activity_application_update_learn_more_text_view);
        // The link is hidden when there is no info, a null URL, or an empty URL; for example, an
        // empty update URL gives View.GONE.
        learnMoreTextView.setVisibility((updateInfo == null ||
                                         updateInfo.getUpdateURL() == null ||
                                         updateInfo.getUpdateURL().isEmpty()) ? View.GONE : View.VISIBLE);
        InstrumentationCallbacks.setOnClickListenerCalled(learnMoreTextView, v -> {
            // User wants to learn more about update. Launch a Custom Tab.
            onLearnMoreClicked(v);
        });

        TextView appVersionTextView = findViewById(R.id.activity_application_update_app_version_text_view);
        TextView osVersionTextView = findViewById(R.id.activity_application_update_os_version_text_view);

        // The app version shown is a fixed literal passed into the format string, not read from
        // package info.
        appVersionTextView.setText(getString(R.string.activity_application_update_app_version, "14.0"));
        // Build.VERSION.RELEASE is the OS version string the device reports.
        osVersionTextView.setText(getString(R.string.activity_application_update_os_version, Build.VERSION.RELEASE));
    }

    /**
     * Builds a Custom Tab that hides the URL bar on scroll and shows the page title, then parses
     * and launches the given string as a Uri.
     */
    public final void openUrlInCustomTab(String browserUrl) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.enableUrlBarHiding();
        intentBuilder.setShowTitle(true);
        intentBuilder.build().launchUrl(this, Uri.parse(browserUrl));
    }

    @Override
    public void onSaveInstanceState (@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (updateInfo != null) {
            outState.putParcelable("UPDATE_INFO", updateInfo);
        }
    }


    /**
     * If no installed app can handle the store link, nothing happens and the user stays on this
     * screen. Any exception from startActivity is printed and swallowed.
     */
    public final void openAppStore () {
        // Try to open application specific page on store.
        Intent appStoreIntent = buildAppStoreIntent(getApplicationContext().getPackageName());
        if (isIntentResolvable(appStoreIntent)) {
            try {
                startActivity(appStoreIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final Intent buildAppStoreIntent (String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse((Build.MANUFACTURER.equals("Amazon") ? "amzn://apps/android?p=" : "market://details?id=") + packageName));
        return intent;
    }

    /**
     * Checks if an activity can be resolved for the given intent.
     *
     * @return This method returns true only if an activity can handle the intent
     * */
    public final boolean isIntentResolvable(@NonNull Intent intent) {
        // resolveActivity returns null when no activity matches, so this gives false instead of
        // letting startActivity throw ActivityNotFoundException.
        final PackageManager packageManager = getPackageManager();
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            return true;
        } else
            return false;
    }

    /*
     * Callbacks
     */
    public final void onUpdateNowClicked (View v) {
        openAppStore();
    }

    public final void onLearnMoreClicked (View v) {
        openUrlInCustomTab(updateInfo != null &&
                           updateInfo.getUpdateURL() != null ? updateInfo.getUpdateURL() : "");
    }

}
