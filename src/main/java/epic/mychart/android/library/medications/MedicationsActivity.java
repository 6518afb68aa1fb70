package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.CustomStrings;

/**
 * The medications screen: the patient's medication list (MedicationsFragment2) under the
 * medications title. The refill screens return to it.
 */
public class MedicationsActivity extends TitledMyChartActivity {

    /**
     * The extra naming the part of the medications feature an alert asked for (for example
     * "medrefill" for the refills that are due); the list is the screen shown either way.
     */
    public static final String EXTRA_PATH = "path";

    /**
     * Intent to the medication list for an alert about the patient's refills.
     * @param context The context the intent is created from.
     * @param alert The alert that was tapped.
     * @return The intent.
     */
    public static Intent createIntent(Context context, AbstractAlert alert) {
        return new Intent(context, MedicationsActivity.class);
    }

    /**
     * Intent to the medication list for an alert, recording which part of the feature it is about.
     * @param context The context the intent is created from.
     * @param alert The alert that was tapped.
     * @param path The part of the feature, for example "medrefill".
     * @return The intent.
     */
    public static Intent createIntentWithPath(Context context, AbstractAlert alert, String path) {
        Intent intent = createIntent(context, alert);
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void initialize() {
        setTitle(CustomStrings.getStringValue(this, CustomStrings.StringType.MEDICATIONS_TITLE));

        FragmentManager manager = getSupportFragmentManager();
        int resourceId = R.id.wp_general_fragment_container;
        // After a rotation the list fragment is already there.
        Fragment medicationsFragment = manager.findFragmentById(resourceId);
        if (medicationsFragment == null) {
            manager.beginTransaction().add(resourceId, MedicationsFragment2.newInstance()).commit();
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        return false;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onContentUnavailable() {
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }
}
