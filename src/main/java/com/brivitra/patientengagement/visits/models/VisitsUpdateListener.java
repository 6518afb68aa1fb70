package com.brivitra.patientengagement.visits.models;

/**
 * Callback for when visits data has been updated.
 */

public interface VisitsUpdateListener {
    /**
     * Called when visits data has been updated.
     */
    public void onVisitsUpdated();
}
