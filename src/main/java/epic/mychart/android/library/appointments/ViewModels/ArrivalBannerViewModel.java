/*
 * Turns an appointment's arrival status into the observable fields a banner view binds to:
 * visibility, tint, background, icon, and three lazily resolved texts for the title, the next-step
 * body and the button. Each new appointment, whether passed to the constructor or to update,
 * reruns updateBanner. updateBanner reads colors from the current organization's theme and does
 * nothing when no theme is available. A listener, supplied at construction or later through
 * setTarget, receives click events and is sent to either the arrival flow or the next-step page
 * depending on the status.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * A class to manage the arrival status of a patient.
 */
public class ArrivalBannerViewModel implements AppointmentCellViewModel {

    /**
     * The appointment last given to the constructor or to update. It stays null after the
     * no-argument constructor until update runs, which onBannerClicked guards against.
     */
    private Appointment appointment;
    private ArrivalBannerListener listener;

    /**
     * Each observable starts empty, false or zero and only changes when updateBanner finds a
     * theme. The three text observables hold providers that are resolved later with a context.
     */
    public final PEChangeObservable<DisplayText> titleText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> nextStepText = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> isVisible = new PEChangeObservable<>(false);
    public final PEChangeObservable<DisplayText> buttonText = new PEChangeObservable<>(null);
    public final PEChangeObservable<Integer> tintColor = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> backgroundColor = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> iconRes = new PEChangeObservable<>(0);

    /**
     * Leaves appointment and listener null, so every observable keeps its initial value until
     * update is called.
     */
    public ArrivalBannerViewModel() {
    }

    public ArrivalBannerViewModel(Appointment appointment, ArrivalBannerListener listener) {
        this.appointment = appointment;
        this.listener = listener;
        // Fills the observables immediately; if no theme is available yet, they keep their
        // defaults.
        updateBanner(appointment);
    }

    /**
     * Updates the ViewModel based on {@see appointmentHolder}.
     *
     * @param appointmentHolder The object encapsulating the appointment.
     */
    @Override
    public void update(AppointmentHolder appointmentHolder) {
        // Replaces the stored appointment so that later clicks act on it, then recomputes every
        // observable from it.
        appointment = appointmentHolder.appointment;
        updateBanner(appointment);
    }

    /**
     * Updates the banner parameters of this ViewModel based on the provided {@see appointment}.
     *
     * @param appointment The appointment to use when determining the arrival status.
     */
    private void updateBanner(final Appointment appointment) {
        // The theme is reached through the session context and its organization; a missing link at
        // either level leaves theme null.
        IPETheme theme = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }
        // Without a theme no color can be chosen, so the method returns before touching any
        // observable, leaving the values from the previous call in place.
        if (theme == null) {
            return;
        }

        Context applicationContext = MyChartManager.applicationContext;
        boolean isBannerVisible;
        int newTint, newBackground, newIcon;
        // Three branches: SIGNEDIN, CHECKEDIN, and every other status, including DEFAULT, which is
        // handled as not yet arrived.
        switch (appointment.getArrivalStatus()) {
            case SIGNEDIN:
                // Shown only while eCheck-In work remains. For example, a signed-in appointment
                // with eCheck-In available is hidden when its eCheck-In status is Completed and
                // shown for any other eCheck-In status.
                isBannerVisible = AppointmentDisplayManager.isEcheckinAvailable(appointment)
                        && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
                newTint = theme.getBrandedColor(applicationContext, IPETheme.BrandedColor.TINT_COLOR);
                newBackground = theme.getBrandedColor(applicationContext, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
                newIcon = R.drawable.wp_icon_blue_arrow;
                break;
            case CHECKEDIN:
                // A checked-in appointment never shows the banner, although its colors, icon and
                // texts are still set.
                isBannerVisible = false;
                newTint = theme.getBrandedColor(applicationContext, IPETheme.BrandedColor.POSITIVE_TEXT_COLOR);
                newBackground = theme.getBrandedColor(applicationContext, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
                newIcon = R.drawable.wp_icon_circle_check_outline;
                break;
            default:
                isBannerVisible = true;
                // The only tint not taken from the theme; it comes from a fixed app color
                // resource.
                newTint = applicationContext.getColor(R.color.wp_Black);
                newBackground = theme.getBrandedColor(applicationContext, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
                newIcon = R.drawable.wp_announcements_alert;
                break;
        }

        isVisible.setValue(isBannerVisible);
        tintColor.setValue(newTint);
        backgroundColor.setValue(newBackground);
        iconRes.setValue(newIcon);
        // Each provider captures the appointment parameter and reads its arrival status again
        // every time provide runs, so the strings reflect the status at the moment the view
        // resolves them.
        titleText.setValue(new StringProviderText(
                new StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        switch (appointment.getArrivalStatus()) {
                            case SIGNEDIN:
                                return context.getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);
                            case CHECKEDIN:
                                return context.getString(R.string.wp_appointment_arrival_banner_title_checked_in);
                            default:
                            {
                                // Outside proxy context the plain title is used. In proxy context
                                // the active patient's nickname is inserted into the title,
                                // falling back to the plain title when there is no active patient
                                // context.
                                if (!ProxyUser.getCurrentUserOrDefault().getProxyContextActive()) {
                                    return context.getString(R.string.wp_appointment_arrival_banner_title);
                                } else {
                                    PatientContext patientContext = ProxyUser.getActivePatientContext();
                                    if (patientContext != null) {
                                        return context.getString(R.string.wp_appointment_arrival_banner_title_proxy_subject, patientContext.getPatient().getNickname());
                                    } else {
                                        return context.getString(R.string.wp_appointment_arrival_banner_title);
                                    }
                                }
                            }
                        }
                    }
                }
        ));
        nextStepText.setValue(new StringProviderText(
                new StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        String nextStepText;
                        switch (appointment.getArrivalStatus()) {
                            case SIGNEDIN:
                                // Instructions carried on the appointment take priority; the
                                // fallbacks below apply only when they are empty.
                                nextStepText = appointment.getPatientNextStepInstructions();
                                if (TextUtil.isEmpty(nextStepText)) {
                                    if (AppointmentDisplayManager.isEcheckinAvailable(appointment)
                                            && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                                        //Override the value if the ECHECKIN next steps aren't present but we have an eligible e-Checkin appointment
                                        if (appointment.isUpcomingEd() && appointment.isInProgress()) {
                                            nextStepText = context.getString(R.string.wp_appointment_arrival_next_step_echeckin_message,
                                                    CustomStrings.getStringValue(context, CustomStrings.StringType.ED_SELF_REGISTRATION));
                                            break;
                                        } else {
                                            nextStepText = context.getString(R.string.wp_appointment_arrival_next_step_echeckin_message,
                                                    CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN));
                                            break;
                                        }
                                    } else {
                                        // A signed-in appointment with no instructions and no open
                                        // eCheck-In gets the generic next-step message.
                                        nextStepText = context.getString(R.string.wp_appointment_arrival_nextstep_default_message);
                                        break;
                                    }
                                }
                                break;
                            case CHECKEDIN:
                                nextStepText = appointment.getPatientNextStepInstructions();
                                if (TextUtil.isEmpty(nextStepText)) {
                                    nextStepText = context.getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                                    break;
                                }
                                break;
                            default:
                                nextStepText = appointment.getPatientNextStepInstructions();
                                if (TextUtil.isEmpty(nextStepText)) {
                                    if (!ProxyUser.getCurrentUserOrDefault().getProxyContextActive()) {
                                        nextStepText = context.getString(R.string.wp_appointment_arrival_banner_body);
                                        break;
                                    } else {
                                        PatientContext patientContext = ProxyUser.getActivePatientContext();
                                        if (patientContext != null) {
                                            // The proxy-subject body and its fallback are returned
                                            // here directly, so they do not pass through the trim
                                            // at the end.
                                            return context.getString(R.string.wp_appointment_arrival_banner_body_proxy_subject, patientContext.getPatient().getNickname());
                                        } else {
                                            return context.getString(R.string.wp_appointment_arrival_banner_body);
                                        }
                                    }
                                }
                                break;
                        }
                        // Trims whichever text was chosen above, including instructions taken from
                        // the appointment.
                        return nextStepText.trim();
                    }
                }));
        buttonText.setValue(new StringProviderText(
                new StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        switch (appointment.getArrivalStatus()) {
                            case SIGNEDIN:
                                // This is the same eligibility test that decides visibility in
                                // updateBanner, so the signed-in button label is empty exactly
                                // when the signed-in banner is hidden.
                                if (AppointmentDisplayManager.isEcheckinAvailable(appointment)
                                        && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                                    if (appointment.isUpcomingEd() && appointment.isInProgress()) {
                                        return CustomStrings.getStringValue(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
                                    }
                                    return CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN);
                                } else {
                                    // The label is empty for a signed-in appointment with nothing
                                    // left to do, and for a checked-in one below.
                                    return "";
                                }
                            case CHECKEDIN:
                                return "";
                            default:
                            {
                                if (!ProxyUser.getCurrentUserOrDefault().getProxyContextActive()) {
                                    return context.getString(R.string.wp_appointment_arrival_banner_button);
                                } else {
                                    PatientContext patientContext = ProxyUser.getActivePatientContext();
                                    if (patientContext != null) {
                                        return context.getString(R.string.wp_appointment_arrival_banner_button_proxy_subject, patientContext.getPatient().getNickname());
                                    } else {
                                        return context.getString(R.string.wp_appointment_arrival_banner_button);
                                    }
                                }
                            }
                        }
                    }
                }
        ));
    }

    @Override
    public void setTarget(Object listener) {
        // Objects of any other type are ignored, and the current listener is kept.
        if (listener instanceof ArrivalBannerListener) {
            this.listener = (ArrivalBannerListener)listener;
        }
    }

    /**
     * Handles interaction with the banner.
     */
    public void onBannerClicked() {
        // A click does nothing without a listener, an appointment, and a non-empty CSN.
        if (listener == null || appointment == null || TextUtil.isEmpty(appointment.getCsn())) {
            return;
        }
        // Only DEFAULT requests arrival; SIGNEDIN, CHECKEDIN and any other status go to the
        // next-step page.
        if (appointment.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT) {
            listener.onArrivalRequested(appointment);
        } else { //Otherwise we always want to show the patient the next step page
            listener.onNextStepRequested(appointment);
        }
    }

    /**
     * Determines if the arrival functionality is enabled
     *
     * @param appointment The appointment to determine if arrival is enabled for.
     * @return Whether the arrival functionality is enabled for an appointment.
     */
    public static boolean isArrivalEnabled(Appointment appointment) {
        return AppointmentDisplayManager.hasArrivalStatus(appointment);
    }

    /**
     * Receives the two outcomes of onBannerClicked, each with the current appointment.
     */
    public interface ArrivalBannerListener {
        void onArrivalRequested(Appointment appointment);
        void onNextStepRequested(Appointment appointment);
    }
}
