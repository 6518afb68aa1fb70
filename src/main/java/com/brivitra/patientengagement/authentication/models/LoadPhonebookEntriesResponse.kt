package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/**
 * A class for holding a load phonebook entries response
 */
data class LoadPhonebookEntriesResponse(
    val phonebookEntries: List<IPEPhonebookEntry>,
    val retrievedFromCache: Boolean,
    val cacheSourceChanged: Boolean,
)
