package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BannerUtils {
    /**
     * Parsed once when the class loads.
     */
    public static final int successColor = Color.parseColor("#0F784A");
    public static final int alertColor = Color.parseColor("#D80000");

    /**
     * Enum for identifying the type of COVID card
     */
    public enum HealthCardType implements Serializable {
        VACCINE, TEST_RESULT
    }

    /**
     * Check if we should show the Covid banner.
     *
     * @param status the COVID status
     */
    public static boolean shouldShowCovidBanner(CovidStatus status, PatientContext patientContext) {
        // True exactly when getCovidCategories would return a non-empty set.
        return hasImmunizations(status, patientContext) || hasTestResults(status, patientContext);
    }

    /**
     * Check if we have COVID categories, these will determine if the
     * cards will show or not.
     *
     * @param status the COVID status
     * @return a set of HealthCardType
     */
    public static HashSet<HealthCardType> getCovidCategories(CovidStatus status, PatientContext patientContext) {
        // An empty set means no card is shown.
        HashSet<HealthCardType> supportingBannerSet = new HashSet<>();

        if (hasImmunizations(status, patientContext)) {
            supportingBannerSet.add(HealthCardType.VACCINE);
        }

        if (hasTestResults(status, patientContext)) {
            supportingBannerSet.add(HealthCardType.TEST_RESULT);
        }
        return supportingBannerSet;
    }

    /**
     * Checks to see if the user should be shown the prelogin COVID onboard.
     * To be shown, the org must support the prelogin COVID status feature,
     * and the user must not have proxy access.
     */
    public static boolean shouldShowPreloginCovid(PatientContext patientContext, CovidStatus covidImmunizationHandler) {
        // Proxy disables the prelogin status
        if (patientContext.isPatientProxy()) {
            return false;
        }

        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        IPEOrganization org = patientContext.getOrganization();
        IPEPerson user = patientContext.getUser();

        // A missing API, org or user hides the onboarding instead of failing.
        if (authAPI == null || refAPI == null || org == null || user == null) {
            return false;
        }

        //First let's check to see that the org supports it
        if(!org.isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            return false;
        }

        //Check if secondary login is enabled for another user
        if (refAPI.isSecondaryLoginEnabledForOtherUser()) {
            return false;
        }

        //Check if they're eligible for the green light
        if (!covidImmunizationHandler.showVaccineGreenLight()) {
            return false;
        }

        // Check if they're actually completed
        if (!(covidImmunizationHandler.getVaccineStatus() == CovidVaccineStatus.Completed)) {
            return false;
        }

        //Check if they have done this on this device before
        String onboardingKey = getOnboardingKey(user.getIdentifier(), org.getIdentifier());
        // Any non-blank stored value counts as acted upon; markPreloginActed writes "1" under the
        // same key.
        boolean onboardingActedUponBool = !StringUtils.isNullOrWhiteSpace(refAPI.getDeviceStoredString(onboardingKey,false));
        if (onboardingActedUponBool) {
            return false;
        }
        // Finally check for an existing prelogin COVID status token
        if (authAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,null)) {
            return false;
        }
        return true;
    }

    /**
     * Marks the onboarding for a given user and org as acted upon, indicating they've either opted in or out.
     */
    public static void markPreloginActed(PatientContext patientContext) {
        // Proxy sessions are never marked, as shouldShowPreloginCovid never shows the onboarding
        // to proxies.
        if (patientContext.isPatientProxy()) {
            return;
        }

        IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        IPEOrganization org = patientContext.getOrganization();
        IPEPerson user = patientContext.getUser();

        if (refAPI == null || org == null || user == null) {
            return;
        }

        //Old status doesn't matter, just mark this onboarding acted upon.
        String keyName = getOnboardingKey(user.getIdentifier(), org.getIdentifier());
        // Only non-blankness is tested when reading, so the stored text itself carries no meaning.
        refAPI.setDeviceStoredString("1",keyName,false);
    }

    public static boolean hasImmunizations(CovidStatus status, PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return false;
        }

        // Needs both the card flag from the status and the IMMUNIZATIONS security point; status
        // must not be null.
        boolean isSecure = patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");
        return status.vaccinationHealthCardAvailable() && isSecure;
    }

    private static String getOnboardingKey(String userId, String orgId) {
        // One key per org and user, e.g. org "A" and user "7" give
        // "CovidPreloginOnboardingActedUponKey#A#7", so each account on the device is tracked
        // apart.
        return "CovidPreloginOnboardingActedUponKey#"+orgId+"#"+userId;
    }

    public static void showH2GDialog(Context context, PEOrganizationInfo organizationInfo) {
        // A null context shows nothing.
        if (context != null) {
            List<PEOrganizationInfo> infoList = new ArrayList<>();
            infoList.add(organizationInfo);
            String title = context.getResources().getString(R.string.wp_infection_control_information_from);

            DialogFragment h2gPopUpFragment = H2GDataSourceFragment
                    .newInstance(infoList, title, true, false);
            FragmentManager fragmentManager = null;
            // Only a FragmentActivity can host the dialog; any other context skips it without
            // error.
            if (context instanceof FragmentActivity) {
                fragmentManager = ( (FragmentActivity) context).getSupportFragmentManager();
            }
            if (fragmentManager != null) {
                h2gPopUpFragment.show(fragmentManager, "h2g_pop_up");
            }
        }
    }

    public static boolean hasCovidTestAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return false;
        }

        // COVIDTESTRESULTS is required only when the org has the COVID_TEST_RESULTS feature; with
        // no org, or without that feature, LABDETAILS alone decides.
        boolean isEnabled = patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_TEST_RESULTS)
                ? patientContext.getPatient().hasSecurityPoint("COVIDTESTRESULTS") : true;
        return patientContext.getPatient().hasSecurityPoint("LABDETAILS") && isEnabled;
    }

    /**
     * Show the warning banner with the passed in title, text, and color theme.
     * @param context
     * @param view the View to perform the changes on
     * @param title title to make as the primary text
     * @param text sub text
     * @param theme IPETheme
     */
    public static void showWarningBanner(Context context, BannerCardView view, String title,
        String text, IPETheme theme) {
        view.setContent(title, text, ResourcesCompat.getDrawable(context.getResources(),
            R.drawable.warning_banner_icon, null));
        view.setupIconAx(context.getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));

        // Without a theme the banner keeps its current colors but is still made visible.
        if (theme != null) {
            view.setRootColor(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR),
                context.getResources().getColor(R.color.wp_Black));
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Get the organization information for the vaccine status, if there are administered vaccines.
     * @param vaccineHandler
     * @return OrganizationInfo, could be null if there are no vaccination records.
     */
    public static PEOrganizationInfo getOrganizationInfo(CovidStatus vaccineHandler) {
        // Returns null when no vaccines were administered, even if the status has org info.
        if (vaccineHandler.getAdministeredVaccines().isEmpty()) {
            return null;
        }
        return vaccineHandler.getVaccineStatusOrganizationInfo();
    }

    public static PEOrganizationInfo getTestOrganization(CovidStatus covidTestContext) {
        // Only the first supporting result is used; its own org takes priority, falling back to
        // the status-level org.
        CovidTestResult testResult = covidTestContext.getSupportingTestResults().isEmpty() ? null : covidTestContext.getSupportingTestResults().get(0);
        if (testResult == null) {
            return null;
        } else if (testResult.getOrganizationInfo() != null) {
            return testResult.getOrganizationInfo();
        } else return covidTestContext.getOrganizationInfo();
    }

    public static boolean canShowCovidPdf(CovidStatus contextHandler, PatientContext patientContext) {
        // Needs both the status permission and the org COVID_PDF feature; a missing org gives
        // false.
        if (!contextHandler.canDownloadPdf()) {
            return false;
        }

        IPEOrganization org = patientContext.getOrganization();
        return org != null && org.isFeatureAvailable(SupportedFeature.COVID_PDF);
    }

    public static boolean hasTestResults(CovidStatus status, PatientContext patientContext) {
        // status must not be null; a null patientContext gives false through hasCovidTestAccess.
        return status.isTestResultHealthCardAvailable() && hasCovidTestAccess(patientContext);
    }
}
