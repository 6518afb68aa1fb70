/*
 * Shows one upcoming appointment and its actions: confirm, cancel or reschedule, online check-in,
 * copay, questionnaires, video visits, the automatic wait list, wait-list offers and adding a
 * calendar event. The appointment comes from the launch intent, either as a full object or as a
 * deep-link CSN. loadData may load custom feature links and fetch the appointment before
 * populateViews adds cards to the offer, barcode, time, provider and preparation containers, and
 * clearCards must empty those containers before any repopulation. Child screens report back
 * through onActivityResultReceived by request code, and addResult packs outcomes for the caller
 * into a bit-flag result code plus parallel key and value lists.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsUtil;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.billing.BillingMode;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.BaseApplication;
import epic.mychart.android.library.customobjects.FeatureResult;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientContext;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.CustomFeatureLoader;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.SpringboardSection;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.VideoError;
import epic.mychart.android.library.telemedicine.VideoService;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.utilities.ActivityHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.PermissionHelper;
import epic.mychart.android.library.utilities.RequestBuilder;
import epic.mychart.android.library.utilities.ServiceCall;
import epic.mychart.android.library.utilities.ServiceCallback;
import epic.mychart.android.library.utilities.TextViewUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.AuditLogManager;
import epic.mychart.android.library.utilities.ThemeColors;
import epic.mychart.android.library.utilities.ThemeDrawables;
import epic.mychart.android.library.utilities.UserPreferences;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

/**
 * <h1>Activity for displaying a future Appointment's details</h1>
 * <p/>
 * The Appointment is provided through the Intent extras, or a shallow Appointment is built from a CSN
 * passed through the Intent extras.
 */
public class FutureAppointmentActivity extends TitledMyChartActivity implements AppointmentsRefreshListener, PvgLoadingDialog.PvgLoadingListener {

    /**
     * Set to true by populatePreparation and never cleared, so the check-in card keeps appearing
     * on later repopulations of this instance even if AppointmentsRepository stops reporting
     * check-in as available. It also lets bindCheckInCard show the link variant for statuses other
     * than NotStarted and InProgress.
     */
    private boolean eCheckInShown;
    /**
     * Set when a video start is refused because the conference is full. handleInitVideoResponse
     * clears it, and restores the normal banner and button labels through setVideoLabels(false),
     * once a later start reports that the visit can begin.
     */
    private boolean conferenceFull;
    /**
     * Limits the incomplete check-in alert in loadData to one showing per activity instance.
     * saveState does not write it, so it starts false in each new instance.
     */
    private boolean eCheckInAlertShown;
    /**
     * Read from the deep-link extras in onCreate only when the appointment has no CSN; loadData
     * passes it so the server knows whether the CSN is encrypted. It defaults to false when the
     * extra is absent.
     */
    private boolean isEncrypted;
    /**
     * Also read from the deep-link extras. When true, a failed server load in loadData calls
     * finish() before the error is shown.
     */
    private boolean isScheduled;
    /**
     * The appointment on screen. loadData and accepted offers replace it with a new object, while
     * refreshAppointment parses new data into the same object; getRetainedState returns it for the
     * base class to hold.
     */
    private Appointment currentAppointment;
    /**
     * Built once in initViews and shown each time the confirm prompt card is tapped.
     */
    private AlertDialog confirmDialog;
    private boolean viewsPopulated;
    private boolean dataLoaded;
    /**
     * Saved under the key "wc" by saveState, so handleRetainedObject can reapply the Confirmed
     * status to a retained appointment.
     */
    private boolean wasConfirmed;
    private boolean autoWaitListEnabled;
    private boolean visitGuideAllowed;
    private boolean visitGuideEnabled;
    /**
     * Parsed reply of the last video start request. It is held while isStopped is true so that
     * onRestarted can process it later, and it is cleared by resetVideoButton and at the end of
     * handleInitVideoResponse.
     */
    private InitVideoResponse initVideoResponse;
    /**
     * Non-null only while a video start request is pending. onBackPressed and onVideoButtonClick
     * check it to decide whether to offer cancelling, and onCancelConfirmed cancels it.
     */
    private ServiceCall<String> videoTask;
    /**
     * True while the cancel-video confirmation is showing. A reply that arrives during that time
     * is stored in initVideoResponse but not handled until the dialog is answered.
     */
    private boolean isStopped;
    /**
     * Checked by onCancelConfirmed to close the screen after a cancelled video start; onRestarted
     * resets it to false.
     */
    private boolean finishOnCancel;
    private TextView visitTypeText;
    private TextView dateText;
    private View barcodeCard;
    private LinearLayout offerRoot;
    private LinearLayout barcodeRoot;
    private LinearLayout timeRoot;
    private LinearLayout providerRoot;
    private TextView preparationHeader;
    private View preparationCard;
    private LinearLayout preparationRoot;
    private View scrollView;
    private View loadingView;
    private TextView videoButtonText;
    private ImageView videoTestImage;
    private View cancelButton;
    /**
     * The card last made by createConfirmationCard. refreshConfirmationCard keeps it so it can
     * rebind or remove that card after a confirmation without rebuilding the whole preparation
     * section.
     */
    private CardHolder confirmationCard;
    /**
     * The single offer cell in offerRoot, or null. Its tag holds the OfferCellHolder that the
     * offer callbacks rebind to show progress or a new status.
     */
    private View currentOfferView;
    /**
     * Flags of the result types added so far. Together with resultKeys and resultValues, which are
     * parallel lists where the value at index i belongs to the key at index i, they form the
     * result built by addResult.
     */
    private Set<Integer> resultFlags;
    private ArrayList<String> resultKeys;
    private ArrayList<Parcelable> resultValues;
    private View videoHeader;
    private TextView videoHeaderText;
    private View videoTestRoot;
    private TextView cancelPendingHeader;
    /**
     * Last reply parsed by toggleWaitList.
     */
    private AutoWaitListResponse waitListResponse;
    /**
     * Wait-list cell from the last populateWaitList, or null when the auto wait list is off.
     * hideExternalActions and the decline-offer success path both read it.
     */
    private RelativeLayout waitListCell;
    private View connectingView;
    private TextView callClinicText;
    private TextView mapClinicText;
    private TextView addToCalendarText;
    private ImageView externalIcon;
    private TextView externalOrgText;
    private ActivityHelper activityHelper;
    private String eCheckInTitle;
    /**
     * Set to the clinic number each time a call is started from the department cell.
     */
    private String lastDialedPhone;

    /**
     * Keys for android.content.Intent data
     */
    private static final String c_result_data_keys = "result_data_keys";
    /**
     * Extra names for the two parallel lists sent back with the result: the keys list holds
     * ResultType keys, and this one holds the matching Parcelable data.
     */
    private static final String c_result_data_values = "result_data_values";
    /**
     * Per-type keys stored in the keys list. getResultData finds a type's data by the position of
     * its key, so each key must differ from the others, as all six do.
     */
    private static final String c_result_data_cancelappt = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_cancelappt";
    private static final String c_result_data_copay = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_copay";
    private static final String c_result_data_offerupdate = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_offerupdate";
    private static final String c_result_data_checkinonlineupdate = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_checkinonlineupdate";
    private static final String c_result_data_confirmappt = "epic.mychart.android.appointments.FutureAppointmentActivity.result_data_confirmappt";
    private static final String c_result_data_rescheduleappt = "epic.mychart.android.appointments.FutureAppointmentActivity.reschedule";

    /**
     * Numeric codes sent as the AddRemove element of the wait-list request: 1 joins the wait list
     * and 2 leaves it. toggleWaitList never sends Unknown.
     */
    public enum WaitListAction {
        Unknown(-1),
        Add(1),
        Remove(2);

        private final int value;

        WaitListAction(int theValue) {
            this.value = theValue;
        }
    }

    //Activity supported flags.
    static final Set<String> SUPPORTED_FLAGS = Collections.unmodifiableSet(new HashSet<>(
            Collections.singletonList("APPTREVIEW")));

    /**
     * Outcomes reported to the launching screen. Each type has a distinct power-of-two flag, so
     * several can be combined into one result code, and a key that marks its data in the result
     * intent.
     */
    public enum ResultType {
        CancelAppt, ConfirmAppt, Copay, OfferUpdate, CheckInOnlineUpdate,
        Reschedule;

        /**
         * Maps the result enum used within the Intent to an int for combination with other results from the same Activity.<br/>
         * For example, if both CancelAppt and OfferUpdate were generated, the result is set to 10 (1 + 1 + 8),
         * which can be "unpacked" by {@link #fromResultCode}
         *
         * @return The integer value corresponding to the result enum.
         */
        private int getFlag() {
            // Each type takes its own bit. Example: CheckInOnlineUpdate is 1 << 4 = 16 and
            // Reschedule is 1 << 5 = 32, so the two together with the base 1 added by addResult
            // give 49.
            switch (this) {
                case CancelAppt:
                    return 1;
                case ConfirmAppt:
                    return 1 << 1;
                case Copay:
                    return 1 << 2;
                case OfferUpdate:
                    return 1 << 3;
                case CheckInOnlineUpdate:
                    return 1 << 4;
                case Reschedule:
                    return 1 << 5;
                default:
                    return 0;
            }
        }

        /**
         * Maps the result enum used within the Intent to a String key to lookup its data.
         *
         * @return The String value to use as a key within the Intent.
         */
        private String getKey() {
            // Reschedule's key ends in "reschedule" while the others end in result_data names.
            // What matters is that all six strings differ.
            switch (this) {
                case CancelAppt:
                    return FutureAppointmentActivity.c_result_data_cancelappt;
                case ConfirmAppt:
                    return FutureAppointmentActivity.c_result_data_confirmappt;
                case Copay:
                    return FutureAppointmentActivity.c_result_data_copay;
                case OfferUpdate:
                    return FutureAppointmentActivity.c_result_data_offerupdate;
                case CheckInOnlineUpdate:
                    return FutureAppointmentActivity.c_result_data_checkinonlineupdate;
                case Reschedule:
                    return FutureAppointmentActivity.c_result_data_rescheduleappt;
                default:
                    return "";
            }
        }

        /**
         * Unpack the results of FutureAppointmentActivity and returns them as a Set of ResultType.<br/>
         * The result of this Activity could have multiple results set if, for example, an Offer was accepted
         * (ResultType.OfferUpdate) and an Copay was paid (ResultType.Copay). Each result is represented
         * by one bit of a single integer.
         *
         * @param resultValue The result code set by FutureAppointmentActivity.
         * @return A Set of ResultTypes which the result code represents, or empty if it does not represent any.
         */
        public static Set<ResultType> fromResultCode(int resultValue) {
            // The capacity of 3 is only an initial size; up to six types can be returned.
            Set<ResultType> results = new HashSet<>(3);
            // addResult starts the code at 1 before adding flags, so that base is removed here.
            // Example: 10 minus 1 is 9, binary 1001, which matches CancelAppt (1) and OfferUpdate
            // (8).
            resultValue -= 1;
            // Each test masks one flag and keeps the type when that bit is set. The order of the
            // tests does not change the result, because a set is returned.
            if ((CancelAppt.getFlag() & resultValue) == CancelAppt.getFlag()) {
                results.add(CancelAppt);
            }
            if ((Copay.getFlag() & resultValue) == Copay.getFlag()) {
                results.add(Copay);
            }
            if ((OfferUpdate.getFlag() & resultValue) == OfferUpdate.getFlag()) {
                results.add(OfferUpdate);
            }
            if ((ConfirmAppt.getFlag() & resultValue) == ConfirmAppt.getFlag()) {
                results.add(ConfirmAppt);
            }
            if ((CheckInOnlineUpdate.getFlag() & resultValue) == CheckInOnlineUpdate.getFlag()) {
                results.add(CheckInOnlineUpdate);
            }
            if ((Reschedule.getFlag() & resultValue) == Reschedule.getFlag()) {
                results.add(Reschedule);
            }
            return results;
        }
    }

    /**
     * Receives the outcome of the camera, microphone and storage permission request made in
     * onVideoButtonClick.
     */
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted() {
            // Permissions enabled, begin the vidyo visit
            startVideoInit();
        }

        @Override
        public void onDenied() {
            // A denial asks again, this time always showing the error title and message. It passes
            // this same callback, so the next outcome is handled the same way.
            PermissionHelper.requestPermissions(FutureAppointmentActivity.this,
                    new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    PermissionHelper.RationaleMode.ALWAYS_SHOW_ERROR,
                    R.string.wp_permissions_videovisit_error_title,
                    R.string.wp_permissions_videovisit_error_message,
                    FutureAppointmentActivity.this.permissionCallback);
        }

        @Override
        public void onPermanentlyDenied() {
            // On a permanent denial the in-progress tag is cleared and the button made clickable
            // again, so the user can tap once more.
            resetVideoButton();
        }

        @Override
        public void onCanceled() {
            // A cancelled request resets the button in the same way as a permanent denial.
            resetVideoButton();
        }
    };

    /**
     * Callback for ActivityHelper, created in onCreate. Once the feature images are loaded it
     * resumes loadData, which then skips the feature branch because the session flag was already
     * set.
     */
    private ActivityHelper.Callback helperCallback = new ActivityHelper.Callback() {

        @Override
        public boolean isActivityFinishing() {
            // Lets the helper check whether the activity is closing.
            return isFinishing();
        }

        @Override
        public void onImagesLoaded() {
            loadData();
        }
    };

    /**
     * Handles the custom feature load started in loadData. With a result, the features are stored
     * in ThemeColors, where addAdditionalActions reads them later, and their images are loaded
     * before loadData runs again through helperCallback. With no result or an error, loadData runs
     * at once.
     */
    private CustomFeatureLoader.Listener featureListener = new CustomFeatureLoader.Listener() {
        @Override
        public void onFeaturesLoaded(FeatureResult<CustomFeature> result) {
            if (result != null) {
                ArrayList<CustomFeature> features = result.getItems();
                ThemeColors.setCustomFeatures(features);
                activityHelper.loadFeatureImages(FutureAppointmentActivity.this, features);
            } else {
                loadData();
            }
        }

        @Override
        public void onError(ServiceError error) {
            // A failed feature load still continues to loadData, so the appointment is shown
            // without the extra action cards.
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips reading the intent whenever currentAppointment is already set at this point.
        if (currentAppointment == null) {
            // makeIntent stores a full appointment under this key. Intents from makeDeepLinkIntent
            // do not, which gives null here.
            currentAppointment = (Appointment) getIntent().getExtras().getParcelable("extras_theappointment");
            // check to see if they have nulled out the appointment, we will build a shallow appointment using the csn.
            if (currentAppointment == null) {
                // A new empty appointment holds the deep-link CSN read below until a server load
                // replaces it.
                currentAppointment = new Appointment();
            }
            // without a CSN on the appointment, read the deep link values
            if (StringUtils.isNullOrEmpty(currentAppointment.getCsn())) {
                // CSN, is_encrypted and scheduled are the extras written by makeDeepLinkIntent;
                // missing booleans default to false.
                currentAppointment.setCsn(getIntent().getExtras().getString("CSN"));
                isEncrypted = getIntent().getExtras().getBoolean("is_encrypted", false);
                isScheduled = getIntent().getExtras().getBoolean("scheduled", false);
            }
        }

        // featureListener uses activityHelper to load feature images, so activityHelper must exist
        // before any feature load finishes.
        activityHelper = new ActivityHelper(helperCallback);
        // The flags are cached in fields here and read later by loadData, populateWaitList and
        // populatePreparation.
        loadFeatureFlags();
        // The configured name for e-check-in, inserted into the check-in card, alert and banner
        // texts.
        eCheckInTitle = PatientContext.getLabel(this, PatientContext.ContextType.ECheckIn);
    }

    /**
     * Checks to see if the user has notifications enabled for the MyChart app. If not, offers to direct the user to
     * the Settings Page where they can enable notifications for the MyChart app.
     */
    private void showNotificationPrompt() {
        // There are three outcomes. If notifications are blocked for the app, the user is offered
        // the system settings. If on-demand notifications are already on, the user is only told
        // so. Otherwise the user is offered the chance to turn them on.
        NotificationManagerCompat helper = NotificationManagerCompat.from(this);
        if (!helper.areNotificationsEnabled()) {
            //Show AlertDialog explaining to the user they have to enable notifications
            DialogUtil.showConfirmDialog(this, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationonsblockedtext,
                    R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.ConfirmDialogCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            //Go to Android settings for myChart notifications.
                                Intent intent = new Intent();
                                // Sends both the older app_package and app_uid extras and the
                                // standard APP_PACKAGE extra, so the notification settings screen
                                // can find this app on different platform versions.
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                        }
                    });
            //telemedicine user has on-demand notifications on already.
        } else if (UserPreferences.getInstance().getOnDemandStatus() == Device.Status.ON) {
            DialogUtil.showMessageDialog(this, R.string.wp_videovisit_notificationontitle, R.string.wp_videovisit_notificationontext);
            //telemedicine user does not have on-demand notifications on.
        } else {
            DialogUtil.showConfirmDialog(this, R.string.wp_videovisit_notificationtitle, R.string.wp_videovisit_notificationtext,
                    R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.ConfirmDialogCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //Do nothing.
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                                //Change the user's preference to on-demand on.
                                final Device.Status previousStatus = UserPreferences.getInstance().getOnDemandStatus();
                                UserPreferences.getInstance().setOnDemandStatus(Device.Status.ON);

                                AccountSettingsUtil.saveSettings(UserPreferences.getInstance(), false, new AccountSettingsUtil.SaveCallback() {
                                    @Override
                                    public void onSaved() {
                                        Toast.makeText(FutureAppointmentActivity.this, R.string.wp_videovisit_savesuccessfultoast, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(ServiceError error) {
                                        // Both failure paths restore the earlier status, so the
                                        // local preference does not stay ON after a failed save.
                                        UserPreferences.getInstance().setOnDemandStatus(previousStatus);
                                        Toast.makeText(FutureAppointmentActivity.this, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSaveFailed() {
                                        UserPreferences.getInstance().setOnDemandStatus(previousStatus);
                                        Toast.makeText(FutureAppointmentActivity.this, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    /**
     * Called in response to PVG being loading. Populates the PVG activity.
     *
     * @param response The PVG response.
     */
    @Override
    public void onVisitGuideLoaded(GetVisitGuideResponse response) {
        // Reply from the PvgLoadingDialog started by showVisitGuide; the guide is then shown as a
        // PDF by PatientVisitGuidePdfActivity.
        startActivity(PatientVisitGuidePdfActivity.makeIntent(this, response));
    }

    /**
     * autoWaitListEnabled also decides whether loadData fetches the appointment from the server.
     * The visit guide card needs visitGuideAllowed, visitGuideEnabled and apt.hasPvg() all to be
     * true.
     */
    private void loadFeatureFlags() {
        autoWaitListEnabled = AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.AutoWaitList);
        visitGuideAllowed = AppConfig.hasSecurityPoint("PATIENTVISITGUIDE");
        visitGuideEnabled = AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.VISIT_GUIDE);
    }

    /**
     * Runs in up to two passes. In the first pass, when FDI links are a feature and have not been
     * loaded this session, it sets the session flag and loads custom features; featureListener
     * then calls loadData again. In the later pass it either fetches the appointment by CSN and
     * populates from the reply (auto wait list on) or populates from the intent's appointment
     * after an audit entry.
     */
    @Override
    public void loadData() {

        // Refresh the flag specific data if the flag is specified and if we haven't loaded it yet.
        if (AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.APPOINTMENT_FDI_LINKS)
                && !ThemeColors.getSessionFlag("keep_appointmentLinksLoaded")) {
            // The flag is set before the load starts, so the call back into loadData from
            // featureListener skips this branch instead of loading again.
            ThemeColors.setSessionFlag("keep_appointmentLinksLoaded", true);

            CustomFeatureLoader.loadFeatures(featureListener);

        } else if (autoWaitListEnabled) {
            // The organization info is captured before the call and copied onto the parsed
            // appointment, because a new Appointment object replaces the current one.
            final OrganizationInfo info = currentAppointment.getOrganizationInfo();
            AppointmentsRepository.loadAppointment(currentAppointment.getCsn(), isEncrypted, info, new AppointmentsRepository.ResultListener() {
                @Override
                public void onError(ServiceError error) {
                    // finish() only marks the activity to close; showError still runs right after
                    // it.
                    if (isScheduled) {
                        finish();
                    }
                    showError(error, true);
                }

                @Override
                public void onSuccess(String response) {
                    Appointment temp;
                    try {
                        // The reply is parsed into a fresh object, so a rejected reply returns
                        // before it can replace the appointment already held.
                        temp = new Appointment();
                        temp.parseXml(XmlUtils.createParser(response), "Appointment");
                        // We have to check to see if the returned information is valid
                        if (StringUtils.isNullOrEmpty(temp.getCsn()) && StringUtils.isNullOrEmpty(temp.getDateText())) {
                            // if the information sent back was invalid then we will show an error
                            showDetailsNotAvailable(info, true);
                            return;
                        } else {
                            currentAppointment = temp;
                            currentAppointment.setOrganizationInfo(info);
                        }

                        // Each offer gets a link back to its wait-list entry, which the offer code
                        // can then read.
                        WaitListEntry entry = currentAppointment.getWaitListEntry();
                        if (entry != null) {
                            List<Offer> offers = entry.getOffers();
                            for (Offer offer : offers) {
                                offer.setWaitListEntry(entry);
                            }
                        }

                        // dataLoaded is set only after a valid parse, so isDataLoaded stays false
                        // when the reply was rejected above.
                        dataLoaded = true;
                        populateViews();

                        // The incomplete check-in alert appears at most once per instance and
                        // never for external organizations. With web apps enabled it offers to
                        // open check-in; otherwise it only points to the website. The notification
                        // prompt for on-demand visits is considered only when this alert is not
                        // shown.
                        if (currentAppointment != null && currentAppointment.isTelemedicine() && !currentAppointment.isCanJoinVideoVisit() &&
                                currentAppointment.getVideoVisitState() == InitVideoResponse.Status.ECHECK_IN_INCOMPLETE &&
                                !eCheckInAlertShown && !currentAppointment.getOrganizationInfo().isExternal()) {
                            if (WebAppUtil.isWebAppEnabled()) {
                                showECheckInAlert(getString(R.string.wp_futureappointment_echeckin_message_alert, eCheckInTitle), true);
                            } else {
                                showECheckInAlert(getString(R.string.wp_futureappointment_echeckin_website_message_alert, eCheckInTitle), false);
                            }
                            eCheckInAlertShown = true;
                        } else if (currentAppointment.isOnDemandVisit()) {
                            showNotificationPrompt();
                        }
                    } catch (XmlPullParserException | IOException e) {
                        // Parse failures are wrapped in a ServiceError and shown.
                        showError(new ServiceError(e), true);
                    }
                }
            });

        } else {
            // Without the auto wait list there is no fetch: the appointment from the intent is
            // shown as it is, after logging the details request.
            logDetailsRequest();
            dataLoaded = true;
            populateViews();
        }
    }

    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // Request codes used by this screen: 2 cancel, 11 copay payment, 12 video visit, 13 online
        // check-in, 14 post-check-in steps, 15 questionnaires, 16 reschedule.
        if (requestCode == 2) {
            //If canceled, finish the activity
            if (resultCode == 101) {
                addResult(ResultType.CancelAppt, data.getExtras());
                finish();
            }
        } else {
            // Only the reschedule path keeps this true, because it refreshes with the encrypted
            // CSN returned by the scheduling screen.
            boolean isEncryptedCsn = true;
            if (requestCode == 11) {
                //If the visit copay has been paid, refresh the current appointment
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // A copay payment marks the local copay as authorized before the refresh
                        // starts, so it already reads as authorized while the refreshed
                        // appointment is loading.
                        if (extras.getBoolean("CopayPaymentMade")) {
                            currentAppointment.getCopay().setAuthorized(true);
                            refreshAppointment(currentAppointment.getCsn(), false);
                        }
                    }
                }
            } else if (requestCode == 12) {
                // The video button is reset first, whatever the outcome of the visit.
                resetVideoButton();

                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Each known error key maps to its own message, any other non-null key
                        // shows the generic video error, and a null key shows nothing.
                        String vidyoResultError = extras.getString("vidyo_result_error_key");
                        if (vidyoResultError != null) {
                            if (vidyoResultError.equals("vidyo_error_kicked_out")) {
                                showAlert(R.string.wp_videovisit_kickedoutmsg, R.string.wp_videovisit_errortitle, false);
                            } else if (vidyoResultError.equals("vidyo_error_lost_internet")) {
                                showAlert(R.string.wp_videovisit_lostconnectionmsg, R.string.wp_videovisit_errortitle, false);
                            } else if (vidyoResultError.equals("vidyo_error_background_timeout")) {
                                showAlert(R.string.wp_videovisit_backgroundtimeoutmsg, R.string.wp_videovisit_errortitle, false);
                            } else {
                                showAlert(R.string.wp_videovisit_errormsg, R.string.wp_videovisit_errortitle, false);
                            }
                        }
                    }
                }
            } else if ((requestCode == 13 || requestCode == 14 || requestCode == 15 || requestCode == 16)
                    && resultCode == Activity.RESULT_OK) {
                String csn = currentAppointment.getCsn();
                // The loading view hides the details until refreshAppointment repopulates them,
                // because populateAppointment calls hideLoading.
                showLoading();
                if (requestCode == 16) {
                    String instructions = PatientContext.getLabel(this, PatientContext.ContextType.RescheduleInstructions);

                    // Show the toast text first, and the instructions after.
                    String toastString = getString(R.string.wp_futureappointment_rescheduledappt);
                    if (!StringUtils.isNullOrWhiteSpace(instructions)) {
                        showMessage(toastString + "\n\n" + instructions, "", false);
                    } else {
                        Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
                    }

                    // the rescheduled appointment is refreshed through its encrypted CSN.
                    csn = data.getStringExtra("eCSN");
                    // The current appointment object is recorded as the Reschedule data for the
                    // caller.
                    addResult(ResultType.Reschedule, currentAppointment);
                } else {
                    // Check-in, post-check-in and questionnaire returns all report
                    // CheckInOnlineUpdate and refresh with the plain CSN.
                    addResult(ResultType.CheckInOnlineUpdate, currentAppointment);
                    isEncryptedCsn = false;
                }
                refreshAppointment(csn, isEncryptedCsn);
            }
        }
    }

    /**
     * Reloads the appointment and repopulates the views.
     *
     * @param csn  The appointment's CSN
     * @param isEncryptedCsn  whether the CSN is encrypted.
     */
    private void refreshAppointment(String csn, boolean isEncryptedCsn) {
        // Parses the reply into the existing currentAppointment rather than into a new object,
        // then reapplies the organization info captured before the call.
        final OrganizationInfo info = currentAppointment.getOrganizationInfo();
        AppointmentsRepository.loadAppointment(csn, isEncryptedCsn, info, new AppointmentsRepository.ResultListener() {
            @Override
            public void onError(ServiceError error) {
                showError(error, true);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    currentAppointment.parseXml(XmlUtils.createParser(response), "Appointment");
                    currentAppointment.setOrganizationInfo(info);
                    //clearAllCardViews
                    clearCards();
                    populateViews();
                } catch (Exception e) {
                    ServiceError error = new ServiceError();
                    error.setException(e);
                    // Any failure during parsing or repopulating is wrapped in a ServiceError and
                    // shown.
                    showError(error, true);
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_future_appointment;
    }

    @Override
    protected void saveState(Bundle outState) {
        // Only the confirmation flag is saved here; the appointment itself goes through
        // getRetainedState.
        outState.putBoolean("wc", wasConfirmed);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        wasConfirmed = savedInstanceState.getBoolean("wc");
    }

    @Override
    public Object getRetainedState() {
        return currentAppointment;
    }

    /**
     * Applies a retained appointment and returns dataLoaded, so a null retained object returns
     * whatever state loading had already reached. wasConfirmed is reapplied only if restoreState
     * has already set it.
     */
    @Override
    public boolean handleRetainedObject(Object instanceState) {
        if (instanceState != null) {
            currentAppointment = (Appointment)instanceState;

            if (wasConfirmed) {
                markConfirmed();
            }

            dataLoaded = true;
        }
        return dataLoaded;
    }

    @Override
    protected void initViews() {
        // Set the title.
        setTitle(SpringboardSection.APPOINTMENTS_LIST.getTitle(this));

        // Theme colors are applied here once, not on each repopulation.
        findViewById(R.id.wp_future_appt_container).setBackgroundColor(ThemeColors.getBackgroundColor());

        // Set script text colors.
        visitTypeText = (TextView)findViewById(R.id.futureappointment_VisitType);
        visitTypeText.setTextColor(ThemeColors.getHeaderTextColor());
        dateText = (TextView)findViewById(R.id.futureappointment_DateString);
        dateText.setTextColor(ThemeColors.getHeaderTextColor());

        externalIcon = (ImageView)findViewById(R.id.futureappointment_extIcon);
        externalOrgText = (TextView)findViewById(R.id.futureappointment_extOrg);

        // The external organization label is shown only when the H2G feature is on and the
        // appointment's organization is external.
        if (AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED) && currentAppointment.getOrganizationInfo().isExternal()) {
            externalIcon.setVisibility(View.VISIBLE);
            externalOrgText.setVisibility(View.VISIBLE);
            externalOrgText.setText(currentAppointment.getOrganizationInfo().getOrganizationName());
        } else {
            externalIcon.setVisibility(View.GONE);
            externalOrgText.setVisibility(View.GONE);
        }

        barcodeCard = findViewById(R.id.wp_future_appt_barcode_card_view);

        offerRoot = (LinearLayout)findViewById(R.id.wp_future_appt_offer_root);
        barcodeRoot = (LinearLayout) findViewById(R.id.wp_future_appt_barcode_root);
        timeRoot = (LinearLayout) findViewById(R.id.wp_future_appt_time_root);
        providerRoot = (LinearLayout) findViewById(R.id.wp_future_appt_provider_root);
        preparationHeader = (TextView) findViewById(R.id.wp_futureappointmentpreparationheader_title);
        preparationCard = findViewById(R.id.wp_future_appt_preparation_cardview);
        preparationRoot = (LinearLayout) findViewById(R.id.wp_future_appt_preparation_root);

        // Set up various view references and attributes.
        scrollView = findViewById(R.id.futureappointment_scrollview);
        scrollView.setBackgroundColor(ThemeColors.getBackgroundColor());

        loadingView = findViewById(R.id.futureappointment_loading);

        cancelPendingHeader = (TextView) findViewById(R.id.wp_futureappointment_cancelpendingheader);

        videoHeader = findViewById(R.id.futureappointment_videoheader);
        videoHeader.setBackgroundColor(ThemeColors.getTintColor());
        videoHeaderText = (TextView) findViewById(R.id.futureappointment_videoheadertext);
        videoTestRoot = findViewById(R.id.wp_video_test_root);
        videoButtonText = (TextView) findViewById(R.id.futureappointment_videobtn);
        videoTestImage = (ImageView) findViewById(R.id.wp_video_test_image);
        connectingView = findViewById(R.id.futureappointment_connecting);
        // The confirm dialog is built once here and reused for every tap on the confirm prompt.
        buildConfirmDialog();
    }

    @Override
    protected void populateViews() {
        // viewsPopulated is set only after populateAppointment returns, so isViewPopulated reports
        // a completed pass.
        populateAppointment();
        viewsPopulated = true;
    }

    @Override
    protected boolean isViewPopulated() {
        return viewsPopulated;
    }

    @Override
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * The dialog cannot be closed by back or an outside touch; only its two buttons close it.
     * Confirming calls the confirmAppointment service with the appointment's date text as its only
     * parameter.
     */
    private void buildConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.wp_futureappointment_confirmpopupheader)
                .setCancelable(false).setPositiveButton(R.string.wp_futureappointment_confirmpopupbtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        //If user doesn't cancel this dialog, set the appointment to confirmed status.
                        String[] parameters = new String[1];
                        parameters[0] = currentAppointment.getDateText();

                        ServiceCall<String> serviceCall = new ServiceCall<>(FutureAppointmentActivity.this,
                                new ServiceCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        //Change appointment confirmation status and refresh UI
                                        markConfirmed();
                                        refreshConfirmationCard();
                                        // The dialog is dismissed only after the service answers,
                                        // on success or on error.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onError(ServiceError error) {
                                        dialog.dismiss();
                                        showError(error, false);
                                    }
                                }
                        );
                        serviceCall.callService("confirmAppointment", parameters);
                    }
                })
                .setNegativeButton(R.string.wp_futureappointment_confirmpopupcancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        confirmDialog = builder.create();
    }

    /**
     * Shows an alert saying the details of the appointment are not available.
     *
     * @param info The information associated with the external organization.
     * @param isRefresh    Whether this is a refresh.
     */
    private void showDetailsNotAvailable(OrganizationInfo info, boolean isRefresh) {
        // The user is treated as viewing their own record when they are a patient and patient
        // index 0 is selected. Any other selection uses the proxy texts, which also name the
        // selected patient when an organization name is known.
        if (AppConfig.getUser().isPatient() && AppConfig.getPatientIndex() == 0) {
            if (info != null && !StringUtils.isNullOrEmpty(info.getOrganizationName())) {
                showMessageDialog(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org, info.getOrganizationName()),
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available), isRefresh, false);
            } else {
                showAlert(R.string.wp_alert_message_appt_details_not_available,
                        R.string.wp_alert_title_details_not_available, isRefresh, false);
            }
        } else {
            if (info != null && !StringUtils.isNullOrEmpty(info.getOrganizationName())) {
                showMessageDialog(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                        info.getOrganizationName(), AppConfig.getSelectedPatient().getNickname()), getBaseContext().getString(R.string.wp_alert_title_details_not_available), isRefresh, false);
            } else {
                showMessageDialog(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_proxy),
                        getBaseContext().getString(R.string.wp_alert_title_details_not_available), isRefresh, false);
            }
        }
    }

    /**
     * Sets wasConfirmed so a recreated screen can reapply the status, updates the appointment, and
     * records ConfirmAppt for the caller.
     */
    private void markConfirmed() {
        wasConfirmed = true;
        currentAppointment.setConfirmStatus(Appointment.ConfirmStatus.Confirmed);
        addResult(ResultType.ConfirmAppt, currentAppointment);
    }

    /**
     * Set up various TextViews with the correct text and call methods to allow buttons to work.
     */
    private void populateAppointment() {
        // Order matters here: populateTimeSection stores cancelButton and waitListCell, and
        // hideExternalActions, which runs last, then hides them for external appointments.
        LayoutInflater inflater = getLayoutInflater();
        hideLoading();
        // Set the visit type, date string and location text.
        TextViewUtil.setTextOrHide(visitTypeText, currentAppointment.getCategoryName());
        setupVideoBanner(currentAppointment);

        String dateString;

        // Telemedicine dates are shown in the device time zone; other visits use the appointment's
        // own zone.
        TimeZone timeZone = (currentAppointment.isTelemedicine()) ? TimeZone.getDefault() : currentAppointment.getTimeZone();

        // Use the full date format so that the day of the week and everything else is included.
        dateString = DateUtil.formatForTimeZone(this, currentAppointment.getDateTime(), DateUtil.DateFormat.FULL, timeZone);

        // Set date string.
        dateText.setText(dateString);

        populateTimeSection(inflater, currentAppointment);
        populateProvider(inflater, currentAppointment);
        populatePreparation(inflater, currentAppointment);
        updateCancelPendingHeader(currentAppointment);
        setupVideoButton(currentAppointment);
        hideExternalActions(inflater, currentAppointment);
    }

    /**
     * Hide the cancel, wait list and video actions if an external appointment
     */
    private void hideExternalActions(LayoutInflater inflater, Appointment apt) {
        // For external organizations the cancel and change actions, the wait-list parts, the video
        // button and the normal actions give way to a banner naming the organization. cancelButton
        // is the view saved by populateTimeCell earlier in the same pass.
        if (apt.getOrganizationInfo().isExternal()) {
            //cancel card
            RelativeLayout cancelCard = (RelativeLayout)inflater.inflate(R.layout.wp_apt_future_appointment_time, timeRoot, false);
            View cancelBtn = cancelCard.findViewById(R.id.wp_futureappointmenttime_cancel);
            ImageView cancelIcon = (ImageView) cancelBtn.findViewById(R.id.wp_futureappointmenttime_cancelicon);
            TextView changeText = (TextView) cancelCard.findViewById(R.id.wp_futureappointment_changeappttext);
            cancelBtn.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.GONE);
            changeText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            //wait list (only inflated when the auto wait list is enabled)
            if (waitListCell != null) {
                // Each part of the wait-list cell is hidden one by one; the cell itself stays in
                // the layout.
                TextView icontitle = (TextView) waitListCell.findViewById(R.id.wp_futureappointmentwaitlist_icontext);
                ImageView icon = (ImageView) waitListCell.findViewById(R.id.wp_futureappointmentwaitlist_icon);
                LinearLayout actionbtn = (LinearLayout) waitListCell.findViewById(R.id.wp_futureappointmentwaitlist_actionbutton);
                TextView topic = (TextView) waitListCell.findViewById(R.id.wp_futureappointmentwaitlist_topic);
                TextView details = (TextView) waitListCell.findViewById(R.id.wp_futureappointmentwaitlist_details);

                actionbtn.setVisibility(View.GONE);
                icontitle.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                topic.setVisibility(View.GONE);
                details.setVisibility(View.GONE);
            }

            //video
            videoTestRoot.setVisibility(View.GONE);

            //external banner
            TextView external = (TextView) findViewById(R.id.futureappointment_actionablebtn);
            // The banner text is filled with the external organization's name.
            external.setText(String.format(getString(R.string.wp_appointments_external_banner), apt.getOrganizationInfo().getOrganizationName()));
            external.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set up the top banner if the appt is a telemedicine appointment.
     */
    private void setupVideoBanner(Appointment apt) {
        // For telemedicine the banner shows one of three texts: the incomplete check-in message
        // (web or website wording), the conference-full message, or the default video banner.
        // Other appointments leave the banner unchanged.
        if (apt.isTelemedicine()) {
            videoHeader.setVisibility(View.VISIBLE);
            if (!apt.isCanJoinVideoVisit() &&
                    apt.getVideoVisitState() == InitVideoResponse.Status.ECHECK_IN_INCOMPLETE) {
                if (WebAppUtil.isWebAppEnabled()) {
                    String currentText = getString(R.string.wp_futureappointment_echeckin_message_alert, eCheckInTitle);
                    videoHeaderText.setText(currentText);
                } else {
                    String currentText = getString(R.string.wp_futureappointment_echeckin_website_message_alert, eCheckInTitle);
                    videoHeaderText.setText(currentText);
                }
            } else if (!apt.isCanJoinVideoVisit() && apt.getVideoVisitState() == InitVideoResponse.Status.CONFERENCE_FULL) {
                String currentText = getString(R.string.wp_futureappointment_conferencefull_message);
                videoHeaderText.setText(currentText);
            } else {
                videoHeaderText.setText(R.string.wp_futureappointment_videobanner);
            }
        }
    }

    /**
     * Populate the Preparation section.
     */
    private void populatePreparation(LayoutInflater inflater, Appointment apt) {
        // cards
        boolean addToLayoutChange = false;

        // validate section
        Appointment.PreVisitStatus status = apt.getStatus();

        // eCheckInShown keeps the card once it has been shown; otherwise AppointmentsRepository
        // decides whether check-in applies.
        boolean echeckInEnabled = eCheckInShown || AppointmentsRepository.isECheckInAvailable(apt);

        // Add online check in to layout
        if (echeckInEnabled && !apt.getOrganizationInfo().isExternal()) {
            eCheckInShown = true;
            CardHolder onlineEcheck = createCheckInCard(inflater, apt);
            if (onlineEcheck != null) {
                preparationRoot.addView(onlineEcheck.root);
                addToLayoutChange = true;
            }
        }

        // Add confirm/registration status to layout
        if (!apt.getOrganizationInfo().isExternal()) {
            // External appointments get none of the preparation cards except instructions.
            CardHolder registration = createConfirmationCard(inflater, apt);
            if (registration != null) {
                if (addToLayoutChange) {
                    inflater.inflate(R.layout.wp_thin_separator, preparationRoot);
                } else {
                    addToLayoutChange = true;
                }
                preparationRoot.addView(registration.root);
            }
        }

        // Add view copay to layout
        if (CopayCard.shouldShow(apt) && !apt.getOrganizationInfo().isExternal()) {
            CardHolder viewCopay = createCard(inflater);
            CopayCard.bind(apt, viewCopay, this);

            // Set click listener.
            viewCopay.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Copay copay = currentAppointment.getCopay();

                    if (AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && WebAppUtil.isWebAppEnabled()) {
                        Intent intent = WebBillPaymentActivity.createVisitPaymentIntent(FutureAppointmentActivity.this, currentAppointment.getCsn());
                        startActivityForResult(intent, 11);
                    } else if (copay.isAskPatient()) {
                        showCopayQuestion();
                    } else {
                        startBillPaymentActivity();
                    }
                }
            });

            if (addToLayoutChange) {
                inflater.inflate(R.layout.wp_thin_separator, preparationRoot);
            } else {
                addToLayoutChange = true;
            }
            preparationRoot.addView(viewCopay.root);
        }

        // Add questionnaires to layout
        // This will handle adding of any questionnaires associated with the
        // appointment.
        if ((!echeckInEnabled || status == Appointment.PreVisitStatus.Completed) && hasIncompleteQuestionnaires(apt) && !apt.getOrganizationInfo().isExternal()) {
            CardHolder questions = createQuestionnaireCard(inflater, apt);
            if (questions != null) {
                if (addToLayoutChange) {
                    inflater.inflate(R.layout.wp_thin_separator, preparationRoot);
                } else {
                    addToLayoutChange = true;
                }
                preparationRoot.addView(questions.root);
            }
        }

        // Add additional actions (from config files)
        if (!apt.getOrganizationInfo().isExternal()) {
            // addAdditionalActions returns the updated separator flag, which the cards after it
            // rely on.
            addToLayoutChange = addAdditionalActions(inflater, apt, addToLayoutChange);
        }

        // Add the PVG to the layout
        if (apt.hasPvg() && visitGuideEnabled && visitGuideAllowed && !apt.getOrganizationInfo().isExternal()) {
            CardHolder visitGuide = createVisitGuideCard(inflater);
            if (visitGuide != null) {
                if (addToLayoutChange) {
                    inflater.inflate(R.layout.wp_thin_separator, preparationRoot);
                } else {
                    addToLayoutChange = true;
                }
                preparationRoot.addView(visitGuide.root);
            }
        }

        // Add instructions to layout
        if (addInstructions(inflater, addToLayoutChange)) {
            addToLayoutChange = true;
        }

        // If any of the cards has been generated and thus the layout has changed,
        // make sure the preparation section header is visible.
        if (addToLayoutChange) {
            // The header and card are shown only when at least one item was added; clearCards
            // hides the header again before the next pass.
            preparationHeader.setVisibility(View.VISIBLE);
            preparationHeader.setTextColor(ThemeColors.getSectionHeaderColor());
            preparationCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determines whether the questionnaires section should be displayed at all.
     *
     * @return true if Questionnaires should be displayed
     */
    private boolean hasIncompleteQuestionnaires(Appointment appointment) {
        // Returns true at the first incomplete questionnaire in a list the user has the security
        // point for, checking history questionnaires before general ones. Returns false when both
        // lists are complete or empty, or when both security points are missing.
        if (AppConfig.hasSecurityPoint("HISTORYQUESTIONNAIRE")) {
            for (HistoryQuestionnaire hq : appointment.getHistoryQuestionnaires()) {
                if (!hq.isComplete()) {
                    return true;
                }
            }
        }
        if (AppConfig.hasSecurityPoint("GENERALQUESTIONNAIRE")) {
            for (Questionnaire gq : appointment.getQuestionnaires()) {
                if (!gq.isComplete()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateCancelPendingHeader(Appointment appointment) {
        // A sent cancel request shows the pending header; otherwise it is hidden, which also
        // clears it after a refresh.
        if (appointment.isCancelRequestSent()) {
            // show it
            cancelPendingHeader.setVisibility(View.VISIBLE);
        } else {
            // hide it
            cancelPendingHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Determine whether or not to show the test or join video visit button.
     *
     * @param appointment The selected appt.
     */
    private void setupVideoButton(Appointment appointment) {
        // Determine whether or not to show the test or join video visit button.
        if (appointment.isTelemedicine()) {
            // Clearing the tag marks that no video start is in progress, so the next tap in
            // onVideoButtonClick begins a new one.
            videoButtonText.setTag(null);
            // Missing hardware is packed as bits: 1 for no front camera and 2 for no microphone.
            // Example: a device with neither gives 3, and one with both gives 0.
            int videoSupported = DeviceUtil.hasFrontCamera(this) ? 0 : 1;
            videoSupported |= DeviceUtil.hasMicrophone(this) ? 0 : 2;

            // Video counts as supported only when both devices are present and the video library
            // reports support. A mask of 0 without library support reaches the default case of
            // showVideoUnsupported.
            boolean isVideoSupported = videoSupported == 0 && BaseApplication.isVideoSupported();
            boolean isVideoVisit = appointment.isCanJoinVideoVisit();

            if (!isVideoSupported) {
                showVideoUnsupported(videoButtonText, videoSupported);
            } else if (isVideoVisit) {
                setupBeginVideoButton(videoButtonText);
            } else {
                setupTestVideoButton(videoButtonText);
            }
            videoTestRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cases 1, 2 and 3 match the missing-hardware mask from setupVideoButton. The default case
     * means the hardware is present but the video library is unavailable, and it takes its message
     * from BaseApplication.
     */
    private void showVideoUnsupported(final TextView newTextView, int videoSupported) {
        final int messageId;
        switch (videoSupported) {
            case 1:
                newTextView.setText(R.string.wp_futureappointment_novideo);
                messageId = R.string.wp_futureappointment_nofrontcamera;
                break;
            case 2:
                newTextView.setText(R.string.wp_futureappointment_nomikebutton);
                messageId = R.string.wp_futureappointment_nomicrophonemsg;
                break;
            case 3:
                newTextView.setText(R.string.wp_futureappointment_novideo);
                messageId = R.string.wp_futureappointment_novideomsg;
                break;
            default:
                newTextView.setText(R.string.wp_futureappointment_novideolibrarybutton);
                messageId = BaseApplication.getVideoErrorMessage();
                break;
        }
        // The button stays tappable but only explains what is missing.
        videoTestRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(messageId, R.string.wp_futureappointment_missingcomponenttitle, false);
            }
        });

        // The disabled background marks the button as unavailable while it stays tappable.
        videoTestRoot.setBackgroundResource(R.drawable.wp_button_flat_disabled);
    }

    private void setupTestVideoButton(TextView newTextView) {
        // Both the test and the begin buttons go to onVideoButtonClick; the server reply handled
        // in handleInitVideoResponse decides whether a real visit starts.
        newTextView.setText(R.string.wp_futureappointment_testvideo);
        videoTestRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoButtonClick(view);
            }
        });
    }

    private void setupBeginVideoButton(TextView newTextView) {
        newTextView.setText(R.string.wp_futureappointment_beginvideo);
        videoTestRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoButtonClick(view);
            }
        });
    }

    private CardHolder createVisitGuideCard(LayoutInflater inflater) {
        // Tapping the card opens the loading dialog from showVisitGuide; the guide itself arrives
        // later in onVisitGuideLoaded.
        CardHolder card = createCard(inflater);

        // Set title.
        card.title.setText(getString(R.string.wp_appointments_visit_guide));

        card.details.setText(getString(R.string.wp_appointments_visit_guide_detailed_string));
        card.icon.setImageResource(R.drawable.wp_icon_appointments_pvg);
        card.actionText.setTextColor(ThemeColors.getTintColor());
        ThemeDrawables.applyTint(card.icon.getDrawable());
        card.actionText.setText(R.string.wp_appointments_pvg_view);

        card.container.setClickable(true);
        card.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVisitGuide();
            }
        });
        // The transparent background removes the card's pressed-state drawable while the card
        // stays clickable.
        card.container.setBackgroundResource(android.R.color.transparent);

        return card;
    }

    /**
     * Populate the viewholder with logic for showing confirm or registration status
     *
     * @return CardHolder that contains the viewholder or null if there is no info
     */
    private CardHolder createConfirmationCard(LayoutInflater inflater, Appointment apt) {
        // confirmationCard is remembered only when a card is made, so a later
        // refreshConfirmationCard can rebind it.
        boolean requiresConfirmation = requiresConfirmation(apt);
        boolean canDisplayRegistrationStatus = shouldShowConfirmed(apt);
        if (requiresConfirmation || canDisplayRegistrationStatus) {
            CardHolder card = createCard(inflater);
            confirmationCard = card;
            return bindConfirmationCard(requiresConfirmation, canDisplayRegistrationStatus, card);
        }
        return null;
    }

    /**
     * Confirmed status takes precedence over the confirm prompt. It returns null when neither
     * applies, which refreshConfirmationCard treats as a reason to remove the card. Example: right
     * after confirming, requiresConfirmation is false and shouldShowConfirmed is true, so the card
     * becomes the confirmed notice.
     */
    private CardHolder bindConfirmationCard(boolean requiresConfirmation, boolean canDisplayRegistrationStatus, final CardHolder card) {
        if (canDisplayRegistrationStatus) {
            showConfirmedStatus(card.container, card.icon, card.actionText, card.title, card.details);
            return card;
        } else if (requiresConfirmation) {
            showConfirmPrompt(card.container, card.icon, card.actionText, card.title, card.details);
            return card;
        }
        return null;
    }

    /**
     * Add additional action cards added through the mychart config
     *
     * @return boolean indicating whether the layout needs to change
     */
    private boolean addAdditionalActions(LayoutInflater inflater, Appointment apt, boolean addToLayoutChange) {

        // Custom features are keyed by id, and the incoming flag is returned unchanged when none
        // have been loaded. Ids listed on the appointment but missing from the map, or mapped to
        // null, are skipped.
        HashMap<String, CustomFeature> availableActions = ThemeColors.getCustomFeatures();

        if (availableActions == null) {
            return addToLayoutChange;
        }

        List<String> additionalActions = apt.getAdditionalActions();
        for (int i = 0; i < additionalActions.size(); i++) {

            String actionId = additionalActions.get(i);

            if (availableActions.containsKey(actionId)) {
                CustomFeature additionalAction = availableActions.get(actionId);

                if (additionalAction == null) {
                    continue;
                }

                CardHolder action = createCard(inflater);

                // The placement is set before binding, marking the feature as launched from this
                // appointment context.
                additionalAction.setPlacement(CustomFeature.Placement.CONTEXTUAL_FDI);
                bindAdditionalAction(action, additionalAction, apt);

                if (action != null) {
                    if (addToLayoutChange) {
                        inflater.inflate(R.layout.wp_thin_separator, preparationRoot);
                    } else {
                        addToLayoutChange = true;
                    }
                    preparationRoot.addView(action.root);
                }
            }
        }

        return addToLayoutChange;
    }

    /**
     * Set up additional actions
     *
     * @return CardHolder with values set
     */
    private CardHolder bindAdditionalAction(final CardHolder cardHolder, final CustomFeature additionalAction, final Appointment apt) {
        cardHolder.title.setText(additionalAction.getTitle());
        cardHolder.details.setText(additionalAction.getDescription());
        cardHolder.container.setClickable(true);

        cardHolder.icon.setImageBitmap(additionalAction.getIconBitmap());
        cardHolder.actionText.setText(additionalAction.getLinkText());
        cardHolder.actionText.setTextColor(ThemeColors.getTintColor());

        final FutureAppointmentActivity activity = this;

        // Create Linked Feature and set onOnClickListener for the Feature
        final List<ContextDictionaryItem> params = new ArrayList<>(2);
        // Both parameters use "1" as their first constructor argument and carry the appointment's
        // CSN and date text. They are used only when the feature builds no intent of its own.
        final ContextDictionaryItem csn = new ContextDictionaryItem("1", "CSN", apt.getCsn());
        final ContextDictionaryItem date = new ContextDictionaryItem("1", "DAT", apt.getDateText());
        params.add(csn);
        params.add(date);

        cardHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A feature that can build its own intent is launched with it; otherwise it
                // launches with the CSN and date parameters.
                Intent intent = additionalAction.createIntent((Activity) activity);
                if (intent != null) {
                    additionalAction.launch((Activity) activity, intent);
                } else {
                    additionalAction.launchWithParams((Activity) activity, params);
                }
            }
        });
        return cardHolder;
    }

    /**
     * Create the online check-in card if it applies to the appointment.
     *
     * @return CardHolder containing the viewholder with data about the current check-in status, or null.
     */
    private CardHolder createCheckInCard(LayoutInflater inflater, Appointment apt) {
        // Returns null only when check-in has not been shown and the status is none of NotStarted,
        // InProgress or Completed.
        if (eCheckInShown) {
            CardHolder card = createCard(inflater);
            return bindCheckInCard(card, apt);
        } else {
            Appointment.PreVisitStatus status = apt.getStatus();
            switch (status) {
                case NotStarted:
                case InProgress:
                case Completed:
                    CardHolder card = createCard(inflater);
                    return bindCheckInCard(card, apt);
                default:
            }
        }
        return null;
    }

    /**
     * Populate the viewholder associated with online check-in.
     *
     * @return CardHolder containing the viewholder with data about the current check-in status.
     */
    private CardHolder bindCheckInCard(final CardHolder card, final Appointment apt) {
        // completedAdditionalSteps holds areAdditionalStepsRequired(). When it is true for a
        // completed check-in, the card links to the post-check-in steps screen with request code
        // 14.
        boolean completedAdditionalSteps = apt.areAdditionalStepsRequired();

        Appointment.PreVisitStatus status = apt.getStatus();
        if (status == Appointment.PreVisitStatus.Completed) {
            card.title.setText(PatientContext.getLabel(this, PatientContext.ContextType.ECheckInComplete));
            if (completedAdditionalSteps) {
                String completedInfo = getString(R.string.wp_futureappointment_checkinonline_complinfo);
                card.details.setText(completedInfo);
                card.actionText.setText(R.string.wp_futureappointment_additionalstep_title);
                card.actionText.setTextColor(ThemeColors.getTintColor());
                card.icon.setImageResource(R.drawable.wp_icon_more_info);
                ThemeDrawables.applyTint(card.icon.getDrawable());
                card.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = WebPostCheckInOnlineActivity.makeIntent(FutureAppointmentActivity.this, apt.getCsn());
                        if (intent != null) {
                            startActivityForResult(intent, 14);
                        } else {
                            Toast.makeText(FutureAppointmentActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                String completedInfo;
                // Without extra steps, the completed card is a plain notice that cannot be
                // clicked. Its text mentions the barcode when the appointment has a barcode key.
                if (StringUtils.isNullOrEmpty(apt.getBarcodeKey())) {
                    completedInfo = getString(R.string.wp_futureappointment_checkinonline_completed, eCheckInTitle);
                } else {
                    completedInfo = getString(R.string.wp_futureappointment_checkinonline_completed_barcode);
                }
                card.details.setText(completedInfo);
                card.actionText.setVisibility(View.GONE);
                card.icon.setImageResource(R.drawable.wp_icon_prep_step_complete);
                card.container.setBackgroundResource(android.R.color.transparent);
                card.container.setClickable(false);
            }
        } else if (status == Appointment.PreVisitStatus.NotStarted || status == Appointment.PreVisitStatus.InProgress || eCheckInShown) {
            card.title.setText(eCheckInTitle);
            String linkMessage;
            int linkText;
            switch (status) {
                case NotStarted:
                    linkText = R.string.wp_futureappointment_echeckin_begin;
                    linkMessage = getString(R.string.wp_futureappointment_checkinonline_notstarted);
                    break;
                case InProgress:
                    linkText = R.string.wp_futureappointment_echeckin_continue;
                    linkMessage = getString(R.string.wp_futureappointment_checkinonline_inprogress, eCheckInTitle);
                    break;
                default:
                    linkText = R.string.wp_futureappointment_echeckin_continue;
                    linkMessage = getString(R.string.wp_futureappointment_checkinonline_inprogress, eCheckInTitle);
                    break;
            }
            card.details.setText(linkMessage);
            card.actionText.setText(linkText);
            card.actionText.setTextColor(ThemeColors.getTintColor());
            card.icon.setImageResource(R.drawable.wp_icon_check_in_online);
            ThemeDrawables.applyTint(card.icon.getDrawable());
            card.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 13 makes onActivityResultReceived record CheckInOnlineUpdate
                    // and refresh; a null intent shows a server error toast instead.
                    Intent intent = WebCheckInOnlineActivity.makeIntent(FutureAppointmentActivity.this, apt.getCsn());
                    if (intent != null) {
                        startActivityForResult(intent, 13);
                    } else {
                        Toast.makeText(FutureAppointmentActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return card;
    }

    /**
     * Populate the viewholder with logic for appointment questionnaires
     *
     * @return CardHolder containing the viewholder with data about the appointment questionnaires.
     */
    private CardHolder createQuestionnaireCard(LayoutInflater inflater, Appointment apt) {
        // Checks only that one of the lists is non-empty; hasIncompleteQuestionnaires has already
        // checked completion and security points.
        if (apt.getHistoryQuestionnaires().size() > 0 || apt.getQuestionnaires().size() > 0) {
            CardHolder card = createCard(inflater);
            return bindQuestionnaireCard(card, apt);
        }
        return null;
    }

    /**
     * Populate the viewholder with logic for appointment questionnaires
     *
     * @return CardHolder containing the viewholder with data about the appointment questionnaires.
     */
    private CardHolder bindQuestionnaireCard(final CardHolder card, final Appointment apt) {
        String toActionText = SpringboardSection.QUESTIONNAIRES.getTitle(this);
        card.title.setText(toActionText);

        // Set description.
        card.details.setText(getString(R.string.wp_futureappointment_questionnaires_message, toActionText));
        card.actionText.setText(R.string.wp_questionnaires_action);
        card.actionText.setTextColor(ThemeColors.getTintColor());
        card.icon.setImageResource(R.drawable.wp_icon_questionnaire);
        card.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 15 returns through the same refresh path as check-in; a null intent
                // shows a server error toast.
                Intent intent = WebAppointmentQuestionnairesActivity.makeIntent(FutureAppointmentActivity.this, apt.getCsn());
                if (intent != null) {
                    startActivityForResult(intent, 15);
                } else {
                    Toast.makeText(FutureAppointmentActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ThemeDrawables.applyTint(card.icon.getDrawable());
        return card;
    }

    /**
     * Instantiate a viewholder for the preparation steps.
     *
     * @return CardHolder that contains the viewholder
     */
    private CardHolder createCard(LayoutInflater inflater) {
        // Inflated without attaching, so the caller decides where the card goes and whether a
        // separator comes first. The holder is also stored as the view's tag.
        View prepStepView = inflater.inflate(R.layout.wp_apt_future_appointment_preparation_step, preparationRoot, false);
        CardHolder holder = new CardHolder(prepStepView);
        prepStepView.setTag(holder);
        return holder;
    }

    /**
     * Convenience method. Sets all of the elements in the viewholder to be visible and part of
     * the confirm appointment preparation card.
     *
     * @param card   view that allows user to click to get asked to confirm appointment
     * @param prompt icon of the card
     */
    private void showConfirmPrompt(View card, ImageView prompt, TextView header, TextView cardTitle, TextView info) {
        cardTitle.setText(R.string.wp_futureappointment_prep_confirm_topic);
        cardTitle.setVisibility(View.VISIBLE);
        info.setText(PatientContext.getLabel(this, PatientContext.ContextType.AppointmentConfirmDetails));
        info.setVisibility(View.VISIBLE);
        prompt.setImageResource(R.drawable.wp_icon_confirm);
        header.setText(R.string.wp_futureappointment_confirm);
        header.setTextColor(ThemeColors.getTintColor());
        header.setVisibility(View.VISIBLE);

        // Each tap reopens the shared confirmDialog built in initViews.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.show();
            }
        });
        ThemeDrawables.applyTint(prompt.getDrawable());
    }

    /**
     * Convenience method. Sets all of the elements in the viewholder to be visible and part of
     * the confirmed preparation card.
     *
     * @param card   view of the card
     * @param prompt view that informs user of confirmation status with a check mark.
     */
    private void showConfirmedStatus(View card, ImageView prompt, TextView header, TextView cardTitle, TextView info) {
        // Removes the click listener and hides the action text, so a confirmed card can no longer
        // open the confirm dialog.
        cardTitle.setText(R.string.wp_futureappointment_prep_confirmed_topic);
        cardTitle.setVisibility(View.VISIBLE);
        info.setText(R.string.wp_futureappointment_prep_confirmed_details);
        info.setVisibility(View.VISIBLE);
        prompt.setImageResource(R.drawable.wp_icon_prep_step_complete);

        header.setVisibility(View.GONE);
        card.setClickable(false);
        card.setOnClickListener(null);
        card.setBackgroundResource(android.R.color.transparent);
    }

    private void populateProvider(LayoutInflater inflater, Appointment apt) {
        // The provider cell
        View providerCell = inflater.inflate(R.layout.wp_apt_future_appointment_provider, providerRoot, false);
        providerCell.findViewById(R.id.wp_provider_root);
        TextView providerName = (TextView) providerCell
                .findViewById(R.id.wp_futureappointmentprovider_name);
        TextView providerSpecialty = (TextView) providerCell
                .findViewById(R.id.wp_futureappointmentprovider_department);
        TextView providerArrivalLoc = (TextView) providerCell
                .findViewById(R.id.wp_futureappointmentprovider_arrivallocation);
        ProviderImageView providerPhoto = (ProviderImageView) providerCell
                .findViewById(R.id.wp_futureappointmentprovider_photo);

        if (apt.getProvider() != null) {
            bindProvider(apt.getProvider(), providerName,
                    providerSpecialty, providerPhoto, providerArrivalLoc);
        } else {
            providerName.setVisibility(View.GONE);
            providerSpecialty.setVisibility(View.GONE);
            providerArrivalLoc.setVisibility(View.GONE);
        }

        providerRoot.addView(providerCell);

        // The department cell
        RelativeLayout departmentCell = (RelativeLayout) inflater
                .inflate(R.layout.wp_apt_future_appointment_department, providerRoot, false);
        TextView departmentAddr = (TextView) departmentCell
                .findViewById(R.id.wp_futureappointmentdepartment_address);
        TextView departmentPhone = (TextView) departmentCell
                .findViewById(R.id.wp_futureappointmentdepartment_phone);
        View callFeature = departmentCell.findViewById(R.id.wp_futureappointmentdepartment_call);
        View directionsFeature = departmentCell.findViewById(R.id.wp_futureappointmentdepartment_drivingdirections);
        ImageView directionsIcon = (ImageView) directionsFeature.findViewById(R.id.wp_futureappointmentdepartment_drivingdirectionsicon);
        ImageView phoneIcon = (ImageView) callFeature.findViewById(R.id.wp_futureappointmentdepartment_callicon);
        callClinicText = (TextView) departmentCell.findViewById(R.id.wp_call_clinic);
        mapClinicText = (TextView) departmentCell.findViewById(R.id.wp_map_clinic);
        final String address;
        boolean isAddress;
        // An address is used only when the visit has no video option and a provider exists;
        // otherwise the empty string hides the address row in bindDepartment.
        if (!apt.isVideoAvailable() && apt.getProvider() != null) {
            address = apt.getProvider().getAddress();
            isAddress = !StringUtils.isNullOrWhiteSpace(address);
        } else {
            address = "";
            isAddress = false;
        }

        // The department cell is added only for non-telemedicine visits with a provider.
        if (!apt.isTelemedicine() && apt.getProvider() != null) {
            bindDepartment(address, apt.getProvider().getPhone(), isAddress, departmentAddr, departmentPhone, callFeature, phoneIcon, directionsFeature, directionsIcon);
            providerRoot.addView(departmentCell);
        }
    }

    private void bindDepartment(final String address, final String phone, boolean isAddress,
                   TextView departmentAddr, TextView departmentPhone,
                   View callFeature, ImageView phoneIcon, View directionsFeature, ImageView directionsIcon) {
        // isAddress gates the map actions: the address text and the directions button open the map
        // only when it is true. A blank phone hides both the phone text and the call button.
        if (StringUtils.isNullOrWhiteSpace(address)) {
            departmentAddr.setVisibility(View.GONE);

        } else {
            departmentAddr.setVisibility(View.VISIBLE);
            departmentAddr.setText(address);
            if (isAddress) {
                departmentAddr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextViewUtil.openMap(FutureAppointmentActivity.this, address, "for future appointment", v);
                    }
                });
                directionsFeature.setVisibility(View.VISIBLE);
                mapClinicText.setTextColor(ThemeColors.getTintColor());
                // tint the map marker to the same tint as the button text
                ThemeDrawables.applyTint(directionsIcon.getDrawable());
                directionsFeature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextViewUtil.openMap(FutureAppointmentActivity.this, address, "for future appointment", v);
                    }
                });
            }
        }

        if (StringUtils.isNullOrWhiteSpace(phone)) {
            callFeature.setVisibility(View.GONE);
            departmentPhone.setVisibility(View.GONE);
        } else {
            departmentPhone.setVisibility(View.VISIBLE);
            departmentPhone.setText(phone);
            departmentPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both phone views record the number in lastDialedPhone before starting the
                    // call.
                    lastDialedPhone = phone;
                    TextViewUtil.callPhoneNumber(FutureAppointmentActivity.this, phone);
                }
            });

            callFeature.setVisibility(View.VISIBLE);
            callClinicText.setTextColor(ThemeColors.getTintColor());

            ThemeDrawables.applyTint(phoneIcon.getDrawable());
            callFeature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastDialedPhone = phone;
                    TextViewUtil.callPhoneNumber(FutureAppointmentActivity.this, phone);
                }
            });
        }
    }

    /**
     * Populates the provider cell.
     *
     * @param provider         provider of the appointment
     * @param providerName     name of provider
     * @param providerSpecialty field that details the specialty of the provider
     * @param providerPhoto    photo of the provider
     * @param providerArrivalLoc arrival location
     */
    private void bindProvider(final Provider provider, TextView providerName, TextView providerSpecialty,
                   ProviderImageView providerPhoto, TextView providerArrivalLoc) {

        // Set the provider name.
        TextViewUtil.setTextOrHide(providerName, provider.getName());

        // Set the specialty (non-telehealth visits only).
        if (!currentAppointment.isTelemedicine()) {
            // For telemedicine visits the specialty view is left as inflated.
            TextViewUtil.setTextOrHide(providerSpecialty, provider.getSpecialty());
        }

        final Department department = provider.getDepartment();
        // The arrival location is hidden for video-capable visits or when the provider has no
        // department.
        if (currentAppointment.isVideoAvailable() || department == null) {
            providerArrivalLoc.setVisibility(View.GONE);
        } else {
            TextViewUtil.setTextOrHide(providerArrivalLoc, department.getArrivalLocation());
        }

        // Set the provider picture.
        if (providerPhoto.hasPhoto(provider)) {
            providerPhoto.setVisibility(View.VISIBLE);
            providerPhoto.loadPhoto(provider, provider.getName());
        }
    }

    private void populateBarcode(LayoutInflater inflater, Appointment apt) {
        // The barcode cell is added, and its card shown, only when the appointment has a barcode
        // key.
        if (apt.hasBarcodeKey()) {
            // Add barcode view
            View barcodeCell = inflater.inflate(R.layout.wp_apt_future_appointment_echeckin, barcodeRoot, false);
            ImageView barcode = (ImageView) barcodeCell.findViewById(R.id.wp_futureappointmentecheckin_barcode);
            TextView prompt = (TextView) barcodeCell.findViewById(R.id.wp_futureappointmentecheckin_pretext);
            TextView barcodeKey = (TextView) barcodeCell.findViewById(R.id.wp_futureappointmentecheckin_barcodekey);

            bindBarcode(apt, barcode, prompt, barcodeKey, apt.getBarcodeBitmap());
            barcodeRoot.addView(barcodeCell);
            barcodeCard.setVisibility(View.VISIBLE);
        }
    }

    private void bindBarcode(final Appointment apt, final ImageView barcode, TextView prompt, TextView barcodeKey, Bitmap barcodeBitmap) {
        int height;
        // A square bitmap is treated as a 2D code scaled to a fixed square side. Any other shape
        // is treated as a 1D code drawn at full width. With a null bitmap, none of the three views
        // is filled.
        if (barcodeBitmap != null) {
            if (barcodeBitmap.getHeight() == barcodeBitmap.getWidth()) {
                // Adding 0.5f before the int cast rounds the pixel size to the nearest whole
                // number. Example: 150.6 becomes 151.
                height =
                        (int) (getResources().getDimension(R.dimen.wp_appointment_2dbarcodeside) + 0.5f);

                barcodeBitmap = Bitmap.createScaledBitmap(barcodeBitmap, height, height, false);
            } else {
                ViewGroup.LayoutParams layoutParams1 = barcode.getLayoutParams();
                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                barcode.setLayoutParams(layoutParams1);
                // The unscaled 1D bitmap is shown at once and replaced 50 ms later by a copy
                // scaled to the view's width and the fixed 1D height. The width is read inside the
                // delayed task because MATCH_PARENT is resolved to pixels only after layout.
                final Bitmap original = barcodeBitmap;
                // Scale the 1D barcode once the view has been laid out at full width.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int layoutWidth = barcode.getWidth();
                        int barcodeHeight =
                                (int) (getResources().getDimension(R.dimen.wp_appointment_1dbarcodeheight) + 0.5f);
                        Bitmap scaled = Bitmap.createScaledBitmap(original, layoutWidth, barcodeHeight, false);
                        barcode.setImageBitmap(scaled);
                    }
                }, 50);
            }
            prompt.setText(getString(R.string.wp_futureappointment_echeckin, eCheckInTitle));
            barcode.setImageBitmap(barcodeBitmap);
            barcodeKey.setText(apt.getBarcodeKey());
        }
    }

    private void populateTimeSection(LayoutInflater inflater, Appointment apt) {
        // The offer and barcode go into their own containers. The time cell is added to timeRoot
        // before the wait-list cell, so the wait list appears below the time.
        populateOffer(inflater, apt);
        populateBarcode(inflater, apt);
        populateTimeCell(inflater, apt);
        populateWaitList(inflater, apt);
    }

    private void populateTimeCell(LayoutInflater inflater, Appointment apt) {
        RelativeLayout timeCell = (RelativeLayout) inflater.inflate(R.layout.wp_apt_future_appointment_time, timeRoot, false);
        TextView time = (TextView) timeCell.findViewById(R.id.wp_futureappointmenttime_time);
        View cancel = timeCell.findViewById(R.id.wp_futureappointmenttime_cancel);
        View addToCal = timeCell.findViewById(R.id.wp_futureappointmenttime_addtocalendar);
        TextView arrivalAdvisory = (TextView) timeCell.findViewById(R.id.wp_futureappointmenttime_arrivaltime);
        TextView apptDuration = (TextView) timeCell.findViewById(R.id.wp_futureappointmenttime_duration);
        ImageView arrivalReasonIcon = (ImageView) timeCell.findViewById(R.id.wp_futureappointmenttime_arrivalreasonicon);
        ImageView calIcon = (ImageView) addToCal.findViewById(R.id.wp_futureappointmenttime_addtocalendaricon);
        ImageView cancelIcon = (ImageView) cancel.findViewById(R.id.wp_futureappointmenttime_cancelicon);
        TextView changeText = (TextView) timeCell.findViewById(R.id.wp_futureappointment_changeappttext);
        View arrivalSection = timeCell.findViewById(R.id.wp_futureappointmenttime_arrival);

        // Stored for hideExternalActions and refreshConfirmationCard, which run after this cell
        // exists.
        cancelButton = cancel;
        addToCalendarText = (TextView) timeCell.findViewById(R.id.wp_add_to_calendar);

        bindTimeCell(apt, time, cancel, cancelIcon, changeText, addToCal, calIcon, arrivalAdvisory, arrivalReasonIcon, apptDuration, arrivalSection);
        timeRoot.addView(timeCell);
    }

    /**
     * Add the offer to the layout
     */
    private void populateOffer(LayoutInflater inflater, Appointment apt) {
        // Only the first offer after sorting gets a cell; currentOfferView tracks it for later
        // rebinds and removal.
        Offer offer = getFirstOffer(apt);
        if (offer != null) {
            View offerView = inflater.inflate(R.layout.wp_apt_offer_cell, offerRoot, false);
            OfferCellHolder holder = new OfferCellHolder(offerView);
            offerView.setTag(holder);
            bindOffer(offer, inflater, holder);
            offerRoot.addView(offerView);
            currentOfferView = offerView;
        }
    }

    /**
     * Add the waitlist
     */
    private void populateWaitList(LayoutInflater inflater, Appointment apt) {
        // An active first offer hides the wait-list cell, although the cell is still added when
        // bindWaitList returns true. A successful decline makes it visible again.
        if (autoWaitListEnabled) {
            RelativeLayout wl = (RelativeLayout) inflater.inflate(R.layout.wp_apt_future_appointment_wait_list, timeRoot, false);
            waitListCell = wl;
            final Offer offer = getFirstOffer(apt);
            if (offer != null && offer.getStatus() == Offer.OfferStatus.Active) {
                wl.setVisibility(View.GONE);
            }
            if (bindWaitList(apt, wl)) {
                timeRoot.addView(wl);
            }
        }
    }

    /**
     * Adds the wait list topic/icon to the layout
     *
     * @return boolean indicating whether or not the layout has changed
     */
    private boolean bindWaitList(final Appointment apt, final RelativeLayout wl) {

        TextView topic = (TextView) wl.findViewById(R.id.wp_futureappointmentwaitlist_topic);
        final TextView details = (TextView) wl.findViewById(R.id.wp_futureappointmentwaitlist_details);
        final TextView icontext = (TextView) wl.findViewById(R.id.wp_futureappointmentwaitlist_icontext);
        final ImageView icon = (ImageView) wl.findViewById(R.id.wp_futureappointmentwaitlist_icon);
        final ProgressBar callingService = (ProgressBar) wl.findViewById(R.id.wp_futureappointmentwaitlist_callingService);
        final LinearLayout actionBtn = (LinearLayout) wl.findViewById(R.id.wp_futureappointmentwaitlist_actionbutton);

        int iconName;
        String topicS, detailS, icontextS;
        boolean clickable;
        // There are three states. An appointment not on the list but allowed to join shows the add
        // action. One already on the list shows the remove action, which can be tapped only with
        // the UPDATEWAITLIST security point. Any other case hides the cell and returns false.
        if (!apt.isOnWaitList() && apt.canAddToWaitListFlag()) { //add to waitlist
            topicS = getString(R.string.wp_futureappointment_waitlist_topictext_add);
            detailS = getString(R.string.wp_futureappointment_waitlist_detailstext_add);
            icontextS = getString(R.string.wp_futureappointment_waitlist_icontext_add);
            iconName = R.drawable.wp_icon_wait_list_add;
            clickable = true;
        } else if (apt.isOnWaitList()) {        //remove from waitlist
            topicS = getString(R.string.wp_futureappointment_waitlist_topictext_remove);
            detailS = getString(R.string.wp_futureappointment_waitlist_detailstext_remove);
            icontextS = getString(R.string.wp_futureappointment_waitlist_icontext_remove);
            iconName = R.drawable.wp_icon_wait_list_remove;
            clickable = AppConfig.hasSecurityPoint("UPDATEWAITLIST") ? true : false;
        } else {
            wl.setVisibility(View.GONE);
            return false;
        }

        bindWaitListViews(topic, topicS, details, detailS, icontext, icontextS, icon,
                iconName, clickable, actionBtn, apt, wl, callingService);
        return true;
    }

    private void bindWaitListViews(TextView topic, String topicS, TextView details, String detailS,
                   final TextView icontext, String icontextS, final ImageView icon, int iconName,
                   boolean clickable, final LinearLayout actionBtn, final Appointment apt, final RelativeLayout wl, final ProgressBar callingService) {
        TextViewUtil.setTextOrHide(topic, topicS);
        TextViewUtil.setTextOrHide(details, detailS);

        // A clickable action restores the icon and text that toggleWaitList hid and hides its
        // spinner, so rebinding after a call returns the button to its idle look.
        if (clickable) {
            actionBtn.setVisibility(View.VISIBLE);
            icontext.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            callingService.setVisibility(View.GONE);
            // The icon text is tinted only when setTextOrHide reports that it was shown.
            boolean hasIconText = TextViewUtil.setTextOrHide(icontext, icontextS);
            if (hasIconText) {
                icontext.setTextColor(ThemeColors.getTintColor());
            }

            icon.setImageResource(iconName);
            ThemeDrawables.applyTint(icon.getDrawable());
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //adding to auto wait list does not require user confirmation
                    if (apt.canAddToWaitListFlag() && !apt.isOnWaitList()) {
                        toggleWaitList(apt, wl, icontext, icon, actionBtn, callingService, apt.isOnWaitList());
                        return;
                    }
                    //remove from auto wait list requires user confirmation
                    int messageId = R.string.wp_futureappointment_waitlist_confirmation_dialog;
                    int titleId = R.string.wp_futureappointment_waitlist_confirmation_title;
                    int getOffId = R.string.wp_futureappointment_waitlist_confirmation_getoffbutton;
                    int stayId = R.string.wp_futureappointment_waitlist_confirmation_staybutton;
                    // Stops before building a dialog for an activity that is closing.
                    if (isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(FutureAppointmentActivity.this);
                    builder.setMessage(getString(messageId)).setPositiveButton(getOffId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            toggleWaitList(apt, wl, icontext, icon, actionBtn, callingService, apt.isOnWaitList());
                        }
                    }).setNegativeButton(stayId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Staying on the list and cancelling the dialog both leave the
                            // wait-list state unchanged.
                            onStayOnWaitList();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            onCancelDismissed();
                        }
                    });

                    if (titleId > 0) {
                        builder.setTitle(titleId);
                    } else {
                        builder.setTitle("");
                    }
                    AlertDialog alertDialog = builder.create();
                    // A BadTokenException from a window that is no longer valid is caught, and the
                    // dialog is cancelled instead of shown.
                    try {
                        alertDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        alertDialog.cancel();
                    }
                }
            });
        } else {
            // Without permission the action button is hidden and its listener removed, leaving
            // only the topic and details.
            actionBtn.setVisibility(View.GONE);
            actionBtn.setOnClickListener(null);
        }
    }

    /**
     * Adds or removes an appointment from a users wait list.
     *
     * @param isRemove       true if removing from wait list, false if adding to wait list
     */
    private void toggleWaitList(final Appointment apt, final RelativeLayout wl, final TextView icontext,
                                final ImageView icon, LinearLayout actionBtn, final ProgressBar callingService, final boolean isRemove) {
        // The listener is removed and a spinner shown, so the action cannot be sent twice while
        // the call runs. Every outcome ends in bindWaitList, which restores the button or hides
        // the cell.
        actionBtn.setOnClickListener(null);
        icontext.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        callingService.setVisibility(View.VISIBLE);
        ServiceCall<String> call = new ServiceCall<>(FutureAppointmentActivity.this, new ServiceCallback<String>() {
            @Override
            public void onSuccess(String response) {
                waitListResponse = new AutoWaitListResponse();
                try {
                    waitListResponse.parseXml(XmlUtils.createParser(response), "AddAppointmentToWaitListResponse");
                } catch (XmlPullParserException | IOException e) {
                    showError(new ServiceError(e), false);
                    if (!bindWaitList(apt, wl)) {
                        wl.setVisibility(View.GONE);
                    }
                    return;
                }
                // The local flag flips only when the server reports success. On failure a toast
                // matching the direction is shown, and the old state is bound again.
                if (!waitListResponse.isSuccess()) {
                    if (isRemove) {
                        showToast(R.string.wp_futureappointment_waitlist_remove_errortext);
                    } else {
                        showToast(R.string.wp_futureappointment_waitlist_add_errortext);
                    }
                } else {
                    apt.setOnWaitList(!apt.isOnWaitList());
                }
                if (!bindWaitList(apt, wl)) {
                    wl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ServiceError error) {
                showError(error, false);
                if (!bindWaitList(apt, wl)) {
                    wl.setVisibility(View.GONE);
                }
            }
        });
        // The call shows no progress dialog of its own; the inline spinner shows progress instead.
        call.setShowProgress(false);
        call.setServiceType(ServiceCall.ServiceType.MyChart_2014_Service);
        RequestBuilder builder = null;
        try {
            builder = new RequestBuilder(ServiceCall.ServiceType.MyChart_2014_Service);
            builder.startDocument();
            // The request body is an AddAppointmentToWaitListRequest element holding the CSN and
            // an AddRemove value of 1 to join or 2 to leave.
            builder.startTag("AddAppointmentToWaitListRequest");
            builder.addElement("CSN", currentAppointment.getCsn());
            if (isRemove) {
                builder.addElement("AddRemove", String.valueOf(WaitListAction.Remove.value));
            } else {
                builder.addElement("AddRemove", String.valueOf(WaitListAction.Add.value));
            }
            builder.endTag("AddAppointmentToWaitListRequest");
            builder.endDocument();

        } catch (IOException e) {
            // If the request cannot be built, the same direction-specific toast is shown and the
            // cell is rebound without any call.
            if (isRemove) {
                showToast(R.string.wp_futureappointment_waitlist_remove_errortext);
            } else {
                showToast(R.string.wp_futureappointment_waitlist_add_errortext);
            }
            if (!bindWaitList(apt, wl)) {
                wl.setVisibility(View.GONE);
            }
            return;
        }

        String url = "Visits/AddAppointmentToWaitList";
        // The request is posted for the currently selected patient index.
        call.post(url, builder.toString(), AppConfig.getPatientIndex());
    }

    /**
     * Adds the offer to the view holder
     */
    private void bindOffer(Offer offer, LayoutInflater inflater, OfferCellHolder holder) {
        // Delegates to OfferService, passing this activity as the listener that receives
        // onAcceptOffer and onDeclineOffer.
        OfferService.bindOfferCell(this, holder, offer, 0, this);
    }

    /**
     * Returns the first offer of the appointment's wait list entry, after sorting.
     *
     * @param apt The Appointment from which the Offer will be retrieved.
     * @return The first Offer, or null if there is none.
     */
    private Offer getFirstOffer(Appointment apt) {
        // Sorts the list returned by getOffers in place using Offer's natural order, so later
        // reads of that list see the sorted order too. Returns null when there is no entry or no
        // offers.
        Offer offer = null;
        WaitListEntry entry = apt.getWaitListEntry();
        if (entry != null) {
            List<Offer> offers = entry.getOffers();
            if (offers != null && offers.size() > 0) {
                Collections.sort(offers);
                offer = offers.get(0);
            }
        }
        return offer;
    }

    /**
     * Returns the formatted arrival advisory text based on the appointment.
     *
     * @param appointment The selected appt.
     * @return The arrival advisory text for this appt.
     */
    private String getArrivalAdvisory(Appointment appointment) {
        // Returns an empty string unless the visit is time-specific and its arrival time exists
        // and differs from the start. Example: a start of 10:00 with arrival at 9:45 gives arrival
        // text for 9:45 plus the zone text, while an arrival of 10:00 gives an empty string.
        String arrivalAdvisory = "";
        if (isTimeSpecific(appointment)) {
            Date arrivalDateTime = appointment.getArrivalDateTime();
            if (arrivalDateTime != null && !arrivalDateTime.equals(appointment.getDateTime())) {

                // For telemedicine appts, use the default timezone. Otherwise use the TimeZone from the appointment.
                TimeZone timeZone = (appointment.isTelemedicine()) ? TimeZone.getDefault() : appointment.getTimeZone();
                String arrivalTime = DateUtil.formatForTimeZone(this, arrivalDateTime, DateUtil.DateFormat.TIME, timeZone);

                // Append time zone.
                String timeZoneString = AppointmentsRepository.getTimeZoneText(appointment, arrivalDateTime);
                arrivalTime = getString(R.string.wp_futureappointmenttime_timetimezone, arrivalTime, timeZoneString);
                arrivalAdvisory = getString(appointment.isTelemedicine()? R.string.wp_futureappointment_jointime : R.string.wp_futureappointment_arrivaltime, arrivalTime);
            }
        }

        return arrivalAdvisory;
    }

    /**
     * Returns the formatted appointment time string (or special non-time label) based on the appointment.
     *
     * @param appointment The selected appt.
     * @return the appt time as a formatted string
     */
    private CharSequence getAppointmentTime(Appointment appointment) {
        // Checked in order: the on-demand label, the time-to-be-determined label, the surgery am
        // or pm label, then the formatted clock time. A surgery without am or pm returns null,
        // which bindTimeCell passes to setTextOrHide.
        CharSequence startTime;

        if (appointment.isOnDemandVisit()) {
            startTime = getString(R.string.wp_futureappointment_time_ondemand);
        } else if (appointment.isTimeTbd()) {
            startTime = getString(R.string.wp_futureappointment_time_tbd);
        } else if (appointment.isSurgery()) {
            // Surgeries just use "am" or "pm" instead of times.
            String surgTimeOfDay = appointment.getSurgeryTimeOfDay();
            if (!StringUtils.isNullOrWhiteSpace(surgTimeOfDay)) {
                if (surgTimeOfDay.contains("am")) {
                    return getString(R.string.wp_futureappointment_amappointment);
                } else if (surgTimeOfDay.contains("pm")) {
                    return getString(R.string.wp_futureappointment_pmappointment);
                }
            }
            startTime = null;
        } else {
            Date appointmentDateTime = appointment.getDateTime();
            String timeZoneString = "";
            String timeString;

            TimeZone timeZone = appointment.getTimeZone();
            // When the appointment has a zone, telemedicine shows device time and other visits
            // show appointment time. The zone text is added only when the device zone differs from
            // the appointment zone, so a patient in the clinic's own zone sees the bare time.
            if (timeZone != null) {
                // Telemedicine appointments are shown in local time.
                TimeZone displayTimeZone = appointment.isTelemedicine() ? TimeZone.getDefault() : timeZone;

                timeString = DateUtil.formatForTimeZone(this, appointmentDateTime, DateUtil.DateFormat.TIME, displayTimeZone);

                // If the user's timezone differs from the appointment's, show the appointment's.
                if (!TimeZone.getDefault().equals(timeZone)) {
                    // Show the abbreviation for the appointment's timezone.
                    timeZoneString = AppointmentsRepository.getTimeZoneText(appointment, appointmentDateTime);
                }
                startTime = timeString;
            } else {
                // Without a TimeZone on the appointment, use the local TimeZone
                timeString = DateUtil.formatLocal(this, appointmentDateTime, DateUtil.DateFormat.TIME);
                startTime = timeString;
            }

            // Add time zone if present, using theming.
            if (!StringUtils.isNullOrWhiteSpace(timeZoneString)) {
                // Format the timezone with a smaller font than the time string.
                CharacterStyle[] timeStyles = {};
                // The zone part is drawn at 20sp, converted to pixels and rounded, in the theme's
                // secondary text color; the time part has no styles.
                float timeZoneTextSize = ThemeDrawables.spToPx(this, 20.0f);
                CharacterStyle[] timeZoneStyles = {new ForegroundColorSpan(ThemeDrawables.resolveColor(this, android.R.attr.textColorSecondary)),
                        new AbsoluteSizeSpan((int) (timeZoneTextSize + 0.5f))};
                String[] timeParts = {timeString, timeZoneString};
                CharacterStyle[][] styles = {timeStyles, timeZoneStyles};
                // formatStyled fills the time-and-zone format string with each part and applies
                // that part's styles.
                startTime = ThemeDrawables.formatStyled(this, timeParts, R.string.wp_futureappointmenttime_timetimezone, styles);
            }
        }

        return startTime;
    }

    private void bindTimeCell(final Appointment appointment, TextView time, final View cancel, ImageView cancelIcon, TextView changeText,
                   final View addToCal, ImageView calIcon, TextView arrivalAdvisory, ImageView arrivalReasonIcon,
                   TextView apptDuration, View arrivalSection) {

        // Set the time string for non-telemedicine visits or just the date for telemedicine visits.
        final CharSequence appointmentTime = getAppointmentTime(appointment);
        final String arrivalAdvisoryString = getArrivalAdvisory(appointment);
        final String arrivalReason = appointment.getArrivalReason();
        final String durationValue = getDurationText(appointment);

        // The cancel and reschedule flags pick one of four forms of the change button: a chooser
        // for both actions, reschedule only, cancel only, or hidden.
        final boolean addCancel = AppointmentsRepository.canCancel(appointment);
        final boolean addReschedule = canReschedule(appointment);
        final boolean addCal = canAddToCalendar(appointment);

        TextViewUtil.setTextOrHide(time, appointmentTime);

        TextViewUtil.setTextOrHide(apptDuration, durationValue);

        // The arrival advisory and its reason icon are skipped for on-demand visits. The icon
        // appears only when a reason text exists, and tapping the arrival row shows the reason
        // with the advisory as its title.
        if (!StringUtils.isNullOrWhiteSpace(arrivalAdvisoryString) && !currentAppointment.isOnDemandVisit()) {
            TextViewUtil.setTextOrHide(arrivalAdvisory, arrivalAdvisoryString);

            if (!StringUtils.isNullOrWhiteSpace(arrivalReason)) {
                arrivalReasonIcon.setVisibility(View.VISIBLE);

                arrivalSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(arrivalReason, arrivalAdvisoryString, false);
                    }
                });
                ThemeDrawables.applyTint(arrivalReasonIcon.getDrawable());
                arrivalReasonIcon.setContentDescription(arrivalReason);
            }
        }

        if (addCancel && addReschedule) {
            changeText.setText(R.string.wp_futureappointment_rescheduleorcancelbutton);
            // The combined label uses a smaller text size, set in pixels from a dimension
            // resource.
            changeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.wp_future_appt_icon_text_size_small));
            changeText.setTextColor(ThemeColors.getTintColor());
            cancelIcon.setImageResource(R.drawable.wp_icon_change_appointment);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FutureAppointmentActivity.this);
                    String[] options = new String[] {getString(R.string.wp_futureappointment_rescheduletitle),
                            getString(R.string.wp_cancelappt_cancelbutton)};
                    builder.setTitle(R.string.wp_futureappointmentchangeappt_title).setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is reschedule and item 1 is cancel, matching the order of the
                            // options array.
                            switch (which) {
                                case 0:
                                    startReschedule();
                                    break;
                                case 1:
                                    startCancel();
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });

            ThemeDrawables.applyTint(cancelIcon.getDrawable());
        } else if (addReschedule) {
            changeText.setText(R.string.wp_futureappointment_reschedulebutton);
            changeText.setTextColor(ThemeColors.getTintColor());
            cancelIcon.setImageResource(R.drawable.wp_icon_change_appointment);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startReschedule();
                }
            });

            ThemeDrawables.applyTint(cancelIcon.getDrawable());
        } else if (addCancel) {
            changeText.setText(R.string.wp_futureappointment_cancel);
            changeText.setTextColor(ThemeColors.getTintColor());
            cancelIcon.setImageResource(R.drawable.wp_icon_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCancel();
                }
            });

            ThemeDrawables.applyTint(cancelIcon.getDrawable());
        } else {
            cancel.setVisibility(View.GONE);
        }

        // Add to calendar is hidden for on-demand visits. Otherwise its chooser offers full
        // details as item 0 or a summary as item 1.
        if (addCal && !currentAppointment.isOnDemandVisit()) {
            addToCal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FutureAppointmentActivity.this);
                    String[] options = new String[] {getString(R.string.wp_futureappointment_alert_addtocalendar_details),
                            getString(R.string.wp_futureappointment_alert_addtocalendar_summary)};
                    builder.setTitle(R.string.wp_futureappointment_addtocalendar).setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // currentAppointment is read at tap time, so a refresh made after the
                            // cell was built is reflected.
                            Appointment current = currentAppointment;
                            switch (which) {
                                case 0:
                                    addToCalendar(current, true);
                                    break;
                                case 1:
                                    addToCalendar(current, false);
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });


            addToCalendarText.setTextColor(ThemeColors.getTintColor());
            ThemeDrawables.applyTint(calIcon.getDrawable());
        } else {
            addToCal.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the loading circle visible, and the body of the activity hidden.
     */
    private void showLoading() {
        // Used while a refresh or an offer accept is running; populateAppointment undoes it
        // through hideLoading.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Hides the loading circle, and the body of the activity visible.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Surgeries always use the fixed surgery instructions string, and other visits use the patient
     * instruction from the appointment. Returns true only when an instructions view was added;
     * section says whether a separator goes first.
     */
    private boolean addInstructions(LayoutInflater inflater, boolean section) {
        String instructions;
        if (currentAppointment.isSurgery()) {
            instructions = getString(R.string.wp_futureappointment_surgeryinstructions);
        } else {
            instructions = currentAppointment.getPatientInstruction();
        }

        if (!StringUtils.isNullOrEmpty(instructions)) {
            if (section) {
                inflater.inflate(R.layout.wp_thin_separator, preparationRoot);
            }
            TextView view = (TextView) inflater.inflate(R.layout.wp_apt_future_appointment_instructions, preparationRoot, false);
            view.setText(instructions);
            preparationRoot.addView(view);
            return true;
        }
        return false;
    }

    /**
     * Creates an intent to navigate to this activity.
     *
     * @param context The current context to use when creating the intent.
     * @param apt     The Appointment to display in this Activity
     * @return The Intent built for this Activity.
     */
    public static Intent makeIntent(Context context, Appointment apt) {
        Intent intent = new Intent(context, FutureAppointmentActivity.class);
        // The appointment is stored as a Parcelable under the key onCreate reads first.
        intent.putExtra("extras_theappointment", (Parcelable)apt);
        return intent;
    }

    /**
     * Creates an intent to navigate to this activity.
     *
     * @param context The current context to use when creating the intent.
     * @param contactCsn    The CSN for the appointment
     * @return The Intent built for this Activity.
     */
    public static Intent makeIntentForCsn(Context context, String contactCsn) {
        // Opens with an unencrypted CSN that is not marked as scheduled; it returns null for a
        // blank CSN.
        return makeDeepLinkIntent(context, contactCsn, false, false);
    }

    public static Intent makeDeepLinkIntent(Context context, String contactCsn, boolean is_Ecsn, boolean isScheduled) {
        // Returns null for a null or blank CSN, so callers must check the result before starting
        // it. The three extras are read back in onCreate when the intent carries no full
        // appointment.
        if (StringUtils.isNullOrWhiteSpace(contactCsn)) {
            return null;
        }

        Intent intent = new Intent(context, FutureAppointmentActivity.class);
        intent.putExtra("CSN", contactCsn);
        intent.putExtra("is_encrypted", is_Ecsn);
        intent.putExtra("scheduled", isScheduled);
        return intent;
    }

    /**
     * Creates an Intent to navigate to this activity if the given type is supported by this activity.
     *
     * @param context context The current context to use when creating the intent.
     * @param type    the type to check against this activity's supported flags.
     * @param contactCsn The CSN for the appointment
     * @return return the Intent to this Activity or null if not able to launch.
     */
    public static Intent makeIntentIfSupported(Context context, int type, String contactCsn) {
        // Returns null unless the security points in SUPPORTED_FLAGS allow the given type.
        if (!AppConfig.hasSecurityPoints(SUPPORTED_FLAGS, type)) {
            return null;
        }
        return makeIntentForCsn(context, contactCsn);
    }

    private String getDurationText(Appointment appointment) {
        String durationValue = null;
        // Returns null unless the duration may be shown, the visit is neither a surgery nor
        // on-demand, and the duration is positive. Example: 45 gives the duration format filled
        // with "45", while 0 gives null.
        if (appointment.canDisplayDuration() && !appointment.isSurgery() && !appointment.isOnDemandVisit()) {
            int duration = appointment.getDuration();
            if (duration > 0) {
                durationValue = getString(R.string.wp_futureappointmenttime_duration, Integer.toString(duration));
            }
        }

        return durationValue;
    }

    private void showCopayQuestion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes goes to bill payment and No only closes the dialog.
        builder.setMessage(getString(R.string.wp_futureappointment_copayworkquestion))
                .setPositiveButton(R.string.wp_futureappointment_copaypopupyes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startBillPaymentActivity();
                    }
                }).setNegativeButton(R.string.wp_futureappointment_copaypopupno, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setTitle(R.string.wp_futureappointment_copayworkquestiontitle);
        builder.create().show();
    }

    private void startBillPaymentActivity() {
        // Start the activity.
        Intent intent = new Intent(FutureAppointmentActivity.this, BillPaymentActivity.class);
        // The payment screen is given the visit-payment source and the appointment. Request code
        // 11 brings back CopayPaymentMade, which marks the copay authorized and refreshes.
        intent.putExtra("PaymentContext", BillingMode.Source.VISIT_PAYMENT.ordinal());
        intent.putExtra("SelectedAppt", currentAppointment);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onCancelConfirmed() {
        // If there's a task pending, stop it and show the video button.
        if (videoTask != null) {
            videoTask.cancel(true);
            videoTask = null;
        }

        // End the call if one had been started.
        if (initVideoResponse != null && initVideoResponse.canStartVisit()) {
            VideoService.endVideoVisit(this, initVideoResponse.getConferenceId(), currentAppointment.getDateText(), new ServiceCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(ServiceError error) {
                }
            });
        }

        resetVideoButton();

        // isStopped is cleared so later replies are handled again.
        isStopped = false;

        if (finishOnCancel) {
            finish();
        }
    }

    @Override
    protected void onRestarted() {
        // A reply that arrived while isStopped was true is still in initVideoResponse and is
        // processed now; videoTask is cleared first so the flow no longer counts as pending.
        isStopped = false;

        if (initVideoResponse != null) {
            videoTask = null;
            handleInitVideoResponse();
            resetVideoButton();
        }

        finishOnCancel = false;
    }

    @Override
    protected void onCancelDismissed() {
        // Declining the cancel dialog resumes like a restart and processes any held reply.
        onRestarted();
    }

    @Override
    public void onBackPressed() {
        // If vidyo init is running, give them a warning before killing the app
        if (videoTask != null) {
            isStopped = true;
            showConfirmationDialog(R.string.wp_futureappointment_cancelvideotext, R.string.wp_futureappointment_cancelvideotitle, R.string.wp_futureappointment_cancelvideoyes, R.string.wp_futureappointment_cancelvideono);
        }
        // Nothing is running, do default actions (kill the activity)
        else {
            super.onBackPressed();
        }
    }

    /**
     * Processes the response from the InitVideoVisit call. Determines which of the following actions should occur:
     * <ul>
     *     <li>Show the Vidyo visit.</li>
     *     <li>Inform the user that their eCheck-in is incomplete.</li>
     *     <li>Inform the user that they can't join the visit because the patient is connected elsewhere.</li>
     *     <li>Inform the user that the virtual conference is full so they can't join the visit.</li>
     *     <li>Inform the user that besides a case where the conference is full, they can't join the visit because of an error.</li>
     * </ul>
     */
    private void handleInitVideoResponse() {
        // Show the Vidyo visit.
        if (initVideoResponse.canStartVisit()) {
            // A startable visit clears any earlier conference-full labels before launching the
            // visit screen with request code 12. Its result comes back to
            // onActivityResultReceived.
            if (conferenceFull) {
                conferenceFull = false;
                setVideoLabels(false);
            }

            // System.gc only requests a garbage collection before the visit screen starts.
            System.gc();

            startActivityForResult(VidyoVisitActivity.makeIntent(this, currentAppointment, initVideoResponse), 12);

        } else if (currentAppointment.isCanJoinVideoVisit() || initVideoResponse.hasError()) {
            VideoError.Type errorType = initVideoResponse.getError().getType();
            //This error is returned if the patient is currently connected to a video visit.
            if (errorType == VideoError.Type.PatientAlreadyConnected) {
                showAlert(R.string.wp_videovisit_alreadyconnected_msg, R.string.wp_videovisit_errortitle, false);

            } else if (initVideoResponse.getStatus() == InitVideoResponse.Status.CONFERENCE_FULL) {
                    // If the conference is full, update the labels and display the alert.
                    setVideoLabels(true);
                    showConferenceFullAlert(getString(R.string.wp_futureappointment_conferencefull_message_alert));
                    conferenceFull = true;
            } else {
                // If there are any other errors, display the error alert.
                showAlert(R.string.wp_videovisit_errormsg, R.string.wp_videovisit_errortitle, false);
            }

        } else if (initVideoResponse.getStatus() == InitVideoResponse.Status.ECHECK_IN_INCOMPLETE) {
            // If they werent allowed to take a test video because their e-checkin isn't complete, display that info.
            resetVideoButton();
            // With web apps enabled the alert offers to open check-in; otherwise it only points to
            // the website.
            if (WebAppUtil.isWebAppEnabled()) {
                showECheckInAlert(getString(R.string.wp_futureappointment_echeckin_test_done_message_alert, eCheckInTitle), true);
            } else {
                showECheckInAlert(getString(R.string.wp_futureappointment_echeckin_test_done_website_message_alert, eCheckInTitle), false);
            }
        } else if (initVideoResponse.getStatus() == InitVideoResponse.Status.CONFERENCE_FULL) {
            // If the conference is full, display the alert and update the labels.
            resetVideoButton();
            showConferenceFullAlert(getString(R.string.wp_futureappointment_conferencefull_message_alert));
            setVideoLabels(true);
            conferenceFull = true;
        } else {
            // If they were allowed to take a test video, display that info.
            showAlert(R.string.wp_futureappointment_videocheckok, R.string.wp_futureappointment_videochecktitle, false);
        }

        // Every path ends by resetting the button and dropping the reply, so the next tap starts
        // fresh.
        resetVideoButton();
        initVideoResponse = null;
    }

    private void showECheckInAlert(final String infoString, final boolean isEcheckin) {
        String btnString = getString(R.string.wp_futureappointment_goto_echeckin, eCheckInTitle);
        String declineString = getString(R.string.wp_futureappointment_notnow_echeckin);
        String title = getString(R.string.wp_futureappointment_echeckin_title, eCheckInTitle);
        // With isEcheckin true the dialog offers to open online check-in through
        // CheckInOnlineClickListener; otherwise it is a plain message.
        if (isEcheckin) {
            DialogUtil.showConfirmDialog(this, title, infoString, btnString, declineString, new CheckInOnlineClickListener());
        } else {
            DialogUtil.showMessageDialog(this, title, infoString);
        }
    }

    /**
     * Opens online check-in with request code 13, or shows a server error toast when no intent
     * could be built. Dismissing or declining does nothing.
     */
    class CheckInOnlineClickListener implements DialogUtil.ConfirmDialogCallback {
        private CheckInOnlineClickListener() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {

            Intent intent = WebCheckInOnlineActivity.makeIntent(FutureAppointmentActivity.this, currentAppointment.getCsn());
            if (intent != null) {
                startActivityForResult(intent, 13);
            } else {
                Toast.makeText(FutureAppointmentActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Convenience method to show a modal to the user with information about the conference being full.
     * @param infoString The information to display to the user.
     */
    private void showConferenceFullAlert(String infoString) {
        DialogUtil.showMessageDialog(this, getString(R.string.wp_futureappointment_conferencefull_title), infoString);
    }

    /**
     * Starts the InitVideoVisit call.
     */
    private void startVideoInit() {

        // Shows the connecting view and stores the request, so back or the button can cancel it.
        // The reply is parsed even while stopped; only its handling waits.
        connectingView.setVisibility(View.VISIBLE);

        // Execute task.
        videoTask = VideoService.initVideoVisit(this, new ServiceCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Read the InitVideoVisit response.
                initVideoResponse = XmlUtils.parseElement(response, "InitializeResponse", InitVideoResponse.class);

                // If the activity is not stopped, process the response.
                if (!isStopped) {
                    // videoTask is cleared before handling, so the flow no longer counts as
                    // pending.
                    videoTask = null;
                    handleInitVideoResponse();
                }
            }

            @Override
            public void onError(ServiceError error) {
                // Display the error alert and reset the view.
                videoTask = null;
                showError(error, false);
                resetVideoButton();
            }
        }, currentAppointment.getDateText());

    }

    private void resetVideoButton() {
        // Restores the idle state: clickable, no progress tag, no held reply, and no connecting
        // view.
        videoTestRoot.setClickable(true);
        videoButtonText.setTag(null);
        initVideoResponse = null;
        connectingView.setVisibility(View.GONE);
    }

    private void setVideoLabels(boolean fullConference) {
        // true shows the conference-full banner and the test label; false restores the default
        // banner and the begin label.
        if (fullConference) {
            videoHeaderText.setText(R.string.wp_futureappointment_conferencefull_message);
            videoButtonText.setText(R.string.wp_futureappointment_testvideo);
        } else {
            videoHeaderText.setText(R.string.wp_futureappointment_videobanner);
            videoButtonText.setText(R.string.wp_futureappointment_beginvideo);
        }
    }

    private void startReschedule() {
        // Request code 16 returns the new encrypted CSN as eCSN, which onActivityResultReceived
        // uses to refresh.
        startActivityForResult(WebSchedulingActivity.makeRescheduleIntent(this, currentAppointment.getCsn()), 16);
    }

    /**
     * Controls the logic flow of canceling an appointment.<br/>
     * If that user is able to cancel directly or request a cancellation, they are sent to the CancelAppointmentActivity.<br/>
     * Otherwise, they will be shown a modal with information on how to cancel.
     */
    private void startCancel() {
        // Check to see if the user can directly cancel or submit a cancel request.
        if (currentAppointment.isCanCancelDirect() || currentAppointment.isCancelRequestAllowed()) {

            // isDirCancel tells the cancel screen whether to cancel directly or send a request.
            // Its result returns with request code 2 and, on success, code 101.
            Intent intent = new Intent(this, CancelAppointmentActivity.class);
            intent.putExtra("appointment", currentAppointment);
            if (currentAppointment.isCanCancelDirect()) {
                intent.putExtra("isDirCancel", true);
            } else {
                intent.putExtra("isDirCancel", false);
            }
            startActivityForResult(intent, 2);

        } else {
            // Determine whether or not to show the call provider dialog.
            if (currentAppointment.getProvider() != null && currentAppointment.getProvider().getContactPhone().length() > 0) {

                // Without either cancel option, a provider contact phone lets the user call to
                // cancel. With no phone, a toast says the visit cannot be cancelled.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.wp_futureappointment_calltocancel, currentAppointment.getProvider().getContactPhone()))
                        .setPositiveButton(R.string.wp_futureappointment_makecall, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TextViewUtil.callPhoneNumber(FutureAppointmentActivity.this, currentAppointment.getProvider().getContactPhone());
                            }
                        })
                        .setNegativeButton(R.string.wp_futureappointment_donotmakecall, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setTitle("");
                builder.create().show();

            } else {

                // No phone number is available to call, so tell the user the appointment cannot be canceled.
                showToast(R.string.wp_futureappointment_cannotcancel);
            }
        }
    }

    private void showVisitGuide() {
        // The dialog fragment is retained across recreation and reports back through
        // onVisitGuideLoaded.
        PvgLoadingDialog pvgDialog = PvgLoadingDialog.newInstance();
        FragmentManager fragmentManager = getFragmentManager();
        pvgDialog.setRetainInstance(true);
        pvgDialog.show(fragmentManager, "appointments.pvgloading");
    }

    /**
     * Determines if registration status should be populated should be populated into view elements
     *
     * @return true when the appointment is confirmed and there is no pending request for cancellation.
     */
    private boolean shouldShowConfirmed(Appointment apt) {
        // A sent cancel request suppresses both confirmation states, so neither card is shown for
        // it.
        return !apt.isCancelRequestSent() && apt.getConfirmStatus() == Appointment.ConfirmStatus.Confirmed;
    }

    /**
     * Determines if confirmation status should be populated into view elements
     *
     * @return True whenever the confirmation status is Unconfirmed and there is no pending request for cancellation.
     */
    private boolean requiresConfirmation(Appointment apt) {
        // The prompt also needs a non-surgery visit and the APPTCONFIRM security point.
        return !apt.isCancelRequestSent() && !apt.isSurgery() && AppConfig.hasSecurityPoint("APPTCONFIRM")
                && apt.getConfirmStatus() == Appointment.ConfirmStatus.Unconfirmed;
    }

    private boolean canReschedule(Appointment apt) {
        // Rescheduling needs the appointment to allow it, web apps enabled and the RESCHEDULEAPPT
        // security point.
        return apt.canReschedule() && WebAppUtil.isWebAppEnabled() && AppConfig.hasSecurityPoint("RESCHEDULEAPPT");
    }

    private boolean isTimeSpecific(Appointment apt) {
        // A visit is time-specific unless its time is to be determined or it is a surgery; arrival
        // text and calendar timing depend on this.
        return !(apt.isTimeTbd() || apt.isSurgery());
    }

    private void refreshConfirmationCard() {
        // Runs after a successful confirmation. It rebinds the existing confirmation card in
        // place, removes the card when neither state applies, and sets the cancel button's
        // visibility from canCancel.
        boolean WasRegStatusPopulated = shouldShowConfirmed(currentAppointment);
        CardHolder temp = bindConfirmationCard(requiresConfirmation(currentAppointment), WasRegStatusPopulated, confirmationCard);
        if (temp == null) {
            // remove the card
            preparationRoot.removeView(confirmationCard.root);
        }
        boolean withPendingCancelRequest = AppointmentsRepository.canCancel(currentAppointment);
        cancelButton.setVisibility((withPendingCancelRequest ? View.VISIBLE : View.GONE));
    }

    /**
     * Method that controls the flow from the onClick of the test video or join video visit button.
     * The first tap checks the permissions for the CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE before calling
     * the initVideoVisit web service. If the call is running, tapping the button again offers to cancel it.
     * @param parentView View that was clicked.
     */
    private void onVideoButtonClick(View parentView) {
        // The Integer tag marks a start in progress and, with setClickable(false), blocks repeat
        // taps. resetVideoButton and setupVideoButton clear it.
        if (videoButtonText.getTag() == null) {
            videoButtonText.setTag(Integer.valueOf(1));
            videoTestRoot.setClickable(false);

            PermissionHelper.requestPermissionsWithRationale(this, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    R.string.wp_permissions_videovisit_rationale_title,
                    R.string.wp_permissions_videovisit_rationale_message,
                    PermissionHelper.RationaleMode.ALWAYS_SHOW_ERROR,
                    R.string.wp_permissions_videovisit_error_title,
                    R.string.wp_permissions_videovisit_error_message,
                    permissionCallback);
        } else if (videoTask != null) {
            // A tap while the request is pending pauses handling through isStopped and asks
            // whether to cancel.
            isStopped = true;
            showConfirmationDialog(R.string.wp_futureappointment_cancelvideotext, R.string.wp_futureappointment_cancelvideotitle, R.string.wp_futureappointment_cancelvideoyes, R.string.wp_futureappointment_cancelvideono);
        }
    }

    /*
    Called by the offer card to approve this offer
     */
    @Override
    public void onAcceptOffer(int month, final Offer offer) {
        // First, ensure user wishes to accept the offer
        OfferService.acceptOffer(this, offer, new ActionCallback() {
            @Override
            public void onConfirmed() {
                // isProcessing guards against a second accept while one is running. The cell is
                // rebound so it can show progress.
                if (!offer.isProcessing()) {
                    offer.setProcessing(true);
                    // allows for showing of progress
                    showLoading();
                    OfferCellHolder temp = (OfferCellHolder)currentOfferView.getTag();
                    bindOffer(offer, getLayoutInflater(), temp);
                }
            }
        }, new ServiceCallback<String>() {
            @Override
            public void onSuccess(String response) {
                offer.setProcessing(false);
                RespondToOfferResponse parsedResponse = XmlUtils.parseElement(response, "RespondToOfferResponse", RespondToOfferResponse.class);
                // This is used to tell the calling activity that the offer
                // has been responded to (so it can refresh the appointment in list)
                OfferUpdate response1 = new OfferUpdate();
                response1.csn = currentAppointment.getCsn();
                response1.offer = offer;
                response1.response = parsedResponse;

                // Success replaces the appointment with the one returned and repopulates. Pending
                // marks the offer and reports it. Any other result goes to handleFailure, which
                // decides by the offer's current status from the server.
                switch (parsedResponse.getResult()) {
                    case Success:
                        // This will be a full appointment object
                        currentAppointment = parsedResponse.getAppointment();
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        onOfferAccepted();
                        addResult(ResultType.OfferUpdate, response1);
                        break;
                    case Pending:
                        showAlert(R.string.wp_futureappointment_alert_respondpending_accept, R.string.wp_futureappointment_alert_respondpending_accept_title, false);
                        offer.setPending(true);
                        addResult(ResultType.OfferUpdate, response1);
                        break;
                    default:
                        handleFailure(offer, parsedResponse);
                        break;
                }

                // In every result case the loading view is hidden, the offer cell removed and
                // alerts refreshed for the selected patient.
                hideLoading();
                removeOffer(offer);
                AlertManager.getInstance().refreshPatient(FutureAppointmentActivity.this, AppConfig.getSelectedPatient());
            }

            private void handleFailure(Offer offer, RespondToOfferResponse response) {
                OfferUpdate response1 = new OfferUpdate();
                response1.csn = currentAppointment.getCsn();
                response1.offer = offer;
                response1.response = response;

                // Accepted means the offer was taken anyway and is handled like Success. Active
                // asks the user to try again. Declined rebinds the cell and reports it. Any other
                // status is stored and reported as unavailable.
                switch (response.getOfferStatus()) {
                    case Accepted:
                        currentAppointment = response.getAppointment();

                        offerRoot.removeView(currentOfferView);
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        onOfferAccepted();
                        addResult(ResultType.OfferUpdate, response1);
                        break;
                    case Active:
                        showAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    case Declined:
                        OfferCellHolder holder = (OfferCellHolder)currentOfferView.getTag();
                        bindOffer(offer, getLayoutInflater(), holder);
                        offer.setStatus(Offer.OfferStatus.Declined);
                        addResult(ResultType.OfferUpdate, response1);
                        showAlert(R.string.wp_futureappointment_alert_respondfail_alreadydeclined, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                    default:
                        offer.setStatus(response.getOfferStatus());
                        showAlert(R.string.wp_futureappointment_alert_respondfail_unavailable, R.string.wp_futureappointment_alert_respondfail_title, false);
                        break;
                }

                AlertManager.getInstance().refreshPatient(FutureAppointmentActivity.this, AppConfig.getSelectedPatient());
            }

            @Override
            public void onError(ServiceError error) {
                // On a network error the offer stays as it was, but processing ends, so it can be
                // tried again.
                offer.setProcessing(false);
                hideLoading();
                showAlert(R.string.wp_futureappointment_alert_respondfail_tryagain, R.string.wp_futureappointment_alert_respondfail_title, false);
            }
        });
    }

    /**
     * Shows alert and repopulates the views since the offer has been accepted.
     */
    private void onOfferAccepted() {
        // Show special offer accepted alert.
        String appointmentDate = DateUtil.formatDate(this, currentAppointment.getDateTime(), DateUtil.DateFormat.FULL, currentAppointment.getTimeZone());
        // The success message formats both date and time in the appointment's own time zone.
        String appointmentTime = DateUtil.formatForTimeZone(this, currentAppointment.getDateTime(), DateUtil.DateFormat.TIME, currentAppointment.getTimeZone());
        String message = getString(R.string.wp_futureappointment_alert_offersuccess, appointmentDate, appointmentTime);
        showMessage(message, getString(R.string.wp_futureappointment_alert_offersuccess_title), false);

        // Clear the cards and populate them again.
        clearCards();
        // viewsPopulated is cleared before repopulating, so it is false for the duration of the
        // rebuild.
        viewsPopulated = false;
        populateViews();
    }

    /*
    Called by the offer card to decline this offer
     */
    @Override
    public void onDeclineOffer(int month, final Offer offer) {
        // First, ensure user wishes to decline the offer
        OfferService.declineOffer(this, offer, new ActionCallback() {
            @Override
            public void onConfirmed() {
                // Unlike accept, decline does not show the loading view; only the offer cell is
                // rebound to show progress.
                if (!offer.isProcessing()) {
                    offer.setProcessing(true);
                    // allows for showing of progress
                    OfferCellHolder temp = (OfferCellHolder)currentOfferView.getTag();
                    bindOffer(offer, getLayoutInflater(), temp);
                }
            }
        }, new ServiceCallback<String>() {
            @Override
            public void onSuccess(String response) {
                offer.setProcessing(false);
                RespondToOfferResponse parsedResponse = XmlUtils.parseElement(response, "RespondToOfferResponse", RespondToOfferResponse.class);
                OfferUpdate response1 = new OfferUpdate();
                response1.csn = currentAppointment.getCsn();
                response1.offer = offer;
                response1.response = parsedResponse;

                // Success removes the offer and shows the wait-list cell again, rebinding it to
                // the current appointment. Pending also removes it. Failure defers to
                // handleFailure. Other results change nothing except the alert refresh.
                switch (parsedResponse.getResult()) {
                    case Failure:
                        handleFailure(parsedResponse, response1);
                        break;
                    case Pending:
                        showAlert(R.string.wp_futureappointment_alert_respondpending_decline, R.string.wp_futureappointment_alert_respondpending_decline_title, false);
                        offer.setPending(true);
                        removeOffer(offer);
                        addResult(ResultType.OfferUpdate, response1);
                        break;
                    case Success:
                        offer.setStatus(Offer.OfferStatus.Declined);
                        removeOffer(offer);
                        addResult(ResultType.OfferUpdate, response1);
                        if (waitListCell != null) {
                            waitListCell.setVisibility(View.VISIBLE);
                            bindWaitList(currentAppointment, waitListCell);
                        }
                        break;
                    default:
                        break;
                }

                AlertManager.getInstance().refreshPatient(FutureAppointmentActivity.this, AppConfig.getSelectedPatient());
            }

            private void handleFailure(RespondToOfferResponse parsedResponse, OfferUpdate response1) {

                // The offer status from the server is used to refresh the UI
                offer.setStatus(parsedResponse.getOfferStatus());
                switch (parsedResponse.getOfferStatus()) {
                    case Accepted:
                        offer.setStatus(Offer.OfferStatus.Accepted);
                        OfferCellHolder holder = (OfferCellHolder)currentOfferView.getTag();
                        bindOffer(offer, getLayoutInflater(), holder);

                        showAlert(R.string.wp_futureappointment_alert_respondfail_accepted, R.string.wp_futureappointment_alert_respondfail_accepted_title, false);
                        break;
                    case Active:
                        showToast(R.string.wp_futureappointment_alert_respondfail_tryagain);
                        break;
                    default:
                        offer.setStatus(parsedResponse.getOfferStatus());
                        removeOffer(offer);
                        addResult(ResultType.OfferUpdate, response1);
                        break;
                }
                AlertManager.getInstance().refreshPatient(FutureAppointmentActivity.this, AppConfig.getSelectedPatient());
            }

            @Override
            public void onError(ServiceError error) {
                // On error processing ends, so the user can try the decline again.
                showError(error, false);
                offer.setProcessing(false);
            }
        });
    }

    /**
     * Removes the offer view, and the offer from the wait list if not active.
     */
    private void removeOffer(Offer offer) {

        // The view is always removed, but the offer leaves the wait list only when it is no longer
        // Active.
        removeOfferView();
        if (offer.getStatus() != Offer.OfferStatus.Active) {
            OfferService.removeOffer(offer);
        }
    }

    /**
     * Remove the offer view.
     */
    private void removeOfferView() {
        // Remove the offer view.
        if (currentOfferView != null) {
            offerRoot.removeView(currentOfferView);
        }
        // Cleared even when no view existed, so later callbacks see no offer cell.
        currentOfferView = null;
    }

    /**
     * Rebuilds the activity result from all results so far on every call, so the latest call
     * always sets the complete set.
     */
    public void addResult(ResultType code, Parcelable data) {
        if (resultFlags == null) {
            resultFlags = new HashSet<>(3);
        }
        if (resultKeys == null) {
            resultKeys = new ArrayList<>(3);
            resultValues = new ArrayList<>(3);
        }

        // A result type that was already added replaces its data.
        int index;
        // A repeated type keeps its single flag and key and only replaces the data at its key's
        // position, so each type appears once.
        if (resultFlags.contains(code.getFlag())) {
            index = resultKeys.indexOf(code.getKey());
            resultValues.set(index, data);
        } else {
            resultFlags.add(code.getFlag());
            resultKeys.add(code.getKey());
            resultValues.add(data);
        }

        // The code starts at 1 and adds each flag. Example: ConfirmAppt (2) and Copay (4) give 7,
        // and fromResultCode subtracts 1 and finds both. Any code with a flag is at least 2, so it
        // is never 0 or -1.
        int endCode = 1;
        for (int i : resultFlags) {
            endCode += i;
        }

        // Both lists go in as extras, and getResultData pairs them back by index.
        Intent intent = new Intent();
        intent.putExtra(c_result_data_keys, resultKeys);
        intent.putExtra(c_result_data_values, resultValues);
        setResult(endCode, intent);
    }

    /**
     * Returns the data for the given result type. This can be cast to the appropriate type depending
     * on the ResultType as follows:<br/>
     * 1. CancelAppt -> Bundle<br/>
     * 2. OfferUpdate -> OfferUpdate<br/>
     * 3. CheckInOnlineUpdate -> Appointment<br/>
     * 4. ConfirmAppt -> Appointment<br/>
     * 5. Reschedule -> Appointment<br/>
     * @param type ResultType the type to retrieve the data for.
     * @param resultIntent Intent returned on the onActivityResult method.
     * @return The Parcelable returned by the Intent, or null if nothing was found.
     */
    public static Parcelable getResultData(ResultType type, Intent resultIntent){
        // Finds the type's key in the returned keys and takes the value at the same index.
        // Example: keys [offerupdate, confirmappt] and type ConfirmAppt give index 1, so the
        // second value is returned. Returns null when the key list is missing, empty or lacks the
        // key.
        ArrayList<String> returnedKeys = resultIntent.getExtras().getStringArrayList(c_result_data_keys);
        if (returnedKeys != null && returnedKeys.size() > 0) {
            int index = returnedKeys.indexOf(type.getKey());
            if (index > -1) {
                return resultIntent.getExtras().getParcelableArrayList(c_result_data_values).get(index);
            }
        }
        return null;
    }

    /**
     * Builds the details for a calendar event and add the event to the patient's native calendar.
     */
    private void addToCalendar(Appointment appointment, boolean fullDetail) {

        // Use the arrival time if it is available.
        Date startTime = appointment.getArrivalDateTime();
        // The start uses the arrival time when it is known and the visit is time-specific;
        // otherwise it uses the appointment time.
        boolean isTimeSpecific = isTimeSpecific(appointment);
        if (startTime == null || !isTimeSpecific) {
            startTime = appointment.getDateTime();
        }

        // Get the time zone info
        TimeZone timeZone = appointment.getTimeZone();
        long startTimeMillis;
        // Visits without a specific time start at midnight in the appointment's zone and are
        // marked all-day below.
        if (isTimeSpecific) {
            startTimeMillis = startTime.getTime();
        } else {
            // Without a specific time, set the event for midnight in the context of the time zone.
            startTimeMillis = DateUtil.getStartOfDayMillis(startTime, timeZone);
        }

        // If the duration can be displayed, then use it.
        int duration = 0;
        // The duration stays 0 unless it may be displayed, and a duration of 0 adds no end time.
        if (appointment.canDisplayDuration()) {
            duration = appointment.getDuration();
        }

        // Build the description bits.
        StringBuilder descBuilder = new StringBuilder();

        // Include the arrival time.
        String arrivalTimeString = getArrivalAdvisory(appointment);
        // The description starts with the arrival advisory line when there is one.
        if (!StringUtils.isNullOrWhiteSpace(arrivalTimeString)) {
            descBuilder.append(arrivalTimeString).append("\n");
        }

        // If we have the time, then show it.
        String appointmentTimeString = null;
        // Time-specific visits show their clock time; surgeries show an am or pm phrase instead,
        // and both get the zone text added below.
        if (isTimeSpecific) {
            // For telemedicine appts, use the local timezone. Otherwise use the TimeZone from the appointment.
            TimeZone calendarTimeZone = (appointment.isTelemedicine()) ? TimeZone.getDefault() : appointment.getTimeZone();
            appointmentTimeString = DateUtil.formatForTimeZone(this, appointment.getDateTime(), DateUtil.DateFormat.TIME, calendarTimeZone);
        } else if (appointment.isSurgery() && !appointment.getSurgeryTimeOfDay().isEmpty()) {
            // Surgeries just use "am" or "pm" instead of times.
            String surgTimeOfDay = appointment.getSurgeryTimeOfDay();
            if (surgTimeOfDay.contains("am")) {
                appointmentTimeString = getString(R.string.wp_futureappointment_amsurgery);
            } else if (surgTimeOfDay.contains("pm")) {
                appointmentTimeString = getString(R.string.wp_futureappointment_pmsurgery);
            }
        }

        // Build the appointment time line with the time zone.
        if (!StringUtils.isNullOrWhiteSpace(appointmentTimeString)) {
            String timeZoneString = AppointmentsRepository.getTimeZoneText(appointment, appointment.getDateTime());
            String timeWithTimeZone = getString(R.string.wp_futureappointmenttime_timetimezone, appointmentTimeString, timeZoneString);
            descBuilder.append(getString(R.string.wp_futureappointment_appointmenttime, timeWithTimeZone));
        }

        // Build the title we are going to use.
        String title;
        String location = "";

        // Full detail adds the provider, location, arrival location, department phone for
        // non-telemedicine visits and the patient instructions. The summary uses a generic title
        // and a single line with the brand name.
        if (fullDetail) {
            Provider provider = appointment.getProvider();
            Department department = null;

            String providerName = "";
            if (provider != null) {
                providerName = provider.getName();
                department = provider.getDepartment();
            }

            // When a proxy is selected, the title also names the selected patient.
            title = AppConfig.isProxySelected() ?
                    getString(R.string.wp_futureappointment_event_title_proxy, appointment.getCategoryName(), providerName, AppConfig.getSelectedPatient().getName()) :
                    getString(R.string.wp_futureappointment_event_title, appointment.getCategoryName(), providerName);

            // Set the location if it's available.
            if (appointment.isVideoAvailable() || department == null) {
                location = "";
            } else {
                location = department.getLocationName();
                String arrivalLocation = department.getArrivalLocation();

                if (!StringUtils.isNullOrWhiteSpace(arrivalLocation)) {
                    if (descBuilder.length() > 0) {
                        descBuilder.append("\n");
                    }
                    descBuilder.append(getString(R.string.wp_futureappointment_event_description_arrival_location, arrivalLocation));
                }
            }

            // Add the phone number - if available.
            String phoneNumber = "";
            if (department != null) {
                phoneNumber = department.getPhone();
            }

            if (!appointment.isTelemedicine() && !StringUtils.isNullOrWhiteSpace(phoneNumber)) {
                // Each added section is preceded by a newline only when the description already
                // has text.
                if (descBuilder.length() > 0) {
                    descBuilder.append("\n");
                }
                descBuilder.append(getString(R.string.wp_futureappointment_event_description_phone, phoneNumber));
            }

            if (descBuilder.length() > 0) {
                descBuilder.append("\n");
            }
            descBuilder.append(appointment.getPatientInstruction());
        } else {
            title = getString(R.string.wp_futureappointment_event_title_lowdetail);
            if (descBuilder.length() > 0) {
                descBuilder.append("\n");
            }
            descBuilder.append(getString(R.string.wp_futureappointment_event_description_lowdetail, ThemeColors.getBrandName()));
        }

        // Create the intent.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // ACTION_EDIT on the event MIME type opens a calendar app's new-event editor, prefilled
        // with these extras.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, descBuilder.toString());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMillis);

        // Also pass the start and end/duration extras using the old strings, in case the user is using
        // an older calendar app.
        intent.putExtra(CalendarContract.Events.DTSTART, startTimeMillis);

        if (!isTimeSpecific) {
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);

        } else if (duration > 0) {
            // The end time can use the original time.
            long endTimeMillis = appointment.getDateTime().getTime() + duration * 60 * 1000;
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMillis);

            // Pass the end time extra with the old string.
            intent.putExtra(CalendarContract.Events.DTEND, endTimeMillis);
            intent.putExtra(CalendarContract.Events.DURATION, duration);
        }

        // If there's a time zone, then pass it along.
        if (timeZone != null) {
            // The appointment's zone ID is passed even for telemedicine visits when it exists.
            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
        }

        // If there's a location, set it.
        if (!StringUtils.isNullOrWhiteSpace(location)) {
            // The location is set only for full-detail events with a department name.
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }

        // See if we have support for adding events with details.
        if (TextViewUtil.canHandleIntent(this, intent)) {
            // Launch the activity.
            startActivity(intent);
        } else {
            // It does not support events, so tell the user to set one up.
            showToast(R.string.wp_futureappointment_alert_nocalendar_message);
        }
    }

    /**
     * Reports the request for the appointment details.
     */
    public void logDetailsRequest() {
        // loadData calls this only on its no-fetch path.
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.AppointmentDetails, AuditUtil.CommandActionType.Get, "future appointment details"));
    }

    /**
     * Removes all of the appointment cards.
     */
    private void clearCards() {
        // Empties every container the populate methods add to and hides the barcode card and
        // preparation header, so the next pass starts blank.
        offerRoot.removeAllViews();
        barcodeCard.setVisibility(View.GONE);
        barcodeRoot.removeAllViews();
        timeRoot.removeAllViews();
        providerRoot.removeAllViews();
        preparationRoot.removeAllViews();
        // Hide the preparation step header view.
        preparationHeader.setVisibility(View.GONE);
    }

    /**
     * Controls whether the "Add To Calendar" option should be displayed or not.
     *
     * @param appointment the {@link Appointment}
     * @return Whether to show or hide the option.
     */
    private boolean canAddToCalendar(Appointment appointment) {
        // Always returns true, so in bindTimeCell only the on-demand check can hide the
        // add-to-calendar option.
        return true;
    }

    /**
     * Called when the user chooses to stay on the wait list; no action is needed.
     */
    private void onStayOnWaitList() {
    }
}
