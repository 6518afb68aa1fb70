package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText;

/**
 * The view model for the Banner that displays the status of a wait list offer.
 */
public class InactiveWaitListItemViewModel implements AppointmentBannerListener {

  /**
   * The value of this item is a {@link DisplayText} with the resolved wait list status title string.
   */
  private DisplayText waitListText;

  /**
   * Creates a view model.
   */
  public InactiveWaitListItemViewModel(final WaitListEntry entry) {
    // The text is resolved on each getWaitListText call, so it reflects the entry's state and the
    // Context at that moment, not at construction.
    waitListText = new StringProviderText(new StringProviderText.StringProvider() {
      @Override
      public String provide(Context context) {
        return AppointmentDisplayManager.getWaitListOfferStatusText(context, entry);
      }
    });
  }

  public String getWaitListText(Context context) {
    if(waitListText == null)
      return null;

    return waitListText.resolveString(context);
  }

}
