/*
 * Holds a patient's email address, phone number, password-updated text and preview-feature opt-in.
 * It is filled either from XML elements through a pull parser or from a Parcel. Element names are
 * lowercased with US rules before matching, and elements with any other name are skipped. The
 * parcel constructor reads four strings in the same order writeToParcel writes them, so the two
 * must change together. The password date is kept as raw text and parsed only when it is read.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents data returned from the GetPatientPreferences web service call.
 * 
 */
public class GetPatientPreferencesResponse implements IParcelable
{
	/**
	 * Parcel instantiator for GetPatientPreferencesResponse class.
	 */
	public static final Parcelable.Creator<GetPatientPreferencesResponse> CREATOR = new Parcelable.Creator<GetPatientPreferencesResponse>()
	{
		@Override
		public GetPatientPreferencesResponse createFromParcel(Parcel parcel)
		{
			return new GetPatientPreferencesResponse(parcel);
		}

		@Override
		public GetPatientPreferencesResponse[] newArray(int size)
		{
			return new GetPatientPreferencesResponse[size];
		}
	};
	
	/**
	 * Constructor.
	 */
	public GetPatientPreferencesResponse()
	{
		
	}

	@Override
	public void parseXml(XmlPullParser xpp, String endNodeNamespace) throws IOException, XmlPullParserException
	{
		// next() steps off the current node first, so parsing begins at the node after wherever
		// the caller left the parser; the loop ends when XmlUtils.shouldContinue returns false.
		int nodeType = xpp.next();
		String localName;

		while (XmlUtils.shouldContinue(xpp, nodeType, endNodeNamespace))
		{
			// Only start tags are matched. nextText reads the element's text and leaves the parser
			// on its end tag, which the next() at the bottom of the loop steps past.
			if (nodeType == XmlPullParser.START_TAG)
			{
				localName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));

				if (localName.equals("emailaddress"))
					emailAddress = xpp.nextText();
				else if (localName.equals("phonenumber"))
					phoneNumber = xpp.nextText();
				else if (localName.equals("passwordlastupdated"))
					passwordLastUpdated = xpp.nextText();
				else if (localName.equals("isuseroptedintopreviewfeatures")) {
					// Only the text "true", in any case, sets the flag; "TRUE" gives true, but "1"
					// or "yes" give false.
					optedIntoPreviewFeatures = "true".equalsIgnoreCase(xpp.nextText());
				}
			}

			nodeType = xpp.next();
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parcel See {@link Parcel}
	 */
	public GetPatientPreferencesResponse(Parcel parcel)
	{
		emailAddress = parcel.readString();
		phoneNumber = parcel.readString();
		passwordLastUpdated = parcel.readString();
		// A null string gives false, because equalsIgnoreCase returns false for null, so a flag
		// that was null before parceling comes back as false.
		optedIntoPreviewFeatures = "true".equalsIgnoreCase(parcel.readString());
	}

	private String emailAddress;

	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Boxed so that it stays null until parsing, the parcel constructor or the setter assigns it;
	 * the setter also accepts null.
	 */
	private Boolean optedIntoPreviewFeatures;

	public void setOptedIntoPreviewFeatures(Boolean val) {
		optedIntoPreviewFeatures = val;
	}

	public boolean isOptedIntoPreviewFeatures() {
		// A null flag, as after the no-argument constructor when the parsed XML has no opt-in
		// element, counts as false.
		return Boolean.TRUE.equals(optedIntoPreviewFeatures);
	}

	private String passwordLastUpdated;
	
	public Date getPasswordLastUpdated()
	{
		// Null or empty text yields null without calling the date parser; otherwise the stored
		// text is parsed again on every call.
		return TextUtil.isEmpty(passwordLastUpdated) ? null : DateUtil.parseServerDate(passwordLastUpdated); 
	}

	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(emailAddress);
		dest.writeString(phoneNumber);
		dest.writeString(passwordLastUpdated);
		// The flag is written as the text "true" or "false" to match the parcel constructor; a null
		// flag is written as "false".
		dest.writeString(String.valueOf(isOptedIntoPreviewFeatures()));
	}

}
