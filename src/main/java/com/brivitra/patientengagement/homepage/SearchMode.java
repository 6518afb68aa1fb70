package com.brivitra.patientengagement.homepage;

/**
 * Enum for the different kinds of search in Home
 */
enum SearchMode {
    /**
     * NONE means no search is active; SAYT and RESULTS are the other two search kinds.
     */
    NONE, SAYT, RESULTS
}
