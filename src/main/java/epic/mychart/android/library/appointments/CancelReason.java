/*
 * Models one cancellation reason as a name plus an object id, read from XML child tags and copied
 * through a Parcel in a fixed order. toString returns the name, so any list view that relies on
 * toString shows the reason's name.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This models a cancel reason object
 *
 */
public class CancelReason implements IParcelable {
    /**
     * Display text, returned by toString.
     */
    private String name;
    private String objectId;

    public CancelReason() {
    }

    /**
     * Reads name, then object id, the same order that writeToParcel writes them.
     */
    public CancelReason(Parcel in) {
        this.setName(in.readString());
        this.setObjectId(in.readString());
    }

    //region Getters/Setters

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    //endregion

    @Override
    public void readXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads events until XmlUtils.shouldContinue reports that the element named by name is
        // finished.
        while (XmlUtils.shouldContinue(xpp, eventType, name)) {
            if (eventType != XmlPullParser.START_TAG) {
                // Do nothing.
            } else {
                String tagName = XmlUtils.currentLocalName(xpp);
                // Tag names are compared ignoring case, so "OBJECTID" and "ObjectId" both set
                // objectId. Other tags are skipped.
                if (tagName.equalsIgnoreCase("Name")) {
                    setName(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    setObjectId(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must stay in step with the Parcel constructor.
        out.writeString(this.getName());
        out.writeString(this.getObjectId());
    }

    @Override
    public String toString() {
        // Returns null if no Name tag was parsed.
        return this.getName();
    }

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
}
