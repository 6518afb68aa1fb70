/*
 * Pairs an encrypted byte array with its initialization vector, converts either to and from Base64
 * text, and lets the pair travel between Android components as a Parcelable. Both fields start as
 * empty arrays, and the two-argument constructor swaps a null argument for an empty array.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Arrays;

public class EncryptedData implements Parcelable {

    byte[] encrypted = new byte[0],
            iv = new byte[0];

    public EncryptedData(byte[] encrypted, byte[] iv) {
        this.encrypted = encrypted != null ? encrypted : new byte[0];
        this.iv = iv != null ? iv : new byte[0];
    }

    public EncryptedData() {
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getEncrypted() {
        return encrypted;
    }

    public String getEncryptedBase64() {
        return encodeBase64(encrypted);
    }

    public String getIvBase64() {
        return encodeBase64(iv);
    }

    /**
     * True when either array is null or empty, so a default-constructed instance counts as
     * incomplete.
     */
    public boolean isIncomplete() {
        return encrypted == null || encrypted.length <= 0 || iv == null || iv.length <= 0;
    }

    /**
     * Null and empty input both give an empty array, matching what encodeBase64 returns for an
     * empty array.
     */
    public static byte[] decodeBase64(String string) {
        if (string != null && !string.isEmpty()) {
            return Base64.decode(string, Base64.DEFAULT);
        } else {
            return new byte[0];
        }
    }

    public static String encodeBase64(byte[] byteArray) {
        if (byteArray != null && byteArray.length > 0) {
            // Base64.DEFAULT ends its output with a newline; trim drops that, though line breaks
            // inside long output remain.
            return Base64.encodeToString(byteArray, Base64.DEFAULT).trim();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "EncryptionData{" +
                "encrypted='" + Arrays.toString(encrypted) + '\'' +
                ", encoded+encrypted='" + encodeBase64(encrypted) + '\'' +
                ", iv=" + Arrays.toString(iv) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.encrypted);
        dest.writeByteArray(this.iv);
    }

    /**
     * Reads the two arrays in the order writeToParcel wrote them, encrypted bytes first and then
     * the IV.
     */
    protected EncryptedData(Parcel in) {
        this.encrypted = in.createByteArray();
        this.iv = in.createByteArray();
    }

    public static final Creator<EncryptedData> CREATOR = new Creator<EncryptedData>() {
        @Override
        public EncryptedData createFromParcel(Parcel source) {
            return new EncryptedData(source);
        }

        @Override
        public EncryptedData[] newArray(int size) {
            return new EncryptedData[size];
        }
    };
}
