/*
 * Holds the HTML of one insurance ID card, taken from an HTMLString child element during parsing.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdCard implements XmlParsable {
	public String getHtmlString() {
		return htmlString;
	}

	/**
	 * Stays null when the response has no HTMLString element.
	 */
	private String htmlString;

	@Override
	public void parseXml(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
		int type;
		do {
			type = xpp.next();
			if (type == XmlPullParser.START_TAG) {
				String tag = XmlUtils.currentLocalName(xpp);
				// The text of every start tag is consumed here, and only HTMLString is kept.
				String value = xpp.nextText();
				if (tag.equals("HTMLString")) {
					htmlString = value;
				}
			}
		} while (XmlUtils.shouldContinue(xpp, type, parentTag));
	}
}
