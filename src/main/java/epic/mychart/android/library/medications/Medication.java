/*
 * Models one medication record: parseXml fills its fields from a server XML element, the Parcel
 * constructor and writeToParcel carry it between Android components, and the
 * IProviderImageDataSource methods expose the prescriber's id and photo. Refill status codes and
 * reported-type numbers arrive as text and are mapped onto the two nested enums. Equality and
 * hashing depend only on medicationId. The start, end and ordering date null flags are derived
 * after parsing or read from a parcel, and the parcel read order must mirror the write order field
 * for field.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Medication implements IParcelable, IProviderImageDataSource
{
	/**
	 * Refill progress states; getEnum maps the server's numeric text codes onto them, and
	 * kWPMedRefillUnknown catches anything unmapped.
	 */
	public enum WPMedicationRefillStatus
	{
		kWPMedRefillUnknown,
		kWPMedRefillNew,
		kWPMedRefillNeedsRx,
		kWPMedRefillPendFill,
		kWPMedRefillSent,
		kWPMedRefillFillInitiated,
		kWPMedRefillFilled,
		kWPMedRefillFillRejected,
		kWPMedRefillVerified,
		kWPMedRefillReadyForDispense,
		kWPMedRefillDispensed;

		/**
		 * Matches the exact code text, so "10" gives kWPMedRefillNew but " 10" or "010" falls
		 * through to kWPMedRefillUnknown; a null code throws NullPointerException, because a
		 * switch on a String dereferences it.
		 */
		public static WPMedicationRefillStatus getEnum(String code)
		{
			WPMedicationRefillStatus result;

			switch (code)
			{
				case "10":
					result = WPMedicationRefillStatus.kWPMedRefillNew;
					break;
				case "20":
					result = WPMedicationRefillStatus.kWPMedRefillNeedsRx;
					break;
				case "30":
					result = WPMedicationRefillStatus.kWPMedRefillPendFill;
					break;
				case "35":
					result = WPMedicationRefillStatus.kWPMedRefillSent;
					break;
				case "40":
					result = WPMedicationRefillStatus.kWPMedRefillFillInitiated;
					break;
				case "50":
					result = WPMedicationRefillStatus.kWPMedRefillFilled;
					break;
				case "55":
					result = WPMedicationRefillStatus.kWPMedRefillFillRejected;
					break;
				case "60":
					result = WPMedicationRefillStatus.kWPMedRefillVerified;
					break;
				case "70":
					result = WPMedicationRefillStatus.kWPMedRefillReadyForDispense;
					break;
				case "80":
					result = WPMedicationRefillStatus.kWPMedRefillDispensed;
					break;
				default:
					result = WPMedicationRefillStatus.kWPMedRefillUnknown;
					break;
			}

			return result;
		}
	}

	/**
	 * Who reported the medication, with each constant carrying the integer the server sends for
	 * it.
	 */
	public enum WPMedicationReportedType
	{
		kWPMedReportedUnknown(0),
		kWPMedReportedProvider(1),
		kWPMedReportedPatient(2);

		private final int type;

		WPMedicationReportedType(int value)
		{
			this.type = value;
		}

		public int getType()
		{
			return type;
		}

		/**
		 * Linear search over the constants by their stored integer: 2 returns
		 * kWPMedReportedPatient, while a value with no matching constant, such as 7 or -1, returns
		 * kWPMedReportedUnknown instead of failing.
		 */
		public static WPMedicationReportedType toType(int enumValue)
		{
			for (WPMedicationReportedType medType : WPMedicationReportedType.values())
			{
				if (medType.getType() == enumValue)
				{
					return medType;
				}
			}
			return kWPMedReportedUnknown;
		}
	}

	private String productName;
	private String commonBrandName;
	private String shortName;
	private String mdlName;
	private String dosageInfo;
	private String instructions;
	private String provider;
	private String providerId;
	private String providerPhotoUrl;
	private String refillsTotal;
	private String refillsRemaining;
	private Date expirationDate;
	private Pharmacy pharmacy;
	private WPMedicationReportedType reportedType;
	private String prescriptionNumber;
	private Date startDate;
	/**
	 * Mirrors whether startDate is null; parseXml sets it after reading all elements, and the
	 * Parcel constructor reads it from the flag written before the millis.
	 */
	private boolean startDateNull;
	private Date endDate;
	private boolean endDateNull;
	private Date orderingDate;
	private boolean orderingDateNull;
	private String ndcCode;
	private String genericProductIndicator;

	private String medicationId;
	private String name;
	private WPMedicationRefillStatus refillPendingStatus;
	private String lastUpdateInstant;
	private OrganizationInfo organization;
	/**
	 * Holds PatientFriendlyName objects in a raw list; parseXml replaces its contents, and the
	 * parcel reads it back with PatientFriendlyName's class loader.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList patientFriendlyNames = new ArrayList();

	/**
	 * Derived rather than parsed: setExpirationDate sets it when the date is already past, and the
	 * Parcel constructor restores it from the boolean block.
	 */
	private boolean expired;
	private boolean possibleDuplicate;
	private boolean canRefill;
	private boolean hasPendingRefill;
	private boolean hasPendingUpdate;
	private boolean waitingForInsuranceAuthorization;
	/**
	 * Set only in parseXml and the parcel's boolean block; hasImageOnBlob exposes it to image
	 * loading.
	 */
	private boolean hasProviderPhotoOnBlob;
	private boolean anticoagOrder;
	private boolean ignoreFutureStartDate;

	/**
	 * Starts with an empty Pharmacy so that parseXml can fill it in place when a pharmacy element
	 * appears.
	 */
	public Medication()
	{
		pharmacy = new Pharmacy();
	}

	/**
	 * Two medications are equal when their medicationId values match, including when both are
	 * null; every other field is ignored, so records from separate parses with the same id compare
	 * equal.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (object == null)
		{
			return false;
		}
		if (getClass() != object.getClass())
		{
			return false;
		}
		Medication other = (Medication) object;
		if (medicationId == null)
		{
			//noinspection RedundantIfStatement
			if (other.getMedicationId() != null)
			{
				return false;
			}
		}
		else if (!medicationId.equals(other.getMedicationId()))
		{
			return false;
		}
		return true;
	}

	/**
	 * Consistent with equals by hashing only medicationId: the result is 31 * 1 + id.hashCode(),
	 * or 31 when the id is null.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((medicationId == null) ? 0 : medicationId.hashCode());
		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public String getCommonBrandName()
	{
		return commonBrandName;
	}

	public void setCommonBrandName(String commonBrandName)
	{
		this.commonBrandName = commonBrandName;
	}

	public String getDosageInfo()
	{
		return dosageInfo;
	}

	public void setDosageInfo(String dosageInfo)
	{
		this.dosageInfo = dosageInfo;
	}

	public String getInstructions()
	{
		return instructions;
	}

	public void setInstructions(String instructions)
	{
		this.instructions = instructions;
	}

	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	public String getProviderPhotoUrl()
	{
		return providerPhotoUrl;
	}

	public void setProviderPhotoUrl(String providerPhotoUrl)
	{
		this.providerPhotoUrl = providerPhotoUrl;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate)
	{
		this.expirationDate = expirationDate;
		// Compares against the current time at the moment of the call, so a date one second in the
		// past marks the medication expired; the flag is only ever switched on here, so a later
		// future or null date leaves an earlier true in place.
		if (expirationDate != null && expirationDate.before(new Date()))
		{
			expired = true;
		}
	}

	public WPMedicationReportedType getReportedType()
	{
		return reportedType;
	}

	public void setReportedType(WPMedicationReportedType reportedType)
	{
		this.reportedType = reportedType;
	}

	public String getPrescriptionNumber()
	{
		return prescriptionNumber;
	}

	public void setPrescriptionNumber(String prescriptionNumber)
	{
		this.prescriptionNumber = prescriptionNumber;
	}

	public Pharmacy getPharmacy()
	{
		return pharmacy;
	}

	public void setPharmacy(Pharmacy pharmacy)
	{
		this.pharmacy = pharmacy;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public Date getOrderingDate()
	{
		return orderingDate;
	}

	public void setOrderingDate(Date orderingDate)
	{
		this.orderingDate = orderingDate;
	}

	public void setNdcCode(String ndcCode)
	{
		this.ndcCode = ndcCode;
	}

	public void setGenericProductIndicator(String genericProductIndicator)
	{
		this.genericProductIndicator = genericProductIndicator;
	}

	/**
	 * @return The ID of the medication.
	 */
	@SuppressWarnings("unused")
	public String getMedicationId()
	{
		return medicationId;
	}

	/**
	 * Sets the ID of the medication.
	 *
	 * @param id
	 * 		The ID to set.
	 */
	public void setId(String id)
	{
		// medicationId alone drives equals and hashCode, so changing it on an object already
		// stored in a hash-based collection leaves that object filed under its old hash.
		this.medicationId = id;
	}

	/**
	 * @return The name of the medication.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name of the medication.
	 *
	 * @param name
	 * 		The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the status of a pending refill.
	 *
	 * @return The status of a pending refill.
	 */
	@SuppressWarnings("unused")
	public WPMedicationRefillStatus getRefillPendingStatus()
	{
		return refillPendingStatus;
	}

	/**
	 * Sets the status of a pending refill.
	 *
	 * @param refillPendingStatus
	 * 		The status to set.
	 */
	public void setRefillPendingStatus(WPMedicationRefillStatus refillPendingStatus)
	{
		this.refillPendingStatus = refillPendingStatus;
	}

	/**
	 * Returns a string representing how many refills are left until the next renewal.
	 *
	 * @return The number of refills that remain.
	 */
	public String getRefillsRemaining()
	{
		return refillsRemaining;
	}

	/**
	 * Sets how many refills remain.
	 *
	 * @param quantityRemaining
	 * 		The number of refills that remain.
	 */
	public void setRefillsRemaining(String quantityRemaining)
	{
		this.refillsRemaining = quantityRemaining;
	}

	/**
	 * Gets the last time an update was made for this medication.
	 *
	 * @return Date time string indicating the last update.
	 */
	@SuppressWarnings("unused")
	public String getLastUpdateInstant()
	{
		return lastUpdateInstant;
	}

	/**
	 * Sets the last time when an update was made for this medication.
	 *
	 * @param lastUpdateInstant
	 * 		A Date time string indicating the last update.
	 */
	public void setLastUpdateInstant(String lastUpdateInstant)
	{
		this.lastUpdateInstant = lastUpdateInstant;
	}

	/**
	 * Gets the organization which the medication originated from.
	 *
	 * @return The organization which the medication originated from.
	 */
	@Override
	public OrganizationInfo getOrganization()
	{
		return organization;
	}

	/**
	 * Sets the organization which the medication originated from.
	 *
	 * @param organization
	 * 		The organization which the medication originated from.
	 */
	public void setOrganization(OrganizationInfo organization)
	{
		this.organization = organization;
	}

	/**
	 * Gets the array of patient-friendly names.
	 *
	 * @return The array of patient-friendly names.
	 */
	@SuppressWarnings("unused")
	public ArrayList getPatientFriendlyNames()
	{
		// Returns the field itself rather than a copy, so a caller that changes the list changes
		// this medication's names.
		return patientFriendlyNames;
	}

	public void setMdlName(String mdlName)
	{
		this.mdlName = mdlName;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public void setPossibleDuplicate(boolean possibleDuplicate)
	{
		this.possibleDuplicate = possibleDuplicate;
	}

	public void setHasPendingRefill(boolean hasPendingRefill)
	{
		this.hasPendingRefill = hasPendingRefill;
	}

	@SuppressWarnings("unused")
	public boolean hasPendingRefill()
	{
		return hasPendingRefill;
	}

	public void setHasPendingUpdate(boolean hasPendingUpdate)
	{
		this.hasPendingUpdate = hasPendingUpdate;
	}

	public boolean hasPendingUpdate()
	{
		return hasPendingUpdate;
	}

	public void setCanRefill(boolean canRefill)
	{
		this.canRefill = canRefill;
	}

	public boolean getCanRefill()
	{
		return canRefill;
	}

	public void setIgnoreFutureStartDate(boolean ignoreFutureStartDate)
	{
		this.ignoreFutureStartDate = ignoreFutureStartDate;
	}

	public boolean isIgnoreFutureStartDate()
	{
		return ignoreFutureStartDate;
	}

	public void setWaitingForInsuranceAuthorization(boolean waitingForInsuranceAuthorization)
	{
		this.waitingForInsuranceAuthorization = waitingForInsuranceAuthorization;
	}

	public boolean isWaitingForInsuranceAuthorization()
	{
		return waitingForInsuranceAuthorization;
	}

	public void setAnticoagOrder(boolean anticoagOrder)
	{
		this.anticoagOrder = anticoagOrder;
	}

	public boolean isAnticoagOrder()
	{
		return anticoagOrder;
	}

	public void setProviderId(String providerId)
	{
		this.providerId = providerId;
	}

	public void setRefillsTotal(String val)
	{
		refillsTotal = val;
	}

	public boolean isExpired()
	{
		// Reflects only what setExpirationDate or the parcel recorded; it is not rechecked against
		// the clock on each call.
		return expired;
	}

	public boolean isPossibleDuplicate()
	{
		return possibleDuplicate;
	}

	/**
	 * Whether the medication carries the possible-duplicate warning (the same as
	 * isPossibleDuplicate()).
	 */
	public boolean hasDuplicateWarning()
	{
		return possibleDuplicate;
	}

	///region IParcelable
	public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>()
	{
		@Override
		public Medication createFromParcel(Parcel source)
		{
			// Delegates to the Parcel constructor, which must read fields in the same order that
			// writeToParcel wrote them.
			return new Medication(source);
		}

		@Override
		public Medication[] newArray(int size)
		{
			return new Medication[size];
		}
	};

	/**
	 * Reads fields back in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field on one side without the other shifts every later read.
	 */
	public Medication(Parcel source)
	{
		productName = source.readString();
		commonBrandName = source.readString();
		shortName = source.readString();
		mdlName = source.readString();
		dosageInfo = source.readString();
		instructions = source.readString();
		provider = source.readString();
		providerId = source.readString();
		providerPhotoUrl = source.readString();
		refillsTotal = source.readString();
		refillsRemaining = source.readString();
		// The expiration date travels as SERVER_DATE text rather than millis like the other dates,
		// and it is assigned directly so the setter's expiry check does not run; expired comes
		// from the boolean block below.
		expirationDate = DateUtil.parseDate(source.readString(), DateUtil.DateFormatType.SERVER_DATE);

		// writeToParcel writes an empty string for a null reportedType, and this check turns it
		// back into null; any other text is handed to valueOf as a constant name.
		String enumString = source.readString();
		if (!StringUtils.isNullOrWhiteSpace(enumString))
		{
			reportedType = WPMedicationReportedType.valueOf(enumString);
		}

		prescriptionNumber = source.readString();
		pharmacy = source.readParcelable(Pharmacy.class.getClassLoader());

		// readBooleanArray needs a destination of the written length; each date flag was written
		// as a one-element array, so this one buffer is reused for all three dates.
		boolean[] booleanBuffer = new boolean[1];
		source.readBooleanArray(booleanBuffer);
		startDateNull = booleanBuffer[0];
		// The millis are always present, written as 0 when the flag says null, so they are read
		// even when discarded to keep later reads aligned.
		long startDateMillis = source.readLong();
		if (!startDateNull)
		{
			startDate = new Date(startDateMillis);
		}

		source.readBooleanArray(booleanBuffer);
		endDateNull = booleanBuffer[0];
		long endDateMillis = source.readLong();
		if (!endDateNull)
		{
			endDate = new Date(endDateMillis);
		}

		source.readBooleanArray(booleanBuffer);
		orderingDateNull = booleanBuffer[0];
		long orderingDateMillis = source.readLong();
		if (!orderingDateNull)
		{
			orderingDate = new Date(orderingDateMillis);
		}

		ndcCode = source.readString();
		genericProductIndicator = source.readString();
		medicationId = source.readString();
		name = source.readString();
		String refillPendingStatusString = source.readString();
		// The same empty-string convention as reportedType restores a null refillPendingStatus.
		if (refillPendingStatusString != null && refillPendingStatusString.length() > 0)
		{
			refillPendingStatus = WPMedicationRefillStatus.valueOf(refillPendingStatusString);
		}

		lastUpdateInstant = source.readString();

		// Nine flags are read in the order writeToParcel lists them, and the array length must
		// match the nine that were written.
		boolean[] boolRefillArray = new boolean[9];
		source.readBooleanArray(boolRefillArray);
		expired = boolRefillArray[0];
		possibleDuplicate = boolRefillArray[1];
		canRefill = boolRefillArray[2];
		hasPendingRefill = boolRefillArray[3];
		hasPendingUpdate = boolRefillArray[4];
		waitingForInsuranceAuthorization = boolRefillArray[5];
		hasProviderPhotoOnBlob = boolRefillArray[6];
		anticoagOrder = boolRefillArray[7];
		ignoreFutureStartDate = boolRefillArray[8];
		source.readList(patientFriendlyNames, PatientFriendlyName.class.getClassLoader());

		organization = source.readParcelable(OrganizationInfo.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(productName);
		dest.writeString(commonBrandName);
		dest.writeString(shortName);
		dest.writeString(mdlName);
		dest.writeString(dosageInfo);
		dest.writeString(instructions);
		dest.writeString(provider);
		dest.writeString(providerId);
		dest.writeString(providerPhotoUrl);
		dest.writeString(refillsTotal);
		dest.writeString(refillsRemaining);
		// Written as SERVER_DATE text so that the Parcel constructor can read it back with
		// parseDate.
		dest.writeString(DateUtil.formatDateOfType(null, expirationDate, DateUtil.DateFormatType.SERVER_DATE));
		// An empty string stands for null here, because the Parcel constructor skips valueOf on
		// blank text.
		dest.writeString(reportedType == null ? "" : reportedType.name());
		dest.writeString(prescriptionNumber);
		dest.writeParcelable(pharmacy, flags);

		// Each nullable date is written as a one-element flag array followed by millis, with 0 as
		// filler when null, so the reader always consumes the same two values per date.
		if (startDate == null)
		{
			dest.writeBooleanArray(new boolean[]{true});
			dest.writeLong(0);
		}
		else
		{
			dest.writeBooleanArray(new boolean[]{false});
			dest.writeLong(startDate.getTime());
		}

		if (endDate == null)
		{
			dest.writeBooleanArray(new boolean[]{true});
			dest.writeLong(0);
		}
		else
		{
			dest.writeBooleanArray(new boolean[]{false});
			dest.writeLong(endDate.getTime());
		}

		if (orderingDate == null)
		{
			dest.writeBooleanArray(new boolean[]{true});
			dest.writeLong(0);
		}
		else
		{
			dest.writeBooleanArray(new boolean[]{false});
			dest.writeLong(orderingDate.getTime());
		}

		dest.writeString(ndcCode);
		dest.writeString(genericProductIndicator);
		dest.writeString(medicationId);
		dest.writeString(name);
		dest.writeString(refillPendingStatus != null ? refillPendingStatus.name() : "");
		dest.writeString(lastUpdateInstant);
		// The order here defines indices 0 to 8 for the Parcel constructor; for example,
		// hasProviderPhotoOnBlob sits at index 6.
		dest.writeBooleanArray(new boolean[]
				{
						expired,
						possibleDuplicate,
						canRefill,
						hasPendingRefill,
						hasPendingUpdate,
						waitingForInsuranceAuthorization,
						hasProviderPhotoOnBlob,
						anticoagOrder,
						ignoreFutureStartDate
				});

		dest.writeList(patientFriendlyNames);
		dest.writeParcelable(organization, flags);
	}

	@Override
	public String getProviderID()
	{
		// Passes providerId through TextUtil.trimOrEmpty before handing it to image lookups.
		return TextUtil.trimOrEmpty(providerId);
	}

	@Override
	public boolean isProviderIdEncrypted()
	{
		// The stored providerId is reported as not encrypted in every case.
		return false;
	}

	@Override
	public String getImageURL()
	{
		return getProviderPhotoUrl();
	}

	@Override
	public boolean hasImageOnBlob()
	{
		return hasProviderPhotoOnBlob;
	}

	@Override
	public String toString()
	{
		// Returns name, which is null until parseXml or setName assigns it.
		return name;
	}


	//endregion

	/**
	 * Populates the medication with data from a stream attached to an XML pull parser.
	 *
	 * @param parser
	 * 		The XML pull parser.
	 */
	@Override
	public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException
	{
		// The first next() moves off the current event, so the loop starts with the element's
		// content.
		int eventType = parser.next();

		// Loops until XmlUtils.shouldContinue reports the end for startTag; elements with no
		// matching case are not consumed, so the loop walks into their children event by event.
		while (XmlUtils.shouldContinue(parser, eventType, startTag))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				// Lower-casing with Locale.US makes tag matching case-insensitive and independent
				// of the device locale, so ProductName and PRODUCTNAME both reach the productname
				// case.
				String name = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
				switch (name)
				{
					case "name":
						setName(parser.nextText());
						break;
					case "id":
						setId(parser.nextText());
						break;
					case "productname":
						setProductName(parser.nextText());
						break;
					case "mdlname":
						setMdlName(parser.nextText());
						break;
					case "shortname":
						setShortName(parser.nextText());
						break;
					case "commonbrandname":
						setCommonBrandName(parser.nextText());
						break;
					case "dosageinfo":
						setDosageInfo(TextUtil.removeCarriageReturns(parser.nextText()));
						break;
					case "instructions":
						setInstructions(TextUtil.removeCarriageReturns(parser.nextText()));
						break;
					case "provider":
						setProvider(parser.nextText());
						break;
					case "providerid":
						setProviderId(parser.nextText());
						break;
					case "providerphotourl":
						setProviderPhotoUrl(parser.nextText());
						break;
					case "refillstotal":
						setRefillsTotal(parser.nextText());
						break;
					case "refillsremaining":
						setRefillsRemaining(parser.nextText());
						break;
					case "canrefill":
						// Boolean.valueOf gives true only for "true" in any letter case; empty
						// text or "yes" gives false.
						setCanRefill(Boolean.valueOf(parser.nextText()));
						break;
					case "expirationdateiso":
						// Goes through the setter so that the expired flag is computed from the
						// parsed date.
						setExpirationDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
						break;
					case "prescriptionnumber":
						setPrescriptionNumber(parser.nextText());
						break;
					case "startdateiso":
						setStartDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
						break;
					case "enddateiso":
						setEndDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
						break;
					case "orderingdateiso":
						setOrderingDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
						break;
					case "ndccode":
						setNdcCode(parser.nextText());
						break;
					case "genericproductindicator":
						setGenericProductIndicator(parser.nextText());
						break;
					case "isanticoagorder":
						setAnticoagOrder(Boolean.valueOf(parser.nextText()));
						break;
					case "ignorefuturestartdate":
						setIgnoreFutureStartDate(Boolean.valueOf(parser.nextText()));
						break;
					case "refillpendingstatus":
						setRefillPendingStatus(WPMedicationRefillStatus.getEnum(parser.nextText()));
						break;
					case "haspendingrefill":
						setHasPendingRefill(Boolean.valueOf(parser.nextText()));
						break;
					case "haspendingupdate":
						setHasPendingUpdate(Boolean.valueOf(parser.nextText()));
						break;
					case "possibleduplicate":
						setPossibleDuplicate(Boolean.valueOf(parser.nextText()));
						break;
					case "medicationreportedtype":
						String rtCodeStr = parser.nextText();
						// Empty text maps to 0 and so to kWPMedReportedUnknown; "1" gives
						// kWPMedReportedProvider, while non-numeric text makes Integer.valueOf
						// throw a NumberFormatException out of parseXml.
						int rtCode = TextUtil.isEmpty(rtCodeStr) ? WPMedicationReportedType.kWPMedReportedUnknown.getType() : Integer.valueOf(rtCodeStr);
						setReportedType(WPMedicationReportedType.toType(rtCode));
						break;
					case "waitingforinsuranceauthorization":
						setWaitingForInsuranceAuthorization(Boolean.valueOf(parser.nextText()));
						break;
					case "patientfriendlyname":
						// Clearing first makes the last patientfriendlyname element replace
						// earlier ones rather than add to them.
						patientFriendlyNames.clear();
						patientFriendlyNames.addAll(XmlUtils.parseCollection(parser,
								"PatientFriendlyNameNode", "PatientFriendlyName", PatientFriendlyName.class).getObjectList());
						break;
					case "pharmacy":
						// Fills the existing Pharmacy object in place, with "Pharmacy" as its end
						// tag; setPharmacy then reassigns the same reference.
						pharmacy.parseXml(parser, "Pharmacy");
						setPharmacy(pharmacy);
						break;
					case "lastupdateinstant":
						setLastUpdateInstant(parser.nextText());
						break;
					case "hasproviderphotoonblob":
						// Assigned directly because this flag has no setter.
						hasProviderPhotoOnBlob = Boolean.valueOf(parser.nextText());
						break;
				}
			}
			eventType = parser.next();
		}

		// Derived once all elements are read, so each flag is true when its date element was
		// absent or its parse produced null.
		startDateNull = (getStartDate() == null);
		endDateNull = (getEndDate() == null);
		orderingDateNull = (getOrderingDate() == null);
	}
}
