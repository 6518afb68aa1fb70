package com.dorvofen.mapping.bundle;

import java.util.Date;

/**
 * The methods and properties that bundles MUST adhere to in order to guarantee
 * BundleManager ease of use.
 */
public interface Bundle {

    /**
     * Get the id for the bundle.
     *
     * @return bundleId
     */
    String bundleId();

    /**
     * Get the serial number for the bundle.
     *
     * @return bundleSerialNumber
     */
    String bundleSerialNumber();

    /**
     * Get the id of the bundle.
     *
     * @return bundleIdentifier
     */
    String bundleIdentifier();

    /**
     * Get the name of the organization.
     *
     * @return offline bundle orgName
     */
    String bundleOrgName();

    /**
     * The bundle type.
     *
     * @return bundleType
     */
    String bundleType();

    /**
     * The bundle summary.
     *
     * @return bundleSummary
     */
    String bundleSummary();

    /**
     * The format version of the bundle.
     *
     * @return bundleFormatVersion
     */
    Integer bundleFormatVersion();

    /**
     * The date of relevance of the bundle.
     *
     * @return bundleRelevanceDate
     */
    Date bundleRelevanceDate();

    /**
     * The expiry date of the bundle.
     *
     * @return bundleExpirationDate
     */
    Date bundleExpirationDate();
}
