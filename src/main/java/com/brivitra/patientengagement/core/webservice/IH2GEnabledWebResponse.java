package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

import java.util.List;

/**
 * A common interface for Web Responses from web calls which are H2G-enabled.
 */
public interface IH2GEnabledWebResponse<T extends IOrganizationInfo> {
    /**
     * Gets the list of Orgs which experienced failures during this call.
     */
    List<T> getFailedOrgs();

    /**
     * Sets the list of failed Orgs for this response.
     */
    void setFailedOrgs(List<T> failedOrgs);

    /**
     * Gets whether the user may have an organization which should be (again) eligible to be linked.
     */
    boolean hasRefreshableOrganizationLink();

    /**
     * Sets whether the user may have an organization which should be (again) eligible to be linked.
     */
    void setHasRefreshableOrganizationLink(boolean isRefreshable);
}
