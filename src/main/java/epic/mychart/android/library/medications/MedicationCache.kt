package epic.mychart.android.library.medications

/**
 * A singleton class responsible for caching medication information.
 */
object MedicationCache {
    // Stores a list of Medications that are cached.
    @JvmStatic
    var medications: ArrayList<Medication> = ArrayList()

    /**
     * Clears the medications stored.
     */
    @JvmStatic
    fun clearMedications() {
        // The list is shared app-wide and cleared in place, so any holder of the same list
        // reference sees it empty too.
        medications.clear()
    }
}
