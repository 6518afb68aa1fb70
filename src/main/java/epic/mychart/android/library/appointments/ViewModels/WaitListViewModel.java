/*
 * Builds the wait-list offers section of the appointments list: a header and one item view model
 * per entry that has a best offer. loadLists keeps a sorted copy of the entries for later lookup
 * by appointment CSN. It turns each entry into an inactive, auto-wait-list or linked-offer item,
 * then marks the offers as viewed. Items report accept and decline back here, and this class
 * forwards them to a Listener picked up through onEvent.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ViewModel for the wait list offers section of the appointments list
 */
public class WaitListViewModel extends AppointmentSectionViewModel.MultiListViewModel implements AutoWaitListItemViewModel.AutoWaitListListener, LinkedOfferViewModel.WaitListListener {
    // <editor-fold desc="Members">
    private final List<WaitListEntry> waitList = new ArrayList<>();
    /**
     * Title resource shared by the constructor's plain header and the fuller header built in
     * loadLists.
     */
    private final int sectionTitleId = R.string.wp_appointments_list_offers_section_title;

    /**
     * Null until onEvent receives an owner that implements Listener; accept and decline do nothing
     * while it is null.
     */
    private Listener listener;
    // </editor-fold>

    // <editor-fold desc="Constructors">
    public WaitListViewModel() {
        // The first header has only the title; loadLists replaces it with one that also carries
        // the failed organizations.
        header.setValue(new SectionHeaderViewModel(new DisplayText.FormattedText(sectionTitleId)));
    }
    // </editor-fold>

    // <editor-fold desc="Overrides">
    @Override
    public void onEvent(ListItemMarker owner) {
        // Owners that do not implement Listener are ignored and leave any earlier listener in
        // place.
        if (owner instanceof Listener) {
            listener = (Listener) owner;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Public Methods">
    @Override
    public void loadLists(List pastAppointments,
                          List upcomingAppointments,
                          List waitListEntries,
                          List failedOrgs,
                          List failedOrgIds) {
        SectionHeaderViewModel header = new SectionHeaderViewModel(
                new DisplayText.FormattedText(sectionTitleId),
                failedOrgs,
                new DisplayText.FormattedText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title));
        this.header.setValue(header);

        // Clearing first keeps entries from piling up across reloads; the copy is sorted by
        // WaitListEntry's natural order.
        waitList.clear();
        waitList.addAll(waitListEntries);
        Collections.sort(waitList);

        List<AppointmentBannerListener> viewModels = new ArrayList<>();
        // Items follow the order of the entries as passed, not the sorted copy. Entries without a
        // best offer produce no item: an entry with no offer, an active auto-wait-list offer and
        // an active linked offer give an AutoWaitListItemViewModel, then a LinkedOfferViewModel.
        for (WaitListEntry entry : (List<WaitListEntry>) waitListEntries) {
            Offer offer = entry.getBestOffer();
            if (offer == null) {
                continue;
            }

            // Any non-Active offer becomes an inactive item regardless of the auto-wait-list flag;
            // only Active offers reach the auto-versus-linked choice.
            if (offer.getStatus() != Offer.OfferStatus.Active) {
                InactiveWaitListItemViewModel viewModel = new InactiveWaitListItemViewModel(entry);
                viewModels.add(viewModel);
            } else if (entry.isAutoWaitList()) {
                AutoWaitListItemViewModel viewModel = new AutoWaitListItemViewModel(entry, this);
                viewModels.add(viewModel);
            } else {
                LinkedOfferViewModel viewModel = new LinkedOfferViewModel(entry, this);
                viewModels.add(viewModel);
            }
        }

        items.setList(viewModels);

        // Runs after the items are published and receives every passed entry, including those
        // skipped for lacking a best offer.
        AppointmentService.markOffersAsViewedForEntries(waitListEntries);
    }

    @Override
    public void onAccept(WaitListEntry entry) {
        if (listener == null) {
            return;
        }

        listener.onEntrySelected(entry);
    }

    @Override
    public void onDecline(WaitListEntry entry) {
        if (listener == null) {
            return;
        }

        listener.onEntryDismissed(entry);
    }

    /**
     * Both clearItems and reset empty the items and the lookup copy, leaving the header and
     * listener unchanged.
     */
    @Override
    public void clearItems() {
        items.removeAll();
        waitList.clear();
    }

    @Override
    public void reset() {
        items.removeAll();
        waitList.clear();
    }

    /**
     * The section is enabled only when the active person has the AUTOWAITLIST security point.
     */
    @Override
    public boolean isEnabled() {
        return MyChartPerson.hasSecurityPoint("AUTOWAITLIST", ProxyUser.getActivePerson());
    }

    /**
     * Returns null for an appointment without a CSN. Otherwise it searches the sorted copy from
     * the last loadLists for an entry whose current appointment has a non-blank contact serial
     * number equal to that CSN, skipping entries with no current appointment.
     */
    public WaitListEntry findWaitListEntry(final Appointment appointment) {
        final String csn = appointment.getCsn();

        if (StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }

        return ListUtil.firstWhere(waitList, new ListUtil.IConditionalPredicate<WaitListEntry>() {
            @Override
            public boolean apply(WaitListEntry entry) {
                AutoWaitListAppointment autoWaitListAppointment = entry.getCurrentAppointment();
                if (autoWaitListAppointment == null) {
                    return false;
                }

                String contactSerialNumber = autoWaitListAppointment.getContactSerialNumber();
                if (StringUtils.isNullOrWhiteSpace(contactSerialNumber)) {
                    return false;
                }

                return contactSerialNumber.equals(csn);
            }
        });
    }
    // </editor-fold>

    // <editor-fold desc="Interfaces">
    public interface Listener {

        /**
         * Called when a wait list entry is accepted.
         * @param entry Accepted wait list entry.
         */
        void onEntrySelected(WaitListEntry entry);

        /**
         * Called when a wait list entry is declined.
         * @param entry Declined wait list entry.
         */
        void onEntryDismissed(WaitListEntry entry);
    }
    // </editor-fold>

    /**
     * The reply to a wait-list offer together with whether the patient accepted it.
     */
    public static class OfferResponseData {
        /**
         * Both fields are final, so a response and its accepted flag are fixed together at
         * construction.
         */
        public final RespondToOfferResponse response;
        public final boolean accepted;

        public OfferResponseData(RespondToOfferResponse response, boolean accepted) {
            this.response = response;
            this.accepted = accepted;
        }
    }
}
