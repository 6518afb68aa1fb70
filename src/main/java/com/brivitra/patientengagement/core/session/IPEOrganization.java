package com.brivitra.patientengagement.core.session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The standard organization interface
 */
public interface IPEOrganization {
    /**
     * Specifies the corresponding strings within features which can be customized
     */
    enum OrganizationCustomString {
        /**
         * The constants are passed to getCustomString to pick which organization-specific text to
         * return.
         */
        SHARE_EVERYWHERE_ADDITIONAL_TEXT,
        SHARE_EVERYWHERE,
        TEST_RESULTS_PRE_TEXT,
        TEST_RESULTS_POST_TEXT,
        RX_REFILL_BODY_REFILL_PREFIX,
        LIST_SEPARATOR_PRIMARY,
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT,
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT,
        TEST_RESULTS,
        MEDICATIONS,
        QUESTIONNAIRES,
        PREVENTIVE_CARE,
        EVISIT_NAME,
        MyDocuments,
        TODO,
        PREGNANCY_HUB,
        MESSAGES,
        SHARE_MY_RECORD,
        SWITCH_PATIENTS,
        SELECT_PATIENT_TO_VIEW,
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY,
        EMERGENCY_PHONE_NUMBER,
        COVID_SCREENING_STATUS_LOW_RISK,
        COVID_SCREENING_STATUS_MEDIUM_RISK,
        COVID_SCREENING_STATUS_HIGH_RISK,
        COVID_PAST_SCREENING_STATUS_LOW_RISK,
        COVID_PAST_SCREENING_STATUS_MEDIUM_RISK,
        COVID_PAST_SCREENING_STATUS_HIGH_RISK,
        COVID_STATE_REGISTRY_NAME,
        COVID_ACTIVITY_TITLE,
        DETAILED_PUSH_DISCLAIMER,
        DETAILED_PUSH_DETAILS_TEST_RESULTS,
        DETAILED_PUSH_DETAILS_APPOINTMENTS,
        DETAILED_PUSH_DETAILS_MESSAGES
    }

    /**
     * This method returns whether or not the organization has an Acordex license.
     * @return boolean based on whether or not the organization has the license.
     */
    boolean getHasAcordexLicense();

    /**
     * @return the ID for the organization server
     */
    String getIdentifier();

    /**
     * @return the name of the organization associated with this object
     */
    String getOrganizationName();

    /**
     * This method returns an image from the url to be filled into an ImageView.
     * @param context the Android context for scaling the image, if chosen to do so (used to retrieve the display density scalar)
     * @param loaderListener When the image is retrieved from the server and rendered it will be called back through this listener.
     */
    void getBrandHeader(Context context, IImageLoaderListener loaderListener);

    /**
     * This method returns an image from the url to be filled into an ImageView.
     * @param context the Android context for scaling the image, if chosen to do so (used to retrieve the display density scalar)
     * @param loaderListener When the image is retrieved from the server and rendered it will be called back through this listener.
     * @param shouldScale a boolean indicating whether or not to multiply the loaded image's pixel data by the density of the screen when loading in the image
     */
    void getBrandLogo(Context context, IImageLoaderListener loaderListener, boolean shouldScale);

    /**
     * Returns the organization-specific string corresponding to the passed-in ID.
     * @param context the Android context
     * @param id The ID of the unique customizable string
     * @return The corresponding string
     */
    String getCustomString(Context context, OrganizationCustomString id);

    /**
     * Returns the organization-specific string corresponding to the passed-in ID.
     * @param context the Android context
     * @param id The ID of the unique customizable string
     * @param replacementMap the mapping for a string with replaceable items
     * @return The corresponding string
     */
    String getCustomString(Context context, OrganizationCustomString id, Map<String, String> replacementMap);

    /**
     * @return the currently-assigned IPETheme for this organization
     */
    IPETheme getTheme();

    /**
     * This method returns the base path used for brand image URLs.
     * @return the base image URL path, may be null.
     */
    @Nullable
    String getBaseImageUrlPath();

    /**
     * This method returns the organization's name associated with the MyChart system.
     * @return string containing the organization's MyChart Brand name.
     */
    String getMyChartBrandName();
    /**
     * This method returns a string which contains the base URL path to the organization's
     * website.
     * @return the website name
     */
    String getWebsiteName();

    /**
     * This reports whether the organization supports the given SupportedFeature. It is separate
     * from the license-based isLicensedFeatureEnabled.
     */
    boolean isFeatureAvailable(SupportedFeature featureName);

    /**
     * Gets whether a feature is enabled based on the license file.
     * @param feature The feature name as it is called in MyChart.
     * @return Whether the feature is enabled via a license file
     */
    boolean isLicensedFeatureEnabled(@NonNull String feature);

    /**
     * @return A list of host names that the SDK is allowed to connect to for this organization.
     */
    ArrayList<String> getOrganizationAllowedHosts();

    /**
     * By default no SAML login cookies are persisted, and callers get null rather than an empty
     * list.
     */
    default ArrayList<String> getSamlLoginCookiesToPersist(){
        return null;
    }

    /**
     * The default is an empty string, not null.
     */
    default String getSamlLoginDomainToUseForCookiesToPersist(){
        return "";
    }

    /**
     * This decides whether homepage onboarding is skipped for this organization. The Context is
     * passed so implementations can read app state.
     */
    boolean shouldSuppressHomepageOnboarding(Context context);
}
