/*
 * Holds one appointment or hospital visit as the server sends it in XML, and moves it between
 * Android components as a Parcelable. parseXml walks the child tags of one element and fills
 * fields by lower-cased tag name. A panel visit nests its parts in componentAppointments, and
 * several getters combine those parts (e-check-in status, additional actions, display name, type
 * title) instead of using the panel's own values. writeToParcel and the Parcel constructor must
 * stay in step field by field, including two packed boolean arrays. Some getters fill and keep
 * values on first call: the primary provider and department, the time zone, the organization info
 * list and the surgical cases.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Appointment implements IParcelable
{
    /**
     * Android uses this to rebuild appointments from a Parcel. The Parcel constructor also passes
     * it to readTypedList, so component appointments are rebuilt the same way at each level of
     * nesting.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>()
    {
        @Override
        public Appointment createFromParcel(Parcel source)
        {
            // Reads the fields in the order writeToParcel wrote them.
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size)
        {
            return new Appointment[size];
        }
    };

    /**
     * Codes come from the avstype tag and from the int stored in a Parcel. valueOf(int) is an
     * overload beside the enum's built-in valueOf(String).
     */
    public enum AvsType
    {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        private int _value;

        AvsType(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Linear search over the constants. A code with no constant, such as 7, yields Unknown
         * instead of throwing, so a new server code cannot break parsing.
         */
        public static AvsType valueOf(int type)
        {
            for (AvsType avsType : AvsType.values())
            {
                if (avsType.getValue() == type)
                {
                    return avsType;
                }
            }

            return Unknown;
        }
    }

    /**
     * Set from the visitcategory tag. isCompleted, isSurgeryVisit, isEDVisit,
     * isUpcomingAdmissionType and getTypeDisplay all branch on it.
     */
    public enum VisitCategory
    {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        private int _value;

        VisitCategory(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * A code with no match, such as 12, becomes Unknown. isSurgeryVisit then falls back to the
         * isSurgery flag.
         */
        public static VisitCategory valueOf(int category)
        {
            for (VisitCategory visitCategory : VisitCategory.values())
            {
                if (visitCategory.getValue() == category)
                {
                    return visitCategory;
                }
            }

            return Unknown;
        }
    }

    /**
     * Set from the arrivalstatus tag. The field starts at DEFAULT.
     */
    public enum ArrivalStatus
    {
        DEFAULT(0),
        SIGNEDIN(1),
        CHECKEDIN(2),
        EDARRIVED(3);

        private int _value;

        ArrivalStatus(int value)
        {
            _value = value;
        }

        public int getValue() { return _value; }

        /**
         * An unmatched code, such as 9, returns DEFAULT instead of throwing.
         */
        public static ArrivalStatus valueOf(int arrivalStatus)
        {
            for (ArrivalStatus status : ArrivalStatus.values())
            {
                if (status.getValue() == arrivalStatus)
                {
                    return status;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Unknown is -1 and the real codes start at 1. A code of 0 has no constant, so valueOf turns
     * it into Unknown too.
     */
    public enum ECheckInStatus
    {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        ECheckInStatus(int status)
        {
            value = status;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Used by both the XML and Parcel paths. Any unmatched int, for example 0 or 7, yields
         * Unknown.
         */
        public static ECheckInStatus valueOf(int eCheckInStatus)
        {
            for (ECheckInStatus status : ECheckInStatus.values())
            {
                if (status.getValue() == eCheckInStatus)
                {
                    return status;
                }
            }
            return Unknown;
        }

    }

    /**
     * The parser sets this from a boolean tag. The field stays null until then, and
     * getArrivalAllowedStatus supplies UNKNOWN for that case.
     */
    public enum ArrivalAllowedStatus
    {
        UNKNOWN(0),
        NO(1),
        YES(2);

        private int _value;

        ArrivalAllowedStatus(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * An unmatched code returns UNKNOWN.
         */
        public static ArrivalAllowedStatus valueOf(int arrivalStatus)
        {
            for (ArrivalAllowedStatus status : ArrivalAllowedStatus.values())
            {
                if (status.getValue() == arrivalStatus)
                {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Set from the telehealthmode tag and drives isTelehealthEnabled. Its lookup returns null when
     * nothing matches, unlike the other enums here.
     */
    public enum VisitMode
    {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        private int _value;

        VisitMode(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Returns null for an unmatched code, for example 9, so visitMode can become null after
         * parsing. writeToParcel stores a null mode as 0, and the Parcel constructor maps 0 to
         * Unknown. A null mode therefore comes back as Unknown after a Parcel round trip.
         */
        public static VisitMode valueOf(int arrivalStatus)
        {
            for (VisitMode status : VisitMode.values())
            {
                if (status.getValue() == arrivalStatus)
                {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * The XML carries these as digit strings, which getEnum maps. A Parcel carries the constant's
     * name(), which is read back with the built-in valueOf(String).
     */
    public enum AppointmentConfirmStatus {
        Unknown(0), // unknown value
        Confirmed(1), // appointment was confirmed
        NotConfirmed(2), // appointment was not confirmed
        Removed(3);

        /**
         * The int argument is accepted but not stored. getEnum does the mapping from text.
         */
        AppointmentConfirmStatus(int value)
        {

        }

        /**
         * A value that TextUtil.isEmpty accepts, or "0", gives Unknown. "1", "2" and "3" map to
         * their constants. Any other text, such as "4" or " 1" with a space, matches nothing and
         * gives null.
         */
        public static AppointmentConfirmStatus getEnum(String value)
        {
            if (TextUtil.isEmpty(value) || value.equals("0"))
            {
                return Unknown;
            }
            else if (value.equals("1"))
            {
                return Confirmed;
            }
            else if (value.equals("2"))
            {
                return NotConfirmed;
            }
            else if (value.equals("3"))
            {
                return Removed;
            }
            else
            {
                // Callers and setConfirmStatus may therefore receive null.
                return null;
            }
        }
    }

    /**
     * UNDEFINED is also the field's starting value, so an appointment parsed without a
     * cannotjoinreason tag reports UNDEFINED.
     */
    public enum TelemedicineCannotJoinReason
    {
        NONE(0),
        OUTSIDE_WINDOW(1),
        ECHECK_IN_INCOMPLETE(2),
        CONFERENCE_FULL(3),
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        UNDEFINED(-1);// for when value is missing

        private int value;

        TelemedicineCannotJoinReason(int val)
        {
            value = val;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Integer.valueOf throws NumberFormatException for null or non-numeric text such as "abc",
         * and that case becomes UNDEFINED. Numeric text with no constant, such as "9", also
         * becomes UNDEFINED through the int overload.
         */
        public static TelemedicineCannotJoinReason getEnum(String value)
        {
            try
            {
                return getEnum(Integer.valueOf(value));
            }
            catch (NumberFormatException e)
            {
                return UNDEFINED;
            }
        }

        /**
         * Compares the private value directly. -1 matches UNDEFINED itself, and any other
         * unmatched int falls through to it as well.
         */
        public static TelemedicineCannotJoinReason getEnum(int value)
        {
            for (TelemedicineCannotJoinReason joinReason : TelemedicineCannotJoinReason.values())
            {
                if (joinReason.value == value)
                {
                    return joinReason;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * The start time. The datetime tag (ISO 8601) and the date tag (server format) both set it,
     * and whichever comes later in the XML wins. getAdjustedDateTime and isMultiDay read it.
     */
    private Date dateTime;
    /**
     * One of the two identifiers equals uses, and the only one hashCode uses.
     */
    private String dat;
    private boolean isTimeNull;
    /**
     * Identifier that equals checks first whenever both appointments have one.
     */
    private String csn;
    private boolean cancelRequestAllowed;
    private boolean canCancelDirect;

    private boolean cancelRequestSent;
    private boolean isSurgery;
    private String surgeryTimeOfDay; // time of day -> "AM" or "PM"
    private boolean isClinicalInformationAvailable;
    private boolean isTelemedicine;
    private boolean canJoinVideoVisit;
    private boolean isTimeTbd;
    private boolean canAddToWaitList;
    private boolean hasPdfSnapshot; //<HasPDFSnapshot>
    private boolean canDisplayDuration;
    private boolean isOnWaitList;
    private boolean areAdditionalStepsRequired;
    private boolean canReschedule;
    private boolean isSkipped;
    private boolean hasPvg;
    private boolean isInHomeVisit;
    private boolean isOnDemand;
    private boolean isHovPreAdmission;
    private boolean isNotViewed;
    private boolean isCanceled;
    private boolean isNoShow;
    private boolean leftWithoutSeen;
    private boolean hasMoAvs = false;
    private boolean isDxrAppointment;
    private boolean isClinicalNoteAvailable;
    private boolean hasEVisit;
    private boolean showOnlyArrivalTime;
    private boolean isInProgress;
    private boolean isUserInitiatedArrivalAllowed;
    private boolean hasNotificationBeenSent;
    private boolean isInfinite;
    private boolean isNotesOnly;
    private boolean isResidentialMed;
    private boolean echeckInWillBeRequired;
    private boolean paymentWillBeRequired;
    private boolean hasExternalApptDetailsSecurity;
    private boolean hasExternalVisitSummarySecurity;
    private boolean hasExternalAdmissionsSecurity;
    private boolean isUnverifiedOnDemandVideoVisit;
    private boolean showPfioLink;
    private boolean isCeOptedIn;
    private boolean isPvgLimitedToEncounter;

    /**
     * Final because only the constructors set it. The no-arg constructor creates it empty,
     * parseVisitType fills it during parsing, and the Parcel constructor reads it. getTypeDisplay
     * uses its name as the visit's type title.
     */
    private final Category category;
    private String extraText;
    private Provider primaryProvider;
    private Department primaryDepartment;
    private String patientInstruction;
    private AppointmentConfirmStatus confirmStatus;
    private Copay copay;

    private String deptTimeZone;
    private WaitListEntry waitListEntry;
    /**
     * The appointment's own status from the echeckinstatus tag. getECheckInStatus ignores it for
     * panel visits and combines the components' statuses instead. writeToParcel stores this raw
     * value, not the combined one.
     */
    private ECheckInStatus eCheckInStatus = ECheckInStatus.Unknown;

    private Date arrivalDateTime;

    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;

    private Date queueJoinTime;

    private Date dischargeDate;
    /**
     * Raw image bytes decoded from the base64 barcode tag. writeToParcel writes an empty array for
     * null, so after a Parcel round trip this is a zero-length array rather than null.
     */
    private byte[] barcode = null;
    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;
    private int duration;
    private String earlyArrivalReason;
    private String barcodeKey;
    /**
     * Must not be null, because writeToParcel calls getValue on it.
     */
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    private boolean hasMoPvd;

    /**
     * -1 from the no-arg constructor until a vendorid tag arrives. A vendorid tag with non-numeric
     * text stores 0 instead.
     */
    private int vendorId;
    private String fdiId;
    private String waitingRoomFdiId;
    private String hardwareTestFdiId;
    private int earlyStartDuration;

    private String referenceId;

    private VisitMode visitMode = VisitMode.Unknown;
    /**
     * Holds FeatureDetails parsed from ArrivalAdditionalActions. customFeatures below is rebuilt
     * from it by setArrivalAdditionalActions.
     */
    private List arrivalAdditionalActions = new ArrayList<>();
    /**
     * Filled only by setArrivalAdditionalActions, with one CustomFeature per entry of
     * arrivalAdditionalActions.
     */
    private List customFeatures = new ArrayList<>();

    /**
     * Starts as an empty object that the location tag parses into in place. getTimeZone reads its
     * time zone ID first.
     */
    private AppointmentLocation location = new AppointmentLocation();
    private AvsType avsType = AvsType.Unknown;
    /**
     * Cache for getTimeZone. Once set it is not recomputed, and it is not written to the Parcel,
     * so a rebuilt copy resolves it again.
     */
    private TimeZone timeZone;

    private EVisit eVisit;

    /**
     * Plain strings gathered by XmlUtils.collectStrings from VideoVisitInvitedGuests.
     */
    private final ArrayList videoVisitInvitedGuests = new ArrayList<>();
    private boolean canInviteVideoVisitGuests;

    /**
     * A non-empty list marks a panel visit. Several getters then derive their results from these
     * components rather than from this object's own fields.
     */
    private final List componentAppointments = new ArrayList<>(0);
    /**
     * The first entry serves as the primary provider when none was set directly and the panel
     * appointments feature is off.
     */
    private final ArrayList providers = new ArrayList<>(1);
    private final ArrayList historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList questionnaires = new ArrayList<>(0);
    private final ArrayList feedbackQuestionnaireLinks = new ArrayList<>(0);
    private final ArrayList eCheckInSteps = new ArrayList<>(0);
    private String patientNextStepInstructions;
    private final ArrayList additionalActions = new ArrayList<>();
    private int selfArrivalMechanism;
    /**
     * Left empty until parsed or set. getOrganizationInfoList then puts the single
     * organizationInfo into it.
     */
    private List organizationInfoList = new ArrayList<>();
    private JustScheduledDetails justScheduledDetails;
    private int numberOfAvailableAppointments;
    /**
     * The cases tag replaces this reference with the parsed list, which is why getSurgicalCases
     * guards against null.
     */
    private List surgicalCases = new ArrayList<>();
    private String primaryProcedureName;
    /**
     * Procedure count sent by the server. When above zero, getSurgicalProcedureCount returns it
     * instead of counting the surgical cases.
     */
    private int procedureCount;
    private String appointmentName;
    private String ticketId;
    private String encryptedLvvid;
    private VisitCategory visitCategory = VisitCategory.Unknown;
    /**
     * Null until the islocationbasedarrivalallowed tag or setArrivalAllowedStatus sets it.
     */
    private ArrivalAllowedStatus arrivalAllowedStatus;
    /**
     * Single organization record. The orginfo tag parses into this same object, and isExternal
     * reads it directly instead of going through getOrganizationInfo.
     */
    private OrganizationInfo organizationInfo = new OrganizationInfo();
    private boolean shouldHideVisitTime;
    private String htmlPatientInstructions;
    private boolean isSelfRegistration;
    private boolean isEOT;
    private boolean usesLegacySecurity;
    private boolean shouldShowArrivalStatus;
    private boolean usesCustomCheckIn;
    private boolean isDateHidden;
    private boolean isDepartmentHidden;
    private boolean isPhoneHidden;
    private boolean isDepartmentDescriptionHidden;
    private boolean isLocationDetailHidden;
    private boolean isHidden;
    private boolean isCanceledByProvider;
    private boolean isCheckInUnavailable;
    private boolean shouldCheckProviderStatus;
    private boolean isVideoNotificationPromptDisabled;
    /**
     * Set from the visitstatus tag. Non-numeric text stores 0.
     */
    private int visitStatus;
    private String calendarNotes;
    private String visitId;
    /**
     * Strings from DeepLinks. getDeepLinks returns null rather than this list when it is empty.
     */
    private final ArrayList deepLinks = new ArrayList<>(0);

    public JustScheduledDetails getJustScheduledDetails()
    {
        return justScheduledDetails;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails)
    {
        this.justScheduledDetails = justScheduledDetails;
    }

    public int getSelfArrivalMechanism()
    {
        return selfArrivalMechanism;
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism)
    {
        this.selfArrivalMechanism = selfArrivalMechanism;
    }

    public String getPatientNextStepInstructions()
    {
        return patientNextStepInstructions;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions)
    {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public List getArrivalAdditionalActions()
    {
        return arrivalAdditionalActions;
    }

    public List getCustomFeatures()
    {
        return customFeatures;
    }

    /**
     * The argument must not be null, because addAll is called on it.
     */
    public void setArrivalAdditionalActions(List featureDetails)
    {
        // Replaces the stored entries rather than appending to them, so parsing the tag again does
        // not duplicate actions.
        arrivalAdditionalActions.clear();
        arrivalAdditionalActions.addAll(featureDetails);
        // Cleared first so that customFeatures holds exactly one feature for each current arrival
        // action.
        customFeatures.clear();
        // Rebuild the custom features from the arrival additional actions
        for(FeatureDetails details : (List<FeatureDetails>) getArrivalAdditionalActions())
        {
            // Each FeatureDetails becomes a CustomFeature, and its type is then forced to
            // CONTEXTUAL_FDI whatever createFromDetails chose.
            CustomFeature feature = CustomFeature.createFromDetails(details, true);
            feature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
            customFeatures.add(feature);
        }
    }

    /**
     * For a panel, the panel's own eCheckInStatus is ignored. The result comes only from
     * components that AppointmentDisplayManager.isEcheckinAvailable accepts. Each component's
     * status comes from this same method, so nested panels are combined level by level.
     */
    public ECheckInStatus getECheckInStatus()
    {
        //Filter the components for only the ones that can be ECheckedin
        if (hasComponentAppointments())
        {
            // ListUtil's predicate interface uses apply, which forwards to matches. The filter
            // keeps only components where e-check-in is available.
            List<Appointment> filteredAppts = ListUtil.filter(getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>()
            {
                public boolean matches(Appointment entity)
                {
                    return AppointmentDisplayManager.isEcheckinAvailable(entity);
                }

                @Override
                public boolean apply(Appointment entity)
                {
                    return matches(entity);
                }
            });

            // A panel with no eligible component reports Unknown even if its own field says
            // otherwise.
            if (filteredAppts == null || filteredAppts.size() == 0)
            {
                return ECheckInStatus.Unknown;
            }
            else
            {
                // Starts as true and is cleared by any status other than Completed. An eligible
                // list with only Completed entries therefore reports Completed.
                boolean allComplete = true;
                boolean hasInProgress = false;
                boolean hasNotStarted = false;

                // NotNeeded, NotOffered, NotYetAvailable and Unknown fall to the default case.
                // They block Completed without setting either flag.
                for (Appointment appt : filteredAppts)
                {
                    switch (appt.getECheckInStatus())
                    {
                        case Completed:
                            break;
                        case NotStarted:
                            allComplete = false;
                            hasNotStarted = true;
                            break;
                        case InProgress:
                            allComplete = false;
                            hasInProgress = true;
                            break;
                        default:
                            allComplete = false;
                            break;
                    }
                }

                //Determine status based on the component appointments
                if (allComplete)
                {
                    return ECheckInStatus.Completed;
                }
                else
                {
                    // InProgress outranks NotStarted. For example, [Completed, NotStarted,
                    // InProgress] gives InProgress, [Completed, NotStarted] gives NotStarted, and
                    // [Completed, NotNeeded] gives Unknown because neither flag was set.
                    if (hasInProgress)
                    {
                        return ECheckInStatus.InProgress;
                    }
                    else if (hasNotStarted)
                    {
                        return ECheckInStatus.NotStarted;
                    }
                    else
                    {
                        return ECheckInStatus.Unknown;
                    }
                }
            }
        }
        else
        {
            // A non-panel appointment returns the value parsed from echeckinstatus, or Unknown if
            // that tag never arrived.
            return eCheckInStatus;
        }
    }

    public boolean isNotViewed()
    {
        return isNotViewed;
    }

    public boolean isReschedulable() { return canReschedule; }

    public boolean isInProgress() { return isInProgress; }

    public boolean isCanceled()
    {
        return isCanceled;
    }

    public boolean isNoShow()
    {
        return isNoShow;
    }

    public boolean isLeftWithoutSeen()
    {
        return leftWithoutSeen;
    }

    public boolean isTelemedicine()
    {
        return isTelemedicine;
    }

    public boolean isDxrAppointment()
    {
        return isDxrAppointment;
    }

    public boolean isAdditionalStepsRequired()
    {
        return areAdditionalStepsRequired;
    }

    public boolean isOnDemand()
    {
        return isOnDemand;
    }

    public boolean isClinicalInformationAvailable()
    {
        return isClinicalInformationAvailable;
    }

    public boolean isClinicalNoteAvailable()
    {
        return isClinicalNoteAvailable;
    }

    public boolean hasEVisit()
    {
        return hasEVisit;
    }

    public String getSurgeryTimeOfDay()
    {
        return surgeryTimeOfDay;
    }

    /**
     * A null, empty or whitespace-only value counts as no surgery time. getAdjustedDateTime relies
     * on this check before reading the field.
     */
    public boolean hasSurgeryTimeOfDay()
    {
        return !StringUtils.isNullOrWhiteSpace(surgeryTimeOfDay);
    }

    public boolean hasMoAvs()
    {
        return hasMoAvs;
    }

    public boolean hasMoPvd()
    {
        return hasMoPvd;
    }

    public boolean hasPvg()
    {
        return hasPvg;
    }

    public boolean isUnverifiedOnDemandVideoVisit()
    {
        return isUnverifiedOnDemandVideoVisit;
    }

    public Boolean getCanDisplayDuration()
    {
        return canDisplayDuration;
    }

    public List<HistoryQuestionnaire> getHistoryQuestionnaires()
    {
        return historyQuestionnaires;
    }

    public List<Questionnaire> getQuestionnaires()
    {
        return questionnaires;
    }

    public List getFeedbackQuestionnaireLinks()
    {
        return feedbackQuestionnaireLinks;
    }

    public List<ECheckInStep> getECheckInSteps()
    {
        return eCheckInSteps;
    }

    public boolean isNotesOnly()
    {
        return isNotesOnly;
    }

    public boolean isInfinite()
    {
        return isInfinite;
    }

    public List<Appointment> getComponentAppointments()
    {
        return componentAppointments;
    }

    public boolean isTimeTBD()
    {
        return isTimeTbd;
    }

    public boolean isArrivalTimeOnly()
    {
        return showOnlyArrivalTime;
    }

    public boolean isTimeNull()
    {
        return isTimeNull;
    }

    public void setIsTimeNull(boolean isTimeNull)
    {
        this.isTimeNull = isTimeNull;
    }

    /**
     * True only when the time is TBD and the surgery time is null or empty. Unlike
     * hasSurgeryTimeOfDay, a whitespace-only value counts as present here, so "  " gives false.
     */
    public boolean isTimeTbdWithoutSurgeryTime()
    {
        if (isTimeTbd)
        {
            return surgeryTimeOfDay == null || surgeryTimeOfDay.isEmpty();
        }
        else
            return isTimeTbd;
    }

    public boolean canAddToWaitList()
    {
        return canAddToWaitList;
    }

    /**
     * External appointments skip the proxy security check. Internal ones need the active person to
     * hold the APPTCANCEL security point. Either way the final answer is the server's
     * cancelRequestAllowed flag, so both the check and the flag must agree before cancel is
     * offered.
     */
    public boolean isCancelAllowed()
    {
        if (isExternal() || MyChartPerson.hasSecurityPoint("APPTCANCEL", ProxyUser.getActivePerson()))
        {
            return cancelRequestAllowed;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same pattern as isCancelAllowed, but it checks the APPTDIRCANCEL point and returns the
     * canCancelDirect flag from the canceldirectallowed tag.
     */
    public boolean isDirectCancelAllowed()
    {
        if (isExternal() || MyChartPerson.hasSecurityPoint("APPTDIRCANCEL", ProxyUser.getActivePerson()))
        {
            return canCancelDirect;
        }
        else
        {
            return false;
        }
    }

    public boolean isOnWaitList()
    {
        return isOnWaitList;
    }

    public WaitListEntry getWaitListEntry()
    {
        return waitListEntry;
    }

    public boolean isCancelRequestSent()
    {
        return cancelRequestSent;
    }

    public boolean isEcheckInWillBeRequired()
    {
        return echeckInWillBeRequired;
    }
    public boolean hasNotificationBeenSent()
    {
        return hasNotificationBeenSent;
    }

    public boolean isUserInitiatedArrivalAllowed()
    {
        return isUserInitiatedArrivalAllowed;
    }

    public boolean hasExternalApptDetailsSecurity()
    {
        return hasExternalApptDetailsSecurity;
    }

    public boolean hasExternalVisitSummarySecurity()
    {
        return hasExternalVisitSummarySecurity;
    }

    public boolean hasExternalAdmissionsSecurity()
    {
        return hasExternalAdmissionsSecurity;
    }

    public boolean shouldShowPfioLink()
    {
        return showPfioLink;
    }

    /**
     * Flag to determine whether or not an Appointment is external or internal
     */
    public boolean isExternal()
    {
        // Reads the organizationInfo field itself, not the first entry of organizationInfoList
        // that getOrganizationInfo returns. A null field counts as internal.
        return organizationInfo != null && organizationInfo.isExternal();
    }

    //Adjusts the hour of the date based on the surgery time of day.
    public Date getAdjustedDateTime()
    {
        // Works in the appointment's time zone, so the hour is changed on the local calendar day.
        // When a surgery time of day is present, dateTime must not be null, because
        // Calendar.setTime dereferences it.
        if(hasSurgeryTimeOfDay())
        {
            Calendar calendar = Calendar.getInstance(getAppointmentTimeZone());
            calendar.setTime(dateTime);

            // Checked case-insensitively, and "am" is tested first. Only the hour changes; minutes
            // and seconds are kept. For example, 09:30 with "PM" becomes 12:30 on the same day,
            // and with "AM" it becomes 00:30.
            if (surgeryTimeOfDay.toLowerCase().contains("am"))
            {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                return calendar.getTime();
            }
            else if (surgeryTimeOfDay.toLowerCase().contains("pm"))
            {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                return calendar.getTime();
            }
        }

        return dateTime;
    }

    /**
     * Must be called with the parser on the VisitType start tag. The two branches consume that
     * element differently.
     */
    public void parseVisitType(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        // With the 2014 service namespace, VisitType is a structured element that the category
        // parses itself. Otherwise the tag's text is used directly as the category name.
        if (xpp.getNamespace().equalsIgnoreCase(XmlUtils.namespaceUri(CustomAsyncTask.Namespace.MyChart_2014_Service)))
        {
            category.parseXml(xpp, "VisitType");
        }
        else
        {
            category.setName(xpp.nextText());
        }
    }

    /**
     * When no department was parsed and the panel appointments feature is unavailable, the primary
     * provider's department is used instead. That department is stored in the field, so later
     * calls return it without looking again.
     */
    public Department getPrimaryDepartment()
    {
        // With the feature available, no fallback happens and the method returns null if no
        // primarydepartment tag was parsed.
        if (primaryDepartment == null && !ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.PANEL_APPOINTMENTS))
        {
            Provider provider = getPrimaryProvider();
            primaryDepartment = provider == null ? null : provider.getDepartment();
        }

        return primaryDepartment;
    }

    /**
     * Falls back to the first entry in providers under the same feature condition as
     * getPrimaryDepartment. The chosen provider is kept in the field.
     */
    public Provider getPrimaryProvider()
    {
        if (primaryProvider == null && !ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.PANEL_APPOINTMENTS))
        {
            // The providers tag adds a placeholder when the list comes back empty. A parsed
            // providers list therefore has at least one entry for this fallback.
            if (providers.size() > 0)
            {
                primaryProvider = (Provider) providers.get(0);
            }
        }

        return primaryProvider;
    }

    public void setPrimaryProvider(Provider primaryProvider)
    {
        this.primaryProvider = primaryProvider;
    }

    public void setDateTime(Date dateTime)
    {
        this.dateTime = dateTime;
    }

    public void setDat(String dat)
    {
        this.dat = dat;
    }

    public String getDat()
    {
        return dat;
    }

    public String getCsn()
    {
        return csn;
    }

    public void setCsn(String csn)
    {
        this.csn = csn;
    }

    public void setCancelRequestAllowed(boolean cancelRequestAllowed)
    {
        this.cancelRequestAllowed = cancelRequestAllowed;
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay)
    {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    public void setIsClinicalInformationAvailable(boolean isClinicalInformationAvailable)
    {
        this.isClinicalInformationAvailable = isClinicalInformationAvailable;
    }

    public void setHasMoAvs(boolean hasMoAvs)
    {
        this.hasMoAvs = hasMoAvs;
    }

    public void setIsClinicalNoteAvailable(boolean isClinicalNotesAvailable)
    {
        this.isClinicalNoteAvailable = isClinicalNotesAvailable;
    }

    public void setHasPdfSnapshot(boolean hasPdfSnapshot)
    {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }

    public void setIsOnWaitList(boolean isOnWaitList)
    {
        this.isOnWaitList = isOnWaitList;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry)
    {
        this.waitListEntry = waitListEntry;
    }

    public void setIsSurgery(boolean surgery)
    {
        isSurgery = surgery;
    }

    public void setShowOnlyArrivalTime(boolean aShowOnlyArrivalTime)
    {
        showOnlyArrivalTime = aShowOnlyArrivalTime;
    }

    public void setIsNotesOnly(boolean isNotesOnly)
    {
        this.isNotesOnly = isNotesOnly;
    }

    public void setIsUserInitiatedArrivalAllowed(boolean isUserInitiatedArrivalAllowed)
    {
        this.isUserInitiatedArrivalAllowed = isUserInitiatedArrivalAllowed;
    }

    public void setArrivalAllowedStatus(ArrivalAllowedStatus arrivalAllowedStatus)
    {
        this.arrivalAllowedStatus = arrivalAllowedStatus;
    }

    public void setDeptTimeZone(String deptTimeZone)
    {
        this.deptTimeZone = deptTimeZone;
    }

    public void setCancelRequestSent(boolean isCancelRequested)
    {
        this.cancelRequestSent = isCancelRequested;
    }

    public void setCanCancelDirect(boolean canCancelDirect) {
        this.canCancelDirect = canCancelDirect;
    }

    public void setIsCanceled(boolean isCanceled)
    {
        this.isCanceled = isCanceled;
    }

    public void setIsNotViewed(boolean isNotViewed)
    {
        this.isNotViewed = isNotViewed;
    }

    public void setIsNoShow(boolean noShow)
    {
        this.isNoShow = noShow;
    }

    public void setIsLeftWithoutSeen(boolean leftWithoutSeen)
    {
        this.leftWithoutSeen = leftWithoutSeen;
    }

    public void setIsSkipped(boolean skipped)
    {
        isSkipped = skipped;
    }

    public void setNotificationHasBeenSent(boolean hasSent)
    {
        this.hasNotificationBeenSent = hasSent;
    }

    public void setHasExternalApptDetailsSecurity(boolean hasExternalApptDetailsSecurity)
    {
        this.hasExternalApptDetailsSecurity = hasExternalApptDetailsSecurity;
    }

    public void setHasExternalVisitSummarySecurity(boolean hasExternalVisitSummarySecurity)
    {
        this.hasExternalVisitSummarySecurity = hasExternalVisitSummarySecurity;
    }

    public void setHasExternalAdmissionsSecurity(boolean hasExternalAdmissionsSecurity)
    {
        this.hasExternalAdmissionsSecurity = hasExternalAdmissionsSecurity;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus)
    {
        this.confirmStatus = confirmStatus;
    }

    public AppointmentConfirmStatus getConfirmStatus()
    {
        return confirmStatus;
    }

    public void setAvsType(AvsType avsType)
    {
        this.avsType = avsType;
    }

    public void setVisitMode(VisitMode visitMode)
    {
        this.visitMode = visitMode;
    }

    public void setVisitCategory(VisitCategory visitCategory)
    {
        this.visitCategory = visitCategory;
    }

    /**
     * Non-panel appointments return the backing list, so changes a caller makes to it alter this
     * appointment. Panels return a new merged list that can be changed freely.
     */
    public List getAdditionalActions()
    {
        if(hasComponentAppointments())
        {
            // Starts from the panel's own actions so that those come first in the merged result.
            List<String> allAdditionalActions = new ArrayList(additionalActions);
            for(Appointment componentAppointment : getComponentAppointments())
            {
                allAdditionalActions.addAll(componentAppointment.getAdditionalActions());
            }
            // Components' actions are gathered recursively, and then repeated strings are dropped
            // by equals. For example, own ["a"] plus components ["a","b"] and ["b"] becomes
            // ["a","b"].
            return ListUtil.removeDuplicates(allAdditionalActions, new ListUtil.IDuplicateDetector<String>()
            {
                @Override
                public boolean isDuplicate(String entity1, String entity2)
                {
                    return entity1.equals(entity2);
                }
            });
        }
        // Same list instance that parseXml clears and refills.
        return additionalActions;
    }

    public Date getDischargeDate()
    {
        return dischargeDate;
    }

    public void setDischargeDate(Date dischargeDate)
    {
        this.dischargeDate = dischargeDate;
    }

    public void setPatientInstruction(String patientInstruction)
    {
        this.patientInstruction = patientInstruction;
    }

    public Copay getCopay()
    {
        return copay;
    }

    public Date getArrivalDateTime()
    {
        return arrivalDateTime;
    }

    public Date getArrivalWindowStart()
    {
        return arrivalWindowStart;
    }

    public Date getArrivalWindowEnd()
    {
        return arrivalWindowEnd;
    }

    public Date getQueueJoinTime()
    {
        return queueJoinTime;
    }

    public ArrivalStatus getArrivalStatus()
    {
        return arrivalStatus;
    }

    /**
     * Decodes as RGB_565 with no dithering and no density scaling, so the barcode keeps its pixel
     * size. The barcode must be non-null because its length is read. BitmapFactory returns null
     * for bytes it cannot decode, including the zero-length array a Parcel round trip leaves when
     * no barcode was parsed.
     */
    public Bitmap getBarcodeBitmap()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;

        return BitmapFactory.decodeByteArray(barcode, 0, barcode.length, options);
    }

    /**
     * The int is autoboxed, so the result is never null. It holds 0 when no duration tag was
     * parsed or its text was not a number.
     */
    public Integer getDuration()
    {
        return duration;
    }

    public String getEarlyArrivalReason()
    {
        return earlyArrivalReason;
    }

    public String getBarcodeKey()
    {
        return barcodeKey;
    }

    public boolean isVideoVisitJoinable()
    {
        return canJoinVideoVisit;
    }

    public TelemedicineCannotJoinReason getCannotJoinReason()
    {
        return cannotJoinReason;
    }

    /**
     * Returns an empty string instead of null or blank, so callers need no null check. hasFdiId
     * tells the two cases apart.
     */
    public String getFdiId()
    {
        if (hasFdiId())
        {
            return fdiId;
        }

        return "";
    }

    public String getWaitingRoomFdiId()
    {
        if (hasWaitingRoomFdiId())
        {
            return waitingRoomFdiId;
        }

        return "";
    }

    public String getHardwareTestFdiId()
    {
        if (hasHardwareTestFdiId())
        {
            return hardwareTestFdiId;
        }

        return "";
    }

    public int getEarlyStartDuration()
    {
        return earlyStartDuration;
    }

    public boolean isHovPreAdmission()
    {
        return isHovPreAdmission;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public VisitMode getVisitMode()
    {
        return visitMode;
    }

    public VisitCategory getVisitCategory()
    {
        return visitCategory;
    }

    public AppointmentLocation getLocation()
    {
        return location;
    }

    /**
     * Passes UNKNOWN to ObjectUtils.firstNonNullOrDefault as the default for when the field is
     * still null.
     */
    public ArrivalAllowedStatus getArrivalAllowedStatus()
    {
        return (ArrivalAllowedStatus) ObjectUtils.firstNonNullOrDefault(arrivalAllowedStatus, ArrivalAllowedStatus.UNKNOWN);
    }

    public AvsType getAvsType()
    {
        return avsType;
    }

    public EVisit getEVisit()
    {
        return eVisit;
    }

    public ArrayList getVideoVisitInvitedGuests()
    {
        return videoVisitInvitedGuests;
    }

    public boolean isVideoVisitGuestInviteAllowed()
    {
        return canInviteVideoVisitGuests;
    }

    public boolean isPvgLimitedToEncounter()
    {
        return isPvgLimitedToEncounter;
    }

    public String getHtmlPatientInstructions()
    {
        return htmlPatientInstructions;
    }

    public int getNumberOfAvailableAppointments()
    {
        return numberOfAvailableAppointments;
    }

    /**
     * Replaces a null list with an empty one and keeps it, so callers can iterate without a null
     * check.
     */
    public List<SurgicalCase> getSurgicalCases()
    {
        if (surgicalCases == null)
        {
            surgicalCases = new ArrayList<>();
        }
        return surgicalCases;
    }

    /**
     * Used by XmlUtils.parseCollection for nested appointments as well as directly. Fields not set
     * here keep their declared starting values.
     */
    public Appointment()
    {
        category = new Category();
        // -1 until a vendorid tag sets a value.
        vendorId = -1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The Parcel constructor must read in exactly this order. A field added here must be read at
     * the same position there, or every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Written first so that the reader rebuilds the components, recursively, before any scalar
        // field.
        out.writeTypedList(componentAppointments);
        out.writeString(dat);
        out.writeString(csn);
        out.writeParcelable(category, flags);
        out.writeString(extraText);
        out.writeParcelable(primaryProvider, flags);
        out.writeParcelable(primaryDepartment, flags);
        out.writeTypedList(historyQuestionnaires);
        out.writeTypedList(questionnaires);
        out.writeStringList(feedbackQuestionnaireLinks);
        out.writeTypedList(eCheckInSteps);
        // A null status is written as an empty string. The reader's valueOf("") then throws
        // IllegalArgumentException, which it catches, so the field is null again after the round
        // trip.
        out.writeString(confirmStatus != null ? confirmStatus.name() : "");
        out.writeString(patientInstruction);
        out.writeString(htmlPatientInstructions);
        out.writeString(surgeryTimeOfDay);

        // Positions must match the booleans[i] reads in the Parcel constructor. Slot 5 is always
        // false, and the reader skips index 5 so later indexes stay aligned.
        // Parcel.readBooleanArray needs the reader's array to have the same length, so adding a
        // flag means adding an entry here and raising the reader's 47.
        out.writeBooleanArray(new boolean[]{
                isTimeNull,
                cancelRequestAllowed,
                canCancelDirect,
                cancelRequestSent,
                isSurgery,
                false,/* unused */
                isClinicalInformationAvailable,
                isTelemedicine,
                canJoinVideoVisit,
                isTimeTbd,
                canAddToWaitList,
                hasPdfSnapshot,
                canDisplayDuration,
                isOnWaitList,
                areAdditionalStepsRequired,
                canReschedule,
                isSkipped,
                hasPvg,
                isInHomeVisit,
                isOnDemand,
                isNotViewed,
                isCanceled,
                isNoShow,
                leftWithoutSeen,
                hasMoAvs,
                isDxrAppointment,
                isClinicalNoteAvailable,
                hasEVisit,
                showOnlyArrivalTime,
                isUserInitiatedArrivalAllowed,
                hasNotificationBeenSent,
                isHovPreAdmission,
                shouldHideVisitTime,
                isInfinite,
                isInProgress,
                isNotesOnly,
                isResidentialMed,
                hasMoPvd,
                hasExternalApptDetailsSecurity,
                hasExternalVisitSummarySecurity,
                hasExternalAdmissionsSecurity,
                isUnverifiedOnDemandVideoVisit,
                echeckInWillBeRequired,
                paymentWillBeRequired,
                showPfioLink,
                isCeOptedIn,
                isPvgLimitedToEncounter});

        // Dates travel as epoch milliseconds, with -1 for null. The reader rebuilds a Date only
        // when the value is above 0, so both null and a date at the epoch itself come back as
        // null.
        out.writeLong(dateTime != null ? dateTime.getTime() : -1);
        out.writeLong(dischargeDate != null ? dischargeDate.getTime() : -1);
        out.writeParcelable(copay, flags);
        out.writeString(deptTimeZone);
        out.writeTypedList(providers);
        out.writeParcelable(waitListEntry, flags);
        // Stores the appointment's own status, not the combined panel status from
        // getECheckInStatus.
        out.writeInt(eCheckInStatus.getValue());
        out.writeLong(arrivalDateTime != null ? arrivalDateTime.getTime() : -1);
        out.writeLong(arrivalWindowStart != null ? arrivalWindowStart.getTime() : -1);
        out.writeLong(arrivalWindowEnd != null ? arrivalWindowEnd.getTime() : -1);
        out.writeLong(queueJoinTime != null ? queueJoinTime.getTime() : -1);
        //Array should not be null, but add additional checks for safety
        out.writeInt(barcode == null ? 0 : barcode.length);
        // An explicit length is written just before this, so the reader can size its array before
        // readByteArray, which needs a matching length. A null barcode is written as length 0 with
        // an empty array.
        out.writeByteArray(barcode == null ? new byte[0] : barcode);
        out.writeInt(duration);
        out.writeString(earlyArrivalReason);
        out.writeString(barcodeKey);
        out.writeInt(cannotJoinReason.getValue());
        out.writeInt(vendorId);
        out.writeString(fdiId);
        out.writeString(waitingRoomFdiId);
        out.writeString(hardwareTestFdiId);
        out.writeInt(earlyStartDuration);
        out.writeParcelable(organizationInfo, flags);
        out.writeTypedList(organizationInfoList);
        out.writeString(referenceId);
        // A null mode, which VisitMode.valueOf can produce, is stored as 0. That reads back as
        // Unknown.
        out.writeInt(visitMode == null ? 0 : visitMode.getValue());

        // visitCategory and avsType must be non-null here because getValue is called on them. Both
        // start as Unknown and are set only from enum lookups that do not return null.
        out.writeInt(visitCategory.getValue());
        out.writeParcelable(location, flags);
        out.writeInt(avsType.getValue());
        out.writeParcelable(eVisit, flags);
        out.writeString(patientNextStepInstructions);
        out.writeTypedList(arrivalAdditionalActions);
        out.writeInt(selfArrivalMechanism);
        out.writeParcelable(justScheduledDetails, flags);
        out.writeInt(numberOfAvailableAppointments);
        out.writeString(appointmentName);
        out.writeString(ticketId);
        out.writeString(encryptedLvvid);
        // Second packed array with 15 flags. Its order must match the flags[i] reads in the Parcel
        // constructor, and its length must match the reader's array of 15.
        out.writeBooleanArray(new boolean[]{
                isSelfRegistration,
                isEOT,
                usesLegacySecurity,
                shouldShowArrivalStatus,
                usesCustomCheckIn,
                isDateHidden,
                isDepartmentHidden,
                isPhoneHidden,
                isDepartmentDescriptionHidden,
                isLocationDetailHidden,
                isHidden,
                isCanceledByProvider,
                isCheckInUnavailable,
                shouldCheckProviderStatus,
                isVideoNotificationPromptDisabled});
        out.writeInt(visitStatus);
        out.writeString(calendarNotes);
        out.writeString(visitId);
        out.writeStringList(deepLinks);
    }

    /**
     * Must mirror writeToParcel field by field. The final category is assigned here from the
     * Parcel instead of being created empty.
     */
    public Appointment(Parcel source)
    {
        // Reads into the list that the field declaration already created, using CREATOR for each
        // component.
        source.readTypedList(componentAppointments, CREATOR);
        dat = source.readString();
        csn = source.readString();
        // Category must be Parcelable and is loaded with its own class loader, like the other
        // nested objects.
        category = source.readParcelable(Category.class.getClassLoader());
        extraText = source.readString();
        primaryProvider = source.readParcelable(Provider.class.getClassLoader());
        primaryDepartment = source.readParcelable(Department.class.getClassLoader());
        source.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        source.readTypedList(questionnaires, Questionnaire.CREATOR);
        source.readStringList(feedbackQuestionnaireLinks);
        source.readTypedList(eCheckInSteps, ECheckInStep.CREATOR);
        try
        {
            // Uses the built-in valueOf(String), because writeToParcel stored name(). An empty
            // string, meaning null was written, throws, and the catch turns it into null.
            confirmStatus = AppointmentConfirmStatus.valueOf(source.readString());
        }
        catch (IllegalArgumentException e)
        {
            confirmStatus = null;
        }
        patientInstruction = source.readString();
        htmlPatientInstructions = source.readString();
        surgeryTimeOfDay = source.readString();

        // Size must equal the length of the array literal in writeToParcel. Index 5 is read but
        // not assigned to any field.
        boolean[] booleans = new boolean[47];
        source.readBooleanArray(booleans);

        isTimeNull = booleans[0];
        cancelRequestAllowed = booleans[1];
        canCancelDirect = booleans[2];
        cancelRequestSent = booleans[3];
        isSurgery = booleans[4];
        // Index 5 is skipped here to match the constant slot in the writer.
        isClinicalInformationAvailable = booleans[6];
        isTelemedicine = booleans[7];
        canJoinVideoVisit = booleans[8];
        isTimeTbd = booleans[9];
        canAddToWaitList = booleans[10];
        hasPdfSnapshot = booleans[11];
        canDisplayDuration = booleans[12];
        isOnWaitList = booleans[13];
        areAdditionalStepsRequired = booleans[14];
        canReschedule = booleans[15];
        isSkipped = booleans[16];
        hasPvg = booleans[17];
        isInHomeVisit = booleans[18];
        isOnDemand = booleans[19];
        isNotViewed = booleans[20];
        isCanceled = booleans[21];
        isNoShow = booleans[22];
        leftWithoutSeen = booleans[23];
        hasMoAvs = booleans[24];
        isDxrAppointment = booleans[25];
        isClinicalNoteAvailable = booleans[26];
        hasEVisit = booleans[27];
        showOnlyArrivalTime = booleans[28];
        isUserInitiatedArrivalAllowed = booleans[29];
        hasNotificationBeenSent = booleans[30];
        isHovPreAdmission = booleans[31];
        shouldHideVisitTime = booleans[32];
        isInfinite = booleans[33];
        isInProgress = booleans[34];
        isNotesOnly = booleans[35];
        isResidentialMed = booleans[36];
        hasMoPvd = booleans[37];
        hasExternalApptDetailsSecurity = booleans[38];
        hasExternalVisitSummarySecurity = booleans[39];
        hasExternalAdmissionsSecurity = booleans[40];
        isUnverifiedOnDemandVideoVisit = booleans[41];
        echeckInWillBeRequired = booleans[42];
        paymentWillBeRequired = booleans[43];
        showPfioLink = booleans[44];
        isCeOptedIn = booleans[45];
        isPvgLimitedToEncounter = booleans[46];

        long time = source.readLong();
        // Only positive times become dates, so the -1 written for null leaves the field null.
        if (time > 0)
        {
            dateTime = new Date(time);
        }

        time = source.readLong();
        if (time > 0)
        {
            dischargeDate = new Date(time);
        }

        copay = source.readParcelable(Copay.class.getClassLoader());
        deptTimeZone = source.readString();
        source.readTypedList(providers, Provider.CREATOR);

        waitListEntry = source.readParcelable(WaitListEntry.class.getClassLoader());

        // The raw own-status int maps back through valueOf. An unknown value becomes Unknown.
        eCheckInStatus = ECheckInStatus.valueOf(source.readInt());

        time = source.readLong();
        if (time > 0)
        {
            arrivalDateTime = new Date(time);
        }

        time = source.readLong();
        if (time > 0)
        {
            arrivalWindowStart = new Date(time);
        }
        time = source.readLong();
        if (time > 0)
        {
            arrivalWindowEnd = new Date(time);
        }
        time = source.readLong();
        if (time > 0)
        {
            queueJoinTime = new Date(time);
        }

        // Read the array length, then the array
        barcode = new byte[source.readInt()];
        // The array was just sized from the length int written before the bytes. readByteArray
        // needs that length to match what was written.
        source.readByteArray(barcode);
        duration = source.readInt();
        earlyArrivalReason = source.readString();

        barcodeKey = source.readString();
        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(source.readInt());

        vendorId = source.readInt();
        fdiId = source.readString();
        waitingRoomFdiId = source.readString();
        hardwareTestFdiId = source.readString();
        earlyStartDuration = source.readInt();
        organizationInfo = source.readParcelable(OrganizationInfo.class.getClassLoader());
        source.readTypedList(organizationInfoList, OrganizationInfo.CREATOR);

        referenceId = source.readString();

        // 0, as written for a null or Unknown mode, matches Unknown here. The field therefore
        // becomes null only if some other unmatched int was stored.
        visitMode = VisitMode.valueOf(source.readInt());

        visitCategory = VisitCategory.valueOf(source.readInt());
        location = source.readParcelable(AppointmentLocation.class.getClassLoader());
        // Same mapping as the avstype tag. An unrecognized int becomes Unknown.
        avsType = AvsType.valueOf(source.readInt());
        eVisit = source.readParcelable(EVisit.class.getClassLoader());
        patientNextStepInstructions = source.readString();
        source.readTypedList(arrivalAdditionalActions, FeatureDetails.CREATOR);
        selfArrivalMechanism = source.readInt();
        justScheduledDetails = source.readParcelable(JustScheduledDetails.class.getClassLoader());
        numberOfAvailableAppointments = source.readInt();
        appointmentName = source.readString();
        ticketId = source.readString();
        encryptedLvvid = source.readString();
        // Must hold exactly as many entries as the second array in writeToParcel.
        boolean[] flags = new boolean[15];
        source.readBooleanArray(flags);
        isSelfRegistration = flags[0];
        isEOT = flags[1];
        usesLegacySecurity = flags[2];
        shouldShowArrivalStatus = flags[3];
        usesCustomCheckIn = flags[4];
        isDateHidden = flags[5];
        isDepartmentHidden = flags[6];
        isPhoneHidden = flags[7];
        isDepartmentDescriptionHidden = flags[8];
        isLocationDetailHidden = flags[9];
        isHidden = flags[10];
        isCanceledByProvider = flags[11];
        isCheckInUnavailable = flags[12];
        shouldCheckProviderStatus = flags[13];
        isVideoNotificationPromptDisabled = flags[14];
        visitStatus = source.readInt();
        calendarNotes = source.readString();
        visitId = source.readString();
        source.readStringList(deepLinks);
    }

    public boolean isSelfRegistration()
    {
        return isSelfRegistration;
    }

    public boolean isEOT()
    {
        return isEOT;
    }

    public boolean usesLegacySecurity()
    {
        return usesLegacySecurity;
    }

    public boolean shouldShowArrivalStatus()
    {
        return shouldShowArrivalStatus;
    }

    public boolean usesCustomCheckIn()
    {
        return usesCustomCheckIn;
    }

    public boolean isDateHidden()
    {
        return isDateHidden;
    }

    public boolean isDepartmentHidden()
    {
        return isDepartmentHidden;
    }

    public boolean isPhoneHidden()
    {
        return isPhoneHidden;
    }

    public boolean isDepartmentDescriptionHidden()
    {
        return isDepartmentDescriptionHidden;
    }

    public boolean isLocationDetailHidden()
    {
        return isLocationDetailHidden;
    }

    public boolean isHidden()
    {
        return isHidden;
    }

    public boolean isCanceledByProvider()
    {
        return isCanceledByProvider;
    }

    public boolean isCheckInUnavailable()
    {
        return isCheckInUnavailable;
    }

    public boolean shouldCheckProviderStatus()
    {
        return shouldCheckProviderStatus;
    }

    public boolean isVideoNotificationPromptDisabled()
    {
        return isVideoNotificationPromptDisabled;
    }

    /**
     * The visit status code sent by the server; 0 while the visit has not yet moved on.
     */
    public int getVisitStatus()
    {
        return visitStatus;
    }

    public String getCalendarNotes()
    {
        return calendarNotes;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public boolean hasVisitDetails()
    {
        // A blank or whitespace-only visitId counts as no visit details.
        return !StringUtils.isNullOrWhiteSpace(visitId);
    }

    /**
     * Null rather than empty when the server sent no deep links.
     */
    public List getDeepLinks()
    {
        // When the list is not empty, the backing list itself is returned, so changes a caller
        // makes to it affect this appointment.
        return deepLinks.isEmpty() ? null : deepLinks;
    }

    /**
     * A visit is completed once it has moved to one of the past categories.
     */
    public boolean isCompleted()
    {
        return visitCategory == VisitCategory.PastAppointment || visitCategory == VisitCategory.PastAdmission
                || visitCategory == VisitCategory.PastED || visitCategory == VisitCategory.PastSurgery;
    }

    /**
     * Telehealth is enabled for the video modes. A server that sends no mode (Unknown) only has
     * video telemedicine.
     */
    public boolean isTelehealthEnabled()
    {
        // A null visitMode, produced when telehealthmode carried an unmatched code, gives false.
        return visitMode == VisitMode.Video || visitMode == VisitMode.ClinicToClinicVideo || visitMode == VisitMode.Unknown;
    }

    /**
     * The procedures of all surgical cases, in case order.
     */
    public List<SurgicalProcedure> getProcedures()
    {
        // Builds a new list on each call. Cases whose procedure list is null are skipped rather
        // than failing.
        List<SurgicalProcedure> procedures = new ArrayList<>();
        for (SurgicalCase surgicalCase : getSurgicalCases())
        {
            if (surgicalCase.getProcedures() != null)
            {
                procedures.addAll(surgicalCase.getProcedures());
            }
        }
        return procedures;
    }

    public String getDepartmentId()
    {
        // Goes through getPrimaryDepartment, so the provider's department may be used when no
        // primary department was parsed.
        Department department = getPrimaryDepartment();
        return department == null ? null : department.getId();
    }

    /**
     * Neither a time TBD nor a missing time gives a usable start time.
     */
    public boolean isTimeUnavailable()
    {
        return isTimeTbd || isTimeNull;
    }

    /**
     * True when the discharge date falls on a later day than the start, in the appointment's
     * time zone.
     */
    public boolean isMultiDay()
    {
        // Compares calendar days, not elapsed hours, in the appointment's time zone. A missing
        // start or discharge date means not multi-day.
        if (dateTime == null || dischargeDate == null)
        {
            return false;
        }
        Calendar start = Calendar.getInstance(getAppointmentTimeZone());
        start.setTime(dateTime);
        Calendar end = Calendar.getInstance(getAppointmentTimeZone());
        end.setTime(dischargeDate);
        // The year is compared first, so Dec 31 to Jan 1 of the next year counts as multi-day even
        // though the day of year drops from 365 to 1. A discharge later on the same date gives
        // false.
        return end.get(Calendar.YEAR) > start.get(Calendar.YEAR)
                || (end.get(Calendar.YEAR) == start.get(Calendar.YEAR) && end.get(Calendar.DAY_OF_YEAR) > start.get(Calendar.DAY_OF_YEAR));
    }

    //region Display helper methods

    public LatLng getLatLng()
    {

        // Needs both a primary provider and a department. Either missing gives the point (0, 0)
        // rather than null.
        if(getPrimaryProvider() != null && getPrimaryDepartment() != null)
        {
            return getPrimaryDepartment().getLatLng();
        }

        return new LatLng(0, 0);
    }

    public boolean hasDisplayName()
    {
        return !StringUtils.isNullOrWhiteSpace(getDisplayName());
    }

    //Returns the display name for an appointment.
    public String getDisplayName()
    {
        // For a panel, returns the first component whose own result is non-blank, checked
        // recursively. If none has one, the result is null. Panels never fall through to the
        // department or provider branch.
        if(hasComponentAppointments())
        {
            for(Appointment appt : getComponentAppointments())
            {
                if(appt.hasDisplayName())
                {
                    return appt.getDisplayName();
                }
            }
        }
        else
        {
            Department dept = getPrimaryDepartment();
            Provider prov = getPrimaryProvider();


            // What is returned is the department's contact phone, then the provider's phone. A
            // whitespace-only value is skipped in favour of the next one, and null is returned
            // when both are blank.
            if(dept != null && !StringUtils.isNullOrWhiteSpace(dept.getContactPhone()))
            {
                return dept.getContactPhone();
            }
            else if(prov != null && !StringUtils.isNullOrWhiteSpace(prov.getPhone()))
            {
                return prov.getPhone();
            }
        }

        return null;
    }

    /**
     * Returns the department time zone, falling back to the default time zone.
     */
    public TimeZone getDeptTimeZone() {
        // Reads the primaryDepartment field directly, so the provider's department is not tried
        // here, unlike getPrimaryDepartment.
        if (TextUtil.isEmpty(deptTimeZone)) {
            if (primaryDepartment == null) {
                return TimeZone.getDefault();
            } else {
                return primaryDepartment.getTimeZone();
            }
        } else {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognize, rather than null.
            return TimeZone.getTimeZone(deptTimeZone);
        }
    }

    // Resolved from the location, then the department time zone string, then the department
    public TimeZone getTimeZone()
    {
        // Resolved once and kept. Time zone data that arrives after the first call, such as a
        // later location or deptTimeZone value, does not change the result.
        if (timeZone == null)
        {
            // Order of preference: the location's zone ID, then the deptTimeZone string, then the
            // primary department's zone (with the provider fallback), then the device default.
            if (!TextUtil.isEmpty(location.getTimeZoneId()))
            {
                timeZone = TimeZone.getTimeZone(location.getTimeZoneId());
            }
            else if (!TextUtil.isEmpty(deptTimeZone))
            {
                timeZone = TimeZone.getTimeZone(deptTimeZone);
            }
            else if (getPrimaryDepartment() != null && getPrimaryDepartment().getTimeZone() != null)
            {
                timeZone = getPrimaryDepartment().getTimeZone();
            }
            else
            {
                timeZone = TimeZone.getDefault();
            }
        }
        return timeZone;
    }

    public TimeZone getAppointmentTimeZone()
    {
        // Telemedicine and in-home visits use the device's default zone, whatever location or
        // department zone was sent. getAdjustedDateTime and isMultiDay inherit this choice.
        if (isTelemedicineOrHome())
        {
            return TimeZone.getDefault();
        }
        TimeZone zone = getTimeZone();
        return zone == null ? TimeZone.getDefault() : zone;
    }

    public boolean isDepartmentDisabled()
    {
        // With no primary department the result is true. Otherwise it is the department's
        // beacon-arrival-excluded flag.
        if(getPrimaryDepartment() == null)
        {
            return true;
        }
        else
        {
            return getPrimaryDepartment().isBeaconArrivalExcluded();
        }
    }

    public boolean isDepartmentAvailable()
    {
        // With no primary department the result is true. Otherwise it returns the department's
        // geolocation-arrival-excluded flag.
        if(getPrimaryDepartment() == null)
        {
            return true;
        }
        else
        {
            return getPrimaryDepartment().isGeolocationArrivalExcluded();
        }
    }

    public boolean isDepartmentOpen()
    {
        // With no primary department the result is true. Otherwise it returns the department's
        // arrival-disabled flag.
        if(getPrimaryDepartment() == null)
        {
            return true;
        }
        else
        {
            return getPrimaryDepartment().isArrivalDisabled();
        }
    }

    public boolean isCeOptedIn(){return isCeOptedIn;}

    public int getCheckInCapacity()
    {
        // Returns the department radius only when both a primary provider and a primary department
        // exist, and 100 otherwise.
        if(getPrimaryProvider() != null && getPrimaryDepartment() != null)
        {
            return getPrimaryDepartment().getRadius();
        }

        return 100;
    }

    public boolean isArrivalPending() {
        // All four conditions must hold: the server asked to show only the arrival time, an
        // arrival time was parsed, and the start time is neither TBD nor null.
        return showOnlyArrivalTime && (arrivalDateTime != null) && !isTimeTbd && !isTimeNull;
    }

    public boolean isTelemedicineOrHome() {
        return isTelemedicine() || isInHomeVisit;
    }

    /**
     * Checks if it's an upcoming surgery
     */
    public boolean isSurgeryVisit()
    {
        // A known visit category wins over the isSurgery flag. For example, PastSurgery with
        // isSurgery true gives false. The flag is consulted only while the category is Unknown.
        if(visitCategory == VisitCategory.Unknown)
        {
            return isSurgery;
        }
        else
        {
            return visitCategory == VisitCategory.UpcomingSurgery;
        }
    }

    public boolean isUpcomingEd()
    {
        return visitCategory == VisitCategory.UpcomingED;
    }

    /**
     * An emergency department visit, upcoming or past.
     */
    public boolean isEDVisit()
    {
        return visitCategory == VisitCategory.UpcomingED || visitCategory == VisitCategory.PastED;
    }

    public boolean hasFdiId()
    {
        return !StringUtils.isNullOrWhiteSpace(fdiId);
    }

    public boolean hasWaitingRoomFdiId()
    {
        return !StringUtils.isNullOrWhiteSpace(waitingRoomFdiId);
    }

    public boolean hasHardwareTestFdiId()
    {
        return !StringUtils.isNullOrWhiteSpace(hardwareTestFdiId);
    }

    public boolean isUpcomingAdmissionType()
    {
        // Labor and delivery visits count as admissions here, alongside UpcomingAdmission.
        return visitCategory == VisitCategory.UpcomingAdmission || visitCategory == VisitCategory.UpcomingLD;
    }

    public String getTypeTitle(Context context)
    {
        // Resolves the DisplayText from getTypeDisplay with the given context. getTypeDisplay uses
        // this on components to build panel titles.
        return getTypeDisplay().resolveString(context);
    }

    /**
     * Returns the surgical case instructions for an upcoming admission, otherwise the patient instruction.
     */
    public String getVisitDescription()
    {
        String description;

        // Applies only to upcoming admissions that have at least one surgical case. Other visits
        // use patientInstruction.
        if (visitCategory == VisitCategory.UpcomingAdmission && surgicalCases != null && surgicalCases.size() > 0 )
        {
            List<String> instructions = new ArrayList<String>();

            for( SurgicalCase surgicalCase : (List<SurgicalCase>) surgicalCases)
            {
                // Empty instructions are left out. For example, cases with "A", "" and "B" give
                // "A\nB", and all-empty cases give an empty string.
                String instruction = surgicalCase.getPlainPatientInstructions();
                if(!TextUtil.isEmpty(instruction))
                {
                    instructions.add(instruction);
                }
            }

            // multiple patient instructions are separated by new lines.
            description = TextUtils.join("\n", instructions);
        }
        else
        {
            // This may be null if no patientinstruction tag was parsed.
            description = patientInstruction;
        }

        return description;
    }

    public int getSurgicalProcedureCount()
    {
        // A positive count from the procedurecount tag is returned as is, without reading the
        // cases.
        if (procedureCount > 0)
        {
            return procedureCount;
        }

        // Otherwise the procedures of all cases are counted. Cases whose procedure list is null
        // are skipped.
        if (!getSurgicalCases().isEmpty())
        {
            int totalProcedures = 0;
            for (SurgicalCase surgicalCase : (List<SurgicalCase>) surgicalCases)
            {
                List procedures = surgicalCase.getProcedures();
                if (procedures != null)
                {
                    totalProcedures += procedures.size();
                    // Side effect: when the running total reaches exactly 1, that case's first
                    // procedure name is stored in primaryProcedureName, replacing any name from
                    // the primaryprocedurename tag. For example, cases [P1] and [P2, P3] store
                    // "P1" and return 3.
                    if (totalProcedures == 1)
                    {
                        primaryProcedureName = ((SurgicalProcedure) procedures.get(0)).getName();
                    }
                }
            }
            return totalProcedures;
        }

        return 0;
    }

    public DisplayText getStatusDisplay()
    {
        // Checked in this order, so an appointment flagged both no-show and canceled shows as
        // no-show. If none of the three flags is set, the result is null.
        if (isNoShow())
        {
            return new DisplayText.FormattedText(R.string.wp_appointment_status_noshow);
        }
        else if (isCanceled())
        {
            return new DisplayText.FormattedText(R.string.wp_appointment_status_canceled);
        }
        else if (isLeftWithoutSeen())
        {
            return new DisplayText.FormattedText(R.string.wp_appointment_status_leftwithoutseen);
        }
        else
        {
            return null;
        }
    }

    public DisplayText getHospitalVisitTitle()
    {
        return new DisplayText.FormattedText(R.string.wp_appointment_type_hospital_visit);
    }

    /**
     * Get the appropriate title for this appointment based on type and returns the type display.
     * @return The appropriate type title
     */
    public DisplayText getTypeDisplay()
    {
        // The visit category is checked first. Only the default case looks at the category name,
        // the components or the eVisit.
        switch (getVisitCategory())
        {
            case UpcomingLD:
            {
                return new DisplayText.FormattedText(R.string.wp_appointment_type_upcoming_delivery);
            }
            case UpcomingAdmission:
            {
                // Residential medicine stays use the stay title before any procedure counting.
                if(isResidentialMed())
                {
                    return new DisplayText.FormattedText(R.string.wp_appointment_type_stay);
                }

                // Called before primaryProcedureName is read, because counting the cases may fill
                // that name as a side effect.
                int totalProcedures = getSurgicalProcedureCount();
                if (totalProcedures == 0)
                {
                    return new DisplayText.FormattedText(R.string.wp_appointment_type_hospital_visit);
                }

                // With exactly one procedure, its name is the title. A blank name falls back to
                // the hospital visit title.
                if (totalProcedures == 1)
                {
                    if (StringUtils.isNullOrWhiteSpace(primaryProcedureName))
                    {
                        return new DisplayText.FormattedText(R.string.wp_appointment_type_hospital_visit);
                    }
                    else
                    {
                        return new DisplayText.LiteralText(primaryProcedureName);
                    }
                }

                return new DisplayText.FormattedText(R.string.wp_appointment_type_upcoming_procedures);
            }
            case PastAdmission:
            {
                if(isResidentialMed())
                {
                    return new DisplayText.FormattedText(R.string.wp_appointment_type_stay);
                }

                return getHospitalVisitTitle();
            }
            default:
            {
                // A blank category name means the title has to come from the components, or from
                // the default visit name.
                if (StringUtils.isNullOrWhiteSpace(category.getName()))
                {
                    // Captured as final so the anonymous provider below can use the count when it
                    // is resolved.
                    final int componentCount = getComponentAppointments().size();

                    if (hasComponentAppointments() && componentCount > 0)
                    {
                        if (componentCount == 1)
                        {
                            // A single component's title is used unchanged, including its own type
                            // logic.
                            return getComponentAppointments().get(0).getTypeDisplay();
                        }

                        // Built lazily. The titles are resolved only when a context is supplied to
                        // provide.
                        return new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider()
                        {
                            @Override
                            public String provide(Context context)
                            {
                                // Reads the component list when provide runs, not when this
                                // DisplayText was created.
                                String firstType = getComponentAppointments().get(0).getTypeTitle(context);

                                if (componentCount == 2)
                                {
                                    return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments,
                                            firstType, getComponentAppointments().get(1).getTypeTitle(context));
                                }

                                // For three or more components, the title names the first one and
                                // counts the rest. For example, 4 components give the first title
                                // and "3".
                                return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments, firstType, Integer.toString((componentCount - 1)));
                            }
                        });
                    }

                    return new DisplayText.FormattedText(R.string.wp_appointment_visit_default_name);
                }

                // hasEVisit is set only when a non-nil evisit element was parsed, or restored from
                // a Parcel, so getEVisit is expected to be present here.
                if (hasEVisit())
                {
                    // The reason is read now. The configurable eVisit title string is looked up
                    // only when the text is resolved.
                    final String reason = getEVisit().getReasonForVisit();
                    return new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider()
                    {
                        @Override
                        public String provide(Context context)
                        {
                            String evisitTitle = CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE);
                            return context.getString(R.string.wp_evisit_visit_type_display, evisitTitle, reason);
                        }
                    });
                }
                else
                {
                    return new DisplayText.LiteralText(category.getName());
                }
            }
        }
    }

    /**
     * The name sent with ticket scheduling (AppointmentName): the medication whose appointments
     * the ticket makes available.
     */
    public String getMedicationName()
    {
        return appointmentName;
    }

    public boolean hasComponentAppointments()
    {
        return componentAppointments.size() > 0;
    }

    public boolean hasMultipleComponentAppointments()
    {
        return getComponentAppointments().size() > 1;
    }

    /**
     * The logo of the appointment's organization.
     */
    public String getLogoUrl(Context context)
    {
        // Reads the logo from getOrganizationInfo, which is the first entry of the organization
        // info list. The context argument is not used.
        return getOrganizationInfo().getLogoUrl();
    }

    public String getEncryptedLvvid()
    {
        return encryptedLvvid;
    }

    public boolean shouldHideVisitTime() { return shouldHideVisitTime; }

    public List getOrganizationInfoList()
    {
        // When the list is empty, the single organizationInfo is added to it. The list therefore
        // has at least one entry after this call, and the getter changes state.
        if ( organizationInfoList.size() == 0 )
        {
            // Fall back to the single organization info
            if ( organizationInfo == null ) {
                organizationInfo = new OrganizationInfo();
            }
            // The same object is added, not a copy. Once it is in the list, setOrganizationInfo no
            // longer changes what the list returns until setOrganizationInfoList replaces its
            // contents.
            organizationInfoList.add( organizationInfo );
        }
        return organizationInfoList;
    }

    public OrganizationInfo getOrganizationInfo()
    {
        // getOrganizationInfoList guarantees at least one entry, so the first entry is returned.
        if ( getOrganizationInfoList().size() > 0 ) {
            return (OrganizationInfo)organizationInfoList.get(0);
        } else {
            return new OrganizationInfo();
        }
    }

    public void setOrganizationInfo(OrganizationInfo oi)
    {
        this.organizationInfo = oi;
    }

    public void setOrganizationInfoList(List ll )
    {
        // Copies the elements into the existing list rather than keeping the caller's list. A null
        // argument throws.
        this.organizationInfoList.clear();
        this.organizationInfoList.addAll(ll);
    }

    public boolean isResidentialMed()
    {
        return isResidentialMed;
    }

    public boolean isPaymentWillBeRequired()
    {
        return paymentWillBeRequired;
    }

    public String getTicketId()
    {
        return ticketId;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String parentTagName) throws IOException, XmlPullParserException
    {
        // Reads the first event after the parent start tag. The loop then handles one event at a
        // time until XmlUtils.shouldContinue reports the end of parentTagName.
        int evtType = xpp.next();

        // Tags that match no case are not skipped as whole elements. The loop steps into their
        // children, so a nested child whose name matches a case is still handled.
        while (XmlUtils.shouldContinue(xpp, evtType, parentTagName))
        {
            if (evtType == XmlPullParser.START_TAG)
            {
                // Names are lower-cased with TextUtil.toLowerCaseUs, so tag matching ignores case.
                // Each case below is written in lower case to match.
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (name)
                {
                    // Both component tags replace the list, so whichever appears later in the XML
                    // wins. Each child is parsed recursively with this same method.
                    case "detailedcomponentappointments":
                        componentAppointments.clear();
                        componentAppointments.addAll(XmlUtils.parseCollection(xpp, "DetailedAppointment", "DetailedComponentAppointments", Appointment.class).getObjectList());
                        break;

                    // Plain Appointment children, unlike the DetailedAppointment children above.
                    case "componentappointments":
                        componentAppointments.clear();
                        componentAppointments.addAll(XmlUtils.parseCollection(xpp, "Appointment", "ComponentAppointments", Appointment.class).getObjectList());
                        break;

                    case "dat":
                        setDat(xpp.nextText());
                        break;

                    case "csn":
                        setCsn(xpp.nextText());
                        break;

                    case "primarydepartment":
                        Department dept = new Department();
                        dept.parseXml(xpp, "PrimaryDepartment");
                        primaryDepartment = dept;
                        break;

                    case "historyquestionnaires":
                        historyQuestionnaires.clear();
                        historyQuestionnaires.addAll(XmlUtils.parseCollection(xpp, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getObjectList());
                        break;

                    case "questionnaires":
                        questionnaires.clear();
                        questionnaires.addAll(XmlUtils.parseCollection(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getObjectList());
                        break;

                    case "feedbackquestionnairelinks":
                        feedbackQuestionnaireLinks.clear();
                        // collectStrings receives the current event type along with the target
                        // list, which was cleared first.
                        XmlUtils.collectStrings(xpp, evtType, feedbackQuestionnaireLinks, "FeedbackQuestionnaireLinks");
                        break;

                    case "echeckinsteps":
                        eCheckInSteps.clear();
                        eCheckInSteps.addAll(XmlUtils.parseCollection(xpp, "ECheckInStep", "ECheckInSteps", ECheckInStep.class).getObjectList());
                        break;

                    case "patientinstruction":
                        // Carriage returns are stripped before the text is stored.
                        setPatientInstruction(TextUtil.removeCarriageReturns(xpp.nextText()));
                        break;

                    case "htmlpatientinstructions":
                        setHtmlPatientInstructions(xpp.nextText());
                        break;

                    case "surgerytimeofday":
                        setSurgeryTimeOfDay(xpp.nextText());
                        break;

                    case "isclinicalinformationavailable":
                        // Boolean.valueOf(String) returns true only for "true" in any case. "1",
                        // "yes" or empty text all give false. This holds for every boolean tag
                        // below.
                        setIsClinicalInformationAvailable(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "hasmoavs":
                        setHasMoAvs(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "canaddtowaitlist":
                        canAddToWaitList = Boolean.valueOf(xpp.nextText());
                        break;

                    case "haspdfsnapshot":
                        setHasPdfSnapshot(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "waitlistentry":
                        // A nil element leaves any earlier wait list entry in place instead of
                        // clearing it.
                        if (!XmlUtils.isNilElement(xpp))
                        {
                            WaitListEntry wle = new WaitListEntry();
                            wle.parseXml(xpp, "WaitListEntry");
                            setWaitListEntry(wle);
                        }
                        break;

                    case "issurgery":
                        setIsSurgery(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "showonlyarrivaltime":
                        setShowOnlyArrivalTime(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "echeckinwillberequired":
                        echeckInWillBeRequired=(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "paymentwillberequired":
                        paymentWillBeRequired = Boolean.valueOf(xpp.nextText());
                        break;

                    case "isnotesonly":
                        setIsNotesOnly(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "isuserinitiatedarrivalallowed":
                        setIsUserInitiatedArrivalAllowed(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "islocationbasedarrivalallowed":
                        try
                        {
                            // "true" gives YES and any other text gives NO. The field reaches
                            // UNKNOWN only when this tag is absent.
                            setArrivalAllowedStatus(Boolean.valueOf(xpp.nextText()) ? ArrivalAllowedStatus.YES : ArrivalAllowedStatus.NO);
                        }
                        catch (NumberFormatException ex)
                        {
                            setArrivalAllowedStatus(ArrivalAllowedStatus.UNKNOWN);
                        }
                        break;

                    case "canreschedule":
                        canReschedule = Boolean.valueOf(xpp.nextText());
                        break;

                    case "cancelrequestsent":
                        setCancelRequestSent(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "canceldirectallowed":
                        setCanCancelDirect(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "iscanceled":
                        setIsCanceled(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "istimenull":
                        setIsTimeNull(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "isnotviewed":
                        setIsNotViewed(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "isnoshow":
                        setIsNoShow(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "leftwithoutseen":
                        setIsLeftWithoutSeen(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "isclinicalnoteavailable":
                        setIsClinicalNoteAvailable(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "cancelrequestallowed":
                        setCancelRequestAllowed(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "confirmstatus":
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(xpp.nextText()));
                        break;

                    case "depttimezone":
                        setDeptTimeZone(xpp.nextText());
                        break;

                    case "providers":
                        // Replaces any providers from earlier tags.
                        providers.clear();
                        providers.addAll(XmlUtils.parseCollection(xpp, "provider", "providers", Provider.class).getObjectList());
                        // An empty providers collection is replaced by a single Provider built
                        // with true, so the getPrimaryProvider fallback finds an entry.
                        if(providers.size() == 0)
                        {
                            providers.add(new Provider(true));
                        }
                        break;

                    case "provider":
                        // A single provider tag becomes both the primary provider and the only
                        // entry in providers.
                        Provider provider = new Provider(true);
                        provider.parseXml(xpp, "provider");
                        setPrimaryProvider(provider);
                        providers.clear();
                        providers.add(provider);
                        break;

                    case "primaryprovider":
                        // Sets only the primary provider. The providers list is left as it is.
                        Provider newPrimaryProvider = new Provider(true);
                        newPrimaryProvider.parseXml(xpp, "PrimaryProvider");
                        setPrimaryProvider(newPrimaryProvider);
                        break;

                    case "primaryprocedurename":
                        primaryProcedureName = xpp.nextText();
                        break;

                    case "hasmopvd":
                        hasMoPvd = Boolean.valueOf(xpp.nextText());
                        break;

                    case "caninvitevideovisitguests":
                        canInviteVideoVisitGuests = Boolean.valueOf(xpp.nextText());
                        break;

                    case "videovisitinvitedguests":
                        videoVisitInvitedGuests.clear();
                        XmlUtils.collectStrings(xpp, evtType, videoVisitInvitedGuests, "VideoVisitInvitedGuests");
                        break;

                    case "istimetbd":
                        isTimeTbd = Boolean.valueOf(xpp.nextText());
                        break;

                    case "copay":
                        // A nil copay element keeps any earlier copay instead of clearing it.
                        if (!XmlUtils.isNilElement(xpp))
                        {
                            Copay copay = new Copay();
                            copay.parseXml(xpp, "copay");
                            this.copay = copay;
                        }
                        break;

                    case "echeckinstatus":
                        try
                        {
                            // Non-numeric text is caught and becomes Unknown. An unmatched number
                            // becomes Unknown through valueOf.
                            eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(xpp.nextText()));
                        }
                        catch (NumberFormatException ex)
                        {
                            eCheckInStatus = ECheckInStatus.Unknown;
                        }
                        break;

                    case "datetime":
                        // Parsed as ISO 8601. A later date tag, which uses the server date format,
                        // overwrites this value.
                        setDateTime(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;

                    case "candisplayduration":
                        canDisplayDuration = Boolean.valueOf(xpp.nextText());
                        break;

                    case "visittype":
                        parseVisitType(xpp);
                        break;

                    case "earlyarrivalreason":
                        earlyArrivalReason = StringUtils.removeHtml(xpp.nextText());
                        break;

                    case "arrivaldatetime":
                        arrivalDateTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;

                    case "arrivalstatus":
                        try
                        {
                            // Non-numeric text is caught and becomes DEFAULT, and so does an
                            // unmatched number.
                            arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        }
                        catch (NumberFormatException ex)
                        {
                            arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;

                    case "arrivalwindowstartdatetime":
                        arrivalWindowStart = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;

                    case "arrivalwindowenddatetime":
                        arrivalWindowEnd = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;

                    case "queuejointimeiso":
                        queueJoinTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;

                    case "dischargedateiso":
                        setDischargeDate(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;

                    case "barcode":
                        // The tag's text is base64. The decoded bytes are what getBarcodeBitmap
                        // turns into an image.
                        barcode = TextViewUtil.decodeBase64(xpp.nextText());
                        break;

                    case "duration":
                    case "durationminutes":
                        try
                        {
                            // Both duration and durationminutes set the same field, and the later
                            // tag wins. Non-numeric text stores 0.
                            duration = Integer.valueOf(xpp.nextText());
                        }
                        catch (NumberFormatException e)
                        {
                            duration = 0;
                        }
                        break;

                    case "istelemedicine":
                        isTelemedicine = Boolean.valueOf(xpp.nextText());
                        break;

                    case "shouldhidevisittime":
                        shouldHideVisitTime = Boolean.valueOf(xpp.nextText());
                        break;

                    case "canjoinvideovisit":
                        canJoinVideoVisit = Boolean.valueOf(xpp.nextText());
                        break;

                    case "cannotjoinreason":
                        // Parses the text with Integer.valueOf and has no catch, so non-numeric
                        // text throws NumberFormatException out of parseXml. An unmatched number
                        // becomes UNDEFINED.
                        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(Integer.valueOf(xpp.nextText()));
                        break;

                    case "barcodekey":
                        barcodeKey = xpp.nextText();
                        break;

                    case "isonwaitlist":
                        isOnWaitList = Boolean.valueOf(xpp.nextText());
                        break;

                    case "fdiid":
                        fdiId = xpp.nextText();
                        break;

                    case "waitingroomfdiid":
                        waitingRoomFdiId = xpp.nextText();
                        break;

                    case "hardwaretestfdiid":
                        hardwareTestFdiId = xpp.nextText();
                        break;

                    case "additionalactions":
                        additionalActions.clear();
                        // Cleared first so that parsing the tag again does not append duplicate
                        // actions.
                        XmlUtils.collectStrings(xpp, evtType, additionalActions, "AdditionalActions");
                        break;

                    case "vendorid":
                        try
                        {
                            // Non-numeric text stores 0, which differs from the constructor's -1.
                            vendorId = Integer.valueOf(xpp.nextText());
                        }
                        catch (NumberFormatException e)
                        {
                            vendorId = 0;
                        }
                        break;

                    case "earlystartduration":
                        try
                        {
                            earlyStartDuration = Integer.valueOf(xpp.nextText());
                        }
                        catch (NumberFormatException e)
                        {
                            earlyStartDuration = 0;
                        }
                        break;

                    case "orginfo":
                        // Parses into the existing organizationInfo object. If
                        // getOrganizationInfoList has already added that object to the list, the
                        // list sees the parsed values too.
                        organizationInfo.parseXml(xpp, "orgInfo");
                        setOrganizationInfo(organizationInfo);
                        break;

                    case "orginfolist":
                        // Replaces the list's contents with the parsed OrganizationInfo children.
                        setOrganizationInfoList(XmlUtils.parseCollection(xpp, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getObjectList());
                        break;

                    case "referenceid":
                        setReferenceId(xpp.nextText());
                        break;

                    case "telehealthmode":
                        // No catch here, so non-numeric text throws out of parseXml. An unmatched
                        // number sets visitMode to null.
                        setVisitMode(VisitMode.valueOf(Integer.valueOf(xpp.nextText())));
                        break;
                    case "visitcategory":
                        // Non-numeric text throws out of parseXml. An unmatched number becomes
                        // Unknown.
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "location":
                        // Parses into the existing location object rather than creating a new one.
                        location.parseXml(xpp, "location");
                        break;
                    case "areadditionalstepsrequired":
                        areAdditionalStepsRequired = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isresidentialmed":
                        isResidentialMed = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isondemand":
                        isOnDemand = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isinhomevisit":
                        isInHomeVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    case "ishovpreadmission":
                        isHovPreAdmission = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isdxrappointment":
                        isDxrAppointment = Boolean.valueOf(xpp.nextText());
                        break;
                    case "avstype":
                        // Non-numeric text throws. An unmatched number becomes Unknown.
                        setAvsType(AvsType.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "evisit":
                        if (!XmlUtils.isNilElement(xpp))
                        {
                            // The only place where XML sets hasEVisit. getTypeDisplay relies on
                            // the flag and the parsed eVisit being present together.
                            hasEVisit = true;
                            eVisit = EVisitXmlParser.parseEVisit(xpp, "evisit");
                        }
                        break;
                    case "patientnextstepinstructions":
                        setPatientNextStepInstructions(xpp.nextText());
                        break;
                    case "isinprogress":
                        isInProgress = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasnotificationbeensent":
                        setNotificationHasBeenSent(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "haspvg":
                        hasPvg = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isinfinite":
                        isInfinite = Boolean.valueOf(xpp.nextText());
                        break;
                    case "date":
                        // Uses the server date format and overwrites any ISO datetime that was
                        // parsed earlier, and the reverse if datetime comes later.
                        setDateTime(DateUtil.parseServerDate(xpp.nextText()));
                        break;
                    case "selfarrivalmechanism":
                        // Integer.valueOf is not guarded here, so non-numeric text throws out of
                        // parseXml.
                        setSelfArrivalMechanism(Integer.valueOf(xpp.nextText()));
                        break;
                    case "arrivaladditionalactions":
                        // Goes through setArrivalAdditionalActions so that customFeatures is
                        // rebuilt from the parsed details.
                        setArrivalAdditionalActions(XmlUtils.parseCollection(xpp, "CustomFeature", "ArrivalAdditionalActions", FeatureDetails.class).getObjectList());
                        break;
                    case "numberofavailableappointments":
                        // Unguarded parse: non-numeric text throws out of parseXml.
                        numberOfAvailableAppointments = Integer.valueOf(xpp.nextText());
                        break;
                    case "isunverifiedondemandvideovisit":
                        isUnverifiedOnDemandVideoVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    case "cases":
                        // Replaces the list reference itself. This is why getSurgicalCases and
                        // getVisitDescription check for null.
                        surgicalCases = XmlUtils.parseCollection(xpp, "SurgicalCase", "Cases", SurgicalCase.class).getObjectList();
                        break;
                    case "procedurecount":
                        // Unguarded parse. A positive value here makes getSurgicalProcedureCount
                        // skip counting the cases.
                        procedureCount = Integer.valueOf(xpp.nextText());
                        break;
                    case "appointmentname":
                        appointmentName = xpp.nextText();
                        break;
                    case "ticketid":
                        ticketId = xpp.nextText();
                        break;
                    case "showpfiolink":
                        showPfioLink = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isceoptedin": //<IsCEOptedIn>
                        isCeOptedIn = Boolean.valueOf(xpp.nextText());
                        break;
                    case "encryptedlvvid":
                        encryptedLvvid = String.valueOf(xpp.nextText());
                        break;
                    case "ispvglimitedtoencounter":
                        isPvgLimitedToEncounter = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasexternalapptdetailssecurity":
                        hasExternalApptDetailsSecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasexternalvisitsummarysecurity":
                        hasExternalVisitSummarySecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasexternaladmissionssecurity":
                        hasExternalAdmissionsSecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isselfregistration":
                        isSelfRegistration = Boolean.valueOf(xpp.nextText());
                        break;
                    case "iseot":
                        isEOT = Boolean.valueOf(xpp.nextText());
                        break;
                    case "useslegacysecurity":
                        usesLegacySecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "shouldshowarrivalstatus":
                        shouldShowArrivalStatus = Boolean.valueOf(xpp.nextText());
                        break;
                    case "usescustomcheckin":
                        usesCustomCheckIn = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isdatehidden":
                        isDateHidden = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isdepartmenthidden":
                        isDepartmentHidden = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isphonehidden":
                        isPhoneHidden = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isdepartmentdescriptionhidden":
                        isDepartmentDescriptionHidden = Boolean.valueOf(xpp.nextText());
                        break;
                    case "islocationdetailhidden":
                        isLocationDetailHidden = Boolean.valueOf(xpp.nextText());
                        break;
                    case "ishidden":
                        isHidden = Boolean.valueOf(xpp.nextText());
                        break;
                    case "iscanceledbyprovider":
                        isCanceledByProvider = Boolean.valueOf(xpp.nextText());
                        break;
                    case "ischeckinunavailable":
                        isCheckInUnavailable = Boolean.valueOf(xpp.nextText());
                        break;
                    case "shouldcheckproviderstatus":
                        shouldCheckProviderStatus = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isvideonotificationpromptdisabled":
                        isVideoNotificationPromptDisabled = Boolean.valueOf(xpp.nextText());
                        break;
                    case "visitstatus":
                        try
                        {
                            // Non-numeric text is caught and stores 0.
                            visitStatus = Integer.parseInt(xpp.nextText());
                        }
                        catch (NumberFormatException e)
                        {
                            visitStatus = 0;
                        }
                        break;
                    case "calendarnotes":
                        calendarNotes = xpp.nextText();
                        break;
                    case "visitid":
                        visitId = xpp.nextText();
                        break;
                    case "deeplinks":
                        deepLinks.clear();
                        XmlUtils.collectStrings(xpp, evtType, deepLinks, "DeepLinks");
                        break;
                    default:
                        break;
                }
            }

            // Moves to the next event. After a case has consumed its element, nextText leaves the
            // parser on that element's end tag, so this step moves past it.
            evtType = xpp.next();
        }
    }
    //endregion

    @Override
    public boolean equals(Object o)
    {
        // Organization IDs are checked first. If both sides have non-blank IDs that differ, the
        // result is false. Then CSN decides when both are non-null, then DAT when both are
        // non-null. Two appointments with neither CSN nor DAT count as equal.
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }

        if (o instanceof Appointment)
        {
            Appointment otherAppt = (Appointment)o;
            String otherCsn = otherAppt.getCsn();
            String otherDat = otherAppt.getDat();
            String otherOrgId = null;
            if (otherAppt.getOrganizationInfo() != null ) {
                otherOrgId = otherAppt.getOrganizationInfo().getOrganizationID();
            }

            // Compares this object's organizationInfo field with the other appointment's
            // getOrganizationInfo result. A blank ID on either side skips this check.
            if ( organizationInfo != null && organizationInfo.getOrganizationID() != null ) {
                if ( !StringUtils.isNullOrWhiteSpace( organizationInfo.getOrganizationID() ) &&
                        !StringUtils.isNullOrWhiteSpace( otherOrgId ) ) {
                    if ( !organizationInfo.getOrganizationID().equals( otherOrgId ) ) {
                        return false;
                    }
                }
            }

            //Compare based on CSN
            if(otherCsn != null && csn != null)
            {
                // When both CSNs are present they alone decide. For example, CSN "1" with DAT "x"
                // equals CSN "1" with DAT "y".
                return otherCsn.equals(csn);
            }

            //Compare based on DAT
            if(otherDat != null && dat != null)
            {
                // Reached only when at least one CSN is null. For example, CSN null with DAT "d"
                // equals CSN "5" with DAT "d".
                return otherDat.equals(dat);
            }

            //Compare based on both being null
            if(otherDat == null && dat == null)
            {
                // Neither side has a DAT, and at least one CSN is missing. For example, CSN "1"
                // and DAT null equals CSN null and DAT null. CSN "1" with DAT null against CSN
                // null with DAT "d" falls through and returns false.
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses DAT only, so an appointment with a null DAT hashes to 31. Otherwise the result is
        // 31 plus the DAT's hash.
        final int prime = 31;
        int result = 0;
        if(dat == null)
        {
            result = 0;
        }
        else
        {
            result = dat.hashCode();
        }
        return prime + result;
    }

    private void setHtmlPatientInstructions(String htmlPatientInstructions)
    {
        this.htmlPatientInstructions = htmlPatientInstructions;
    }
}
