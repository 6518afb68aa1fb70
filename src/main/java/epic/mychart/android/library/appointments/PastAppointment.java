/*
 * Extends Appointment with the details of a completed visit: diagnoses, follow-up instructions,
 * medications, orders, reasons, vitals, AvsPdf entries and the order of visit sections. parseXml
 * fills both the inherited fields, through the base class setters, and these fields, handing each
 * nested element to that item's own parseXml. The Parcel constructor reads the base class part
 * first through super and then this class's fields, in the order writeToParcel writes them.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.Provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PastAppointment extends Appointment {
    private List<Diagnosis> diagnoses;
    private String followUpInstructions;
    private List<Medication> medications;
    private List<Order> orders;
    private List<String> reasons;
    private Vitals vitals;
    private ArrayList<VisitSection> sections;
    private List<AvsPdf> avsPdfs;

    /**
     * These are the codes the Avs_order element lists, comma-separated, to give the section order.
     */
    public enum VisitSection {
        ReasonForVisit(1), Diagnosis(2), PatientInstructions(3), FollowUp(4), Medications(5), Vitals(6);

        private int value;

        VisitSection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any code outside 1 to 6.
         */
        public static VisitSection fromValue(int value) {
            for (VisitSection section : values()) {
                if (section.getValue() == value) {
                    return section;
                }
            }

            return null;
        }
    }

    public static final Parcelable.Creator<PastAppointment> CREATOR = new Parcelable.Creator<PastAppointment>() {
        @Override
        public PastAppointment createFromParcel(Parcel source) { return new PastAppointment(source); }

        @Override
        public PastAppointment[] newArray(int size) { return new PastAppointment[size]; }
    };

    public PastAppointment() {}
    /**
     * Each list is created before reading because readTypedList and readStringList fill an
     * existing list rather than returning a new one.
     */
    public PastAppointment(Parcel parcel) {
        super(parcel);
        diagnoses = new ArrayList<>();
        parcel.readTypedList(diagnoses, Diagnosis.CREATOR);

        followUpInstructions = parcel.readString();

        medications = new ArrayList<>();
        parcel.readTypedList(medications, Medication.CREATOR);

        orders = new ArrayList<>();
        parcel.readTypedList(orders, Order.CREATOR);

        reasons = new ArrayList<>();
        parcel.readStringList(reasons);

        sections = new ArrayList<>();
        // Sections are written with writeList as generic values, so reading them back needs a
        // class loader for the enum.
        parcel.readList(sections, VisitSection.class.getClassLoader());

        vitals = parcel.readParcelable(Vitals.class.getClassLoader());

        avsPdfs = new ArrayList<>();
        parcel.readTypedList(avsPdfs, AvsPdf.CREATOR);
    }

    public void setDiagnoses(List<Diagnosis> diagnoses) { this.diagnoses = diagnoses; }

    public List<Diagnosis> getDiagnoses() { return diagnoses; }

    public void setFollowUpInstructions(String followUpInstructions) {
        this.followUpInstructions = followUpInstructions;
    }

    public String getFollowUpInstructions() { return followUpInstructions; }

    public void setMedications(List<Medication> medications) { this.medications = medications; }

    public List<Medication> getMedications() { return medications; }

    public void setOrders(List<Order> orders) { this.orders = orders; }

    public void setReasons(List<String> reasons) { this.reasons = reasons; }

    public List<String> getReasons() { return reasons; }

    public void setVitals(Vitals vitals) { this.vitals = vitals; }

    public Vitals getVitals() { return vitals; }

    /**
     * Splits on commas and converts each piece. A piece that is not a plain integer, such as "x"
     * or " 3" with a space, throws NumberFormatException and is skipped. Example: "1,4,x" yields
     * ReasonForVisit then FollowUp. The new list replaces any earlier sections.
     */
    private void parseSections(String text) {
        String[] sectionStrings = text.split(",");
        sections = new ArrayList<>();
        for (String item : sectionStrings) {
            try {
                int val = Integer.parseInt(item);
                VisitSection section = VisitSection.fromValue(val);
                sections.add(section);
            } catch (NumberFormatException nfe) {
                // Invalid integer. Skip
            }
        }
    }

    public ArrayList<VisitSection> getSections() {
        return sections;
    }

    public List<AvsPdf> getAvsPdfs() {
        return avsPdfs;
    }

    public void setAvsPdfs(List<AvsPdf> avsPdfs) {
        this.avsPdfs = avsPdfs;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base class fields go first because the Parcel constructor calls super(parcel) before
        // reading these.
        super.writeToParcel(out, flags);
        out.writeTypedList(diagnoses);
        out.writeString(followUpInstructions);
        out.writeTypedList(medications);
        out.writeTypedList(orders);
        out.writeStringList(reasons);
        out.writeList(sections);
        out.writeParcelable(vitals, flags);
        out.writeTypedList(avsPdfs);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // These three lists are reset because the loop appends one item per repeated element.
        // Reasons, vitals, sections and the AvsPdf list are replaced only when their element
        // appears.
        setMedications(new ArrayList<Medication>());
        setOrders(new ArrayList<Order>());
        setDiagnoses(new ArrayList<Diagnosis>());

        int event = parser.next();
        // Each element name is compared case-insensitively against the known tags; any other
        // element is stepped over by the next parser.next call.
        while (XmlUtils.shouldContinue(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equalsIgnoreCase("CancelDirectAllowed")) {
                    setCanCancelDirect(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("CancelRequestAllowed")) {
                    setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("CancelRequestSent")) {
                    setCancelRequestSent(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("ConfirmStatus")) {
                    setConfirmStatus(ConfirmStatus.fromString(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Dat")) {
                    setDateText(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Date")) {
                    setDateTime(DateUtil.parseDate(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsClinicalInformationAvailable")) {
                    setClinicalInfoAvailable(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsEDVisit")) {
                    setEdVisit(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsSurgery")) {
                    setSurgery(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsTimeNull")) {
                    setTimeNull(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("PatientInstruction")) {
                    setPatientInstruction(TextUtil.removeCarriageReturns(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Provider")) {
                    Provider provider = new Provider(true);
                    provider.parseXml(parser, "Provider");
                    setProvider(provider);
                }
                else if (name.equalsIgnoreCase("SurgeryTimeOfDay")) {
                    setSurgeryTimeOfDay(parser.nextText());
                }
                else if (name.equalsIgnoreCase("VisitType")) {
                    parseVisitType(parser);
                }
                else if (name.equalsIgnoreCase("Diagnosis")) {
                    Diagnosis diagnosis = new Diagnosis();
                    diagnosis.parseXml(parser, "Diagnosis");
                    diagnoses.add(diagnosis);
                }
                else if (name.equalsIgnoreCase("FollowUpInstructions")) {
                    setFollowUpInstructions(TextUtil.removeCarriageReturns(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Medication")) {
                    Medication medication = new Medication();
                    medication.parseXml(parser, "Medication");
                    medications.add(medication);
                }
                else if (name.equalsIgnoreCase("Order")) {
                    Order order = new Order();
                    order.parseXml(parser, "Order");
                    orders.add(order);
                }
                else if (name.equalsIgnoreCase("Reasons")) {
                    ArrayList<String> list = new ArrayList<>();
                    // Collects the child text values of Reasons up to its closing tag into a new
                    // list.
                    XmlUtils.collectStrings(parser, event, list, "Reasons");
                    setReasons(list);
                }
                else if (name.equalsIgnoreCase("Vitals")) {
                    Vitals vitals = new Vitals();
                    vitals.parseXml(parser, "Vitals");
                    setVitals(vitals);
                }
                else if (name.equalsIgnoreCase("Avs_order")) {
                    // The text is a comma-separated list of VisitSection codes.
                    String sectionOrder = parser.nextText();
                    parseSections(sectionOrder);
                }
                else if (name.equalsIgnoreCase("AvsPdfs")) {
                    List<AvsPdf> list = new ArrayList<>();
                    // Parses each AvsPdf child until the AvsPdfs end tag and copies the items into
                    // a new list.
                    list.addAll(XmlUtils.parseList(parser, "AvsPdf", "AvsPdfs", AvsPdf.class).getItems());
                    setAvsPdfs(list);
                }
            }
            event = parser.next();
        }
    }
}
