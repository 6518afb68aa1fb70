/*
 * Describes a care role made of a relationship, a PCP type and a specialty. It can be filled from
 * XML, from JSON through the Gson field names, or from a Parcel. parseXml hands each matching
 * child element to a new Category or PcpType, which reads up to that element's end before this
 * loop continues. writeToParcel and the Parcel constructor keep the same three-field order, so
 * CREATOR can rebuild the object.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the RoleInfo object received from the web service.
 */
public class RoleInfo implements IParcelable
{

    @SerializedName("Relationship")
    private Category mRelationship;

    @SerializedName("PCPType")
    private PcpType mPcpType;

    @SerializedName("Specialty")
    private Category mSpecialty;

    public RoleInfo(){}

    /**
     * Creates a role with the given relationship and specialty.
     * @param relationship the relationship category
     * @param specialty the specialty category
     */
    public RoleInfo(Category relationship, Category specialty)
    {
        // The PCP type is not set here and stays null.
        mRelationship = relationship;
        mSpecialty = specialty;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String id) throws IOException, XmlPullParserException
    {
        String tagName;

        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, id))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Matching is on the lower-cased name, while each child parser gets its end-tag
                // name in mixed case, such as "PCPType".
                tagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                if (tagName.equals("relationship"))
                {
                    Category relationship = new Category();
                    relationship.parseXml(xpp, "Relationship");
                    // The field is replaced only after the child parse returns, so an exception
                    // leaves the earlier value in place; a repeated tag overwrites the first one.
                    mRelationship = relationship;
                }
                else if (tagName.equals("pcptype"))
                {
                    PcpType pcpType = new PcpType();
                    pcpType.parseXml(xpp, "PCPType");
                    mPcpType = pcpType;
                }
                else if (tagName.equals("specialty"))
                {
                    Category specialty = new Category();
                    specialty.parseXml(xpp, "Specialty");
                    mSpecialty = specialty;
                }
            }

            eventType = xpp.next();
        }
    }

    /**
     * Parcelable constructor
     *
     * @param in The parcel in which this object was written
     */
    public RoleInfo(Parcel in)
    {
        // Reads must match writeToParcel's order: relationship, PCP type, specialty.
        // writeParcelable records each value's class, and a null field comes back as null.
        mRelationship = in.readParcelable(Category.class.getClassLoader());
        mPcpType = in.readParcelable(Category.class.getClassLoader());
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    public PcpType getPcpType()
    {
        return mPcpType;
    }

    public Category getRelationship()
    {
        return mRelationship;
    }

    public Category getSpecialty()
    {
        return mSpecialty;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeParcelable(mRelationship, flags);
        out.writeParcelable(mPcpType, flags);
        out.writeParcelable(mSpecialty, flags);
    }

    public static final Parcelable.Creator<RoleInfo> CREATOR = new Parcelable.Creator<RoleInfo>()
    {
        @Override
        public RoleInfo createFromParcel(Parcel in)
        {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size)
        {
            return new RoleInfo[size];
        }
    };
}
