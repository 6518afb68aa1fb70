package com.brivitra.patientengagement.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper class used to store the web url with additional metadata about how the web url should
 * be launched.
 */
public class WebUrl implements Parcelable {

    @SerializedName("Url") @Nullable private String _url;
    @SerializedName("LaunchMode") @Nullable private String _launchMode;

    /**
     * Accepts either JSON key, so payloads using the older field name still populate the list.
     */
    @SerializedName(value = "allowedHosts", alternate = {"whitelistedDomains"})
    @Nullable private List<String> _allowedHosts;

    public static final Creator CREATOR = new Creator<WebUrl>(){
        @Override
        public WebUrl createFromParcel(Parcel in) {
            return new WebUrl(in);
        }

        @Override
        public WebUrl[] newArray(int size) {
            return new WebUrl[size];
        }
    };

    private WebUrl(Parcel in){
        this._url = in.readString();
        // Read even though unused, because the order must match writeToParcel exactly or later
        // fields shift.
        this._launchMode = in.readString(); // Not used
        this._allowedHosts = in.createStringArrayList();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns whether the url is URL-encoded correctly
     * @param url to check
     * @return true if all % characters are followed by a pair (2) or hex digits, false otherwise
     * or if the url is empty
     */
    private static boolean verifyURLEncoding(String url) {
        // Throws if url is null; hasValidUrl checks URLUtil.isValidUrl first, which short-circuits
        // for null.
        int len = url.length();

        if(len == 0) {
            return false;
        }
        int i = url.indexOf('%');
        while (i>=0 && i < len) {
            // A '%' needs two following characters; e.g. in "a%2" with length 3, the '%' at index
            // 1 is not below 1, so it fails.
            if(i>=len-2) {
                //Should never be more than two chars left after %
                return false;
            }
            if(!validEncodedBtye((byte) url.charAt(i+1))) {
                return false;
            }
            if( !validEncodedBtye((byte) url.charAt(i+2))) {
                return false;
            }
            // Skip past the two hex digits so "%25%41" checks each escape once.
            i+=3;
            i=url.indexOf('%', i);
        }

        return true;

    }

    /**
     * This function checks whether a byte is a valid hexadecimal digit
     */
    private static boolean validEncodedBtye(final byte oneByte) {

        // Accepts ASCII '0'-'9', 'a'-'f' and 'A'-'F'; the char is narrowed to byte first, so
        // non-ASCII characters are compared by their low 8 bits.
        return oneByte >= 48 && oneByte <= 57
            || oneByte >= 97 && oneByte <= 102
                || oneByte >= 65 && oneByte <= 70;
    }

    /**
     * Gets the list of allowed hosts for the web url.
     * @return list of allowed host or null if none exits.
     */
    @Nullable
    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * Creates a Uri from the web url String.
     * @return the uri for the created from the url
     */
    public Uri getUri() {
        return Uri.parse(_url);
    }

    /**
     * Absolute String representation of the web url.
     * @return the web url as a String
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Used to validate whether the web url is a valid web.
     * @return true if the web url is valid otherwise  false
     */
    public boolean hasValidUrl() {
        return URLUtil.isValidUrl(_url) && verifyURLEncoding(_url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_url);
        // Written only to keep the parcel layout in step with the Parcel constructor.
        dest.writeString(_launchMode); // Not used
        dest.writeStringList(_allowedHosts);
    }
}
