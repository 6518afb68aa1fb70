package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * Methods to provide access to messages functionality for use by other components
 */
public interface IMessagesComponentAPI extends IComponentAPI {

    /**
     * Interface that you must implement to send a message to a provider
     */
    public interface IMessageProvider {
        /**
         * Tells the compose page whether this provider is the patient's primary care provider;
         * getPcpType qualifies which kind.
         */
        boolean isPcp();

        String getId();

        String getName();

        String getPcpType();

        String getPhotoUrl();

        /**
         * When true, getId returns an already encrypted identifier and implementations must pass
         * it on unchanged rather than encrypt it again.
         */
        boolean isIdEncrypted();

        /**
         * Date until which the provider is out of contact; callers should allow null when no such
         * period is set.
         */
        Date getOutOfContactEndDate();

        /**
         * Organization the message is addressed through, which may differ from the patient's own
         * organization.
         */
        PEOrganizationInfo getPEOrganizationForMessage();
    }

    /**
     * Gets a MyChartWebViewFragment that enables the user to compose a message with the opt to enter a subject and body
     */
    MyChartWebViewFragment getComposeFragment(PatientContext patientContext, Context context);

    /**
     * Gets a MyChartWebViewFragment that enables the user to compose a message to Customer Service
     */
    MyChartWebViewFragment getComposeCustomerServiceFragment(PatientContext patientContext, Context context);

    /**
     * Gets a MyChartWebViewFragment that enables the user to compose a message for medical advice
     */
    MyChartWebViewFragment getComposeMedicalAdviceFragment(PatientContext patientContext, Context context);

    /**
     * Gets a MyChartWebViewFragment that enables the user to compose a message for medical advice with the subject pre
     * filled
     */
    MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(PatientContext patientContext,
                                                                      Context context, String subject);

    /**
     * Gets a MyChartWebViewFragment that enables the user to compose a message to a provider
     */
    MyChartWebViewFragment getProviderMessageFragment(PatientContext patientContext, Context context,
                                                      IMessageProvider provider);

    /**
     * Returns the same arguments getProviderMessageFragment would use, for callers that create the
     * fragment themselves.
     */
    Bundle getFragmentArgumentsForProviderMessage(PatientContext patientContext, IMessageProvider provider);

    /**
     * Gets a MyChartWebViewFragment that enables the user to compose a message to Customer Service regarding a specific
     * subject and message.
     */
    MyChartWebViewFragment getComposeBillingCustomerServiceFragment(PatientContext patientContext, Context context,
                                                                    String informationType, String informationSummary);

    /**
     * Gets Bundle needed to instantiate a MyChartWebViewFragment to open the compose medical advice UI for the user to
     * complete.
     */
    Bundle getFragmentArgumentsForMARMessageWithSubject(PatientContext patientContext,
                                                        String informationType, String moreInformation);

    /**
     * Gets Bundle need to instantiate a MyChartWebViewFragment to open the compose Customer Service UI for the user to
     * complete.
     */
    Bundle getFragmentArgumentsForBillingCustSvcMessage(PatientContext patientContext, String informationType,
                                                        String informationSummary);

    /**
     * Determines whether or not an access message should be shown to the user instead of showing them the Send
     * Medical Advice Message UI.
     */
    ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext patientContext);

    /**
     * Gets a MyChartWebViewFragment that loads the message details page for a provided message ID and thread ID
     */
    MyChartWebViewFragment getMessageDetailFragment(PatientContext patientContext, Context context, String messageId,
                                                    String threadId, boolean isEncounterMessage);

    /**
     * Gets a MyChartWebViewFragment that loads the messages list page in the provided context
     */
    MyChartWebViewFragment getMessageListFragment(PatientContext patientContext, Context context);

    /**
     * Determines whether or not an access message should be shown to the user instead of showing them the MO Messages
     * UI.
     */
    ComponentAccessResult hasAccessForMOMessages(PatientContext patientContext);

    /**
     * Gets the corresponding arguments bundle for messages details to be used when loading a fragment with the provided
     * data
     */
    Bundle getFragmentArgumentsForMessageDetails(PatientContext patientContext, String messageId, String threadId,
                                                 boolean isEncounterMessage, String folderId);
}
