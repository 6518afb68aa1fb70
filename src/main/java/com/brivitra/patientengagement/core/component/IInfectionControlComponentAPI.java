/*
 * Declares a component contract with two access-check and builder pairs for a COVID status view.
 * One returns a Fragment for a PatientContext and title. The other returns a prelogin View
 * assembled from a Context, ViewModel and lifecycle owners, a phonebook entry, a theme and a
 * LiveModel.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IInfectionControlComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForCovidStatus(@NonNull PatientContext patientContext);
    Fragment makeCovidStatusFragment(PatientContext patientContext, String title);

    ComponentAccessResult hasAccessForPreloginCovidStatus (@NonNull PatientContext patientContext);
    /**
     * Returns a plain View rather than a Fragment, so the ViewModelStoreOwner and LifecycleOwner
     * are passed in by the caller.
     */
    View makePreloginCovidStatusWidget(Context context,
                                       ViewModelStoreOwner owner,
                                       LifecycleOwner lifecycleOwner,
                                       IPEPhonebookEntry ipePhonebookEntry,
                                       IPETheme ipeTheme,
                                       LiveModel liveModel);
}
