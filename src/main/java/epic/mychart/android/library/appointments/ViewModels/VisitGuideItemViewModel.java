package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;

/**
 * Class for storing data used to populate the link to view a visit guide for an appointment.
 */
public class VisitGuideItemViewModel implements AppointmentBannerListener {

  /**
   * Interface for listening to events from the Visit Guide Item View Model.
   */
  public interface VisitGuideItemListener {
    void onVisitGuideClicked();
  }

  private VisitGuideItemListener listener;

  private DisplayText visitGuideText;

  /**
   * Notifies this view model's listener that the visit guide item was clicked.
   */
  public void onClicked() {
    if (listener == null) {
      return;
    }

    listener.onVisitGuideClicked();
  }

  /**
   * Sets the {@link DisplayText} representing the visit guide label text.
   */
  public void setVisitGuideText(DisplayText visitGuideText) {
    this.visitGuideText = visitGuideText;
  }

  /**
   * Gets the visit guide label text.
   */
  public String getVisitGuideLabel(Context context) {
    // This returns null only if setVisitGuideText was given null, because the constructor always
    // sets a default label.
    if (visitGuideText == null) {
      return null;
    }

    return visitGuideText.resolveString(context);
  }

  /**
   * Creates a Visit Guide Item View Model.
   */
  public VisitGuideItemViewModel(@Nullable VisitGuideItemListener listener) {
    this.listener = listener;

    // This is the default label, and a later setVisitGuideText call replaces it.
    setVisitGuideText(new FormattedText(R.string.wp_appointments_list_view_visit_guide_label));
  }
}
