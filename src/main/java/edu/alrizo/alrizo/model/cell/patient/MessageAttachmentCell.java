/*
 * Wraps a message attachment, or a questionnaire, as a base cell whose text is the attachment's
 * name. It also holds an optional content Uri, file metadata and three display flags. The
 * four-argument constructor is the one the others chain to, so its defaults apply first and the
 * shorter constructors then change visibility or the disabled state. Attachment, Uri, metadata and
 * questionnaire each cross a Parcel after the base cell.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.MessageAttachment;
import edu.alrizo.alrizo.model.patient.Questionnaire;
import edu.alrizo.alrizo.utility.FileMetaData;

import edu.alrizo.library.model.cell.CellType;

public class MessageAttachmentCell extends BaseCell {
    private MessageAttachment attachment;
    private Uri uri;
    private FileMetaData metaData;
    private Questionnaire questionnaire;
    private boolean disabled = false;
    private boolean visible = true;
    private boolean clickable = true;

    /**
     * All references stay null, and the flags keep their field defaults: disabled false, visible
     * and clickable true.
     */
    public MessageAttachmentCell() {
        super();
    }

    public MessageAttachmentCell(CellType type, MessageAttachment attachment, Uri uri, FileMetaData metaData) {
        // Falls back to an empty string when the attachment or its name is null, so the base cell
        // is never given a null from this path.
        super(type, attachment != null && attachment.getName() != null ? attachment.getName() : "");
        this.attachment = attachment;
        this.uri = uri;
        this.metaData = metaData;
        // Sets the flags explicitly, so every chained constructor starts from disabled false,
        // visible true and clickable true before applying its own changes.
        this.disabled = false;
        this.visible = true;
        this.clickable = true;
    }

    /**
     * Uri and metadata stay null; only visibility differs from the four-argument form.
     */
    public MessageAttachmentCell(CellType type, MessageAttachment attachment, boolean visible) {
        this(type, attachment, null, null);
        this.visible = visible;
    }

    /**
     * Passes a null attachment, so the text is empty, then marks the cell disabled and hidden. The
     * questionnaire is its only payload.
     */
    public MessageAttachmentCell(CellType type, Questionnaire questionnaire) {
        this(type, null, null, null);
        this.questionnaire = questionnaire;
        this.disabled = true;
        this.visible = false;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public Uri getUri() {
        return uri;
    }

    public FileMetaData getMetaData() {
        return metaData;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    /**
     * Reads the base cell, then attachment, Uri, metadata and questionnaire in the order
     * writeToParcel writes them, each with readParcelable and its own class loader.
     */
    private MessageAttachmentCell(Parcel parcel) {
        super(parcel);

        this.attachment = (MessageAttachment) parcel.readParcelable(MessageAttachment.class.getClassLoader());
        this.uri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        this.metaData = parcel.readParcelable(FileMetaData.class.getClassLoader());
        this.questionnaire = parcel.readParcelable(Questionnaire.class.getClassLoader());
        this.disabled = parcel.readByte() != 0;
        this.visible = parcel.readByte() != 0;
        this.clickable = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.attachment, flags);
        dest.writeParcelable(this.uri, flags);
        dest.writeParcelable(this.metaData, flags);
        dest.writeParcelable(this.questionnaire, flags);
        dest.writeInt(this.disabled ? 1 : 0);
        dest.writeInt(this.visible ? 1 : 0);
        dest.writeInt(this.clickable ? 1 : 0);
    }

    public static final Parcelable.Creator<MessageAttachmentCell> CREATOR = new Parcelable.Creator() {
        @Override
        public MessageAttachmentCell createFromParcel(Parcel parcel) {
            return new MessageAttachmentCell(parcel);
        }

        @Override
        public MessageAttachmentCell[] newArray(int size) {
            return new MessageAttachmentCell[size];
        }
    };
}
