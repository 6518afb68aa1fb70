package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Wraps an appointment for while you wait items.
 */

public class AppointmentFeaturesItem extends AppointmentBaseViewModel{
  /**
   * This adds nothing to the base class. It serves as the target type passed to while-you-wait
   * items.
   */
  public AppointmentFeaturesItem(Appointment target) {
    super(target);
  }

}
