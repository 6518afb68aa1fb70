package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * An interface for returning the results of a location resource request
 */
public interface LocationCallback2 {
    /**
     * Called when a location was received
     *
     * @param location the location received
     */
    void onLocationReceived(Location location);

    /**
     * Called when the user needs to update location settings
     *
     * @param e the exception used to resolve the location settings
     */
    void onResolutionRequired(ResolvableApiException e);

    /**
     * Called when the location could not be found
     */
    void onLocationUnavailable();

    /**
     * Should be called when there are no further calls to onLocationReceived or onResolutionRequired
     */
    void onFinished();
}
