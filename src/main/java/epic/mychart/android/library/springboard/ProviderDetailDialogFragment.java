/*
 * Shows a provider's details in an alert dialog and turns the view's message and schedule taps
 * into navigation. A factory stores the provider as a parcelable argument, onCreate reads it back,
 * and onCreateDialog builds a ProviderDetailView with both actions allowed, registers this
 * fragment as its listener and wraps the view with a single OK button. A message tap opens a
 * compose screen, or, for providers with comm center access, a messaging web fragment launched
 * through the component host. A schedule tap builds and executes a scheduling deep link, and both
 * actions dismiss the dialog afterwards.
 */
package epic.mychart.android.library.springboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.HashMap;

/**
 * A dialog fragment to display details for a care team group member.
 */
public class ProviderDetailDialogFragment extends DialogFragment implements ProviderDetailView.ProviderActionListener {

    /**
     * Read back from the argument bundle in onCreate, so it is set again whenever the fragment is
     * recreated from its arguments.
     */
    @Nullable
    private Provider provider;

    /**
     * Set only by newInstanceWithHost and not kept in the arguments; while it is null, the comm
     * center message path launches nothing.
     */
    private IComponentHost componentHost;

    /**
     * Works like newInstance but also attaches the host that onMessage uses to launch the
     * messaging fragment.
     */
    public static ProviderDetailDialogFragment newInstanceWithHost(Provider provider, IComponentHost host) {
        ProviderDetailDialogFragment dialog = ProviderDetailDialogFragment.newInstance(provider);
        dialog.componentHost = host;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one written in newInstance, or provider stays null.
            provider = bundle.getParcelable(".springboard.WPProviderDetailFragment#ARG_PROVIDER");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both message and schedule are allowed here; the view still hides each button when the
        // provider or feature checks fail.
        ProviderDetailView inflatedView = new ProviderDetailView(getContext(), provider, true, true);
        inflatedView.setListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setView(inflatedView.getRootView());

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the provider under the argument key that onCreate reads, so the provider survives
     * when the fragment is recreated.
     */
    public static ProviderDetailDialogFragment newInstance(Provider provider) {
        ProviderDetailDialogFragment dialog = new ProviderDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(".springboard.WPProviderDetailFragment#ARG_PROVIDER", provider);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onMessage(Provider provider) {
        // Providers without comm center access go to the compose screen; in both branches the
        // provider is first switched to its messaging organization with withMessageOrganization.
        if (!provider.hasAccessToCommCenter()) {
            Intent intent = ComposeActivity.newIntent(getContext(), provider.withMessageOrganization());
            startActivity(intent);
        } else {
            PatientContext context = ProxyUser.getActivePatientContext();
            // The messaging component may not be registered. If it or the host is absent, no
            // screen opens, but the dialog is still dismissed below.
            IMessagingComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                MyChartWebViewFragment fragment = api.getProviderMessageFragment(context, getContext(), provider.withMessageOrganization());
                if (componentHost != null) {
                    componentHost.launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }

        // Runs after either branch, so the dialog closes once the tap is handled.
        this.dismiss();
    }

    @Override
    public void onSchedule(Provider provider) {
        // The direct schedule organization decides the canDirectSchedule flag and h2g_org_id,
        // while prov takes the id of the provider as passed in.
        Provider scheduleProvider = provider.withDirectScheduleOrganization();
        OrganizationInfo org = scheduleProvider.getOrganization();

        HashMap<String, String> querydict = new HashMap<>();
        querydict.put("prov", provider.getId());

        if (scheduleProvider.canDirectSchedule()) {
            querydict.put("canDirectSchedule", "1");
        }

        // The organization id is sent only for an external organization with a non-blank id. An
        // internal organization adds nothing, so the query then holds prov and possibly
        // canDirectSchedule.
        if (org != null && org.isExternal() && !StringUtils.isNullOrWhiteSpace(org.getOrganizationID())) {
            querydict.put("h2g_org_id", org.getOrganizationID());
        }

        // Builds a scheduling deep link from the query map and opens it with this fragment's
        // context.
        String url = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, querydict);
        DeepLinkManager.executeUrl(getContext(), url);

        this.dismiss();
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the instrumentation library before calling super.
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
