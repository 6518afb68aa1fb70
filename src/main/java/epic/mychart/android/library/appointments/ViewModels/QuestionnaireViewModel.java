package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public class QuestionnaireViewModel extends FutureDetailItemViewModel {

    /**
     * An interface that describes a class capable of handling different types of questionnaire events.
     */
    public interface QuestionnaireListener {
        /**
         * Raised when a questionnaire identifier is available.
         * @param url The questionnaire identifier
         * @param organizationInfo The organization that the questionnaire is associated with. May be null.
         */
        void onLinkSelected(String url, OrganizationInfo organizationInfo);

        /**
         * Raised when no single questionnaire identifier is available for an appointment with component appointments.
         * @param appointment The appointment to populate. Guaranteed to have component appointments.
         */
        void onAppointmentSelected(Appointment appointment);
    }

    private QuestionnaireListener listener;

    private String url;
    private Appointment appointment;
    private OrganizationInfo organization;

    /**
     * With component appointments, a link is set only when splitting yields exactly one
     * appointment; otherwise url stays null and the whole appointment is kept for
     * onAppointmentSelected.
     */
    public QuestionnaireViewModel(@NonNull Appointment appointment, QuestionnaireListener listener, boolean useTypeDisplay) {
        this.listener = listener;
        initDefaultButton();
        if (useTypeDisplay) {
            setPrimaryText(appointment.getTypeDisplay());
        } else {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_questionnaires_header_title));
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_questionnaires_details_message));
        }

        if (appointment.hasComponentAppointments()) {
            this.appointment = appointment;

            AppointmentGroup.AppointmentSplitResult result = AppointmentGroup.AppointmentSplitResult.of(appointment);
            if (result.getAppointments().size() == 1) {
                Appointment singleAppt = result.getAppointments().get(0);
                url = singleAppt.getCsn();
                // The organization comes from the single split appointment, matching the link.
                organization = singleAppt.getOrganizationInfo();
            }
        } else {
            url = appointment.getCsn();
            organization = appointment.getOrganizationInfo();
        }
    }

    /**
     * The surgical variant keeps no appointment, so a blank CSN means the button does nothing.
     */
    public QuestionnaireViewModel(@NonNull final SurgicalCase surgicalCase, QuestionnaireListener listener) {
        this.listener = listener;
        initDefaultButton();
        setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_questionnaires_header_title));
        final Date date = surgicalCase.getDate();
        if (date != null) {
            // The date is formatted when the text is resolved, since a Context is needed to format
            // it; without a date there is no secondary text.
            setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(R.string.wp_appointment_surgical_questionnaire_details,
                            DateUtil.formatDateOfType(context, date, DateUtil.DateFormatType.LONG_WITHOUT_YEAR));
                }
            }));
        }
        url = surgicalCase.getCsn();
    }

    private void initDefaultButton() {
        setButton(new IconTextButtonViewModel(
                new DisplayText.FormattedText(R.string.wp_future_appointment_answer_questionnaires_button_title),
                R.drawable.wp_icon_questionnaire));
    }

    /**
     * Raised when the button is clicked, to forward to the 'listener' if available.
     */
    public void onButtonClicked() {
        if (listener == null) return;
        // A non-blank link takes priority; the appointment fallback is used only when no single
        // link was found, and clicks do nothing without a listener.
        if (!StringUtils.isNullOrWhiteSpace(url)) {
            listener.onLinkSelected(url, organization);
        } else if (appointment != null) {
            listener.onAppointmentSelected(appointment);
        }
    }
}
