/*
 * Hosts one EcoModalFragment under the tag patient_eco_modal and passes it the launching intent's
 * extras.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline.ecomodal;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.Fragment;

import edu.alrizo.alrizo.ui.BaseActivity;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class EcoModalActivity extends BaseActivity {
    public static final int $stable = 0;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // A fragment restored under this tag is left in place, so a new one is created and loaded
        // only on first launch.
        EcoModalFragment ecoModalFragment = (EcoModalFragment) getSupportFragmentManager().findFragmentByTag("patient_eco_modal");
        if (ecoModalFragment == null) {
            ecoModalFragment = new EcoModalFragment();
            Bundle extras = getIntent().getExtras();
            // Falls back to an empty bundle when the intent has no extras, so loadFragment always
            // receives a non-null bundle.
            if (extras == null) {
                extras = new Bundle();
            }
            loadFragment((Fragment) ecoModalFragment, "patient_eco_modal", extras);
        }
    }
}
