/*
 * Drives the wait-list item in a future appointment's detail view: it decides whether an
 * appointment may join the wait list, fills the header, message and button for the current
 * wait-list state, and sends add or remove requests through AppointmentService. The constructor
 * builds the items and clears the loading state; each service callback clears loading, then either
 * flips the appointment's wait-list flag and rebuilds the items or forwards the error to the
 * WaitListActionListener. The appointment is held and changed in place, so any other holder of the
 * same Appointment object sees the new flag.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Handles all logic for the wait list detail item.
 */
public class WaitListDetailViewModel extends FutureDetailItemViewModel {

  public interface WaitListActionListener {
    /**
     * Called when the appointment is already on the wait list.
     */
    void onWaitListChanged();
    /**
     * Receives the response when a remove request fails.
     */
    void onWaitListError(ServiceResponse serviceResponse);
    /**
     * Receives the response when an add request fails.
     */
    void onWaitListFailed(ServiceResponse serviceResponse);
  }

  private WaitListActionListener waitListListener;
  private Appointment appointment;

  /**
   * Returns true if this appointment is a valid candidate for joining the wait list.
   *
   * @return boolean
   */
  public static boolean canJoinWaitList(Appointment appointment) {

    // Checks run in order and the first failing one rejects: external appointments need external
    // access, and appointments with components, upcoming ED visits, or an entry whose best offer
    // is still Active are excluded.
    if (appointment.isExternal() && !TextViewUtil.isExternalAccessAllowed()) {
      return false;
    }

    if (appointment.hasComponentAppointments()) {
      return false;
    }

    if (appointment.isUpcomingEd()) {
      return false;
    }

    WaitListEntry waitListEntry = appointment.getWaitListEntry();
    Offer offer = waitListEntry == null ? null : waitListEntry.getBestOffer();
    if (offer != null && offer.getStatus() == Offer.OfferStatus.Active) {
      return false;
    }

    // Beyond those, the appointment must already be on the list or be addable, and the active
    // person needs both the AUTOWAITLIST and UPDATEWAITLIST security points.
    return (appointment.isOnWaitList() || appointment.canAddToWaitList())
        && MyChartPerson.hasSecurityPoint("AUTOWAITLIST", ProxyUser.getActivePerson())
        && MyChartPerson.hasSecurityPoint("UPDATEWAITLIST", ProxyUser.getActivePerson());
  }

  public void removeFromWaitList() {
    // Without a CSN no request is sent and no listener is called.
    if (StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
      return;
    }

    updateWaitList(appointment, AppointmentService.WaitListUpdateAction.REMOVE);
  }

  public void addToWaitList() {

    // Both the AutoWaitList feature and a CSN are needed; otherwise the call silently does
    // nothing.
    if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2014.AutoWaitList) ||
        StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
      return;
    }

    if (!appointment.isOnWaitList()) {
      // We're not on the wait list at all; add
      updateWaitList(appointment, AppointmentService.WaitListUpdateAction.ADD);
    }
    else if (appointment.canAddToWaitList()) {
      // Already on the wait list but can be added again; remove the existing entry.
      updateWaitList(appointment, AppointmentService.WaitListUpdateAction.REMOVE);
    }
    else {
      // Already on the wait list; notify the listener.
      if (waitListListener != null) {
        waitListListener.onWaitListChanged();
      }
    }
  }

  /**
   * Performs an action to add or remove an appointment from the user's waitlist.
   */
  private void updateWaitList(final Appointment appointment,
                              AppointmentService.WaitListUpdateAction action) {

    // Loading starts before the request, and each of the four callbacks ends it with
    // finishLoading.
    startLoading();

    AppointmentService.updateAutoWaitList(appointment, action,
        new AppointmentService.WaitListUpdateListener() {
      @Override
      public void onAddedOrRemoved() {
        finishLoading();
        // The flag is set before rebuilding so buildWaitListItems picks the on-list header and
        // remove button.
        getAppointment(WaitListDetailViewModel.this).setIsOnWaitList(true);
        refreshItems(WaitListDetailViewModel.this, getAppointment(WaitListDetailViewModel.this));
      }

      @Override
      public void onRemoved() {
        finishLoading();
        // After a removal the flag goes false, so the rebuild shows the off-list texts only if
        // canAddToWaitList is true; otherwise the old texts stay.
        getAppointment(WaitListDetailViewModel.this).setIsOnWaitList(false);
        refreshItems(WaitListDetailViewModel.this, getAppointment(WaitListDetailViewModel.this));
      }

      @Override
      public void onRemoveError(ServiceResponse serviceResponse) {
        finishLoading();
        WaitListActionListener listener = getListener(WaitListDetailViewModel.this);
        if (listener != null) {
          listener.onWaitListError(serviceResponse);
        }
      }

      @Override
      public void onAddError(ServiceResponse serviceResponse) {
        finishLoading();
        WaitListActionListener listener = getListener(WaitListDetailViewModel.this);
        if (listener != null) {
          listener.onWaitListFailed(serviceResponse);
        }
      }
    });
  }

  public WaitListDetailViewModel(Appointment appointment,
                            WaitListActionListener waitListListener) {
    this.waitListListener = waitListListener;
    this.appointment = appointment;
    buildWaitListItems(appointment);
    // Loading is cleared here because no request is in flight when the view model is created.
    finishLoading();
    restoreState();
  }

  /**
   * Static accessors let the anonymous service listener reach this instance's fields through
   * WaitListDetailViewModel.this.
   */
  public static WaitListActionListener getListener(WaitListDetailViewModel vm) {
    return vm.waitListListener;
  }

  public static Appointment getAppointment(WaitListDetailViewModel vm) {
    return vm.appointment;
  }

  private void buildWaitListItems(Appointment appointment) {
    // The on-list case wins when both conditions hold; when neither holds nothing is set and any
    // earlier texts and button remain.
    if (appointment.isOnWaitList()) {
      setPrimaryText(new FormattedText(R.string.wp_future_appointment_on_waitlist_detail_header));
      setSecondaryText(new FormattedText(R.string.wp_future_appointment_on_waitlist_detail_message));
      setButton(new IconTextButtonViewModel(
          new FormattedText(R.string.wp_future_appointment_remove_from_wait_list_button_title),
          R.drawable.wp_icon_wait_list_remove));
    } else if (appointment.canAddToWaitList()) {
      setPrimaryText(new FormattedText(R.string.wp_future_appointment_off_waitlist_detail_header));
      setSecondaryText(new FormattedText(R.string.wp_future_appointment_off_waitlist_detail_message));
      setButton(new IconTextButtonViewModel(
          new FormattedText(R.string.wp_future_appointment_get_on_wait_list_button_title),
          R.drawable.wp_icon_wait_list_add));
    }
  }

  public static void refreshItems(WaitListDetailViewModel viewModel, Appointment appointment) {
    viewModel.buildWaitListItems(appointment);
  }
}
