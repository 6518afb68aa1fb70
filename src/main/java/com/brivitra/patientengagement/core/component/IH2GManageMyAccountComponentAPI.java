/*
 * Declares a component contract for community account management. It offers feature-availability
 * and loading-support flags, a call that starts a status request from a Context, and a setter
 * taking a String status marker. It also builds a refresh Intent chosen by a
 * CommunityUpdateContext.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IH2GManageMyAccountComponentAPI  extends IComponentAPI { 

    /**
     * Each constant wraps one DeepLinkFeatureIdentifier; for example MEDICATION.getValue() returns
     * DeepLinkFeatureIdentifier.MEDICATIONS, and MANAGEMYACCOUNT maps to COMMUNITY_MANAGE_LINKED.
     */
    enum CommunityUpdateContext {
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS),
        TESTRESULT(DeepLinkFeatureIdentifier.TEST_RESULTS),
        MEDICATION(DeepLinkFeatureIdentifier.MEDICATIONS),
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED);

        /**
         * Assigned only in the constructor, and getValue only reads it, so each constant keeps the
         * identifier it was declared with.
         */
        private DeepLinkFeatureIdentifier communityUpdateContextURL;

        CommunityUpdateContext(DeepLinkFeatureIdentifier communityUpdateContextURL) { this.communityUpdateContextURL = communityUpdateContextURL;}
        public DeepLinkFeatureIdentifier getValue() { return communityUpdateContextURL; }
    }

    boolean isCommunityManageMyAccountsFeatureAvailable();
    void launchCommunityLoadingStatusRequest(Context context);
    void setFeatureIsCurrentlyCheckingStatus(String setFeatureInprocess);
    boolean canAsynLoadingExternalData();

    Intent getCommunityRefreshActivityIntent(PatientContext patientContext, Context context, CommunityUpdateContext earlyUpdateArgs);

    boolean canSupportH2GPPWorkflowUpdate();
}
