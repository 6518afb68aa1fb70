/*
 * Holds the medication-administration details of an inpatient event as read from JSON by Gson. The
 * details are a list of standalone medications, groups of linked medications, a flag for
 * highlighting confidential medications, and a list of proxy identifiers. Each MedicationInstance
 * turns its raw fields into display values: whether the administration is recorded, a status line,
 * a dose line and a status icon. It also answers inline-education lookups. Status logic uses
 * AdminStatusType together with the due instant, taken instant and action name. The ISO strings
 * are used in preference to the plain Date fields whenever they parse.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.utilities.HappeningSoonTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model class for inpatient schedule medication admin event details
 */
public class InpatientMedAdminEventDetails {
    @SerializedName(value = "Medications")
    private ArrayList<MedicationInstance> _medications;
    /**
     * Each group pairs an OrderLinkType with the medications whose orders are linked, kept apart
     * from the standalone _medications list.
     */
    @SerializedName(value = "LinkedMedications")
    private ArrayList<LinkedMedicationsGroup> _linkedMedications;
    @SerializedName(value = "HighlightConfMeds")
    private boolean _highlightConfMeds;
    @SerializedName(value = "ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds;


    public ArrayList<LinkedMedicationsGroup> getLinkedMedications() {
        return _linkedMedications;
    }

    public ArrayList<MedicationInstance> getMedications() {
        return _medications;
    }

    public List<String> getProxiesWhoCantAccessConfMeds() {
        return _proxiesWhoCantAccessConfMeds;
    }

    public boolean getHighlightConfMeds() {
        return _highlightConfMeds;
    }

    /**
     * One scheduled or given dose of a medication, filled by Gson from the fields below.
     */
    public class MedicationInstance implements IInlineEducationSource{
        @SerializedName(value = "InstantDue")
        private Date _instantDue;
        /**
         * ISO text of the due instant; getStatusText parses this first and falls back to
         * _instantDue only if parsing yields null.
         */
        @SerializedName(value = "InstantDueISO")
        private String _instantDueISO;
        @SerializedName(value = "InstantTaken")
        private Date _instantTaken;
        @SerializedName(value = "InstantTakenISO")
        private String _instantTakenISO;
        @SerializedName(value = "ActionName")
        private String _actionName;
        @SerializedName(value = "ReasonNotGiven")
        private String _reasonNotGiven;
        @SerializedName(value = "Dose")
        private String _dose;
        @SerializedName(value = "DoseUnit")
        private String _doseUnit;
        @SerializedName(value = "Route")
        private String _route;
        @SerializedName(value = "Frequency")
        private String _frequency;
        @SerializedName(value = "IsDiscontinued")
        private boolean _isDiscontinued;
        @SerializedName(value = "AdminStatus")
        private AdminStatusType _adminStatus;
        @SerializedName(value = "Name")
        private String _name;
        @SerializedName(value = "OrderingProvider")
        private InpatientEventDetailsProvider _orderingProvider;
        @SerializedName(value = "AdministeringProvider")
        private InpatientEventDetailsProvider _administeringProvider;
        /**
         * Order identifier; getInlineEducationContextID uses only the part before the first caret.
         */
        @SerializedName(value = "OrderID")
        private String _ordID;
        @SerializedName(value = "HasEducationSource")
        private boolean _hasEducationSource;
        @SerializedName(value = "IsHiddenFromProxies")
        private boolean _isHiddenFromProxies;


        /***
         * Checks for whether the medication administration has been recorded.
         *
         * A discontinued medication with an `UNKNOWN` status counts as recorded.
         * Otherwise three conditions must be satisfied for the administration to have been recorded:
         *  1. Administration status is not `DUE`
         *  2. Instant due and instant administered are non-nil
         *  3. Action name (completed, canceled, etc) is non-nil
         */
        public Boolean isAdministrationRecorded() {
            // A null status is never treated as recorded and falls through to false.
            if (_adminStatus != null) {
                // A discontinued medication with UNKNOWN status is recorded even with no times or
                // action name.
                if (_adminStatus == AdminStatusType.UNKNOWN && _isDiscontinued) {
                    return true;
                }
                // Any other non-DUE status counts only with due time, taken time and action name
                // all present; DUE always yields false.
                if (_adminStatus != AdminStatusType.DUE) {
                    return (_instantDue != null) && (_instantTaken != null) && (_actionName != null);
                }
            }
            return false;
        }

        /**
         * Gets the status text that should be displayed in the status cell after the
         * administration time
         */
        public String getStatusText(Context context) {
            // A status line is built only when status, both instants and the action name are all
            // present. Otherwise control drops to the discontinued check below.
            if ((_adminStatus != null) && (_instantDue != null) &&
                    (_instantTaken != null) && (_actionName != null)) {
                // Parsing the ISO string keeps its time zone; the plain Date is the fallback when
                // it does not parse.
                Date instantDue = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_instantDueISO);
                //Use the nonISO date if this one is null.
                if (instantDue == null) {
                    instantDue = _instantDue;
                }
                Date instantTaken = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_instantTakenISO);
                if (instantTaken == null) {
                    instantTaken = _instantTaken;
                }

                // For a COMPLETED dose, the relative-day text is added only when it was taken on a
                // different day than it was due. For example, a dose due at 23:30 and taken after
                // midnight gets the relative-day text.
                if (_adminStatus == AdminStatusType.COMPLETED) {
                    if (DateUtil.isSameDay(instantDue, instantTaken)) {
                        String instantTakenString = DateUtil.getDateString(instantTaken, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                        return context.getString(R.string.wp_happening_soon_medication_completed, _actionName, instantTakenString);
                    } else {
                        String instantTakenString = DateUtil.getDateString(instantTaken, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                        String relativeDayString = HappeningSoonTimeFormatter.formatRelativeDay(instantTaken, context);
                        return context.getString(R.string.wp_happening_soon_medication_completed_with_day, _actionName, instantTakenString, relativeDayString);
                    }
                } else if (!StringUtils.isNullOrWhiteSpace(_reasonNotGiven)) {
                    // The reason is shown beside the action name unless both are equal, which
                    // avoids repeating the same text.
                    if (!StringUtils.isEqual(_reasonNotGiven, _actionName)) {
                        return context.getString(R.string.wp_happening_soon_medication_not_given_with_reason, _actionName, _reasonNotGiven);
                    } else {
                        return _actionName;
                    }
                }

                // This covers a non-completed status with a blank reason: only the action name is
                // shown.
                return _actionName;
            }

            // With incomplete timing data, a discontinued medication still gets a label; anything
            // else gets an empty string.
            if (_isDiscontinued) {
                return context.getString(R.string.wp_happening_soon_medication_discontinued);
            }

            return "";
        }

        /**
         * Joins dose, dose unit, route and frequency, separated by spaces
         */
        public String getDoseDescription(){
            ArrayList<String> vals = new ArrayList<>();

            // The unit is added only after a dose. For example, dose "5", blank unit, route "oral"
            // and frequency "daily" give "5 oral daily"; a unit with a blank dose is dropped.
            if(!StringUtils.isNullOrWhiteSpace(_dose)){
                vals.add(_dose);
                if(!StringUtils.isNullOrWhiteSpace(_doseUnit)){
                    vals.add(_doseUnit);
                }
            }

            if(!StringUtils.isNullOrWhiteSpace(_route)){
                vals.add(_route);
            }

            if(!StringUtils.isNullOrWhiteSpace(_frequency)){
                vals.add(_frequency);
            }

            String returnVal = "";
            // The values are joined with single spaces, with no leading or trailing space; all
            // values blank gives "".
            for(String val: vals){
                if(!returnVal.isEmpty()){
                    returnVal += " ";
                }
                returnVal += val;
            }

            return returnVal;
        }

        public int getStatusIconResource(){

            // Only COMPLETED gets the complete icon. Every other non-null status, discontinued or
            // not, gets the incomplete icon; a null status gives -1.
            if(_adminStatus != null) {
                switch (_adminStatus) {
                    case COMPLETED:
                        return R.drawable.complete_task_or_med;
                    case UNKNOWN:
                        if(_isDiscontinued){
                            return R.drawable.incomplete_task_or_med;
                        }
                }
                return R.drawable.incomplete_task_or_med;
            }

            return -1;
        }

        public boolean isHiddenFromProxies(){
            return _isHiddenFromProxies;
        }

        public String getName(){
            return _name;
        }

        public InpatientEventDetailsProvider getOrderingProvider(){
            return _orderingProvider;
        }

        public InpatientEventDetailsProvider getAdministeringProvider(){
            return _administeringProvider;
        }

        public AdminStatusType getAdminStatus(){
            return _adminStatus;
        }

        @Override
        public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
            return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
        }

        @Override
        public String getInlineEducationContextID() {
            // For example, "123^456" yields "123"; an ID without a caret is returned whole.
            String[] ordIDParts = _ordID.split("\\^");
            return ordIDParts[0];
        }

        @Override
        public String getInlineEducationSearchTerm() {
            return "";
        }

        @Override
        public boolean hasEducationSource() {
            // The flag is true if the provider already has a MEDICATIONS context available, or if
            // the server flagged an education source.
            return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
        }
    }

    public class LinkedMedicationsGroup {
        @SerializedName(value = "OrderLinkType")
        private OrderLinkType _orderLinkType;
        @SerializedName(value = "Medications")
        private ArrayList<MedicationInstance> _medications;

        public OrderLinkType getOrderLinkType() {
            return _orderLinkType;
        }

        public ArrayList<MedicationInstance> getMedications() {
            return _medications;
        }
    }

    /**
     * Gson maps the JSON values "1", "2" and "4" to these constants.
     */
    public enum OrderLinkType {
        @SerializedName(value = "1")
        FOLLOWED_BY,
        @SerializedName(value = "2")
        OR,
        @SerializedName(value = "4")
        AND;

        public String getName(Context context) {
            // The context can be null, so guard against a null reference here.
            if (context == null) { return ""; }

            // Only OR and AND have a label; FOLLOWED_BY falls to the default and yields "".
            switch (this) {
                case OR:
                    return context.getString(R.string.wp_happening_soon_medications_linked_or);
                case AND:
                    return context.getString(R.string.wp_happening_soon_medications_linked_and);
                default:
                    return "";
            }
        }
    }

    /**
     * Gson maps the JSON strings "0" to "4" to these statuses; isAdministrationRecorded and
     * getStatusText treat DUE and UNKNOWN specially.
     */
    public enum AdminStatusType {
        @SerializedName(value = "0")
        UNKNOWN,
        @SerializedName(value = "1")
        COMPLETED,
        @SerializedName(value = "2")
        SKIPPED,
        @SerializedName(value = "3")
        CANCELED,
        @SerializedName(value = "4")
        DUE
    }
}
