/*
 * Represents one name/value pair that can be read from XML, put into a Parcel, and written out as
 * a URL-encoded query pair. The subclass keeps its own name and value and overrides getName and
 * getValue, so toString, toEncodedPair and toQueryString use the values that parseXml or setValue
 * last set. toQueryString joins the encoded pairs of a list with "&" to make a form or query body.
 */
package epic.mychart.android.library.webapp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parameter extends com.brivitra.patientengagement.core.mychartweb.Parameter implements IParcelable
{
    // The parsed name and value can be set after construction, so they are kept here rather than
    // in the base class's final fields.
    private String _name;
    private String _value;

    @Override
    public void parseXml(XmlPullParser parser, @Nullable String endingTag) throws IOException, XmlPullParserException
    {
        // Reads events until XmlUtils.shouldContinue stops at endingTag. Name and Value children
        // match in any letter case, and a repeated child overwrites the earlier text.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = XmlUtils.currentLocalName(parser);
                switch (tag.toLowerCase(Locale.US))
                {
                    case "name":
                        setName(parser.nextText());
                        break;

                    case "value":
                        setValue(parser.nextText());
                        break;
                    default:
                        break;
                }
            }

            eventType = parser.next();
        }
    }

    private String getEncodedName()
    {
        // Uri.encode percent-escapes reserved characters, e.g. "a b&c" becomes "a%20b%26c".
        return Uri.encode(getName());
    }

    public String getEncodedValue()
    {
        return Uri.encode(getValue());
    }

    private void setName(String name)
    {
        _name = name;
    }

    public void setValue(String value)
    {
        _value = value;
    }

    /**
     * Creates an empty parameter.
     */
    public Parameter()
    {
        // Both fields start as empty strings, which parseXml then fills.
        this("", "");
    }

    public Parameter(String name, String value)
    {
        super(name, value);
        _name = name;
        _value = value;
    }

    public Parameter(Parcel parcel)
    {
        // The base class reads the parcel; its own getters are called through super because this
        // class overrides getName and getValue.
        super(parcel);
        _name = super.getName();
        _value = super.getValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the two strings go into the parcel, name first.
        dest.writeString(_name);
        dest.writeString(_value);
    }

    public static String toQueryString(List<Parameter> params)
    {
        // A null or empty list gives "".
        if (params != null && params.size() > 0)
        {
            List<String> encodedKeyValues = new ArrayList<>(params.size());
            for (Parameter param : params)
            {
                // Each name and value is encoded on its own, so an "=" or "&" inside them cannot
                // split the pair, e.g. value "a=b" becomes "a%3Db".
                encodedKeyValues.add(param.toEncodedPair());
            }

            return TextUtils.join("&", encodedKeyValues);
        }
        else
        {
            return "";
        }
    }

    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>()
    {
        @Override
        public Parameter createFromParcel(Parcel in)
        {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size)
        {
            return new Parameter[size];
        }
    };

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public String getValue()
    {
        return _value;
    }

    @Override
    public String toString()
    {
        // Raw values with no encoding, e.g. "q=a b"; toEncodedPair gives the escaped form.
        return getName() + "=" + getValue();
    }

    /**
     * @return A string in form `[encodedName]=[encodedValue]`.
     */
    public String toEncodedPair()
    {
        return getEncodedName() + "=" + getEncodedValue();
    }
}
