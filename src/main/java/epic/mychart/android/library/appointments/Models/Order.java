/*
 * Holds one order's name, object id, code type, procedure code and type as plain strings. parseXml
 * reads them from the child elements of an order element, and the Parcel constructor and
 * writeToParcel move the same five strings in one fixed order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Order implements IParcelable
{
    private String name;
    private String objectId;
    private String codeType;
    private String procedureCode;
    private String type;

    public Order()
    {
    }

    public void setName(String val)
    {
        name = val;
    }

    public void setObjectId(String val)
    {
        objectId = val;
    }

    public void setCodeType(String val)
    {
        codeType = val;
    }

    public void setProcedureCode(String val)
    {
        procedureCode = val;
    }

    public void setType(String val)
    {
        type = val;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // Steps past the opening tag, then handles children until shouldContinue reaches endTag.
        // Tag names match ignoring case, unknown children are skipped, and a repeated element
        // overwrites the earlier value.
        int eventType = xpp.next();
        String localName;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                localName = XmlUtils.currentLocalName(xpp);
                if(localName.equalsIgnoreCase("Name"))
                {
                    setName(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("ObjectID"))
                {
                    setObjectId(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("CodeType"))
                {
                    setCodeType(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("ProcedureCode"))
                {
                    setProcedureCode(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("Type"))
                {
                    setType(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
    }

    // region IParcelable

    public Order(Parcel in)
    {
        // Reads name, objectId, codeType, procedureCode and type in the order writeToParcel uses;
        // swapping two lines on one side only would silently swap those fields.
        setName(in.readString());
        setObjectId(in.readString());
        setCodeType(in.readString());
        setProcedureCode(in.readString());
        setType(in.readString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(objectId);
        dest.writeString(codeType);
        dest.writeString(procedureCode);
        dest.writeString(type);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>()
    {
        @Override
        public Order createFromParcel(Parcel in)
        {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size)
        {
            return new Order[size];
        }
    };

    // endregion
}
