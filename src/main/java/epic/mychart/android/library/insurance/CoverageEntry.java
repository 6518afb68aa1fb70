/*
 * Holds one coverage parsed from XML: its ID, display name and member ID, read from child elements
 * until XmlUtils.shouldContinue ends the loop at parentTag.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CoverageEntry implements XmlParsable {
	public String getCoverageId() {
		return coverageId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMemberId() {
		return memberId;
	}

	private String coverageId;
	private String displayName;
	private String memberId;

	@Override
	public void parseXml(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
		int type;
		do {
			type = xpp.next();
			if (type == XmlPullParser.START_TAG) {
				String tag = XmlUtils.currentLocalName(xpp);
				// nextText runs for every start tag, so each child is read as text; tags other
				// than the three below are consumed and dropped.
				String value = xpp.nextText();
				// Tag names are matched case-sensitively.
				if (tag.equals("CoverageID")) {
					coverageId = value;
				} else if (tag.equals("DisplayName")) {
					displayName = value;
				} else if (tag.equals("MemberID")) {
					memberId = value;
				}
			}
		} while (XmlUtils.shouldContinue(xpp, type, parentTag));
	}
}
