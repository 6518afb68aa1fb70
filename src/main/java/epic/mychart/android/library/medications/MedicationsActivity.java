package epic.mychart.android.library.medications;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.CustomStrings;

/**
 * The medications screen: the patient's medication list (MedicationsFragment2) under the
 * medications title. The refill screens return to it.
 */
public class MedicationsActivity extends TitledMyChartActivity {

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
