/*
 * Holds one specimen of a test result: its id, type, source and the time it was collected.
 * parseXml fills these from case-insensitive child tags, and writeToParcel and the Parcel
 * constructor carry the same four values in the same order.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A generic representation of a specimen.
 */
public class TestSpecimen implements IParcelable {

    /**
     * The strings default to empty, so the getters return "" for any tag that never appeared;
     * collectionInstant stays null in that case.
     */
    private String id = "";
    private String type = "";
    private String source = "";
    private Date collectionInstant;

    /**
     * Returns the time collection was done.
     *
     * @return
     */
    public Date getCollectionInstant() {
        return collectionInstant;
    }

    /**
     * Returns the location or source where the specimen was collected.
     *
     * @return
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the specimen type.
     *
     * @return
     */
    public String getType() {
        return type;
    }

    public TestSpecimen() {

    }

    public TestSpecimen(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.source = in.readString();
        long collectionTime = in.readLong();
        // -1 marks a null collection time, as written by writeToParcel; any other value, zero
        // included, becomes a Date.
        if (collectionTime != -1) {
            this.collectionInstant = new Date(collectionTime);
        }
    }

    @Override
    public void writeToParcel(Parcel o, int i) {
        // Written as id, type, source, then the time in milliseconds or -1; the Parcel constructor
        // reads them back in exactly this order.
        o.writeString(id);
        o.writeString(type);
        o.writeString(source);
        o.writeLong(collectionInstant == null ? -1 : collectionInstant.getTime());
    }


    /**
     * This Creator is the static CREATOR field, which the framework finds by reflection; the
     * instance field creator refers to the same object.
     */
    public static final Parcelable.Creator<TestSpecimen> CREATOR = new Parcelable.Creator<TestSpecimen>() {
        @Override
        public TestSpecimen createFromParcel(Parcel parcel) {
            return new TestSpecimen(parcel);
        }

        @Override
        public TestSpecimen[] newArray(int i) {
            return new TestSpecimen[i];
        }
    };

    public Parcelable.Creator creator = CREATOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                // Names are matched with equalsIgnoreCase, so for example "id" and "ID" both set
                // the id; the collection time comes from the CollectionInstantISO tag as ISO text.
                if (name.equalsIgnoreCase("ID")) {
                    this.id = parser.nextText();
                } else if (name.equalsIgnoreCase("Type")) {
                    this.type = parser.nextText();
                } else if (name.equalsIgnoreCase("Source")) {
                    this.source = parser.nextText();
                } else if (name.equalsIgnoreCase("CollectionInstantISO")) {
                    this.collectionInstant = DateUtil.parseIsoDate(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
