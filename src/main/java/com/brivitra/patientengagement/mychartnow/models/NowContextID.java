/*
 * Holds, for each encounter kind, the string, icon, color and animation resources the encounter
 * screens use, and turns them into text for a given Context and PatientContext. The server string
 * maps in both directions through getValueFromString and getStringFromValue, and Gson reads it by
 * SerializedName. Patient-facing text goes through getProxyNickname. When a proxy views a patient
 * who has a non-blank nickname, the proxy resource is formatted with that nickname; otherwise the
 * self resource is used. The problem-text helpers build sentences from a list of EncounterReason.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * The kind of encounter that MyChart Now is shown for. The server sends it as the string form of
 * its number ("2" is the emergency department), and every context brings its own wording, icons,
 * colors and animations.
 */
public enum NowContextID {
    /**
     * None and Inpatient share the hospital icon, header animation and onboarding video key. They
     * differ only in their strings and header color.
     */
    @SerializedName("0")
    None("0", R.string.wp_now_none_short_description, R.string.wp_now_none_short_description_proxy,
            R.string.wp_now_none_activity_header, R.string.wp_now_none_activity_header_proxy,
            R.string.wp_now_none_start_date_label, R.string.wp_now_none_end_date_label,
            R.string.wp_now_none_visit_ended_title, R.string.wp_now_none_visit_ended_details,
            R.string.wp_now_none_generic_error, R.drawable.wp_now_icon_hospital, R.color.wp_now_none_header_color,
            R.raw.wp_now_hospital_header_animation, "MyChartNowHospitalStay"),
    @SerializedName("1")
    Inpatient("1", R.string.wp_now_inpatient_short_description, R.string.wp_now_inpatient_short_description_proxy,
            R.string.wp_now_inpatient_activity_header, R.string.wp_now_inpatient_activity_header_proxy,
            R.string.wp_now_inpatient_start_date_label, R.string.wp_now_inpatient_end_date_label,
            R.string.wp_now_inpatient_visit_ended_title, R.string.wp_now_inpatient_visit_ended_details,
            R.string.wp_now_inpatient_generic_error, R.drawable.wp_now_icon_hospital, R.color.wp_now_inpatient_header_color,
            R.raw.wp_now_hospital_header_animation, "MyChartNowHospitalStay"),
    @SerializedName("2")
    EmergencyDepartment("2", R.string.wp_now_ed_short_description, R.string.wp_now_ed_short_description_proxy,
            R.string.wp_now_ed_activity_header, R.string.wp_now_ed_activity_header_proxy,
            R.string.wp_now_ed_start_date_label, R.string.wp_now_ed_end_date_label,
            R.string.wp_now_ed_visit_ended_title, R.string.wp_now_ed_visit_ended_details,
            R.string.wp_now_ed_generic_error, R.drawable.wp_now_icon_emergency, R.color.wp_now_ed_header_color,
            R.raw.wp_now_emergency_header_animation, "MyChartNowEmergencyVisit");

    /**
     * This is the server form of the context, and uniqueIdentifier also returns it as the
     * stored-preference key.
     */
    private final String value;
    private final @StringRes int shortDescription;
    private final @StringRes int shortDescriptionProxy;
    private final @StringRes int activityHeader;
    private final @StringRes int activityHeaderProxy;
    private final @StringRes int startDateLabel;
    private final @StringRes int endDateLabel;
    private final @StringRes int visitEndedTitle;
    private final @StringRes int visitEndedDetails;
    private final @StringRes int genericErrorMessage;
    private final @DrawableRes int icon;
    private final @ColorRes int headerColor;
    private final @RawRes int headerAnimation;
    /**
     * getOnboardingVideoKey returns this key unchanged.
     */
    private final String onboardingVideoKey;

    /**
     * The argument order must match the field order. All resource ids are plain ints here, so two
     * swapped arguments would still compile.
     */
    NowContextID(String value, int shortDescription, int shortDescriptionProxy, int activityHeader,
                 int activityHeaderProxy, int startDateLabel, int endDateLabel, int visitEndedTitle,
                 int visitEndedDetails, int genericErrorMessage, int icon, int headerColor,
                 int headerAnimation, String onboardingVideoKey) {
        this.value = value;
        this.shortDescription = shortDescription;
        this.shortDescriptionProxy = shortDescriptionProxy;
        this.activityHeader = activityHeader;
        this.activityHeaderProxy = activityHeaderProxy;
        this.startDateLabel = startDateLabel;
        this.endDateLabel = endDateLabel;
        this.visitEndedTitle = visitEndedTitle;
        this.visitEndedDetails = visitEndedDetails;
        this.genericErrorMessage = genericErrorMessage;
        this.icon = icon;
        this.headerColor = headerColor;
        this.headerAnimation = headerAnimation;
        this.onboardingVideoKey = onboardingVideoKey;
    }

    /**
     * @return the context for the server's string form, or null for blank or unknown values.
     */
    public static NowContextID getValueFromString(String value) {
        // Null, empty or whitespace-only input returns null before the scan.
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        for (NowContextID contextID : values()) {
            // The input is trimmed before an exact comparison, so " 2 " yields EmergencyDepartment
            // and "5" yields null.
            if (contextID.value.equals(value.trim())) {
                return contextID;
            }
        }
        return null;
    }

    /**
     * @return the server's string form of the context, or null for no context.
     */
    public static String getStringFromValue(NowContextID contextID) {
        return contextID == null ? null : contextID.value;
    }

    /**
     * A key that stays the same for this context across releases, for stored preferences.
     */
    public String uniqueIdentifier() {
        return value;
    }

    // The proxy wording names the patient when someone else's chart is open.
    private CharSequence getPatientString(Context context, PatientContext patientContext, @StringRes int self, @StringRes int proxy) {
        // The proxy resource receives the nickname as its format argument, while the self resource
        // takes none.
        String nickname = getProxyNickname(patientContext);
        if (nickname != null) {
            return context.getString(proxy, nickname);
        }
        return context.getString(self);
    }

    private static String getProxyNickname(PatientContext patientContext) {
        // A non-proxy session never gets proxy wording, even when the patient has a nickname.
        if (patientContext == null || !patientContext.isPatientProxy()) {
            return null;
        }
        IPEPerson patient = patientContext.getPatient();
        // A blank nickname falls back to the self wording instead of formatting an empty name into
        // the proxy string.
        if (patient == null || StringUtils.isNullOrWhiteSpace(patient.getNickname())) {
            return null;
        }
        return patient.getNickname();
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        return getPatientString(context, patientContext, shortDescription, shortDescriptionProxy);
    }

    public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
        return getPatientString(context, patientContext, activityHeader, activityHeaderProxy);
    }

    public CharSequence getOtherActivityListTitle(Context context) {
        // This always uses the self short description, never the proxy form, inside the list
        // title.
        return context.getString(R.string.wp_now_other_activity_list_title, context.getString(shortDescription));
    }

    public String getEncounterCloseButtonDescription(Context context, PatientContext patientContext) {
        // This goes through getShortDescription, so proxy wording reaches the close button
        // description too.
        return context.getString(R.string.wp_now_close_button_description, getShortDescription(context, patientContext));
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter encounter) {
        String nickname = getProxyNickname(patientContext);
        if (nickname != null) {
            return context.getString(R.string.wp_now_welcome_greeting_proxy, nickname);
        }
        return context.getString(R.string.wp_now_welcome_greeting);
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter encounter) {
        // A blank or missing location picks the header without a location. A location such as
        // "West Wing" is formatted after the short description.
        String location = encounter == null ? null : encounter.getLocationName();
        if (StringUtils.isNullOrWhiteSpace(location)) {
            return context.getString(R.string.wp_now_welcome_header, getShortDescription(context, patientContext));
        }
        return context.getString(R.string.wp_now_welcome_header_with_location, getShortDescription(context, patientContext), location);
    }

    public CharSequence getStartDateLabel(Context context, boolean forAccessibility) {
        return context.getString(startDateLabel);
    }

    public CharSequence getEndDateLabel(Context context, boolean forAccessibility) {
        return context.getString(endDateLabel);
    }

    public CharSequence getStartDateString(Context context, Date start) {
        return DateUtil.getDateString(start, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR);
    }

    public CharSequence getEndDateString(Context context, Date end) {
        return DateUtil.getDateString(end, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR);
    }

    public String getVisitEndedTitleText(Context context) {
        return context.getString(visitEndedTitle);
    }

    public String getVisitEndedDetailsText(Context context) {
        return context.getString(visitEndedDetails);
    }

    public @StringRes int getGenericErrorMessage() {
        return genericErrorMessage;
    }

    public String getOnboardingVideoKey() {
        return onboardingVideoKey;
    }

    public @DrawableRes int getIcon() {
        return icon;
    }

    public @DrawableRes int getHeaderIcon() {
        return icon;
    }

    public @DrawableRes int getStartDateIcon() {
        return R.drawable.wp_now_icon_start_date;
    }

    public @DrawableRes int getEndDateIcon() {
        return R.drawable.wp_now_icon_end_date;
    }

    public @DrawableRes int getItemFeedLocationIcon() {
        return R.drawable.wp_now_icon_location;
    }

    public @DrawableRes int getItemFeedStartBackgroundImage() {
        return R.drawable.wp_now_feed_start_background;
    }

    public @DrawableRes int getItemFeedEndBackgroundImage() {
        return R.drawable.wp_now_feed_end_background;
    }

    public Drawable getItemFeedHeaderBackgroundImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.wp_now_feed_header_background);
    }

    public @DrawableRes int getFooterImageLeft() {
        return R.drawable.wp_now_footer_left;
    }

    public @DrawableRes int getFooterImageRight() {
        return R.drawable.wp_now_footer_right;
    }

    public int getHeaderBackgroundColor(Context context) {
        return ContextCompat.getColor(context, headerColor);
    }

    public int getItemFeedHeaderTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.wp_now_header_text_color);
    }

    public @RawRes int getHeaderBackgroundAnimation() {
        return headerAnimation;
    }

    public @RawRes int getWelcomeHeaderAnimation() {
        return headerAnimation;
    }

    /**
     * @return the label of this context's tab in the switcher: the encounter, or everything for
     * the patient when there is no context.
     */
    public @StringRes int getTabName(MyChartNowFeatureType featureType) {
        // The label depends only on the context, not on featureType. None, and any context not
        // listed, falls to the patient-wide name.
        switch (this) {
            case Inpatient:
                return R.string.wp_now_inpatient_tab_name;
            case EmergencyDepartment:
                return R.string.wp_now_ed_tab_name;
            default:
                return R.string.wp_now_none_tab_name;
        }
    }

    /**
     * @return the context's icon, or the activity's own icon on the patient-wide tab.
     */
    public @DrawableRes int getTabIcon(MyChartNowFeatureType featureType) {
        // For example, None with Results gives the Results icon, Inpatient with Results gives the
        // hospital icon, and None with null gives the hospital icon.
        return this == None && featureType != null ? featureType.getIcon() : icon;
    }

    /**
     * The header offers the problems button whenever the encounter has problems.
     */
    public boolean shouldShowProblemsLearnMoreButtonInHeader(int problemCount) {
        return problemCount > 0;
    }

    /**
     * @return the principal problem (or the first one) in a sentence, naming the patient when a
     * proxy is viewing.
     */
    public String getPrimaryProblemText(ArrayList<EncounterReason> reasons, Context context, PatientContext patientContext) {
        // Returns empty text when there are no reasons or no Context, so callers can set the
        // result directly.
        if (reasons == null || reasons.isEmpty() || context == null) {
            return "";
        }
        String primaryProblem = null;
        // The first principal reason wins, and any later principal reasons are ignored.
        for (EncounterReason reason : reasons) {
            if (reason.isPrincipal()) {
                primaryProblem = reason.getName();
                break;
            }
        }
        String nickname = getProxyNickname(patientContext);
        if (nickname != null) {
            // Proxy wording goes through the bidi helper with the nickname and the principal name,
            // falling back to the first reason. The non-proxy wording below instead picks between
            // a principal and a nonprincipal resource.
            return StringUtils.getBidiStringFromResources(context, R.string.wp_now_problem_label_one_problem_name_proxy,
                    nickname, primaryProblem != null ? primaryProblem : reasons.get(0).getName());
        }
        if (primaryProblem != null) {
            return context.getString(R.string.wp_now_problem_label_one_problem_name, primaryProblem);
        }
        return context.getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, reasons.get(0).getName());
    }

    /**
     * @return how many more problems there are beyond the primary one, or empty text for one.
     */
    public String getSecondaryProblemText(ArrayList<EncounterReason> reasons, Context context, Resources resources) {
        if (reasons == null || reasons.size() <= 1) {
            return "";
        }
        // For example, three reasons give a count of 2, passed both as the plural quantity and as
        // the text format argument. One reason returns empty text above.
        return resources.getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, reasons.size() - 1,
                Integer.toString(reasons.size() - 1));
    }

    /**
     * @return the problems button title of this context, or 0 for the default title.
     */
    public @StringRes int getProblemButtonTitle() {
        // Only EmergencyDepartment has a title of its own. The value 0 tells callers to use their
        // default title.
        return this == EmergencyDepartment ? R.string.wp_now_ed_activity_name_problems : 0;
    }

    public String getProblemButtonAccessibilityHint(Context context, PatientContext patientContext) {
        // This follows the same proxy rule as the other patient text: the nickname goes into the
        // proxy hint, and the plain hint is used otherwise.
        String nickname = getProxyNickname(patientContext);
        if (nickname != null) {
            return context.getString(R.string.wp_now_problem_button_acc_hint_proxy, nickname);
        }
        return context.getString(R.string.wp_now_problem_button_acc_hint);
    }
}
