package epic.mychart.android.library.springboard;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.questionnaires.QuestionnairesAnswerWebViewFragmentManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.AccountSettingsChecker;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.AccountSettingsWebViewManager;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.attachments.AttachmentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.billing.BillingActivity;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.billing.WebPatientEstimatesActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.evisit.EVisitWebViewActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkData;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryWebHandler;
import epic.mychart.android.library.insurance.InsuranceActivity;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.AppointmentArrivalLauncher;
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.onmyway.OnMyWayWebViewManager;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.PersonalizeFeatures;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.symptomchecker.SymptomCheckerWebViewActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.activities.TrackMyHealthActivity;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Each constant describes one app feature: how it is named, shown on the springboard, gated by
 * server support and security points, and launched by activity or component intent. Names live in
 * per-constant mutable fields, so a name set once holds for every later caller until it is set
 * again.
 */
public enum BaseFeatureType {
    TEST_RESULTS_LIST {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_testresults);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "testresults";
        }

        @Override
        public String getName(final Context context) {
            // A custom name wins only when it has visible text; a null, empty or whitespace-only
            // name falls back to the branded default string.
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.TEST_RESULTS_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_LABS, AlertType.NEW_INPATIENT_LAB, AlertType.NEW_OUTPATIENT_LAB};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("LABS");
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_RESULTS";
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // The tile is added only when the user's personalize set includes this feature; the
            // same check is used by most springboard features below.
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            // A null return means the test results component is not registered, and the caller
            // gets no intent to launch.
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI != null) {
                Fragment testResultsFragment = testResultsComponentAPI.getTestResultsFragment(patientContext, getName(context));
                return ComponentActivity.makeIntent(context, testResultsFragment);
            }
            return null;
        }
    },
    MESSAGES_LIST {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isComponentFeature() {
            // Messages count as a component feature only when the component exists and grants MO
            // messages access for the currently selected patient; otherwise the legacy
            // MessagesActivity path is used.
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "messages";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.MESSAGES_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_MESSAGE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // Once MO messages are available and allowed, only the inbox point is required, even
            // when sent messages exist.
            boolean hasAccessForMOMessages = msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
            if (AppConfig.has2020Feature(AuthenticateResponse.Available2020Features.MO_MESSAGES) && hasAccessForMOMessages) {
                return getSecurityPoints("INBOX");
            }
            // Sent messages add the outbox point to the required set; without that feature only
            // the inbox is checked.
            if (AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.SENT_MESSAGES)) {
                return getSecurityPoints("INBOX", "OUTBOX");
            }
            else {
                return getSecurityPoints("INBOX");
            }
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_MESSAGES";
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // All three of the component, patient context and context must be present, or no
            // intent is built.
            if (msgAPI != null && patientContext != null && context != null) {
                Fragment messagesFragment = msgAPI.getMessageListFragment(patientContext, context, null);
                return ComponentActivity.makeIntent(context, messagesFragment);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context ignored) {
            // Deep links without query parameters are left unchanged.
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParams != null) {
                // The flag is appended to the existing parameter list, and the list is then put
                // back under the same key so the intent carries the updated copy.
                queryParams.add(new Parameter("MyChartWebViewFragment.KEY_LAUNCH_H2G_FROM_LOCAL_ORG", "1"));
                intent.removeExtra("queryparameters");
                intent.putExtra("queryparameters", queryParams);
            }
        }
    },
    APPOINTMENTS_LIST {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        public int makeBadgeNum(final Map<String, Integer> alertsMap) {
            // A fast pass offer forces the -1 badge first, so it wins over every count below.
            if (alertsMap.containsKey(AlertType.FAST_PASS_OFFER.getTypeString())) {
                return -1;
            } else if (alertsMap.containsKey(AlertType.SCHEDULING_TICKET.getTypeString()) && AppointmentService.getSchedulingType() == SchedulingType.WEB) {
                return -1;
            } else {
                int badgeNum = 0;
                // The badge starts from the recent-encounter count, or 0 when that alert is
                // absent.
                if (alertsMap.containsKey(AlertType.RECENT_ENCOUNTER.getTypeString())) {
                    badgeNum = alertsMap.get(AlertType.RECENT_ENCOUNTER.getTypeString());
                }
                if (alertsMap.containsKey(AlertType.UPCOMING_APPOINTMENT.getTypeString())) {
                    int numApts = alertsMap.get(AlertType.UPCOMING_APPOINTMENT.getTypeString());
                    // An upcoming-appointment value of -1 is passed through as -1 rather than
                    // added. For example, 2 recent plus 3 upcoming gives 5, but 2 recent plus -1
                    // upcoming gives -1.
                    return numApts == -1 ? -1 : badgeNum + numApts;
                } else if (alertsMap.containsKey(AlertType.TELEMEDICINE.getTypeString())) {
                    int telehealthVisits = alertsMap.get(AlertType.TELEMEDICINE.getTypeString());
                    return badgeNum + telehealthVisits;
                } else {
                    return badgeNum;
                }
            }
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "appointments";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.APPOINTMENTS_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.UPCOMING_APPOINTMENT, AlertType.RECENT_ENCOUNTER};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("RECENTAPPTS", "RECENTVISITS", "APPTREVIEW", "ADMISSIONS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                // Mark the appointment badge with -1 when a fast pass offer exists
                if (badgeNums.containsKey(AlertType.FAST_PASS_OFFER.getTypeString())) {
                    badgeNums.put(AlertType.UPCOMING_APPOINTMENT.getTypeString(), -1);
                }
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return AppointmentListFragment.buildDefaultLaunchIntent(context);
        }
    },
    SCHEDULE_APPOINTMENT {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ScheduleStartActivity.class;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            // An empty string means there is no customize key while native scheduling is disabled.
            return isFeatureEnabled() ? "scheduling" : "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.SCHEDULING_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MOBSCHED");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Scheduling gets its own tile only when the appointments tile is absent, which keeps
            // the two from both appearing.
            if (!enabledPersonalizeFeatures.contains(APPOINTMENTS_LIST) && enabledPersonalizeFeatures.contains(SCHEDULE_APPOINTMENT)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // ScheduleStartActivity depends on this action and origin to know it was started from
            // the main screen.
            intent.setAction("epic.mychart.android.library.scheduling.library.ACTION_START");
            intent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", ScheduleStartActivity.Origin.MAIN_ACTIVITY);
        }
    },
    WEB_SCHEDULE_APPOINTMENT {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebSchedulingActivity.class;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            // Web scheduling takes the "scheduling" key only when native scheduling is disabled,
            // so at most one of the two ever claims it.
            return !SCHEDULE_APPOINTMENT.isFeatureEnabled() && isFeatureEnabled() ? "scheduling" : "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.SCHEDULING_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("APPTSCHEDULE", "MAKEAPPT", "TKTSCHED");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // This is the lowest in the scheduling chain: it shows only when neither the
            // appointments tile nor native scheduling is enabled.
            if (!enabledPersonalizeFeatures.contains(APPOINTMENTS_LIST) && !enabledPersonalizeFeatures.contains(SCHEDULE_APPOINTMENT) && enabledPersonalizeFeatures.contains(WEB_SCHEDULE_APPOINTMENT)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context ignored) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParams != null) {
                for (Parameter query : queryParams) {
                    // An emid parameter switches the activity into message scheduling and marks
                    // the ticket ID as encrypted. The loop breaks right away, because adding to
                    // the list while the for-each is still iterating would throw.
                    if (query.getName().equalsIgnoreCase("emid")) {
                        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingActivity.WebSchedulingType.MessageScheduling.getValue());
                        queryParams.add(new Parameter("isTicketIDEncrypted", String.valueOf(true)));
                        break;
                    }
                }
            }
        }
    },
    MEDICATIONS_LIST {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_medications);
        }

        @Override
        public int makeBadgeNum(final Map<String, Integer> alertsMap) {
            // The badge is the sum of the four refill counts that are present. For example, 1 due
            // plus 2 ready gives 3; missing keys add nothing.
            int badgeNum = 0;
            if (alertsMap.containsKey(AlertType.RX_REFILL_DELIVERED.getTypeString())) {
                badgeNum += alertsMap.get(AlertType.RX_REFILL_DELIVERED.getTypeString());
            }
            if (alertsMap.containsKey(AlertType.RX_REFILL_DUE.getTypeString())) {
                badgeNum += alertsMap.get(AlertType.RX_REFILL_DUE.getTypeString());
            }
            if (alertsMap.containsKey(AlertType.RX_REFILL_READY.getTypeString())) {
                badgeNum += alertsMap.get(AlertType.RX_REFILL_READY.getTypeString());
            }
            if (alertsMap.containsKey(AlertType.RX_REFILL_READY_FOR_PICKUP.getTypeString())) {
                badgeNum += alertsMap.get(AlertType.RX_REFILL_READY_FOR_PICKUP.getTypeString());
            }
            return badgeNum;
        }

        @Override
        public boolean isServerSupported() {
            return !AppConfig.isRestrictedMode();
        }

        @Override
        public String customizeFeatureString() {
            return "medications";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.MEDICATIONS_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MedicationsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // A null result means medications contribute no alert types.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MEDSREVIEW");
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_MEDICATIONS";
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    TODO {

        public static final String DEEP_LINK_TODO_OVERDUE = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";
        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_todo);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.TODO);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForToDo = toDoAPI != null && toDoAPI.hasAccessForToDo(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForToDo;
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.TODO_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{ AlertType.TODO_TASKS, AlertType.HEALTH_REMINDERS, AlertType.TODO_CHANGE_TASKS};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            if (AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.HomePage)) {
                return getSecurityPoints("ASSIGNEDTASKS", "PATIENTCREATEDTASKSVIEW");
            }
            return getSecurityPoints("APPTREVIEW", "HEALTHREMINDERS", "ASSIGNEDTASKS", "PATIENTCREATEDTASKSVIEW");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoComponentAPI != null) {
                Fragment toReturn = toDoComponentAPI.getToDoFragment(patientContext, context, null, null, false, false, IToDoComponentAPI.ToDoSourceActivity.OTHER);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") != null) {
                ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
                Bundle bundle = intent.getBundleExtra("fragmentArguments");
                PatientContext patientContext = null;
                if (bundle != null) {
                    patientContext = (PatientContext) bundle.get("ToDo_PatientContext");
                }
                IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

                // The patient context comes from the existing fragment arguments; without them
                // there is nothing to rebuild.
                if(patientContext == null || toDoAPI == null || queryParams == null){
                    return;
                }

                String linkTaskKey = null;
                String linkTaskInstant = null;
                for (Parameter parameter : queryParams) {
                    if (parameter.getName().equals("overdue")) {
                        // Open the overdue fragment
                        Fragment componentFragment = toDoAPI.getToDoOverdueFragment(patientContext, context);
                        Bundle fragmentArguments = componentFragment.getArguments();
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", fragmentArguments);
                        return;
                    }
                    if (parameter.getName().equals("tab") && parameter.getValue().equals("changes")) {
                        // Open the Changes tab
                        Fragment componentFragment = toDoAPI.getToDoFragment(patientContext, context, null, null, true, false, IToDoComponentAPI.ToDoSourceActivity.OTHER);
                        Bundle fragmentArguments = componentFragment.getArguments();
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", fragmentArguments);
                        return;
                    }
                    if ("ltkid".equalsIgnoreCase(parameter.getName())) {
                        linkTaskKey = parameter.getValue();
                        // continue skips the ltkinst check, since a parameter can match only one
                        // name.
                        continue;
                    }
                    if ("ltkinst".equalsIgnoreCase(parameter.getName())) {
                        linkTaskInstant = parameter.getValue();
                    }
                }
                // A link task opens only when both its key and its instant are present. It uses
                // the selected patient's context, not the one taken from the fragment arguments.
                if (!TextUtil.isEmpty(linkTaskKey) && !TextUtil.isEmpty(linkTaskInstant)) {
                    // Open the link task details
                    PatientContext context2 = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
                    Fragment componentFragment = toDoAPI.getToDoFragment(context2, context, linkTaskKey, linkTaskInstant, false, false, IToDoComponentAPI.ToDoSourceActivity.OTHER);
                    Bundle fragmentArguments = componentFragment.getArguments();
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", fragmentArguments);
                }
            }
        }
    },
    TODO_CHANGE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_todo);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.TODO);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForToDo = toDoAPI != null && toDoAPI.hasAccessForToDo(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForToDo;
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.TODO_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{ AlertType.TODO_TASKS, AlertType.HEALTH_REMINDERS, AlertType.TODO_CHANGE_TASKS};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            if (AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.HomePage)) {
                return getSecurityPoints("ASSIGNEDTASKS");
            }
            return getSecurityPoints("APPTREVIEW", "HEALTHREMINDERS", "ASSIGNEDTASKS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        // This overrides the three-argument variant, so the state string is ignored and the
        // changes tab always opens.
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, String state) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoComponentAPI != null) {
                Fragment toReturn = toDoComponentAPI.getToDoFragment(patientContext, context, null, null, true, false, IToDoComponentAPI.ToDoSourceActivity.OTHER);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") != null) {
                ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
                Bundle bundle = intent.getBundleExtra("fragmentArguments");
                PatientContext patientContext = null;
                if (bundle != null) {
                    patientContext = (PatientContext) bundle.get("ToDo_PatientContext");
                }
                IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

                if(patientContext == null || toDoAPI == null || queryParams ==null){
                    return;
                }

                // This runs at most once: any parameter at all opens the Changes tab, and the loop
                // breaks right away.
                for (Parameter parameter : queryParams) {
                    // Open the Changes tab
                    Fragment componentFragment = toDoAPI.getToDoFragment(patientContext, context, null, null, true, false, IToDoComponentAPI.ToDoSourceActivity.OTHER);
                    Bundle fragmentArguments = componentFragment.getArguments();
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", fragmentArguments);
                    break;
                }
            }
        }
    },
    TODO_CHANGE_DETAIL {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.TODO);
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForToDo = toDoAPI != null && toDoAPI.hasAccessForToDoChangesDetail(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForToDo;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.TODO_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // No springboard item.
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ASSIGNEDTASKS");
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoComponentAPI != null) {
                // Empty IDs give a placeholder fragment; modifyIntent replaces its arguments with
                // the real change from the deep link.
                Fragment toReturn = toDoComponentAPI.getToDoChangeDetailsWebViewFragment(patientContext, context, "", "");
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            boolean isComponentFeature = isComponentFeature();

            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String changeId = "";
            String changeDat = "";

            if(queryParams != null && toDoAPI != null && patientContext != null) {
                for (Parameter parameter : queryParams) {
                    if ("changeId".equals(parameter.getName())) {
                        // A plus sign in the query value may arrive decoded as a space, so it is
                        // put back before the ID is used.
                        changeId = parameter.getValue().replace(" ", "+");
                    } else if ("changeDAT".equals(parameter.getName())) {
                        changeDat = parameter.getValue().replace(" ", "+");
                    }
                }

                // The replacement is made only when a fragment-arguments bundle already exists, so
                // a non-component launch is left untouched.
                if (!TextUtil.isEmpty(changeId) && !TextUtil.isEmpty(changeDat) && isComponentFeature && intent.getBundleExtra("fragmentArguments") != null) {
                    intent.removeExtra("fragmentArguments");
                    Bundle args = toDoAPI.getFragmentArgumentsForChangeDetails(patientContext, context, changeId, changeDat, true);
                    intent.putExtra("fragmentArguments", args);

                    //tell the component that the current change details WebView will be marked viewed.
                    toDoAPI.markChangeAsViewed(patientContext,context,changeId,changeDat,true);
                }
            }
        }
    },
    TODO_LINK_TASK {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2021Feature(AuthenticateResponse.Available2021Features.MO_TO_DO);
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForToDo = toDoAPI != null && toDoAPI.hasAccessForToDoLinkTask(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForToDo;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.TODO_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // No springboard item.
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ASSIGNEDTASKS");
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoComponentAPI != null) {
                Fragment toReturn = toDoComponentAPI.getLinkTaskDetailWebViewFragment(patientContext, context, "", "", 0);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String ltkId = "";
            String ltkInstant = "";

            // When any dependency is missing the placeholder arguments are kept. Absent IDs are
            // passed on as empty strings.
            if(toDoAPI != null
                    && patientContext != null
                    && queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if(parameter.getName().equalsIgnoreCase("ltkId")) {
                        ltkId = parameter.getValue();
                    } else if(parameter.getName().equalsIgnoreCase("ltkInstant")){
                        ltkInstant = parameter.getValue();
                    }
                }

                Fragment fragment = toDoAPI.getLinkTaskDetailWebViewFragment(patientContext, context, ltkId, ltkInstant,0);
                Bundle args = fragment.getArguments();
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", args);
            }
        }
    },
    ONMYWAY {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_onmyway);
        }

        @Override
        public boolean isSecurityEnabled(final IWPPerson patient) {
            // DENYONMYWAY is a deny point, so having it turns the feature off; the security check
            // is reversed.
            return !AppConfig.hasSecurityPoint("DENYONMYWAY", patient);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.ON_MY_WAY);
        }

        @Override
        public String customizeFeatureString() {
            return "onmyway";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ON_MY_WAY_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return OnMyWayWebViewManager.createIntent(context, new ArrayList<>());
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("DENYONMYWAY");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    HEALTH_REMINDERS_LIST {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_healthadvisories);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "healthreminders";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.HEALTH_ADVISORIES_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return HealthAdvisoriesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[] {AlertType.HEALTH_REMINDERS};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("HEALTHREMINDERS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (!AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.TODO) && enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    PREVENTIVE_CARE {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT);
        }

        @Override
        public String customizeFeatureString() {
            return "healthreminders";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.PREVENTIVE_CARE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[] {AlertType.HEALTH_REMINDERS};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("HEALTHREMINDERS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this is not a springboard feature
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PREVENTIVE_CARE";
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IPreventiveCareComponentAPI preventiveCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
            if (preventiveCareComponentAPI != null && patientContext != null && context != null) {
                Fragment preventiveCareFragment = preventiveCareComponentAPI.getPreventiveCareFragment(patientContext, context);
                return ComponentActivity.makeIntent(context, preventiveCareFragment);
            }

            return null;
        }
    },
    PREGNANCY_HUB_ENROLL {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.PREGNANCY_HUB_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            // The page is shown in the custom web mode activity, and modifyIntent below supplies
            // its title and mode.
            return CustomWebModeJumpActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PREGNANCY_HUB_ENROLL";
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            CustomWebModeJumpActivity.putModeExtras(intent, context.getString(R.string.wp_pregnancy_hub_title), "pregnancyhubenroll");
        }
    },
    HEALTH_SUMMARY {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "healthsummary";
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.HEALTH_SUMMARY_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isComponentFeature() {
            //If WebHSOnly is determined, we use Components.
            return hasWebOnlySecurityPoints();
        }

        private boolean hasWebOnlySecurityPoints(){
            // Web-only means none of the native health summary points are present, but the
            // medication and reminder points both are; only that combination uses the component
            // path.
            boolean hasWebOnly = !AppConfig.hasSecurityPoints(getSecurityPoints("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES"));
            return hasWebOnly && AppConfig.hasSecurityPoints(getSecurityPoints("MEDSREVIEW", "HEALTHREMINDERS"));
        }

        private boolean isHomepageEnabled() {
            return ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser()).getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            // In web-only mode it is launched like a generic MO jump, through ComponentActivity.
            return hasWebOnlySecurityPoints() ? BaseFeatureType.GENERIC_MO_JUMP.getActivityClass() : HealthSummaryActivity.class;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            if(hasWebOnlySecurityPoints()){
                // The web-only view also requires HEALTHSNAPSHOT on top of the normal points.
                return super.isSecurityEnabled(patient) && AppConfig.hasSecurityPoint("HEALTHSNAPSHOT", patient);
            }
            return super.isSecurityEnabled(patient);
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With the home page enabled, medications and health reminders are added to the
            // required points.
            if(isHomepageEnabled()) {
                return getSecurityPoints("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES", "MEDSREVIEW", "HEALTHREMINDERS");
            }
            return getSecurityPoints("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES");
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_healthsummary);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            Intent intent = GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
            // This reuses the generic web view and points it at the health summary deep link.
            ComponentActivity.withExtra(intent, "KEY_GENERIC_LINK", "epichttp://HealthSummary");
            return intent;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

    },
    BILLING_ACCOUNTS_LIST {

        public String _name;

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return context.getDrawable(R.drawable.branding_springboard_billing);
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            // Security is handled by the billing component access check in isFeatureEnabled, so
            // the points check always passes here.
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            return BillingUtils.isBillingComponentEnabled();
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            // A non-patient person is passed on as a null patient, so access is decided at user
            // level rather than denied outright.
            IWPPatient bPatient = (patient instanceof IWPPatient) ? (IWPPatient) patient : null;
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), bPatient);
            boolean hasAccessForBilling = billingAPI != null && billingAPI.hasAccessForBilling(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForBilling;
        }

        @Override
        public String customizeFeatureString() {
            return "billing";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingComponentEnabled() ? ComponentActivity.class : BillingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (componentAPI != null && context != null) {
                Fragment toReturn = componentAPI.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public int makeBadgeNum(final Map<String, Integer> alertsMap) {
            // Billing shows only an unnumbered -1 marker, never a count; the first matching alert
            // decides.
            if (alertsMap.containsKey(AlertType.BILLING_BALANCE_DUE.getTypeString())) {
                return -1;
            } else if (alertsMap.containsKey(AlertType.BILLING_AUTOPAY_ERROR.getTypeString())) {
                return -1;
            } else if (alertsMap.containsKey(AlertType.NEW_BILLING_STATEMENT.getTypeString())) {
                return -1;
            } else if (alertsMap.containsKey(AlertType.NEW_BILLING_LETTER.getTypeString())) {
                return -1;
            } else if (alertsMap.containsKey(AlertType.NEW_FINANCIAL_ASSISTANCE_LETTER.getTypeString())) {
                return -1;
            } else {
                return 0;
            }
        }
    },
    BILLING_PAYMENTS {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            return BillingUtils.isBillingComponentEnabled();
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            IWPPatient bPatient = (patient instanceof IWPPatient) ? (IWPPatient) patient : null;
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (billingAPI == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), bPatient);
            return billingAPI.hasAccessForBilling(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "billing_payments";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingComponentEnabled() ? ComponentActivity.class : BillingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (componentAPI != null && context != null) {
                Fragment toReturn = componentAPI.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return; // no need to do anything here
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if(billingAPI == null){
                return;
            }
            // The billing component rebuilds the arguments for the given sub-page from the raw
            // deep link parameters, but only when component arguments already exist.
            if (intent.getBundleExtra("fragmentArguments") != null) {
                intent.removeExtra("fragmentArguments");
                Bundle args = billingAPI.getFragmentArgumentsForBilling(context, "billingpayments", new ArrayList<>(queryParams));
                intent.putExtra("fragmentArguments", args);
            }
        }
    },
    BILLING_AUTO_PAY_SIGNUP {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            return BillingUtils.isBillingComponentEnabled();
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            IWPPatient bPatient = (patient instanceof IWPPatient) ? (IWPPatient) patient : null;
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (billingAPI == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), bPatient);
            return billingAPI.hasAccessForBilling(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "billing_auto_pay";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingComponentEnabled() ? ComponentActivity.class : BillingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (componentAPI != null && context != null) {
                Fragment toReturn = componentAPI.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return; // no need to do anything here
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if(billingAPI == null){
                return;
            }
            if (intent.getBundleExtra("fragmentArguments") != null) {
                intent.removeExtra("fragmentArguments");
                Bundle args = billingAPI.getFragmentArgumentsForBilling(context, "billingautopay", new ArrayList<>(queryParams));
                intent.putExtra("fragmentArguments", args);
            }
        }
    },
    BILLING_DETAILS {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            return BillingUtils.isBillingComponentEnabled();
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            IWPPatient bPatient = (patient instanceof IWPPatient) ? (IWPPatient) patient : null;
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (billingAPI == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), bPatient);
            return billingAPI.hasAccessForBilling(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "billing_details";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingComponentEnabled() ? ComponentActivity.class : BillingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (componentAPI != null && context != null) {
                Fragment toReturn = componentAPI.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, toReturn);
            }
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return; // no need to do anything here
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            IBillingComponentAPI billingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if(billingAPI == null){
                return;
            }
            if (intent.getBundleExtra("fragmentArguments") != null) {
                intent.removeExtra("fragmentArguments");
                Bundle args = billingAPI.getFragmentArgumentsForBilling(context, "billingdetails", new ArrayList<>(queryParams));
                intent.putExtra("fragmentArguments", args);
            }
        }
    },
    EXTERNAL_PAYMENT_WINDOW {

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppCompatActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }
    },
    PATIENT_ESTIMATES {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_estimates);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES) && WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            return "estimates";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.PATIENT_ESTIMATES);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPatientEstimatesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_ESTIMATES};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PATIENTESTIMATES");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    PATIENT_ESTIMATE_DETAILS {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;  //because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES) && WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            return "estimate_details";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.PATIENT_ESTIMATES);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPatientEstimatesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_ESTIMATES};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PATIENTESTIMATES");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The base modifyIntent is called first, then the mode is set so the shared estimates
            // activity shows details instead of the list.
            super.modifyIntent(intent, context);
            intent.putExtra("estimate_mode_key", "estimatedetails");
        }
    },
    LETTERS {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_letters);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.MO_LETTERS);
        }

        @Override
        public String customizeFeatureString() {
            return "letters";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.LETTERS_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebLettersActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_LETTER};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("LETTERS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    ASK_QUESTIONNAIRE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessToPatientQuestionnaires = questionnairesComponentAPI != null && patientContext != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessToPatientQuestionnaires;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.QUESTIONNAIRES);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("GENERALQUESTIONNAIRE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String state) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // A state string is required here; the questionnaire to start is taken from it.
            if (questionnairesComponentAPI != null && patientContext != null && context != null && state != null) {
                Fragment startQuestionnaireFragment = questionnairesComponentAPI.getStartQuestionnaireFragment(patientContext, context, state);
                // set activity title from MyChart Now
                if (!StringUtils.isNullOrWhiteSpace(getNowEncounterCSN(state))) {
                    IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                    if (myChartNowComponentAPI != null) {
                        myChartNowComponentAPI.getTitleForMyChartNowActivity(context, patientContext, "WB_QUESTIONNAIRES", title -> {
                            if (!StringUtils.isNullOrWhiteSpace(title) && startQuestionnaireFragment != null) {
                                ((MyChartWebViewFragment) startQuestionnaireFragment).setActivityTitle(title);
                            }
                        });
                    }
                }
                return ComponentActivity.makeIntent(context, startQuestionnaireFragment);
            }
            return null;
        }
    },
    QUESTIONNAIRES {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessToPatientQuestionnaires = questionnairesComponentAPI != null && patientContext != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessToPatientQuestionnaires;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            return "questionnaires";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.QUESTIONNAIRES);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.QUESTIONNAIRE_REMINDER};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("HISTORYQUESTIONNAIRE", "GENERALQUESTIONNAIRE");
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_QUESTIONNAIRES";
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String state) {
            String encounterCsn = null;
            if (state != null) {
                encounterCsn = getNowEncounterCSN(state);
            }

            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (questionnairesComponentAPI != null && patientContext != null && context != null) {
                // When the state names an encounter that resolves, the inpatient list is
                // preferred. If it fails at any step, the outpatient patient list is used.
                if (!StringUtils.isNullOrWhiteSpace(encounterCsn)) {
                    EncounterContext encounterContext = getEncounterContext(patientContext, encounterCsn);
                    if (encounterContext != null) {
                        Fragment inpatientQuestionnaires = questionnairesComponentAPI.getInpatientQuestionnairesFragment(encounterContext, context, "");
                        if (inpatientQuestionnaires != null) {
                            return ComponentActivity.makeIntent(context, inpatientQuestionnaires);
                        }
                    }
                }
                return ComponentActivity.makeIntent(context, questionnairesComponentAPI.getPatientQuestionnairesFragment(patientContext, context));
            }
            return null;
        }
    },
    LEGACY_GENERAL_QUESTIONNAIRE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForGeneralQuestionnaire = questionnairesComponentAPI != null && patientContext != null && questionnairesComponentAPI.hasAccessForGeneralQuestionnaire(patientContext, "") == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForGeneralQuestionnaire;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.QUESTIONNAIRES);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("GENERALQUESTIONNAIRE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return; // no need to do anything here
            }
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if(questionnairesComponentAPI == null || patientContext == null){
                return;
            }

            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            Bundle fragmentArguments = intent.getBundleExtra("fragmentArguments");
            if (fragmentArguments != null) {
                // Old web args are always removed, so with no parameters the fragment has none
                // rather than stale ones.
                fragmentArguments.remove("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
                if (queryParams != null) {
                    fragmentArguments.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", questionnairesComponentAPI.getWebArgsForGeneralQuestionnaire(patientContext, new ArrayList<>(queryParams)));
                }

                // Configure the questionnaire answer manager for the web view
                QuestionnairesAnswerWebViewFragmentManager managerFragManager = new QuestionnairesAnswerWebViewFragmentManager();
                fragmentArguments.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", QuestionnairesAnswerWebViewFragmentManager.class);
                fragmentArguments.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", managerFragManager.getArgs());

                // If no button style is set, default to a close button. Otherwise, the fragment has already been configured by the client
                if(fragmentArguments.getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", -1) == -1) {
                    fragmentArguments.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
                }
                // The edited bundle is put back so the intent holds the updated arguments.
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", fragmentArguments);
            }

        }
    },
    HISTORY_QUESTIONNAIRE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), (IWPPatient)patient);

            return questionnairesComponentAPI != null && patientContext != null && questionnairesComponentAPI.hasAccessForHistoryQuestionnaire(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.QUESTIONNAIRES);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("HISTORYQUESTIONNAIRE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return; // no need to do anything here
            }

            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if(questionnairesComponentAPI == null || patientContext == null){
                return;
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            Bundle fragmentArguments = intent.getBundleExtra("fragmentArguments");
            if (fragmentArguments != null) {
                fragmentArguments.remove("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
                if (queryParams != null) {
                    fragmentArguments.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", questionnairesComponentAPI.getWebArgsForHistoryQuestionnaire(patientContext, new ArrayList<>(queryParams)));
                }

                // Configure the questionnaire answer manager for the web view
                QuestionnairesAnswerWebViewFragmentManager managerFragManager = new QuestionnairesAnswerWebViewFragmentManager();
                fragmentArguments.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", QuestionnairesAnswerWebViewFragmentManager.class);
                fragmentArguments.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", managerFragManager.getArgs());

                // If no button style is set, default to a close button. Otherwise, the fragment has already been configured by the client
                if(fragmentArguments.getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", -1) == -1) {
                    fragmentArguments.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
                }
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", fragmentArguments);
            }

        }
    },
    SCREENING {

        // Starting as empty, getName never returns null until a null is set.
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable String state) {
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());

            if (userContext != null) {
                MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "handleepichttp", null);
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(args, new HealthSummaryWebHandler(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
                Intent intent = ComponentActivity.makeIntent(context, webViewFragment);
                // The state string is used directly as the link the generic web view handles.
                return ComponentActivity.withExtra(intent, "KEY_GENERIC_LINK", state);
            }
            return null;
        }
    },
    TRACK_MY_HEALTH {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_trackmyhealth);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2014Feature(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
        }

        @Override
        public String customizeFeatureString() {
            return "trackmyhealth";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.TRACK_MY_HEALTH_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TrackMyHealthActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PTENTDFLSH");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    ADD_FLOWSHEET_READINGS {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2014Feature(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ADD_FLOWSHEET_READINGS_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_trackmyhealth);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AddFlowsheetReadingsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PTENTDFLSH");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }
    },
    SHARE_EVERYWHERE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_shareeverywhere);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(final IWPPerson patient) {
            // DENYSHAREEVERYWHERE is a deny point, so the normal required-points check is skipped
            // here. Access is decided in isFeatureEnabled.
            return true; // DenyShareEverywhere is reverse security;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IShareEverywhereComponentAPI shareEverywhereComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
            PatientContext patientShareContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForShareEverywhere = shareEverywhereComponentAPI != null && shareEverywhereComponentAPI.hasAccessForShareEverywhere(patientShareContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForShareEverywhere;
        }

        @Override
        public String customizeFeatureString() {
            return "shareeverywhere";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.SHARE_EVERYWHERE_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("DENYSHAREEVERYWHERE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            if (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class) != null) {
                // All they need is the supported "patientContext" to get the shareEverywhere fragment
                Fragment shareEverywhereFragment = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class).getShareEverywhereFragment(patientContext);
                return ComponentActivity.makeIntent(context, shareEverywhereFragment);
            }
            return null;
        }
    },
    INSURANCE_LEGACY {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_insurance);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2014Feature(AuthenticateResponse.Available2014Features.Insurance);
        }

        @Override
        public String customizeFeatureString() {
            return "insurance";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.INSURANCE_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return InsuranceActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            if (AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                return getSecurityPoints("HTMLINSURANCEIDCARD");
            }
            return getSecurityPoints("INSURANCEIDCARD");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    QUICKSCHEDULE {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            boolean hasMakeAppointmentAndTelehealth = AppConfig.hasSecurityPoint("MAKEAPPT", patient) && AppConfig.hasSecurityPoint("TELEMEDICINESCHEDULING", patient);
            boolean hasOnDemandVisit = AppConfig.hasSecurityPoint("ONDEMANDVIDEOVISITS", patient);
            boolean hasQuickSchedule = AppConfig.hasSecurityPoint("QUICKSCHEDULE", patient);
            boolean denyJoinVideoVisits = AppConfig.hasSecurityPoint("DENYJOININGVIDEOVISITS", patient);

            // This needs scheduling plus telehealth, then on-demand or quick schedule, and no deny
            // on joining video visits.
            return hasMakeAppointmentAndTelehealth && (hasOnDemandVisit || hasQuickSchedule) && !denyJoinVideoVisits;
        }

        @Override
        public String customizeFeatureString() {
            return "quickschedule";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.QUICK_SCHEDULE_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebSchedulingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MAKEAPPT",
                    "TELEMEDICINESCHEDULING",
                    "ONDEMANDVIDEOVISITS",
                    "QUICKSCHEDULE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_quickschedule);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingActivity.WebSchedulingType.OnDemandTelehealth.getValue());
            ArrayList<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("workflow", "OnDemandTelehealth"));
            // The parameters are sent under extraParameters, not queryparameters, so deep link
            // parsing does not touch them.
            parameters.add(new Parameter("isXorgFeatureAvailable", Boolean.toString(TelemedicineUtil.isXorgFeatureAvailable())));
            intent.putParcelableArrayListExtra("extraParameters", parameters);
        }
    },
    EVISIT {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.EVISIT);
        }

        @Override
        public String customizeFeatureString() {
            return "evisit";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return EVisitWebViewActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("EVISIT");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_evisits);
        }
    },
    ECHECKIN {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            return "echeckin";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebCheckInOnlineActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ECHECKIN");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }
    },
    ASK_QUESTION {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return "";
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MEDICALADVICE", "CUSTOMERSERVICE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (msgAPI != null && msgAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                return ComponentActivity.makeIntent(context, msgAPI.getComposeFragment(patientContext, context));
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            MessagesActivity.withAskQuestion(intent);
        }
    },
    LEGACY_GET_MEDICAL_ADVICE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.MED_ADVICE_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            // An empty set means no points are required; access is checked in isFeatureEnabled
            // instead.
            return getSecurityPoints();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isFeatureEnabled() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            boolean hasAccessForMOMessages = msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;

            // MO messaging access alone is enough; without it the legacy MEDICALADVICE point is
            // needed.
            return hasAccessForMOMessages || AppConfig.hasSecurityPoint("MEDICALADVICE", AppConfig.getSelectedPerson());
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
            intent.putExtra("extras_msgShouldRefreshWebview", true);
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String orgExternalId = "";
            String orgName = "";
            if (queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if ("h2g_org_id".equals(parameter.getName())) {
                        orgExternalId = parameter.getValue().replace(" ", "+");
                    } else if ("remoteOrgName".equals(parameter.getName())) {
                        // The org name turns plus signs into spaces, while the ID below turns
                        // spaces back into pluses. The two follow opposite encoding rules.
                        orgName = parameter.getValue().replace("+", " ");
                    }
                }
            }
            if (!TextUtil.isEmpty(orgExternalId)) {
                OrganizationInfo organization = new OrganizationInfo(orgExternalId, orgName, true);
                intent.putExtra("extras_msgOrganization", organization);
            }
        }
    },
    GET_MEDICAL_ADVICE {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.MED_ADVICE_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MEDICALADVICE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (msgAPI != null && msgAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                return ComponentActivity.makeIntent(context, msgAPI.getComposeMedicalAdviceFragment(patientContext, context));
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // With no parameters only the message type is set, and a plain compose screen opens.
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
                return;
            }
            boolean isComponentFeature = isComponentFeature();
            Provider provider = null;
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String subject = "";
            String fromActivity = "";
            String orgExternalId = "";
            String ltkId = "";
            if (queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if ("provider".equals(parameter.getName())) {
                        String providerJSONString;
                        try {
                            providerJSONString = URLDecoder.decode(parameter.getValue(), "UTF-8");
                            provider = new Gson().fromJson(providerJSONString, Provider.class);
                        } catch (JsonSyntaxException | UnsupportedEncodingException ignored) {
                        }
                    } else if ("subject".equals(parameter.getName())) {
                        subject = parameter.getValue();
                    } else if ("fromActivity".equals(parameter.getName())) {
                        fromActivity = parameter.getValue();
                    } else if ("h2g_org_id".equals(parameter.getName())) {
                        orgExternalId = parameter.getValue().replace(" ", "+");
                    } else if ("ltkId".equals(parameter.getName())) {
                        ltkId = parameter.getValue();
                    }
                }
            }
            if (provider != null) {
                // The three steps below run in order, and each can replace the fragment arguments;
                // the last one that applies wins.
                if (isComponentFeature) {
                    IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                    if (msgAPI == null) {
                        return;
                    }
                    if (intent.getBundleExtra("fragmentArguments") != null) {
                        intent.removeExtra("fragmentArguments");
                        Bundle args = msgAPI.getFragmentArgumentsForProviderMessage(patientContext, provider);
                        intent.putExtra("fragmentArguments", args);
                    }
                } else {
                    intent = ComposeActivity.withProvider(intent, provider);
                }
            }
            if (!StringUtils.isNullOrWhiteSpace(subject) && !StringUtils.isNullOrWhiteSpace(fromActivity)) {
                // Subjects apply only when fromActivity is "4" or "2". parseInt below is reached
                // only for those values, so it cannot throw.
                if (fromActivity.equalsIgnoreCase(Integer.toString(4))
                        || fromActivity.equalsIgnoreCase(Integer.toString(2))) {
                    if (isComponentFeature) {
                        IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                        if (msgAPI == null) {
                            return;
                        }
                        if (intent.getBundleExtra("fragmentArguments") != null) {
                            intent.removeExtra("fragmentArguments");
                            Bundle args = msgAPI.getFragmentArgumentsForMARMessageWithSubjectOrOrg(patientContext, subject, orgExternalId);
                            intent.putExtra("fragmentArguments", args);
                        }
                    } else {
                        ComposeActivity.putSubject(intent, subject, Integer.parseInt(fromActivity));
                    }
                }
            }
            if (!StringUtils.isNullOrWhiteSpace(ltkId) && isComponentFeature) {
                IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                if (msgAPI == null) {
                    return;
                }
                if (intent.getBundleExtra("fragmentArguments") != null) {
                    intent.removeExtra("fragmentArguments");
                    Bundle args = msgAPI.getFragmentArgumentsForEducationQuestionMessage(patientContext, ltkId);
                    intent.putExtra("fragmentArguments", args);
                }
            }
        }

    },
    LEGACY_GET_CUSTOMER_SERVICE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.CUST_SVC_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints();
        }

        @Override
        public boolean isFeatureEnabled() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            boolean hasAccessForMOMessages = msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForMOMessages || AppConfig.hasSecurityPoint("CUSTOMERSERVICE", AppConfig.getSelectedPerson());
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            intent.putExtra("extras_msgShouldRefreshWebview", true);
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String orgExternalId = "";
            String orgName = "";
            if (queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if ("h2g_org_id".equals(parameter.getName())) {
                        orgExternalId = parameter.getValue().replace(" ", "+");
                    } else if ("remoteOrgName".equals(parameter.getName())) {
                        orgName = parameter.getValue().replace("+", " ");
                    }
                }
            }
            if (!TextUtil.isEmpty(orgExternalId)) {
                OrganizationInfo organization = new OrganizationInfo(orgExternalId, orgName, true);
                intent.putExtra("extras_msgOrganization", organization);
            }
        }
    },
    GET_CUSTOMER_SERVICE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.CUST_SVC_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("CUSTOMERSERVICE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (msgAPI != null && msgAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                return ComponentActivity.makeIntent(context, msgAPI.getComposeCustomerServiceFragment(patientContext, context, false));
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            boolean isComponentFeature = isComponentFeature();
            // The component reads the parameters on its own; this branch handles only the legacy
            // encrypted message info.
            if (isComponentFeature) {
                return; // we only need the intent extras for legacy activity
            }
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String messageInfo = "";
            if (queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if ("messageinfo".equalsIgnoreCase(parameter.getName())) {
                        messageInfo = parameter.getValue();
                        break;
                    }
                }
            }
            if (!StringUtils.isNullOrWhiteSpace(messageInfo)) {
                // A plus sign decoded as a space is restored before the encrypted info is passed
                // on.
                intent.putExtra("extras_encmsginfo", messageInfo.replace(' ', '+'));
            }
        }
    },
    GET_BILLING_CUSTOMER_SERVICE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.CUST_SVC_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson patient) {
            // Newer servers use a billing-specific point. The middle tier needs both points, and
            // the oldest needs only customer service.
            if (AppConfig.has2022Feature(AuthenticateResponse.Available2022Features.MSG_TYPE_SPECIFIC_SUBTOPICS)) {  // Messages billing
                return AppConfig.hasSecurityPoint("MESSAGESBILLING", patient);
            }
            else if (AppConfig.has2021Feature(AuthenticateResponse.Available2021Features.APPLE_WATCH_SNOWFLAKE)) {
                return AppConfig.hasSecurityPoint("CUSTOMERSERVICE", patient) && AppConfig.hasSecurityPoint("MESSAGESBILLING", patient);
            } else {
                return AppConfig.hasSecurityPoint("CUSTOMERSERVICE", patient);
            }
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (msgAPI != null && msgAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                return ComponentActivity.makeIntent(context, msgAPI.getComposeCustomerServiceFragment(patientContext, context, false));
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }
            boolean isComponentFeature = isComponentFeature();
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String contextId = "";
            String accountId = "";
            String messageInfo = "";
            if (queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if ("account".equalsIgnoreCase(parameter.getName())) {
                        // The raw values are used here, which keeps the account and context IDs as
                        // they were sent.
                        accountId = parameter.getValue();
                    } else if ("context".equalsIgnoreCase(parameter.getName())) {
                        contextId = parameter.getValue();
                    } else if ("messageinfo".equalsIgnoreCase(parameter.getName())) {
                        messageInfo = parameter.getValue();
                    }
                }
            }
            if (isComponentFeature) {
                // The component path needs both IDs; if either is missing the intent is left as it
                // is.
                if (StringUtils.isNullOrWhiteSpace(accountId) || StringUtils.isNullOrWhiteSpace(contextId)) {
                    return;
                }
                IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                if (msgAPI == null) {
                    return;
                }
                if (intent.getBundleExtra("fragmentArguments") != null) {
                    intent.removeExtra("fragmentArguments");
                    Bundle args = msgAPI.getFragmentArgumentsForBillingCustSvcMessage(patientContext, accountId, contextId);
                    intent.putExtra("fragmentArguments", args);
                }
            } else {
                if (StringUtils.isNullOrWhiteSpace(messageInfo)) {
                    return;
                }
                intent.putExtra("extras_encmsginfo", messageInfo.replace(' ', '+'));
            }
        }
    },
    PREMIUM_BILLING {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "premiumbilling";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.PREMIUM_BILLING);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_premium_billing);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.MO_PREMIUM_BILLING);
        }

        @Override
        public int makeBadgeNum(final Map<String, Integer> alertsMap) {
            if (alertsMap.containsKey(AlertType.NEW_INSURANCE_INVOICE.getTypeString())) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PREMIUMBILLING");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_INSURANCE_INVOICE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPremiumBillingActivity.class;
        }

        @Override
        public void modifyIntent(Intent intent, Context ignored) {
            if (intent.hasExtra("queryparameters")) {
                ArrayList<Parameter> updatedParameters = new ArrayList<>();
                List<Parameter> existingParameters = intent.getParcelableArrayListExtra("queryparameters");
                if (existingParameters != null) {
                    for (Parameter param : existingParameters) {
                        param.setValue(param.getValue());

                        String key = null;
                        if (param.getName().equals("id")) {
                            key = "payment";
                        } else if (param.getName().equals("accountId")) {
                            key = "autopay";
                        }

                        // A parameter other than id or accountId is copied with a null name.
                        Parameter newParam = new Parameter(key, param.getValue());
                        updatedParameters.add(newParam);
                    }
                }
                // The remapped list goes to "parameters", and the original queryparameters extra
                // is kept.
                intent.putParcelableArrayListExtra("parameters", updatedParameters);
            }
        }
    },
    ACCOUNT_SETTINGS {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_accountsettings);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2014Feature(AuthenticateResponse.Available2014Features.Insurance);
        }

        @Override
        public String customizeFeatureString() {
            return "accountsettings";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ACCOUNT_SETTINGS_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AccountSettingsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    NOTIFICATION_PREFERENCES {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return AppConfig.has2021Feature(AuthenticateResponse.Available2021Features.MO_PERSONAL_INFORMATION);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "notification_preferences";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_notification_preferences_title);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return NotificationPreferencesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This activity supports no alerts.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            // Under the 2021 personal information feature it is always on; otherwise it depends on
            // whether account settings are available.
            if (AppConfig.has2021Feature(AuthenticateResponse.Available2021Features.MO_PERSONAL_INFORMATION)) {
                return true;
            }
            return AccountSettingsChecker.isAccountSettingsAvailable();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String navLink) {
            // When the nav link wants user info in the title bar, the user's own patient context
            // is used instead of the given one.
            Intent intent = BaseFeatureType.shouldShowUserInfoInTitleBar(navLink) ?
                    BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getUser().getPatient())) :
                    BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
            ComponentActivity.withExtra(intent, "KEY_GENERIC_LINK", new WPAPIActivityIdentifier.PersonalInformation().deepLinkUrl());
            return intent;
        }
    },
    CARE_TEAM {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_icon_careteam);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "careteam";
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_fragment_pt_careteam_header);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MainActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PROVIDERWIDGETLIST");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CARETEAM";
        }
    },
    CARE_TEAM_ACTIVITY {

        public String _name;

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_icon_careteam);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "careteam_activity";
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_fragment_pt_careteam_header);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PROVIDERWIDGETLIST");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CARETEAM_ACTIVITY";
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI != null) {
                Fragment careTeamFragment = careTeamComponentAPI.getFullscreenCareTeamFragment(patientContext, getName(context));
                return ComponentActivity.makeIntent(context, careTeamFragment);
            }
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }
            IWPPatient wpPatient = (IWPPatient)patient;
            ICareTeamComponentAPI careTeamComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessToCareTeam = careTeamComponent != null && careTeamComponent.hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessToCareTeam;
        }
    },
    COVID_STATUS {

        public String _name;

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_covidstatus);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.COVID_STATUS);
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "covidstatus";
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.COVID_ACTIVITY_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            if (infectionControlComponentAPI != null) {
                Fragment covidStatusFragment = infectionControlComponentAPI.makeCovidStatusFragment(patientContext, getName(context));
                return ComponentActivity.makeConfiguredIntent(context, covidStatusFragment, false, true, false);
            }
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }
            IWPPatient wpPatient = (IWPPatient)patient;
            IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForCovidStatusActivity = patientContext != null && infectionControlComponentAPI != null && infectionControlComponentAPI.hasAccessForCovidStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForCovidStatusActivity;
        }
    },
    MYCHART_NOW_HOME {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return "";
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext, String state) {
            IMyChartNowComponentAPI myChartNow = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNow != null) {
                // The landing tab is taken from the deep link state; an empty URL falls back to
                // the default full screen.
                Map<String, String> landingPageTab = new DeepLinkData(state).getLandingPageTab();
                String myChartNowDeepLinkURL = myChartNow.getMyChartNowDeepLinkURL(landingPageTab);

                if (!StringUtils.isNullOrWhiteSpace(myChartNowDeepLinkURL)) {
                    Fragment myChartNowFragmentComponent = myChartNow.getMyChartNowFullscreenFragment(patientContext, myChartNowDeepLinkURL, false);
                    return ComponentActivity.makeIntent(context, myChartNowFragmentComponent);
                }
                else {
                    Fragment myChartNowFragmentComponent = myChartNow.getMyChartNowFullscreenFragment(patientContext);
                    return ComponentActivity.makeIntent(context, myChartNowFragmentComponent);
                }
            }

            IHomePageComponentAPI homeAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            boolean hasAccessForHomePage = userContext != null && homeAPI != null && homeAPI.hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED;

            // A null return with home page access means the home component handles navigation.
            // Without that access the main activity opens.
            if (hasAccessForHomePage) {
                // everything is getting handled in the component
                return null;
            } else {
                return MyChartManager.getMainActivityIntentInternal(context);
            }
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForMyChartNow = myChartNowComponentAPI != null && myChartNowComponentAPI.hasAccessForMyChartNow(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForMyChartNow;
        }
    },
    UNSUPPORTED {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return false;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return null;
        }

        @Override
        public void setName(String newName) {
            // Any name passed in is discarded and cleared.
            _name = "";
        }

        @Override
        public String getName(final Context context) {
            return _name;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            // Returns null despite @NonNull; callers should gate on isServerSupported, which is
            // always false here.
            return null;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {

        }
    },
    SYMPTOMCHECKER {

        public String _name;

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_symptom_checker);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.MO_SYMPTOMCHECKER) && WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            return "symptomchecker";
        }

        @Override
        public String getName(final Context context) {
            if (!TextUtil.isEmpty(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.SYMPTOM_CHECKER_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return SymptomCheckerWebViewActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("SELFTRIAGE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }
    },
    FAMILY_ACCESS {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public boolean isFeatureEnabled() {
            // Needs server support, proxy access for the user, and passing security.
            return isServerSupported() && AppConfig.getUser().hasProxyAccess() && isSecurityEnabled(AppConfig.getCurrentPerson());
        }

        @Override
        public boolean isSecurityEnabled(final IWPPerson patient) {
            // Security is checked against the logged-in user, not the person passed in.
            return super.isSecurityEnabled(AppConfig.getUser());
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebFamilyAccessActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            if (AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.HomePage)) {
                return getSecurityPoints("PERSONALIZE");
            }
            return getSecurityPoints("SENDPROXYINVITE");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //this activity is not launched from the springboard, but its url can be accessed from another springboard activity
        }
    },
    EDUCATION {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "education";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.EDUCATION_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_education);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("EDUCATIONLIST");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IEducationComponentAPI eduAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (eduAPI != null) {
                Fragment educationFragment = eduAPI.getOutpatientEducationTitlesFragment(patientContext, getName(context));
                return ComponentActivity.makeIntent(context, educationFragment);
            }
            return null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_EDUCATION";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessToList = educationComponentAPI != null && educationComponentAPI.hasAccessForOutpatientEducation(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessToList;
        }
    },
    EDUCATION_POINT {

        public String _name;

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2018Feature(AuthenticateResponse.Available2018Features.EDUCATION);
        }

        @Override
        public String customizeFeatureString() {
            return "education";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getStringValue(context, CustomStrings.StringType.EDUCATION_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PATIENTHANDOUTS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IEducationComponentAPI eduAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (eduAPI != null) {
                Fragment educationFragment = eduAPI.getEducationFragment(patientContext, "", "", "", "", true, MyChartWebViewFragment.ButtonStyle.CLOSE, "");
                return ComponentActivity.makeIntent(context, educationFragment);
            }
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForEducation = educationComponentAPI != null && educationComponentAPI.hasAccessForEducationPointActivity(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForEducation;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String iedId = "";
            String ltkId = "";
            String ltkInstant = "";
            String taskTitle = "";
            String hqId = "";

            if(educationComponentAPI != null
                    && patientContext != null
                    && queryParams != null) {

                for(Parameter parameter: queryParams) {
                    if(parameter.getName().equalsIgnoreCase("iedID")) {
                        iedId = parameter.getValue();
                    } else if(parameter.getName().equalsIgnoreCase("iedKey")) {
                        hqId = parameter.getValue();
                    } else if(parameter.getName().equalsIgnoreCase("ltkID")) {
                        ltkId = parameter.getValue();
                    } else if(parameter.getName().equalsIgnoreCase("ltkInstant")) {
                        ltkInstant = parameter.getValue();
                    } else if(parameter.getName().equalsIgnoreCase("taskTitle")){
                        taskTitle = parameter.getValue();
                    }
                }

                // An empty task title falls back to the education string.
                if(taskTitle.isEmpty()) {
                    taskTitle = CustomStrings.getStringValue(context, CustomStrings.StringType.EDUCATION_TITLE);
                }

                Fragment educationFragment = educationComponentAPI.getEducationFragment(patientContext, iedId, ltkId, ltkInstant, taskTitle, true, MyChartWebViewFragment.ButtonStyle.CLOSE, hqId);
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", educationFragment.getArguments());
            }
        }
    },
    DOCUMENT_CENTER {
        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @Override
        public String customizeFeatureString() {
            return "mydocuments";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getStringValue(context, CustomStrings.StringType.DOCUMENT_CENTER_TITLE);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_document_center);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_RELEASED_DOCUMENT};
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MYDOCUMENTS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            if (enabledPersonalizeFeatures.contains(this)) {
                springboardItems.add(new FeatureMenuItem(featureName, this, badgeNums));
            }
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if (myDocumentsAPI != null && patientContext != null && context != null) {
                Fragment myDocumentsFragment = myDocumentsAPI.getMyDocumentsFragment(patientContext, context);
                return ComponentActivity.makeIntent(context, myDocumentsFragment);
            }
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForDocCenter = patientContext != null && myDocumentsComponentAPI != null && myDocumentsComponentAPI.hasAccessForMyDocuments(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForDocCenter;
        }
    },
    DOCUMENT_HUB {

        public String _name;

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // This screen handles multiple activities with their assorted security points
            // Any security points that we add support for should be added here
            return getSecurityPoints(
                    "MYDOCUMENTS",
                    "DOWNLOADCCD",
                    "DOWNLOADVISITSUMMARY",
                    "TRANSMITVISITSUMMARYCE",
                    "TRANSMITVISITSUMMARYDIRECT",
                    "TRANSMITVISITSUMMARYEMAIL",
                    "ROIACCESS",
                    "USERAUDITTRAIL",
                    "MYCHARTAUDITTRAIL"
            );
        }

        @Override
        public boolean isServerSupported() {
            // Web support is checked for proxy or self, depending on who is currently selected.
            return AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.HomePage) && WebAppHelper.isNppJumpEnabled(AppConfig.isProxySelected());
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            if(context == null || userContext == null){
                return null;
            }

            MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, "documents", null);
            MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(webArgs, null, context.getString(R.string.wp_document_hub_title), MyChartWebViewFragment.ButtonStyle.NONE);

            return ComponentActivity.makeIntent(context, fragment);
        }
    },
    UPCOMING_ORDERS {
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public String getName(final Context context) {
            return "";
        }

        @Override
        public void setName(String newName) {
            //no op
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            IWPPatient wpPatient = (patient instanceof IWPPatient) ? (IWPPatient) patient : null;
            IUpcomingOrdersComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            return componentAPI != null && patientContext != null && componentAPI.hasAccessForUpcomingOrders(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.UPCOMING_ORDERS);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IUpcomingOrdersComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            if (componentAPI != null && context != null) {
                Fragment fragment = componentAPI.getUpcomingOrdersWebViewFragment(patientContext, context, null);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("UPCOMINGORDERS");
        }
    },
    SHORTCUT_PERSONALIZATION {
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public String getName(final Context context) {
            return "";
        }

        @Override
        public void setName(String newName) {
            //no op
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            // Security points are not checked here
            IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // Access is checked at user level, so patient and security points play no part.
            UserContext userContext = AppConfig.getUserContext();
            return componentAPI != null && userContext != null && componentAPI.hasAccessForPersonalizeShortcuts(userContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.getOrganization().isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (componentAPI != null && context != null) {
                Fragment fragment = componentAPI.getPersonalizeShortcutsFragment(userContext, patientContext, context);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Currently not checking against security points
            return new HashSet<>();
        }
    },
    FUTURE_APPOINTMENT {
        public String _name;

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return APPOINTMENTS_LIST.getName(context);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("APPTDETAILS", "PREADMISSION");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return FutureAppointmentFragment.getLaunchIntent(context);
        }
    },
    PAST_APPOINTMENT {

        public String _name;

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return APPOINTMENTS_LIST.getName(context);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentAfterVisitSummaryActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("VISITSUMMARY", "ADMISSIONS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    LEGACY_MESSAGE_DETAIL {

        public String _name;

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return MESSAGES_LIST.getName(context);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("INBOX");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    MESSAGE_DETAIL {

        public String _name;

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return MESSAGES_LIST.getName(context);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            return msgAPI != null && msgAPI.hasAccessForMOMessages(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("INBOX");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (msgAPI != null && patientContext != null && context != null) {
                Fragment messagesFragment = msgAPI.getMessageListFragment(patientContext, context, null);
                return ComponentActivity.makeIntent(context, messagesFragment);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            if (intent.getParcelableArrayListExtra("queryparameters") == null) {
                return;
            }

            boolean isComponentFeature = isComponentFeature();
            String idType = "message";
            boolean isEncrypted = false;

            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            String msgId = null;
            String mid = "";
            String orgExternalId = "";
            if (queryParams != null) {
                for (Parameter parameter : queryParams) {
                    if ("id".equals(parameter.getName())) {
                        msgId = parameter.getValue().replace(" ", "+");
                        idType = "id";
                    } else if ("mid".equals(parameter.getName())) {
                        mid = parameter.getValue().replace(" ", "+");
                    } else if ("isencrypted".equals(parameter.getName())) {
                        isEncrypted = Boolean.parseBoolean(parameter.getValue());
                    } else if ("emid".equals(parameter.getName())) {
                        mid = parameter.getValue().replace(" ", "+");
                        isEncrypted = true;
                    } else if ("h2g_org_id".equals(parameter.getName())) {
                        orgExternalId = parameter.getValue().replace(" ", "+");
                    } else if ("messageid".equals(parameter.getName())) {
                        mid = parameter.getValue().replace(" ", "+");
                    }
                }
            }
            if (msgId == null) {
                msgId = mid;
            }
            if (!TextUtil.isEmpty(msgId)) {
                if (isComponentFeature) {
                    IMessagingComponentAPI msgAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                    if (msgAPI == null) {
                        return;
                    }
                    if (intent.getBundleExtra("fragmentArguments") != null) {
                        intent.removeExtra("fragmentArguments");
                        Bundle args = msgAPI.getFragmentArgumentsForMessageDetails(patientContext, msgId, idType, isEncrypted, orgExternalId);
                        intent.putExtra("fragmentArguments", args);
                    }
                } else {
                    MessagesActivity.withMessageExtras(intent, msgId, isEncrypted);
                }
            }
        }
    },
    TEST_RESULTS_DETAIL {

        public String _name;

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return TEST_RESULTS_LIST.getName(context);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_testresults);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TestResultDetailActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("LABDETAILS");
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    COMMUNITY_MANAGE {

        public String _name;

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebCommunityManageMyAccountsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isSecurityEnabled(final IWPPerson patient) {
            // With the home page, the given patient is checked. Without it, the user is checked
            // when a proxy is selected.
            boolean isHP = ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
            if (isHP) {
                return super.isSecurityEnabled(patient);
            }

            return super.isSecurityEnabled(AppConfig.isProxySelected() ? AppConfig.getUser() : patient);
        }

        @Override
        public boolean isServerSupported() {
            return CommunityUtil.isManageExternalAccountsAvailable();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_community_link_my_accounts_title);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MANAGEEXTERNALACCOUNTS");
        }

        @Override
        public String getActivityDescriptor() {
            return "";
        }
    },
    FDI_LINK_ACTIVITY {

        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "fdi_launch_activity";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return FDILauncherActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    CUSTOM_MODE {

        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "custom_web_mode";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return CustomWebModeJumpActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    GENERIC_MO_JUMP {

        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled() && AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP);
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            return AppConfig.has2019Feature(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP);
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "generic_mo";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {

            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            if(userContext != null) {
                MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, "handleepichttp", null);
                // The trailing true is an extra setting for the web view fragment, passed along
                // with the close button style.
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE, true);
                return ComponentActivity.makeIntent(context, webViewFragment);
            }
            return null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_GENERIC_MO";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }
    },
    PERSONALIZE {

        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            // The component path is chosen only when the organization context exists and supports
            // the home page.
            OrganizationContext orgContext = ContextProvider.get().getContext();
            return orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            return PersonalizeFeatures.isPersonalizeAvailable();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "personalize";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return LegacyPersonalizeActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            UserContext uContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            return ComponentActivity.makeConfiguredIntent(context, PersonalizeFragment.newInstance(uContext), true, false, false);
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_PERSONALIZE";
        }
    },
    MOBILE_ACCOUNT_SETTINGS {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            return AccountSettingsChecker.isAccountSettingsAvailable();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "mobile_account_settings";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AccountSettingsActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_MOBILE_ACCOUNT_SETTINGS";
        }
    },
    CHANGE_PASSWORD {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            return AccountSettingsChecker.isAccountSettingsAvailable() && AccountSettingsManager.isPasswordChangeAvailable();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "change_password";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return PasswordChangeActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The base modifyIntent runs first, then the change type is set to password reset.
            super.modifyIntent(intent, context);
            PasswordChangeActivity.putPasswordChangeType(intent, PasswordChangeActivity.PasswordChangeType.PasswordReset);
        }

        @Override
        public String getActivityDescriptor() {
            return "CHANGE_PASSWORD";
        }
    },
    APP_PREFERENCES {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "mobile_app_preferences";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MyChartPreferencesActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_APP_PREFERENCES";
        }
    },
    PAPERLESS_STATEMENTS {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "paperless";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return PaperlessSignupActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.PAPERLESS_SIGNUP};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PAPERLESS";
        }
    },
    FINANCIAL_ASSISTANCE {

        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return BillingUtils.isBillingComponentEnabled();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "financialassistance";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebFinancialAssistanceActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("FINANCIALASSISTANCE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    TEST_APPOINTMENT_MONITORING {
        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "internal_appointment_monitoring";
        }

        @Override
        public String getName(Context context) {
            return "Test Appointment Monitoring";
        }

        @Override
        public void setName(String newName) {
            //no op
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentMonitoringDebugActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }
    },
    OPEN_ATTACHMENT {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AttachmentLauncherActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    CONTACT_VERIFICATION {
        public String _name = "";

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2020Feature(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION) && WebAppHelper.isNppJumpEnabled(AppConfig.isProxySelected());
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            if (userContext != null) {
                MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "contactverification", null);
                MyChartWebViewFragment.ButtonStyle style = MyChartWebViewFragment.ButtonStyle.CLOSE;
                MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args, new AccountSettingsWebViewManager(), context.getString(R.string.wp_personal_information_title), style);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }
    },
    EMAIL_VERIFICATION {
        public String _name = "";

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2020Feature(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION) && WebAppHelper.isNppJumpEnabled(AppConfig.isProxySelected());
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            if (userContext != null) {
                MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "emailverification", null);
                MyChartWebViewFragment.ButtonStyle style = MyChartWebViewFragment.ButtonStyle.CLOSE;
                MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args, new AccountSettingsWebViewManager(), context.getString(R.string.wp_personal_information_title), style);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }
    },
    MOBILE_VERIFICATION {
        public String _name = "";

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2020Feature(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION) && WebAppHelper.isNppJumpEnabled(AppConfig.isProxySelected());
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            if (userContext != null) {
                MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "mobileverification", null);
                MyChartWebViewFragment.ButtonStyle style = MyChartWebViewFragment.ButtonStyle.CLOSE;
                MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args, new AccountSettingsWebViewManager(), context.getString(R.string.wp_personal_information_title), style);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }
    },
    LOGOUT {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = "";
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    APPOINTMENT_ARRIVAL_SETUP {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("GEOLOCATIONSELFARRIVAL", "APPTREVIEW");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            // Don't open if it is set up already
            AppointmentArrivalFeatureStatus status = AppointmentLocationManager.getArrivalFeatureStatus(context);
            if (status == AppointmentArrivalFeatureStatus.ENABLED) {
                return null;
            }

            // Launch the setup activity
            UserContext userContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser());
            if (userContext != null) {
                return AppointmentArrivalLauncher.createArrivalIntent(context, userContext);
            } else {
                return null;
            }
        }
    },
    APPOINTMENT_ARRIVAL_CHECKIN {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(final Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isServerSupported() {
            return AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN);
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentArrivalCheckInActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // Will never be on the main springboard
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String customUrl) {
            Uri customUri = customUrl != null ? Uri.parse(customUrl) : null;

            // parse url for contents
            boolean isUserInitiated = false;
            boolean isInitiatedWithBeacons = false;
            Date appointmentTime = null;
            String appointmentCsn = null;
            PatientAccess patientAccess = null;

            if (customUri != null) {
                // Only non-null values are kept. All three of the CSN, start time and patient are
                // required; otherwise null is returned.
                for (String key : customUri.getQueryParameterNames()) {
                    String value = customUri.getQueryParameter(key);
                    if (value == null) {
                        continue; // we never assign null vars
                    }

                    if (TextUtil.toLowerCaseUs(key).equals("csn")) {
                        appointmentCsn = value;
                    } else if (TextUtil.toLowerCaseUs(key).equals("starttime")) {
                        // The start time is URL-decoded before it is parsed as ISO 8601.
                        appointmentTime = DateUtil.parse(Uri.decode(value), DateUtil.DateFormatType.ISO_8601);
                    } else if (TextUtil.toLowerCaseUs(key).equals("patientindex")) {
                        // A non-numeric patientindex throws NumberFormatException here.
                        patientAccess = AppConfig.getPatientAccess(Integer.parseInt(value));
                    } else if (TextUtil.toLowerCaseUs(key).equals("isinitiatedwithbeacons")) {
                        isInitiatedWithBeacons = Boolean.parseBoolean(value);
                    } else if (TextUtil.toLowerCaseUs(key).equals("isuserinitiated")) {
                        isUserInitiated = Boolean.parseBoolean(value);
                    }
                }
            }

            if (!TextUtil.isEmpty(appointmentCsn) && appointmentTime != null && patientAccess != null) {
                return AppointmentLocationManager.createCheckInIntent(context, appointmentCsn, appointmentTime, patientAccess, isInitiatedWithBeacons, isUserInitiated);
            }
            else {
                return null;
            }
        }
    },
    TIFF_ATTACHMENT {
        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TiffLauncherActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }
    },
    MOBILE_APP_REVIEW {

        public String _name = "";

        @SuppressWarnings("SameReturnValue")
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public void setName(String newName) {
            _name = "";
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            // this activity is not launched from the springboard
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // turn off review card
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if(componentAPI != null) {
                componentAPI.setAppReviewCardDismiss(true);
            }
            // invalidate feed, so the card gets removed
            IHomePageComponentAPI homeComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if(homeComponentAPI != null) {
                homeComponentAPI.notifyFeedInvalidated(context);
            }
            // launch app store
            final String appPackageName = context.getPackageName();
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            List<ResolveInfo> appStoreCandidates = context.getPackageManager().queryIntentActivities(appStoreIntent, 0);
            for (ResolveInfo app : appStoreCandidates) {
                // The Play Store is chosen explicitly so another app cannot handle the market
                // link; the web URL is the fallback.
                if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending") ) {
                    ActivityInfo activity = app.activityInfo;
                    ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    appStoreIntent.setComponent(componentName);
                    return appStoreIntent;
                }
            }

            // finally, just use the web
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            return webIntent;
        }
    },
    ACCOUNT_DEACTIVATION {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return ACCOUNT_SETTINGS.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ACCOUNT_SETTINGS.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return ACCOUNT_SETTINGS.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return ACCOUNT_SETTINGS.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return ACCOUNT_SETTINGS.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ACCOUNT_SETTINGS.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ACCOUNT_SETTINGS.modifyIntent(intent, context);
        }
    },
    ALLERGIES {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return HEALTH_SUMMARY.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return HEALTH_SUMMARY.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return HEALTH_SUMMARY.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return HEALTH_SUMMARY.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return HEALTH_SUMMARY.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return HEALTH_SUMMARY.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            HEALTH_SUMMARY.modifyIntent(intent, context);
        }
    },
    APPOINTMENT_TICKET_DECLINE {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    APPOINTMENT_TICKET_SCHEDULING {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return WEB_SCHEDULE_APPOINTMENT.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WEB_SCHEDULE_APPOINTMENT.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return WEB_SCHEDULE_APPOINTMENT.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return WEB_SCHEDULE_APPOINTMENT.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return WEB_SCHEDULE_APPOINTMENT.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return WEB_SCHEDULE_APPOINTMENT.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            WEB_SCHEDULE_APPOINTMENT.modifyIntent(intent, context);
        }
    },
    APP_SETTINGS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return APP_PREFERENCES.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return APP_PREFERENCES.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return APP_PREFERENCES.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return APP_PREFERENCES.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            APP_PREFERENCES.modifyIntent(intent, context);
        }
    },
    AVS_PDF {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.appointments.AppointmentAvsPdfActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    BATTERY_SAVER_SETTINGS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return APP_PREFERENCES.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return APP_PREFERENCES.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return APP_PREFERENCES.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return APP_PREFERENCES.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            APP_PREFERENCES.modifyIntent(intent, context);
        }
    },
    BEDSIDE_SELF_SERVICE_TABLET_CODE {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    BEDSIDE_TV_VIDEO_VISIT_INFO {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    BILLING_DOCUMENT {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return BILLING_ACCOUNTS_LIST.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.billing.BillingDocumentLauncherActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    BLOB_SCAN_PDF {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    BLUETOOTH_DEVICE_CONNECTION {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TRACK_MY_HEALTH.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TRACK_MY_HEALTH.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TRACK_MY_HEALTH.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TRACK_MY_HEALTH.modifyIntent(intent, context);
        }
    },
    BLUETOOTH_DEVICE_DISCONNECTION {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Handled by DeepLinkManager itself; no activity is launched for it
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppCompatActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    BUTTON_SANDBOX {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    COMMUNITY_UPDATE {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return COMMUNITY_MANAGE.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return COMMUNITY_MANAGE.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return COMMUNITY_MANAGE.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return COMMUNITY_MANAGE.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return COMMUNITY_MANAGE.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return COMMUNITY_MANAGE.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            COMMUNITY_MANAGE.modifyIntent(intent, context);
        }
    },
    COPYRIGHT {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    DEBUG_THEME_SELECTOR {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return APP_PREFERENCES.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return APP_PREFERENCES.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return APP_PREFERENCES.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return APP_PREFERENCES.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            APP_PREFERENCES.modifyIntent(intent, context);
        }
    },
    DETAILED_PUSH_SETUP {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return NOTIFICATION_PREFERENCES.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return NOTIFICATION_PREFERENCES.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return NOTIFICATION_PREFERENCES.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return NOTIFICATION_PREFERENCES.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return NOTIFICATION_PREFERENCES.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return NOTIFICATION_PREFERENCES.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            NOTIFICATION_PREFERENCES.modifyIntent(intent, context);
        }
    },
    DOCUMENT_DOWNLOAD {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    DRIVING_DIRECTIONS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppCompatActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        // The map application is opened on the link's address, or on its latitude and longitude
        // when both are given (the parameters of WPAPIActivityIdentifier.DrivingDirections).
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            if (url == null) {
                return null;
            }
            Uri uri = Uri.parse(url);
            String address = uri.getQueryParameter("address");
            String latitude = uri.getQueryParameter("latitude");
            String longitude = uri.getQueryParameter("longitude");
            String query = !TextUtil.isEmpty(latitude) && !TextUtil.isEmpty(longitude)
                    ? latitude + "," + longitude : Uri.encode(address == null ? "" : address);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + query));
        }
    },
    ECHECKIN_ADDITIONAL_STEPS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return ECHECKIN.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ECHECKIN.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return ECHECKIN.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return ECHECKIN.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return ECHECKIN.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ECHECKIN.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ECHECKIN.modifyIntent(intent, context);
        }
    },
    FLOWSHEET_DETAILS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TRACK_MY_HEALTH.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TRACK_MY_HEALTH.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TRACK_MY_HEALTH.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TRACK_MY_HEALTH.modifyIntent(intent, context);
        }
    },
    HEALTH_CONNECTIONS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TRACK_MY_HEALTH.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TRACK_MY_HEALTH.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TRACK_MY_HEALTH.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TRACK_MY_HEALTH.modifyIntent(intent, context);
        }
    },
    HEALTH_CONNECT_ONBOARDING {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectOnboardingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    HEALTH_CONNECT_SETTINGS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TRACK_MY_HEALTH.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TRACK_MY_HEALTH.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TRACK_MY_HEALTH.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TRACK_MY_HEALTH.modifyIntent(intent, context);
        }
    },
    HEALTH_ISSUES {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return HEALTH_SUMMARY.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return HEALTH_SUMMARY.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return HEALTH_SUMMARY.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return HEALTH_SUMMARY.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return HEALTH_SUMMARY.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return HEALTH_SUMMARY.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            HEALTH_SUMMARY.modifyIntent(intent, context);
        }
    },
    HEALTH_LINKS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    IMMUNIZATIONS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return HEALTH_SUMMARY.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return HEALTH_SUMMARY.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return HEALTH_SUMMARY.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return HEALTH_SUMMARY.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return HEALTH_SUMMARY.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return HEALTH_SUMMARY.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            HEALTH_SUMMARY.modifyIntent(intent, context);
        }
    },
    LANGUAGE_PICKER {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return APP_PREFERENCES.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return APP_PREFERENCES.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return APP_PREFERENCES.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return APP_PREFERENCES.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return APP_PREFERENCES.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            APP_PREFERENCES.modifyIntent(intent, context);
        }
    },
    LEGACY_TRACK_MY_HEALTH {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TRACK_MY_HEALTH.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TRACK_MY_HEALTH.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TRACK_MY_HEALTH.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TRACK_MY_HEALTH.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TRACK_MY_HEALTH.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TRACK_MY_HEALTH.modifyIntent(intent, context);
        }
    },
    LOCATION_FINDER {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    LOCATION_FINDER_RESULTS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    MY_DOCUMENTS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return DOCUMENT_HUB.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return DOCUMENT_HUB.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return DOCUMENT_HUB.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return DOCUMENT_HUB.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return DOCUMENT_HUB.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return DOCUMENT_HUB.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            DOCUMENT_HUB.modifyIntent(intent, context);
        }
    },
    OPEN_URL {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Handled by DeepLinkManager itself; no activity is launched for it
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppCompatActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    ORGAN_DONOR {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    PASSKEY_MANAGEMENT {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return ACCOUNT_SETTINGS.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ACCOUNT_SETTINGS.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return ACCOUNT_SETTINGS.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return ACCOUNT_SETTINGS.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return ACCOUNT_SETTINGS.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ACCOUNT_SETTINGS.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ACCOUNT_SETTINGS.modifyIntent(intent, context);
        }
    },
    PATIENT_FACING_INTEROPS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    PHARMACY_SEARCH {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    PRESCRIPTION_MESSAGE {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return MEDICATIONS_LIST.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MEDICATIONS_LIST.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return MEDICATIONS_LIST.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return MEDICATIONS_LIST.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return MEDICATIONS_LIST.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return MEDICATIONS_LIST.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            MEDICATIONS_LIST.modifyIntent(intent, context);
        }
    },
    PROVIDER_DETAILS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    PROVIDER_FINDER {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    PROVIDER_FINDER_RESULTS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    PROXY_CONFIRMATION {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return FAMILY_ACCESS.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.familyaccess.WebProxyConfirmationActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    REFILL_PREFERENCES {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    RESCHEDULING {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return WEB_SCHEDULE_APPOINTMENT.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WEB_SCHEDULE_APPOINTMENT.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return WEB_SCHEDULE_APPOINTMENT.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return WEB_SCHEDULE_APPOINTMENT.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return WEB_SCHEDULE_APPOINTMENT.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return WEB_SCHEDULE_APPOINTMENT.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            WEB_SCHEDULE_APPOINTMENT.modifyIntent(intent, context);
        }
    },
    SCHEDULING_PREFERENCES {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    SCHEDULING_TICKETS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return WEB_SCHEDULE_APPOINTMENT.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WEB_SCHEDULE_APPOINTMENT.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return WEB_SCHEDULE_APPOINTMENT.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return WEB_SCHEDULE_APPOINTMENT.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return WEB_SCHEDULE_APPOINTMENT.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return WEB_SCHEDULE_APPOINTMENT.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            WEB_SCHEDULE_APPOINTMENT.modifyIntent(intent, context);
        }
    },
    SVG_THEME_LIBRARY {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.general.SVGLibraryViewerActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    TEST_ERROR_OLD_PAGE {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.customactivities.MyChartTestErrorsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    TEST_ERROR_PAGE {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return epic.mychart.android.library.customactivities.MyChartTestErrorsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }
    },
    TODO_MANAGE_REMINDERS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TODO.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TODO.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TODO.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TODO.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TODO.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TODO.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TODO.modifyIntent(intent, context);
        }
    },
    TODO_PROGRESS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return TODO.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TODO.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return TODO.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return TODO.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return TODO.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return TODO.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            TODO.modifyIntent(intent, context);
        }
    },
    TWO_FACTOR_OPT_IN_TOTP {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return ACCOUNT_SETTINGS.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ACCOUNT_SETTINGS.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return ACCOUNT_SETTINGS.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return ACCOUNT_SETTINGS.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return ACCOUNT_SETTINGS.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ACCOUNT_SETTINGS.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ACCOUNT_SETTINGS.modifyIntent(intent, context);
        }
    },
    UNIQUE_CONTACT_VERIFICATION {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return CONTACT_VERIFICATION.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return CONTACT_VERIFICATION.getActivityClass();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return CONTACT_VERIFICATION.getSecurityPointStrings();
        }

        @Override
        public boolean isComponentFeature() {
            return CONTACT_VERIFICATION.isComponentFeature();
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return CONTACT_VERIFICATION.getComponentIntent(context, patientContext);
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return CONTACT_VERIFICATION.getComponentIntent(context, patientContext, url);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            CONTACT_VERIFICATION.modifyIntent(intent, context);
        }
    },
    WAITING_LISTS {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    WELCOME_WIZARD {
        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Nullable
        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(final Context context) {
            return null;
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {
            //do nothing because this does not show on the springboard
        }

        // Opened as a mobile-optimized page of the portal, in the same web view as GENERIC_MO_JUMP
        @Override
        public boolean isServerSupported() {
            return GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext) {
            return GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        }

        // The page the link names is passed to the web view as the generic link
        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String url) {
            return ComponentActivity.withExtra(GENERIC_MO_JUMP.getComponentIntent(context, patientContext), "KEY_GENERIC_LINK", url);
        }
    },
    CONTINUING_CARE {

        public String _name;

        @Override
        public boolean isServerSupported() {
            return WebAppHelper.isMobileOptimizedWebEnabled();
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public String customizeFeatureString() {
            // A null key means this feature has no customize string.
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }

        @Override
        public void setName(String newName) {
            _name = newName;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        @NonNull
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        @Nullable
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CONTINUINGCARE";
        }

        @Override
        public Drawable getDefaultIcon(final Context context) {
            return null;
        }

        @Override
        public void addToSpringboard(String featureName, List<SpringboardItem> springboardItems, Map<String, Integer> badgeNums, Set<BaseFeatureType> enabledPersonalizeFeatures) {

        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return null;
        }

        @Override
        public boolean isSecurityEnabled(final IWPPerson patient) { return !AppConfig.hasSecurityPoint("DENYCONTINUINGCARE", patient); }

        @Override
        public boolean isFeatureEnabled(final IWPPerson patient) {
            if (!(patient instanceof IWPPatient)) {
                return false;
            }

            IWPPatient wpPatient = (IWPPatient)patient;
            IContinuingCareComponentAPI continuingCareAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), wpPatient);
            boolean hasAccessForContinuingCare = continuingCareAPI != null && patientContext != null && continuingCareAPI.hasAccessForContinuingCare(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            return hasAccessForContinuingCare;
        }

        @Override
        public Intent getComponentIntent(final Context context, PatientContext patientContext, @Nullable String state) {
            String encounterCsn = null;
            if (state != null) {
                encounterCsn = getNowEncounterCSN(state);
            }

            IContinuingCareComponentAPI continuingCareAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            // Returns null unless the state names an encounter that resolves to a context and
            // yields a fragment.
            if (!StringUtils.isNullOrWhiteSpace(encounterCsn) && continuingCareAPI != null) {
                EncounterContext encounterContext = getEncounterContext(patientContext, encounterCsn);
                if (encounterContext != null && context != null) {
                    Fragment continuingCareFragment = continuingCareAPI.getContinuingCareFragment(encounterContext, context, null);
                    if (continuingCareFragment != null) {
                        // set activity title from MyChart Now
                        IMyChartNowComponentAPI myChartNow = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                        if (myChartNow != null) {
                            // The title is applied asynchronously and may arrive after the intent
                            // is returned.
                            myChartNow.getTitleForMyChartNowActivity(context, patientContext, "WB_CONTINUINGCARE", title -> {
                                if (!StringUtils.isNullOrWhiteSpace(title)) {
                                    ((MyChartWebViewFragment)continuingCareFragment).setActivityTitle(title);
                                }
                            });
                        }
                        return ComponentActivity.makeIntent(context, continuingCareFragment);
                    }
                }
            }

            return null;
        }
    };

    /**
     * This set is built once, when the class loads, and holds every constant. It is public and
     * mutable, so callers should read it and copy it through getFeatureSet() instead of changing
     * it.
     */
    public static final EnumSet<BaseFeatureType> ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);
    /**
     * A web icon is held per feature type. It overrides the default drawable in getIcon until
     * resetAllFeatures clears it. The map is a static EnumMap and is not synchronized, so writes
     * should come from a single thread.
     */
    public static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);

    /**
     * Adds the subset of default Springboard Items represented by this feature to
     * the given list of Springboard Items
     *
     * @param source          the source of the springboard item
     * @param list            the list of Springboard Items that should be added to.  Cannot be null
     * @param alertsMap       the alerts badge map
     * @param serverFeatures  the features returned by the server
     */
    public abstract void addToSpringboard(String source, List<SpringboardItem> list, Map<String, Integer> alertsMap, Set<BaseFeatureType> serverFeatures);

    /**
     * Returns the default icon for this feature type.
     */
    public abstract Drawable getDefaultIcon(Context context);

    /**
     * Pulls the feature string from Customize, determining what name should be used for the current feature type.
     *
     * @return The name that Springboard items for this feature should use.
     */
    public abstract String customizeFeatureString();

    /**
     * Gets the features that are supported by the server.
     *
     * @param serverFeatures  the set of server features.
     */
    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> serverFeatures) {
        // The set is sized to the input so it won't need to grow. Any empty input gives an empty
        // set, and a null input throws.
        Set<BaseFeatureType> available = new HashSet<>(serverFeatures.size());
        for (BaseFeatureType featureType : serverFeatures) {
            if (featureType.isServerSupported()) {
                available.add(featureType);
            }
        }
        return available;
    }

    /**
     * Gets the features that are enabled for the specified user.
     *
     * @param person          Person for whom to determine whether a
     *                        feature is enabled
     * @param serverFeatures  the set of server features.
     */
    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient person, Set<BaseFeatureType> serverFeatures) {
        // Only features that pass both the server check and the security check for the given
        // person are kept. A null set throws.
        Set<BaseFeatureType> enabled = new HashSet<>(serverFeatures.size());
        for (BaseFeatureType featureType : serverFeatures) {
            if (featureType.isFeatureEnabled(person)) {
                enabled.add(featureType);
            }
        }
        return enabled;
    }

    /**
     * Returns a map of feature strings to their BaseFeatureType.
     *
     * @return A map of feature strings to BaseFeatureType.
     */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> map = new HashMap<>();
        for (BaseFeatureType baseFeatureType : values()) {
            String customFeatureString = baseFeatureType.customizeFeatureString();
            // Types with a null or empty Customize string are left out. If two types share the
            // same string, the one later in values() order replaces the earlier entry.
            if (!TextUtil.isEmpty(customFeatureString)) {
                map.put(customFeatureString, baseFeatureType);
            }
        }
        return map;
    }

    /**
     * Returns all BaseFeatureTypes by the order in which they are displayed (should match Springboard order).
     *
     * @return Sorted list of all BaseFeatureTypes
     */
    public static List<BaseFeatureType> getAllTypesInOrder() {
        // This order drives display and should match the Springboard. A new feature type is not
        // shown here unless it is added to this list. The list is fixed-size, so callers cannot
        // add or remove entries.
        return Arrays.asList(
            BaseFeatureType.TEST_RESULTS_LIST,
            BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST,
            BaseFeatureType.COVID_STATUS,
            BaseFeatureType.SCHEDULE_APPOINTMENT,
            BaseFeatureType.WEB_SCHEDULE_APPOINTMENT,
            BaseFeatureType.MEDICATIONS_LIST,
            BaseFeatureType.TODO,
            BaseFeatureType.ONMYWAY,
            BaseFeatureType.DOCUMENT_CENTER,
            BaseFeatureType.HEALTH_REMINDERS_LIST,
            BaseFeatureType.HEALTH_SUMMARY,
            BaseFeatureType.BILLING_ACCOUNTS_LIST,
            BaseFeatureType.PREMIUM_BILLING,
            BaseFeatureType.PATIENT_ESTIMATES,
            BaseFeatureType.LETTERS,
            BaseFeatureType.QUESTIONNAIRES,
            BaseFeatureType.TRACK_MY_HEALTH,
            BaseFeatureType.SHARE_EVERYWHERE,
            BaseFeatureType.INSURANCE_LEGACY,
            BaseFeatureType.QUICKSCHEDULE,
            BaseFeatureType.EVISIT,
            BaseFeatureType.SYMPTOMCHECKER,
            BaseFeatureType.EDUCATION);
    }

    /**
     * Gets the Intent that should be opened for this feature.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        // By default there is no intent. Component features are expected to override this.
        return null;
    }

    /**
     * Gets the Intent that should be opened for this feature.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable String encounterCSN) {
        // By default there is no intent, even when an encounter CSN is given. Overrides decide how
        // to use the CSN.
        return null;
    }

    /**
     * Supplementary method added to allow modification of the intent prior to configuring the
     * springboard item. Default implementation does not do anything, but specific implementations
     * can do things such as calculate dynamic titles and add arguments to the intent.
     *
     * @param intent  the pre-configured Intent object
     * @param context context for accessing resources if needed
     */
    public void modifyIntent(Intent intent, Context context) {
        // default is to do nothing
    }

    /**
     * Carries the web view fragment's manager (its class and arguments) from the existing fragment
     * arguments over into newly built ones that replace them.
     */
    public static void mergeExistingWebManagerArgsIntoNewBundle(@Nullable Bundle existingArgs, @Nullable Bundle newArgs) {
        if (existingArgs == null || newArgs == null) {
            return;
        }
        if (existingArgs.containsKey(MyChartWebViewFragment.KEY_MANAGER_CLASS)) {
            newArgs.putSerializable(MyChartWebViewFragment.KEY_MANAGER_CLASS, existingArgs.getSerializable(MyChartWebViewFragment.KEY_MANAGER_CLASS));
        }
        if (existingArgs.containsKey(MyChartWebViewFragment.KEY_MANAGER_ARGS)) {
            newArgs.putBundle(MyChartWebViewFragment.KEY_MANAGER_ARGS, existingArgs.getBundle(MyChartWebViewFragment.KEY_MANAGER_ARGS));
        }
    }

    /**
     * Returns related encounter context by the patient context's organization, user and patient and the encounter CSN
     *
     * @param patientContext  context of patient
     * @param encounterCSN    CSN of encounter (Contact Serial Number)
     */
    @Nullable
    public static EncounterContext getEncounterContext(PatientContext patientContext, String encounterCSN) {
        // The organization, user and patient are taken from patientContext, so a null
        // patientContext throws here. The result may be null when no matching encounter context
        // exists.
        return ContextProvider.get().getContext(patientContext.getOrganization(),
                patientContext.getUser(), patientContext.getPatient(), encounterCSN);
    }

    /**
     * Returns whether or not this feature type is a component feature.
     *
     * @return true if this is a component feature.
     */
    public boolean isComponentFeature() {
        return false;
    }

    /**
     * Returns the Feature Name.
     *
     * @param context   to reference for the Feature String.
     *
     * @return the Feature Name.
     */
    public abstract String getName(Context context);

    /**
     * Whether or not the server supports this Feature.
     *
     * @return true if the server supports this Feature.
     */
    public abstract boolean isServerSupported();

    /**
     * Gets the set of feature types
     * @return set of base feature types
     */
    public static Set<BaseFeatureType> getFeatureSet() {
        // A new copy is returned so that callers can change it without touching the shared
        // ALL_FEATURES set.
        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
     * Gets NowEncounterCSN from query parameter so that we have CSN to request encounter info
     *
     * @param queryString  needs to have key value NowEncounterCSN to be able to find encounter's CSN
     */
    @Nullable
    public static String getNowEncounterCSN(@NonNull String queryString) {
        // Matching is case-insensitive because only the lowered copy is searched, but the index is
        // then applied to the original string. Both strings have the same length for ASCII input,
        // so the offset lines up and the value keeps its original case.
        int nowCSNIndex = queryString.toLowerCase().indexOf("nowencountercsn=");
        if (nowCSNIndex < 0) {
            return null;
        }
        // The substring starts at the key itself, so any parameters before it are dropped and the
        // first "&" piece is this key's own pair.
        String nowCsn = queryString.substring(nowCSNIndex);
        String[] queryParameters = nowCsn.split("&");
        try {
            // For "a=1&NowEncounterCSN=55&b=2", the first piece after the split on "&" is
            // "NowEncounterCSN=55", so "55" is returned. If the value is empty, as in
            // "nowencountercsn=&x=1", the split on "=" yields a single element and the catch
            // returns null.
            return queryParameters[0].split("=")[1];
        } catch (ArrayIndexOutOfBoundsException ignored) {
            return null;
        }
    }

    /**
     * Clears all web icons and resets all names for all features to <code>null</code>.
     */
    public static void resetAllFeatures() {
        // Icons and names are cleared together so that nothing stays behind from the previous
        // server or user.
        WEB_ICON_MAP.clear();
        for (BaseFeatureType type : EnumSet.allOf(BaseFeatureType.class)) {
            type.setName(null);
        }
    }

    /**
     * Utility method that returns a Set of Strings from the varargs provided.
     *
     * @param securityPoints the strings that should be added to the Set
     * @return a Set containing the provided valued as its elements
     */
    public static Set<String> getSecurityPoints(String... securityPoints) {
        Set<String> securityPointSet = new HashSet<>();
        Collections.addAll(securityPointSet, securityPoints);
        return securityPointSet;
    }

    /**
     * get the alert types for this feature type
     *
     * @return the alert types, can be null or empty
     */
    @Nullable
    public abstract AlertType[] getAlertTypes();

    /**
     * Calculate the number of total alerts from the badge map
     *
     * @param alertsMap the map of badge types and their counts from the server
     * @return an integer representing the total number
     */
    public int makeBadgeNum(Map<String, Integer> alertsMap) {
        int badgeNum = 0;
        // getAlertTypes() is called again inside the loop. Overrides should return the same array
        // each time so that the null check here holds for the loop as well.
        if (getAlertTypes() != null) {
            for (AlertType alertType : getAlertTypes()) {
                // Types that are null or NONE are skipped, as are types missing from the map. A
                // key present with a null value counts as 0, so a sparse or partial map from the
                // server never throws.
                if (alertType != null && !alertType.equals(AlertType.NONE) && alertsMap.containsKey(alertType.getTypeString())) {
                    Integer alertCount = alertsMap.get(alertType.getTypeString());
                    badgeNum += (alertCount == null) ? 0 : alertCount.intValue();
                }
            }
        }
        return badgeNum;
    }

    /**
     * Wrapper method for checking if feature is enabled for the current person.
     *
     * @return Return value of isFeatureEnabled(IWPPerson) with the current
     * person as argument.
     */
    public boolean isFeatureEnabled() {
        return isFeatureEnabled(AppConfig.getCurrentPerson());
    }

    /**
     * Wrapper method for checking if the current person has the correct security point.
     *
     * @return Return value of isSecurityEnabled(IWPPerson) with the current
     * person as argument.
     */
    public boolean isSecurityEnabled() {
        return isSecurityEnabled(AppConfig.getCurrentPerson());
    }

    /**
     * Checks whether the person is enabled for this feature.
     *
     * @param p Person to assess
     * @return <code>true</code> if the person is allowed to use this feature.
     */
    public boolean isFeatureEnabled(IWPPerson p) {
        // Server support is checked first, so the security points are only consulted for features
        // the server supports.
        return isServerSupported() && isSecurityEnabled(p);
    }

    /**
     * Checks whether the person has security for this feature.
     *
     * @param p Person to examine
     * @return <code>true</code> if the person has security for this feature
     * <code>false</code> otherwise
     */
    public boolean isSecurityEnabled(IWPPerson p)
    {
        Set<String> securityPoints = getSecurityPointStrings();
        for (String point : securityPoints) {
            if (AppConfig.hasSecurityPoint(point, p)) {
                return true;
            }
        }
        // A person passes if they hold any one of the listed points. With no points listed, the
        // loop never runs and this returns true, so an empty set means the feature needs no
        // security point.
        return securityPoints.isEmpty();
    }

    /**
     * Utility method to determine if a feature should be added to the springboard
     *
     * @param feature the feature to check
     * @param filteredList: list of filtered feature strings
     * @return whether or not feature should be filtered
     */
    public static boolean isFeatureFiltered(BaseFeatureType feature, List<String> filteredList) {
        // Features without an activity descriptor are never filtered, and a null list filters
        // nothing.
        return (filteredList != null && feature.getActivityDescriptor() != null && filteredList.contains(feature.getActivityDescriptor()));
    }

    /**
     * Gets the activity descriptor associated with this feature. By default, no descriptor exists and null is returned.
     *
     * @return the activity descriptor associated with this feature
     */
    public String getActivityDescriptor() {
        return null;
    }

    /**
     * Gets the hosting activity class associated with this feature type if this feature type can hold an intent.
     *
     * @return the hosting activity class associated with this feature type if this feature type can hold an intent
     */
    @NonNull
    public abstract Class<? extends AppCompatActivity> getActivityClass();

    /**
     * @return whether the menuitem referenced from here should have the Username added to the title?
     */
    public static boolean shouldShowUserInfoInTitleBar(@Nullable String menuItemURL) {
        if (menuItemURL == null) {
            return false;
        }
        Uri uri = Uri.parse(menuItemURL);
        String showUserInfoInTitleBarValue = uri.getQueryParameter("showUserInfoInTitleBar");

        // A missing parameter and an empty one are treated the same: the user info stays hidden.
        if (TextUtil.isEmpty(showUserInfoInTitleBarValue)) {
            return false;
        }

        // only the value "1" turns it on
        return ("1".equals(showUserInfoInTitleBarValue));
    }

    /**
     * Gets the set of security points that allow access to this feature.  An empty set means
     * no security point is required.
     *
     * @return the set of security points that allow access to this feature
     */
    public abstract Set<String> getSecurityPointStrings();

    /**
     * Sets the Feature Name.
     */
    public abstract void setName(String name);

    /**
     * Gets the web icon associated with this feature type.
     *
     * @return the web icon associated with this feature type
     */
    public Bitmap getBitmap() {
        return WEB_ICON_MAP.get(this);
    }

    /**
     * Stores the web icon associated with this feature type.
     *
     * @param bitmap the web icon to be set
     */
    public void putWebIcon(Bitmap bitmap) {
        WEB_ICON_MAP.put(this, bitmap);
    }

    /**
     * Gets the image icon associated with this feature type.
     *
     * @return the image icon associated with this feature type
     */
    public Drawable getIcon(Context context) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            // A stored web icon takes priority over the default icon. It is wrapped with the
            // context's resources so it scales for the screen density.
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return getDefaultIcon(context);
    }
}
