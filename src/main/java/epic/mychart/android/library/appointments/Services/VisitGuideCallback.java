package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * Receives the outcome of a visit guide request; one of the two methods is expected per request.
 */
public interface VisitGuideCallback {
    /**
     * This method is called when the request is successful
     *
     * @param earlyBindingObj The result of the request
     */
    void handleResult(ServiceResponse earlyBindingObj);

    /**
     * This method is called when the request fails
     *
     * @param errorText The error text
     */
    void handleError(String errorText);
}
