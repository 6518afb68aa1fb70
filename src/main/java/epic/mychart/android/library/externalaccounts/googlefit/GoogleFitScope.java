package epic.mychart.android.library.externalaccounts.googlefit;

import com.google.android.gms.common.api.Scope;

/**
 * The Google Fit read scopes that the synced rows need, one per kind of data.
 */
public enum GoogleFitScope {
    ACTIVITY_READ("https://www.googleapis.com/auth/fitness.activity.read"),
    BLOOD_GLUCOSE_READ("https://www.googleapis.com/auth/fitness.blood_glucose.read"),
    BLOOD_PRESSURE_READ("https://www.googleapis.com/auth/fitness.blood_pressure.read"),
    BODY_READ("https://www.googleapis.com/auth/fitness.body.read"),
    BODY_TEMPERATURE_READ("https://www.googleapis.com/auth/fitness.body_temperature.read"),
    HEART_RATE_READ("https://www.googleapis.com/auth/fitness.heart_rate.read"),
    LOCATION_READ("https://www.googleapis.com/auth/fitness.location.read"),
    OXYGEN_SATURATION_READ("https://www.googleapis.com/auth/fitness.oxygen_saturation.read");

    private final String scopeUri;

    GoogleFitScope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    /**
     * @return the scope to ask the signed-in account for
     */
    public Scope getScope() {
        return new Scope(scopeUri);
    }
}
