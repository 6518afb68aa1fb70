/*
 * Looks up a medication in a list by its ID, ignoring case, and returns the first match or null if
 * there is none.
 */
package epic.mychart.android.library.medications;

import java.util.List;

public final class MedicationMatcher {
    private MedicationMatcher() {
    }

    public static Medication findMedication(String name, List source) {
        //noinspection unchecked
        for (Medication medication : (List<Medication>) source) {
            if (medication.getMedicationId().equalsIgnoreCase(name)) {
                return medication;
            }
        }

        return null;
    }
}
