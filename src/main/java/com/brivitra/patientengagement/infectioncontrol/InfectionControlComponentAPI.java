/*
 * Decides whether a patient context may use the COVID status feature, both inside the app and
 * before login, and builds the matching fragment and pre-login widget. Each access check returns
 * the first failure it finds. The pre-login check reuses the in-app result and adds a proxy check
 * and a server feature check. The fragment factory is gated on the in-app check, while the widget
 * factory does no access check.
 */
package com.brivitra.patientengagement.infectioncontrol;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusSource;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.views.PreloginCovidStatusView;

import java.util.Objects;

public class InfectionControlComponentAPI implements IInfectionControlComponentAPI
{
    @Override
    public ComponentAccessResult hasAccessForCovidStatus(PatientContext patientContext)
    {
        // patientContext itself must not be null here. A missing patient or organization returns
        // NOT_AUTHENTICATED before any feature is checked.
        IPEPerson person = patientContext.getPatient();
        IPEOrganization org = patientContext.getOrganization();
        if (person == null || org == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The two modes read security points in opposite ways. When always on, the person needs a
        // granting point. Otherwise the feature must be available, and a denying point blocks
        // access.
        if (org.isFeatureAvailable(SupportedFeature.COVID_STATUS_ALWAYS_ON)) {
            if (!person.hasSecurityPoint("COVIDSTATUS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            if (!org.isFeatureAvailable(SupportedFeature.COVID_STATUS)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }
            if (person.hasSecurityPoint("DENYINFECTIOUSDISEASESTATUS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForPreloginCovidStatus(PatientContext patientContext)
    {
        // Any in-app failure is returned unchanged, so proxy and server checks apply only when the
        // patient already has in-app access.
        ComponentAccessResult postloginAccessResult = hasAccessForCovidStatus(patientContext);
        if (postloginAccessResult != ComponentAccessResult.ACCESS_ALLOWED) {
            return postloginAccessResult;
        }
        else if (patientContext.isPatientProxy()) {
            // Pre-login COVID Status does not support Proxy Access.
            return ComponentAccessResult.MISSING_SECURITY;
        }
        else if (!Objects.requireNonNull(patientContext.getOrganization()).isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            // A null organization would already have returned NOT_AUTHENTICATED from the first
            // check, before requireNonNull is reached.
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment makeCovidStatusFragment(PatientContext patientContext, String initialActiveStatusId)
    {
        // Returns null for a null context or denied access, so callers must handle a null
        // fragment.
        if (patientContext == null || (hasAccessForCovidStatus(patientContext) != ComponentAccessResult.ACCESS_ALLOWED)) {
            return null;
        }
        return CovidStatusFragment.newInstance(patientContext, initialActiveStatusId);
    }

    @Override
    public View makePreloginCovidStatusWidget(Context context, ViewModelStoreOwner viewModelStoreOwner, LifecycleOwner lifecycleOwner, IPEPhonebookEntry primaryCareProvider, IPETheme theme, LiveModel preloginCovidStatusModel)
    {
        PreloginCovidStatusView preloginCovidStatusWidget = new PreloginCovidStatusView(context);
        // A model of any other type, or null, is passed on as null instead of causing a cast
        // failure.
        PreloginCovidStatusModel model = (preloginCovidStatusModel instanceof PreloginCovidStatusModel) ? (PreloginCovidStatusModel) preloginCovidStatusModel : null;
        // ViewModelProvider returns the same CovidStatusSource for the same store owner, so
        // widgets built with one owner share a single source.
        preloginCovidStatusWidget.initialize(lifecycleOwner, new ViewModelProvider(viewModelStoreOwner).get(CovidStatusSource.class), primaryCareProvider, theme, model);
        return preloginCovidStatusWidget;
    }
}
