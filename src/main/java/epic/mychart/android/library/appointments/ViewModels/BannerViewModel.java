package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * View model class to show simple banner with different display format
 */
public abstract class BannerViewModel {

    /**
     * Possible purpose for banner display, which acts as a formatter
     */
    public enum BannerPurpose {
        SUCCESS,
        INFORMATIONAL,
        WARNING,
        CRITICAL
    }

    /**
     * Interface for any implementer that is interested in listening to banner events
     */
    public interface BannerListener {
        /**
         * Event fired when the primary banner action was clicked
         * @param appointment - The appointment associated with the event source
         */
        void onPrimaryAction(Appointment appointment);

        /**
         * Event fired when the secondary banner action was clicked
         * @param appointment - The appointment associated with the event source
         */
        void onSecondaryAction(Appointment appointment);
    }

    public IPETheme theme;
    protected BannerListener listener;
    protected Appointment appointment;

    // region Display Objects
    public final PEChangeObservable titleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable subtitleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable visibleObservable = new PEChangeObservable<>(false);
    public final PEChangeObservable detailObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable paddingObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable marginObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable iconObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable accentColorObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable backgroundColorObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable textColorObservable = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> actionButtonBackgroundColor = new PEChangeObservable<>(null);
    public final PEChangeObservable<Integer> actionButtonTextColor = new PEChangeObservable<>(null);
    // endregion

    // region ViewModel properties
    protected DisplayText titleText = null;
    protected DisplayText subtitleText = null;
    protected DisplayText detailText = null;
    protected boolean visible = false;
    protected int padding = 0;
    protected int margin = 0;
    protected BannerPurpose purpose = null;
    protected Integer buttonColor = null;
    protected Integer buttonTextColor = null;

    // endregion

    /**
     * Sets the interface to receive banner events
     * @param observer - The listener target
     */
    public void setTarget(Object observer) {
        // An observer that does not implement BannerListener is ignored and any listener already
        // set is kept, so setListener can be handed any object.
        if (observer instanceof BannerListener) {
            listener = (BannerListener) observer;
        }
    }

    abstract public void refresh();

    /**
     * Loads the general theme attributes for the view to reference
     * @param holder - The container object that holds the appointment and any other auxiliary data
     */
    public void update(AppointmentHolder holder) {
        // Only the appointment is taken from the holder; its other auxiliary data is not read
        // here.
        bindAppointment(holder.appointment);
    }

    /**
     * Loads the general theme attributes for the view to reference
     * @param appointment - The source appointment
     */
    public void bindAppointment(Appointment appointment) {
        this.appointment = appointment;
        // The theme is looked up again on every bind, so it follows the organization that is
        // current when the bind happens.
        theme = ContextProvider.getThemeForCurrentOrganization();
    }

    /**
     * Applies the current purpose and publishes the current property values to the observables
     */
    public void pushValues() {
        // The purpose is applied before the text and layout values are pushed, so observers see
        // the icon and colors for the new purpose by the time the title changes. Nothing is
        // applied while the theme or purpose is still null.
        applyPurpose(purpose);
        titleObservable.setValue(titleText);
        subtitleObservable.setValue(subtitleText);
        visibleObservable.setValue(visible);
        detailObservable.setValue(detailText);
        paddingObservable.setValue(padding);
        marginObservable.setValue(margin);
        actionButtonBackgroundColor.setValue(buttonColor);
        actionButtonTextColor.setValue(buttonTextColor);
    }

    public void applyPurpose(BannerPurpose purpose) {
        // Determine what resources are needed for each scenario
        if(theme == null || purpose == null) {return;}
        Context context = MyChartManager.applicationContext;
        int success = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
        int informational = theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        int warning = theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
        int critical = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR);
        int successText = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_TEXT_COLOR);
        // The tint color is used both as the accent and as the text color for informational
        // banners.
        int tint = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        int blackText = context.getResources().getColor(R.color.wp_Black);
        // The text color for critical banners comes from the error text color resource, not from
        // the theme.
        int whiteText = context.getResources().getColor(R.color.wp_ErrorTextColor);
        // Apply the resources for the current purpose
        switch(purpose) {
            // Only INFORMATIONAL sets the accent color. Switching to another purpose leaves the
            // previous accent value in accentColorObservable.
            case SUCCESS:
                this.iconObservable.setValue(R.drawable.wp_icon_circle_check_outline);
                this.backgroundColorObservable.setValue(success);
                this.textColorObservable.setValue(successText);
                break;
            case INFORMATIONAL:
                this.iconObservable.setValue(R.drawable.wp_icon_info);
                this.accentColorObservable.setValue(tint);
                this.backgroundColorObservable.setValue(informational);
                this.textColorObservable.setValue(tint);
                break;
            case WARNING:
                this.iconObservable.setValue(R.drawable.announcements_alert);
                this.backgroundColorObservable.setValue(warning);
                this.textColorObservable.setValue(blackText);
                break;
            case CRITICAL:
                this.iconObservable.setValue(R.drawable.wp_abnormal);
                this.backgroundColorObservable.setValue(critical);
                this.textColorObservable.setValue(whiteText);
                break;
        }
    }
}
