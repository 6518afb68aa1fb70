package epic.mychart.android.library.springboard;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;

import java.util.ArrayList;
import java.util.List;

/**
 * The springboard: the patient bar (when the user sees more than one patient) over one page per
 * patient, each page built from the standard features and the organization's custom features.
 * The pages are built once the custom features have loaded.
 */
public class MainActivity extends PostLoginMyChartActivity implements PatientBarFragment.PatientSwitchListener,
        PatientActivityFragment.ActivityHost, FeatureLoadingFragment.FeatureLoadingListener, AlertsDialogFragment.ContextListener {

    private static final String TAG_FEATURE_LOADING = ".springboard.MainActivity#featureLoading";
    private static final String TAG_PATIENT_BAR = ".springboard.MainActivity#patientBar";

    private final List<CustomFeature> customFeatures = new ArrayList<>();
    private boolean featuresLoaded;

    private ViewPager pager;
    private PatientPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_spr_main);
        if (!MyChartManager.shouldHideToolBar()) {
            configureActionBar();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The loading fragment is retained, so after recreation it is found again and reports
        // the features it already holds.
        if (fragmentManager.findFragmentByTag(TAG_FEATURE_LOADING) == null) {
            fragmentManager.beginTransaction().add(FeatureLoadingFragment.newInstance(), TAG_FEATURE_LOADING).commit();
        }
        if (WpPatient.getPatientList().size() > 1 && fragmentManager.findFragmentByTag(TAG_PATIENT_BAR) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.wp_spr_main_bar_container, PatientBarFragment.newInstance(), TAG_PATIENT_BAR)
                    .commit();
        }
        restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    @Override
    public void initialize() {
        pager = findViewById(R.id.wp_spr_main_pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe selects the patient in the bar too, which switches the patient context;
                // a page shown because the bar switched already has its patient active.
                PatientBarFragment patientBar = (PatientBarFragment) getSupportFragmentManager().findFragmentByTag(TAG_PATIENT_BAR);
                if (patientBar != null && ProxyUser.getActiveIndex() != position) {
                    patientBar.switchToPatientAtIndex(position);
                }
            }
        });
    }

    @Override
    public boolean isContentAvailable() {
        return featuresLoaded;
    }

    @Override
    public boolean isContentLoaded() {
        return pagerAdapter != null;
    }

    /**
     * One page per patient of the user, opened on the selected patient.
     */
    @Override
    public void onContentReady() {
        pagerAdapter = new PatientPagerAdapter(WpPatient.getPatientList().size(), getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(ProxyUser.getActiveIndex(), false);
    }

    /**
     * The custom features are still loading; onFeaturesLoaded shows the pages.
     */
    @Override
    public void onContentUnavailable() {
    }

    @Override
    public void onFeaturesLoaded(List<CustomFeature> features) {
        customFeatures.clear();
        customFeatures.addAll(features);
        featuresLoaded = true;
        loadContent();
    }

    /**
     * The organization's custom features, which each patient page filters for its patient.
     */
    @Override
    public List<PatientSpringboardFilter> getActivityDescriptors() {
        return new ArrayList<PatientSpringboardFilter>(customFeatures);
    }

    @Override
    public void onPatientSelected(List patients, int newPatientIndex) {
        if (pager != null && pager.getCurrentItem() != newPatientIndex) {
            pager.setCurrentItem(newPatientIndex);
        }
    }

    /**
     * An alert of another patient was opened: that patient is selected.
     */
    @Override
    public void onContextChanged(int patientIndex) {
        PatientBarFragment patientBar = (PatientBarFragment) getSupportFragmentManager().findFragmentByTag(TAG_PATIENT_BAR);
        if (patientBar != null) {
            patientBar.switchToPatientAtIndex(patientIndex);
        } else if (pager != null) {
            pager.setCurrentItem(patientIndex);
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        return false;
    }
}
