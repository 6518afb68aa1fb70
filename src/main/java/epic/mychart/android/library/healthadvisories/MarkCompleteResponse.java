/*
 * Holds the outcome of a Mark Complete request, filled either from the server's XML through
 * parseXml or from a Parcel. It carries a success flag and, when the server sends an ErrorCodes
 * element, a list of code strings that the mark-complete screen compares against DATE_BEFORE_DOB
 * and DATE_DUPLICATE.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the response from the Mark As Complete request
 */
class MarkCompleteResponse implements IParcelable {
    private boolean success;
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Stays null when parsing finds no ErrorCodes element, so callers must check for null before
     * searching it.
     */
    private List errorCodes;
    public List getErrorCodes() {
        return errorCodes;
    }
    public void setErrorCodes(List values) { errorCodes = values; }

    public MarkCompleteResponse() {}

    /**
     * Fields are read in the same order that writeToParcel writes them: a one-element boolean
     * array, then the string list.
     */
    public MarkCompleteResponse(Parcel in) {
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        this.success = boolArray[0];

        errorCodes = new ArrayList();
        in.readStringList(errorCodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeBooleanArray(new boolean[] {success});
        parcel.writeStringList(errorCodes);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String callingTag) throws IOException, XmlPullParserException {
        int type = xpp.next();

        while (XmlUtils.shouldContinue(xpp, type, callingTag)) {
            if (type == XmlPullParser.START_TAG) {
                String currentName = XmlUtils.currentLocalName(xpp);

                // Tag names are matched ignoring case. Any Success value other than "true", in any
                // letter case, parses as false.
                if (currentName.equalsIgnoreCase("Success")) {
                    setSuccess(Boolean.valueOf(xpp.nextText()));
                } else if (currentName.equalsIgnoreCase("ErrorCodes")) {
                    List errorCodes = new ArrayList();
                    // The codes inside the ErrorCodes element are gathered by
                    // XmlUtils.collectStrings into a new list, which replaces any earlier one.
                    XmlUtils.collectStrings(xpp, type, errorCodes, "ErrorCodes");
                    setErrorCodes(errorCodes);
                }
            }
            type = xpp.next();
        }
    }

    public static Parcelable.Creator creator = new Parcelable.Creator() {
        @Override
        public MarkCompleteResponse createFromParcel(Parcel parcel) {
            return new MarkCompleteResponse(parcel);
        }

        @Override
        public MarkCompleteResponse[] newArray(int i) {
            return new MarkCompleteResponse[i];
        }
    };

    /**
     * CREATOR points to the same creator object, so both names build instances the same way.
     */
    public static final Parcelable.Creator CREATOR = creator;
}
