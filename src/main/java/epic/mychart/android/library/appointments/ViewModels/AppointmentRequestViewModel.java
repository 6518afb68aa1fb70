/*
 * Describes one row of the appointment-requests section in one of two forms: a summary row built
 * from a count of further requests, or a row for a single AppointmentRequest. Each constructor
 * builds only the DisplayText providers its form needs, and only those whose source value is
 * non-empty. The getters resolve those providers against a Context and return null for any that
 * was not built. Taps and dismissals go to the listener given at construction, if there is one.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Description: ViewModel for an appointment request
 */
public class AppointmentRequestViewModel implements AppointmentBannerListener {

    public interface Listener {
        void onRequestSelected(@NonNull AppointmentRequest request);
        void onDismissed();
    }

    /**
     * True only for a summary row built with a positive count; the single-request constructor
     * leaves it false.
     */
    private Boolean enabled = false;
    private Listener listener;
    private AppointmentRequest request;
    private DisplayText status;
    private DisplayText phoneInstructions;
    private DisplayText actionInstructions;
    private DisplayText actionDetails;
    private DisplayText pendingLabel;
    private DisplayText submittedDate;
    private DisplayText scheduleText;

    public AppointmentRequestViewModel(int requestCount, Listener listener) {
        // A count of 0 or less returns before anything is stored. That leaves enabled false,
        // listener null and every text null, so notifyDismissed and notifyRequestSelected then do
        // nothing.
        if (requestCount <= 0)
            return;

        enabled = true;
        this.listener = listener;

        scheduleText = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                // The plural form follows requestCount, so a count of 1 and a count of 5 can get
                // different wording.
                return context.getResources().getQuantityString(R.plurals.wp_appointments_list_appointment_requests_schedule_text, requestCount);
            }
        });
    }

    public AppointmentRequestViewModel(@NonNull AppointmentRequest request, Listener listener) {
        this.request = request;
        this.listener = listener;

        this.pendingLabel = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                // Falls back to the generic pending label when the request's name is null or
                // empty.
                if (!TextUtil.isEmpty(request.getName())) {
                    return request.getName();
                }
                return context.getString(R.string.wp_appointments_list_appointment_requests_pending_label);
            }
        });

        // The ordered date is formatted once, here, in the medium month-date-year style. If that
        // gives an empty string, no submitted-date text is built and getSubmittedDate returns
        // null.
        final String dateString = DateUtil.getDateString(request.getOrderedDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        if (!TextUtil.isEmpty(dateString)) {
            this.submittedDate = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(R.string.wp_appointments_list_appointment_requests_submitted_date_text, dateString);
                }
            });
        }

        // The status, phone and additional-actions texts are each built only when their source
        // value is non-empty at construction.
        if (!TextUtil.isEmpty(request.getStatus())) {
            this.status = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(R.string.wp_appointments_list_appointment_requests_status_text, request.getStatus());
                }
            });
        }

        if (!TextUtil.isEmpty(request.getResponsiblePhone())) {
            this.phoneInstructions = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return StringUtils.getBidiStringFromResources(context,
                            R.string.wp_appointments_list_appointment_requests_responsible_phone_instructions,
                            request.getResponsiblePhone());
                }
            });
        }

        // Both the instructions text and the details text depend only on getFdiID being non-empty;
        // neither one uses its value.
        if (!TextUtil.isEmpty(request.getFdiID())) {
            this.actionInstructions = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(R.string.wp_appointments_list_appointment_requests_additional_actions_instructions);
                }
            });
            this.actionDetails = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(R.string.wp_appointments_list_appointment_requests_additional_actions_details);
                }
            });
        }
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Without a listener, this call does nothing.
     */
    public void notifyDismissed() {
        if (listener == null)
            return;

        listener.onDismissed();
    }

    public String getPendingLabel(@NonNull Context context) {
        return pendingLabel == null ? null : pendingLabel.resolveString(context);
    }

    public AppointmentRequest getRequest() {
        return request;
    }

    public String getStatus(@NonNull Context context) {
        return status == null ? null : status.resolveString(context);
    }

    public String getSubmittedDate(@NonNull Context context) {
        return submittedDate == null ? null : submittedDate.resolveString(context);
    }

    public String getActionInstructions(@NonNull Context context) {
        return actionInstructions == null ? null : actionInstructions.resolveString(context);
    }

    public String getActionDetails(@NonNull Context context) {
        return actionDetails == null ? null : actionDetails.resolveString(context);
    }

    public String getPhoneInstructions(@NonNull Context context) {
        return phoneInstructions == null ? null : phoneInstructions.resolveString(context);
    }

    public String getScheduleText(@NonNull Context context) {
        return scheduleText == null ? null : scheduleText.resolveString(context);
    }

    /**
     * Does nothing without a listener; otherwise it passes on the request stored at construction.
     */
    public void notifyRequestSelected() {
        if (listener == null)
            return;

        listener.onRequestSelected(request);
    }
}
