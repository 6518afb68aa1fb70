/*
 * Hosts one PagFragment under the fixed tag fragment_patient_pag, creating it with an empty
 * arguments bundle only when the fragment manager holds none.
 */
package edu.alrizo.alrizo.ui.patient.appointments.pag;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.Fragment;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class PagActivity extends BaseActivity {
    public static final int $stable = 0;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // After a configuration change the restored fragment is found by its tag and kept in the
        // inherited fragment field, so no second copy is added.
        this.fragment = (PagFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_pag");
        if (this.fragment == null) {
            Bundle arguments = new Bundle();
            PagFragment pagFragment = new PagFragment();
            this.fragment = pagFragment;
            pagFragment.setArguments(arguments);
            loadFragment((Fragment) pagFragment, "fragment_patient_pag", arguments);
        }
    }
}
