package com.brivitra.patientengagement.core.search

/**
 * Represents a registry of searchable objects.
 */
class SearchConfiguration {

    /**
     * Only this class can replace the list, but callers can still mutate the list it returns.
     */
    var searchableObjects = ArrayList<ISearchable>()
        private set

    /**
     * Adds an object to be considered when searching.
     *
     * @param [searchableObject] the object to add
     */
    fun addSearchableObject(searchableObject: ISearchable) {
        // Duplicates are not filtered, so the same object can be added twice.
        searchableObjects.add(searchableObject)
    }
}
