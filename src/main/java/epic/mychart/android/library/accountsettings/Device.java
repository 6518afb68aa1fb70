package epic.mychart.android.library.accountsettings;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Device.
 *
 */
public class Device implements IParcelable {

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Null constructor.
     */
    public Device() {
    }

    public Device(String deviceIdentifier, String deviceName, String deviceModel) {
        id = deviceIdentifier;
        name = deviceName;
        model = deviceModel;
        // appIdTitle and appId both start with the current app's id.
        appIdTitle = appId = MyChartManager.getAppId();

        // Both timestamps are set to the same instant of creation.
        lastLoginInstantUtc =
                linkedInstantUtc = Calendar.getInstance().getTime();

        status = Status.ACTIVE;
        osVersion = Build.VERSION.RELEASE;

        pnStatus = PnStatus.OFF;
        detailedPnStatus = DetailedPnStatus.UNKNOWN;

        pnToken = "";
        senderId = "";
    }

    private String id;

    /**
     * @return The device id. Name requested as "id".
     */
    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    private Date lastLoginInstantUtc;

    /**
     * @return The last login instant in UTC. Name requested as "lastlogininstantutc".
     */
    public Date getLastLoginInstantUtc() {
        return lastLoginInstantUtc;
    }

    private void setLastLoginInstantUtc(Date lastLoginInstantUtc) {
        this.lastLoginInstantUtc = lastLoginInstantUtc;
    }

    private Date linkedInstantUtc;

    /**
     * @return The instant the device was linked, in UTC. Name requested as "linkedinstantutc".
     */
    public Date getLinkedInstantUtc() {
        return linkedInstantUtc;
    }

    private void setLinkedInstantUtc(Date linkedInstantUtc) {
        this.linkedInstantUtc = linkedInstantUtc;
    }

    private String model;

    private void setModel(String model) {
        this.model = model;
    }

    private String name;

    public String getName() {
        return name;
    }

    private void setName(String deviceName) {
        this.name = deviceName;
    }

    /**
     * The numeric values are the codes written to and read from the parcel, and UNKNOWN uses -1 so
     * that it cannot collide with a real code.
     */
    public enum Status {
        /**
         * Unknown (may be newer status than this client understands).
         */
        UNKNOWN(-1),

        /**
         * Current device.
         */
        ACTIVE(0),

        /**
         * Password change.
         */
        PASSWORD_CHANGE(1),

        /**
         * Multiple links were detected.
         */
        MULTIPLE_LINKS(2),

        /**
         * Device login failed.
         */
        DEVICE_LOGIN_FAIL(3),

        /**
         * Secondary validation only step up authentication.
         */
        SECONDARY_VALIDATION_ONLY(4);

        /**
         * Constructor.
         *
         * @param status The status.
         */
        Status(int status) {
            this.status = status;
        }

        /**
         * Closest match for specified status.
         *
         * @param status
         * @return closest match
         */
        public static Status toStatus(int status) {
            for (Status c : values()) {
                if (c.getStatus() == status)
                    return c;
            }

            // Unrecognized codes, including the -1 that parseXml uses for an empty status, map to
            // UNKNOWN.
            return UNKNOWN;
        }

        /**
         * The status value.
         */
        private final int status;

        /**
         * @return The status value
         */
        public int getStatus() {
            return status;
        }
    }

    ;

    private Status status;

    private void setStatus(Status status) {
        this.status = status;
    }

    /**
     * The backing ints are what the parcel stores. A missing value in parsed XML leaves the field
     * unchanged instead of setting it to UNKNOWN.
     */
    public enum PnStatus {
        /**
         * Unknown (may be newer status than this client understands).
         */
        UNKNOWN(-1),

        /**
         * Off
         */
        OFF(0),

        /**
         * On
         */
        ON(1);

        PnStatus(int status) {
            this.pnStatus = status;
        }

        public static PnStatus toPnStatus(int status) {
            for (PnStatus c : values()) {
                if (c.getBackingInt() == status)
                    return c;
            }

            return UNKNOWN;
        }

        private final int pnStatus;

        public int getBackingInt() {
            return pnStatus;
        }
    }

    ;

    private PnStatus pnStatus = PnStatus.UNKNOWN;

    /**
     * What is the MyChart app's push notification status for this device?
     *
     * @return
     */
    public PnStatus getPnStatus() {
        return pnStatus;
    }

    public void setPnStatus(PnStatus status) {
        this.pnStatus = status;
    }


    /**
     * This enum numbers its values differently from PnStatus: here UNKNOWN is 0, OFF is 1 and ON
     * is 2, so the two sets of ints must not be mixed.
     */
    public enum DetailedPnStatus {
        /**
         * Unknown (may be newer status than this client understands).
         */
        UNKNOWN(0),

        /**
         * Off
         */
        OFF(1),

        /**
         * On
         */
        ON(2);

        DetailedPnStatus(int status) {
            this.pnStatus = status;
        }

        public static DetailedPnStatus toDetailedPnStatus(int status) {
            for (DetailedPnStatus c : values()) {
                if (c.getBackingInt() == status)
                    return c;
            }

            return UNKNOWN;
        }

        private final int pnStatus;

        public int getBackingInt() {
            return pnStatus;
        }
    }

    ;

    private DetailedPnStatus detailedPnStatus = DetailedPnStatus.UNKNOWN;

    /**
     * What is the MyChart app's push notification status for this device?
     *
     * @return
     */
    public DetailedPnStatus getDetailedPnStatus() {
        return detailedPnStatus;
    }

    public void setDetailedPnStatus(DetailedPnStatus detailedPnStatus) {
        this.detailedPnStatus = detailedPnStatus;
    }

    private String pnToken;

    /**
     * The push notification token.
     *
     * @return
     */
    public String getPnToken() {
        return pnToken;
    }

    public void setPnToken(String token) {
        this.pnToken = token;
    }


    private String senderId;

    /**
     * The push notification sender id.
     *
     * @return
     */
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }


    private String osVersion;

    public String getOsVersion() {
        return osVersion;
    }

    private String appIdTitle;

    /**
     * While app review mode is enabled, a fixed id is returned and the stored value is ignored.
     * equals depends on this method, so equality results change with that mode.
     */
    public String getAppIdTitle() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "EpicMyChart-Android";
        }

        return appIdTitle;
    }

    public String getServerKey() {
        // Any failure to read the stored key is swallowed, and the method then returns null.
        try {
            return PreferenceStore.encodePublicKey(PreferenceStore.getPublicKey("MyChart_ServerEncryptedKey"));
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * @return The model of the device, or its name if the model is empty/null.
     */
    public String getDisplayName() {
        // Falls back to name only when model is empty and name is not, so a result of null or ""
        // is still possible.
        if (TextUtil.isEmpty(model) && !TextUtil.isEmpty(name)) {
            return name;
        } else {
            return model;
        }
    }

    @Override
    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o instanceof Device) {
            Device device = (Device) o;

            // Two devices are equal when their ids and app id titles match, ignoring case.
            if (TextUtil.equalsIgnoreCase(getId(), device.getId()) && TextUtil.equalsIgnoreCase(getAppIdTitle(), device.getAppIdTitle()))
                return true;
        }

        return false;
    }

    @Override
    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        int hash = 17;

        // Uses the same fields as equals, which compares id and app id title case-insensitively.
        hash = 31 * hash + (getId() == null ? 0 : TextUtil.toLowerCaseUs(getId()).hashCode());
        hash = 31 * hash + (getAppIdTitle() == null ? 0 : TextUtil.toLowerCaseUs(getAppIdTitle()).hashCode());

        return hash;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endNodeNamespace)
            throws IOException, XmlPullParserException {
        int nodeType = xpp.next();
        String localName;

        while (XmlUtils.shouldContinue(xpp, nodeType, endNodeNamespace)) {
            if (nodeType == XmlPullParser.START_TAG) {
                localName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));

                // "app" and "appid" are accepted as the same element. An empty value falls back to
                // the current app's id, and the value "2" is mapped to the fixed Android app id.
                if (localName.equals("app") || localName.equals("appid")) {
                    String appId = xpp.nextText().trim();

                    if (appId.isEmpty()) {
                        setAppId(MyChartManager.getAppId());
                    } else if (appId.equals("2")) // This is the "App ID" for Epic MyChart Android.
                    {
                        setAppId("EpicMyChart-Android");
                    } else {
                        setAppId(appId);
                    }
                } else if (localName.equals("id"))
                    setId(xpp.nextText().trim());
                else if (localName.equals("lastlogininstantutc")) {
                    String text = xpp.nextText().trim();
                    // An empty timestamp is stored as null, which toMillis later writes to the
                    // parcel as -1.
                    setLastLoginInstantUtc(TextUtil.isEmpty(text) ? null : DateUtil.parseServerDate(text));
                } else if (localName.equals("linkedinstantutc")) {
                    String text = xpp.nextText().trim();
                    setLinkedInstantUtc(TextUtil.isEmpty(text) ? null : DateUtil.parseServerDate(text));
                } else if (localName.equals("model"))
                    setModel(xpp.nextText().trim());
                else if (localName.equals("name"))
                    setName(xpp.nextText().trim());
                else if (localName.equals("status")) {
                    String text = xpp.nextText().trim();
                    // An empty status becomes -1 and so maps to UNKNOWN; non-numeric text makes
                    // parseInt throw.
                    setStatus(Status.toStatus(TextUtil.isEmpty(text) ? -1 : Integer.parseInt(text)));
                } else if (localName.equals("osversion")) {
                    osVersion = xpp.nextText().trim();
                } else if (localName.equals("pnstatus")) {
                    String text = xpp.nextText().trim();
                    if (!text.isEmpty())
                        pnStatus = PnStatus.toPnStatus(Integer.parseInt(text));
                } else if (localName.equals("detailedpnstatus")) {
                    String text = xpp.nextText().trim();
                    if (!text.isEmpty())
                        detailedPnStatus = DetailedPnStatus.toDetailedPnStatus(Integer.parseInt(text));
                } else if (localName.equals("pntoken")) {
                    pnToken = xpp.nextText().trim();
                } else if (localName.equals("senderid")) {
                    senderId = xpp.nextText().trim();
                } else if (localName.equals("appidtitle")) {
                    appIdTitle = xpp.nextText().trim();
                }
            }

            nodeType = xpp.next();
        }
    }

    /**
     * Copies the attributes from {@code other} into this {@link Device}.
     *
     * @param other
     */
    public void copyFrom(Device other) {
        lastLoginInstantUtc = other.getLastLoginInstantUtc();
        linkedInstantUtc = other.getLinkedInstantUtc();
        // Copies the other device's display name into model, so an empty model is filled from the
        // other device's name. appId, appIdTitle and id are not copied.
        model = other.getDisplayName();
        name = other.getName();
        status = other.getStatus();
        osVersion = other.getOsVersion();
        pnStatus = other.getPnStatus();
        detailedPnStatus = other.getDetailedPnStatus();
        pnToken = other.getPnToken();
        senderId = other.getSenderId();
    }


    /**
     * Constructor.
     *
     * @param parcel See {@link Parcel}
     */
    public Device(Parcel parcel) {
        // Fields must be read in exactly the order writeToParcel writes them; any mismatch would
        // shift every field that follows.
        appId = parcel.readString();
        appIdTitle = parcel.readString();
        id = parcel.readString();
        lastLoginInstantUtc = toDate(parcel.readLong());
        linkedInstantUtc = toDate(parcel.readLong());
        model = parcel.readString();
        name = parcel.readString();
        status = Status.toStatus(parcel.readInt());
        osVersion = parcel.readString();
        pnStatus = PnStatus.toPnStatus(parcel.readInt());
        detailedPnStatus = DetailedPnStatus.toDetailedPnStatus(parcel.readInt());
        pnToken = parcel.readString();
        senderId = parcel.readString();
    }

    /**
     * Constructs a date from a milliseconds value. If {@code millis} is equal to -1, {@code null} is returned.
     *
     * @param millis
     * @return result
     */
    private Date toDate(long millis) {
        // -1 marks a null date, so a real date of exactly -1 ms before the epoch would also come
        // back as null.
        return millis == -1 ? null : new Date(millis);
    }

    /**
     * Returns the milliseconds value associated with {@code date}. If {@code date} is {@code null}, -1 is returned.
     *
     * @param date
     * @return result
     */
    private long toMillis(Date date) {
        return date == null ? -1 : date.getTime();
    }

    /**
     * @return The application id string
     */
    public String getAppId() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "EpicMyChart-Android";
        }

        return appId;
    }

    private void setAppId(String value) {
        appId = value;
    }

    /**
     * The application id string. Name requested as "app".
     */
    private String appId;

    /**
     * @return The status enum. Name requested as "status".
     */
    public Status getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appIdTitle);
        dest.writeString(id);
        dest.writeLong(toMillis(lastLoginInstantUtc));
        dest.writeLong(toMillis(linkedInstantUtc));
        dest.writeString(model);
        dest.writeString(name);
        // A null status, possible after the no-argument constructor when the parsed XML has no
        // status element, is written as UNKNOWN.
        dest.writeInt(status == null ? Status.UNKNOWN.getStatus() : status.getStatus());
        dest.writeString(osVersion);
        dest.writeInt(pnStatus.getBackingInt());
        dest.writeInt(detailedPnStatus.getBackingInt());
        dest.writeString(pnToken);
        dest.writeString(senderId);
    }
}
