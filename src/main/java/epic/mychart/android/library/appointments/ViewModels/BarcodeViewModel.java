package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText.StringProvider;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

/**
 * The view model for the Appointment Card Barcode Cell that displays larger barcode in the Future Appointments Detail view.
 */
public class BarcodeViewModel implements AppointmentCellViewModel{
  /**
   * The value of this item is a DisplayText representing the barcode section title.
   */
  public final PEChangeObservable<DisplayText> barcodeSection = new PEChangeObservable<>(null);
  /**
   * The value of this item is a DisplayText (LiteralText) representing the barcode key text.
   */
  public final PEChangeObservable<DisplayText> checkInTime = new PEChangeObservable<>(null);
  /**
   * The value of this item is a {@link Bitmap} representing the barcode image.
   */
  public final PEChangeObservable<Bitmap> locationName = new PEChangeObservable<>(null);
  /**
   * The value of this item is a {@link Boolean} that represents the state of arrival monitoring.
   */
  public final PEChangeObservable<Boolean> arrivalMonitoringEnabled = new PEChangeObservable<>(true);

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
    // When no barcode can be shown, every observable keeps its previous value instead of being
    // cleared.
    if(!canShowBarcode(holder)) {
      return;
    }

    final Appointment appointment = holder.appointment;

    // The header is built lazily, so it resolves against whichever Context is passed in later
    // rather than one captured now.
    StringProvider providerStr = new StringProvider() {
      @Override
      public String provide(Context context) {
        String detailHeaderText =
                context.getString(R.string.wp_appointment_barcode_section_title_help_text);

        String title = AppointmentDisplayManager.getEcheckinTitle(context, appointment);

        // An uncompleted eCheck-in message goes after the help text, and a completed one goes
        // before it. Any other status shows the help text alone.
        if (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed && AppointmentDisplayManager.canCheckInForAppointment(appointment)) {
          String uncompletedMessage = context.getString(R.string.wp_appointment_barcode_section_title_echeckin_uncompleted, title);
          detailHeaderText = detailHeaderText + "\n" + uncompletedMessage;
        } else if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
          String completedMessage = context.getString(R.string.wp_appointment_barcode_section_title_echeckin_completed, title);
          detailHeaderText = completedMessage + "\n" + detailHeaderText;
        }
        return detailHeaderText;
      }
    };

    barcodeSection.setValue(new StringProviderText(providerStr));

    // For an appointment with components, the first component that has a barcode value supplies
    // the key (checkInTime) and the bitmap (locationName). If no component has one, both are
    // cleared.
    if (appointment.hasComponentAppointments()) {
      boolean barcodeFound = false;
      for (Appointment a : appointment.getComponentAppointments()) {
        if(AppointmentDisplayManager.hasBarcodeValue(a)) {
          barcodeFound = true;
          checkInTime.setValue(new LiteralText(a.getBarcodeKey()));
          locationName.setValue(a.getBarcodeBitmap());
          break;
        }
      }
      if (!barcodeFound) {
        checkInTime.setValue(null);
        locationName.setValue(null);
      }
    } else {
      checkInTime.setValue(new LiteralText(appointment.getBarcodeKey()));
      locationName.setValue(appointment.getBarcodeBitmap());
    }

    MonitoredForArrivalAppointment mfadA = new MonitoredForArrivalAppointment(appointment, 0);
    // Arrival monitoring is reported as enabled only while the appointment is outside its arrival
    // window.
    boolean arrivalMonitoringEnabled = !mfadA.isInArrivalWindow();
    this.arrivalMonitoringEnabled.setValue(arrivalMonitoringEnabled);
  }

  /**
   * This also decides whether update does any work.
   */
  public static boolean canShowBarcode(@NonNull AppointmentHolder holder) {
    return AppointmentDisplayManager.hasBarcode(holder.appointment);
  }
}
