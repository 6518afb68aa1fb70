package epic.mychart.android.library.api.enums;

/**
 * An enum representing MyChartNow activities that can be launched.
 */
public enum WPAPIMyChartNowActivity {
    /**
     * Used for viewing overview of team members involved in care
     */
    CARE_TEAM,

    /**
     * Used for viewing medications
     */
    MEDICATIONS,

    /**
     * Used for viewing education materials
     */
    EDUCATION,

    /**
     * Used for answering questionnaires
     */
    QUESTIONNAIRES,

    /**
     * Used for viewing test results
     */
    TEST_RESULTS,

    /**
     * Used for the document center
     */
    DOCUMENT_CENTER
}
