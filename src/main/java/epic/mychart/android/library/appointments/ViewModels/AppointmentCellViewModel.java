package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * The interface for view models of appointment cells.
 * <p>
 * The update method allows cell view holders to be populated with standardized information.
 */
public interface AppointmentCellViewModel {

  /**
   * Sets the target that the view model will respond to.
   *
   * @param target the data that a view model will respond to.
   */
  void setTarget(Object target);

  /**
   * Updates the items in the view model based on values that can be retrieved from the {@link AppointmentHolder}.
   *
   * @param holder the wrapper that contains information about the Appointment a view model needs for population.
   */
  @UiThread
  void update(@NonNull AppointmentHolder holder);

}
