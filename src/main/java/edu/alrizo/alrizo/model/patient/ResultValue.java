package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.utility.TryParse;

import java.util.Date;

/**
 * A single result value of a patient.
 */
public class ResultValue extends JsonObject<ResultValue> implements Parcelable {
	/**
	 * Rebuilds an instance from a parcel; the constructor must read fields in exactly the order
	 * writeToParcel writes them.
	 */
	public static final Creator<ResultValue> CREATOR = new Creator<ResultValue>() {
		public ResultValue createFromParcel(Parcel source) {
			return new ResultValue(source);
		}

		public ResultValue[] newArray(int size) {
			return new ResultValue[size];
		}
	};
	private String       clinicNumber     = null;
	private String       id               = null;
	private boolean      outOfRange       = false;
	private String       patientId        = null;
	private String       comment          = null;
	private String       site             = null;
	private Date         timestamp        = null;
	private Date         updateTimestamp  = null;
	private String       displayValue     = null;
	private String       value            = null;
	private float        numericValue;
	private String       units            = null;
	private String       outOfRangeText   = null;
	private String       descriptionURL   = null;
	private String       source           = null;
	private String       displayDate      = null;

	public ResultValue() { }

	@SuppressWarnings("UnusedDeclaration")
	private ResultValue(Parcel in) {
		this.clinicNumber = in.readString();
		this.id = in.readString();
		// The boolean travels as one byte: 1 for true, 0 for false.
		this.outOfRange = in.readByte() != 0;
		this.patientId = in.readString();
		this.comment = in.readString();
		this.site = in.readString();
		// A missing date is written as -1, so -1 here means null; a real date at exactly -1 ms
		// would also come back as null.
		long tmpTimestamp = in.readLong();
		this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
		long tmpUpdateTimestamp = in.readLong();
		this.updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
		this.displayValue = in.readString();
		this.value = in.readString();
		this.numericValue = in.readFloat();
		this.units = in.readString();
		this.outOfRangeText = in.readString();
		this.descriptionURL = in.readString();
		this.source = in.readString();
		this.displayDate = in.readString();
	}

	/**
	 * Builds a new instance from the reader rather than filling this one; a JSON null is consumed
	 * and yields an empty instance with default fields.
	 */
	@Override
	public ResultValue getObject(JsonReader json) throws Exception {
		ResultValue item = new ResultValue();

		if (json.peek() != JsonToken.NULL) {
			json.beginObject();
			while (json.hasNext()) {
				// A null token where a name is expected becomes the empty name, which falls
				// through to skipValue.
				String name = (json.peek() != JsonToken.NULL ? json.nextName() : "");
				switch (name) {
					case "ClinicNumber":
						item.setClinicNumber(SafeJsonParsing.safeFieldString(json));
						break;
					case "Id":
						item.setId(SafeJsonParsing.safeFieldString(json));
						break;
					// Read with nextBoolean directly, so a null or non-boolean value here throws
					// instead of being tolerated like the string fields.
					case "IsOutOfRange":
						item.setOutOfRange(json.nextBoolean());
						break;
					case "PatientId":
						item.setPatientId(SafeJsonParsing.safeFieldString(json));
						break;
					case "Comment":
						item.setComment(SafeJsonParsing.safeFieldString(json));
						break;
					case "Site":
						item.setSite(SafeJsonParsing.safeFieldString(json));
						break;
					// Parsed with the same formatter getDisplayTimestamp uses to format, so a
					// parsed date formats back in the same pattern.
					case "StandardDateTime":
						item.setTimestamp(DateTime.convertStringToDate(SafeJsonParsing.safeFieldString(json), DateTime.standardToSecondFormatter));
						break;
					case "DisplayValue":
						item.setDisplayValue(SafeJsonParsing.safeFieldString(json));
						break;
					// Keeps the raw string and a numeric copy; when the text does not parse as a
					// float, the numeric copy is Float.MIN_VALUE, the smallest positive float, not
					// a negative value.
					case "Value":
						String value = SafeJsonParsing.safeFieldString(json);
						// The parse check comes first so that Float.parseFloat never sees text it
						// would reject.
						if (TryParse.stringToFloat(value)) {
							item.setNumericValue(Float.parseFloat(value));
						} else {
							item.setNumericValue(Float.MIN_VALUE);
						}
						item.setValue(value);
						break;
					case "Units":
						item.setUnits(SafeJsonParsing.safeFieldString(json));
						break;
					case "OutOfRangeValue":
						item.setOutOfRangeText(SafeJsonParsing.safeFieldString(json));
						break;
					case "Source":
						item.setSource(SafeJsonParsing.safeFieldString(json));
						break;
					case "DisplayDate":
						item.setDisplayDate(SafeJsonParsing.safeFieldString(json));
						break;
					// Unknown keys are skipped so that extra server fields do not break parsing.
					default:
						json.skipValue();
						break;
				}
			}
			json.endObject();
		} else {
			json.nextNull();
		}

		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel format; any change must be mirrored in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.clinicNumber);
		dest.writeString(this.id);
		dest.writeByte((byte) (this.outOfRange ? 1 : 0));
		dest.writeString(this.patientId);
		dest.writeString(this.comment);
		dest.writeString(this.site);
		dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
		dest.writeLong(this.updateTimestamp != null ? this.updateTimestamp.getTime() : -1);
		dest.writeString(this.displayValue);
		dest.writeString(this.value);
		dest.writeFloat(this.numericValue);
		dest.writeString(this.units);
		dest.writeString(this.outOfRangeText);
		dest.writeString(this.descriptionURL);
		dest.writeString(this.source);
		dest.writeString(this.displayDate);
	}

	public String getClinicNumber() {
		return clinicNumber;
	}

	/**
	 * @param clinicNumber Sets the clinic number
	 */
	public void setClinicNumber(String clinicNumber) {
		this.clinicNumber = clinicNumber;
	}

	/**
	 * @return Returns the unique id of this result value
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id Sets the unique id of this result value
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return Returns true if the value is outside the range
	 */
	public boolean isOutOfRange() {
		return outOfRange;
	}

	/**
	 * @param outOfRange Sets a value indicating if it's out of range
	 */
	public void setOutOfRange(boolean outOfRange) {
		this.outOfRange = outOfRange;
	}

	/**
	 * @return Returns the patient ID that this result belongs to
	 */
	public String getPatientId() {
		return patientId;
	}

	/**
	 * @param patientId Sets the patient ID that this result belongs to
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	/**
	 * @return Returns the comment on the result value
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment Sets the comment on the result value
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the site of the value
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @param site Sets the site value
	 */
	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * @return Returns the timestamp for the value
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp Sets the timestamp the value was taken
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return The displayable form of the timestamp the value was taken
	 */
	public String getDisplayTimestamp() {
		if (timestamp != null) {
			return DateTime.convertDateToString(timestamp, DateTime.standardToSecondFormatter);
		} else {
			return null;
		}
	}

	public Date getUpdateTimestamp() {
		return updateTimestamp;
	}

	public void setUpdateTimestamp(Date updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	/**
	 * @param displayValue Sets the value prepared for display
	 */
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	/**
	 * @return Returns the raw value string
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value Sets the raw value string
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public float getNumericValue() {
		return numericValue;
	}

	public void setNumericValue(float numericValue) {
		this.numericValue = numericValue;
	}

	public String getUnits() {
		return units;
	}

	/**
	 * @param units Sets the units that the value is measured by
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	public String getOutOfRangeText() {
		return outOfRangeText;
	}

	/**
	 * @param outOfRangeText Sets the string display when the value is out of range
	 */
	public void setOutOfRangeText(String outOfRangeText) {
		this.outOfRangeText = outOfRangeText;
	}

	public String getDescriptionURL() {
		return descriptionURL;
	}

	/**
	 * @param descriptionURL Sets the url to the description of the value
	 */
	public void setDescriptionURL(String descriptionURL) {
		this.descriptionURL = descriptionURL;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	/**
	 * @param displayDate Sets the date to display to the user
	 */
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
}
