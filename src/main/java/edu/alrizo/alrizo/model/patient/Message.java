/*
 * Models one patient message read from a server JSON object, sent back out as a JSONObject, and
 * passed between Android components as a Parcelable. parseFromReader fills a new instance key by
 * key, handing the nested From and To objects to MessagePerson and the Attachments array to
 * SafeJsonParsing; toJson builds the outgoing form from the getters and the recipient's site. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, including
 * the presence byte before questionnaires and the typed attachment list written last. Identity for
 * equals and hashCode rests on id and siteId together.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Message extends JsonObject implements Parcelable {
    private String id = null;

    private String threadId = null;

    private String subject = null;

    /**
     * In the parcel, -1 stands for a null value of this field.
     */
    private Date dateCreated = null;

    /**
     * title, status, reference, important and archived have no key in parseFromReader; they keep
     * their defaults after parsing and still round-trip through parcels.
     */
    private String title = null;

    private MessagePerson from = null;

    private MessagePerson to = null;

    private String body = null;

    private String messageType = null;

    private String status = null;

    private String reference = null;

    private String priority = null;

    private String siteId = null;

    private String siteName = null;

    private boolean isRead = false;

    private boolean important = false;

    private boolean archived = false;

    private boolean canReply = false;

    /**
     * Filled from the JSON Attachments array; toJson writes it only when non-null.
     */
    private List<MessageAttachment> attachments;

    private List<Questionnaire> questionnaires;

    public Message() {
        super();
    }

    /**
     * Reads in writeToParcel's order. attachments starts as an empty list because readTypedList
     * fills a list it is given rather than creating one.
     */
    private Message(Parcel in) {
        id = in.readString();
        threadId = in.readString();
        subject = in.readString();
        long tmpDateCreated = in.readLong();
        dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
        title = in.readString();
        // readValue matches the writeValue calls, which tag the value's type and allow null, so a
        // message without sender or recipient still survives the parcel.
        from = (MessagePerson) in.readValue(MessagePerson.class.getClassLoader());
        to = (MessagePerson) in.readValue(MessagePerson.class.getClassLoader());
        body = in.readString();
        messageType = in.readString();
        status = in.readString();
        reference = in.readString();
        priority = in.readString();
        siteId = in.readString();
        siteName = in.readString();
        isRead = in.readByte() != 0;
        important = in.readByte() != 0;
        archived = in.readByte() != 0;
        canReply = in.readByte() != 0;
        attachments = new ArrayList<>();

        // Presence byte: 0x01 means a questionnaire list follows; otherwise the field stays null.
        if(in.readByte() == 0x01) {
            questionnaires = new ArrayList<>();
            in.readList(questionnaires, Questionnaire.class.getClassLoader());
        } else {
            questionnaires = null;
        }

        // Attachments are read last, matching writeTypedList at the end of writeToParcel.
        in.readTypedList(attachments, MessageAttachment.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public MessagePerson getFrom() {
        return from;
    }

    public void setFrom(MessagePerson from) {
        this.from = from;
    }

    public MessagePerson getTo() {
        return to;
    }

    public void setTo(MessagePerson to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean canReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public void setQuestionnaires(List<Questionnaire> questionnaires) {
        this.questionnaires = questionnaires;
    }

    @Override
    public boolean equals(Object obj) {
        // Two messages are equal only when both id and siteId are non-null and match. hashCode is
        // built from the same two fields.
        if(obj instanceof Message) {
            Message messageObj = (Message) obj;

            return id != null && id.equals(messageObj.getId()) &&
                    siteId != null && siteId.equals(messageObj.getSiteId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Example: id "a" and siteId null give 31 * "a".hashCode() + 0 = 31 * 97 = 3007; messages
        // that are equal share both fields and so share the hash.
        return 31 * (id != null ? id.hashCode() : 0) + (siteId != null ? siteId.hashCode() : 0);
    }

    /* PARCELABLE OVERRIDE */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /* WRITE TO THE PARCEL */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout that Message(Parcel) reads back; a change to one must be
        // mirrored in the other.
        dest.writeString(id);
        dest.writeString(threadId);
        dest.writeString(subject);
        // A null date is written as -1L, which the constructor maps back to null.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeString(title);
        dest.writeValue(from);
        dest.writeValue(to);
        dest.writeString(body);
        dest.writeString(messageType);
        dest.writeString(status);
        dest.writeString(reference);
        dest.writeString(priority);
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeByte((byte) (isRead ? 0x01 : 0x00));
        dest.writeByte((byte) (important ? 0x01 : 0x00));
        dest.writeByte((byte) (archived ? 0x01 : 0x00));
        dest.writeByte((byte) (canReply ? 0x01 : 0x00));
        // A presence byte keeps a null questionnaire list distinct from an empty one across the
        // parcel.
        if (questionnaires == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(questionnaires);
        }
        dest.writeTypedList(attachments);
    }

    /**
     * A put with a null value leaves that key out, and any exception is printed and swallowed, so
     * the object returned holds only the keys put before the failure; for example a null From
     * throws on getFrom().toJson(), leaving at most ThreadId, Id and Type.
     */
    public JSONObject toJson() {
        JSONObject j = new JSONObject();

        try {
            j.put("ThreadId", this.getThreadId());
            j.put("Id", this.getId());
            // Written under Type, while parseFromReader reads the same value from MessageType.
            j.put("Type", this.getMessageType());
            j.put("From", this.getFrom().toJson());
            j.put("To", this.getTo().toJson());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            // The formatter writes UTC, so DateCreated and DateSent (the current moment) are in
            // UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            j.put("DateCreated", DateTime.convertDateToString(this.getDateCreated(), dateFormat));
            // DateSent is the moment of serialization, not a stored field, so two calls can give
            // different values.
            j.put("DateSent", dateFormat.format(new Date()));
            j.put("Status", this.getStatus());
            j.put("Subject", this.getSubject());
            j.put("Body", this.getBody());
            j.put("CanReply", this.canReply());
            j.put("IsRead", this.isRead());
            j.put("Priority", this.getPriority());
            // SiteId and SiteName come from the recipient, not from this message's own siteId and
            // siteName fields.
            j.put("SiteId", this.getTo().getSiteId());
            j.put("SiteName", this.getTo().getSiteName());

            // A null attachment list omits the Attachments key; an empty one writes an empty
            // array.
            if (this.getAttachments() != null) {
                JSONArray jSONArray = new JSONArray();
                for (MessageAttachment mess : this.getAttachments()) {
                    jSONArray.put(mess.toJson());
                }
                j.put("Attachments", jSONArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return j;
    }

    /* CUSTOM READER FOR MESSAGE OBJECT */
    public Message parseFromReader(JsonReader reader) throws Exception {
        // Returns a new Message rather than filling this one; a JSON null is consumed with
        // nextNull and gives an instance with every field at its default. Keys not listed, Status
        // among them, are skipped, so status stays null after parsing.
        Message message = new Message();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // A name that peeks as NULL becomes "", which the default branch skips.
                String name = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
                switch (name) {
                    case "Id":
                        message.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "ThreadId":
                        message.setThreadId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "MessageType":
                        message.setMessageType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Subject":
                        message.setSubject(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Attachments":
                        message.setAttachments(SafeJsonParsing.parseJsonObjectArray(MessageAttachment.class, reader));
                        break;
                    case "From":
                        // From and To each get their own MessagePerson parse of the nested object.
                        MessagePerson from = new MessagePerson().parseFromReader(reader);
                        message.setFrom(from);
                        break;
                    case "To":
                        MessagePerson to = new MessagePerson().parseFromReader(reader);
                        message.setTo(to);
                        break;
                    case "Body":
                        message.setBody(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "IsRead":
                        // nextBoolean throws if IsRead holds null or a non-boolean, ending the
                        // parse.
                        message.setRead(reader.nextBoolean());
                        break;
                    case "Priority":
                        message.setPriority(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteId":
                        message.setSiteId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteName":
                        message.setSiteName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "DateCreated":
                        // A space between date and time is replaced with T before parsing against
                        // MESSAGE_DATE_FORMAT. A JSON null reads as "", which leaves the date unset.
                        message.setDateCreated(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader).replace(" ", "T"), DateTime.standardToSecondFormatter, true));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getObject(JsonReader reader) throws Exception {
        // Satisfies JsonObject by delegating; returns a new Message and leaves this one untouched.
        return parseFromReader(reader);
    }
}
