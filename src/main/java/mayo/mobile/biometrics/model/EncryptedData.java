package mayo.mobile.biometrics.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Class for encrypted data: an initialization vector and its cipher text
 */
public class EncryptedData implements Parcelable {
    public static final Creator<EncryptedData> CREATOR = new EncryptedDataCreator();

    /**
     * Defaults to empty arrays so fields are non-null unless a parcel sets them otherwise.
     */
    public byte[] iv = new byte[0]; //initialization vector
    public byte[] cipherText = new byte[0];

    public EncryptedData() {
    }

    public EncryptedData(byte[] iv, byte[] cipherText) {
        // Null inputs become empty arrays, which isEmpty reports as not decryptable.
        this.iv = iv == null ? new byte[0] : iv;
        this.cipherText = cipherText == null ? new byte[0] : cipherText;
    }

    public EncryptedData(Parcel parcel) {
        // Read order must match writeToParcel: iv first, then cipher text.
        iv = parcel.createByteArray();
        cipherText = parcel.createByteArray();
    }

    public EncryptedData(Parcel parcel, EncryptedDataCreator creator) {
        this(parcel);
    }

    public String getCipherTextString() {
        return encodeBase64(cipherText);
    }

    public String getIvString() {
        return encodeBase64(iv);
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    /**
     * @return true if the iv or the cipher text is missing, so the data cannot be decrypted.
     */
    public boolean isEmpty() {
        // Also true when either array is null, which a parcel can produce.
        return !((iv != null && iv.length > 0) && (cipherText != null && cipherText.length > 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(iv);
        parcel.writeByteArray(cipherText);
    }

    @Override
    public String toString() {
        // Hides the bytes so logging this object does not reveal the encrypted data.
        return "EncryptedData not displayed for this build.";
    }

    /**
     * Decode a base 64 string into a byte array
     *
     * @param s the string to decode
     * @return array of bytes if not null or empty
     **/
    public static byte[] decodeBase64(String s) {
        if (s == null || s.isEmpty()) {
            return new byte[0];
        } else {
            // Flag 0 is Base64.DEFAULT; invalid input throws IllegalArgumentException.
            return Base64.decode(s, 0);
        }
    }

    /**
     * Encode an byte array into a base 64 string
     *
     * @param value
     *            an array of bytes
     *
     * @return the base64 string or empty string if value is null or empty
     **/
    public static String encodeBase64(byte[] value) {
        if (value == null || value.length <= 0) {
            return "";
        }

        // DEFAULT adds line breaks including a trailing newline; trim removes the trailing one,
        // but inner breaks in long output remain.
        return Base64.encodeToString(value, 0).trim();
    }
}
