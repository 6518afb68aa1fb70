package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.NewFeatureAlert;
import epic.mychart.android.library.alerts.models.ProxyAccessExpirationAlert;
import epic.mychart.android.library.alerts.models.PushNotificationRegistrationAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentAlert;
import epic.mychart.android.library.alerts.models.WebOnlyAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.community.CommunityOnboardingActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that build alert objects and clean up alert lists.
 */
public final class AlertListHelper {

    /** Creates an AlertListHelper. */
    private AlertListHelper() {}

    /**
     * Creates an empty alert.
     */
    public static AbstractAlert createEmptyAlert() {
        // A registration alert with a count of 0 stands for an empty alert.
        return new PushNotificationRegistrationAlert(0);
    }

    /**
     * Creates a count alert.
     *
     * @param context         The context to use.
     * @param weblessNames    The alert contents that should be concatenated
     * @param numberOfRecords The number of alerts behind this count.
     */
    public static AbstractAlert createCountAlert(Context context, List<CharSequence> weblessNames, int numberOfRecords) {
        // Takes the count of names from the list and the record count from the caller; these two
        // can differ.
        return new WebOnlyAlert(TextUtil.joinList(context, weblessNames), weblessNames.size(), numberOfRecords);
    }

    /**
     * Creates an alert relating to family proxy access expiration
     * @param accessType the proxy access type
     * @param daysRemaining the days until the proxy access type expires
     */
    public static AbstractAlert createAlert2(int accessType, String daysRemaining) {
        return new ProxyAccessExpirationAlert(accessType, daysRemaining);
    }

    /**
     * Iterate through all alerts in the given list, remove the ones that are marked hidden and
     * collect their ids.
     *
     * @param rawAlerts Iterate through these and set based on each
     * @return the ids of the removed hidden alerts
     */
    @NonNull
    public static Set<Integer> extractHiddenAlertIds(List<AbstractAlert> rawAlerts) {
        Set<Integer> returnSet = new HashSet<>();
        // The loop walks backwards so removing by index does not skip any entries.
        for (int i=rawAlerts.size() - 1; i >= 0; i--) {
            AbstractAlert alert = rawAlerts.get(i);
            if (alert.isHidden()) {
                // The set collects the patient index of each hidden alert, not an alert id.
                int orgId = alert.getPatientIndex();
                returnSet.add(orgId);
                rawAlerts.remove(i);
            }
        }
        return returnSet;
    }

    /**
     * Checks the provided alert list of alerts to see if it represents any duplicate appointments.
     * If duplicate appointments are found, a telemedicine alert is kept over an appointment alert.
     *
     * @param alerts the list of alerts.
     */
    public static void removeDuplicateAppointments(@NonNull List<AbstractAlert> alerts) {
        Map<String, AbstractAlert> appointmentMap = new HashMap<>();

        // walk backwards through all the alerts
        for (int i = alerts.size() - 1; i >= 0; --i) {
            AbstractAlert a = alerts.get(i);
            boolean isAppointment = (a instanceof UpcomingAppointmentAlert);
            boolean isTelemedicine = (a instanceof TelemedicineAlert);
            if (!isAppointment && !isTelemedicine) {
                continue;
            }
            if (a.getCount() != 1) {
                continue;
            }

            String id;
            if (isAppointment) {
                UpcomingAppointmentAlert alert = (UpcomingAppointmentAlert) a;
                id = alert.getAppointmentId();
            } else {
                TelemedicineAlert alert = (TelemedicineAlert) a;
                id = alert.getAppointmentId();
            }

            if (TextUtil.isEmpty(id)) {
                continue;
            }
            if (appointmentMap.containsKey(id)) {
                // If it is a telemedicine alert, use the info from this alert and get rid of the original appointment.
                if (!isAppointment) {
                    AbstractAlert original = appointmentMap.get(id);
                    alerts.remove(original);
                    appointmentMap.put(id, a);
                } else { // If it is an appointment and a telemedicine already exist, then get rid of this appointment.
                    // Removing the current element is safe because the loop walks backwards; it
                    // may remove an earlier equal element if equals is overridden.
                    alerts.remove(a);
                }
            } else {
                // It is a new appointment, so add it to the map.
                appointmentMap.put(id, a);
            }
        }
    }

    /**
     * Creates the new feature alert for the given key, or null if none should be shown.
     */
    @Nullable
    public static AbstractAlert createNewFeatureAlert(@NonNull Context context, IWPNewFeatureAlert.WPAPINewFeatureKey key) {
        AbstractAlert alert = null;
        Intent intent;

        switch (key) {
            case FamilyAccess:
                // The alert is shown only once per device, tracked by the feature key's name.
                if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled() && !ThisDevice.hasNewFeatureAlert(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess))) {
                    intent = WebFamilyAccessActivity.createIntent(context);
                    if (intent != null) {
                        String message;

                        String brandName = TextUtil.isEmpty(WebServer.getCurrent().getMyChartBrandName()) ? context.getString(R.string.app_name) : WebServer.getCurrent().getMyChartBrandName();
                        message = context.getString(R.string.wp_family_access_onboarding_alert_text, brandName);

                        alert = new NewFeatureAlert(message, R.drawable.wp_icon_familyaccess_colored, intent, -1, key);
                    }
                }
                break;
            case HappyTogether:
                //Manage my accounts onboarding takes precedence
                boolean displayMyAccountsScreen = false,
                        happyTogetherAvailable = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);

                //Manage my accounts
                if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS) && !ThisDevice.hasNewFeatureAlert(String.valueOf(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS))) {
                    displayMyAccountsScreen = true;
                }

                //Manage my accounts available and we want to display the screen.
                if (displayMyAccountsScreen) {
                    // Manage-my-accounts is checked first; here the intent is built only when its
                    // alert has not been shown before.
                    if (WebAppHelper.isNppJumpEnabled(!ProxyUser.getCurrentUserOrDefault().isPatient())) {
                        //Jump
                        intent = WebCommunityManageMyAccountsActivity.createToastIntent(context, true);
                    } else {
                        //Onboard

                        int titleId = R.string.wp_community_onboarding_title_generic;
                        int buttonId = R.string.wp_community_onboarding_go_to_website;

                        intent = CommunityOnboardingActivity.createIntent(context, titleId, buttonId);
                    }
                } else {
                    //Happy Together is available and its alert hasn't been shown before.
                    if (happyTogetherAvailable && !ThisDevice.hasNewFeatureAlert(String.valueOf(EpicServicesAvailable2017.HAPPY_TOGETHER))) {
                        int titleId = R.string.wp_community_onboarding_title_generic;
                        int buttonId = R.string.wp_community_onboarding_go_to_website;
                        intent = CommunityOnboardingActivity.createIntent(context, titleId, buttonId);
                    } else {
                        intent = null;
                    }
                }

                if (intent != null) {
                    String message;

                    // Falls back to the app name when the server gives no brand name.
                    String brandName = TextUtil.isEmpty(WebServer.getCurrent().getMyChartBrandName()) ?
                            context.getString(R.string.app_name) : WebServer.getCurrent().getMyChartBrandName();
                    message = context.getString(R.string.wp_alert_happy_together_onboarding, brandName);
                    alert = new NewFeatureAlert(message, R.drawable.wp_colored_external_data_icon, intent, -1, key);
                }

                break;
            default:
                break;
        }

        return alert;
    }

    /**
     * Gets whether the device meets feature requirements for the given new feature.
     *
     * @param featureKey The key for the new feature.
     */
    public static boolean isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey featureKey) {
        boolean shouldDisplayFeatureNotification = false;
        switch (featureKey) {
            case FamilyAccess:
                shouldDisplayFeatureNotification = BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled();
                break;
            default:
                break;
        }
        return shouldDisplayFeatureNotification;
    }

    /**
     * Creates a list of alerts from the provided {@link DummyAlert}s
     *
     * @param context          the context to use
     * @param rawAlerts        the list of {@link DummyAlert}s to parse
     * @return a list of {@link AbstractAlert}s matching the provided
     * {@link DummyAlert}s when able to do so. This list may contain fewer
     * objects than <i>rawAlerts</i> if one or more of the alerts cannot be created.
     */
    @NonNull
    public static List<AbstractAlert> createAlerts(Context context, @NonNull List<DummyAlert> rawAlerts) {
        List<AbstractAlert> alerts = new LinkedList<>();
        if (context != null) {
            for (DummyAlert rawAlert : rawAlerts) {
                // Types that produce no alert are dropped, so the result can be shorter than the
                // input.
                AbstractAlert processedAlert = rawAlert.getType().createAlert(context, rawAlert);
                if (processedAlert != null) {
                    alerts.add(processedAlert);
                }
            }
        }
        return alerts;
    }
}
