package epic.mychart.android.library.springboard;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response object for a GetExtensibleLink call.
 */
public class GetExtensibleLinkResponse implements IParcelable {
    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        // Writes External if launchMode was never parsed; the read order must match
        // the Parcel constructor.
        out.writeInt(launchMode != null ? launchMode.getValue() : LaunchMode.External.getValue());
        // Written and read as a string list; a null list is written as null and read back as
        // empty.
        out.writeStringList(whitelistedDomains);
        out.writeString(appStoreUrl);
        // Booleans are stored as 1 or 0 so readInt in the constructor can rebuild them.
        out.writeInt(isWebRtc?1:0);
    }

    public static final Parcelable.Creator<GetExtensibleLinkResponse> CREATOR = new Parcelable.Creator<GetExtensibleLinkResponse>() {
        @Override
        public GetExtensibleLinkResponse createFromParcel(Parcel in) {
            return new GetExtensibleLinkResponse(in);
        }

        @Override
        public GetExtensibleLinkResponse[] newArray(int size) {
            return new GetExtensibleLinkResponse[size];
        }
    };
    //endregion

    //The url we should be going to when launching the extensible link.
    private String url;
    //The launch mode we should use.
    private LaunchMode launchMode;
    //The list of whitelisted domains that we should honor.
    private List whitelistedDomains;
    //The app store url for the link.
    private String appStoreUrl;
    //True if this is a web rtc extensible link.
    private boolean isWebRtc;

    //region Parsers

    public GetExtensibleLinkResponse () {
    }

    /**
     * Method to parse the {@link GetExtensibleLinkResponse}. It is overriding a base method.
     *
     * @param xpp The {@link XmlPullParser} object that has to be parsed for {@link GetExtensibleLinkResponse}
     * @param endTag The end tag for the object
     * @throws IOException Exception for IO
     * @throws XmlPullParserException Exception for the XML parser
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag)
            throws IOException, XmlPullParserException  {
        int eventType = xpp.getEventType();
        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            // Only look at Start Tags
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased in the US locale, so matching ignores case and does not
                // depend on the device locale.
                String currentTag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                // We only care about parsing the following entries. All other entries
                // would be ignored.
                if (currentTag.equals("url")) {
                    url = xpp.nextText().trim();
                } else if (currentTag.equals("launchmode")) {
                    String launchModeAsString = xpp.nextText().trim();
                    if (!launchModeAsString.isEmpty()) {
                        // A non-numeric value throws NumberFormatException; an unknown number maps
                        // to External.
                        launchMode = LaunchMode.getEnum(Integer.valueOf(launchModeAsString));
                    }
                } else if (currentTag.equals("whitelisteddomains")) {
                    whitelistedDomains = new ArrayList<>();
                    XmlUtils.collectStrings(xpp, eventType, whitelistedDomains, "whitelistedDomains");
                } else if (currentTag.equals("allowedhosts")) {
                    whitelistedDomains = new ArrayList<>();
                    XmlUtils.collectStrings(xpp, eventType, whitelistedDomains, "allowedhosts");
                } else if (currentTag.equals("appstoreurl")) {
                    appStoreUrl = xpp.nextText().trim();
                } else if (currentTag.equals("iswebrtc")) {
                    // Only "true" in any case gives true; the text is not trimmed, so surrounding
                    // whitespace gives false.
                    isWebRtc = Boolean.parseBoolean(xpp.nextText());
                }
            }
            // Advancing after nextText or collectStrings moves past their end tag to the next
            // event.
            eventType = xpp.next();
        }
    }

    /**
     * Rebuild object from parcel.
     *
     * @param in    Parcel, with parameters already in parcel that need to be unparcelled.
     */
    public GetExtensibleLinkResponse(Parcel in) {
        // The field order must match writeToParcel exactly or later fields are read from the wrong
        // positions.
        super();
        url = in.readString();
        launchMode = LaunchMode.getEnum(in.readInt());
        whitelistedDomains = new ArrayList<>();
        in.readStringList(whitelistedDomains);
        appStoreUrl = in.readString();
        isWebRtc = (in.readInt() != 0);
    }
    //endregion

    //region Getters

    /**
     * Returns the url for this extension link.
     */
    public String getUrl() {
        return url;
    }
    //endregion

    public enum LaunchMode {
        Internal(1),
        External(2),
        Popup(3);

        int mValue;

        LaunchMode(int value) {
            mValue = value;
        }

        /**
         * Gets an enum from the value
         * @return The enum, or External if a matching value can't be found.
         */
        public static LaunchMode getEnum(int value) {
            for (LaunchMode mode : LaunchMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return LaunchMode.External;
        }

        public int getValue() {
            return mValue;
        }
    }
}
