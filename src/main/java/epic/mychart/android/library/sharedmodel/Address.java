/*
 * Holds a postal address that is parsed from XML and passed between components as a Parcelable.
 * parseXml walks the children of the given tag, storing city, house number and ZIP as text,
 * handing country, county, district and state to their Category objects, and collecting street
 * lines into a list. toString renders the street lines followed by a "City, State ZIP" line and
 * drops parts that come out empty. The parcel constructor and writeToParcel must keep the same
 * field order.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Address implements IParcelable {
    private String city;
    /**
     * The Category fields and the line list are final and set in each constructor; parseXml fills
     * them in place rather than replacing them.
     */
    private final Category country;
    private final Category county;
    private final Category district;
    private String houseNumber;
    private final ArrayList lines;
    private final Category state;
    private String zip;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String tag) throws IOException, XmlPullParserException {
        // Reading starts at the event after the opening tag and goes on for as long as
        // XmlUtils.shouldContinue allows for this tag.
        int eventType = xpp.next();

        while (XmlUtils.shouldContinue(xpp, eventType, tag)) {
            // 2 is XmlPullParser.START_TAG, so only opening tags are inspected; text and end
            // events are passed over.
            if (eventType == 2) {
                String localName = XmlUtils.currentLocalName(xpp);
                // Tag names are matched case-sensitively here, unlike in Department.
                if (localName.equals("City")) {
                    setCity(xpp.nextText());
                } else if (localName.equals("HouseNumber")) {
                    setHouseNumber(xpp.nextText());
                } else if (localName.equals("ZIP")) {
                    setZip(xpp.nextText());
                } else if (localName.equals("Country")) {
                    this.country.parseXml(xpp, "Country");
                } else if (localName.equals("County")) {
                    this.county.parseXml(xpp, "County");
                } else if (localName.equals("District")) {
                    this.district.parseXml(xpp, "District");
                } else if (localName.equals("State")) {
                    this.state.parseXml(xpp, "State");
                } else if (localName.equals("Lines")) {
                    // Street lines are added to the same list instance that getLines returns.
                    XmlUtils.collectStrings(xpp, eventType, this.lines, "Lines");
                }
            }
            eventType = xpp.next();
        }
    }

    public Address() {
        this.lines = new ArrayList();
        // Strings start empty rather than null; toString in particular calls length and substring
        // on the city without a null check.
        this.houseNumber = "";
        this.zip = "";
        this.city = "";
        this.country = new Category();
        this.county = new Category();
        this.district = new Category();
        this.state = new Category();
    }

    private void setCity(String city) {
        this.city = city;
    }

    private void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    private void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // addressString1 gathers the street lines, each trimmed and ending in a newline, and
        // addressString2 builds the city, state and ZIP line.
        StringBuilder addressString1 = new StringBuilder();
        StringBuilder addressString2 = new StringBuilder();
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            addressString1.append(((String) it.next()).trim()).append("\n");
        }
        // The city is recased to an initial capital, so "MADISON" becomes "Madison"; a city of one
        // character or none is left unchanged.
        String cityString = this.city.length() > 1 ? this.city.substring(0, 1).toUpperCase() + this.city.substring(1).toLowerCase() : this.city;
        addressString2.append(cityString);
        addressString2.append(", ");
        addressString2.append(this.state.getName());
        addressString2.append(" ");
        addressString2.append(this.zip);
        // With an empty city the line starts with ", ", which is cut: no city, state "WI" and ZIP
        // "53703" give "WI 53703".
        if (addressString2.charAt(0) == ',') {
            addressString2.delete(0, 2);
        }
        String trimmedAddressString2 = addressString2.toString().trim();
        // When city, state and ZIP are all blank, the result is only the street lines, or an empty
        // string if there are none.
        if (StringUtils.isNullOrWhiteSpace(trimmedAddressString2)) {
            if (StringUtils.isNullOrWhiteSpace(addressString1.toString())) {
                return "";
            }
            // Drop the trailing newline
            addressString1.delete(addressString1.length() - 1, addressString1.length());
        } else {
            addressString1.append(trimmedAddressString2);
        }
        return addressString1.toString();
    }

    /**
     * Fields are read in the same order in which writeToParcel writes them.
     */
    public Address(Parcel parcel) {
        this.lines = new ArrayList();
        ClassLoader classLoader = Category.class.getClassLoader();
        this.city = parcel.readString();
        this.country = (Category)parcel.readParcelable(classLoader);
        this.county = (Category)parcel.readParcelable(classLoader);
        this.district = (Category)parcel.readParcelable(classLoader);
        this.houseNumber = parcel.readString();
        // readStringList fills the list created just above.
        parcel.readStringList(lines);
        this.state = (Category)parcel.readParcelable(classLoader);
        this.zip = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeParcelable(this.country, flags);
        dest.writeParcelable(this.county, flags);
        dest.writeParcelable(this.district, flags);
        dest.writeString(this.houseNumber);
        dest.writeStringList(this.lines);
        dest.writeParcelable(this.state, flags);
        dest.writeString(this.zip);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Returns the live list, so a caller's changes show up in toString and in the parcel.
     */
    public ArrayList getLines() {
        return this.lines;
    }
}
