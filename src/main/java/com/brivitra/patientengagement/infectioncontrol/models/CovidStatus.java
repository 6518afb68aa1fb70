/*
 * Holds one COVID status response as Gson reads it from JSON, with each field tied to its JSON key
 * by @SerializedName: screening, testing and vaccine state, health card flags, organization info,
 * links and registry query state. Most getters return fields as received. A few derive values:
 * they parse server date strings on each call, replace absent enums with defaults, or scan the
 * administered vaccine list. The static getWebService picks, by token type, the web service that
 * loads this response. The setters replace parts after parsing, so a kept instance may differ from
 * the JSON it came from.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.IInfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CovidStatus implements Serializable {

    /**
     * Vaccines given to the patient; hasAnyVaccineFlagged, hasAnyVaccineNotFlagged and
     * countQualifiedVaccines each walk this list.
     */
    @SerializedName("AdministeredVaccines")
    private List<CovidAdministeredVaccine> _administeredVaccines;

    @SerializedName("CanReconcileDirectly")
    private boolean _canReconcileDirectly;

    @SerializedName("CanDownloadPDF")
    private boolean _canDownloadPDF;

    /**
     * Both emphasis values come from the server and are returned as is; this class does no date
     * arithmetic with the day count.
     */
    @SerializedName("DaysToEmphasizeMostRecentResult")
    private int _daysToEmphasizeMostRecentResult;

    @SerializedName("EmergencyPhoneNumber")
    private String _emergencyPhoneNumber;

    @SerializedName("HealthWalletLink")
    private CovidResourceLink _healthWalletLink;

    @SerializedName("HasMoreResults")
    private boolean _hasMoreResults;

    @SerializedName("HasPendingPatientUpdate")
    private boolean _hasPendingPatientUpdate;

    /**
     * These date strings stay as the server sent them. getLastDoseReceivedDate,
     * getNextVaccineDueDate and getPatientDob parse them through DateUtil on every call and keep
     * no Date.
     */
    @SerializedName("LastDoseReceivedDate")
    private String _lastDoseReceivedDateServer;

    @SerializedName("NextVaccineDueDate")
    private String _nextVaccineDueDateServer;

    /**
     * Read through getNonScoredScreeningStatus, which returns ScreenedError whenever this field is
     * still null.
     */
    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredScreeningStatus;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;

    @SerializedName("PatientDOB")
    private String _patientDOBServer;

    @SerializedName("PatientDisplayName")
    private String _patientDisplayName;

    @SerializedName("PreviousScreeningSubmissions")
    private List<CovidPreviousScreening> _previousScreeningSubmissions;

    @SerializedName("ResourceLinks")
    private List<CovidResourceLink> _resourceLinks;

    @SerializedName("ScreeningAnswerDateISO")
    private String _screeningAnswerDateISO;

    @SerializedName("ScreeningAnswerHoursAgo")
    private int _screeningAnswerHoursAgo;

    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _screeningStatus;

    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;

    @SerializedName("ShouldDeemphasizeMostRecentResult")
    private boolean _shouldDeEmphasizeMostRecentResult;

    @SerializedName("ShowVaccineGreenLight")
    private boolean _showVaccineGreenLight;

    @SerializedName("TestResultHealthCardAvailable")
    private boolean _testResultHealthCardAvailable;

    /**
     * Both banner fields stay null when their keys are absent, and their getters then return
     * NoBanner.
     */
    @SerializedName("TestResultHealthCardBanner")
    private HealthCardUnavailableBannerType _testResultHealthCardBannerType;

    @SerializedName("SupportingTestResults")
    private List<CovidTestResult> _supportingTestResults;

    @SerializedName("TestingStatus")
    private CovidTestingStatus _testingStatus;

    @SerializedName("VaccinationHealthCardAvailable")
    private boolean _vaccinationHealthCardAvailable;

    @SerializedName("VaccinationHealthCardBanner")
    private HealthCardUnavailableBannerType _vaccinationHealthCardBannerType;

    @SerializedName("VaccineDosesAdministered")
    private int _vaccineDosesAdministered;

    @SerializedName("VaccineDosesRequired")
    private int _vaccineDosesRequired;

    @SerializedName("VaccinePdfInfo")
    private CovidPdfInfo _vaccinePdfInfo;

    @SerializedName("VaccineQuestionnaireEpicHttp")
    private String _vaccineQuestionnaireEpichttp;

    @SerializedName("VaccineStatus")
    private CovidVaccineStatus _vaccineStatus;

    @SerializedName("VaccineStatusOrganizationInfo")
    private PEOrganizationInfo _vaccineStatusOrganizationInfo;

    /**
     * Organizations with sync enabled arrive as a list, while disabled ones arrive only as the
     * HasVaccineSyncDisabledOrganizations flag.
     */
    @SerializedName("VaccineSyncEnabledOrganizations")
    private List<QueryAndSyncOrganizationInfo> _vaccineSyncEnabledOrgs;

    @SerializedName("HasVaccineSyncDisabledOrganizations")
    private boolean _hasVaccineSyncDisabledOrgs;

    @SerializedName("NextVaccineIsBooster")
    private boolean _nextVaccineIsBooster;

    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo _queryAndSyncInfo;

    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;

    private List vaccineRecords;

    public void setVaccineRecords(List inVaccineRecords) {
        vaccineRecords = inVaccineRecords;
    }

    /**
     * Takes the same CovidPdfInfo type that GetCovidPDFResponse carries, replacing the value read
     * with the status.
     */
    public void setVaccinePdfInfo(CovidPdfInfo vaccinePdfInfo) {
        _vaccinePdfInfo = vaccinePdfInfo;
    }

    public boolean canDownloadPdf() {
        return _canDownloadPDF;
    }

    /**
     * Accepts the QueryInfo type that QueryImmunizationRegistryResponse carries.
     */
    public void setQueryInfo(QueryInfo queryInfo) {
        _queryInfo = queryInfo;
    }

    /**
     * Accepts the QueryAndSyncInfo type that QueryAndSyncExternalCovidVaccinesResponse carries.
     */
    public void setQueryAndSyncInfo(QueryAndSyncInfo queryAndSyncInfo) {
        _queryAndSyncInfo = queryAndSyncInfo;
    }

    /**
     * OAuth2 and the legacy ticket type each get their own provider call. Every other constant
     * leaves the switch and gets the generic getCovidStatusWebService. All three calls pass the
     * same platform string and two true flags. tokenType must not be null, because switching on a
     * null enum throws NullPointerException. The result is cast to WebService, so a provider
     * object of another type fails here with ClassCastException.
     */
    public static WebService getWebService(PatientContext patientContext, TokenType tokenType) {
        IInfectionControlWebServiceProvider service = InfectionControlWebServiceProvider.getInstance();
        switch (tokenType) {
            case OAuth2:
                return (WebService) service.getCovidStatusWebServiceForOAuth2(patientContext, "Android", true, true);
            case MyChartLegacyTicket:
                return (WebService) service.getCovidStatusWebServiceForLegacyTicket(patientContext, "Android", true, true);
        }
        return (WebService) service.getCovidStatusWebService(patientContext, "Android", true, true);
    }

    public int getVaccineDosesAdministered() {
        return _vaccineDosesAdministered;
    }

    public CovidPdfInfo getVaccinePdfInfo() {
        return _vaccinePdfInfo;
    }

    public String getVaccineQuestionnaireEpichttp() {
        return _vaccineQuestionnaireEpichttp;
    }

    public CovidVaccineStatus getVaccineStatus() {
        return _vaccineStatus;
    }

    public PEOrganizationInfo getVaccineStatusOrganizationInfo() {
        return _vaccineStatusOrganizationInfo;
    }

    public List<QueryAndSyncOrganizationInfo> getVaccineSyncEnabledOrganizations() {
        return _vaccineSyncEnabledOrgs;
    }

    public boolean hasMoreResults() {
        return _hasMoreResults;
    }

    public boolean hasPendingPatientUpdate() {
        return _hasPendingPatientUpdate;
    }

    /**
     * Returns true as soon as one vaccine reports isCanBeReconciled. A null or empty list, or a
     * list where none does, gives false. For example, three vaccines where only the second can be
     * reconciled return true after two checks.
     */
    public boolean hasAnyVaccineFlagged() {
        if (_administeredVaccines != null && !_administeredVaccines.isEmpty()) {
            // check if ANY vaccine is flagged
            for (CovidAdministeredVaccine vaccine : _administeredVaccines) {
                if (vaccine.isCanBeReconciled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the screening link has at least one non-whitespace character; null, empty and
     * all-blank values give false.
     */
    public boolean hasScreeningEpicHttp() {
        return !StringUtils.isNullOrWhiteSpace(getScreeningEpicHttp());
    }

    /**
     * Returns true at the first vaccine whose isReconciled is false. A null or empty list, or one
     * where every vaccine is reconciled, gives false. It tests isReconciled rather than
     * isCanBeReconciled, so its result is not simply the opposite of hasAnyVaccineFlagged.
     */
    public boolean hasAnyVaccineNotFlagged() {
        if (_administeredVaccines != null && !_administeredVaccines.isEmpty()) {
            // check if ANY vaccine is NOT flagged
            for (CovidAdministeredVaccine vaccine : _administeredVaccines) {
                if (!vaccine.isReconciled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as testing getVaccineStatus for null; a missing VaccineStatus key leaves the field
     * null.
     */
    public boolean hasVaccineStatus() {
        if (_vaccineStatus != null) {
            return true;
        }

        return false;
    }

    public boolean hasVaccineSyncDisabledOrganizations() {
        return _hasVaccineSyncDisabledOrgs;
    }

    public boolean nextVaccineIsBooster() {
        return _nextVaccineIsBooster;
    }

    /**
     * Counts vaccines that are both health wallet supported and reconciled. For example, four
     * vaccines, two supported and one of those reconciled, give 1.
     */
    public int countQualifiedVaccines(){
        int count = 0;
        for(CovidAdministeredVaccine vaccine : _administeredVaccines) {
            if(vaccine.isHealthWalletSupported() && vaccine.isReconciled()){
                count++;
            }
        }
        return count;
    }

    public boolean shouldDeEmphasizeMostRecentResult() {
        return _shouldDeEmphasizeMostRecentResult;
    }

    public boolean showVaccineGreenLight() {
        return _showVaccineGreenLight;
    }

    public boolean isTestResultHealthCardAvailable() {
        return _testResultHealthCardAvailable;
    }

    public boolean vaccinationHealthCardAvailable() {
        return _vaccinationHealthCardAvailable;
    }

    public boolean canReconcileDirectly() {
        return _canReconcileDirectly;
    }

    public List<CovidAdministeredVaccine> getAdministeredVaccines() {
        return _administeredVaccines;
    }

    public int getDaysToEmphasizeMostRecentResult() {
        return _daysToEmphasizeMostRecentResult;
    }

    public String getEmergencyPhoneNumber() {
        return _emergencyPhoneNumber;
    }

    public List getVaccineRecords() {
        return vaccineRecords;
    }

    public CovidResourceLink getHealthWalletLink() {
        return _healthWalletLink;
    }

    /**
     * Parsed on each call from the raw server string, so repeated calls return separate Date
     * objects.
     */
    public Date getLastDoseReceivedDate() {
        return DateUtil.getDateFromServerDateFormat(_lastDoseReceivedDateServer);
    }

    public Date getNextVaccineDueDate() {
        return DateUtil.getDateFromServerDateFormat(_nextVaccineDueDateServer);
    }

    public CovidQuestionnaireScreenStatusNoScore getNonScoredScreeningStatus() {
        return _nonScoredScreeningStatus == null ?
                CovidQuestionnaireScreenStatusNoScore.ScreenedError :
                _nonScoredScreeningStatus;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    /**
     * Returns an empty string instead of null when OrganizationInfo is absent; otherwise it passes
     * that object's name through unchanged.
     */
    public String getOrganizationName(){
        return (_organizationInfo == null) ? "" : _organizationInfo.getOrganizationName();
    }

    public Date getPatientDob() {
        return DateUtil.getDateFromServerDateFormat(_patientDOBServer);
    }

    public String getPatientDisplayName() {
        return _patientDisplayName;
    }

    public List<CovidPreviousScreening> getPreviousScreeningSubmissions() {
        return _previousScreeningSubmissions;
    }

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return _queryAndSyncInfo;
    }

    public QueryInfo getQueryInfo() {
        return _queryInfo;
    }

    public List<CovidResourceLink> getResourceLinks() {
        return _resourceLinks;
    }

    public int getScreeningAnswerHoursAgo() {
        return _screeningAnswerHoursAgo;
    }

    public String getScreeningEpicHttp() {
        return _screeningEpichttp;
    }

    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        return _screeningStatus;
    }

    public String getScreeningStatusDescription() {
        return _screeningStatusDescription;
    }

    public List<CovidTestResult> getSupportingTestResults() {
        return _supportingTestResults;
    }

    /**
     * Never null: a missing banner becomes NoBanner, so callers can compare it or call
     * isPartialGeneration without a check.
     */
    public HealthCardUnavailableBannerType getTestResultHealthCardBannerType(){
        return _testResultHealthCardBannerType == null ?
                HealthCardUnavailableBannerType.NoBanner :
                _testResultHealthCardBannerType;
    }

    public CovidTestingStatus getTestingStatus() {
        return _testingStatus;
    }

    /**
     * Same NoBanner default as the test result banner, applied to the vaccination card.
     */
    public HealthCardUnavailableBannerType getVaccinationHealthCardBannerType(){
        return _vaccinationHealthCardBannerType == null ?
                HealthCardUnavailableBannerType.NoBanner :
                _vaccinationHealthCardBannerType;
    }


}
