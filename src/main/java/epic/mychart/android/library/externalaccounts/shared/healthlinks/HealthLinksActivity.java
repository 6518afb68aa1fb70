package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler;

/**
 * Activity to hold the Health Links fragment.
 */
public class HealthLinksActivity extends TitledMyChartActivity {
    /**
     * Values are the lowercase tags read from the "extras_health_links_source_workflow" intent
     * extra; OTHER carries an empty tag.
     */
    public enum SourceWorkflow {
        HEALTH_CONNECT_ONBOARDING("onboarding"),
        JOB_SCHEDULER_DISCONNECT("disconnect"),
        NEW_PERMISSIONS_REQUIRED("permissions"),
        REQUEST_BACKGROUND_ACCESS("backgroundAccess"),
        OTHER("");

        private final String _value;

        SourceWorkflow(String tag) {
            _value = tag;
        }

        /**
         * Matching ignores case, so "Onboarding" maps to HEALTH_CONNECT_ONBOARDING. A null value
         * matches nothing, because equalsIgnoreCase returns false for null, so it falls through to
         * OTHER.
         */
        public static SourceWorkflow getEnum(String value) {
            for (SourceWorkflow type : SourceWorkflow.values()) {
                if (type.getValue().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            // Unknown values fall back to OTHER.
            return OTHER;
        }

        public String getValue() {
            return _value;
        }
    }

    private SourceWorkflow sourceWorkflow;
    private HealthLinksFragment linksFragment;
    private boolean reloadWebViews;
    private boolean feedInvalidated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parsed here, before initialize() builds the fragment, so a newly created fragment
        // receives the workflow; a missing extra yields OTHER.
        sourceWorkflow = SourceWorkflow.getEnum(
                getIntent().getStringExtra("extras_health_links_source_workflow"));
    }

    @Override
    public void initialize() {
        setTitle(R.string.wp_health_links_activity_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so reuse it
        // instead of adding a second copy to the same container.
        linksFragment = (HealthLinksFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (linksFragment == null) {
            linksFragment = HealthLinksFragment.newInstance(sourceWorkflow);
        }
        // Guards against committing the add twice when initialize() runs again on an instance
        // whose fragment is already attached.
        if (!linksFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, linksFragment).commit();
        }
    }

    @Override
    public boolean shouldInterceptBackPress() {
        HealthDataJobScheduler jobScheduler = new HealthDataJobScheduler(this);
        // Intercepts only while the fragment is attached, the current person is linked and no sync
        // is running, so a back press during a sync falls through to the default handling.
        if (linksFragment != null &&
                linksFragment.isAdded() &&
                jobScheduler.isLinkedToCurrentPerson() &&
                linksFragment.isSyncCompleted()) {
            // If the fragment has been added, and the user is linked, force a sync before going back
            linksFragment.syncNow(true);
            // Consumes the back press; leaving the screen is up to the sync that was just started.
            return true;
        }
        return super.shouldInterceptBackPress();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        ActivityEdgeToEdgeKt.configureEdgeToEdge(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_general_fragment_container)
        );
    }

    /**
     * Set that the reload webviews logic should be completed on finish().
     *
     * @param reloadWebViews True if we should reload webviews.
     */
    public void setReloadWebViews(boolean reloadWebViews) {
        this.reloadWebViews = reloadWebViews;
    }

    /**
     * Set that the feed invalidation logic should be completed on finish().
     *
     * @param feedInvalidated True if we should invalidate the feed.
     */
    public void setFeedInvalidated(boolean feedInvalidated) {
        this.feedInvalidated = feedInvalidated;
    }

    @Override
    public void finish() {
        // Both deferred actions run before super.finish(), so the home feed and web views refresh
        // as this screen closes. Each runs only if its setter was called with true.
        if (feedInvalidated) {
            IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // The home page component may not be registered, and then no feed notification is
            // sent.
            if (homePageAPI != null) {
                homePageAPI.notifyFeedInvalidated(this);
            }
        }
        if (reloadWebViews) {
            WebViewUtil.reloadWebViews(this);
        }
        super.finish();
    }

    @Override
    public boolean isContentLoaded() {
        // Not used in this screen
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        // Not used in this screen
        return false;
    }

    @Override
    public void onContentReady() {
        // Not used in this screen
    }

    @Override
    public void onContentUnavailable() {
        // Not used in this screen
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        // Not used in this screen
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        // Not used in this screen
    }

    @Override
    public Object getRetainedState() {
        // Not used in this screen
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        // Not used in this screen
        return false;
    }
}
