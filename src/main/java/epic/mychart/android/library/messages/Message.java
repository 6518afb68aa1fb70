package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object that represents the data returned about a Mychart Inbox message.
 *
 */
public class Message implements IParcelable, IProviderImageDataSource {
    private String objectId;
    private String secondaryId;
    private MessageRecipient toRecipient;
    private MessageRecipient fromRecipient;
    private String subject;
    private String extraText;
    private Date date;
    private String body;
    private String htmlBody;
    private String name;
    /** holds the type of message sent **/
    private MessageType messageType;
    /** number of attachments that this message has **/
    private int attachmentCount;
    /** Note id **/
    private NoReplyReason noReplyReason = NoReplyReason.kNoReplyReasonUnspecified;

    private final List viewers = new ArrayList();

    /** set of attachments associated with the message **/
    private final List attachments = new ArrayList();

    /** List of tasks that are pending for this message. **/
    private final List messageTasks = new ArrayList();

    private String note;

    /*********** Booleans ***********/
    /** Flag to indicate if message is read/unread **/
    private boolean isRead;
    /** Indicates if the message can be replied to **/
    private boolean canBeReplied;
    /** Flag to indicate whether attachments are allowed **/
    private boolean allowAttachmentsForReply;
    /** Flag to indicate whether or not message has incomplete task **/
    private boolean hasIncompleteTask;
    /** Flag to indicate whether or not message has attachments **/
    private boolean hasAttachments;
    /** WPR for the logged in user. **/
    private String userWpr = "";

    private boolean extraFlag = false;

    /** For PE images.
     Keeping track of MessageFolder so we can tell which recipient supplies the provider image.
     */
    private MessageService.MessageFolder messageFolder;

    private String patientWpr = "";

    private OrganizationInfo organizationInfo;

    /** Flag for whether viewers can be seen **/
    private GetMessageViewersResponse.MessageViewerSetting showViewersSetting;
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;

    /**
     * Simple constructor to initialize member variables
     */
    public Message() {
        // Starting with a non-null organization and UNSPECIFIED settings lets writeToParcel use
        // them without null checks.
        organizationInfo = new OrganizationInfo();

        showViewersSetting = GetMessageViewersResponse.MessageViewerSetting.UNSPECIFIED;
        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.UNSPECIFIED;
    }

    /**
     * mutator to set the sender of the message
     *
     * @param recipient
     */
    public void setFromRecipient(MessageRecipient recipient) {
        fromRecipient = recipient;
    }

    /**
     * mutator for the recipient of the message note that we will usually only have one
     * recipient at this time
     *
     * @param recipient the To recipient
     */
    public void setToRecipient(MessageRecipient recipient) {
        toRecipient = recipient;
    }

    /**
     * mutator for the html body of the message
     *
     * @param newBody new html body string
     */
    public void setHtmlBody(String newBody) {
        htmlBody = newBody;
    }

    /**
     * mutator for the object ID of the message.
     *
     * @param newObjectId new object ID to set
     */
    public void setObjectId(String newObjectId) {
        objectId = newObjectId;
    }

    /**
     * mutator for the read flag
     *
     * @param {isRead} whether or not the message is read.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /******************* ACCESSORS *******************/

    /**
     * @return the DateTime object for when the message was sent
     */
    public Date getDate() {
        return date;
    }

    /**
     * @return the sender of the message
     */
    public MessageRecipient getFromRecipient() {
        return fromRecipient;
    }

    /**
     * @param hasAttachments The hasAttachments to set.
     */
    private void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    /**
     * Sets the body property for Message.
     *
     * @param body The String value to set for body.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Parses and sets the date property for Message.
     *
     * @param date The server date string to parse.
     */
    public void setDate(String date) {
        this.date = DateUtil.parseServerDate(date);
    }

    /**
     * @return the body of the message
     */
    public String getBody() {
        return body;
    }

    /**
     * @return true if the message can be replied to
     */
    public boolean isCanBeReplied() {
        return canBeReplied;
    }

    /**
     * Sets the note property for Message.
     *
     * @param note The String value to set for note.
     */

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Sets the subject property for Message.
     *
     * @param subject The String value to set for subject.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Private because the reason is only assigned while parsing and unparceling.
     */
    private void setNoReplyReason(NoReplyReason noReplyReason) {
        this.noReplyReason = noReplyReason;
    }

    /**
     * Sets the canBeReplied flag for Message.
     *
     * @param canBeReplied The boolean value to set for canBeReplied. If true, then the user can
     *                     reply to "this" message.
     */
    public void setCanBeReplied(boolean canBeReplied) {
        this.canBeReplied = canBeReplied;
    }

    /**
     * @return a set of attachments
     */
    public List getAttachments() {
        // The live internal list is returned, so callers that modify it change this message
        // directly.
        return attachments;
    }

    /**
     * Sets the hasIncompleteTask property for Message.
     *
     * @param hasIncompleteTask The boolean value to set for hasIncompleteTask.
     */
    public void setHasIncompleteTask(boolean hasIncompleteTask) {
        this.hasIncompleteTask = hasIncompleteTask;
    }

    /**
     * Sets the name property for Message.
     *
     * @param name The String value to set for name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /** mutator for the allow attachments for reply flag **/
    private void setAllowAttachmentsForReply(boolean newAllowAttachmentsForReply) {
        allowAttachmentsForReply = newAllowAttachmentsForReply;
    }

    /**
     * @return The int that is the attachment count.
     */
    public int getAttachmentCount() {
        return attachmentCount;
    }

    /**
     * @return true if the user is allowed to attach files to the current "draft" message
     */
    public boolean isAllowAttachmentsForReply() {
        return allowAttachmentsForReply;
    }

    /**
     * mutator for the attachments associated with a message
     *
     * @param attachmentsList list of attachments of the basic type
     * {@link Attachment}
     */
    public void setAttachments(List attachmentsList) {
        attachments.clear();
        // The given list's contents are copied into the existing final list, so later changes to
        // attachmentsList do not affect this message; a null argument throws.
        attachments.addAll(attachmentsList);
    }

    /** mutator for the organization info **/
    public void setOrganizationInfo(OrganizationInfo orgInfo) {
        organizationInfo = orgInfo;
        // The sender's organization is kept in step with this message's; a sender set after this
        // call does not receive it.
        if (getFromRecipient() != null) {
            getFromRecipient().setOrganization(getOrganization());
        }
    }

    public void setMessageFolder(MessageService.MessageFolder folder) {
        messageFolder = folder;
    }

    /**
     * constructor used to rehydrate the object from a parcel
     *
     * @param parcel Parcel to deserialize
     */
    @SuppressWarnings("unchecked")
    public Message(Parcel parcel) {
        // The field order here must mirror writeToParcel exactly, since a Parcel carries no field
        // names; reordering, adding or removing a read on only one side shifts every value after
        // it.
        objectId = parcel.readString();
        secondaryId = parcel.readString();
        toRecipient = parcel.readParcelable(MessageRecipient.class.getClassLoader());
        fromRecipient = parcel.readParcelable(MessageRecipient.class.getClassLoader());
        subject = parcel.readString();
        extraText = parcel.readString();
        body = parcel.readString();
        htmlBody = parcel.readString();

        // special handling for date
        long dateNum = parcel.readLong();
        // A stored 0 stands for a null date, so a message dated exactly at the epoch comes back as
        // null after a round trip.
        if (dateNum != 0) {
            date = new Date(dateNum);
        } else {
            date = null;
        }

        // Read and write must use the same array length and slot order: writeToParcel packs
        // exactly these six flags in this order, and any new flag has to be appended on both sides
        // or every later field will be misread.
        boolean[] boolArray = new boolean[6];
        parcel.readBooleanArray(boolArray);
        isRead = boolArray[0];
        canBeReplied = boolArray[1];
        allowAttachmentsForReply = boolArray[2];
        hasIncompleteTask = boolArray[3];
        hasAttachments = boolArray[4];
        extraFlag = boolArray[5];
        note = parcel.readString();
        // getEnum returns null for any unknown value, so a reason the server sent that this enum
        // lacks, or the 0 written for a null reason, rehydrates as null rather than
        // kNoReplyReasonUnspecified.
        noReplyReason = NoReplyReason.getEnum(parcel.readInt());
        // readList appends into the final lists, which are empty only because this constructor has
        // just created them; reusing it on a populated object would duplicate entries.
        parcel.readList(viewers, MessageViewer.class.getClassLoader());
        parcel.readList(messageTasks, MessageTask.class.getClassLoader());
        parcel.readList(attachments, Attachment.class.getClassLoader());

        // Like the no-reply reason, an unknown type or the 0 written for a null type reads back as
        // null, because 0 matches no MessageType.
        messageType = MessageType.getEnum(parcel.readInt());
        name = parcel.readString();
        organizationInfo = parcel.readParcelable(OrganizationInfo.class.getClassLoader());
        //Check for null
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
            organizationInfo.setExternalFromText("false");
        }
        attachmentCount = parcel.readInt();

        showViewersSetting = GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(parcel.readInt());
        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(parcel.readInt());

        userWpr = parcel.readString();
        patientWpr = parcel.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(secondaryId);
        dest.writeParcelable(toRecipient, flags);
        dest.writeParcelable(fromRecipient, flags);
        dest.writeString(subject);
        dest.writeString(extraText);
        dest.writeString(body);
        dest.writeString(htmlBody);

        // special handling for date
        long dateNum = 0;
        if (date != null) {
            dateNum = date.getTime();
        }
        dest.writeLong(dateNum);

        boolean[] boolArray = {isRead, canBeReplied, allowAttachmentsForReply, hasIncompleteTask, hasAttachments, extraFlag};
        dest.writeBooleanArray(boolArray);
        dest.writeString(note);
        // 0 is written for a null reason because no NoReplyReason uses 0, which makes it read back
        // as null.
        dest.writeInt(noReplyReason == null ? 0 : noReplyReason.getValue());
        dest.writeList(viewers);
        dest.writeList(messageTasks);
        dest.writeList(attachments);

        // 0 matches no MessageType, so a null type survives the round trip as null.
        dest.writeInt(messageType != null? messageType.getValue():0);
        dest.writeString(name);
        dest.writeParcelable(organizationInfo, flags);
        dest.writeInt(attachmentCount);

        // Both settings are dereferenced without a null check; the constructors always assign
        // them, so setting either to null elsewhere would make parceling throw.
        dest.writeInt(showViewersSetting.getType());
        dest.writeInt(confidentialitySetting.getType());

        dest.writeString(userWpr);
        dest.writeString(patientWpr);
    }

    /**
     * Creator that can be used to reconstitute objects from parcels
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseXml(XmlPullParser xpp, String stopTag) throws IOException, XmlPullParserException {
        // Parsing starts from the event after the current one and stops at stopTag; nested
        // elements such as From, To and Attachment are handed to their own parsers with the tag
        // name that ends them.
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, stopTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased with a fixed locale so matching does not depend on the
                // device language; with the default locale, some languages would map "I" to a
                // different lowercase letter and break cases like "objectid".
                switch (XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US)) {
                    case "objectid":
                        setObjectId(xpp.nextText());
                        break;
                    case "read":
                        // Boolean.valueOf yields true only for "true" in any case; anything else,
                        // including empty text, gives false.
                        setRead(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "date":
                        setDate(xpp.nextText());
                        break;
                    case "subject":
                        setSubject(xpp.nextText());
                        break;
                    case "from":
                        MessageRecipient fromRecipient = new MessageRecipient();
                        fromRecipient.parseXml(xpp, "From");
                        setFromRecipient(fromRecipient);
                        break;
                    case "body":
                        setBody(TextUtil.removeCarriageReturns(xpp.nextText()));
                        break;
                    case "htmlbody":
                        setHtmlBody(xpp.nextText());
                        break;
                    case "note_id":
                        try {
                            // An empty or non-numeric value falls back to the unspecified reason,
                            // while a well-formed number with no matching reason leaves null,
                            // which the check after the loop replaces.
                            setNoReplyReason(NoReplyReason.getEnum(Integer.valueOf(xpp.nextText())));
                        } catch (NumberFormatException e) {
                            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
                        }
                        break;
                    case "showviewerssetting":
                        // The server sends these settings as booleans; they are mapped to 1 or 0
                        // so they share the int form used when parceling.
                        showViewersSetting = GetMessageViewersResponse.MessageViewerSetting
                                .toMessageViewerSetting(Boolean.parseBoolean(xpp.nextText()) ? 1 : 0);
                        break;
                    case "confidentialmessagingsetting":
                        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting
                                .toConfidentialitySetting(Boolean.parseBoolean(xpp.nextText()) ? 1 : 0);
                        break;

                    case "to":
                        MessageRecipient currRecipient = new MessageRecipient();
                        currRecipient.parseXml(xpp, "To");
                        setToRecipient(currRecipient);
                        break;
                    case "canbereplied":
                        setCanBeReplied(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "hasincompletetask":
                        setHasIncompleteTask(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "hasattachments":
                        setHasAttachments(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "userwpr":
                        userWpr = xpp.nextText();
                        break;
                    case "patientwpr":
                        patientWpr = xpp.nextText();
                        break;
                    case "orginfo":
                        OrganizationInfo orgInfo = new OrganizationInfo();
                        orgInfo.parseXml(xpp, "orgInfo");
                        // Going through the setter also pushes the organization onto the sender
                        // when the From element came earlier in the document; if From arrives
                        // after orgInfo the sender is not updated.
                        setOrganizationInfo(orgInfo);
                        break;
                    // Viewers, attachments and tasks are appended without clearing, so calling
                    // parseXml twice on one object accumulates duplicates.
                    case "messageviewer":
                        MessageViewer viewer = new MessageViewer();
                        viewer.parseXml(xpp, "MessageViewer");
                        viewers.add(viewer);
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "attachment":
                        Attachment newAttachment = new Attachment();
                        newAttachment.parseXml(xpp, "Attachment");
                        attachments.add(newAttachment);
                        break;
                    case "note":
                        setNote(xpp.nextText());
                        break;
                    case "attachmentcount":
                        try {
                            // An unparsable count becomes 0; attachmentCount is kept separately
                            // from the attachments list and is not checked against its size.
                            attachmentCount = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException e) {
                            attachmentCount = 0;
                        }
                        break;
                    case "messagetype":
                        try {
                            // An unparsable type becomes null, the same value getEnum gives for an
                            // unknown number.
                            messageType = MessageType.getEnum(Integer.valueOf(xpp.nextText()));
                        } catch (NumberFormatException e) {
                            messageType = null;
                        }
                        break;
                    case "allowattachmentsforreply":
                        setAllowAttachmentsForReply(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "messagetask":
                        MessageTask messageTask = new MessageTask();
                        messageTask.parseXml(xpp, "MessageTask");
                        messageTasks.add(messageTask);
                }
            }
            eventType = xpp.next();
        }

        // set a default reason if one was not provided
        if (getNoReplyReason() == null) {
            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        // Equality and hashCode depend only on objectId, so two messages with the same id are
        // equal even if other fields differ, and two with null ids are equal to each other.
        return (objectId == null ? other.objectId == null : objectId.equals(other.objectId));
    }

    @Override
    public String getImageURL() {
        // In the inbox the provider is the sender; in every other folder, including a null folder,
        // it is the To recipient. The chosen recipient must be set or this throws.
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().getImageURL();
        } else {
            return getToRecipient().getImageURL();
        }
    }

    @Override
    public String getProviderID() {
        // Uses the same recipient choice as getImageURL so the image and provider id come from the
        // same person.
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().getProviderID();
        } else {
            return getToRecipient().getProviderID();
        }
    }

    @Override
    public boolean hasImageOnBlob() {
        // Uses the same folder rule as getImageURL.
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().hasImageOnBlob();
        } else {
            return getToRecipient().hasImageOnBlob();
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: only objectId takes part, with 0 standing in for a null id.
        return 31 + (objectId == null ? 0 : objectId.hashCode());
    }

    @Override
    public boolean isProviderIdEncrypted() {
        // Uses the same folder rule as getImageURL.
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().isProviderIdEncrypted();
        } else {
            return getToRecipient().isProviderIdEncrypted();
        }
    }

    public boolean hasAttachments() {
        return hasAttachments;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public String getObjectId() {
        return objectId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getNote() {
        return note;
    }

    public NoReplyReason getNoReplyReason() {
        return noReplyReason;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return organizationInfo;
    }

    public String getPatientWpr() {
        return patientWpr;
    }

    public boolean isRead() {
        return isRead;
    }

    public GetMessageViewersResponse.MessageViewerSetting getShowViewersSetting() {
        return showViewersSetting;
    }

    public String getSubject() {
        return subject;
    }

    public List<MessageTask> getMessageTasks() {
        return messageTasks;
    }

    public boolean hasIncompleteTask() {
        return hasIncompleteTask;
    }

    public MessageRecipient getToRecipient() {
        return toRecipient;
    }

    public String getUserWpr() {
        return userWpr;
    }

    public List getViewers() {
        return viewers;
    }

    /**
     * An enum to represent the type of message that was generated. These types are given back from
     * the server.
     */
    public enum MessageType {
        kMessageTypeReply(-1),
        kMessageTypeMedicalAdvice(11),
        kMessageTypeAppointmentRequest(12),
        kMessageTypeAppointmentCancel(13),
        kMessageTypeCustomerService(14),
        kMessageTypeHMSchedule(15),
        kMessageTypeMedsRenewal(16),
        kMessageTypeDemographicsUpdate(17),
        kMessageTypeReferralRequest(18),
        kMessageTypeCreditCardPayment(19),
        kMessageTypePreferencesUpdate(20),
        kMessageTypeHistoryQuestionnaire(22),
        kMessageTypeEvisit(25);

        private final int _value;

        MessageType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * gets the enum for matching int values
         *
         * @param value to find match for
         * @return enum value or null if there is no match
         */
        public static MessageType getEnum(int value) {
            // A linear scan over the values; null means no match, which callers rely on to
            // represent unknown or absent types.
            for (MessageType type : MessageType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * An enum for no reply reason values should match the backend values
     */
    public enum NoReplyReason {
        kNoReplyReasonUnspecified(-1),
        kNoReplyReasonWebMessage(87),
        kNoReplyReasonAutomatedMessage(88),
        kNoReplyReasonMarkedNoReply(89),
        kNoReplyReasonExpired(90),
        kNoReplyReasonCrossDeployment(91),
        kNoReplyReasonClosedEncounter(92),
        kNoReplyReasonMaintenance(93);

        private final int id;

        NoReplyReason(int value) {
            id = value;
        }

        public int getValue() {
            return id;
        }

        /**
         * Returns null rather than kNoReplyReasonUnspecified for unknown ids; callers that need a
         * default must supply it, as parseXml does.
         */
        public static NoReplyReason getEnum(int id) {
            for (NoReplyReason reason : NoReplyReason.values()) {
                if (reason.getValue() == id) {
                    return reason;
                }
            }
            return null;
        }
    }
}
