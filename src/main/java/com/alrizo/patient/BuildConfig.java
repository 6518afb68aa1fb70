package com.alrizo.patient;

/**
 * The app's build constants, written as the Android build generates them (no Gradle build here).
 * The addresses are the defaults of the app's host settings (Urls, RepositoryProvider,
 * RetrofitGraphQLInstance, RetrofitBelnovelProfileInstance, MonitoringManager), which runs and tests point elsewhere.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alrizo.patient";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "14.0";
  // Fields from build type: release
  public static final String MC_APP_URL = "https://services.healthapp.example";
  public static final String WEBSITE_URL = "https://www.healthsite.example";
  public static final String APPLICATION_SERVICE_URL = "https://application.service.example";
  public static final String CONTENT_SERVICE_URL = "https://content.service.example";
  public static final String IDENTITY_SERVICE_URL = "https://identity.service.example";
  public static final String IDM_TOKEN_URL = "https://account.service.example/account.service.example/b2c_1a_ropc_patient/oauth2/v2.0/token";
  public static final String PATIENT_SERVICE_URL = "https://patient.service.example/api";
  public static final String GRAPHQL_URL = "https://gateway.example/";
  public static final String GRAPHQL_X_URL = "https://gateway-x.example/";
  public static final String BELNOVEL_PROFILE_URL = "https://api.v2.belnovel.com/";
  public static final String APPDYNAMICS_APP_KEY = "YOUR_APPDYNAMICS_APP_KEY";
  public static final String APPDYNAMICS_COLLECTOR_URL = "https://pdx-col.eum-appdynamics.com";
  public static final String APPDYNAMICS_SCREENSHOT_URL = "https://image.eum-appdynamics.com";
  public static final String[] MSAL_SCOPES = {"https://account.service.example/patient/user_impersonation"};
}
