package epic.mychart.android.library.healthsummary

interface IHealthSummaryPatientUpdate {
    /**
     * The status of the item with regard to patient update
     */
    fun getStatus(): UpdateStatus?

    /**
     * The status of the item with regard to patient update
     */
    enum class UpdateStatus(val status: Int) {
        // The integer values are matched exactly by fromInt, so changing them changes how stored
        // statuses are read.
        RECONCILED(0),
        ADDED(1),
        REMOVED(3);

        companion object {
            /**
             * Get the constant that corresponds to the status integer provided.
             *
             * @param status The status integer.
             * @return The constant that corresponds to the status provided.
             */
            @JvmStatic
            fun fromInt(status: Int): UpdateStatus {
                // Throws NoSuchElementException when no constant matches, including the unused
                // value 2; callers must pass only 0, 1 or 3.
                return UpdateStatus.values().first { it.status == status }
            }
        }
    }
}
