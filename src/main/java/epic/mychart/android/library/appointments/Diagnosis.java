/*
 * Models a diagnosis as a name and an object id. readXml fills them from child tags, the Parcel
 * constructor and writeToParcel copy them in a fixed order, and toString returns the name so that
 * it can be shown as display text.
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
 * This models a diagnosis
 *
 */
public class Diagnosis implements IParcelable {
    private String name;
    private String objectId;

    public Diagnosis() {

    }

    /**
     * Reads name, then objectId, which is the order writeToParcel writes them.
     */
    public Diagnosis(Parcel source) {
        name = source.readString();
        objectId = source.readString();
    }

    /**
     * Sets the name
     *
     * @param name Name to set to
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the object ID
     *
     * @param objectId Object ID to set to
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void readXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Advances through events until XmlUtils.shouldContinue reports the element named by the
        // name argument is done.
        while (XmlUtils.shouldContinue(xpp, eventType, name)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(xpp);
                // Matching ignores case, so "name" and "NAME" are both accepted. Other child tags
                // are skipped.
                if (tagName.equalsIgnoreCase("Name")) {
                    // nextText consumes the element's text, so the next loop step starts past this
                    // child.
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
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(objectId);
    }

    @Override
    public String toString() {
        // Returns null when no Name tag was read, so callers that display this should allow for
        // it.
        return name;
    }

    public static final Parcelable.Creator<Diagnosis> CREATOR = new Parcelable.Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields back in write order.
            return new Diagnosis(source);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };
}
