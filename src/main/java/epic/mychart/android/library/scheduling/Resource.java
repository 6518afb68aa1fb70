/*
 * Holds the provider, department and center of a scheduling resource as three Category values,
 * which are filled from XML child elements or from a Parcel. parseXml hands each matching child
 * element to its Category, and appendXml writes the three back inside a Resource element. The
 * Parcel constructor reads the values in the same order that writeToParcel writes them.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Resource implements IParcelable {

    private final Category provider;
    private final Category department;
    private final Category center;

    /**
     * Creates all three Category objects up front so parseXml has instances to fill; any element
     * missing from the XML leaves its field as constructed.
     */
    public Resource() {
        provider = new Category();
        department = new Category();
        center = new Category();
    }

    public Category getProvider() {
        return provider;
    }

    public Category getDepartment() {
        return department;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String parentNode) throws IOException , XmlPullParserException  {
        // Reads child elements until the end of the parent element
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, parentNode)) {
            // Only start tags are examined; child tags other than Provider, Department and Center
            // are skipped, and other events just advance the parser.
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(xpp);
                if (tag.equals("Provider")) {
                    provider.parseXml(xpp, "Provider");
                } else if (tag.equals("Department")) {
                    department.parseXml(xpp, "Department");
                } else if (tag.equals("Center")) {
                    center.parseXml(xpp, "Center");
                }
            }
            eventType = xpp.next();
        }
    }

    public void appendXml(StringBuilder builder) {
        builder.append(XmlUtils.openTag("Resource"));
        provider.appendXmlElement("Provider", "ID", builder, false);
        department.appendXmlElement("Department", "ID", builder, false);
        center.appendXmlElement("Center", "ID", builder, false);
        builder.append(XmlUtils.closeTag("Resource"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order provider, department, center must match the reads in the Parcel constructor,
        // or values land in the wrong fields.
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(center, flags);
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    public Resource(Parcel source) {
        // Passing Category's class loader lets readParcelable locate Category's creator when it
        // rebuilds each value.
        ClassLoader categoryClassLoader = Category.class.getClassLoader();
        provider = source.readParcelable(categoryClassLoader);
        department = source.readParcelable(categoryClassLoader);
        center = source.readParcelable(categoryClassLoader);
    }
}
