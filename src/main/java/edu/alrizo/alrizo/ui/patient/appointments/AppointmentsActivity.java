/*
 * Activity that hosts AppointmentsFragment and adds it through BaseActivity.loadFragment when the
 * activity is created.
 */
package edu.alrizo.alrizo.ui.patient.appointments;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.Fragment;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 1
)
public final class AppointmentsActivity extends BaseActivity {
   public static final int $stable = 0;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The tag check stops a second fragment from being added when the activity is recreated and
      // the fragment manager has already restored the earlier one.
      if (this.getSupportFragmentManager().findFragmentByTag("fragment_patient_appointments") == null) {
         AppointmentsFragment fragment = new AppointmentsFragment();
         Bundle extras = this.getIntent().getExtras();
         // The intent's extras are passed on to loadFragment; when the intent has none, an empty
         // Bundle is passed instead.
         if (extras == null) {
            extras = new Bundle();
         }

         this.loadFragment((Fragment)fragment, "fragment_patient_appointments", extras);
      }

   }
}
