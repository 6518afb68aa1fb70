/*
 * Holds a billing statement's bytes, decoded from the StatementBlob element of a server response,
 * and passes them between components as a Parcelable. parseXml looks only for StatementBlob.
 * writeToParcel and the Parcel constructor move the same single byte array.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BillingStatementResponse implements IParcelable
{

    @SuppressWarnings("unused")
    public BillingStatementResponse()
    {

    }

    @Override
    public void parseXml(XmlPullParser pullParser, String endTag) throws IOException, XmlPullParserException
    {
        int event;
        event = pullParser.next();
        while (XmlUtils.shouldContinue(pullParser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(pullParser);
                // Matched ignoring case, and every other element is skipped. A later StatementBlob
                // element would replace the bytes of an earlier one.
                if (name.equalsIgnoreCase("StatementBlob"))
                {
                    setStatementBlob(TextViewUtil.decodeBytes(pullParser.nextText()));
                }
            }
            event = pullParser.next();
        }
    }
    private byte[] statementBlob;

    public BillingStatementResponse(Parcel in)
    {
        // Reads the single array that writeToParcel wrote; no other field is parcelled.
        statementBlob = in.createByteArray();
    }

    public byte[] getStatementBlob()
    {
        return statementBlob;
    }

    public void setStatementBlob(byte[] statement)
    {
        this.statementBlob = statement;
    }

    public static final Parcelable.Creator<BillingStatementResponse> CREATOR = new Parcelable.Creator<BillingStatementResponse>()
    {
        public BillingStatementResponse createFromParcel(Parcel in)
        {
            return new BillingStatementResponse(in);
        }

        public BillingStatementResponse[] newArray(int size)
        {
            return new BillingStatementResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeByteArray(this.getStatementBlob());
    }
}
