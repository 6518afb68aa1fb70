/*
 * Declares a component contract returning a DialogFragment for a list of PEOrganizationInfo
 * entries plus a pending-organization message.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

public interface IH2GOrgPopupComponentAPI extends IComponentAPI {

    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> errorOrganizationList, String pendingOrgMessage);

    /**
     * Overload that adds the isContextCurrentlyMycxPatient flag; the two-argument form takes no
     * such flag.
     */
    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> errorOrganizationList, String pendingOrgMessage, boolean isContextCurrentlyMycxPatient);
}
