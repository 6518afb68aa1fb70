package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.AndroidJsBridge;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Web Scheduling activity.
 */
public class WebSchedulingActivity extends JavaScriptWebViewActivity {
    /**
     * The WebSchedulingType enum tells the WebSchedulingActivity which workflow to launch.
     */
    public enum WebSchedulingType
    {
        /**
         * Designates an unknown or unspecified type of WebSchedulingActivity.
         */
        Unknown(-1),
        /**
         * Used to open the default/general scheduling workflow.
         */
        Scheduling(0),
        /**
         * Used to open the Reschedule workflow.
         */
        Reschedule(1),
        /**
         * Used to open the CareTeamDirectScheduling workflow.
         */
        CareTeamDirectScheduling(2),
        /**
         * Used to open the CareTeamApptRequest workflow.
         */
        CareTeamApptRequest(3),
        /**
         * Used to open the MessageScheduling workflow.
         */
        MessageScheduling(4),
        /**
         * Used to open the OnDemandTelehealth workflow.
         */
        OnDemandTelehealth(5),
        /**
         * Used to open Scheduling directly from a Campaign.
         */
        CampaignsScheduling(6),
        /**
         * Used to open the TicketScheduling workflow.
         */
        TicketScheduling(7);

        private WebSchedulingType(int value) {_value = value;}

        public int getValue() { return _value; }
        public int _value;

        /**
         * Matches on the stored number rather than the ordinal. An unmatched number, including the
         * 0 that Bundle.getInt returns for a missing key, is handled as described by the rule
         * below.
         */
        public static WebSchedulingType valueOf(int value) {
            for (WebSchedulingType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            // Any number that is not listed maps to Unknown instead of throwing.
            return Unknown;
        }

        /**
         * Converts a WebSchedulingType into the mode string used by the scheduling workflow.
         * @return A String value describing the mode that should be launched.
         */
        public String getMode() {
            // valueOf(this._value) maps back to this same constant because the values are unique.
            // Unknown falls through to null, and initFromIntent finishes before that mode could be
            // used.
            switch (valueOf(this._value)) {
                case Scheduling:
                    return "Scheduling";
                case Reschedule:
                    return "Reschedule";
                case CareTeamDirectScheduling:
                    return "CareTeamDirectScheduling";
                case CareTeamApptRequest:
                    return "CareTeamApptRequest";
                case MessageScheduling:
                    // The web mode names are not the enum names. MessageScheduling sends
                    // MessageAppointmentMake and TicketScheduling sends Ticket, while
                    // OnDemandTelehealth and CampaignsScheduling share the general Scheduling
                    // mode.
                    return "MessageAppointmentMake";
                case OnDemandTelehealth:
                case CampaignsScheduling:
                    return "Scheduling";
                case TicketScheduling:
                    return "Ticket";
            }
            return null;
        }
    }

    /**
     * The WebSchedulingType that determines what workflow the WebSchedulingActivity will launch.
     */
    public WebSchedulingType schedulingType;
    /**
     * The SchedulingLaunchedFrom that tells us where the activity was launched from.
     */
    public SchedulingLaunchedFrom launchedFrom = SchedulingLaunchedFrom.UNKNOWN;

    /**
     * The SchedulingLaunchedFrom enum determines where the WebSchedulingActivity was launched from.
     */
    public enum SchedulingLaunchedFrom
    {
        UNKNOWN(0),
        VISITSLIST(1),
        VISITDETAILS(2);

        private SchedulingLaunchedFrom(int value) {_value = value;}

        public int getValue() {return _value;}
        public int _value;

        /**
         * A missing extra reads as 0 and maps to UNKNOWN, as does any unlisted number.
         */
        public static SchedulingLaunchedFrom valueOf(int value) {
            for (SchedulingLaunchedFrom anchor : values()) {
                if (anchor.getValue() == value) {
                    return anchor;
                }
            }
            return UNKNOWN;
        }

    }

    public boolean launchHandled = false;

    public WebSchedulingActivity()
    {}

    // region Static Launch Parts

    /**
     * Returns an Intent for launching this activity to its default workflow.
     *
     * @param context The context launching this activity.
     *
     * @param launchedFrom The surface that launched this activity.
     *
     * @return An Intent with a default launch workflow that can be used by startActivityForResult()
     */
    public static Intent createDefaultIntent(Context context, SchedulingLaunchedFrom launchedFrom)
    {
        // With no ticket or message data, this yields TicketScheduling with no extra parameters
        // and an org marked not external.
        return getTicketIntent(context,null, null, null, new OrganizationInfo(false), launchedFrom);
    }

    /**
     * Returns an Intent for launching this activity that records where it was launched from.
     *
     * @param context The context launching this activity.
     *
     * @param launchedFrom The surface that launched this activity.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getLaunchIntent(Context context, SchedulingLaunchedFrom launchedFrom)
    {
        Intent intent = new Intent(context,WebSchedulingActivity.class);

        intent.putExtra(extraLaunchedFrom,launchedFrom.getValue());

        return intent;
    }

    /**
     * Returns an Intent for launching this activity to the MessageScheduling WebSchedulingType workflow.
     *
     * @param context The context launching this activity.
     * @param messageTopic The value sent as the mid parameter.
     * @param messageId The value sent as the task parameter.
     * @param orgKey The org key to use with the scheduling workflow.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getMessageIntent(Context context, String messageTopic, String messageId, OrganizationInfo orgKey)
    {
        WebSchedulingType mode = WebSchedulingType.MessageScheduling;

        Intent intent = new Intent(context,WebSchedulingActivity.class);
        intent.putExtra(extraMode,mode.getValue());

        intent.putExtra(extraOrgKey, orgKey);

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mid",messageTopic));
        params.add(new Parameter("task",messageId));

        intent.putParcelableArrayListExtra("extraParameters",params);

        return intent;
    }


    /**
     * Returns an Intent for launching this activity to the TicketScheduling WebSchedulingType workflow,
     * or to the MessageScheduling workflow when a message topic is given.
     *
     * @param context The context launching this activity.
     * @param ticketId The internal ticket ID to use with the scheduling workflow, may be null.
     * @param messageTopic The value sent as the mid parameter, may be null.
     * @param messageId The value sent as the task parameter, may be null.
     * @param orgKey The org key to use with the scheduling workflow.
     * @param launchedFrom The surface that launched this activity.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getTicketIntent(Context context, String ticketId, String messageTopic, String messageId,
                                     OrganizationInfo orgKey, SchedulingLaunchedFrom launchedFrom)
    {
        Intent intent = new Intent(context,WebSchedulingActivity.class);

        // A message topic switches the mode to MessageScheduling even though this method is named
        // for tickets.
        if (!StringUtils.isNullOrWhiteSpace(messageTopic)) {
            WebSchedulingType mode = WebSchedulingType.MessageScheduling;
            intent.putExtra(extraMode, mode.getValue());
        } else {
            WebSchedulingType mode = WebSchedulingType.TicketScheduling;
            intent.putExtra(extraMode, mode.getValue());
        }

        intent.putExtra(extraOrgKey, orgKey);

        // The mid and task parameters are only added alongside a non-empty ticketId. Without a
        // ticket, the topic sets the mode but no parameters are sent. task is only sent when mid
        // is.
        if (!TextUtil.isEmpty(ticketId)) {
            ArrayList<Parameter> params = new ArrayList<>();
            params.add(new Parameter("ticketId", ticketId));

            if (!StringUtils.isNullOrWhiteSpace(messageTopic)) {
                params.add(new Parameter("mid", messageTopic));
                if (!StringUtils.isNullOrWhiteSpace(messageId)) {
                    params.add(new Parameter("task", messageId));
                }
            }
            intent.putParcelableArrayListExtra("extraParameters", params);
        }
        // A null launchedFrom is stored as UNKNOWN's value so the activity always finds the extra.
        if (launchedFrom != null) {
            intent.putExtra(extraLaunchedFrom, launchedFrom.getValue());
        } else {
            intent.putExtra(extraLaunchedFrom, SchedulingLaunchedFrom.UNKNOWN.getValue());
        }
        return intent;
    }

    /**
     * Returns an Intent for launching this activity to the TicketScheduling WebSchedulingType workflow,
     * or to the MessageScheduling workflow when a message topic is given.
     *
     * @param context The context launching this activity.
     * @param ticketId The internal ticket ID to use with the scheduling workflow, may be null.
     * @param messageTopic The value sent as the mid parameter, may be null.
     * @param messageId The value sent as the task parameter, may be null.
     * @param orgKey The org key to use with the scheduling workflow.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getTicketIntentDefault(Context context, String ticketId, String messageTopic, String messageId, OrganizationInfo orgKey)
    {
      return getTicketIntent(context, ticketId, messageTopic, messageId, orgKey, null);
    }

    /**
     * Returns an Intent for launching this activity to the CareTeamDirectScheduling or
     * CareTeamApptRequest WebSchedulingType workflow.
     *
     * @param context The context launching this activity.
     * @param apptProvider The apptProvider being scheduled with.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getProviderIntent(Context context, IAppointmentComponentAPI.IAppointmentProvider apptProvider)
    {
        Intent intent = new Intent(context,WebSchedulingActivity.class);
        if (apptProvider.canDirectSchedule()) {
            intent.putExtra(extraMode,WebSchedulingType.CareTeamDirectScheduling.getValue());
        }
        else {
            intent.putExtra(extraMode,WebSchedulingType.CareTeamApptRequest.getValue());
        }

        // The provider's organization is only passed when multi-org is enabled. Otherwise
        // initFromIntent falls back to an empty, non-external org.
        if(TextViewUtil.isExternalAccessAllowed()) {
            PEOrganizationInfo selectedOrg = apptProvider.getPEOrganization();
            intent.putExtra(extraOrgKey, new OrganizationInfo(selectedOrg));
        }

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("prov",apptProvider.getId()));

        intent.putParcelableArrayListExtra("extraParameters",params);

        return intent;
    }



    /**
     * Returns an Intent for launching this activity to the procedure scheduling workflow.
     *
     * @param context The context launching this activity.
     * @param rfvId The RFV id of the procedure being scheduled from.
     * @param topic The topic sent with the procedure workflow.
     * @param dontEncryptTopic If the topic needs to be sent as-is.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getProcedureIntent(Context context, String rfvId, String topic, boolean dontEncryptTopic)
    {
        // No mode extra is set, so the mode is read as 0, which is Scheduling, and the workflow
        // parameter selects the procedure flow.
        Intent intent = new Intent(context,WebSchedulingActivity.class);

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("rfvId",rfvId));
        params.add(new Parameter("workflow","procedure")); // Selects the procedure workflow
        params.add(new Parameter("topic",topic));
        // false is sent as an empty string rather than "0".
        params.add(new Parameter("dontEncryptTopic", dontEncryptTopic?"1":""));

        intent.putParcelableArrayListExtra("extraParameters",params);

        return intent;
    }


    /**
     * Returns an Intent for launching this activity to the Reschedule WebSchedulingType workflow.
     *
     * @param context The context launching this activity.
     * @param csn The appointment csn for the appointment that is to be rescheduled.
     * @param orgKey The org key to use with the scheduling workflow.
     * @param launchedFrom The surface that launched this activity
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getRescheduleIntent(Context context, String csn, OrganizationInfo orgKey, SchedulingLaunchedFrom launchedFrom)
    {
        Intent intent = new Intent(context,WebSchedulingActivity.class);
        intent.putExtra(extraMode,WebSchedulingType.Reschedule.getValue());

        intent.putExtra(extraOrgKey, orgKey);

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("csn",csn));

        intent.putParcelableArrayListExtra("extraParameters",params);
        if (launchedFrom != null) {
            intent.putExtra(extraLaunchedFrom, launchedFrom.getValue());
        } else {
            intent.putExtra(extraLaunchedFrom, SchedulingLaunchedFrom.UNKNOWN.getValue());
        }
        return intent;
    }

    /**
     * Returns an Intent for launching this activity to the Campaigns workflow.
     *
     * @param context The context launching this activity.
     *
     * @param campaignCard The campaign card that we are launching to the scheduling workflow with.
     *
     * @return An Intent that can be used by startActivityForResult() to launch this activity.
     */
    public static Intent getCampaignIntent(Context context, CampaignCard campaignCard) {
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        intent.putExtra(extraMode, WebSchedulingType.CampaignsScheduling.getValue());
        ArrayList<Parameter> params = new ArrayList<>();
        // getSchedulingInfo() is dereferenced without a check, so the card must carry scheduling
        // info.
        String workflow = campaignCard.getActionButton().getSchedulingWorkflow();
        if (!TextUtil.isEmpty(workflow)) {
            params.add(new Parameter("workflow", workflow));
        }

        String initialRfvId = campaignCard.getActionButton().getDisplayReason();
        // A preset reason for visit is selected and its step is hidden together. Neither is sent
        // without the other.
        if (!StringUtils.isNullOrWhiteSpace(initialRfvId)) {
            params.add(new Parameter("selRfvId", initialRfvId));
            params.add(new Parameter("rfvStep", "hide"));
        }
        params.add(new Parameter("campaignID", campaignCard.getCampaignId()));

        intent.putParcelableArrayListExtra("extraParameters", params);
        return intent;
    }

    //endregion

    // region Extras keys

    /**
     * Extra that specifies the WebSchedulingType mode to use.
     */
    public static final String extraMode = "epic.mychart.android.library.appointments.WebSchedulingActivity#extramode";
    /**
     * Extra that holds the OrganizationInfo to use.
     */
    public static final String extraOrgKey = "epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey";

    /**
     * Extra that specifies where the user was before launching WebSchedulingActivity
     */
    public static final String extraLaunchedFrom = "epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom";

    // endregion

    // region Selection Overriders

    /**
     * Clicks the last day of the calendar if one is present, otherwise closes the page.
     */
    @Override
    public void goToPreviousStep()
    {
        // The loader must be set before the findElement query below runs, because the JavaScript
        // callback reports through it.
        webAppBridge.setFindElementListener(new AndroidJsBridge.FindElementListener() {
            @Override
            public void onFound()
            {
                // If there's a calendar, click the last day.
                WebSchedulingActivity.loadUrl(WebSchedulingActivity.this, "javascript:(function(){try{var calendarAnchors = $('#calendar a'); calendarAnchors[calendarAnchors.length-1].click();}catch(err){Android.closeWindow();}})()");
            }

            @Override
            public void onNotFound()
            {
                WebSchedulingActivity.closeScheduling(WebSchedulingActivity.this);
            }

        });

        // Report whether the calendar exists; the loader above reacts to the result.
        runJavascript("javascript:(function(){Android.findElement($('#calendar').length);})()");
    }

    // endregion


    // region Initialize Helper Methods
    /**
     * Sets the page type and the title.
     */
    @Override
    public void initialize()
    {
        buttonType = -1;
        setTitle(this.title);
    }

    /**
     * Looks at the url for the page and determines if we're done scheduling.
     * @param url The url that has navigated.
     */
    @Override
    public void handleWorkflowUrl(String url)
    {
        // Completion is only detected while isPageLoaded is false. A URL that arrives after the
        // page has loaded is ignored here, even when it carries workflowcomplete=1.
        if(!logoutInProgress) {
            // If scheduling was either completed or canceled.
            Uri uri = Uri.parse(url);
            String workflowComplete = uri.getQueryParameter("workflowcomplete");
            boolean scheduleCompleted = workflowComplete != null && workflowComplete.equals("1");
            String mode = uri.getQueryParameter("mode");
            String showVisitsList = uri.getQueryParameter("scheduled");
            String visitsListOrgKey = uri.getQueryParameter("visitslist");
            String orgKeyId = uri.getQueryParameter("xorgid");

            // The completion branch runs when workflowcomplete is exactly "1" or when mode is
            // visitdetails, compared without case. Any other value, such as "true", is treated as
            // not complete.
            if (scheduleCompleted || "visitdetails".equalsIgnoreCase(mode)) {
                AppointmentLocationManager.refreshMonitoring(this);
                AlertManager.getInstance().refreshAll(this);
                Intent i = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);

                String apptCountString = uri.getQueryParameter("apptcount");

                // An absent or blank apptcount counts as one appointment. A non-numeric value
                // throws NumberFormatException out of this handler, so the server must send
                // digits.
                int numberOfAppointments = StringUtils.isNullOrWhiteSpace(apptCountString) ? 1 : Integer.valueOf(apptCountString);
                JustScheduledDetails.ScheduleWebViewMode swvMode;
                // The order of checks decides the mode. The launching type Reschedule wins over
                // the URL's mode, and apptmake wins over the scheduled, OnDemandTelehealth and
                // ondemandvideovisits checks. Anything left over is treated as an appointment
                // request.
                if (schedulingType == WebSchedulingType.Reschedule) {
                    swvMode = JustScheduledDetails.ScheduleWebViewMode.Reschedule;
                }
                else if ("apptmake".equalsIgnoreCase(mode)) {
                    swvMode = JustScheduledDetails.ScheduleWebViewMode.Schedule;
                }
                else if (showVisitsList != null || "OnDemandTelehealth".equalsIgnoreCase(mode) || url.toLowerCase().contains("ondemandvideovisits")) {
                    swvMode = JustScheduledDetails.ScheduleWebViewMode.Unknown;
                }
                else {
                    swvMode = JustScheduledDetails.ScheduleWebViewMode.ApptRequest;
                }

                JustScheduledDetails details = new JustScheduledDetails(true, swvMode, numberOfAppointments);

                // eCSN is preferred and csn is the fallback. If eCSN is present but empty, csn is
                // not consulted and the appointment is handled as having no CSN.
                String apptCSN = uri.getQueryParameter("eCSN");
                if (apptCSN == null) {
                    apptCSN = uri.getQueryParameter("csn");
                }

                // launchHandled stops a second completing URL in the same session from repeating
                // navigation, broadcasts and toasts.
                if (!TextUtil.isEmpty(apptCSN) && !launchHandled) {
                    // When launched from visit details, the result goes straight back to that
                    // screen and nothing else here runs. launchHandled is still set and no refresh
                    // is requested.
                    if (launchedFrom == SchedulingLaunchedFrom.VISITDETAILS) {
                        // Hand the scheduled appointment back to the details screen
                        Intent intent = new Intent();
                        intent.putExtra("eCSN", apptCSN);
                        intent.putExtra("justScheduledDetails", details);
                        setFinishResult(true, intent);
                        finish();
                    } else {
                        if (FutureAppointmentFragment.isAvailable()) {
                            Intent intent;
                            // Get the strings from the URI
                            OrganizationInfo orgKey = null;
                            if (!StringUtils.isNullOrWhiteSpace(orgKeyId)) {
                                orgKey = new OrganizationInfo();
                                orgKey.setOrganizationID(orgKeyId);
                                orgKey.setExternal(true);
                            }

                            intent = FutureAppointmentFragment.buildIntent(this, apptCSN, true, orgKey, null, details);

                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            AppointmentDisplayManager.ScheduledSuccessText result = AppointmentDisplayManager.getScheduledSuccessText(details, false);

                            if (launchedFrom == SchedulingLaunchedFrom.VISITSLIST) {
                                Intent intent = new Intent("epic.mychart.android.library.WebSchedulingActivity.Broadcast_refresh_just_scheduled");
                                intent.putExtra("justScheduledDetails", details);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            } else {
                                // Notify results
                                if (result.message != null && !TextUtil.isEmpty(result.message.resolveString(this))) {
                                    Toast.makeText(this, result.message.resolveString(this), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                        setFinishResult(true);

                        // The activity is only finished for the visitdetails mode. A plain
                        // workflowcomplete=1 keeps the web page open behind the details or list
                        // screen that was started.
                        if ("visitdetails".equalsIgnoreCase(mode)) {
                            this.finish();
                        }
                    }
                    launchHandled = true;
                } else {
                    boolean showAppointmentWarnings = !TextUtil.isEmpty(visitsListOrgKey);
                    // A completed schedule counts as a scheduled card unless the user came from
                    // the visits list, which is refreshed by broadcast instead.
                    boolean isScheduledAppointmentCard = scheduleCompleted && launchedFrom != SchedulingLaunchedFrom.VISITSLIST;

                    // && binds tighter than ||. This reads as (no warnings and not a card) or
                    // already handled. The quiet broadcast path is taken when neither a
                    // visits-list org key nor a scheduled-card case applies, and an already
                    // handled launch also lands here and does nothing further.
                    if (!showAppointmentWarnings && !isScheduledAppointmentCard || launchHandled) {
                        if (!launchHandled) {
                            Intent intent = new Intent("epic.mychart.android.library.WebSchedulingActivity.Broadcast_refresh_just_scheduled");
                            intent.putExtra("justScheduledDetails", details);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            launchHandled = true;
                        }
                    } else {
                        // When the appointments list feature is disabled, the result is handled in
                        // place and reported with a toast instead of opening the list.
                        if (BaseFeatureType.APPOINTMENTS_LIST.isSecurityEnabled()) {
                            Intent intent = AppointmentListFragment.buildLaunchIntent(this, null, details);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            AppointmentDisplayManager.ScheduledSuccessText result = AppointmentDisplayManager.getScheduledSuccessText(details, false);
                            // Notify results
                            if (result.message != null && !TextUtil.isEmpty(result.message.resolveString(this))) {
                                Toast.makeText(this, result.message.resolveString(this), Toast.LENGTH_SHORT).show();
                            }
                        }
                        launchHandled = true;
                    }

                    setFinishResult(true);
                }

                // The loading indicator is dismissed only on the completion path. Other
                // navigations leave it to the base activity.
                loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Nothing to go back to, just close
        if (!pageLoaded) {
            finish();
        }
        // On the first back press, select the last day of the calendar
        else if (!backInProgress.getAndSet(true)) {
            goToPreviousStep();
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url)
    {
        if (shouldHandleLoginRedirect(url))
        {
            return true;
        }

        // Add providerbio=true to the url.
        String urlWithBioParam = Uri.parse(url).buildUpon().appendQueryParameter("providerbio", "true").build().toString();
        return super.shouldOverrideUrl(view, urlWithBioParam);
    }
    //endregion



    private List<Parameter> addMobileParameters(List<Parameter> parameterList)
    {
        // A null list is replaced so the two mobile flags are always sent.
        if(parameterList == null) {
            parameterList = new ArrayList<>();
        }
        parameterList.add(new Parameter("supportsmobilebannerlinks", "1"));
        parameterList.add(new Parameter("skipmobilelogout", "1"));

        return parameterList;
    }

    /**
     * If there is an intent with passed data, configure members from that data.
     * @param intent The launching intent.
     */
    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);

        List<Parameter> parameters = new ArrayList<>();
        schedulingType = WebSchedulingType.Scheduling;

        // Get the bundle extras and look for data passed via the bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A present bundle without a mode extra reads 0, which is Scheduling. Without any
            // extras the Scheduling default set above stands.
            schedulingType = WebSchedulingType.valueOf(extras.getInt(WebSchedulingActivity.extraMode));
            organizationInfo = extras.getParcelable(WebSchedulingActivity.extraOrgKey);
            // A missing org becomes an empty, non-external org so loadScheduling below can
            // dereference it.
            if (organizationInfo == null) {
                organizationInfo = new OrganizationInfo("", "", false);
            }

            // This runs after the org is set, so finishing returns before the title or parameters
            // are built.
            if (schedulingType == WebSchedulingType.Unknown) {
                showLoadError();
                return;
            }
            launchedFrom = SchedulingLaunchedFrom.valueOf(extras.getInt(WebSchedulingActivity.extraLaunchedFrom));
        }

        // Set the title
        if (schedulingType == WebSchedulingType.Reschedule){
            this.title = getString(R.string.wp_futureappointment_rescheduletitle);
        }
        else if (schedulingType == WebSchedulingType.OnDemandTelehealth){
            this.title = BaseFeatureType.QUICKSCHEDULE.getName(this);
        }
        else {
            this.title = BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        }

        // First look for query parameters passed with the intent
        if (intent.hasExtra("queryparameters")) {
            List<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParams == null) {
                queryParams = new ArrayList<>();
            }
            if (!queryParams.isEmpty()) {
                for (Parameter parameter : queryParams) {
                    // h2g_org_id is not forwarded as a parameter. It replaces the org with an
                    // external org of that id, and a later entry wins.
                    if ("h2g_org_id".equalsIgnoreCase(parameter.getName())) {
                        organizationInfo = new OrganizationInfo(parameter.getValue(), "", true);
                    } else {
                        // The raw value is written back into itself before the parameter is added.
                        parameter.setValue(parameter.getValue());
                        parameters.add(parameter);
                    }
                }
            }
        }

        // Then add the extra parameters whose names are not already present
        if (intent.hasExtra("extraParameters")) {
            // hasExtra is true even if the stored list is null, and this loop would then throw.
            ArrayList<Parameter> extraParameters = intent.getParcelableArrayListExtra("extraParameters");
            for (Parameter parameter : extraParameters) {
                boolean matchFound = false;
                for (Parameter p : parameters) {
                    if (p.getName().equals(parameter.getName())) {
                        matchFound = true;
                    }
                }
                if (!matchFound) {
                    parameters.add(parameter);
                }
            }
        }

        parameters = addMobileParameters(parameters);

        // Load the Web Scheduling page using the mode specific config.
        this.loadSsoUrl(schedulingType.getMode(), parameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
    }

    public static void closeScheduling(WebSchedulingActivity activity) {
        activity.logoutAndFinish();
    }

    public static void loadUrl(WebSchedulingActivity activity, String url) {
        activity.runJavascript(url);
    }
}
