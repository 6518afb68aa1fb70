/*
 * Wraps one CustomFeature as a detail row with a title, details and an icon button. A click is
 * reported back to its FeatureClickListener together with the appointment's CSN/DAT context
 * parameters.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.List;

public class CustomFeatureItemViewModel extends FutureDetailItemViewModel {

    public interface FeatureClickListener {
        void onFeatureSelected(CustomFeature feature, List<ContextDictionaryItem> params);
    }

    private final Appointment appointment;
    private final CustomFeature feature;
    private FeatureClickListener listener;

    /**
     * viewed goes straight to the button. AppointmentFeaturesViewModel passes false for contextual
     * rows and derives it from the image URL for custom features.
     */
    public CustomFeatureItemViewModel(Appointment appointment, CustomFeature feature, FeatureClickListener listener, boolean viewed) {
        this.listener = listener;
        this.appointment = appointment;
        this.feature = feature;
        setPrimaryText(new DisplayText.LiteralText(feature.getTitle()));
        setSecondaryText(new DisplayText.LiteralText(feature.getDetails()));
        setButton(new IconTextButtonViewModel(new DisplayText.LiteralText(feature.getImageLabel()), feature.getIconBitmap(), viewed));
    }

    /**
     * Parameters are built at click time from the appointment and may be null when CSN or DAT is
     * blank. A null listener drops the click.
     */
    public void notifyFeatureSelected() {
        List<ContextDictionaryItem> params = AppointmentFeaturesViewModel.createFeatureParams(appointment);
        if (listener != null) {
            listener.onFeatureSelected(feature, params);
        }
    }
}
