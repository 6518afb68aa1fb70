/*
 * Defines the three health summary sections, Allergies, Immunizations and HealthIssues. Every
 * constant overrides the abstract methods that give its icon, title, feature check, screen
 * fragment and URL query key. getFromQueryParameter maps a query key back to a section, and
 * getOrderedValues returns the sections in declaration order or reversed. Only Immunizations
 * chooses its fragment at run time, based on whether the organization supports the feature and
 * whether user and patient contexts can be built.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * Enum of the different types of elements contained in the HealthSummary
 */
public enum HealthSummaryType {
    Allergies {
        @Override
        public int getIcon() {
            return R.drawable.wp_allergies_icon;
        }

        @Override
        public String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_allergiestitle);
        }

        @Override
        public boolean isEnabled() {
            // Queried through AppConfig on every call rather than cached, so the result follows
            // whatever the configuration reports at that moment.
            return AppConfig.isFeatureEnabled("ALLERGIES");
        }

        @Override
        public Fragment makeFragment() {
            return new AllergyListFragment();
        }

        @Override
        public String getURLQueryParameter() {
            return "allergies";
        }
    },
    Immunizations {
        // Mode name passed into the web arguments when the immunizations web view is built.
        public static final String IMMUNIZATIONS_MO_MODE = "immunizations";

        @Override
        public int getIcon() {
            return R.drawable.wp_immunizations_icon;
        }

        @Override
        public String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_immunizationstitle);
        }

        @Override
        public boolean isEnabled() {
            return AppConfig.isFeatureEnabled("IMMUNIZATIONS");
        }

        @Override
        public Fragment makeFragment() {
            // The web view is used only when the organization supports it and both the user and
            // patient contexts exist. Any other case falls back to HealthSummaryFragment, so
            // callers always receive a fragment.
            if (AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.MO_IMMUNIZATIONS)) {
                UserContext webUserContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
                // The patient context is built for the patient at AppConfig's current patient
                // index, together with the current organization and user.
                PatientContext webPatientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getPatient(AppConfig.getCurrentPatientIndex()));
                if (webPatientContext != null && webUserContext != null) {
                    return MyChartWebViewFragment.newInstance(new MyChartWebArgs(webUserContext, webPatientContext, IMMUNIZATIONS_MO_MODE, null), null, null, MyChartWebViewFragment.ButtonStyle.NONE);
                } else {
                    return new HealthSummaryFragment();
                }
            } else {
                return new HealthSummaryFragment();
            }
        }

        @Override
        public String getURLQueryParameter() {
            return "immunizations";
        }
    },
    HealthIssues {
        @Override
        public int getIcon() {
            return R.drawable.wp_health_issues_icon;
        }

        @Override
        public String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_healthissuestitle);
        }

        @Override
        public boolean isEnabled() {
            return AppConfig.isFeatureEnabled("HEALTHISSUES");
        }

        @Override
        public Fragment makeFragment() {
            return new HealthIssueListFragment();
        }

        @Override
        public String getURLQueryParameter() {
            return "healthissues";
        }
    };

    public abstract int getIcon();

    public abstract String getText(Context context);

    public abstract boolean isEnabled();

    public abstract Fragment makeFragment();

    public abstract String getURLQueryParameter();

    /**
     * Compares against each section's exact, case-sensitive query key. An unknown key or null
     * returns null, so callers must handle a missing section. For example, "healthissues" gives
     * HealthIssues, but "HealthIssues" gives null.
     */
    public static HealthSummaryType getFromQueryParameter(String value) {
        if (Allergies.getURLQueryParameter().equals(value)) {
            return Allergies;
        } else if (Immunizations.getURLQueryParameter().equals(value)) {
            return Immunizations;
        } else if (HealthIssues.getURLQueryParameter().equals(value)) {
            return HealthIssues;
        } else {
            return null;
        }

    }

    /**
     * values() returns a new array on each call, so reversing it in place leaves other callers'
     * order unchanged. The swap loop runs length/2 times and leaves a middle element where it is.
     * With three sections only indexes 0 and 2 swap, giving HealthIssues, Immunizations,
     * Allergies.
     */
    public static HealthSummaryType[] getOrderedValues(boolean shouldReverse) {
        HealthSummaryType[] values = HealthSummaryType.values();

        if (shouldReverse) {
            for (int i = 0; i < values.length / 2; i++) {
                HealthSummaryType temp = values[i];
                values[i] = values[values.length - i - 1];
                values[values.length - i - 1] = temp;
            }
        }

        return values;
    }
}
