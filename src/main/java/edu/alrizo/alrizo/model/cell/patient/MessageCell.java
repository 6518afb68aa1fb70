/*
 * Models the parts of a message view as base cells of different types, each filling only the
 * fields its type uses: sender, subject, a header or a list of attachment cells. No field changes
 * after construction, and this class has no parcel code of its own.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;

import java.util.List;

import edu.alrizo.library.model.cell.CellType;

public class MessageCell extends BaseCell {

    private String senderName;
    private String senderDetail;

    private String subjectText;
    private String subjectDetail;

    private String header;

    private List<MessageAttachmentCell> attachments;

    public MessageCell(CellType type) {
        super(type);
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getAttachments.
     */
    public MessageCell(CellType type, List<MessageAttachmentCell> attachments) {
        super(type);

        this.attachments = attachments;
    }

    public MessageCell(CellType type, String header) {
        super(type);

        this.header = header;
    }

    /**
     * The type decides which pair receives text and detail. MESSAGE_SENDER fills the sender fields
     * and MESSAGE_SUBJECT the subject fields. Any other type drops both values, leaving all four
     * null.
     */
    public MessageCell(CellType type, String text, String detail) {
        super(type);

        switch (type) {
            case MESSAGE_SENDER:
                this.senderName = text;
                this.senderDetail = detail;
                break;
            case MESSAGE_SUBJECT:
                this.subjectText = text;
                this.subjectDetail = detail;
                break;
            default:
                break;
        }
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderDetail() {
        return senderDetail;
    }

    public String getSubjectText() {
        return subjectText;
    }

    public String getSubjectDetail() { return subjectDetail; }

    public List<MessageAttachmentCell> getAttachments() {
        return attachments;
    }

    public String getHeader() {
        return header;
    }
}
