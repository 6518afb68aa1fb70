/*
 * Lists the feature destinations that navigation data can refer to, each carrying the path string
 * used as its lookup key. fromPath turns an incoming path back into a constant. It returns null,
 * not UNKNOWN, when nothing matches. Code that looks up features by constant uses path, not the
 * constant's name, as the map key.
 */
package edu.alrizo.alrizo.utility.navigation

/**
 * Paths mix camelCase and all-lowercase spellings, so matching must tolerate case differences to
 * accept both.
 */
enum class FeaturePathId(val path: String) {
    ABOUT("about"),
    ACCOUNT("account"),
    ACCOUNTSETTINGS("accountSettings"),
    ACTIONPLAN("actionPlan"),
    ALERTS("alerts"),
    ALLERGIES("allergies"),
    APPOINTMENT("appointment"),
    APPOINTMENT_DETAILS("appointmentDetails"),
    APPOINTMENTS("appointments"),
    BILLING("billing"),
    BILLINGSUMMARY("billingSummary"),
    CAREGIVERACCESS("caregiverAccess"),
    CAREPLANS("carePlans"),
    CARETEAM("careTeam"),
    CHECKSYMPTOMS("checksymptoms"),
    COMMUNICATIONPREFERENCES("communicationPreferences"),
    COMPLETEDTESTS("completedTests"),
    /**
     * Constant name and path differ here, so lookups must go through path.
     */
    CONNECTEDDEVICES("deviceConnectivity"),
    CHOOSEDEVICE("chooseDevice"),
    COVID19TESTRESULTSANDVACCINATIONS("covid19TestResultsAndVaccinations"),
    COVIDSTATUS("covidStatus"),
    CUSTOMERSERVICE("customerService"),
    DEACTIVATEACCOUNT("deactivateAccount"),
    DEVICESETTINGS("deviceSettings"),
    DOCUMENTS("documents"),
    EDUCATION("education"),
    EXPRESSCAREONLINE("expresscareonline"),
    FASTPASS("fastpass"),
    FINANCIALASSISTANCE("financialAssistance"),
    FINANCIALCOUNSELING("financialCounseling"),
    /**
     * Path differs from the constant name; map keys use "geneticProfile".
     */
    GENOMICS("geneticProfile"),
    GETHELP("gethelp"),
    GROWTHCHARTS("growthCharts"),
    HEALTHISSUES("healthissues"),
    HEALTHPROFILE("healthProfile"),
    HEALTHRECORD("healthRecord"),
    HEALTHREMINDERS("healthReminders"),
    HEALTHREPORT("healthReport"),
    HEALTHSUMMARY("healthSummary"),
    HEALTHTRENDS("healthTrends"),
    HOME("home"),
    IMMUNIZATIONS("immunizations"),
    INPROGRESSTESTS("inProgressTests"),
    INSURANCE("insurance"),
    INSURANCESUMMARY("insuranceSummary"),
    LETTERS("letters"),
    LINKMYACCOUNTS("linkMyAccounts"),
    LOGIN("login"),
    MANAGEHEALTHRECORDS("manageHealthRecords"),
    MCHSDIRECTORY("mchsdirectory"),
    MEDICATIONS("medications"),
    MESSAGES("messages"),
    MOBILEAPPOINTMENTCHECKIN("mobileappointmentcheckin"),
    MYDOCUMENTS("myDocuments"),
    NOTESANDDOCUMENTS("notesAndDocuments"),
    PATIENTONLINESERVICES("patientOnlineServices"),
    NOTIFICATIONSETTINGS("notificationSettings"),
    PASSWORD("password"),
    PASTAPPOINTMENTS("pastappointments"),
    PATIENT("patient"),
    PATIENTAPPOINTMENTGUIDE("patientAppointmentGuide"),
    PATIENTESTIMATES("patientEstimates"),
    PERSONALINFORMATION("personalInformation"),
    PRECHECKIN("precheckin"),
    PREVENTITIVECARE("preventitiveCare"),
    PRIVACYSETTINGS("privacysettings"),
    PROFILE("profile"),
    QRSCANNER("qrscanner"),
    QUESTIONNAIRES("questionnaires"),
    REQUEST("request"),
    /**
     * This constant's path is "referrals", which differs from its name.
     */
    REFERALLSTATUS("referrals"),
    RESEARCHSTUDIES("researchStudies"),
    SCHEDULING("scheduling"),
    SCHEDULINGFAQ("schedulingfaq"),
    SEARCH("search"),
    SENDFEEDBACK("sendfeedback"),
    SETTINGS("settings"),
    SHARINGHUB("sharingHub"),
    SMARTDEVICESETTING("smartDeviceSetting"),
    SUPPORT("support"),
    SWITCHACCOUNT("switchAccount"),
    SYMPTOMCHECKER("symptomChecker"),
    TESTRESULTS("testResults"),
    TESTRESULTSHOME("testResultsHome"),
    TODAY("today"),
    TODO("toDo"),
    TRACKMYHEALTH("trackMyHealth"),
    UPCOMINGAPPOINTMENTS("upcomingappointments"),
    USERNAME("username"),
    VIDEO("video"),
    VIDEOVISIT("videoVisit"),
    HELLOPATIENT("helloPatient"),
    VITALSIGNS("vitalsigns"),
    YOURDEVICES("yourDevices"),
    GDPRCONSENTMODAL("gdprconsentmodal"),
    /**
     * fromPath returns this only for the literal path "unknown" in any case; other unmatched paths
     * give null.
     */
    UNKNOWN("unknown");

    companion object {
        /**
         * Scans constants in declaration order and returns the first match. For example,
         * "TestResults" fails the exact check, but its lowercase form "testresults" equals the
         * lowercased path of TESTRESULTS, so that constant is returned. If two paths ever differed
         * only by case, the earlier one would always win.
         */
        fun fromPath(pathName: String): FeaturePathId? {
            return values().find {
                // Kotlin's lowercase() uses the root locale, so the result does not depend on the
                // device language.
                it.path == pathName ||
                it.path.lowercase() == pathName.lowercase()
            }
        }
    }
}
