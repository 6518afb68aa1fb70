/*
 * Rebuilds an EncryptedData from a parcel by passing the parcel and this creator to its
 * constructor, and makes empty typed arrays for Parcelable.
 */
package mayo.mobile.biometrics.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for {@link EncryptedData}.
 */
public class EncryptedDataCreator implements Parcelable.Creator<EncryptedData> {
    @Override
    public EncryptedData createFromParcel(Parcel parcel) {
        return new EncryptedData(parcel, this);
    }

    @Override
    public EncryptedData[] newArray(int size) {
        return new EncryptedData[size];
    }
}
