/*
 * Describes a department: its identity, address, center, specialty and phone numbers, plus
 * location data (coordinates, radius, time zone and beacon identifiers) and flags that turn
 * arrival off or exclude geolocation or beacons. parseXml fills it from XML, matching tag names
 * without regard to case and clamping or defaulting numbers that are out of range or unreadable.
 * The parcel constructor and writeToParcel carry the same fields between components in one fixed
 * order. Two departments are equal when their ids match, whatever else differs.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Department implements IParcelable {
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
    private final Address address;
    private String arrivalInstructions;
    private String arrivalLocation;
    private boolean arrivalDisabled;
    private final Category center;
    private String displayAddress;
    private boolean beaconArrivalExcluded;
    private boolean geolocationArrivalExcluded;
    /**
     * Gson maps these three fields to the keys ID, Name and Specialty; the other fields keep their
     * own names.
     */
    @SerializedName("ID")
    private String _id;
    private String ibeaconMajor;
    private String ibeaconMinor;
    private String ibeaconUuid;
    /**
     * Latitude and longitude stay 0 when the XML lacks them or gives an unusable value, so 0,0
     * also stands for a missing location.
     */
    private double latitude;
    private double longitude;
    @SerializedName("Name")
    private String _name;
    private String phone;
    /**
     * A parsed radius is never below 100; with no radius tag it stays 0.
     */
    private int radius;
    private String schedulingPhone;
    @SerializedName("Specialty")
    private final Category _specialty;
    private String timeZoneId;
    private int waitTimeSeconds;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * arrivalLocation, arrivalInstructions, timeZoneId and the beacon strings stay null here,
     * while the other strings start empty.
     */
    public Department() {
        this.address = new Address();
        this.center = new Category();
        this._id = "";
        this._name = "";
        this.phone = "";
        this.schedulingPhone = "";
        this._specialty = new Category();
        this.displayAddress = "";
    }

    @Override
    public void parseXml(XmlPullParser xpp, String tag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, tag)) {
            if (eventType == 2) {
                // The tag name is lowercased so the cases below match whatever capitalization the
                // XML uses.
                String localName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (localName) {
                    // Both objectid and id set the id; if both appear, the later one wins.
                    case "objectid":
                    case "id":
                        setId(xpp.nextText());
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "phone":
                        setPhone(xpp.nextText());
                        break;
                    case "arrivallocation":
                        setArrivalLocation(xpp.nextText());
                        break;
                    case "schedulingphone":
                        setSchedulingPhone(xpp.nextText());
                        break;
                    case "arrivalinstructions":
                        this.arrivalInstructions = xpp.nextText();
                        break;
                    case "address":
                        this.address.parseXml(xpp, "Address");
                        break;
                    case "center":
                        this.center.parseXml(xpp, "Center");
                        break;
                    case "waittimeseconds":
                        // A missing or non-numeric wait time leaves it at 0; because the catch
                        // takes any exception, a parser error raised by nextText is also absorbed
                        // here.
                        try {
                            setWaitTimeSeconds(Integer.parseInt(xpp.nextText()));
                            break;
                        } catch (Exception e) {
                            this.waitTimeSeconds = 0;
                            break;
                        }
                    case "latitude":
                        // A latitude outside -90 to 90, such as 123.4, is replaced with 0, as is
                        // text that does not parse.
                        try {
                            setLatitude(Double.parseDouble(xpp.nextText()));
                            if (Math.abs(this.latitude) > 90.0d) {
                                setLatitude(0.0d);
                                break;
                            }
                        } catch (NumberFormatException e) {
                            setLatitude(0.0d);
                            break;
                        }
                        break;
                    case "ibeaconuuid":
                        setIbeaconUuid(xpp.nextText());
                        break;
                    case "longitude":
                        // Longitude is limited the same way, to -180 to 180.
                        try {
                            setLongitude(Double.parseDouble(xpp.nextText()));
                            if (Math.abs(this.longitude) > 180.0d) {
                                setLongitude(0.0d);
                                break;
                            }
                        } catch (NumberFormatException e) {
                            setLongitude(0.0d);
                            break;
                        }
                        break;
                    case "appointmentarrivaldisabled":
                    // Either tag sets the same flag, so the later one wins if both appear.
                    case "geolocationdisabled":
                        setArrivalDisabled(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "geolocationappointmentarrivalexcluded":
                        setGeolocationArrivalExcluded(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "beaconsappointmentarrivalexcluded":
                        setBeaconArrivalExcluded(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "radius":
                        try {
                            // The radius is raised to at least 100: "40" gives 100, "250" stays
                            // 250, and non-numeric text gives 100.
                            setRadius(Math.max(Integer.parseInt(xpp.nextText()), 100));
                            break;
                        } catch (NumberFormatException e) {
                            setRadius(100);
                            break;
                        }
                    case "ibeaconmajorvalue":
                        setIbeaconMajor(xpp.nextText());
                        break;
                    case "ibeaconminorvalue":
                        setIbeaconMinor(xpp.nextText());
                        break;
                    case "timezone":
                        // Kept as text; getTimeZone turns it into a TimeZone when asked.
                        setTimeZoneId(xpp.nextText());
                        break;
                    case "specialty":
                        this._specialty.parseXml(xpp, "Specialty");
                        break;
                    case "displayaddress":
                        setDisplayAddress(xpp.nextText());
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    private void setId(String id) {
        this._id = id;
    }

    private void setName(String name) {
        this._name = name;
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    private void setArrivalLocation(String arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    private void setSchedulingPhone(String schedulingPhone) {
        this.schedulingPhone = schedulingPhone;
    }

    private void setWaitTimeSeconds(int waitTimeSeconds) {
        this.waitTimeSeconds = waitTimeSeconds;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Input that TextUtil.isEmpty reports as empty is stored as an empty string; the major and
     * minor setters below apply the same rule.
     */
    private void setIbeaconUuid(String ibeaconUuid) {
        String str;
        if (TextUtil.isEmpty(ibeaconUuid)) {
            str = "";
        } else {
            str = ibeaconUuid;
        }
        this.ibeaconUuid = str;
    }


    private void setArrivalDisabled(boolean arrivalDisabled) {
        this.arrivalDisabled = arrivalDisabled;
    }

    private void setGeolocationArrivalExcluded(boolean geolocationArrivalExcluded) {
        this.geolocationArrivalExcluded = geolocationArrivalExcluded;
    }

    private void setBeaconArrivalExcluded(boolean beaconArrivalExcluded) {
        this.beaconArrivalExcluded = beaconArrivalExcluded;
    }

    private void setRadius(int radius) {
        this.radius = radius;
    }

    private void setIbeaconMajor(String ibeaconMajor) {
        String str;
        if (TextUtil.isEmpty(ibeaconMajor)) {
            str = "";
        } else {
            str = ibeaconMajor;
        }
        this.ibeaconMajor = str;
    }

    private void setIbeaconMinor(String ibeaconMinor) {
        String str;
        if (TextUtil.isEmpty(ibeaconMinor)) {
            str = "";
        } else {
            str = ibeaconMinor;
        }
        this.ibeaconMinor = str;
    }

    private void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public boolean isArrivalDisabled() {
        return this.arrivalDisabled;
    }

    public boolean isGeolocationArrivalExcluded() {
        return this.geolocationArrivalExcluded;
    }

    public boolean isBeaconArrivalExcluded() {
        return this.beaconArrivalExcluded;
    }

    public String getIbeaconUuid() {
        return this.ibeaconUuid;
    }

    public String getIbeaconMajor() {
        return this.ibeaconMajor;
    }

    public String getIbeaconMinor() {
        return this.ibeaconMinor;
    }

    public String getName() {
        return this._name;
    }

    public String getId() {
        return this._id;
    }

    /**
     * @return The center the department belongs to.
     */
    public Category getCategory() {
        return this.center;
    }

    public Address getAddress() {
        return this.address;
    }

    public Category getSpecialty() {
        return this._specialty;
    }

    public String getDisplayAddress() {
        return this.displayAddress;
    }

    private void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public int getRadius() {
        return this.radius;
    }

    public String getArrivalLocation() {
        return this.arrivalLocation;
    }

    public String getArrivalInstructions() {
        return this.arrivalInstructions;
    }

    public LatLng getLatLng() {
        // A new LatLng is built on each call; a department without a location yields 0,0.
        return new LatLng(this.latitude, this.longitude);
    }

    public TimeZone getTimeZone() {
        // Returns null only when no time zone id was parsed; TimeZone.getTimeZone falls back to
        // GMT for an id it does not recognize, so a bad id still returns a zone.
        if (!TextUtil.isEmpty(this.timeZoneId)) {
            return TimeZone.getTimeZone(this.timeZoneId);
        }
        return null;
    }

    /**
     * @return The department's own phone number.
     */
    public String getPhoneNumber() {
        return this.phone;
    }

    /**
     * @return What the department is: its specialty.
     */
    public String getDescription() {
        // The null check covers a specialty that came back from a parcel as null.
        return this._specialty == null ? null : this._specialty.getName();
    }

    /**
     * @return Where the department is: its center's name, or the department's own name without a center.
     */
    public String getLocationName() {
        // A center whose name is blank, such as "  ", counts as no center, so the department's own
        // name is used.
        if (this.center != null && !StringUtils.isNullOrWhiteSpace(this.center.getName())) {
            return this.center.getName();
        }
        return this._name;
    }

    public String getContactPhone() {
        // The scheduling phone is preferred; when it is blank the department's own phone is
        // returned, which may itself be empty.
        if (!StringUtils.isNullOrWhiteSpace(this.schedulingPhone)) {
            return this.schedulingPhone;
        }
        return this.phone;
    }

    /**
     * Builds an otherwise empty department carrying only this id, which is enough for equals and
     * hashCode to match a full department with the same id.
     */
    public Department(String id) {
        this();
        this._id = id;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id is compared; two null ids count as equal, and every other field is ignored.
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        Department otherDepartment = (Department) other;
        if (this._id == null) {
            if (otherDepartment._id != null) {
                return false;
            }
        } else if (!this._id.equals(otherDepartment._id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the id, like equals: a null id hashes to 31 and any other id to its string
        // hash plus 31, wrapping on overflow.
        int result;
        if (this._id == null) {
            result = 0;
        } else {
            result = this._id.hashCode();
        }
        return result + 31;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or every later field is read from the wrong place.
     */
    public Department(Parcel in) {
        this.address = (Address) in.readParcelable(Address.class.getClassLoader());
        this.arrivalLocation = in.readString();
        this.arrivalInstructions = in.readString();
        this.center = (Category) in.readParcelable(Category.class.getClassLoader());
        this._id = in.readString();
        this._name = in.readString();
        this.phone = in.readString();
        this.schedulingPhone = in.readString();
        this._specialty = (Category) in.readParcelable(Category.class.getClassLoader());
        this.displayAddress = in.readString();
        this.timeZoneId = in.readString();
        this.waitTimeSeconds = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.radius = in.readInt();
        // readBooleanArray needs the array length to match what was written, so this size of three
        // must match the array in writeToParcel, and the elements are arrivalDisabled,
        // beaconArrivalExcluded and geolocationArrivalExcluded in that order.
        boolean[] arrivalFlags = new boolean[3];
        in.readBooleanArray(arrivalFlags);
        this.arrivalDisabled = arrivalFlags[0];
        this.beaconArrivalExcluded = arrivalFlags[1];
        this.geolocationArrivalExcluded = arrivalFlags[2];
        this.ibeaconUuid = in.readString();
        this.ibeaconMajor = in.readString();
        this.ibeaconMinor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.arrivalLocation);
        dest.writeString(this.arrivalInstructions);
        dest.writeParcelable(this.center, flags);
        dest.writeString(this._id);
        dest.writeString(this._name);
        dest.writeString(this.phone);
        dest.writeString(this.schedulingPhone);
        dest.writeParcelable(this._specialty, flags);
        dest.writeString(this.displayAddress);
        dest.writeString(this.timeZoneId);
        dest.writeInt(this.waitTimeSeconds);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.radius);
        // Keep the element order the same as the array unpacked in the parcel constructor.
        dest.writeBooleanArray(new boolean[]{this.arrivalDisabled, this.beaconArrivalExcluded, this.geolocationArrivalExcluded});
        dest.writeString(this.ibeaconUuid);
        dest.writeString(this.ibeaconMajor);
        dest.writeString(this.ibeaconMinor);
    }
}
