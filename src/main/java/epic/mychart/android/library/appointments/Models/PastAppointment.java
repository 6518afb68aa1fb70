/*
 * Extends Appointment with the details of an appointment that has already taken place: diagnoses,
 * medications, orders, reasons, vitals, follow-up instructions, AvsPdf objects and section order,
 * plus edVisit and admission data. parseXml reads one appointment element, setting inherited
 * fields through Appointment's setters and this class's fields directly, and appends repeated
 * Diagnosis, Medication and Order children to lists it creates at the start. The Parcel
 * constructor first lets Appointment read its part, then reads this class's fields in the order
 * writeToParcel writes them after calling super.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a past appointment.
 */
public class PastAppointment extends Appointment {

    private String followUpInstructions;
    /**
     * Order in which sections should appear, built from the comma-separated Avs_order text by
     * parseSectionTypes.
     */
    private ArrayList sectionTypes;
    private Vitals vitals;
    private List avsPdfs;
    private List medications;
    private boolean edVisit;
    private boolean pastAdmission;
    private Date admissionDate;
    private String locationName;
    /**
     * Raw lists: parseXml fills diagnoses with Diagnosis, medications with Medication and orders
     * with Order objects, and reasons is parceled as a string list.
     */
    private List diagnoses;
    private List reasons;
    private List orders;

    /**
     * Initializes a new instance of the PastAppointment class
     */
    public PastAppointment() {
    }

    // region Parcelable

    public PastAppointment(Parcel in) {
        // Appointment's fields come first in the Parcel, so super(in) has to run before any read
        // here.
        super(in);
        diagnoses = new ArrayList();
        // Each typed list is read with the matching CREATOR; the whole sequence mirrors
        // writeToParcel field for field.
        in.readTypedList(diagnoses, Diagnosis.CREATOR);
        followUpInstructions = in.readString();
        medications = new ArrayList();
        in.readTypedList(medications, Medication.CREATOR);
        orders = new ArrayList();
        in.readTypedList(orders, Order.CREATOR);
        reasons = new ArrayList();
        in.readStringList(reasons);
        sectionTypes = new ArrayList();
        // sectionTypes uses the generic readList and writeList pair, so its enum values are read
        // back with SectionType's class loader.
        in.readList(sectionTypes, SectionType.class.getClassLoader());
        vitals = in.readParcelable(Vitals.class.getClassLoader());
        avsPdfs = new ArrayList();
        in.readTypedList(avsPdfs, AvsPdf.CREATOR);
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        edVisit = bools[0];
        pastAdmission = bools[1];
        long admTime = in.readLong();
        // -1 marks a missing admission date; only a positive time becomes a Date.
        admissionDate = admTime > 0 ? (new Date(admTime)) : null;
        locationName = in.readString();
    }

    public static final Creator<PastAppointment> CREATOR = new Creator() {
        @Override
        public PastAppointment createFromParcel(Parcel in) {
            return new PastAppointment(in);
        }

        @Override
        public PastAppointment[] newArray(int size) {
            return new PastAppointment[size];
        }
    };

    // endregion

    public void setVitals(Vitals vitals)
    {
        this.vitals = vitals;
    }

    public void setAvsPdfs(List pdfs)
    {
        this.avsPdfs = pdfs;
    }

    /**
     * Replaces sectionTypes with a new list built from comma-separated numbers. For "1,3,x,9": 1
     * adds ReasonForVisit, 3 adds PatientInstructions, x makes Integer.parseInt throw and is
     * skipped by the empty catch, and 9 has no matching constant so getEnum returns null and a
     * null entry is added. Integer.parseInt does not trim, so an item such as " 2" is skipped too.
     */
    private void parseSectionTypes(String sectionOrderString)
    {
        sectionTypes = new ArrayList<>();
        String[] ids = sectionOrderString.split(",");
        for(String id : ids)
        {
            try
            {
                int value = Integer.parseInt(id);
                SectionType sectionType = SectionType.getEnum(value);
                sectionTypes.add(sectionType);
            }
            catch(NumberFormatException e)
            {
            }
        }
    }

    public void setMedications(List medications)
    {
        this.medications = medications;
    }

    public void setOrders(List orders)
    {
        this.orders = orders;
    }

    public void setEdVisit(boolean edVisit)
    {
        this.edVisit = edVisit;
    }

    public void setPastAdmission(boolean pastAdmission)
    {
        this.pastAdmission = pastAdmission;
    }

    public void setAdmissionDate(Date admissionDate)
    {
        this.admissionDate = admissionDate;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    public void setDiagnoses(List diagnoses)
    {
        this.diagnoses = diagnoses;
    }

    public void setFollowUpInstructions(String followUpInstructions)
    {
        this.followUpInstructions = followUpInstructions;
    }

    public void setReasons(List reasons)
    {
        this.reasons = reasons;
    }

    public Date getAdmissionDate()
    {
        return admissionDate;
    }

    public ArrayList<SectionType> getSectionTypes()
    {
        return this.sectionTypes;
    }

    public List<AvsPdf> getAvsPdfs()
    {
        return this.avsPdfs;
    }

    public List getDiagnoses()
    {
        return this.diagnoses;
    }

    public String getFollowUpInstructions()
    {
        return this.followUpInstructions;
    }

    public boolean isEdVisit()
    {
        return this.edVisit;
    }

    public String getLocationName()
    {
        return locationName;
    }

    public boolean isPastAdmission()
    {
        return pastAdmission;
    }

    public List getMedications()
    {
        return this.medications;
    }

    public List getReasons()
    {
        return reasons;
    }

    public Vitals getVitals()
    {
        return vitals;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        String localName;

        // The lists are created before the loop because the Diagnosis, Medication and Order
        // branches append to them; calling parseXml again discards earlier entries.
        // parseSectionTypes also gives sectionTypes a new list before any Avs_order element is
        // read.
        setMedications(new ArrayList());
        setOrders(new ArrayList());
        setDiagnoses(new ArrayList());
        parseSectionTypes("");

        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Tag names match ignoring case; elements with no branch are stepped over by the
                // next() at the end of the loop. Boolean.valueOf returns true only for the text
                // "true" in any case.
                localName = XmlUtils.currentLocalName(xpp);

                if(localName.equalsIgnoreCase("CancelDirectAllowed")) {
                    setCanCancelDirect(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("CancelRequestAllowed")) {
                    setCancelRequestAllowed(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("CancelRequestSent")) {
                    setCancelRequestSent(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("ConfirmStatus")) {
                    // The ConfirmStatus text is turned into an enum value by
                    // AppointmentConfirmStatus.getEnum.
                    setConfirmStatus(AppointmentConfirmStatus.getEnum(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("Dat")) {
                    setDat(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("Date")) {
                    setDateTime(DateUtil.parseServerDate(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("IsClinicalInformationAvailable")) {
                    setIsClinicalInformationAvailable(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("IsClinicalNoteAvailable")) {
                    setIsClinicalNoteAvailable(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("IsNotesOnly")) {
                    setIsNotesOnly(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("IsEDVisit")) {
                    setEdVisit(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("IsSurgery")) {
                    setIsSurgery(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("IsTimeNull")) {
                    setIsTimeNull(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("PatientInstruction")) {
                    // Carriage returns are stripped from the instruction text by TextUtil before
                    // it is stored.
                    setPatientInstruction(TextUtil.removeCarriageReturns(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("Provider")) {
                    // The nested Provider parses up to its own end tag and becomes the primary
                    // provider.
                    Provider provider = new epic.mychart.android.library.sharedmodel.Provider(true);
                    provider.parseXml(xpp, "Provider");
                    setPrimaryProvider(provider);
                }
                else if(localName.equalsIgnoreCase("SurgeryTimeOfDay")) {
                    setSurgeryTimeOfDay(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("VisitType")) {
                    parseVisitType(xpp);
                }
                else if(localName.equalsIgnoreCase("Diagnosis")) {
                    // Each Diagnosis element adds one entry, so several siblings give several
                    // entries; Vitals, by contrast, replaces the earlier value.
                    Diagnosis diagnosis = new Diagnosis();
                    diagnosis.parseXml(xpp, "Diagnosis");
                    diagnoses.add(diagnosis);
                }
                else if(localName.equalsIgnoreCase("FollowUpInstructions")) {
                    // Carriage returns are stripped the same way as for PatientInstruction.
                    setFollowUpInstructions(TextUtil.removeCarriageReturns(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("Medication")) {
                    Medication medication = new Medication();
                    medication.parseXml(xpp, "Medication");
                    medications.add(medication);
                }
                else if(localName.equalsIgnoreCase("Order")) {
                    Order order = new Order();
                    order.parseXml(xpp, "Order");
                    orders.add(order);
                }
                else if(localName.equalsIgnoreCase("Reasons")) {
                    // collectStrings gathers the values inside Reasons into a new list that
                    // replaces any earlier reasons.
                    List reasons = new ArrayList();
                    XmlUtils.collectStrings(xpp, eventType, reasons, "Reasons");
                    setReasons(reasons);
                }
                else if(localName.equalsIgnoreCase("Vitals")) {
                    Vitals vitals = new Vitals();
                    vitals.parseXml(xpp, "Vitals");
                    setVitals(vitals);
                }
                else if(localName.equalsIgnoreCase("Avs_order")) {
                    String sectionOrder = xpp.nextText();
                    parseSectionTypes(sectionOrder);
                }
                else if(localName.equalsIgnoreCase("AvsPdfs")) {
                    List avsPdfs = new ArrayList();
                    // Parses the AvsPdf children of AvsPdfs and copies the resulting object list
                    // into a new ArrayList before storing it.
                    avsPdfs.addAll(XmlUtils.parseCollection(xpp, "AvsPdf", "AvsPdfs", AvsPdf.class).getObjectList());
                    setAvsPdfs(avsPdfs);
                }
                else if(localName.equalsIgnoreCase("hasmoavs")) {
                    setHasMoAvs(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("csn")) {
                    setCsn(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("ispastadmission")) {
                    setPastAdmission(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("admissiondateiso")) {
                    // Admission and discharge times use the same server date parser as the Date
                    // element.
                    setAdmissionDate(DateUtil.parseServerDate(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("dischargedateiso")) {
                    setDischargeDate(DateUtil.parseServerDate(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("locationname")) {
                    setLocationName(xpp.nextText());
                }
                else if(localName.equalsIgnoreCase("orginfo")) {
                    // The nested organization info is parsed with orgInfo as its end tag and
                    // stored through the inherited setter.
                    OrganizationInfo orgInfo = new OrganizationInfo();
                    orgInfo.parseXml(xpp, "orgInfo");
                    setOrganizationInfo(orgInfo);
                }
                else if(localName.equalsIgnoreCase("hasexternalapptdetailssecurity")) {
                    setHasExternalApptDetailsSecurity(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("hasexternalvisitsummarysecurity")) {
                    setHasExternalVisitSummarySecurity(Boolean.valueOf(xpp.nextText()));
                }
                else if(localName.equalsIgnoreCase("hasexternaladmissionssecurity")) {
                    setHasExternalAdmissionsSecurity(Boolean.valueOf(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }

    }

    /**
     * Numbers the section types listed by Avs_order; getEnum returns null for any number outside 1
     * to 6.
     */
    public enum SectionType
    {
        ReasonForVisit(1),
        Diagnosis(2),
        PatientInstructions(3),
        FollowUp(4),
        Medications(5),
        Vitals(6);

        private int _value;

        SectionType(int Value)
        {
            this._value = Value;
        }

        public int getValue()
        {
            return _value;
        }

        public static SectionType getEnum(int value)
        {
            for (SectionType v : values())
            {
                if(v.getValue() == value)
                {
                    return v;
                }
            }
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Appointment writes its fields first so the constructor's super(in) reads them back; the
        // writes below have to stay in the same order as the reads there.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(diagnoses);
        dest.writeString(followUpInstructions);
        dest.writeTypedList(medications);
        dest.writeTypedList(orders);
        dest.writeStringList(reasons);
        dest.writeList(sectionTypes);
        dest.writeParcelable(vitals, flags);
        dest.writeTypedList(avsPdfs);
        boolean[] bools = {edVisit, pastAdmission};
        dest.writeBooleanArray(bools);
        // A null admissionDate is written as -1, which the constructor turns back into null.
        dest.writeLong(admissionDate == null ? -1 : admissionDate.getTime());
        dest.writeString(locationName);
    }
}
