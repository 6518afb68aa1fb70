package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;

import org.jetbrains.annotations.NotNull;

/**
 * The listener is used to notify another component about organization updates
 */
public interface IOrganizationUpdateListener {
    /**
     * Fired when an organization is updated.
     *
     * @param updatedOrg The updated organization.
     */
    void onOrgUpdated(@NotNull OrganizationLogin updatedOrg);
}
