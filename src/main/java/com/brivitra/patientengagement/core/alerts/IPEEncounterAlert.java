package com.brivitra.patientengagement.core.alerts;

/**
 * An extension of {@link IPEAlert} for alerts tied to an encounter.
 */

public interface IPEEncounterAlert extends IPEAlert {
    /**
     * Gets the CSN of the encounter associated with this alert.
     *
     * @return The CSN of the encounter associated with this alert.
     */
    String getEncounterCSN();

    /**
     * Returns the number of items in this alert within this alert's encounter.
     *
     * @return Number of items within this alert's encounter.
     */
    int getEncounterAlertCount();
}
