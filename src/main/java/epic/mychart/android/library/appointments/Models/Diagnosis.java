/*
 * Holds a diagnosis name and object ID, parsed from XML or restored from a Parcel; toString
 * returns the name.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Diagnosis implements IParcelable {

    private String name;
    private String objectId;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilString) throws IOException, XmlPullParserException {
        int event = xppIn.next();
        while (XmlUtils.shouldContinue(xppIn, event, untilString)) {
            if (event == XmlPullParser.START_TAG) {
                // Element names are compared ignoring case, so "NAME" and "ObjectId" also match;
                // other elements are skipped until untilString stops the loop.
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

    public Diagnosis() { }

    //region Parcelable Implementation
    @Override
    public int describeContents() {
        return 0;
    }

    public Diagnosis(Parcel parcel) {
        // Reads the name and then the object ID, the same order writeToParcel writes them.
        // Changing one side without the other would swap the two fields.
        name = parcel.readString();
        objectId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(objectId);
    }

    @Override
    public String toString() {
        // Returns null when no name was set.
        return name;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Diagnosis> CREATOR = new Parcelable.Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel in) {
            return new Diagnosis(in);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };
    //endregion

    //region Setters

    public void setName(String name) {
        this.name = name;
    }

    //endregion
}
