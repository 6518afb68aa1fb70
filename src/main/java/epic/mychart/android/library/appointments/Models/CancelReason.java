/*
 * Holds a cancellation reason's object ID and display name, filled from XML or from a Parcel.
 * parseXml matches the Name and ObjectID elements without regard to case. toString returns the
 * name.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CancelReason implements IParcelable {

    private String objectId;
    private String name;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilIn) throws IOException, XmlPullParserException {
        int event = xppIn.next();
        while (XmlUtils.shouldContinue(xppIn, event, untilIn)) {
            if (event == XmlPullParser.START_TAG) {
                // equalsIgnoreCase lets "name" or "OBJECTID" match as well, and any other element
                // is skipped.
                String name = XmlUtils.currentLocalName(xppIn);
                if (name.equalsIgnoreCase("Name")) {
                    setName(xppIn.nextText());
                } else if (name.equalsIgnoreCase("ObjectID")) {
                    setObjectId(xppIn.nextText());
                }
            }
            event = xppIn.next();
        }
    }

    public CancelReason() { }

    //region Parcelable Implementation
    @Override
    public int describeContents() {
        return 0;
    }

    public CancelReason(Parcel parcel) {
        // Reads the name before the object ID, the same order writeToParcel writes them; changing
        // only one side would swap the two fields.
        setName(parcel.readString());
        setObjectId(parcel.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getObjectId());
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<CancelReason> CREATOR = new Parcelable.Creator<CancelReason>() {
        @Override
        public CancelReason createFromParcel(Parcel in) {
            return new CancelReason(in);
        }

        @Override
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };
    //endregion

    @Override
    public String toString() {
        // Returns null when no name was parsed or parcelled.
        return getName();
    }
}
