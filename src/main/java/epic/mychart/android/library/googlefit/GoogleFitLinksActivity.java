package epic.mychart.android.library.googlefit;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Displays a list of the user's connections to other health apps
 */
public class GoogleFitLinksActivity extends TitledMyChartActivity
{
    private GoogleFitLinksFragment linksFragment;
    private GoogleFitLinksController linksController;

    @Override public int getLayoutResId() { return R.layout.wp_general_fragment_container; }

    /**
     * Always false, so the base activity treats data as not loaded and calls loadData, which is
     * empty here.
     */
    @Override public boolean isDataLoaded() { return false; }

    @Override public boolean needsRefresh() { return false; }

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
        linksFragment = (GoogleFitLinksFragment)fm.findFragmentById(R.id.wp_general_fragment_container);
        if (linksFragment == null)
        {
            linksFragment = GoogleFitLinksFragment.newInstance(trySignIn);
        }

        if (!linksFragment.isAdded())
            fm.beginTransaction().add(R.id.wp_general_fragment_container, linksFragment).commit();
    }

    @Override
    public void loadData() { }

    @Override
    public void refreshViews() { }

    @Override
    public Object getRetainedData() { return null; }

    @Override
    public boolean handleBackPressed()
    {
        // A controller is created on every back press to check the current sign-in state.
        linksController = new GoogleFitLinksController(this);

        // The fragment handles back navigation itself only when the user is signed in and it has
        // an earlier page. Otherwise the activity's default back behavior runs.
        if (linksFragment != null &&
                linksFragment.isAdded() &&
                linksController.isSignedIn() &&
                linksFragment.canGoBack())
        {
            linksFragment.goBack(true);
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public boolean restoreRetainedData(@NonNull Object nav) { return false; }

    @Override
    public void restoreState(Bundle savedInstanceState) { }

    @Override
    public void saveState(Bundle state) { }
}
