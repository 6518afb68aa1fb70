/*
 * Describes one file attached to a message: read from JSON by parseFromReader, built from local
 * FileMetaData, sent out by toJson and passed between components as a Parcelable. The Parcel
 * constructor reads fields in writeToParcel's exact order. The JSON read and write sides use
 * different keys: Content is written but not read, while FileSizeDisplay and IsViewable are read
 * but not written.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.alrizo.utility.FileMetaData;

import java.io.IOException;

import org.json.JSONObject;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class MessageAttachment extends JsonObject implements Parcelable {
    private String id;

    private String name;

    /**
     * Both sizes are text; toJson sends only fileSize.
     */
    private String fileSize;

    private String fileSizeDisplay;

    private String fileType;

    private boolean isViewable;

    private String mimeType;

    private String content;

    public MessageAttachment() {
        super();
    }

    /**
     * Copies name, size text, formatted size, extension and MIME type from the metadata; id,
     * content and isViewable stay at their defaults until set.
     */
    public MessageAttachment(FileMetaData fileMetaData) {
        name = fileMetaData.getFileName();
        fileSize = fileMetaData.getSizeText();
        fileSizeDisplay = fileMetaData.getFormattedSize();
        fileType = fileMetaData.getExtension();
        mimeType = fileMetaData.getMimeType();
    }

    private MessageAttachment(Parcel in) {
        id = in.readString();
        name = in.readString();
        fileSize = in.readString();
        fileSizeDisplay = in.readString();
        fileType = in.readString();
        // isViewable travels as an int rather than a byte, which must match the writeInt in
        // writeToParcel.
        isViewable = in.readInt() != 0;
        mimeType = in.readString();
        content = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileSizeDisplay() {
        return fileSizeDisplay;
    }

    public void setFileSizeDisplay(String fileSizeDisplay) {
        this.fileSizeDisplay = fileSizeDisplay;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isViewable() {
        return isViewable;
    }

    public void setViewable(boolean viewable) {
        isViewable = viewable;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /* PARCELABLE OVERRIDE */
    public static final Creator<MessageAttachment> CREATOR = new Creator<MessageAttachment>() {
        @Override
        public MessageAttachment createFromParcel(Parcel in) {
            return new MessageAttachment(in);
        }

        @Override
        public MessageAttachment[] newArray(int size) {
            return new MessageAttachment[size];
        }
    };

    /* WRITE TO THE PARCEL */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout the private constructor reads back.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(fileSize);
        dest.writeString(fileSizeDisplay);
        dest.writeString(fileType);
        dest.writeInt(isViewable ? 0x01 : 0x00);
        dest.writeString(mimeType);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MessageAttachment parseFromReader(JsonReader reader) throws IOException {
        // Returns a new MessageAttachment instead of filling this one; a JSON null yields an
        // instance with all fields at defaults, and unlisted keys such as Content are skipped.
        MessageAttachment attachment = new MessageAttachment();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // A name that peeks as NULL becomes "" and is skipped by the default branch.
                String name = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
                switch (name) {
                    case "Id":
                        attachment.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        attachment.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FileSize":
                        attachment.setFileSize(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FileSizeDisplay":
                        attachment.setFileSizeDisplay(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FileType":
                        attachment.setFileType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "MimeType":
                        attachment.setMimeType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "IsViewable":
                        // nextBoolean throws on a JSON null or non-boolean IsViewable.
                        attachment.setViewable(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return attachment;
    }

    @Override
    public Object getObject(JsonReader reader) throws IOException {
        // Delegates to parseFromReader and returns its new object.
        return parseFromReader(reader);
    }

    public JSONObject toJson() {
        // Null fields are dropped because JSONObject.put removes a key given null; any exception
        // is printed and the partly filled object is returned.
        JSONObject j = new JSONObject();

        try {
            j.put("Id", this.getId());
            j.put("Name", this.getName());
            j.put("FileType", this.getFileType());
            j.put("FileSize", this.getFileSize());
            j.put("MimeType", this.getMimeType());
            j.put("Content", this.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }
}
