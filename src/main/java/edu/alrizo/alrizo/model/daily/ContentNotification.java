/*
 * Holds one notification (id, title, message, a raw datetime string and a nested
 * NotificationContent). getObject fills it from JSON, and a Parcel carries it between Android
 * components. The datetime stays as text and becomes a Date only when getDate is called. getObject
 * and the Parcel constructor each build a new instance; writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class ContentNotification extends JsonObject implements Parcelable, Serializable {
	private int notificationId;
	private String title;
	private String message;
	private String datetime;
	private NotificationContent content;

	public ContentNotification() {
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDatetime() {
		return datetime;
	}

	/**
	 * Returns null when no datetime was set; otherwise the raw string is parsed with
	 * DateTime.standardToSecondFormatter on every call.
	 */
	public Date getDate() {
		return datetime == null ? null : DateTime.convertStringToDate(datetime, DateTime.standardToSecondFormatter);
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public NotificationContent getContent() {
		return content;
	}

	public void setContent(NotificationContent content) {
		this.content = content;
	}

	@Override
	public ContentNotification getObject(JsonReader reader) throws Exception {
		ContentNotification item = new ContentNotification();
		if (reader.peek() == JsonToken.BEGIN_OBJECT) {
			reader.beginObject();
			while (reader.hasNext()) {
				// If the next token is null, name stays empty, matches no case, and the default
				// branch skips it.
				String name = "";
				if (reader.peek() != JsonToken.NULL) {
					name = reader.nextName();
				}
				switch (name) {
					case "Id":
						// nextInt throws if Id is null or not an int, unlike the string fields,
						// which go through SafeJsonParsing.
						item.setNotificationId(reader.nextInt());
						break;
					case "Title":
						item.setTitle(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Message":
						item.setMessage(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Datetime":
						item.setDatetime(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Content":
						// NotificationContent's own getObject parses the nested value, and it must
						// consume that whole value so this loop resumes at the next name.
						item.setContent(new NotificationContent().getObject(reader));
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		} else {
			reader.nextNull();
		}
		return item;
	}

	/**
	 * Reads fields in the order writeToParcel writes them: id, title, message, datetime, content.
	 * Changing one order without the other misreads every later field.
	 */
	protected ContentNotification(Parcel in) {
		notificationId = in.readInt();
		title = in.readString();
		message = in.readString();
		datetime = in.readString();
		content = (NotificationContent) in.readValue(NotificationContent.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(notificationId);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(datetime);
		// writeValue tags the value with its type, so readValue can restore a null or the
		// content's class.
		dest.writeValue(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ContentNotification> CREATOR = new Creator<ContentNotification>() {
		@Override
		public ContentNotification createFromParcel(Parcel in) {
			return new ContentNotification(in);
		}

		@Override
		public ContentNotification[] newArray(int size) {
			return new ContentNotification[size];
		}
	};
}
