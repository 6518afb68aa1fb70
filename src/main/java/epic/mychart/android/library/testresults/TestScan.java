/*
 * Holds one scanned document attached to a test result: two ids, file name, file type, scan time
 * and the file's raw bytes. parseXml fills these from case-insensitive child tags, turning the
 * data text into bytes with TextViewUtil.toByteArray. writeToParcel and the Parcel constructor
 * carry the same six fields in one fixed order.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A representation of a test scan.
 */
public final class TestScan implements IParcelable {

    //region Members
    private String dcsId;
    private String encryptedDcsId;
    private String fileName;
    private String fileType;
    private Date scanDateTime;
    private byte[] data;
    //endregion

    //region Accessors
    public byte[] getData() {
        return data;
    }
    public String getDcsId() {
        return dcsId;
    }
    public String getEncryptedDcsId() {
        return encryptedDcsId;
    }
    public String getFileName() {
        return fileName;
    }
    public String getFileType() {
        return fileType;
    }
    public Date getScanDateTime() {
        return scanDateTime;
    }
    //endregion

    public TestScan() {

    }

    public TestScan(Parcel in) {
        this.dcsId = in.readString();
        this.encryptedDcsId = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readString();
        long scanTime = in.readLong();
        // writeToParcel writes -1 for a null time, and only a positive value is turned back into a
        // Date, so a time of zero or earlier also comes back as null.
        if (scanTime > 0) {
            this.scanDateTime = new Date(scanTime);
        }
        // A null data array was written as an empty one, so after a round trip getData returns a
        // zero-length array instead of null.
        this.data = in.createByteArray();
    }
    @Override
    public void writeToParcel(Parcel o, int i) {
        // Null strings are written as empty strings, so after a round trip these getters return ""
        // where the original returned null.
        o.writeString(dcsId == null ? "" : dcsId);
        o.writeString(encryptedDcsId == null ? "" : encryptedDcsId);
        o.writeString(fileName == null ? "" : fileName);
        o.writeString(fileType == null ? "" : fileType);
        o.writeLong(scanDateTime == null ? -1 : scanDateTime.getTime());
        o.writeByteArray(data == null ? new byte[0] : data);
    }

    /**
     * This Creator is the static CREATOR field that the framework finds by reflection; the
     * instance field creator refers to it.
     */
    public static final Parcelable.Creator<TestScan> CREATOR = new Parcelable.Creator<TestScan>() {
        @Override
        public TestScan createFromParcel(Parcel parcel) {
            return new TestScan(parcel);
        }

        @Override
        public TestScan[] newArray(int i) {
            return new TestScan[i];
        }
    };
    public Parcelable.Creator creator = CREATOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased before matching, so for example ScanDateTime and
                // scandatetime both reach the same case; tags with no case are passed over.
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (name) {
                    case "dcsid":
                        this.dcsId = parser.nextText();
                        break;
                    case "encrypteddcsid":
                        this.encryptedDcsId = parser.nextText();
                        break;
                    case "filename":
                        this.fileName = parser.nextText();
                        break;
                    case "filetype":
                        this.fileType = parser.nextText();
                        break;
                    case "scandatetime":
                        // The scan time is taken from ISO text through DateUtil.parseIsoDate.
                        this.scanDateTime = DateUtil.parseIsoDate(parser.nextText());
                        break;
                    case "data":
                        this.data = TextViewUtil.toByteArray(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }
}
