package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that represents a single entry in the Auto Busy Wait List.
 *
 */
public class WaitListEntry implements IParcelable, Comparable<WaitListEntry> {
    private String appointmentRequestId;
    private String csn;
    /**
     * The list is final, so parsing and unparceling add to it rather than replace it. The capacity
     * of 3 is only the starting size.
     */
    private final ArrayList offers = new ArrayList<>(3);
    private OrganizationInfo organizationInfo;
    private AutoWaitListAppointment currentAppointment;
    private AutoWaitListAppointment linkedAppointment;

    public WaitListEntry() {}

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        String elementName;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);

                switch (elementName) {
                    case "appointmentrequestid":
                        appointmentRequestId = xpp.nextText();
                        break;
                    case "orginfo":
                        // A nil element leaves the field null. For orgInfo, ensureOrganizationInfo
                        // fills it in after the loop.
                        if (!XmlUtils.isNilElement(xpp)) {
                            organizationInfo = new OrganizationInfo();
                            organizationInfo.parseXml(xpp, "orgInfo");
                        }

                        break;
                    case "offers":
                        // Each offer gets a back-link to this entry before it is added. Offers
                        // from repeated Offers elements pile up in the same list.
                        for (Offer offer : (ArrayList<Offer>) XmlUtils.parseCollection(xpp, "Offer", "Offers", Offer.class).getObjectList()) {
                            offer.setWaitListEntry(this);
                            offers.add(offer);
                        }

                        break;
                    case "csn":
                        csn = xpp.nextText();
                        break;
                    case "currentappointment":
                        if (!XmlUtils.isNilElement(xpp)) {
                            currentAppointment = new AutoWaitListAppointment();
                            currentAppointment.parseXml(xpp, "CurrentAppointment");
                        }

                        break;
                    case "linkedappointment":
                        if (!XmlUtils.isNilElement(xpp)) {
                            linkedAppointment = new AutoWaitListAppointment();
                            linkedAppointment.parseXml(xpp, "LinkedAppointment");
                        }

                        break;
                }
            }

            eventType = xpp.next();
        }

        // After parsing, organizationInfo is never null.
        ensureOrganizationInfo();
    }

    /**
     * Unparcels a Parcelable WaitListEntry
     *
     * @param source  Parcelable representation of a WaitListEntry
     */
    public WaitListEntry(Parcel source) {
        csn = source.readString();
        appointmentRequestId = source.readString();
        currentAppointment = source.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        linkedAppointment = source.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        source.readTypedList(offers, Offer.CREATOR);
        // Read order must match writeToParcel: csn, appointmentRequestId, current appointment,
        // linked appointment, offers, organization info.
        organizationInfo = source.readParcelable(OrganizationInfo.class.getClassLoader());

        // The parent link of an offer is not carried in the parcel, so it is restored here. Null
        // entries are skipped.
        for (Object object : offers) {
            Offer offer = (Offer) object;

            if (offer != null) {
                offer.setWaitListEntry(this);
            }
        }

        ensureOrganizationInfo();
    }

    /**
     * The fallback is an organization with an empty ID that is marked not external.
     */
    private void ensureOrganizationInfo() {
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
            organizationInfo.setOrganizationID("");
            organizationInfo.setExternal(false);
        }
    }

    @Override
    public int compareTo(WaitListEntry waitListEntry) {
        // Each call to getBestOffer sorts the offers of that entry in place. An entry with no
        // actionable offer sorts first, and two entries without one compare as equal.
        Offer comparableWaitListEntryBestOffer = waitListEntry.getBestOffer();
        Offer currentWaitListEntryBestOffer = this.getBestOffer();

        if (currentWaitListEntryBestOffer == null) {
            return comparableWaitListEntryBestOffer == null ? 0 : -1;
        } else if (comparableWaitListEntryBestOffer == null) {
            return 1;
        }

        return currentWaitListEntryBestOffer.compareTo(comparableWaitListEntryBestOffer);
    }

    /**
     * Get the appointment request ID for this item.
     *
     * @return the appointment request ID
     */
    public String getAppointmentRequestId() {
        return appointmentRequestId;
    }

    /**
     * Gets the CSN for this entry.
     *
     * @return the CSN
     */
    public String getCsn() {
        return csn;
    }

    /**
     * @return the current appointment.
     */
    public AutoWaitListAppointment getCurrentAppointment() {
        return currentAppointment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the linked appointment.
     */
    public AutoWaitListAppointment getLinkedAppointment() {
        return linkedAppointment;
    }

    /**
     * Two wait list entries are equal, even if they are two different objects, if their best offers are the same
     * object.
     *
     * @param o the comparable item
     * @return true if the best offer of the comparable item matches the best offer of this item
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof WaitListEntry)) {
            return false;
        }

        Offer currentBestOffer = getBestOffer();
        Offer comparableBestOffer = ((WaitListEntry) o).getBestOffer();

        if (comparableBestOffer != null && currentBestOffer != null) {
            // Equality is by object identity of the best offers, not by their contents. An entry
            // without an actionable offer equals only itself.
            return comparableBestOffer == currentBestOffer;
        }

        return false; // No valid comparisons can be done on a wait list item without an offer.
    }

    /**
     * Sorts the offers and returns the first one that is actionable.
     *
     * @return the offer, or null if no offer is actionable
     */
    public Offer getBestOffer() {
        List offerList = getOffers();
        // This sorts the stored list in place, so the order returned by getOffers changes as a
        // side effect.
        Collections.sort(offerList);

        // Iterate over the list until we find an actionable offer.
        for (Object offerObject : offerList) {
            Offer offer = (Offer) offerObject;

            if (AppointmentDisplayManager.isOfferActionable(offer)) {
                return offer;
            }
        }

        return null;
    }

    /**
     * Returns the list of offers
     *
     * @return List of Offers
     */
    public ArrayList getOffers() {
        return offers;
    }

    /**
     * Get the OrganizationInfo for this entry.
     *
     * @return the orgInfo.
     */
    public OrganizationInfo getOrganizationInfo() {
        ensureOrganizationInfo();
        return organizationInfo;
    }

    /**
     * An auto wait list entry is one without a linked appointment.
     *
     * @return true if the linked appointment is null
     */
    public boolean isAutoWaitList() {
        return (getLinkedAppointment() == null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(csn);
        dest.writeString(appointmentRequestId);
        dest.writeParcelable(currentAppointment, flags);
        dest.writeParcelable(linkedAppointment, flags);
        dest.writeTypedList(offers);
        // The getter is used so that a missing organization is replaced by the fallback before it
        // is written.
        dest.writeParcelable(getOrganizationInfo(), flags);
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry(in);
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };
}
