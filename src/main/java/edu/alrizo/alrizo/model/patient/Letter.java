/*
 * Models a letter with its sender, read flag, date and identifying strings, parsed from JSON and
 * passed between Android components as a Parcelable. getObject reads one JSON object key by key
 * into a new Letter. It hands the nested "From" object to MessagePerson.getObject and skips keys
 * it does not know. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them: date, description, documentKey, fromUser, id, read, name, siteId, status, systemId.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Letter extends JsonObject<Letter> implements Parcelable {
	public String id;
	public String description;
	public Date date;
	public String status;
	public MessagePerson fromUser;
	public boolean read;
	public String name;
	public String siteId;
	public String systemId;
	public String documentKey;

	public Letter(){ /* Required empty public constructor */ }

	/**
	 * The date travels as epoch milliseconds, with -1 standing for a missing date and turned back
	 * into null here.
	 */
	public Letter(Parcel in) {
		long tmpDate = in.readLong();

		this.date = tmpDate != -1 ? new Date(tmpDate) : null;
		this.description = in.readString();
		this.documentKey = in.readString();
		// readValue pairs with writeValue in writeToParcel. The MessagePerson class loader lets
		// the nested object be rebuilt, and a null sender comes back as null.
		this.fromUser = (MessagePerson) in.readValue(MessagePerson.class.getClassLoader());
		this.id = in.readString();
		// read is stored as a single byte, so any nonzero byte reads as true.
		this.read = in.readByte() != 0;
		this.name = in.readString();
		this.siteId = in.readString();
		this.status = in.readString();
		this.systemId = in.readString();
	}

	public static final Parcelable.Creator<Letter> CREATOR = new Parcelable.Creator<Letter>() {
		@Override
		public Letter createFromParcel(Parcel source) {return new Letter(source);}

		@Override
		public Letter[] newArray(int size) {return new Letter[size];}
	};

	@Override
	public Letter getObject(JsonReader reader) throws Exception {
		Letter letter = new Letter();

		// A JSON null in place of the object is consumed and returns a Letter with every field
		// null and read false.
		if (reader.peek() != JsonToken.NULL) {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

				switch (name) {
					case "Id":
						letter.setId(SafeJsonParsing.safeFieldString(reader));
						break;

					case "DocumentKey":
						letter.setDocumentKey(SafeJsonParsing.safeFieldString(reader));
						break;

					case "Description":
						letter.setDescription(SafeJsonParsing.safeFieldString(reader));
						break;

					case "Date":
						// Dates use a yyyy-MM-dd pattern with an English locale, for example
						// "2020-03-15". A JSON null here is consumed and leaves the date empty.
						if (reader.peek() == JsonToken.NULL) {
							reader.nextNull();
						} else {
							letter.setDate(SafeJsonParsing.safeFieldDate(reader.nextString(), new SimpleDateFormat("yyyy-MM-dd",
									Locale.ENGLISH)));
						}
						break;

					case "Status":
						letter.setStatus(SafeJsonParsing.safeFieldString(reader));
						break;

					case "From":
						// The nested value is parsed from the same reader, so
						// MessagePerson.getObject must consume it fully before the loop reads the
						// next key.
						letter.setFromUser(new MessagePerson().getObject(reader));
						break;

					case "IsRead":
						// nextBoolean accepts only a JSON true or false. A null or a string here
						// makes the reader throw, and the whole getObject call fails.
						letter.setRead(reader.nextBoolean());
						break;

					case "Name":
						letter.setName(SafeJsonParsing.safeFieldString(reader));
						break;

					case "SiteId":
						letter.setSiteId(SafeJsonParsing.safeFieldString(reader));
						break;

					case "SystemId":
						letter.setSystemId(SafeJsonParsing.safeFieldString(reader));
						break;

					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}
		else{
			reader.nextNull();
		}

		return letter;
	}

	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here fixes the read order in the Parcel constructor, so a new field must
		// go in at the same position in both.
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
		dest.writeString(this.description);
		dest.writeString(this.documentKey);
		dest.writeValue(this.fromUser);
		dest.writeString(this.id);
		dest.writeByte(this.read ? (byte) 1 : 0);
		dest.writeString(this.name);
		dest.writeString(this.siteId);
		dest.writeString(this.status);
		dest.writeString(this.systemId);
	}

	//getters
	public Date getDate(){return this.date;}
	public String getDescription(){return this.description;}
	public MessagePerson getFromUser(){return this.fromUser;}
	public String getId(){return this.id;}
	public String getName(){return this.name;}
	public boolean isRead(){return this.read;}
	public String getStatus(){return this.status;}
	public String getSiteId(){return this.siteId;}
	public String getDocumentKey(){return this.documentKey;}
	public String getSystemId(){return this.systemId;}

	//setters
	public void setDate(Date date){this.date = date;}
	public void setDescription(String description){this.description = description;}
	public void setFromUser(MessagePerson fromUser){this.fromUser = fromUser;}
	public void setId(String id){this.id = id;}
	public void setName(String name){this.name = name;}
	public void setRead(boolean read){this.read = read;}
	public void setStatus(String status){this.status = status;}
	public void setSiteId(String siteId){this.siteId = siteId;}
	public void setDocumentKey(String documentKey){this.documentKey = documentKey;}
	public void setSystemId(String systemId){this.systemId = systemId;}

}
