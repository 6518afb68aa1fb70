/*
 * Parses the providers reply into three lists, one per wrapper element. Each list starts empty and
 * is replaced when its wrapper appears, so a reply without a wrapper leaves that list empty, and
 * the wrappers may come in any order. Items are matched by tag inside each wrapper: Provider in
 * Providers, Department in Departments, and Center in Centers.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The reply of scheduling/providers for one reason for visit: the providers who see it, their
 * departments, and the centers the departments belong to.
 */
public class ProvidersInformation implements XmlParsable
{
    private BundleBackedList<Provider> providers = new BundleBackedList<>();
    private BundleBackedList<Department> departments = new BundleBackedList<>();
    private BundleBackedList<Category> centers = new BundleBackedList<>();

    public BundleBackedList<Provider> getProviders()
    {
        return providers;
    }

    public BundleBackedList<Department> getDepartments()
    {
        return departments;
    }

    public BundleBackedList<Category> getCenters()
    {
        return centers;
    }

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException
    {
        // Stepping past the segment's own start tag first keeps the loop inside its contents.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, segmentName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);
                // Matching ignores case. A wrapper that appears twice replaces the list parsed
                // from the earlier one.
                if (name.equalsIgnoreCase("Providers"))
                {
                    providers = XmlUtils.parseList(parser, "Provider", "Providers", Provider.class);
                }
                else if (name.equalsIgnoreCase("Departments"))
                {
                    departments = XmlUtils.parseList(parser, "Department", "Departments", Department.class);
                }
                else if (name.equalsIgnoreCase("Centers"))
                {
                    // Center elements are read as Category objects, the same type that
                    // CategoryComparator orders by name and id.
                    centers = XmlUtils.parseList(parser, "Center", "Centers", Category.class);
                }
            }
            eventType = parser.next();
        }
    }
}
