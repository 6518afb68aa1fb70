/*
 * Describes one coach chat thread: id, category, subject, author, inserter, unread count and date.
 * getObject parses it from JSON, and a Parcel carries it. Unlike ContentNotification, the date is
 * parsed once during JSON reading and stored as a Date. writeToParcel and the Parcel constructor
 * share one field order, with the date written last as epoch milliseconds.
 */
package edu.alrizo.alrizo.model.hlp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.Date;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class CoachChatInfo extends JsonObject implements Parcelable {
	/**
	 * Null when ChatDateTime is absent from the JSON, or when the Parcel held the -1 marker.
	 */
	private Date chatDateTime;
	private String chatId;
	private String category;
	private String subject;
	private String author;
	private String insertedBy;
	/**
	 * Stays 0 when NewMessages is absent from the JSON.
	 */
	private int newMessages;

	public CoachChatInfo() {
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getChatDateTime() {
		return chatDateTime;
	}

	public void setChatDateTime(Date chatDateTime) {
		this.chatDateTime = chatDateTime;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setInsertedBy(String insertedBy) {
		this.insertedBy = insertedBy;
	}

	public int getNewMessages() {
		return newMessages;
	}

	public void setNewMessages(int newMessages) {
		this.newMessages = newMessages;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public CoachChatInfo getObject(JsonReader reader) throws IOException {
		CoachChatInfo item = new CoachChatInfo();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = "";
				// A null token leaves name empty, which matches no case and is skipped by the
				// default branch.
				if (reader.peek() != JsonToken.NULL) {
					name = reader.nextName();
				}
				switch (name) {
					case "CoachChatId":
						item.setChatId(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Category":
						item.setCategory(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Subject":
						item.setSubject(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Author":
						item.setAuthor(SafeJsonParsing.safeFieldString(reader));
						break;
					case "InsertedBy":
						item.setInsertedBy(SafeJsonParsing.safeFieldString(reader));
						break;
					case "ChatDateTime":
						// Date string is parsed with DateTime.standardToSecondFormatter; the shown code does
						// not check for a failed parse.
						item.setChatDateTime(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), DateTime.standardToSecondFormatter));
						break;
					case "NewMessages":
						// nextInt throws on a null or non-integer NewMessages value, unlike the
						// string fields, which go through SafeJsonParsing.
						item.setNewMessages(reader.nextInt());
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}
		return item;
	}

	protected CoachChatInfo(Parcel in) {
		chatId = in.readString();
		category = in.readString();
		subject = in.readString();
		author = in.readString();
		insertedBy = in.readString();
		newMessages = in.readInt();
		// The date is read last because writeToParcel writes it last. A value of -1 means the date
		// was null.
		long tmpChatDateTime = in.readLong();
		chatDateTime = tmpChatDateTime != -1 ? new Date(tmpChatDateTime) : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chatId);
		dest.writeString(category);
		dest.writeString(subject);
		dest.writeString(author);
		dest.writeString(insertedBy);
		dest.writeInt(newMessages);
		// Flattens the date to epoch milliseconds, with -1 as the null marker that the Parcel
		// constructor checks.
		dest.writeLong(chatDateTime != null ? chatDateTime.getTime() : -1L);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CoachChatInfo> CREATOR = new Creator<CoachChatInfo>() {
		@Override
		public CoachChatInfo createFromParcel(Parcel in) {
			return new CoachChatInfo(in);
		}

		@Override
		public CoachChatInfo[] newArray(int size) {
			return new CoachChatInfo[size];
		}
	};
}
