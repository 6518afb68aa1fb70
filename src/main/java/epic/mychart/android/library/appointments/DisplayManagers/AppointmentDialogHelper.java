/*
 * Shows the alert and confirmation dialogs used by the appointment screens, each through a static
 * method that takes a Context. Most methods fetch prepared text from AppointmentDisplayManager or
 * string resources and pass it to DialogUtil. Methods that need a follow-up action take a
 * callback: ActionCallback, AppointmentConsumer or ChangeTypeConsumer. The dialog code invokes
 * that callback only when the user picks the matching choice. showOfferResponseDialog maps the
 * outcome of a wait-list offer reply to a title and message. It shows nothing when neither one
 * applies.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ActionCallback;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class that facilitates the creation of dialogs specific to the {@link Appointment}
 * experience.
 */
public final class AppointmentDialogHelper {
    /**
     * Shows the alert built by getVideoTooEarlyAlert, passing along how many minutes remain before
     * the appointment starts.
     */
    public static void showAppointmentDisplay(final Context context, final int minutesBeforeApptStart) {
        AppointmentDisplayManager.getVideoTooEarlyAlert(context, minutesBeforeApptStart).show(context);
    }

    /**
     * Shows the alert built by getVideoInitFailedAlert.
     */
    public static void showPrimaryDisplay(final Context context) {
        AppointmentDisplayManager.getVideoInitFailedAlert(context).show(context);
    }

    /**
     * Shows the alert built by getVideoConferenceFullAlert.
     */
    public static void showSecondaryDisplay(final Context context) {
        AppointmentDisplayManager.getVideoConferenceFullAlert(context).show(context);
    }

    /**
     * Shows the alert built by getCannotJoinVideoAlert.
     */
    public static void showOutsideWindowAlert(final Context context) {
        AppointmentDisplayManager.getCannotJoinVideoAlert(context).show(context);
    }

    /**
     * Shows the alert built by getNotAllowedToJoinVideoAlert.
     */
    public static void showRuleBlockedAlert(final Context context) {
        AppointmentDisplayManager.getNotAllowedToJoinVideoAlert(context).show(context);
    }

    /**
     * Shows the alert built by getVideoTestSucceededAlert.
     */
    public static void showQuinaryDisplay(final Context context) {
        AppointmentDisplayManager.getVideoTestSucceededAlert(context).show(context);
    }

    public static void showCancelErrorDialog(final Context context, final Appointment appt) {
        int message;
        // Upcoming ED visits get visit wording in the message; all others get appointment wording,
        // while the title is the same for both.
        if (appt.isUpcomingEd()) {
            message = R.string.wp_visit_error_cancel_alert_message;
        } else {
            message = R.string.wp_appointment_error_cancel_alert_message;
        }
        DialogUtil.showMessageDialog(context, R.string.wp_appointment_error_cancel_alert_title, message);
    }

    /**
     * Picks the text first from the response status and then, for statuses other than Pending and
     * Success, from the offer status, with accepted telling whether the user tried to accept or
     * decline. Some combinations leave both strings empty, such as Success with accepted false, or
     * offer status Accepted with accepted true, and then no dialog appears.
     */
    public static void showOfferResponseDialog(
            final Context context,
            final RespondToOfferResponse response, final boolean accepted) {
        String title = "";
        String message = "";

        switch(response.getStatus()) {
            case Pending:
                if (accepted) {
                    title = context.getString(R.string.wp_futureappointment_alert_respondpending_accept_title);
                    message = context.getString(R.string.wp_futureappointment_alert_respondpending_accept);
                } else {
                    title = context.getString(R.string.wp_futureappointment_alert_respondpending_decline_title);
                    message = context.getString(R.string.wp_futureappointment_alert_respondpending_decline);
                }
                break;

            case Success:
                if (accepted) {

                    Appointment appointment = response.getAppointment();
                    Date appointmentDate;
                    // An appointment still pending arrival reports its arrival time; otherwise the
                    // adjusted appointment time is used.
                    if (appointment.isArrivalPending()) {
                        appointmentDate = appointment.getArrivalDateTime();
                    } else {
                        appointmentDate = appointment.getAdjustedDateTime();
                    }

                    TimeZone timeZone = appointment.getAppointmentTimeZone();
                    final String dateString = DateUtil.formatDateInZone(context, appointmentDate,
                            DateUtil.DateFormatType.FULL, timeZone);
                    String timeString = DateUtil.formatDateInZone(context, appointmentDate,
                            DateUtil.DateFormatType.TIME, timeZone);
                    TimeZone deviceTimeZone = TimeZone.getDefault();
                    // The zone name is added only when the appointment's zone differs from the
                    // device zone and a non-empty name is found. For example, "10:00 AM" is
                    // combined with the name through the time-and-zone resource string.
                    if (!deviceTimeZone.equals(timeZone)) {
                        String timeZoneName = AppointmentService.getTimeZoneName(timeZone,
                                appointmentDate);
                        if (!TextUtil.isEmpty(timeZoneName)) {
                            timeString = context.getString(R.string.wp_futureappointmenttime_timetimezone, timeString, timeZoneName);
                        }
                    }
                    title = context.getString(R.string.wp_futureappointment_alert_offersuccess_title);
                    message = context.getString(R.string.wp_futureappointment_alert_offersuccess, dateString, timeString);
                }
                break;
            default:
                switch (response.getOfferStatus()) {
                    case Expired:
                        if (accepted) {
                            title = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_expired_alert_message);
                        }
                        break;
                    case Active:
                        if (accepted) {
                            title = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_title);
                            message = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_message);
                        } else {
                            title = context.getString(R.string.wp_wait_list_decline_offer_failure_alert_title);
                            message = context.getString(R.string.wp_wait_list_decline_offer_failure_alert_message);
                        }
                        break;
                    case Accepted:
                        if (!accepted) {
                            title = context.getString(R.string.wp_wait_list_offer_already_accept_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_already_accept_alert_message);
                        }
                        break;
                    case Declined:
                        if (accepted) {
                            title = context.getString(R.string.wp_wait_list_offer_already_declined_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_already_declined_alert_message);
                        }
                        break;
                    default:
                        // Any other offer status sets only the try-again message and leaves the
                        // title empty; the dialog still shows because the message is not blank.
                        message = context.getString(R.string.wp_futureappointment_alert_respondfail_tryagain);
                        break;
                }
                break;
        }

        // The check keeps empty dialogs from appearing for combinations that set neither string.
        if (!StringUtils.isNullOrWhiteSpace(title) || !StringUtils.isNullOrWhiteSpace(message)) {
            DialogUtil.showMessageDialog(context, title, message);
        }
    }

    public static void showCallToCancelDialog(final Context context, final Appointment appt) {
        final String displayName = appt.getDisplayName();
        // A blank display name means no dialog is shown at all.
        if (StringUtils.isNullOrWhiteSpace(displayName)) {
            return;
        }

        String message;
        if (appt.isUpcomingEd()) {
            message = StringUtils.getBidiStringFromResources(context, R.string.wp_visit_cancel_phone_alert_message, displayName);
        } else {
            message = StringUtils.getBidiStringFromResources(context, R.string.wp_futureappointment_calltocancel, displayName);
        }

        String positive = context.getString(R.string.wp_futureappointment_makecall);
        String negative = context.getString(R.string.wp_futureappointment_donotmakecall);
        DialogUtil.showConfirmDialog(context, null, message, positive, negative, new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onPositiveClick(final DialogInterface dialog, final int which) {
                // The display name is passed to callPhoneNumber, but only when the context is a
                // MyChartActivity; in any other context the positive button just closes the
                // dialog.
                if (context instanceof MyChartActivity) {
                    TextViewUtil.callPhoneNumber((MyChartActivity) context, displayName);
                }
            }

            @Override
            public void onNegativeClick(final DialogInterface dialog, final int which) {

            }

            @Override
            public void onDismiss(final DialogInterface dialog) {

            }
        });
    }

    /**
     * With mobile-optimized web enabled, the confirm dialog calls consumer.accept(appt) on the
     * positive button. Otherwise only an informational website message appears and the consumer is
     * never called.
     */
    public static void showEcheckinDialog(final Context context, final Appointment appt, final AppointmentConsumer consumer) {
        final String echeckinTitle = AppointmentDisplayManager.getEcheckinTitle(context, appt);
        String positive = context.getString(R.string.wp_futureappointment_goto_echeckin, echeckinTitle);
        String negative = context.getString(R.string.wp_futureappointment_notnow_echeckin);
        String title = context.getString(R.string.wp_futureappointment_echeckin_title, echeckinTitle);
        if (WebAppHelper.isMobileOptimizedWebEnabled()) {
            DialogUtil.showConfirmDialog(context, title, context.getString(R.string.wp_futureappointment_echeckin_message_alert, echeckinTitle), positive, negative, new DialogUtil.ConfirmDialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    consumer.accept(appt);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        } else {
            DialogUtil.showMessageDialog(context, title, context.getString(R.string.wp_futureappointment_echeckin_website_message_alert, echeckinTitle));
        }
    }

    /**
     * Uses the wait-list removal text. The "get off" action is the positive button and calls
     * c.onConfirmed(), while staying on the list or dismissing does nothing.
     */
    public static void showActionDialog(final Context context, final ActionCallback c) {
        AppointmentDisplayManager.WaitListRemovalAlert alertData = AppointmentDisplayManager.getWaitListRemovalAlert(context);
        DialogUtil.showConfirmDialog(
                context,
                alertData.title, alertData.message,
                alertData.getOffAction, alertData.stayOnAction,
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        c.onConfirmed();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {}

                    @Override
                    public void onDismiss(DialogInterface dialog) {}
                });

    }

    /**
     * Lists reschedule first and cancel second. The switch relies on that order, so index 0 gives
     * RESCHEDULE, 1 gives CANCEL and any other index gives NONE.
     */
    public static void showChangeAppointmentDialog(final Context context, final ChangeTypeConsumer consumer) {
        final AppointmentDisplayManager.ChangeAppointmentAlert alertData =
                AppointmentDisplayManager.getChangeAppointmentAlert(context);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(alertData.title).setItems(new String[]{alertData.rescheduleAction, alertData.cancelAction},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch(which) {
                            case 0:
                                consumer.accept(AppointmentService.ChangeAppointmentType.RESCHEDULE);
                                break;
                            case 1:
                                consumer.accept(AppointmentService.ChangeAppointmentType.CANCEL);
                                break;
                            default:
                                consumer.accept(AppointmentService.ChangeAppointmentType.NONE);
                        }
                        // The dialog is dismissed after every selection, once the consumer has
                        // been called.
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Shown when responding to a wait-list offer failed; the user may try again.
     */
    public static void showOfferError(final Context context) {
        DialogUtil.showMessageDialog(context, context.getString(R.string.wp_futureappointment_alert_respondfail_title),
                context.getString(R.string.wp_futureappointment_alert_respondfail_tryagain));
    }

    /**
     * Shows a plain message dialog from fixed scheduling-failed resources, with no callback.
     */
    public static void showSchedulingFailedDialog(final Context context) {
        String title = context.getString(R.string.wp_appointment_alert_scheduling_failed_title);
        String message = context.getString(R.string.wp_appointment_alert_scheduling_failed_message);
        DialogUtil.showMessageDialog(context, title, message);
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AppointmentDialogHelper() { }

    /**
     * Receives the appointment when the user confirms going to eCheck-in.
     */
    public interface AppointmentConsumer {
        void accept(Appointment appt);
    }

    /**
     * Receives the change type chosen from the change-appointment list.
     */
    public interface ChangeTypeConsumer {
        void accept(AppointmentService.ChangeAppointmentType changeAppointmentType);
    }
}
