package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;

import java.util.ArrayList;
import java.util.List;

/**
 * The view model for the surgical case cells of an appointment.
 */
public class CaseSectionViewModel implements AppointmentCellViewModel {
  /**
   * The value of this item is a list of Case item view models.
   */
  public final PEChangeObservable<List<SurgicalCaseViewModel>> surgicalCases = new PEChangeObservable<>(null);

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTarget(Object o) {

  }

  /**
   * Refresh all the data in this view model.
   */
  @Override
  public void update(@NonNull AppointmentHolder holder) {
    Appointment appointment = holder.appointment;
    List<SurgicalCase> cases = appointment.getSurgicalCases();
    // Unlike other cells, this clears the list when there are no cases, so cases from an earlier
    // update disappear.
    if(!hasSurgicalCases(holder) || cases == null ||  cases.size() == 0) {
      surgicalCases.setValue(null);
      return;
    }

    List<SurgicalCaseViewModel> models = new ArrayList<>();
    for (SurgicalCase surgicalCase : cases) {
      // Each case gets the parent appointment's time zone, and the view models keep the cases'
      // order.
      models.add(new SurgicalCaseViewModel(surgicalCase,appointment.getAppointmentTimeZone()));
    }
    surgicalCases.setValue(models);
  }

  public static boolean hasSurgicalCases(@NonNull AppointmentHolder holder) {
    List<SurgicalCase> cases = holder.appointment.getSurgicalCases();
    return cases != null && cases.size() > 0;
  }
}
