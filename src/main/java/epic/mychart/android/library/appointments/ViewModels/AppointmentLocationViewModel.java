/*
 * Turns one appointment's primary provider and department into observable display fields for a
 * location card: names, address, directions and call buttons, accessibility strings and a provider
 * image. loadAppointment fills these only when hasLocation passes, and it clears the department
 * and directions fields for upcoming admissions. The map coordinates are kept privately alongside
 * the displayed text. The click handlers resolve the displayed text with a Context and pass it to
 * the LocationListener2 set through setListener or setTarget.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

public class AppointmentLocationViewModel implements AppointmentCellViewModel {

    /**
     * Each callback receives the text currently shown on the card, resolved at click time, not the
     * raw model fields.
     */
    public interface LocationListener2 {
        void onOpenMap(String department, LatLng location);

        void onCall(String phoneNumber);
    }

    /**
     * May be null, and clicks are then ignored.
     */
    private LocationListener2 listener;
    /**
     * Holds the department coordinates from the last load. It is null for admissions or when there
     * is no department, and a null value suppresses the map callback.
     */
    private LatLng location;

    public final PEChangeObservable<DisplayText> providerName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> providerLabel = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> departmentName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> appointmentDetail = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> directionsText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> appointmentTime = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> callText = new PEChangeObservable<>(null);
    public final PEChangeObservable<IProviderImageDataSource> providerImage = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> callButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> directionsButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> callAccessibilityText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> directionsAccessibilityText = new PEChangeObservable<>(null);

    /**
     * Starts as true, and no code in this class changes it.
     */
    public final PEChangeObservable<Boolean> enabled = new PEChangeObservable<>(true);

    /**
     * Admissions with surgical procedures never show a location. Otherwise a non-blank provider
     * name is enough. Failing that, non-admission appointments qualify with a non-blank department
     * name, and admissions do not. Example: an admission with zero procedures and a named provider
     * gives true, and the same admission with two procedures gives false.
     */
    public static boolean hasLocation(Appointment appointment) {

        if (appointment.isUpcomingAdmissionType() && appointment.getSurgicalProcedureCount() > 0) {
            return false;
        }

        Provider provider = appointment.getPrimaryProvider();
        if (!StringUtils.isNullOrWhiteSpace(provider == null ? null : provider.getName())) {
            return true;
        }

        if (!appointment.isUpcomingAdmissionType()) {
            Department department = appointment.getPrimaryDepartment();
            return !StringUtils.isNullOrWhiteSpace(department == null ? null : department.getName());
        }

        return false;
    }

    public void setListener(LocationListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void update(AppointmentHolder item) {
        loadAppointment(item.appointment);
    }

    public static boolean hasLocationInfo(AppointmentHolder appointmentItem){
        return hasLocation(appointmentItem.appointment);
    }

    /**
     * When hasLocation fails, this returns early without clearing anything, so fields from an
     * earlier load stay visible. Provider fields are set only when a provider exists, so a later
     * load with no provider keeps the older name and label.
     */
    public void loadAppointment(@NonNull Appointment appointment) {
        Provider provider = appointment.getPrimaryProvider();
        Department department = appointment.getPrimaryDepartment();

        if (!hasLocation(appointment)) {
            return;
        }

        if (provider != null) {
            String providerName = provider.getName();
            this.providerName.setValue(new DisplayText.LiteralText(providerName));

            // The admitting-provider label appears only for admissions that have a named provider
            // and no surgical procedures.
            if (appointment.isUpcomingAdmissionType() && !StringUtils.isNullOrWhiteSpace(providerName) && appointment.getSurgicalProcedureCount() == 0) {
                providerLabel.setValue(new DisplayText.FormattedText(R.string.wp_appointment_provider_is_admitting_provider));
            } else {
                providerLabel.setValue(null);
            }
        }

        // Admissions show provider information only, so every department, directions, detail and
        // time field and the stored coordinates are cleared.
        if (appointment.isUpcomingAdmissionType()) {
            departmentName.setValue(null);
            location = null;
            directionsText.setValue(null);
            directionsButton.setValue(null);
            directionsAccessibilityText.setValue(null);
            appointmentDetail.setValue(null);
            appointmentTime.setValue(null);
        } else {

            if (AppointmentDisplayManager.hasLocationInfo(appointment)) {
                // department.getName() is called directly, so this branch relies on the display
                // manager's hasLocationInfo check implying a non-null department.
                departmentName.setValue(new DisplayText.LiteralText(department.getName()));
            } else {
                departmentName.setValue(null);
            }
            location = department == null ? null : department.getLatLng();

            // Comes from the display manager's department-or-provider lookup. A blank result
            // removes the directions text, button and accessibility label together.
            String mapLocation = AppointmentDisplayManager.getDepartmentOrProviderName(appointment);
            if (StringUtils.isNullOrWhiteSpace(mapLocation)) {
                directionsText.setValue(null);
                directionsButton.setValue(null);
                directionsAccessibilityText.setValue(null);
            } else {
                directionsText.setValue(new DisplayText.LiteralText(mapLocation));
                // The button is offered only when the active or default patient holds the
                // DRIVINGDIRECTIONS security point, and the directions text is still shown without
                // it.
                if (ProxyUser.getActivePatientOrDefault().hasSecurityPoint("DRIVINGDIRECTIONS")) {

                    directionsButton.setValue(new IconTextButtonViewModel(
                            new DisplayText.FormattedText(R.string.wp_future_appointment_map_button_title),
                            R.drawable.wp_icon_directions));

                    // Upcoming ED visits use the visit wording for the accessibility label and
                    // others use the appointment wording. Both are formatted with the map
                    // location.
                    int textRid = R.string.wp_appointment_acc_map_button_string;
                    if (appointment.isUpcomingEd()) {
                        textRid = R.string.wp_visit_acc_map_button_string;
                    }
                    directionsAccessibilityText.setValue(new DisplayText.FormattedText(textRid, mapLocation));
                } else {
                    directionsButton.setValue(null);
                    directionsAccessibilityText.setValue(null);
                }
            }

            // appointmentTime is filled with the department name returned by the display manager.
            appointmentDetail.setValue(new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentAddress(appointment)));
            appointmentTime.setValue(new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentName(appointment)));
        }

        //Call button and accessibility
        if (AppointmentDisplayManager.hasAddress(appointment)) {
            String appointmentDisplayName = appointment.getDisplayName();
            String bidiString = StringUtils.getBidiString(appointmentDisplayName);
            callText.setValue(new DisplayText.LiteralText(bidiString));
            callButton.setValue(new IconTextButtonViewModel(
                    new DisplayText.FormattedText(R.string.wp_future_appointment_call_button_title),
                    R.drawable.wp_icon_call
            ));
            callAccessibilityText.setValue(new DisplayText.FormattedText(R.string.wp_appointment_acc_call_button_string, bidiString));
        } else {
            callText.setValue(null);
            callButton.setValue(null);
            callAccessibilityText.setValue(null);
        }

        // The provider itself becomes the image source when it can load an image; otherwise the
        // image is cleared.
        if (ProviderImageView.canLoadImage(provider)) {
            providerImage.setValue(provider);
        } else {
            providerImage.setValue(null);
        }
    }

    /**
     * Fires only when the directions text resolves to a non-blank string and coordinates exist. A
     * department without coordinates therefore shows directions text, but clicking it does
     * nothing.
     */
    public void onMapClicked(Context context) {
        DisplayText locationText = directionsText.getValue();
        if (locationText != null) {
            String s = locationText.resolveString(context);
            if (!StringUtils.isNullOrWhiteSpace(s) && this.location != null) {
                if (listener != null) {
                    listener.onOpenMap(s, this.location);
                }
            }
        }
    }

    /**
     * Passes the resolved call text, the bidi-wrapped display name, as the phoneNumber argument.
     */
    public void onCallClicked(Context context) {
        DisplayText dt = this.callText.getValue();
        if (dt != null) {
            String s = dt.resolveString(context);
            if (!StringUtils.isNullOrWhiteSpace(s)) {
                if (listener != null) {
                    listener.onCall(s);
                }
            }
        }
    }

    /**
     * Ignores objects that are not LocationListener2, whereas setListener accepts any value, null
     * included.
     */
    @Override
    public void setTarget(Object listener) {
        if (listener instanceof LocationListener2) {
            this.listener = (LocationListener2) listener;
        }
    }
}
