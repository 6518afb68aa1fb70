/*
 * Holds five string fields of an order element, filled by parseXml and copied through a Parcel.
 * Each matched tag in parseXml goes through its setter. The Parcel constructor reads the strings
 * in the same order writeToParcel writes them. Only setters are exposed.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Order implements IParcelable {

    private String name;
    private String objectId;
    private String codeType;
    private String procedureCode;
    private String type;

    public Order() { }

    /**
     * The read order name, objectId, codeType, procedureCode, type must match writeToParcel. A
     * mismatch would put values into the wrong fields without any error.
     */
    public Order(Parcel parcel) {
        name = parcel.readString();
        objectId = parcel.readString();
        codeType = parcel.readString();
        procedureCode = parcel.readString();
        type = parcel.readString();
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) { return new Order(source); }

        @Override
        public Order[] newArray(int size) { return new Order[size]; }
    };

    public void setName(String name) { this.name = name; }

    public void setObjectId(String objectId) { this.objectId = objectId; }

    public void setCodeType(String codeType) { this.codeType = codeType; }

    public void setProcedureCode(String procedureCode) { this.procedureCode = procedureCode; }

    public void setType(String type) { this.type = type; }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                if (tagName.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                }
                else if (tagName.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                }
                else if (tagName.equalsIgnoreCase("CodeType")) {
                    setCodeType(parser.nextText());
                }
                else if (tagName.equalsIgnoreCase("ProcedureCode")) {
                    setProcedureCode(parser.nextText());
                }
                else if (tagName.equalsIgnoreCase("Type")) {
                    setType(parser.nextText());
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(objectId);
        out.writeString(codeType);
        out.writeString(procedureCode);
        out.writeString(type);
    }

}
