package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * A MyChartActivity with the branded title bar over a content layout of its own. It sets the
 * layout, restores the saved and retained state and, on every resume, loads the content
 * (initialize() once, then onContentReady() or onContentUnavailable()).
 */
public abstract class TitledMyChartActivity extends MyChartActivity {

    /**
     * @return The layout resource of the activity's content; it holds the title bar views.
     */
    public int getLayoutResource() {
        return getLayoutResId();
    }

    /**
     * The older name of getLayoutResource(), for the screens that name their layout under it.
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        if (!MyChartManager.shouldHideToolBar() && shouldShowToolbar()) {
            configureActionBar();
        }
        initViews();
        onAfterCreate();
        restoreState(savedInstanceState);
    }

    /**
     * Whether this activity sets up its title bar; full-screen content turns it off.
     */
    public boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Looks up and sets up the views of the content layout once it is set, before onAfterCreate().
     */
    protected void initViews() {
    }

    /**
     * Runs once the content layout is set, before the state is restored.
     */
    public void onAfterCreate() {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    @Override
    public boolean useCustomActionBar() {
        return true;
    }
}
