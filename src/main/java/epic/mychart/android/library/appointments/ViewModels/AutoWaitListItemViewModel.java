package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

/**
 * View model for a single auto wait list offer card.
 */
public class AutoWaitListItemViewModel implements AppointmentBannerListener {
    /**
     * Callbacks for the user accepting or declining a wait list offer.
     */
    public interface AutoWaitListListener {
        /**
         * Accept the wait list offer.
         */
        void onAccept(WaitListEntry entry);

        /**
         * Decline the wait list offer.
         */
        void onDecline(WaitListEntry entry);
    }

    private final WaitListEntry entry;
    private AutoWaitListListener listener;
    /**
     * Null when the entry has no best offer or the offer has no appointment. The text getters then
     * return an empty string.
     */
    private AppointmentCardModel item;

    /**
     * Text for the accept button for this wait list offer, built from the offer information in the card.
     */
    public String getAcceptButtonText(Context context) {
        if (item == null) { return ""; }

        // Null or empty parts become "" so the formatted string never shows "null". Each getter is
        // called twice per part.
        String providerText = !StringUtils.isNullOrEmpty(item.getLocationText(context)) ? item.getLocationText(context) : "";
        String datetimeText = !StringUtils.isNullOrEmpty(item.getDateText(context)) ? item.getDateText(context) : "";
        String timeText = !StringUtils.isNullOrEmpty(item.getTimeRangeText(context)) ? item.getTimeRangeText(context) : "";

        // The format arguments are location, date and time range, in that order.
        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_accept_button, providerText, datetimeText, timeText);
    }

    /**
     * Performs the action for when the accept button is tapped.
     */
    public void onAccept() {
        // Taps are ignored when no listener was given.
        if (listener == null) {
            return;
        }

        listener.onAccept(entry);
    }

    /**
     * Performs the action for when the decline button is tapped.
     */
    public void onDecline() {
        if (listener == null) {
            return;
        }

        listener.onDecline(entry);
    }

    /**
     * Text for the decline button for this wait list offer, built from the offer information in the card.
     */
    public String getDeclineButtonText(Context context) {
        if (item == null) { return ""; }

        String providerText = !StringUtils.isNullOrEmpty(item.getLocationText(context)) ? item.getLocationText(context) : "";
        String datetimeText = !StringUtils.isNullOrEmpty(item.getDateText(context)) ? item.getDateText(context) : "";
        String timeText = !StringUtils.isNullOrEmpty(item.getTimeRangeText(context)) ? item.getTimeRangeText(context) : "";

        return context.getResources().getString(R.string.wp_wait_list_offer_ax_standalone_decline_button, providerText, datetimeText, timeText);
    }

    /**
     * Accessibility text for the card.
     */
    public String getScheduleText(Context context) {
        if (item == null) { return ""; }

        // Empty when there is no card, like the button texts.
        return AppointmentDisplayManager.getCardAccessibilityText(context, item);
    }

    public AppointmentCardModel getItem() {
        return item;
    }

    public void setItem(AppointmentCardModel item) {
        this.item = item;
    }

    public AutoWaitListItemViewModel(WaitListEntry entry, AutoWaitListListener listener) {
        this.entry = entry;
        this.listener = listener;

        // The card is built once, from the best offer at construction time; setItem can replace it
        // later.
        Offer offer = entry.getBestOffer();
        if (offer != null) {
            AutoWaitListAppointment appointment = offer.getOfferedAppointment();
            if (appointment != null) {
                setItem(new AppointmentCardModel(appointment, false));
            }
        }
    }

    public String getExpirationText(Context context) {
        Offer offer = entry.getBestOffer();
        // Returns null here, unlike the button texts, which return "".
        if (offer == null) { return null; }
        Date expirationDate = offer.getExpirationInstantUtc();
        // A missing expiration falls back to the current time, so the text describes an offer
        // expiring now.
        if (expirationDate == null) { expirationDate = new Date(); }
        return AppointmentDisplayManager.getOfferExpirationText(context, expirationDate, false);
    }
}
