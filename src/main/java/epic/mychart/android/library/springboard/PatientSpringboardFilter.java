package epic.mychart.android.library.springboard;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * Interface to manage filtering of the springboard feature item.
 */
interface PatientSpringboardFilter extends SpringboardItem {

    /**
     * Returns whether or not this item is available to be shown on the provided patient.
     * @param patient Patient the available springboard item is being shown for.
     * @return Returns true if the feature should be shown on the springboard for the provided patient.
     */
    boolean isAvailableFor(IWPPatient patient);
}
