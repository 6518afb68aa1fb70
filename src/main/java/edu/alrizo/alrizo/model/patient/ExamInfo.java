/*
 * Holds one exam's details parsed from a server JSON object and passes them between Android
 * components as a Parcelable. parseFromReader walks the JSON keys and fills a new instance through
 * the setters, keeping the display date both as the text received and as a Date derived from it.
 * The Parcel constructor and writeToParcel share one fixed field order, with a -1 marker for a
 * missing date and a presence byte before the series list, so a field added to one must be added
 * to the other at the same position.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class ExamInfo extends JsonObject implements Parcelable {

    /**
     * examId, reportTitle, reportText and isReportReady are filled by no JSON key in this class,
     * so after parsing they keep their defaults and only travel through parcels.
     */
    private String examId;

    private String examDescription;

    private Date displayDateTime;

    /**
     * The date text as received, stored next to displayDateTime, which is derived from it during
     * parsing.
     */
    private String displayDateTimeText;

    private String reportTitle;

    private String reportKey;

    private String reportText;

    private boolean isReportReady;

    private String authorName;

    private String imagesUnavailableReason;

    private String status;

    private String site;

    /**
     * Null when not set; the parcel form records null with a 0x00 byte so it comes back null
     * rather than empty.
     */
    private List<SeriesInfo> seriesList;

    private boolean hasComment;

    public ExamInfo() {
        super();
    }

    public String getExamDescription() {
        return examDescription;
    }

    public void setExamDescription(String examDescription) {
        this.examDescription = examDescription;
    }

    public Date getDisplayDateTime() {
        return displayDateTime;
    }

    public void setDisplayDateTime(Date displayDateTime) {
        this.displayDateTime = displayDateTime;
    }

    public String getDisplayDateTimeText() {
        return displayDateTimeText;
    }

    public void setDisplayDateTimeText(String displayDateTimeText) {
        this.displayDateTimeText = displayDateTimeText;
    }

    public String getReportKey() {
        return reportKey;
    }

    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }

    public String getReportText() {
        return reportText;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setImagesUnavailableReason(String imagesUnavailableReason) {
        this.imagesUnavailableReason = imagesUnavailableReason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public List<SeriesInfo> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<SeriesInfo> seriesList) {
        this.seriesList = seriesList;
    }

    /**
     * The field is a primitive boolean, so the Boolean returned here is boxed and never null.
     */
    public Boolean getHasComment() {
        return hasComment;
    }

    public void setHasComment(Boolean hasComment) {
        this.hasComment = hasComment;
    }

    /**
     * Ignores the receiver's own fields and returns a new ExamInfo, so any instance can be used,
     * e.g. new ExamInfo().parseFromReader(reader). A JSON null is consumed with nextNull and
     * yields an instance with every field at its default, and keys not listed are skipped.
     */
    public ExamInfo parseFromReader(JsonReader reader) throws Exception {
        ExamInfo examInfo = new ExamInfo();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // A name position that peeks as NULL becomes "", which lands in the default branch
                // and skips the value.
                String name = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
                switch (name) {
                    case "DisplayDateTime":
                        examInfo.setDisplayDateTimeText(SafeJsonParsing.safeFieldString(reader));
                        // The Date is parsed from the text stored just above with the radiology
                        // formatter, so both fields come from one JSON value.
                        Date date = DateTime.convertStringToDate(examInfo.getDisplayDateTimeText(), DateTime.radiologyDateTimeFormatter);
                        examInfo.setDisplayDateTime(date);
                        break;
                    case "ReportKey":
                        examInfo.setReportKey(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "ExamDescription":
                        examInfo.setExamDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "AuthorName":
                        examInfo.setAuthorName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Site":
                        examInfo.setSite(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Status":
                        examInfo.setStatus(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SeriesInformation":
                        examInfo.setSeriesList(SafeJsonParsing.parseJsonObjectArray(SeriesInfo.class, reader));
                        break;
                    case "ImagesUnavailableReason":
                        examInfo.setImagesUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "HasComment":
                        // Read with nextBoolean directly, so a JSON null or a non-boolean value
                        // here throws instead of leaving the default.
                        examInfo.setHasComment(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }

        return examInfo;
    }

    @Override
    public Object getObject(JsonReader reader) throws Exception {
        // Satisfies JsonObject by delegating; the result is a new object, not this one.
        return parseFromReader(reader);
    }

    public static final Creator<ExamInfo> CREATOR = new Creator<ExamInfo>() {
        @Override
        public ExamInfo createFromParcel(Parcel in) {
            return new ExamInfo(in);
        }

        @Override
        public ExamInfo[] newArray(int size) {
            return new ExamInfo[size];
        }
    };

    protected ExamInfo(Parcel in) {
        examId = in.readString();
        examDescription = in.readString();
        // -1 is the marker writeToParcel uses for a null date, so it maps back to null here.
        long tmpDisplayDateTime = in.readLong();
        displayDateTime = tmpDisplayDateTime != -1 ? new Date(tmpDisplayDateTime) : null;
        displayDateTimeText = in.readString();
        reportTitle = in.readString();
        reportKey = in.readString();
        reportText = in.readString();
        isReportReady = in.readByte() != 0;
        authorName = in.readString();
        imagesUnavailableReason = in.readString();
        status = in.readString();
        site = in.readString();
        // Presence byte written by writeToParcel: 0x01 means a list follows, anything else leaves
        // seriesList null.
        if (in.readByte() == 0x01) {
            seriesList = new ArrayList<>();
            // The SeriesInfo class loader lets the Parcel rebuild the list elements.
            in.readList(seriesList, SeriesInfo.class.getClassLoader());
        } else {
            seriesList = null;
        }
        hasComment = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(examId);
        dest.writeString(examDescription);
        // A null date is written as -1 and a set date as its epoch milliseconds, e.g. 0 for the
        // epoch itself.
        dest.writeLong(displayDateTime != null ? displayDateTime.getTime() : -1L);
        dest.writeString(displayDateTimeText);
        dest.writeString(reportTitle);
        dest.writeString(reportKey);
        dest.writeString(reportText);
        // Each boolean goes out as one byte, read back as true when non-zero.
        dest.writeByte((byte) (isReportReady ? 0x01 : 0x00));
        dest.writeString(authorName);
        dest.writeString(imagesUnavailableReason);
        dest.writeString(status);
        dest.writeString(site);
        if (seriesList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(seriesList);
        }
        dest.writeByte((byte) (hasComment ? 0x01 : 0x00));
    }
}
