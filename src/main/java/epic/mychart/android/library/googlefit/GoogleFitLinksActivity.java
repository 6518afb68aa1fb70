package epic.mychart.android.library.googlefit;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksFragment;

/**
 * Displays a list of the user's connections to other health apps
 */
public class GoogleFitLinksActivity extends TitledMyChartActivity
{
    private HealthLinksFragment linksFragment;
    private HealthDataJobScheduler linksController;

    @Override public int getLayoutResId() { return R.layout.wp_general_fragment_container; }

    /**
     * Always false: the fragment loads its own data, so the base activity has nothing to load.
     */
    @Override public boolean isContentLoaded() { return false; }

    @Override public boolean isContentAvailable() { return false; }

    private boolean trySignIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read in onCreate before setupViews uses it to build a new fragment.
        trySignIn = intent.getBooleanExtra("extras_google_fit_try_sign_in", false);
    }

    @Override
    public void initViews()
    {
        setTitle(R.string.wp_manage_connections_title);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the fragment, so it is reused
        // instead of adding a duplicate.
        linksFragment = (HealthLinksFragment)fm.findFragmentById(R.id.wp_general_fragment_container);
        if (linksFragment == null)
        {
            linksFragment = HealthLinksFragment.newInstance(trySignIn ? HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING : HealthLinksActivity.SourceWorkflow.OTHER);
        }

        if (!linksFragment.isAdded())
            fm.beginTransaction().add(R.id.wp_general_fragment_container, linksFragment).commit();
    }

    @Override
    public void initialize() { }

    @Override
    public void onContentReady() { }

    @Override
    public void onContentUnavailable() { }

    @Override
    public Object getRetainedState() { return null; }

    @Override
    public boolean shouldInterceptBackPress()
    {
        // A scheduler is created on every back press to check the current link state.
        linksController = new HealthDataJobScheduler(this);

        // When the current person is linked and no sync is running, the fragment syncs and then
        // closes the screen. Otherwise the activity's default back behavior runs.
        if (linksFragment != null &&
                linksFragment.isAdded() &&
                linksController.isLinkedToCurrentPerson() &&
                linksFragment.isSyncCompleted())
        {
            linksFragment.syncNow(true);
            return true;
        }

        return super.shouldInterceptBackPress();
    }

    @Override
    public boolean handleRetainedObject(@NonNull Object nav) { return false; }

    @Override
    public void loadState(Bundle savedInstanceState) { }

    @Override
    public void saveState(Bundle state) { }
}
