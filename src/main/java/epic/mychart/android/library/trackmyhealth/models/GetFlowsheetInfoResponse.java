/*
 * Holds the parsed result of a flowsheet info request: a success flag and one Flowsheet. parseXml
 * walks the elements under tagName, reading the status text into the flag and handing the
 * flowsheet element to Flowsheet's own parser. The result can then be sent through a Parcel.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetFlowsheetInfoResponse implements IParcelable {
    private boolean success;
    private Flowsheet flowsheet;

    public GetFlowsheetInfoResponse() {
        // The flowsheet starts non-null, so parseXml can fill it in place and getFlowsheet returns
        // an empty Flowsheet when the response had no flowsheet element.
        flowsheet = new Flowsheet();
    }

    @Override
    public void parseXml(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased with the US locale, so matching ignores case; unmatched
                // tags are skipped and the loop ends once XmlUtils.shouldContinue returns false.
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (name) {
                    case "status":
                        // Only the text SUCCESS, in any letter case, sets success; any other
                        // status makes it false.
                        setSuccess("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    case "flowsheet":
                        flowsheet.parseXml(parser, "Flowsheet");
                        break;
                }
            }
            if (!XmlUtils.shouldContinue(parser, eventType, tagName)) {
                break;
            }
        }
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    public Flowsheet getFlowsheet() {
        return flowsheet;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetFlowsheetInfoResponse(Parcel in) {
        // The flag travels as a one-element boolean array, matching what writeToParcel writes, and
        // it must be read before the flowsheet.
        boolean[] success = new boolean[1];
        in.readBooleanArray(success);
        this.success = success[0];
        flowsheet = in.readParcelable(Flowsheet.class.getClassLoader());


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] { success });
        dest.writeParcelable(flowsheet, flags);
    }

    public static final Creator<GetFlowsheetInfoResponse> CREATOR = new Creator<GetFlowsheetInfoResponse>() {
        @Override
        public GetFlowsheetInfoResponse createFromParcel(Parcel in) {
            return new GetFlowsheetInfoResponse(in);
        }

        @Override
        public GetFlowsheetInfoResponse[] newArray(int size) {
            return new GetFlowsheetInfoResponse[size];
        }
    };
}
