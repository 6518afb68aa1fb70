/*
 * Holds one appointment's details, parsed from a web service XML response, and passes it between
 * Android components as a Parcel. parseXml walks the appointment's child elements and fills
 * fields, nested objects and lists. writeToParcel and the Parcel constructor then flatten and
 * rebuild those fields in one fixed order, which must stay identical on both sides. The effective
 * provider, time zone, map location and barcode bitmap are derived on request from parsed fields,
 * and the time zone is cached after its first lookup. Equality matches on organization, then CSN,
 * then date text, and three nested enums turn service integers or strings into states with
 * fallbacks.
 */
package epic.mychart.android.library.appointments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.todo.model.Matchable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Flags such as canJoinVideoVisit, isOnDemand, isTimeTbd and canAddToWaitList have no setter;
 * parseXml and the Parcel constructor are the only places that assign them.
 */
public class Appointment implements IParcelable, Matchable
{
    /**
     * The CREATOR object generates instances of Parcelable from a source Parcel. Also creates
     * new array of parcelables.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Creator<Appointment>()
    {
        // Called by the Android framework when reading an Appointment from a Parcel; it delegates
        // to the Parcel constructor, which must read fields in the order writeToParcel wrote them.
        public Appointment createFromParcel(Parcel in)
        {
            return new Appointment(in);
        }

        // Supplies a typed array of the requested size, every element null, for Parcel list and
        // array reads.
        public Appointment[] newArray(int size)
        {
            return new Appointment[size];
        }
    };

    /**
     * Maps the integer from the arrivalStatus element to an onsite check-in state; each constant
     * keeps its service integer so fromValue can search by it.
     */
    public enum CheckInState
    {
        DEFAULT(0),
        SIGNEDIN(1),
        CHECKEDIN(2);

        public int getValue()
        {
            return value;
        }

        private int value;
        CheckInState(int value)
        {
            this.value = value;
        }

        /**
         * Scans all constants for a matching integer; any unknown value, such as 7 or -1, falls
         * back to DEFAULT, so callers never get null.
         */
        public static CheckInState fromValue(int value)
        {
            for (CheckInState checkInState : CheckInState.values())
            {
                if (checkInState.getValue() == value)
                {
                    return checkInState;
                }
            }
            return CheckInState.DEFAULT;
        }
    }

    /**
     * Used before parseXml; creates an empty Category because category is final and parseVisitType
     * writes into it rather than replacing it. Lists start empty and status, videoVisitState and
     * checkInState start at their declared defaults.
     */
    public Appointment()
    {
        category = new Category();
    }

    /**
     * Each read consumes the next value written by writeToParcel, so adding, removing or
     * reordering a field on one side only shifts every later read. The typed lists are filled into
     * the already allocated final lists.
     */
    public Appointment(Parcel p)
    {
        dateText = p.readString();
        csn = p.readString();
        category = p.readParcelable(Category.class.getClassLoader());
        departmentName = p.readString();
        provider = p.readParcelable(Provider.class.getClassLoader());
        p.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        p.readTypedList(questionnaires, Questionnaire.CREATOR);
        try
        {
            // writeToParcel writes an empty string for a null status; valueOf of an empty string
            // throws IllegalArgumentException, which is caught here to restore null.
            confirmStatus = ConfirmStatus.valueOf(p.readString());
        }
        catch (IllegalArgumentException e)
        {
            confirmStatus = null;
        }
        patientInstruction = p.readString();
        surgeryTimeOfDay = p.readString();

        // Booleans
        boolean[] boolArray = new boolean[20];
        // readBooleanArray needs the buffer length to match the written length of 20, so a new
        // flag must be added to both arrays at the same index.
        p.readBooleanArray(boolArray);
        timeNull = boolArray[0];
        cancelRequestAllowed = boolArray[1];
        canCancelDirect = boolArray[2];
        cancelRequestSent = boolArray[3];
        isSurgery = boolArray[4];
        isEdVisit = boolArray[5];
        isClinicalInfoAvailable = boolArray[6];
        isTelemedicine = boolArray[7];
        canJoinVideoVisit = boolArray[8];
        isTimeTbd = boolArray[9];
        canAddToWaitList = boolArray[10];
        hasPdfSnapshot = boolArray[11];
        canDisplayDuration = boolArray[12];
        isOnWaitList = boolArray[13];
        areAdditionalStepsRequired = boolArray[14];
        canReschedule = boolArray[15];
        isNew = boolArray[16];
        hasPvg = boolArray[17];
        isOnDemand = boolArray[18];
        isInHomeVisit = boolArray[19];

        // Date
        long dateMillis = p.readLong();
        // A null date was written as -1, so any value of zero or below restores null; a date at
        // exactly the epoch would also come back null.
        if (dateMillis > 0)
        {
            dateTime = new Date(dateMillis);
        }

        copay = p.readParcelable(Copay.class.getClassLoader());

        deptTimeZone = p.readString();
        p.readTypedList(providers, Provider.CREATOR);
        waitListEntry = p.readParcelable(WaitListEntry.class.getClassLoader());

        // fromValue maps the stored integer back and falls back to Unknown for values it does not
        // know.
        status = PreVisitStatus.fromValue(p.readInt());
        long arrivalTime = p.readLong();
        if (arrivalTime > 0)
        {
            arrivalDateTime = new Date(arrivalTime);
        }
        // The length is written separately before the array, so the buffer is sized first;
        // readByteArray then fills it and needs the same length. A null barcode was written as
        // length 0, so it comes back as an empty array, not null.
        barcodeImage = new byte[p.readInt()];
        p.readByteArray(barcodeImage);
        duration = p.readInt();
        earlyArrivalReason = p.readString();
        barcodeKey = p.readString();
        videoVisitState = InitVideoResponse.VideoVisitState.fromValue(p.readInt());
        organizationInfo = p.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * Specify the description of any special objects found in this object's marshalled
     * representation. By default this is 0;
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out   The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(dateText);
        out.writeString(csn);
        out.writeParcelable(category, flags);
        out.writeString(departmentName);
        out.writeParcelable(provider, flags);
        out.writeTypedList(historyQuestionnaires);
        out.writeTypedList(questionnaires);
        // Null is encoded as an empty string because name() needs a non-null constant; the reader
        // turns the empty string back into null.
        out.writeString((confirmStatus == null) ? "" : confirmStatus.name());
        out.writeString(patientInstruction);
        out.writeString(surgeryTimeOfDay);

        // Booleans
        boolean[] bools = new boolean[] { timeNull, cancelRequestAllowed, canCancelDirect, cancelRequestSent,
                isSurgery, isEdVisit, isClinicalInfoAvailable, isTelemedicine, canJoinVideoVisit, isTimeTbd,
                canAddToWaitList, hasPdfSnapshot, canDisplayDuration, isOnWaitList, areAdditionalStepsRequired, canReschedule,
                isNew, hasPvg, isOnDemand, isInHomeVisit};
        // Positions here are the indices the Parcel constructor reads, for example index 7 is
        // isTelemedicine; the length must stay 20 to match the reader's buffer.
        out.writeBooleanArray(bools);

        // Date
        out.writeLong((dateTime == null) ? -1 : dateTime.getTime());

        out.writeParcelable(copay, flags);
        out.writeString(deptTimeZone);
        out.writeTypedList(providers);
        out.writeParcelable(waitListEntry, flags);

        // status starts at Unknown and parseXml only ever assigns it a constant, so getValue has a
        // value to write.
        out.writeInt(status.getValue());
        // -1 marks a missing arrival time; the reader treats any non-positive value as null.
        out.writeLong(arrivalDateTime != null ? arrivalDateTime.getTime() : -1);
        // The length goes ahead of the bytes so the reader can allocate its buffer before
        // readByteArray; a null barcode is sent as an empty array.
        out.writeInt(barcodeImage == null ? 0 : barcodeImage.length);
        out.writeByteArray(barcodeImage == null ? new byte[0] : barcodeImage);
        out.writeInt(duration);
        out.writeString(earlyArrivalReason);
        out.writeString(barcodeKey);
        out.writeInt(videoVisitState.getValue());
        out.writeParcelable(organizationInfo, flags);
    }

    /**
     * Display text from the dat element; equals falls back to it when either CSN is missing.
     */
    private String dateText;

    public void setDateText(String dateText)
    {
        this.dateText = dateText;
    }

    public String getDateText()
    {
        return dateText;
    }

    /**
     * Set from either the date or the datetime element, whichever comes later in the XML.
     */
    private Date dateTime;

    public void setDateTime(Date date)
    {
        dateTime = date;
    }

    public Date getDateTime()
    {
        return dateTime;
    }

    private boolean timeNull;

    public void setTimeNull(boolean timeNull)
    {
        this.timeNull = timeNull;
    }

    public boolean isTimeNull()
    {
        return timeNull;
    }

    /**
     * Identifier that equals prefers for matching when both appointments have one.
     */
    private String csn;

    public void setCsn(String csn)
    {
        this.csn = csn;
    }

    public String getCsn()
    {
        return this.csn;
    }

    /**
     * Final, so every parse writes into the same Category object, which is created by the default
     * constructor or read from the Parcel.
     */
    private final Category category;

    /**
     * Called on the VisitType start tag. In the 2014 service namespace the element has children
     * that Category parses itself; in any other namespace its text content becomes the category
     * name.
     */
    void parseVisitType(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        if (parser.getNamespace().equalsIgnoreCase(XmlUtils.namespaceUri(CustomAsyncTask.Namespace.MyChart_2014_Service)))
        {
            category.parseXml(parser, "VisitType");
        }
        else
        {
            category.setName(parser.nextText());
        }
    }

    public String getCategoryName()
    {
        return category.getName();
    }

    private String departmentName;

    /**
     * Single provider set by parseXml or setProvider; getProvider returns it only when the
     * providers list is empty.
     */
    private Provider provider;

    /**
     * Sets the provider.
     *
     * @param p Provider object.
     */
    public void setProvider(Provider p)
    {
        provider = p;
    }

    /**
     * Prefers the first entry of the providers list over the single provider field. Example: with
     * providers [A, B] and provider C, A is returned.
     */
    public Provider getProvider()
    {
        if (providers != null && providers.size() > 0)
        {
            return providers.get(0);
        }

        return provider;
    }

    /**
     * Both the provider and providers elements fill this list, and either leaves at least one
     * entry, since an empty providers result gets a blank Provider.
     */
    private final ArrayList<Provider> providers = new ArrayList<>(1);

    private final ArrayList<HistoryQuestionnaire> historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList<Questionnaire> questionnaires = new ArrayList<>(0);

    /**
     * Returns the live list rather than a copy, so changes made by callers alter this appointment
     * and what gets parceled.
     */
    public List<HistoryQuestionnaire> getHistoryQuestionnaires()
    {
        return historyQuestionnaires;
    }

    public List<Questionnaire> getQuestionnaires()
    {
        return questionnaires;
    }

    private ConfirmStatus confirmStatus;

    /**
     * Parceled by constant name rather than by number, so renaming a constant changes the Parcel
     * format; the integer passed to the constructor is not stored.
     */
    public static enum ConfirmStatus
    {
        Unconfirmed(0), Confirmed(1), CannotBeConfirmed(2);

        ConfirmStatus(int value)
        {
        }

        /**
         * Null, empty or 0 give Unconfirmed, 1 gives Confirmed, 2 gives CannotBeConfirmed, and 3
         * also gives Unconfirmed. Any other text, such as 4 or true, returns null, which parseXml
         * stores as the status.
         */
        public static ConfirmStatus fromString(String str)
        {
            if (StringUtils.isNullOrEmpty(str) || str.equals("0"))
            {
                return Unconfirmed;
            }
            else if (str.equals("1"))
            {
                return Confirmed;
            }
            else if (str.equals("2"))
            {
                return CannotBeConfirmed;
            }
            else if (str.equals("3"))
            {
                return Unconfirmed;
            }
            return null;
        }
    }

    /**
     * Filled by collectStrings from the AdditionalActions element and handed to callers directly,
     * not copied.
     */
    private final ArrayList<String> additionalActions = new ArrayList<>();

    /**
     * Return collection of additional actions
     */
    public List<String> getAdditionalActions()
    {
        return additionalActions;
    }

    private boolean cancelRequestAllowed;

    public void setCancelRequestAllowed(boolean b)
    {
        cancelRequestAllowed = b;
    }

    public boolean isCancelRequestAllowed()
    {
        return cancelRequestAllowed;
    }

    private boolean canCancelDirect;

    public void setCanCancelDirect(boolean canCancelDirect)
    {
        this.canCancelDirect = canCancelDirect;
    }

    public boolean isCanCancelDirect()
    {
        return canCancelDirect;
    }

    private boolean cancelRequestSent;

    public void setCancelRequestSent(boolean b)
    {
        cancelRequestSent = b;
    }

    public boolean isCancelRequestSent()
    {
        return cancelRequestSent;
    }

    private boolean isSurgery;

    public void setSurgery(boolean isSurgery)
    {
        this.isSurgery = isSurgery;
    }

    public boolean isSurgery()
    {
        return isSurgery;
    }

    private boolean isEdVisit;

    public void setEdVisit(boolean b)
    {
        isEdVisit = b;
    }

    public boolean isEdVisit()
    {
        return isEdVisit;
    }

    private boolean isClinicalInfoAvailable;

    public void setClinicalInfoAvailable(boolean b)
    {
        isClinicalInfoAvailable = b;
    }

    private boolean isTelemedicine;

    public void setConfirmStatus(ConfirmStatus c)
    {
        confirmStatus = c;
    }

    public ConfirmStatus getConfirmStatus()
    {
        return confirmStatus;
    }

    private String patientInstruction;

    public void setPatientInstruction(String pi)
    {
        patientInstruction = pi;
    }

    public String getPatientInstruction()
    {
        return patientInstruction;
    }

    private String surgeryTimeOfDay;

    public void setSurgeryTimeOfDay(String s)
    {
        surgeryTimeOfDay = s;
    }

    public String getSurgeryTimeOfDay()
    {
        return surgeryTimeOfDay;
    }

    private boolean canJoinVideoVisit;

    private boolean isOnDemand;

    private boolean isTimeTbd;

    private boolean canAddToWaitList;

    private boolean isOnWaitList;

    private boolean canReschedule;

    public boolean hasPvg()
    {
        return hasPvg;
    }

    /**
     * True for a telemedicine appointment or an in-home visit, so callers offering video need not
     * check both flags.
     */
    public boolean isVideoAvailable()
    {
        return isTelemedicine() || isInHomeVisit;
    }

    private boolean isInHomeVisit;

    /**
     * Starts UNDEFINED so writeToParcel can call getValue even when no cannotJoinReason element
     * was parsed.
     */
    private InitVideoResponse.VideoVisitState videoVisitState = InitVideoResponse.VideoVisitState.UNDEFINED;

    /**
     * Created eagerly so the orgInfo element can parse into it and equals can read its
     * organization ID.
     */
    private OrganizationInfo organizationInfo = new OrganizationInfo();

    public void setOrganizationInfo(OrganizationInfo organizationInfo)
    {
        this.organizationInfo = organizationInfo;
    }

    public OrganizationInfo getOrganizationInfo()
    {
        return organizationInfo;
    }

    /**
     * Starts Unknown so writeToParcel always has a status to write.
     */
    private PreVisitStatus status = PreVisitStatus.Unknown;

    private Date arrivalDateTime;

    private boolean isNew;

    /**
     * Raw image bytes decoded from base64 text; null until a barcode element is parsed.
     */
    private byte[] barcodeImage = null;

    /**
     * Set from either the duration or the durationMinutes element; 0 when absent or not an
     * integer.
     */
    private int duration;

    private boolean canDisplayDuration;

    private boolean areAdditionalStepsRequired;

    /**
     * Child tag names are lower-cased before the switch, so matching ignores case, and tags with
     * no case are passed over. Boolean.valueOf returns true only for the text true in any case, so
     * empty or other text yields false.
     */
    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException
    {
        // Advances before the first check so the loop starts on the event after the parser's
        // current position.
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, parent))
        {
            switch (event)
            {
                case XmlPullParser.START_TAG:
                    switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser)))
                    {
                        case "csn":
                            setCsn(parser.nextText());
                            break;
                        case "cancelrequestallowed":
                            setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                            break;
                        case "canceldirectallowed":
                            setCanCancelDirect(Boolean.valueOf(parser.nextText()));
                            break;
                        case "cancelrequestsent":
                            setCancelRequestSent(Boolean.valueOf(parser.nextText()));
                            break;
                        case "confirmstatus":
                            setConfirmStatus(ConfirmStatus.fromString(parser.nextText()));
                            break;
                        case "copay":
                            // A nil copay element leaves copay unchanged, which stays null if no
                            // earlier copay was parsed.
                            if (!XmlUtils.isNilElement(parser))
                            {
                                Copay copay = new Copay();
                                copay.parseXml(parser, "copay");
                                this.copay = copay;
                            }
                            break;
                        case "dat":
                            setDateText(parser.nextText());
                            break;
                        case "date":
                            setDateTime(DateUtil.parseDate(parser.nextText()));
                            break;
                        // date and datetime assign the same field, so the later element in the
                        // document wins.
                        case "datetime":
                            setDateTime(DateUtil.parseDateTime(parser.nextText(), DateUtil.DateFormat.ISO_8601));
                            break;
                        case "haspdfsnapshot":
                            setHasPdfSnapshot(Boolean.valueOf(parser.nextText()));
                            break;
                        case "isclinicalinformationavailable":
                            setClinicalInfoAvailable(Boolean.valueOf(parser.nextText()));
                            break;
                        case "isedvisit":
                            setEdVisit(Boolean.valueOf(parser.nextText()));
                            break;
                        case "issurgery":
                            setSurgery(Boolean.valueOf(parser.nextText()));
                            break;
                        case "istimenull":
                            setTimeNull(Boolean.valueOf(parser.nextText()));
                            break;
                        case "patientinstruction":
                            setPatientInstruction(TextUtil.removeCarriageReturns(parser.nextText()));
                            break;
                        case "provider":
                            // A single provider replaces both the provider field and the list, so
                            // getProvider returns it.
                            Provider p = new Provider(true);
                            p.parseXml(parser, "provider");
                            setProvider(p);
                            providers.clear();
                            providers.add(p);
                            break;
                        case "providers":
                            // Cleared first so a repeated providers element replaces rather than
                            // appends.
                            providers.clear();
                            providers.addAll(XmlUtils.parseList(parser, "provider", "providers", Provider.class).getItems());
                            if (providers == null || providers.size() == 0)
                            {
                                // No providers were parsed, so fall back to a blank provider.
                                p = new Provider(true);
                                setProvider(p);
                                providers.add(p);
                            }
                            break;
                        case "surgerytimeofday":
                            setSurgeryTimeOfDay(parser.nextText());
                            break;
                        case "visittype":
                            parseVisitType(parser);
                            break;
                        case "istelemedicine":
                            isTelemedicine = Boolean.valueOf(parser.nextText());
                            break;
                        case "isondemand":
                            isOnDemand = Boolean.valueOf(parser.nextText());
                            break;
                        case "depttimezone":
                            setDeptTimeZone(parser.nextText());
                            break;
                        case "canjoinvideovisit":
                            canJoinVideoVisit = Boolean.valueOf(parser.nextText());
                            break;
                        case "istimetbd":
                            isTimeTbd = Boolean.valueOf(parser.nextText());
                            break;
                        case "canaddtowaitlist":
                            canAddToWaitList = Boolean.valueOf(parser.nextText());
                            break;
                        case "barcodekey":
                            barcodeKey = parser.nextText();
                            break;
                        case "echeckinstatus":
                            try
                            {
                                // Non-numeric text falls into the catch, and numbers outside the
                                // enum, such as 0 or 9, fall back to Unknown inside fromValue, so
                                // status stays non-null.
                                status = PreVisitStatus.fromValue(Integer.valueOf(parser.nextText()));
                            }
                            catch (NumberFormatException e)
                            {
                                status = PreVisitStatus.Unknown;
                            }
                            break;
                        case "arrivaldatetime":
                            arrivalDateTime = DateUtil.parseDateTime(parser.nextText(), DateUtil.DateFormat.ISO_8601);
                            break;
                        case "barcode":
                            // getBarcodeBitmap later decodes these bytes into an image.
                            barcodeImage = SessionManager.decodeBase64(parser.nextText());
                            break;
                        case "candisplayduration":
                            canDisplayDuration = Boolean.valueOf(parser.nextText());
                            break;
                        // Both element names share one branch; text that is not an integer sets 0
                        // rather than throwing.
                        case "durationminutes":
                        case "duration":
                            try
                            {
                                duration = Integer.valueOf(parser.nextText());
                            }
                            catch (NumberFormatException e)
                            {
                                duration = 0;
                            }
                            break;

                        case "historyquestionnaires":
                            // The list is final, so it is cleared and refilled in place; a second
                            // HistoryQuestionnaires element replaces the earlier contents.
                            historyQuestionnaires.clear();
                            historyQuestionnaires.addAll(XmlUtils.parseList(parser, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getItems());
                            break;

                        case "questionnaires":
                            // Same clear-then-refill pattern as the history questionnaires, keyed
                            // on the Questionnaire element names.
                            questionnaires.clear();
                            questionnaires.addAll(XmlUtils.parseList(parser, "Questionnaire", "Questionnaires", Questionnaire.class).getItems());
                            break;
                        case "earlyarrivalreason":
                            earlyArrivalReason = TextUtil.removeCarriageReturns(parser.nextText());
                            break;
                        case "isonwaitlist":
                            isOnWaitList = Boolean.valueOf(parser.nextText());
                            break;
                        case "areadditionalstepsrequired":
                            areAdditionalStepsRequired = Boolean.valueOf(parser.nextText());
                            break;
                        case "canreschedule":
                            canReschedule = Boolean.valueOf(parser.nextText());
                            break;
                        case "cannotjoinreason":
                            videoVisitState = InitVideoResponse.VideoVisitState.fromValue(Integer.valueOf(parser.nextText()));
                            break;
                        case "arrivalstatus":
                            try
                            {
                                // Non-numeric text and unknown numbers both end at DEFAULT, one
                                // through the catch and the other through fromValue.
                                checkInState = CheckInState.fromValue(Integer.parseInt(parser.nextText()));
                            }
                            catch (NumberFormatException e)
                            {
                                checkInState = CheckInState.DEFAULT;
                            }
                            break;
                        case "haspvg":
                            hasPvg = Boolean.valueOf(parser.nextText());
                            break;
                        case "isinhomevisit":
                            isInHomeVisit = Boolean.valueOf(parser.nextText());
                            break;
                        case "additionalactions":
                            // Cleared first; collectStrings then gathers the strings under
                            // AdditionalActions, starting from the current start-tag event.
                            additionalActions.clear();
                            XmlUtils.collectStrings(parser, event, additionalActions, "AdditionalActions");
                            break;

                        case "orginfo":
                            // Parses into the existing OrganizationInfo in place, so an object
                            // passed earlier to setOrganizationInfo is the one updated.
                            this.organizationInfo.parseXml(parser, "orgInfo");
                            setOrganizationInfo(organizationInfo);
                            break;
                    }
            }
            // nextText leaves the parser on the element's end tag, so this call moves past it;
            // unhandled events are skipped the same way.
            event = parser.next();
        }
    }

    /**
     * Time zone ID text from the deptTimeZone element; getTimeZone reads it only on its first
     * call.
     */
    private String deptTimeZone;

    public void setDeptTimeZone(String tz)
    {
        deptTimeZone = tz;
    }

    /**
     * Lazily computed cache; it is not written to the Parcel, so a rebuilt appointment recomputes
     * it.
     */
    private TimeZone timeZone;

    /**
     * Picks the zone once and caches it: department zone ID first, then the first provider's
     * organization zone, then the device default. Later changes to deptTimeZone or providers do
     * not change a cached result. Java's TimeZone.getTimeZone returns GMT for an ID it does not
     * recognise.
     */
    public TimeZone getTimeZone()
    {
        if (timeZone == null)
        {
            if (!StringUtils.isNullOrEmpty(deptTimeZone))
            {
                // Prefer what was given to us from the webservice.
                timeZone = TimeZone.getTimeZone(deptTimeZone);
            }
            else if (getProvider() != null && getProvider().getOrganization() != null)
            {
                // Then use provider object's timezone.
                timeZone = getProvider().getOrganization().getTimeZone();
            }
            else
            {
                // Lastly, give up and use what's available on the system.
                timeZone = TimeZone.getDefault();
            }
        }

        return timeZone;
    }

    @Override
    public int hashCode()
    {
        // equals may match on CSN or on date text, so no field feeds the hash. Every appointment
        // hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result;
        return result;
    }

    /**
     * Different non-null organization IDs make two appointments unequal. Otherwise the CSN decides
     * when both have one, else the date text when both have one, and two appointments with no date
     * text are equal. Example: CSNs 100 and null with date texts both Mon 9am are equal through
     * the date text; CSNs 100 and 200 are unequal even with matching dates.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }

        if(obj instanceof Appointment)
        {
            Appointment appt = (Appointment)obj;

            String csn = appt.getCsn();
            String dateText = appt.getDateText();

            String apptOrgId = appt.getOrganizationInfo().getOrganizationId();

            // The organization check applies only when both IDs are present; a missing ID on
            // either side skips it.
            boolean mightBeOfSameOrg = organizationInfo != null && organizationInfo.getOrganizationId() != null && apptOrgId != null;
            if (mightBeOfSameOrg && !organizationInfo.getOrganizationId().equals(apptOrgId))
            {
                return false;
            }

            if(csn != null
                    && this.csn != null)
            {
                //If we have a CSN, use it.
                return csn.equals(this.csn);
            }
            else if (dateText != null
                    && this.dateText != null)
            {
                // Otherwise try date text.
                return dateText.equals(this.dateText);
            }
            else if (dateText == null
                    && this.dateText == null)
            {
                // Last ditch effort.
                return true;
            }

            // Reached when the CSNs could not be compared and only one side has date text.
            return false;
        }

        return false;
    }

    public boolean isTelemedicine()
    {
        return isTelemedicine;
    }

    private Copay copay;

    public Copay getCopay()
    {
        return copay;
    }

    public boolean isCanJoinVideoVisit()
    {
        return canJoinVideoVisit;
    }

    public boolean isOnDemandVisit()
    {
        return isOnDemand;
    }

    public InitVideoResponse.VideoVisitState getVideoVisitState()
    {
        return videoVisitState;
    }

    public boolean isTimeTbd()
    {
        return isTimeTbd;
    }

    public boolean canAddToWaitListFlag()
    {
        return canAddToWaitList;
    }

    private String barcodeKey;

    /**
     * True only for a non-null, non-empty key.
     */
    public boolean hasBarcodeKey()
    {
        return !StringUtils.isNullOrEmpty(barcodeKey);
    }

    /**
     * @return The barcode key for this appointment
     */
    public String getBarcodeKey()
    {
        return barcodeKey;
    }

    public boolean isOnWaitList()
    {
        return isOnWaitList;
    }

    public void setOnWaitList(boolean onWaitList)
    {
        isOnWaitList = onWaitList;
    }

    /**
     * @param hasPdfSnapshot True if this appointment an official summary available for display.
     */
    public void setHasPdfSnapshot(boolean hasPdfSnapshot)
    {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }

    private boolean hasPdfSnapshot;

    private WaitListEntry waitListEntry;

    public void setWaitListEntry(WaitListEntry entry)
    {
        this.waitListEntry = entry;
    }

    public WaitListEntry getWaitListEntry()
    {
        return waitListEntry;
    }

    public PreVisitStatus getStatus()
    {
        return status;
    }

    public Date getArrivalDateTime()
    {
        return arrivalDateTime;
    }

    /**
     * Autoboxed from the primitive field, so never null.
     */
    public Boolean canDisplayDuration()
    {
        return canDisplayDuration;
    }

    /**
     * Autoboxed from the int field, so never null; 0 when no valid duration was parsed.
     */
    public Integer getDuration()
    {
        return duration;
    }

    private String earlyArrivalReason;

    public String getEarlyArrivalReason()
    {
        return earlyArrivalReason;
    }

    /**
     * Returns null when no barcode was parsed. A missing barcode that went through a Parcel is an
     * empty array, for which BitmapFactory.decodeByteArray returns null, as it does for any bytes
     * it cannot decode.
     */
    public Bitmap getBarcodeBitmap()
    {
        if (barcodeImage == null)
        {
            return null;
        }
        // Create a bitmap without auto scaling the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses two bytes per pixel; dithering and density scaling are off
        // so the bitmap keeps the image's exact pixels.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(barcodeImage, 0, barcodeImage.length, options);
    }

    public boolean areAdditionalStepsRequired()
    {
        return areAdditionalStepsRequired;
    }

    public boolean canReschedule()
    {
        return canReschedule;
    }

    public void setNew(boolean isNew)
    {
        this.isNew = isNew;
    }

    private boolean hasPvg;

    /**
     * Indicates a patient's onsite checkin status.
     */
    private CheckInState checkInState = CheckInState.DEFAULT;

    /**
     * Goes through getProvider, so the first entry of providers is used before the single provider
     * field.
     */
    public LatLng getLatLng()
    {
        // We take the first provider's location we find, otherwise use 0,0.
        return (getProvider() == null || getProvider().getOrganization() == null) ? new LatLng(0, 0) : getProvider().getOrganization().getLatLng();
    }

    public int getSearchRadius()
    {
        // We take the first provider's radius we find, otherwise use 100.
        return (getProvider() == null || getProvider().getOrganization() == null) ? 100 : getProvider().getOrganization().getSearchRadius();
    }

    public CheckInState getCheckInState()
    {
        return checkInState;
    }

    /**
     * Requires both a non-null object and that object's own isValid check.
     */
    public boolean hasOrganizationInfo()
    {
        return organizationInfo != null
                && organizationInfo.isValid();
    }

    /**
     * Maps the eCheckInStatus integer. Values run from 1 to 6, with -1 as Unknown, so 0 has no
     * constant and maps to Unknown.
     */
    public enum PreVisitStatus
    {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        public int getValue()
        {
            return value;
        }

        private int value;

        PreVisitStatus(int value)
        {
            this.value = value;
        }

        /**
         * Linear search over the constants; any unmatched integer returns Unknown, never null.
         */
        public static PreVisitStatus fromValue(int value)
        {
            for (PreVisitStatus preVisitStatus : PreVisitStatus.values())
            {
                if (preVisitStatus.getValue() == value)
                {
                    return preVisitStatus;
                }
            }
            return PreVisitStatus.Unknown;
        }
    }

    /**
     * Always false, so no Matchable, not even this same appointment, is reported as a match.
     */
    @Override
    public boolean matches(Matchable m)
    {
        return false;
    }
}
