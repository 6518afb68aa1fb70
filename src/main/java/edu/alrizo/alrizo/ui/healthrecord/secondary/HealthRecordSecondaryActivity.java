/*
 * Hosts HealthRecordSecondaryFragment. It adds the fragment under a fixed tag only when none is
 * already attached, and forwards the launching intent's extras to it.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import dagger.hilt.android.AndroidEntryPoint;

import org.jetbrains.annotations.Nullable;

@AndroidEntryPoint
@StabilityInferred(
    parameters = 1
)
public final class HealthRecordSecondaryActivity extends Hilt_HealthRecordSecondaryActivity {
    public static final int $stable = 0;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, including recreation, whether or not a fragment is added below.
        shouldFinishOnCloseResult = true;
        // Only add the fragment if it is not already attached (e.g. after recreation)
        if ((HealthRecordSecondaryFragment) getSupportFragmentManager()
                .findFragmentByTag("fragment_secondary_health_records") == null) {
            HealthRecordSecondaryFragment fragment = new HealthRecordSecondaryFragment();
            Bundle extras = getIntent().getExtras();
            // An intent without extras yields an empty Bundle, so loadFragment never receives
            // null.
            loadFragment(fragment, "fragment_secondary_health_records", extras == null ? new Bundle() : extras);
        }
    }
}
