package epic.mychart.android.library.prelogin;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object holding the text of the terms and conditions.
 */
public class TermsConditions implements IParcelable
{
///////////////////////////////////////////////////////////////////////////////////////////////////
// TermsConditions()
// NAME: <constructor>
//
// PURPOSE: Default constructor
//
// OUTPUT: <implicit>
//
///////////////////////////////////////////////////////////////////////////////////////////////////
	public TermsConditions()
	{
		// Do nothing special
	}

	/**
	 * Assumes the tag holds only text: the single next() must land on a TEXT event, otherwise
	 * getText() returns null or the wrong content.
	 */
	@Override
	public void parseXml(XmlPullParser parser, String text) throws IOException, XmlPullParserException
	{
        // Read the internal text, because it is the only thing within this tag
        parser.next();

        // Set the text
        this.setText(TextUtil.removeCarriageReturns(parser.getText()));
	}
	
	/**
     * Constructor that restores the object from a Parcel
     */
    public TermsConditions(Parcel parcel)
    {
    	// Reads the one string written by writeToParcel; both must keep the same fields in the
    	// same order.
    	_text = parcel.readString();
    }
    public static final Parcelable.Creator<TermsConditions> CREATOR = new Parcelable.Creator<TermsConditions>()
    {
    	// This is used to regenerate the TermsConditions object from a parcel
        @Override
        public TermsConditions createFromParcel(Parcel parcel)
        {
            return new TermsConditions(parcel);
        }

        // This is used to regenerate an array of the object referenced by this creator
        @Override
        public TermsConditions[] newArray(int size) 
        {
            return new TermsConditions[size];
        }
    };

	private String _text;
	
	/**
	 * Returns the text read from the XML node
	 * @return the terms and conditions text
	 */
	public String getText()
	{
		// Null until parseXml, setText or a parcel supplies a value.
		return _text;
	}
	
	public void setText(String text)
	{
		_text = text;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public String toString() 
	{
		// Returns null when no text has been set, so string concatenation shows "null".
		return this.getText();
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) 
	{
		parcel.writeString(_text);
	}
}
