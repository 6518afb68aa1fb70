/*
 * Models an order summary with its comment, provider, timestamp string, read flag and list of lab
 * results, parsed from JSON and passed between Android components as a Parcelable. getObject reads
 * one JSON object into a new instance, parses the "Labs" array into ResultSummary objects and
 * skips unknown keys. matchesOrderName and matchesLabName test a query against the order name and
 * the lab names, as a case-insensitive substring. The Parcel constructor mirrors writeToParcel
 * field for field, and a presence byte ahead of the lab list keeps null and an empty list
 * distinct.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.util.ArrayList;
import java.util.List;

public class OrdersSummary extends JsonObject<OrdersSummary> implements Parcelable {
	public String id = null;
	public String comment = null;
	public boolean hasComment = false;
	public String name = null;
	public String providerName = null;
	public String standardDateTime = null;
	public boolean isRead = false;
	public List<ResultSummary> labs = null;

	public OrdersSummary() { /* Required empty public constructor */ }

	@Override
	public OrdersSummary getObject(JsonReader reader) throws Exception {
		OrdersSummary ordersSummary = new OrdersSummary();

		if (reader.peek() != JsonToken.NULL) {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

				switch (name) {
					case "Comment":
						ordersSummary.setComment(SafeJsonParsing.safeFieldString(reader));
						break;

					case "HasComment":
						// nextBoolean requires a JSON true or false, so a null value makes the
						// reader throw and the parse fails.
						ordersSummary.setHasComment(reader.nextBoolean());
						break;

					case "Id":
						ordersSummary.setId(SafeJsonParsing.safeFieldString(reader));
						break;

					case "Name":
						ordersSummary.setName(SafeJsonParsing.safeFieldString(reader));
						break;

					case "ProviderName":
						ordersSummary.setProviderName(SafeJsonParsing.safeFieldString(reader));
						break;

					case "StandardDateTime":
						ordersSummary.setStandardDateTime(SafeJsonParsing.safeFieldString(reader));
						break;

					case "IsRead":
						ordersSummary.setIsRead(reader.nextBoolean());
						break;

					case "Labs":
						ordersSummary.setLabs(SafeJsonParsing.parseJsonObjectArray(ResultSummary.class, reader));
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

		return ordersSummary;
	}

	public String getComment() {
		return this.comment;
	}

	public boolean hasComment() {
		return this.hasComment;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getProviderName() {
		return this.providerName;
	}

	public String getStandardDateTime() {
		return this.standardDateTime;
	}

	/**
	 * Returns the primitive flag boxed, so the result is never null.
	 */
	public Boolean getIsRead() {
		return this.isRead;
	}

	public List<ResultSummary> getLabs() {
		return this.labs;
	}

	/**
	 * Returns true as soon as one lab name contains the query, ignoring case. For example, the
	 * query "Cbc" matches a lab named "CBC Panel". Null or empty lab names and a null or empty
	 * list never match. An empty query matches any lab that has a non-empty name.
	 */
	public boolean matchesLabName(@NonNull String query) {
		if (getLabs() != null && !getLabs().isEmpty()) {
			for (ResultSummary result : getLabs()) {
				if (result.getName() != null && !result.getName().isEmpty() && result
						.getName()
						.toLowerCase()
						.contains(query.toLowerCase())) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean matchesOrderName(@NonNull String query) {
		// Applies the same case-insensitive contains test to the order name, and a null or empty
		// name gives false.
		return this.name != null && !this.name.isEmpty() && this.name
				.toLowerCase()
				.contains(query.toLowerCase());
	}

	// setters
	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The argument is unboxed into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setStandardDateTime(String standardDateTime) {
		this.standardDateTime = standardDateTime;
	}

	public void setLabs(List<ResultSummary> labs) {
		this.labs = labs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.comment);
		dest.writeString(this.name);
		dest.writeString(this.providerName);
		dest.writeString(this.standardDateTime);
		dest.writeByte(this.hasComment ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
		// One presence byte comes before the list: 0 for a null list, or 1 followed by the list.
		// This way a null list and an empty list round-trip differently.
		if (this.labs == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(this.labs);
		}
	}

	public OrdersSummary(Parcel in) {
		this.id = in.readString();
		this.comment = in.readString();
		this.name = in.readString();
		this.providerName = in.readString();
		this.standardDateTime = in.readString();
		this.hasComment = in.readByte() != 0;
		this.isRead = in.readByte() != 0;
		// Checks the presence byte written by writeToParcel. The ResultSummary class loader lets
		// readList rebuild each lab element into the new list.
		if (in.readByte() == 1) {
			this.labs = new ArrayList<>();
			in.readList(this.labs, ResultSummary.class.getClassLoader());
		} else {
			this.labs = null;
		}
	}

	public static final Parcelable.Creator<OrdersSummary> CREATOR = new Parcelable.Creator<OrdersSummary>() {
		@Override
		public OrdersSummary createFromParcel(Parcel source) {
			return new OrdersSummary(source);
		}

		@Override
		public OrdersSummary[] newArray(int size) {
			return new OrdersSummary[size];
		}
	};
}
