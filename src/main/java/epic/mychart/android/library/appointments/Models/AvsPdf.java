/*
 * Holds a PDF document's file name, document ID, resource ticket, decoded bytes and a downloaded
 * flag. parseXml fills these from XML and decodes the file blob from Base64 text. Parcel support
 * carries the file name alone, so an unparcelled instance has only its name set. markDownloaded
 * and isDownloaded track download state on the same instance.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class AvsPdf implements IParcelable {
    private String fileName;
    /**
     * Starts false and is changed only by markDownloaded. It is not parcelled, so a rebuilt
     * instance reports false.
     */
    private boolean downloaded = false;
    private byte[] fileBlob;
    private String documentId;
    private String blobResourceTicket;

    /**
     * Sets the {@link #documentId} if it is present in the {@link XmlPullParser}.
     * @param documentId The ID of the document.
     */
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /**
     * @return The ID of the document.
     */
    public String getDocumentId() {
        return documentId;
    }

    /**
     * @return The {@link #blobResourceTicket}.
     */
    public String getBlobResourceTicket() {
        return blobResourceTicket;
    }

    /**
     * Sets the {@link #fileName} if it is present in the {@link XmlPullParser}.
     * @param fileName The name of the file.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilIn) {
        // Any exception thrown while reading ends parsing quietly, and the fields set before it
        // keep their values.
        try {
            int event = xppIn.next();
            while (XmlUtils.shouldContinue(xppIn, event, untilIn)) {
                if (event == XmlPullParser.START_TAG) {
                    // Names are lower-cased with Locale.US, so the element's letter case does not
                    // affect the match.
                    String name = XmlUtils.currentLocalName(xppIn).toLowerCase(Locale.US);
                    switch(name) {
                        case "fileblob":
                            // FileBlob text arrives as Base64 and is stored as the bytes that
                            // TextViewUtil.decodeBase64 returns.
                            setFileBlob(TextViewUtil.decodeBase64(xppIn.nextText()));
                            break;
                        case "filename":
                            setFileName(xppIn.nextText());
                            break;
                        case "documentid":
                            setDocumentId(xppIn.nextText());
                            break;
                        case "blobresourceticket":
                            setBlobResourceTicket(xppIn.nextText());
                            break;
                    }
                }
                event = xppIn.next();
            }
        }
        catch(Exception ignored) { }
    }

    public AvsPdf() { }
    public byte[] getFileBlob() {
        return fileBlob;
    }

    public void setFileBlob(byte[] fileBlob) {
        this.fileBlob = fileBlob;
    }

    public void setBlobResourceTicket (String blobResourceTicket) {
        this.blobResourceTicket = blobResourceTicket;
    }

    public String getFileName() {
        return fileName;
    }

    //region IParcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads only the file name, the one field writeToParcel writes; the blob, IDs, ticket and
     * downloaded flag keep their defaults.
     */
    public AvsPdf(Parcel parcel) {
        fileName = parcel.readString();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void markDownloaded() {
        downloaded = true;
    }

    @Override
    public String toString() {
        // Returns the file name, which is null if neither XML nor a Parcel supplied one.
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<AvsPdf> CREATOR = new Parcelable.Creator<AvsPdf>() {
        @Override
        public AvsPdf createFromParcel(Parcel in) {
            return new AvsPdf(in);
        }

        @Override
        public AvsPdf[] newArray(int size) {
            return new AvsPdf[size];
        }
    };
    //endregion
}
