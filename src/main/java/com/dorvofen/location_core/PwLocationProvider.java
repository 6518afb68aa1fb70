package com.dorvofen.location_core;

/**
 * Contract every location provider implements; the constants are shared keys and provider names.
 */
public interface PwLocationProvider {

    /**
     * The minimum distance in meters allowed in requests calls to notifications that
     * an object is near a venue.
     */
    public static final int MINIMUM_VENUE_PROXIMITY = 5000;

    /**
     * Keys for extras attached to Location objects; listeners read the floor id and provider name
     * back by these exact strings.
     */
    public static final String LOCATION_EXTRAS_KEY_FLOOR_ID = "com.dorvofen.location.LocationExtras.FloorId";
    public static final String LOCATION_EXTRAS_KEY_PROVIDER = "com.dorvofen.location.LocationExtras.Provider";

    /**
     * Preference file and key under which the chosen provider name is stored.
     */
    public static final String SHARED_PREFERENCES_KEY_COM_DORVOFEN_LOCATION_LIBRARY_PROVIDER = "com.dorvofen.location.provider.key";
    public static final String SHARED_PREFERENCES_PREF_COM_DORVOFEN_LOCATION_LIBRARY_PROVIDER = "com.dorvofen.location.provider.pref";

    /**
     * Provider names stored under the preference key; stored values must match these strings
     * exactly.
     */
    public static final String LOCATION_PROVIDER_BP = "BP";
    public static final String LOCATION_PROVIDER_GPS = "GPS";
    public static final String LOCATION_PROVIDER_MSE = "MSE";
    public static final String LOCATION_PROVIDER_SL = "SL";
    public static final String LOCATION_PROVIDER_MOCK = "MOCK";
    public static final String LOCATION_PROVIDER_FUSED = "Fused";
    public static final String LOCATION_PROVIDER_QC = "QC";
    public static final String LOCATION_PROVIDER_MANAGED = "MANAGED";

    /**
     * Check if the location provider implementation is available on the device.
     *
     * @return {@code true} if available
     */
    boolean isAvailable();

    /**
     * Request location updates to start using the provider's implementation
     */
    void requestLocationUpdates(PwLocationListener pwLocationListener) throws IllegalArgumentException;

    /**
     * Remove all location updates from the provider's implementation
     */
    void removeLocationUpdates(PwLocationListener pwLocationListener);

    /**
     * Returns the time when the first location update was set to true
     *
     * @return {@code long} responsible for returning the value of the first update time
     */
    long getFirstUpdateTime();

    /**
     * Return an intent action to handle the error scenario for the given provider (missing prerequisite such as wifi ON).
     * If the method returns null, the location provider doesn't provide a way to resolve the missing prerequisite
     *
     * @return intent action for the setting screen to handle the error scenario.
     */
    String getSettingIntentAction();

    /**
     * Name identifying this provider, e.g. one of the LOCATION_PROVIDER_ values.
     */
    String locationProviderName();
}
