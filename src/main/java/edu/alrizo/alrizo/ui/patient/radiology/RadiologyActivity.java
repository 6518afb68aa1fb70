/*
 * Hosts one RadiologyFragment under the fixed tag fragment_patient_radiology, creating it with an
 * empty arguments bundle only when the fragment manager holds none.
 */
package edu.alrizo.alrizo.ui.patient.radiology;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.Fragment;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class RadiologyActivity extends BaseActivity {
    public static final int $stable = 0;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Reusing the instance found by tag keeps a restored fragment after a configuration
        // change, and it is also stored in the inherited fragment field so no duplicate is loaded.
        this.fragment = (RadiologyFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_radiology");
        if (this.fragment == null) {
            Bundle arguments = new Bundle();
            RadiologyFragment radiologyFragment = new RadiologyFragment();
            this.fragment = radiologyFragment;
            radiologyFragment.setArguments(arguments);
            loadFragment((Fragment) radiologyFragment, "fragment_patient_radiology", arguments);
        }
    }
}
