/*
 * Declares a component contract returning a non-null medications Fragment and a flag about
 * disabling outpatient medications.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    @NonNull
    Fragment getMedicationsFragment();

    boolean shouldDisableOutpatientMeds();
}
