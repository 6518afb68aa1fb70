package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;

/**
 * The view model for the Cancelled Appointment Cell that displays cancellation text for an Appointment cancellation request.
 */
public class CancelledViewModel implements AppointmentCellViewModel{
  /**
   * The value of this item is a DisplayText (LiteralText or FormattedText) representing the prompt for cancelling the appointment.
   */
  public final PEChangeObservable<DisplayText> cancellationPrompt = new PEChangeObservable<>(null);

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTarget(Object target) {

  }

  /**
   * Refresh all the data in this view model.
   */
  @Override
  public void update(@NonNull AppointmentHolder holder) {
    // When a cancellation can't be requested, the prompt keeps its previous value rather than
    // being reset.
    if(!canRequestCancellation(holder)) {
      return;
    }

    cancellationPrompt.setValue(new FormattedText(R.string.wp_appointment_cancellation_request_prompt));
  }

  /**
   * This is true only when a cancel request has already been sent. Upcoming admissions never show
   * the prompt.
   */
  public static boolean canRequestCancellation(@NonNull AppointmentHolder holder) {
    Appointment appointment = holder.appointment;
    if(appointment.isUpcomingAdmissionType()) {
      return false;
    }
    return appointment.isCancelRequestSent();
  }
}
