/*
 * Declares the messaging component contract. It has access checks keyed by PatientContext or
 * EncounterContext and factories returning MyChartWebViewFragment screens for composing, listing
 * and viewing messages. Bundle builders produce fragment arguments for several of the same message
 * kinds without building the fragment. IMessageProvider describes a message recipient for the
 * provider-message calls.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;
import java.util.List;

public interface IMessagingComponentAPI extends IComponentAPI {
    /**
     * Getter-only view of a provider: an id with a flag about whether that id is encrypted, a
     * display name and photo URL, a pcp flag and type, a PEOrganizationInfo and an out-of-contact
     * end date.
     */
    interface IMessageProvider {

        String getId();

        boolean isIdEncrypted();

        String getName();

        String getPhotoUrl();

        boolean isPcp();

        PEOrganizationInfo getPEOrganizationForMessage();

        Date getOutOfContactEndDate();

        String getPcpType();
    }

    ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(@Nullable PatientContext patientContext);
    MyChartWebViewFragment getComposeMedicalAdviceFragment(PatientContext patientContext, Context context);
    MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(PatientContext patientContext, Context context, String subject);
    MyChartWebViewFragment getComposeCustomerServiceFragment(PatientContext patientContext, Context context, boolean isRequestForProxy);
    MyChartWebViewFragment getComposeBillingCustomerServiceFragment(PatientContext patientContext, Context context, String emailSubject, String billingAccountID);
    MyChartWebViewFragment getComposeEducationQuestionFragmentWithTask(PatientContext patientContext, Context context, String taskId);
    MyChartWebViewFragment getComposePrescriptionMessageFragment(PatientContext patientContext, Context context, String medicationName);
    MyChartWebViewFragment getComposeFragment(PatientContext patientContext, Context context);
    ComponentAccessResult hasAccessForInpatientMessages (EncounterContext encounterContext);
    MyChartWebViewFragment getInpatientMessageListFragment(EncounterContext encounterContext, Context context, @Nullable String inpatientMessagesHeader);
    /**
     * queryParameters may be null; the nullable annotation marks it optional for the plain message
     * list.
     */
    MyChartWebViewFragment getMessageListFragment(PatientContext patientContext, Context context, @Nullable List<Parameter> queryParameters);
    MyChartWebViewFragment getMessageDetailFragment(PatientContext patientContext, Context context, String messageID, String subject, boolean isUnread);
    ComponentAccessResult hasAccessForMOMessages (PatientContext patientContext);
    /**
     * Takes an IMessageProvider; getFragmentArgumentsForProviderMessage takes the same provider to
     * build only the arguments.
     */
    MyChartWebViewFragment getProviderMessageFragment(PatientContext patientContext, Context context, IMessageProvider provider);
    /**
     * Bundle counterpart of the message-detail screen; adds isProviderMessage and a timestamp
     * string that getMessageDetailFragment does not take.
     */
    Bundle getFragmentArgumentsForMessageDetails(PatientContext patientContext, String messageId, String title, boolean isProviderMessage, String messageTimestamp);
    Bundle getFragmentArgumentsForProviderMessage(PatientContext patientContext, IMessageProvider provider);
    Bundle getFragmentArgumentsForBillingCustSvcMessage(PatientContext patientContext, String subject, String billingAccountID);
    Bundle getFragmentArgumentsForEducationQuestionMessage(PatientContext patientContext, String taskId);
    /**
     * Both subject and orgName are nullable, so either one, both or neither may be supplied.
     */
    Bundle getFragmentArgumentsForMARMessageWithSubjectOrOrg(PatientContext patientContext, @Nullable String subject,
                                                             @Nullable String orgName);
}
