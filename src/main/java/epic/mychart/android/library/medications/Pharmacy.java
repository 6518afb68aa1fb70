/*
 * Holds one pharmacy's details, filled from the portal's XML by parseXml, from a Parcel, or from
 * just a typed name. parseXml fills each field from its element and replaces the delivery methods
 * with a parsed list; writeToParcel and the Parcel constructor move the same fields in one fixed
 * order, with the two flags packed into a boolean array.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pharmacy a prescription is filled at or a refill can be sent to: one the organization lists
 * (with its hours, details, delivery methods and payment account), or one the patient typed in
 * (a user pharmacy, known only by its name).
 */
public class Pharmacy implements IParcelable {

    private String id;
    private String name;
    private String address;
    private String phoneNumber;
    private String hours;
    private String detail;
    private boolean userPharmacy;
    private boolean pickupTimeEnabled;
    private String paymentId;
    /**
     * Starts empty, so a pharmacy parsed without a DeliveryMethods element or made by a name-only
     * or no-argument constructor has an empty list, not null.
     */
    private ArrayList<DeliveryMethod> deliveryMethods = new ArrayList<>();

    public Pharmacy() {
    }

    /**
     * A pharmacy the patient typed in.
     */
    public Pharmacy(String name) {
        // Every other field keeps its default: id, address and paymentId null, pickupTimeEnabled
        // false, no delivery methods.
        this.name = name;
        this.userPharmacy = true;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getHours() {
        return hours;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isUserPharmacy() {
        return userPharmacy;
    }

    public boolean isPickupTimeEnabled() {
        return pickupTimeEnabled;
    }

    /**
     * The payment account refills sent to this pharmacy are paid to.
     */
    public String getPaymentId() {
        return paymentId;
    }

    public List<DeliveryMethod> getDeliveryMethods() {
        // Returns the stored list itself, not a copy, so changes made through it change this
        // pharmacy.
        return deliveryMethods;
    }

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Reads events until XmlUtils.shouldContinue reports the segmentName end tag; unknown
        // elements are skipped while their children are still visited.
        while (XmlUtils.shouldContinue(parser, event, segmentName)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercased with the US locale, so "PhoneNumber" and "phonenumber" both match.
                switch (XmlUtils.currentLocalName(parser).toLowerCase(Locale.US)) {
                    case "id":
                        id = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "address":
                        address = parser.nextText();
                        break;
                    case "phonenumber":
                        phoneNumber = parser.nextText();
                        break;
                    case "hours":
                        hours = parser.nextText();
                        break;
                    case "detail":
                        detail = parser.nextText();
                        break;
                    case "isuserpharmacy":
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other text, "1" included, gives false.
                        userPharmacy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "pickuptimeenabled":
                        pickupTimeEnabled = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "paymentid":
                        paymentId = parser.nextText();
                        break;
                    case "deliverymethods":
                        // Hands the parser to XmlUtils.parseList with DeliveryMethod as the item
                        // tag and DeliveryMethods as the closing tag, and replaces the list
                        // instead of adding to it.
                        deliveryMethods = XmlUtils.parseList(parser, "DeliveryMethod", "DeliveryMethods", DeliveryMethod.class).getItems();
                        break;
                    default:
                        break;
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor; any change must be
        // made in both.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeString(hours);
        dest.writeString(detail);
        // Both flags travel as one array of length 2: index 0 userPharmacy, index 1
        // pickupTimeEnabled.
        dest.writeBooleanArray(new boolean[]{userPharmacy, pickupTimeEnabled});
        dest.writeString(paymentId);
        dest.writeTypedList(deliveryMethods);
    }

    public Pharmacy(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        phoneNumber = in.readString();
        hours = in.readString();
        detail = in.readString();
        // Sized 2 to match the array written; readBooleanArray fails when the lengths differ.
        boolean[] flags = new boolean[2];
        in.readBooleanArray(flags);
        userPharmacy = flags[0];
        pickupTimeEnabled = flags[1];
        paymentId = in.readString();
        // Fills the list made by the field initializer, which has already run when this
        // constructor body starts.
        in.readTypedList(deliveryMethods, DeliveryMethod.CREATOR);
    }

    public static final Parcelable.Creator<Pharmacy> CREATOR = new Parcelable.Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel source) {
            return new Pharmacy(source);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };
}
