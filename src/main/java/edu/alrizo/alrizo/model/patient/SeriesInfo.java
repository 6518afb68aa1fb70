/*
 * Holds one image series record, built either from a JSON object by getObject or from an Android
 * Parcel by the private constructor. getObject reads named fields into a fresh instance, skips
 * unknown names, and turns a JSON null into an instance with every field left at its default.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, with a
 * one-byte flag before the offsets list.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of information related to one of the image series for a patient
 */
@SuppressWarnings({"UnusedDeclaration"})
public class SeriesInfo extends JsonObject<SeriesInfo> implements Parcelable {
	// Android uses this to rebuild instances from a Parcel through the private constructor, and to
	// size arrays of them.
	public static final Creator<SeriesInfo> CREATOR = new Creator<SeriesInfo>() {
		public SeriesInfo createFromParcel(Parcel source) {
			return new SeriesInfo(source);
		}

		public SeriesInfo[] newArray(int size) {
			return new SeriesInfo[size];
		}
	};
	private String seriesName        = null;
	private String seriesThumbnail   = null;
	private int    imageCount        = 0;
	private String seriesFilePath    = null;
	private String auditInfo         = null;
	private String imageLocation     = null;
	// Left null unless set; parcelling keeps null apart from an empty list through the presence
	// byte.
	private List<String> offsets     = null;

	public SeriesInfo() { }

	@SuppressWarnings("UnusedDeclaration")
	private SeriesInfo(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; changing one order
		// without the other shifts every later field.
		this.seriesName = in.readString();
		this.seriesThumbnail = in.readString();
		this.imageCount = in.readInt();
		this.seriesFilePath = in.readString();
		this.auditInfo = in.readString();
		this.imageLocation = in.readString();
		// A byte of 1 means writeToParcel wrote a list; otherwise offsets was null and stays null
		// rather than becoming an empty list.
		if (in.readByte() == 1) {
			offsets = new ArrayList<>();
			in.readList(offsets, String.class.getClassLoader());
		} else {
			offsets = null;
		}
	}

	@Override
	public SeriesInfo getObject(JsonReader json) throws Exception {
		SeriesInfo item = new SeriesInfo();

		if (json.peek() != JsonToken.NULL) {
			json.beginObject();
			while (json.hasNext()) {
				// A null token here yields an empty name, which reaches the default branch and is
				// skipped.
				String name = (json.peek() != JsonToken.NULL ? json.nextName() : "");
				switch (name) {
					case "AuditInfo":
						item.setAuditInfo(SafeJsonParsing.safeFieldString(json));
						break;
					case "Thumbnail":
						item.setSeriesThumbnail(SafeJsonParsing.safeFieldString(json));
						break;
					case "FilePath":
						item.setSeriesFilePath(SafeJsonParsing.safeFieldString(json));
						break;
					case "ImageLocation":
						item.setImageLocation(SafeJsonParsing.safeFieldString(json));
						break;
					case "Name":
						item.setSeriesName(SafeJsonParsing.safeFieldString(json));
						break;
					case "Offsets":
						item.setOffsets(SafeJsonParsing.parseStringArray(json));
						break;
					case "ImageCount":
						// nextInt throws if the value is null or not an integer, and the exception
						// leaves getObject.
						item.setImageCount(json.nextInt());
						break;
					default:
						// Unknown keys are skipped so their values do not shift the reader out of
						// step.
						json.skipValue();
						break;
				}
			}
			json.endObject();
		} else {
			// The null must be consumed so the reader moves past it; the caller still gets a
			// non-null instance with default fields.
			json.nextNull();
		}

		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.seriesName);
		dest.writeString(this.seriesThumbnail);
		dest.writeInt(this.imageCount);
		dest.writeString(this.seriesFilePath);
		dest.writeString(this.auditInfo);
		dest.writeString(this.imageLocation);
		// The flag lets the reader know whether a list follows, since a null list cannot be
		// written as a list.
		if (offsets == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(offsets);
		}
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getSeriesThumbnail() {
		return seriesThumbnail;
	}

	public void setSeriesThumbnail(String seriesThumbnail) {
		this.seriesThumbnail = seriesThumbnail;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public String getSeriesFilePath() {
		return seriesFilePath;
	}

	public void setSeriesFilePath(String seriesFilePath) {
		this.seriesFilePath = seriesFilePath;
	}

	public String getAuditInfo() {
		return auditInfo;
	}

	public void setAuditInfo(String auditInfo) {
		this.auditInfo = auditInfo;
	}

	public String getImageLocation() {
		return imageLocation;
	}

	public void setImageLocation(String imageLocation) {
		this.imageLocation = imageLocation;
	}

	public List<String> getOffsets() {
		return offsets;
	}

	public void setOffsets(List<String> offsets) {
		this.offsets = offsets;
	}
}
