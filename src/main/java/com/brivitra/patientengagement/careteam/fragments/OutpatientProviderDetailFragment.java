/*
 * Shows one outpatient provider in an alert dialog, carries out whichever action the user picks in
 * the embedded detail view, then closes. The factory methods pack the patient context, the
 * provider and the hide flag into the arguments bundle, and onCreate reads them back.
 * onCreateDialog builds the detail view only when all three are present and the fragment has a
 * context; otherwise it returns an empty dialog. Each action method looks up a component API in
 * the shared registry and builds a deep link, fragment or intent from the provider's fields. It
 * launches that target and then calls dismiss, whether or not the API was found. Status changes go
 * to the web service asynchronously and are reported through Callbacks to the target fragment that
 * onAttach resolves.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.CareTeamWebServiceFactory;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.views.OutpatientProviderDetailView;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;

/**
 * This dialog fragment takes an OutpatientProvider object and shows a provider detail view for that provider.
 * This dialog fragment will respond to actions within the provider detail view, determined based on the provider.
 * It will always launch an action and then dismiss itself.
 */
public class OutpatientProviderDetailFragment extends DialogFragment implements OutpatientProviderDetailView.OutpatientProviderActions {
    /**
     * The target fragment, cast in onAttach. It stays null when no target fragment is set, and
     * then both status notifications are silently skipped.
     */
    private Callbacks callbacks;
    /**
     * The bundle keys are prefixed with the full class name to keep them apart from keys that
     * other classes put in the same bundle.
     */
    private static final String KEY_PATIENT_CONTEXT="com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_PROVIDER="com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PROVIDER";
    private static final String KEY_CAN_HIDE_PROVIDER="com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_CAN_HIDE_PROVIDER";
    private PatientContext patientContext;
    private OutpatientProvider provider;
    /**
     * Set only by the four-argument newInstance and never stored in the arguments bundle, so a
     * fragment the system recreates has it null. In that case sendMessage builds the compose
     * fragment but never launches it.
     */
    IComponentHost componentHost;
    /**
     * Read from the arguments and handed unchanged to OutpatientProviderDetailView.
     */
    private boolean canHideProvider;

    /**
     * @param patientContext The patient context
     * @param provider The provider to view the details of
     * @param canHideProvider Whether it is possible for a provider to be hidden.
     * @param componentHost The IComponentHost on which this component will display.
     * @return A new instance of OutpatientProviderDetailFragment
     */
    public static OutpatientProviderDetailFragment newInstance(@NonNull PatientContext patientContext, @NonNull OutpatientProvider provider, boolean canHideProvider, IComponentHost componentHost) {
        // Delegates the bundle setup, then sets the host directly on the instance, because an
        // IComponentHost is not put into the Bundle.
        OutpatientProviderDetailFragment instance = newInstance(patientContext, provider, canHideProvider);
        instance.componentHost = componentHost;
        return instance;
    }

    /**
     * @param patientContext The patient context
     * @param provider The provider to view the details of
     * @param canHideProvider Whether it is possible for a provider to be hidden.
     * @return A new instance of OutpatientProviderDetailFragment
     */
    public static OutpatientProviderDetailFragment newInstance(@NonNull PatientContext patientContext, @NonNull OutpatientProvider provider, boolean canHideProvider){
        // State goes into the arguments bundle rather than into fields, because the fragment
        // manager restores arguments when it recreates the fragment.
        OutpatientProviderDetailFragment instance=new OutpatientProviderDetailFragment();
        Bundle args=new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT,patientContext);
        args.putParcelable(KEY_PROVIDER,provider);
        args.putBoolean(KEY_CAN_HIDE_PROVIDER, canHideProvider);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Complete listener for the request started in hideProvider. It changes the status on the
     * provider object the caller passed in, so that object shows the new state, and then notifies
     * the target fragment. The response body is not read.
     */
    private void onStatusUpdated(final OutpatientProvider provider, ProviderCareTeamStatus newStatus, ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse response){
        provider.setProviderCareTeamStatus(newStatus);
        if (callbacks != null){
            callbacks.onStatusUpdated();
        }
    }

    /**
     * Error listener for hideProvider. The exception is not passed on; the target only learns that
     * the update failed.
     */
    private void onStatusUpdateFailed(WebServiceFailedException e){
        if (callbacks != null){
            callbacks.onStatusUpdateFailed();
        }
    }

    public interface Callbacks {
        void onStatusUpdated();
        void onStatusUpdateFailed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With no target fragment the dialog still works; only the status notifications are lost.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment == null) {
            return;
        }

        // Fails at attach time with a clear message instead of failing later with a
        // ClassCastException.
        if (!(targetFragment instanceof Callbacks)) {
            throw new IllegalArgumentException(targetFragment.toString()
                    + " must implement " + Callbacks.class.getName());
        }

        callbacks = (Callbacks)targetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // If the arguments are missing, the fields stay null and onCreateDialog yields a dialog
        // with no view and no close button.
        Bundle args=getArguments();
        if (args!=null) {
            patientContext=args.getParcelable(KEY_PATIENT_CONTEXT);
            provider = args.getParcelable(KEY_PROVIDER);
            canHideProvider = args.getBoolean(KEY_CAN_HIDE_PROVIDER);
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // All three guards must pass before the detail view and close button are added; the dialog
        // itself is created either way.
        if (getContext() != null && provider != null && patientContext != null){
            OutpatientProviderDetailView providerDetailView = new OutpatientProviderDetailView(getContext(), provider, patientContext, canHideProvider);
            // Detail-view actions call back into viewDetails, hideProvider, scheduleAppointment
            // and sendMessage on this fragment.
            providerDetailView.setListener(this);
            builder.setPositiveButton(R.string.wp_care_team_close_button_title, (dialogInterface, i) -> dismissDialog(dialogInterface, i));
            builder.setView(providerDetailView.getView());
        }
        final AlertDialog dialog = builder.create();
        // The positive button exists only once the dialog is shown, so the tint is applied from
        // the show listener rather than right after create.
        dialog.setOnShowListener(dialogInterface -> tintPositiveButton(dialog, dialogInterface));

        return dialog;
    }

    private void tintPositiveButton(AlertDialog dialog, DialogInterface dialogInterface) {
        // When either the theme or the button is null, the button keeps its default text colour.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        TextView positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null && theme != null) {
            positiveButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void viewDetails(OutpatientProvider provider) {
        // If no deep-link manager is registered, nothing is launched but the dialog is still
        // dismissed.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        HashMap<String, String> params = new HashMap<>();
        if (deepLinkComponentAPI != null) {

            IDeepLink providerDetailsLink;
            // Without a web page URL, the link targets the provider-details feature by id. For
            // example, id "abc", an encrypted id and an internal organization give params {id=abc,
            // isIdEncrypted=true}. With a URL, that URL is opened instead.
            if (StringUtils.isNullOrEmpty(provider.getWebPageUrl())){
                params.put("id", provider.getId());
                params.put("isIdEncrypted", String.valueOf(provider.isIdEncrypted()));
                // The organization id is added only for external organizations, which lets the
                // link be resolved against the right organization.
                if (provider.isExternalOrganization()) {
                    params.put("h2g_org_id", provider.getOrganization().getOrganizationID());
                }
                providerDetailsLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.PROVIDER_DETAILS,
                        params);
            } else {
                params.put("url", provider.getWebPageUrl());
                params.put("mode", "mychart");
                providerDetailsLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.OPEN_URL, params, true);
            }

            deepLinkComponentAPI.execute(getContext(), providerDetailsLink);
        }
        // Dismisses on every path, including when no link was built.
        dismiss();
    }

    @Override
    public void hideProvider(final OutpatientProvider provider) {
        final ProviderCareTeamStatus updatedStatus;
        // Works as a toggle: a Hidden provider goes back to NoStatus, and every other status
        // becomes Hidden.
        if (provider.getProviderCareTeamStatus() == ProviderCareTeamStatus.Hidden){
            updatedStatus = ProviderCareTeamStatus.NoStatus;
        } else {
            updatedStatus = ProviderCareTeamStatus.Hidden;
        }
        // The request runs asynchronously, so its listeners fire after the dialog has been
        // dismissed. For that reason results are reported only through callbacks, never through
        // this dialog's views.
        CareTeamWebServiceFactory.getInstance().updateProviderCareTeamStatus(patientContext,
                provider.getProviderID(),
                updatedStatus)
                .setCompleteListener(response -> onStatusUpdated(provider, updatedStatus, response))
                .setErrorListener(e -> onStatusUpdateFailed(e))
                .run();
        // Dismisses at once, without waiting for the web-service result.
        dismiss();
    }

    @Override
    public void scheduleAppointment(OutpatientProvider provider) {
        // Every parameter below is read from this scheduling variant, not from the provider the
        // view passed in.
        OutpatientProvider scheduleProvider = provider.withDirectScheduleOrganization();
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("prov", scheduleProvider.getProviderID());
            // The flag is added only when direct scheduling is allowed; otherwise the key is
            // absent, not set to "0".
            if (scheduleProvider.canDirectSchedule()){
                params.put("canDirectSchedule", "1");
            }

            PEOrganizationInfo scheduleOrg = scheduleProvider.getPEOrganization();
            // The organization id is sent only for an external organization with a non-blank id.
            if (scheduleOrg != null && scheduleOrg.isExternal() && !StringUtils.isNullOrWhiteSpace(scheduleOrg.getOrganizationID())) {
                params.put("h2g_org_id", scheduleOrg.getOrganizationID());
            }

            IDeepLink schedulingLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, params);
            deepLinkComponentAPI.execute(getContext(), schedulingLink);
        }
        dismiss();
    }

    @Override
    public void sendMessage(OutpatientProvider provider) {
        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        // The compose fragment is used only if the messaging API exists, allows access for this
        // patient and the provider has comm-center access. When any check fails, the
        // native-messages intent is used instead.
        if (messagingComponentAPI != null && messagingComponentAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED && provider.hasAccessToCommCenter()) {
            MyChartWebViewFragment composeFragment = messagingComponentAPI.getProviderMessageFragment(patientContext, getContext(), provider.withMessageOrganization());
            // With no host, nothing is launched, although the fragment has already been built.
            if (componentHost != null){
                componentHost.launchComponentFragment(composeFragment, NavigationType.NEW_WORKFLOW);
            }
        } else {
            INativeMessagesComponentAPI nativeMessagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.NativeMessages, INativeMessagesComponentAPI.class);
            if (nativeMessagesComponentAPI != null){
                // If the native-messages API is also missing, no message screen opens and the
                // dialog just closes.
                startActivity(nativeMessagesComponentAPI.getNativeProviderMessageIntent(patientContext, getContext(), provider.withMessageOrganization()));
            }
        }
        dismiss();
    }

    @Override
    public void onPause() {
        // Each lifecycle hook reports to the instrumentation runtime before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
