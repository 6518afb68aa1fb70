/*
 * Builds the messaging web view fragments and their argument bundles, and decides whether a
 * patient context may use messaging. Each builder collects query Parameters and wraps them, with
 * the patient context and a MessagingMode URL name, in MyChartWebArgs. It then either passes these
 * to MyChartWebViewFragment.newInstance with a manager and a title, or stores them in a Bundle
 * with CLOSE buttons and alert refresh enabled. Titles come from getMessagesTitle. The three
 * access methods use null checks and security points, and two of them share checkAccess. No fields
 * are held, so calls can happen in any order.
 */
package com.brivitra.patientengagement.messaging;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MessagingComponentAPI implements IMessagingComponentAPI {
    /**
     * Prefers the MESSAGES custom string of the current session's organization and otherwise uses
     * the component title resource. Returns "" when context is null.
     */
    private String getMessagesTitle(Context context) {
        String title = "";
        if (context != null) {
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                title = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.MESSAGES);
            }
            // A custom string of only whitespace, such as "  ", counts as missing and triggers the
            // resource fallback.
            if (StringUtils.isNullOrWhiteSpace(title)) {
                title = context.getResources().getString(R.string.wp_messages_component_title);
            }
        }
        return title;
    }

    @Override
    public MyChartWebViewFragment getComposeBillingCustomerServiceFragment(PatientContext patientContext, Context context, String acctNum, String fromType) {
        // The account number and the caller's fromType are sent as the account and context
        // parameters.
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("account", acctNum));
        parameters.add(new Parameter("context", fromType));
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.BILLING_CUSTOMER_SERVICE.getUrlName(), parameters),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.BILLING_CUSTOMER_SERVICE),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    /**
     * hasLegacyMessaging goes only to the manager and adds no URL parameter.
     */
    @Override
    public MyChartWebViewFragment getComposeCustomerServiceFragment(PatientContext patientContext, Context context, boolean hasLegacyMessaging) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.CUSTOMER_SERVICE.getUrlName(), null),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.CUSTOMER_SERVICE, hasLegacyMessaging),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getComposeEducationQuestionFragmentWithTask(PatientContext patientContext, Context context, String task) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("task", task));
        // The task value is always sent with isLtkIdEncrypted fixed at "1", and callers cannot
        // change that.
        parameters.add(new Parameter("isLtkIdEncrypted", "1"));
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.EDUCATION_QUESTION.getUrlName(), parameters),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.EDUCATION_QUESTION),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getComposeFragment(PatientContext patientContext, Context context) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.COMPOSE.getUrlName(), null),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.COMPOSE),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getComposeMedicalAdviceFragment(PatientContext patientContext, Context context) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.MEDICAL_ADVICE.getUrlName(), null),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.MEDICAL_ADVICE),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(PatientContext patientContext, Context context, String subject) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("subject", subject));
        // Unlike getComposeMedicalAdviceFragment, this passes a new PEOrganizationInfo as a fifth
        // argument alongside the subject parameter.
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.MEDICAL_ADVICE.getUrlName(), parameters, new PEOrganizationInfo()),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.MEDICAL_ADVICE),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getComposePrescriptionMessageFragment(PatientContext patientContext, Context context, String id) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("medication", id));
        // The medication id is always sent with isMedicationEncrypted fixed at "1".
        parameters.add(new Parameter("isMedicationEncrypted", "1"));
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.PRESCRIPTION.getUrlName(), parameters),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.PRESCRIPTION),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    /**
     * Produces the same web args as getComposeBillingCustomerServiceFragment but returns a Bundle
     * for the caller, with no manager or title. The keys are string literals, so the compiler
     * cannot catch a mismatch with the keys the fragment reads.
     */
    @Override
    public Bundle getFragmentArgumentsForBillingCustSvcMessage(PatientContext patientContext, String acctNum, String fromType) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("account", acctNum));
        parameters.add(new Parameter("context", fromType));
        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(patientContext, patientContext, MessagingMode.BILLING_CUSTOMER_SERVICE.getUrlName(), parameters);
        Bundle fragArgs = new Bundle();
        fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", myChartWebArgs);
        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragArgs.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return fragArgs;
    }

    @Override
    public Bundle getFragmentArgumentsForEducationQuestionMessage(PatientContext patientContext, String id) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("task", id));
        parameters.add(new Parameter("isLtkIdEncrypted", "1"));
        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(patientContext, patientContext, MessagingMode.EDUCATION_QUESTION.getUrlName(), parameters);
        Bundle fragArgs = new Bundle();
        fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", myChartWebArgs);
        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragArgs.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return fragArgs;
    }

    @Override
    public Bundle getFragmentArgumentsForMARMessageWithSubjectOrOrg(PatientContext patientContext, String subject, String orgId) {
        List<Parameter> parameters = new ArrayList<>();
        // Blank or null subject and orgId are left out, so passing both as null yields an empty
        // parameter list.
        if (!StringUtils.isNullOrWhiteSpace(subject)) {
            parameters.add(new Parameter("subject", subject));
        }

        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            try {
                // URL-encodes the id, so "a b" becomes "a+b". If the encoding fails, the whole
                // method returns null, and callers must handle that.
                orgId = URLEncoder.encode(orgId, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
            parameters.add(new Parameter("org", orgId));
        }

        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(patientContext, patientContext, MessagingMode.MEDICAL_ADVICE.getUrlName(), parameters, new PEOrganizationInfo());
        Bundle fragArgs = new Bundle();
        fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", myChartWebArgs);
        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragArgs.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return fragArgs;
    }

    @Override
    public Bundle getFragmentArgumentsForMessageDetails(PatientContext patientContext, String id, String param, boolean isEncrypted, String orgId) {
        try {
            // The id is encoded before use, so it must be non-null, because URLEncoder.encode
            // throws NullPointerException on null. A failed encoding returns null instead of a
            // bundle.
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        // The caller chooses the parameter name for the id. The isencrypted flag turns the boolean
        // into "1" or "0".
        parameters.add(new Parameter(param, id));
        parameters.add(new Parameter("isencrypted", isEncrypted ? "1" : "0"));

        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            try {
                orgId = URLEncoder.encode(orgId, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
            parameters.add(new Parameter("org", orgId));
        }

        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(patientContext, patientContext, MessagingMode.DETAILS.getUrlName(), parameters);
        Bundle fragArgs = new Bundle();
        fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", myChartWebArgs);
        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragArgs.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return fragArgs;
    }

    @Override
    public Bundle getFragmentArgumentsForProviderMessage(PatientContext patientContext, IMessageProvider provider) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("provRecip", provider.getId()));
        params.add(new Parameter("isProvEncrypted", provider.isIdEncrypted() ? "1" : "0"));

        // The org parameter is added only for external organizations, and the organization id is
        // URL-encoded first. If encoding fails, null is returned.
        if (provider.getPEOrganizationForMessage().isExternal()) {
            try {
                String orgId = URLEncoder.encode(provider.getPEOrganizationForMessage().getOrganizationID(), "UTF-8");
                params.add(new Parameter("org", orgId));
            } catch (UnsupportedEncodingException uee)  {
                return null;
            }
        }

        // Always targets MEDICAL_ADVICE mode with a fresh PEOrganizationInfo, the same as
        // getProviderMessageFragment.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext,
                patientContext,
                MessagingMode.MEDICAL_ADVICE.getUrlName(),
                params,
                new PEOrganizationInfo());
        Bundle fragArgs = new Bundle();
        fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragArgs.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return fragArgs;
    }

    @Override
    public MyChartWebViewFragment getInpatientMessageListFragment(EncounterContext encounterContext, Context context, String capName) {
        // encounterContext itself must be non-null. An encounter context without an encounter
        // gives null instead of a fragment.
        if (encounterContext.getEncounter() == null) {
            return null;
        }

        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("folder", "8"));
        // Uses the four-argument newInstance with the caller's capName as title and no buttons.
        // The manager from create carries the encounter context that its callbacks need.
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(encounterContext, encounterContext, encounterContext, MessagingMode.LIST.getUrlName(), parameters),
                InpatientConversationWebViewFragmentManager.create(encounterContext),
                capName,
                MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public MyChartWebViewFragment getMessageDetailFragment(PatientContext patientContext, Context context, String id, String param, boolean isEncrypted) {
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(param, id));
        parameters.add(new Parameter("isencrypted", isEncrypted ? "1" : "0"));
        // Compares param ignoring case, so "id" or "ID" selects CONVERSATION and any other name
        // selects LEGACY_MESSAGE. param must be non-null.
        OutpatientConversationDetailsWebFragmentManager.MessageType messageType = param.equalsIgnoreCase("id") ?
                OutpatientConversationDetailsWebFragmentManager.MessageType.CONVERSATION :
                OutpatientConversationDetailsWebFragmentManager.MessageType.LEGACY_MESSAGE;
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, MessagingMode.DETAILS.getUrlName(), parameters),
                new OutpatientConversationDetailsWebFragmentManager(messageType),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getMessageListFragment(PatientContext context, Context appContext, List parameters) {
        // The raw parameter list is passed through to MyChartWebArgs without checks.
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, MessagingMode.LIST.getUrlName(), parameters),
                new OutpatientConversationWebViewFragmentManager(MessagingMode.LIST),
                getMessagesTitle(appContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    @Override
    public MyChartWebViewFragment getProviderMessageFragment(PatientContext context, Context appContext, IMessageProvider provider) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("provRecip", provider.getId()));
        params.add(new Parameter("isProvEncrypted", provider.isIdEncrypted() ? "1" : "0"));

        // Same org handling as getFragmentArgumentsForProviderMessage, so a failed encoding
        // returns null and no fragment.
        if (provider.getPEOrganizationForMessage().isExternal()) {
            try {
                String orgId = URLEncoder.encode(provider.getPEOrganizationForMessage().getOrganizationID(), "UTF-8");
                params.add(new Parameter("org", orgId));
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
        }

        MyChartWebArgs webArgs = new MyChartWebArgs(context,
                context,
                MessagingMode.MEDICAL_ADVICE.getUrlName(),
                params,
                new PEOrganizationInfo());
        return MyChartWebViewFragment.newInstance(
                webArgs,
                new OutpatientConversationWebViewFragmentManager(MessagingMode.MEDICAL_ADVICE),
                getMessagesTitle(appContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true);
    }

    /**
     * The checks run in a fixed order and the first failure wins. A missing patient or
     * organization gives NOT_AUTHENTICATED. Then the MO_MESSAGES feature, then the CommCenter
     * point, then INBOX when checkInbox is set. For example, a patient without the feature and
     * without CommCenter gets MISSING_SERVER_UPDATE.
     */
    private ComponentAccessResult checkAccess(PatientContext patientContext, boolean checkInbox) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_MESSAGES)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (!patientContext.getPatient().hasSecurityPoint("CommCenter")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (checkInbox && !patientContext.getPatient().hasSecurityPoint("INBOX")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    @Override
    public ComponentAccessResult hasAccessForInpatientMessages(EncounterContext encounterContext) {
        // The encounter context is passed where a PatientContext is expected. Inpatient messages
        // also require the INBOX security point.
        return checkAccess(encounterContext, true);
    }

    @Override
    public ComponentAccessResult hasAccessForMOMessages(PatientContext patientContext) {
        return checkAccess(patientContext, false);
    }

    @Override
    public ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext patientContext) {
        // Skips the feature and CommCenter checks and requires only the MEDICALADVICE security
        // point after the authentication checks.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().hasSecurityPoint("MEDICALADVICE")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }
}
