/*
 * Shows a wait-list entry's best offer beside the appointment it is linked to, as two observable
 * AppointmentCardModel values, and forwards accept and decline actions to a WaitListListener.
 * State comes from the two-argument constructor or from update. Both pass through updateEntry,
 * which accepts only entries whose best offer is Active. The accessibility getters build spoken
 * text from the two cards and from the stored entry's expiration time.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

import java.util.Date;

public class LinkedOfferViewModel implements AppointmentCellViewModel, AppointmentBannerListener {
    public interface WaitListListener {
        void onAccept(WaitListEntry entry);
        void onDecline(WaitListEntry entry);
    }

    /**
     * Card for the offered appointment; null when the best offer carries no appointment.
     */
    public final PEChangeObservable<AppointmentCardModel> offer = new PEChangeObservable<>(null);
    /**
     * Card for the appointment the entry is linked to; null when there is none.
     */
    public final PEChangeObservable<AppointmentCardModel> waitListItem = new PEChangeObservable<>(null);

    private WaitListListener listener;
    /**
     * Last entry that had an active offer. Accept, decline and the expiration text all read it.
     */
    private WaitListEntry entry;

    public LinkedOfferViewModel() {}

    /**
     * Fills both cards at once, but only if the entry already has an active offer.
     */
    public LinkedOfferViewModel(WaitListEntry entry, WaitListListener listener) {
        this.listener = listener;
        updateEntry(entry);
    }

    /**
     * Objects that are not a WaitListListener are ignored, so any listener passed to the
     * constructor is kept.
     */
    @Override
    public void setTarget(Object listener) {
        if (listener instanceof  WaitListListener) {
            this.listener = (WaitListListener) listener;
        }
    }

    /**
     * No-op until an entry with an active offer has been stored and a listener exists.
     */
    public void acceptOffer() {
        if (listener != null && entry != null) {
            listener.onAccept(entry);
        }
    }

    public void declineOffer() {
        if (listener != null && entry != null) {
            listener.onDecline(entry);
        }
    }

    @Override
    public void update(AppointmentHolder event) {
        WaitListEntry entry = event.appointment.getWaitListEntry();
        updateEntry(entry);
    }

    private void updateEntry(WaitListEntry entry) {
        // Entries without an active best offer are dropped entirely, so the cards and the stored
        // entry keep their earlier values.
        if (!isOfferActive(entry)) {
            return;
        }

        this.entry = entry;

        Offer bestOffer = entry.getBestOffer();
        AutoWaitListAppointment offerAppt = bestOffer == null ? null : bestOffer.getOfferedAppointment();

        // The offered card is built with false as the second AppointmentCardModel argument, and
        // the linked card below with true.
        if (offerAppt != null) {
            AppointmentCardModel model = new AppointmentCardModel(offerAppt, false);
            offer.setValue(model);
        } else {
            offer.setValue(null);
        }

        AutoWaitListAppointment wail = entry.getLinkedAppointment();
        if (wail != null) {
            AppointmentCardModel model = new AppointmentCardModel(wail, true);
            waitListItem.setValue(model);
        } else {
            waitListItem.setValue(null);
        }
    }

    /**
     * Applies the same active-offer rule as updateEntry to the event's wait-list entry.
     */
    public static boolean hasActiveOffer(AppointmentHolder event) {
        return isOfferActive(event.appointment.getWaitListEntry());
    }

    /**
     * False for a null entry, a null best offer, or any status other than Active.
     */
    private static boolean isOfferActive(WaitListEntry entry) {
        if (entry == null) {
            return false;
        }

        Offer bestOffer = entry.getBestOffer();

        if (bestOffer == null) {
            return false;
        }

        return bestOffer.getStatus() == Offer.OfferStatus.Active;
    }

    //Accessibility support:
    public String getKeepButtonText(Context context) {
        if (waitListItem.getValue() == null) {
            return "";
        }

        String date = "";
        if (!StringUtils.isNullOrEmpty(waitListItem.getValue().getDateText(context))) {
            date = waitListItem.getValue().getDateText(context);
        }

        String time = "";
        if (!StringUtils.isNullOrEmpty(waitListItem.getValue().getTimeRangeText(context))) {
            time = waitListItem.getValue().getTimeRangeText(context);
        }

        String provider = "";
        if (!StringUtils.isNullOrEmpty(waitListItem.getValue().getProviderText(context))) {
            provider = waitListItem.getValue().getProviderText(context);
        }

        return context.getResources().getString(R.string.wp_wait_list_ax_offer_keep_button, date, time, provider);
    }

    /**
     * Built the same way as the keep text, but from the offer card and with the accept string
     * resource.
     */
    public String getAcceptButtonText(Context context) {
        if (offer.getValue() == null) {
            return "";
        }

        String date = "";
        if (!StringUtils.isNullOrEmpty(offer.getValue().getDateText(context))) {
            date = offer.getValue().getDateText(context);
        }

        String time = "";
        if (!StringUtils.isNullOrEmpty(offer.getValue().getTimeRangeText(context))) {
            time = offer.getValue().getTimeRangeText(context);
        }

        String provider = "";
        if (!StringUtils.isNullOrEmpty(offer.getValue().getProviderText(context))) {
            provider = offer.getValue().getProviderText(context);
        }

        return context.getResources().getString(R.string.wp_wait_list_ax_offer_accept_button, date, time, provider);
    }

    public String getOfferTimeText(Context context) {
        return offer == null ? "" : AppointmentDisplayManager.getCardAccessibilityText(context, offer.getValue());
    }

    public String getSelectedSlotText(Context context) {
        // Empty string when there is no linked card; otherwise the display manager's card text for
        // it.
        return waitListItem.getValue() == null ? "" : AppointmentDisplayManager.getCardAccessibilityText(context, waitListItem.getValue());
    }

    /**
     * Returns null, not an empty string, when no entry or best offer is stored.
     */
    public String getExpirationText(Context context) {
        Offer offer = entry == null ? null : entry.getBestOffer();
        if (offer == null) {
            return null;
        }

        Date date = offer.getExpirationInstantUtc();

        // A missing expiration time falls back to the current moment before formatting.
        date = date == null ? new Date() : date;
        return AppointmentDisplayManager.getOfferExpirationText(context, date, true);
    }
}
