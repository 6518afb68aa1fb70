/*
 * Parses a response into a container of CoverageEntry objects, found under a Coverages element
 * whose children are Coverage elements.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CoverageList implements XmlParsable {
	public ArrayList getCoverages() {
		// Throws NullPointerException if no Coverages element was parsed, since coverages then
		// stays null.
		return coverages.getObjectList();
	}

	private ObjectContainer coverages;

	@Override
	public void parseXml(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
		int type;
		do {
			type = xpp.next();
			if (type == XmlPullParser.START_TAG) {
				String tag = XmlUtils.currentLocalName(xpp);
				if (tag.equals("Coverages")) {
					// A second Coverages element would replace the first container.
					coverages = XmlUtils.parseCollection(xpp, "Coverage", "Coverages", CoverageEntry.class);
				}
			}
		} while (XmlUtils.shouldContinue(xpp, type, parentTag));
	}
}
