/*
 * Holds one appointment location, filled either from an XML element or from a Parcel. parseXml
 * walks the child elements and matches their lower-cased local names to the id, name, address,
 * instructions and time-zone fields. It hands the address to Address.parseXml and the instruction
 * list to XmlUtils.collectStrings. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR rebuilds instances through that constructor.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Address;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model object representing an appointment location
 */

public class AppointmentLocation implements IParcelable {
    /**
     * The fields start as empty strings or an empty Address, so the getters return non-null values
     * when the XML leaves an element out.
     */
    private String locationId = "";
    private String locationName = "";
    private Address address = new Address();
    /**
     * The list is final, so parsing and unparcelling append to it rather than replacing it;
     * repeated Instructions elements therefore add up.
     */
    private final ArrayList<String> instructions = new ArrayList<>();
    private String timeZoneId = "";

    public AppointmentLocation() { }

    /**
     * Returns the address lines joined by newlines, or an empty string if there is no address.
     */
    public String getAddressText() {
        return address == null ? "" : String.join("\n", address.getLines());
    }

    public String getLocationName() {
        return locationName;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilIn) throws IOException, XmlPullParserException {
        int event = xppIn.next();
        while (XmlUtils.shouldContinue(xppIn, event, untilIn)) {
            if (event == XmlPullParser.START_TAG) {
                // Lower-casing with Locale.US makes the match independent of the device locale, so
                // "TimeZone" and "timezone" both reach the "timezone" case.
                String name = XmlUtils.currentLocalName(xppIn).toLowerCase(Locale.US);
                switch (name) {
                    case "id": locationId = xppIn.nextText(); break;
                    case "name": locationName = xppIn.nextText(); break;
                    case "address":
                        // A fresh Address replaces the current one, so a second Address element
                        // starts from empty values instead of adding to the first.
                        address = new Address();
                        address.parseXml(xppIn, "Address");
                        break;
                    case "instructions":
                        XmlUtils.collectStrings(xppIn, event, instructions, "Instructions");
                        break;
                    case "timezone": timeZoneId = xppIn.nextText(); break;
                }
            }

            // The parser advances after every element, including ones the switch does not match,
            // so unknown tags are skipped until untilIn ends the loop.
            event = xppIn.next();
        }
    }


    //region IParcelable
    public AppointmentLocation(Parcel parcel) {
        locationId = parcel.readString();
        locationName = parcel.readString();
        parcel.readStringList(instructions);
        timeZoneId = parcel.readString();
        // At this point address still holds the Address from its field initializer, so getClass()
        // supplies Address's class loader. The address is read last because writeToParcel writes
        // it last.
        address = parcel.readParcelable(address.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeStringList(instructions);
        dest.writeString(timeZoneId);
        dest.writeParcelable(address, flags);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel in) {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };
    //endregion
}
