package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

/**
 * MedicationsWebViewManager is a custom WebViewManager for med refills that checks for allowed pages and sends
 * the user to a predetermined spot in workflow based on the url that is loaded.
 */
public class MedicationsWebViewManager extends MyChartWebViewFragmentManager {
    /**
     * Becomes true once a page with moworkflow=start loads; later pages not loaded directly then
     * open in a new session.
     */
    private boolean refillWorkflowStarted = false;

    @Override
    public void onFallbackToJumpToken(MyChartWebViewFragment fragment) {
        super.onFallbackToJumpToken(fragment);
        // A jump-token fallback restarts the session, so the workflow must reach the start page
        // again.
        refillWorkflowStarted = false;
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri url, boolean directLoad) {
        Context context = fragment.getContext();

        // A detached fragment cannot start activities, so the load goes on as normal.
        if (context == null) {
            return false;
        }

        // Retrieve various query params that are used in the decision logic to identify the webview workflow.
        Set<String> parameters = url.getQueryParameterNames();
        // Starts empty so the case-insensitive comparisons below need no null check when the
        // parameter is absent.
        String moWorkflow = "";
        if (parameters.contains("moworkflow")) {
            moWorkflow = url.getQueryParameter("moworkflow");
            if (moWorkflow != null) {
                moWorkflow = moWorkflow.toLowerCase();
            }
        }
        String mode = null;
        if (parameters.contains("mode")) {
            mode = url.getQueryParameter("mode");
            if (mode != null) {
                mode = mode.toLowerCase();
            }
        }

        // At the end of the workflow close the webview.
        if ("completeandclose".equalsIgnoreCase(moWorkflow) || url.toString().contains("/Home/Logout") || url.toString().contains("bye.asp")) {
            onWorkflowCompleteAndClose(fragment);
            refillWorkflowStarted = false;
            return false;
        }
        // provider shows provider details
        else if ("provider".equals(mode)) {
            ArrayList<Parameter> args = new ArrayList<>();
            try {
                // A missing widgetmode or id is left out of the arguments.
                String widgetMode = url.getQueryParameter("widgetmode");
                if (widgetMode != null) {
                    args.add(new Parameter("widgetmode", URLEncoder.encode(widgetMode, "UTF-8")));
                }
                String id = url.getQueryParameter("id");
                if (id != null) {
                    args.add(new Parameter("id", URLEncoder.encode(id, "UTF-8")));
                }
            } catch (UnsupportedEncodingException e) {
                // We can safely ignore, utf-8 should always be supported
            }

             MyChartWebArgs myChartWebArgs = fragment.getArgs();
             if (myChartWebArgs != null) {

                 PEOrganizationInfo orgInfo = fragment.getOrganization() != null ? fragment.getOrganization() : new PEOrganizationInfo();
                 MyChartWebArgs webArgs = new MyChartWebArgs(myChartWebArgs.getUserContext(), myChartWebArgs.getPatientContext(), mode, args, orgInfo);
                 MyChartWebViewFragment webFragment = MyChartWebViewFragment.newInstance(webArgs, null,
                                                                            fragment.getString(R.string.wp_medications_provider_details),
                                                                            MyChartWebViewFragment.ButtonStyle.CLOSE);
                 Intent intent = ComponentActivity.createIntent(context, webFragment);
                 fragment.startActivity(intent);
             }

            // The load is consumed even when there are no web args and nothing opens, so the page
            // never shows here.
            return true;
        } else if (url.toString().contains("/Community/Manage")) {
            Intent intent = WebCommunityManageMyAccountsActivity.createIntent(context);
            fragment.startActivity(intent);
            return true;
        }
        // Once the start page has been loaded, any other page that is not loaded directly is opened in a new webview session.
        // This allows the MedicationListWebViewManager to still receive the logout command to log out of the session.
        else if (refillWorkflowStarted && !"start".equalsIgnoreCase(moWorkflow) && !directLoad) {
            MyChartWebArgs myChartWebArgs = fragment.getArgs();
            if (myChartWebArgs != null) {

                // Carry over the hosts allowed in the current webview
                ArrayList allowedHosts = new ArrayList<>();
                if (fragment.getAllowedHosts() != null) {
                    allowedHosts.addAll(fragment.getAllowedHosts());
                }

                DirectUrlArgs webArgs = new DirectUrlArgs(url.toString(), allowedHosts, null, myChartWebArgs.getUserContext());
                // The new session uses MedicationListWebViewManager, which closes it on reaching
                // the medication list.
                Intent intent = ComponentActivity.createIntent(context, MyChartWebViewFragment.newInstance(webArgs, new MedicationListWebViewManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE));
                fragment.startActivity(intent);
            }
            return true;
        }
        // An organization was chosen: open its medication list in a new webview session.
        else if (parameters.contains("orgID")) {
            String orgIdParameter = url.getQueryParameter("orgID");
            // Turns spaces back into plus signs, because query decoding turns a literal plus into
            // a space.
            String orgId = orgIdParameter != null && orgIdParameter.contains(" ") ? orgIdParameter.replace(' ', '+') : orgIdParameter;
            String orgName = "";
            if (parameters.contains("orgName")) {
                orgName = url.getQueryParameter("orgName");
            }
            String orgLogo = parameters.contains("orgLogo") ? url.getQueryParameter("orgLogo") : "";

            ArrayList<Parameter> args = new ArrayList<>();
            try {
                args.add(new Parameter("rx", "1"));
                args.add(new Parameter("mode", "medslist"));
                args.add(new Parameter("context", "5"));
                args.add(new Parameter("selectedPrescriptionIDs", url.getQueryParameter("selectedPrescriptionIDs")));
            } catch (Exception e) {
                // Ignored, the parameters that were added are still used
            }

            MyChartWebArgs myChartWebArgs = fragment.getArgs();
            if (myChartWebArgs != null) {
                PEOrganizationInfo orgInfo = new PEOrganizationInfo(orgId, orgName, orgLogo, 0, true);
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(myChartWebArgs.getUserContext(), myChartWebArgs.getPatientContext(), "custommode", args, orgInfo),
                        new MedicationsWebViewManager(), orgName, MyChartWebViewFragment.ButtonStyle.CLOSE);
                fragment.startActivity(ComponentActivity.createIntent(fragment.getContext(), webFragment));
            }
            return true;
        }

        // Checked only after the override cases, so a start page is marked as started only when it
        // loads here.
        if ("start".equalsIgnoreCase(moWorkflow)) {
            refillWorkflowStarted = true;
        }
        return false;
    }
}
