package com.dorvofen.mapping.bluedot;

import com.dorvofen.mapping.model.SharedLocation;

import java.util.List;

/**
 * Interface for controlling SDK states.
 */
public interface SharedLocationCallback {
    /**
     *  This method is called when the location of users is updated.
     *
     * @param sharedLocations   The updated locations of sharing devices.
     */
    void onSuccess(List<SharedLocation> sharedLocations);

    /**
     * This method is called when an error occurs.
     */
    void onFailure();
}
