package com.brivitra.patientengagement.core.model;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * An organization info object contains the metadata of an organization.
 */
public interface IOrganizationInfo {
    /**
     * @return Returns if the organization is external.
     */
    boolean isExternal();

    /**
     * Retrieves the organization ID.
     *
     * @return Returns the organization lookup ID.
     */
    @NonNull
    String getOrganizationID();

    /**
     * Retrieves the organization's name.
     *
     * @return Returns the organization name.
     */
    String getOrganizationName();

    /**
     * Retrieves the organization's logo URL.
     *
     * @return Returns the organization logo URL.
     */
    String getLogoUrl();

    /**
     * Retrieves the organization link status.
     *
     * @return Returns an integer representing the status of the link for the organization.
     */
    int getLinkStatus();

    /**
     * Retrieves the organization link type.
     *
     * @return Returns an integer representing the link type of the organization.  A list of mappings can be found in the
     * OrganizationLinkType enum in the PEOrganizationInfo class.
     */
    int getOrganizationLinkType();

    /**
     * Retrieves the last refresh date for the organization.
     *
     * @return Returns the organization last refresh date as a {@link Date}.
     */
    Date getLastRefreshDate();

    /**
     * Retrieves additional payer coverage logo information, if available.
     *
     * @return Returns the logo image data as a byte array.
     */
    byte[] getPayerLogoData();

    /**
     * Retrieves additional payer coverage Name, if available.
     *
     * @return Returns the payer name.
     */
    String getPayerName();
}
