/*
 * Holds a visit-guide file result: raw bytes decoded from the XML data text and a FileStatus code.
 * parseXml fills both fields from child tags. The Parcel form writes the byte length, then the
 * bytes, then the status code, and the Parcel constructor reads them back in that order.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.SessionManager;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A response class for GetVisitGuide
 *
 */
public class GetVisitGuideResponse implements IParcelable {
    private byte[] data;
    private FileStatus fileStatus;

    public GetVisitGuideResponse() {
    }

    /**
     * The length is read first to size the array, because readByteArray fills an array whose
     * length must match what was written.
     */
    public GetVisitGuideResponse(Parcel in) {
        this.data = new byte[in.readInt()];
        in.readByteArray(this.data);
        this.fileStatus = FileStatus.fromCode(in.readInt());
    }

    public FileStatus getFileStatus() {
        return this.fileStatus;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Each status carries an integer code. The codes let a status travel as an int in XML and in a
     * Parcel.
     */
    public enum FileStatus {
        FAILED(0),
        SUCCESS(1),
        INPROGRESS(2),
        INVALID(3);

        private int code;

        FileStatus(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        /**
         * Searches the values for a matching code. An unknown code such as 7 falls through to
         * FAILED, the same result as code 0.
         */
        public static FileStatus fromCode(int code) {
            for (FileStatus status : FileStatus.values()) {
                if (code == status.getCode()) {
                    return status;
                }
            }
            return FAILED;
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, parentTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                if (tag.equalsIgnoreCase("filestatus")) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text. It is not
                    // caught here, so it reaches the caller of parseXml.
                    int statusCode = Integer.valueOf(parser.nextText());
                    this.fileStatus = FileStatus.fromCode(statusCode);
                } else if (tag.equalsIgnoreCase("data")) {
                    // The element text is turned into bytes by SessionManager.decodeBytes, and the
                    // result replaces any earlier data.
                    this.data = SessionManager.decodeBytes(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Write the byte array and its length.
        outParcel.writeInt(this.data.length);
        outParcel.writeByteArray(this.data);

        // Written as an integer code that fromCode maps back on the reading side.
        outParcel.writeInt(this.fileStatus.getCode());
    }

    public static final Parcelable.Creator<GetVisitGuideResponse> CREATOR = new Parcelable.Creator<GetVisitGuideResponse>() {
        @Override
        public GetVisitGuideResponse createFromParcel(Parcel in) {
            return new GetVisitGuideResponse(in);
        }

        @Override
        public GetVisitGuideResponse[] newArray(int size) {
            return new GetVisitGuideResponse[size];
        }
    };
}
