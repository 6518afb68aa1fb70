/*
 * Opens a server web workflow picked by a custom mode. It reads the mode and its parameters either
 * from a "queryparameters" list of Parameter objects or from named bundle extras, then loads the
 * "custommode" SSO url with the mode merged into the parameters. launchCustomMode stores the mode
 * in currentMode, and shouldOverrideUrl and logoutAndFinish branch on that field. While in
 * pregnancyhubenroll mode, a navigation whose mode query parameter is familyaccess opens
 * WebFamilyAccessActivity instead of loading in the web view.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity for handling any web workflow governed by the custom mode=something
 */
public class CustomWebModeJumpActivity extends JavaScriptWebViewActivity {
    /**
     * Set once launchCustomMode runs with a non-blank mode; stays null otherwise, and
     * shouldOverrideUrl and logoutAndFinish compare it constant-first.
     */
    private String currentMode;

    //region Overridden MyChartActivity Methods

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);

        // The extras are needed for both sources below; with no intent or no extras, nothing is
        // loaded.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            //Get SpringBoardLink data object if pass as an extra
            ArrayList<Parameter> params = getIntent().getParcelableArrayListExtra("queryparameters");
            HashMap<String, String> parametersTree = new HashMap<>();
            String mode = null, orgId = null;

            if (params != null) {
                for (Parameter param : params) {
                    // Only "mode" and "h2g_org_id" are pulled out; every other name goes into
                    // parametersTree, where a repeated name keeps its last value. For example,
                    // [mode=medslist, h2g_org_id=123, a=1] gives mode medslist, orgId 123 and the
                    // map {a=1}.
                    if ("mode".equalsIgnoreCase(param.getName())) {
                        mode = param.getValue();
                    } else if (param.getName().equalsIgnoreCase("h2g_org_id")) {
                        orgId = param.getValue();
                    } else {
                        parametersTree.put(param.getName(), param.getValue());
                    }
                }
            }

            // The list wins only when it yields a non-blank mode; otherwise the bundle extras are
            // used and any map built from the list is replaced.
            if (!StringUtils.isNullOrWhiteSpace(mode)) {
                OrganizationInfo organizationInfo = new OrganizationInfo();
                if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                    // The third argument holds the position the bundle path fills from
                    // extraIsExternal, so a list-supplied org is always passed as true.
                    organizationInfo = new OrganizationInfo(orgId, "", true);
                }
                launchCustomMode(mode, organizationInfo, parametersTree);
            }
            else {
                //Try and grab data from the bundle
                mode = bundle.getString("extraMode");
                title = bundle.getString("extraActivity");
                // The map is absent when the intent came from createIntent; launchCustomMode
                // replaces null with an empty map.
                parametersTree = (HashMap<String, String>) bundle.getSerializable("extraParameters");
                // Missing org extras give null strings and false.
                organizationInfo= new OrganizationInfo(bundle.getString("extraOrgID"), bundle.getString("extraOrgName"), bundle.getBoolean("extraIsExternal"));

                // The mode may still be null or blank here; the url is then loaded without a mode
                // parameter and currentMode stays null.
                launchCustomMode(mode, organizationInfo, parametersTree);
            }
        }
    }

    private void launchCustomMode(String mode, OrganizationInfo organizationInfo, HashMap<String, String> parametersTree) {
        this.organizationInfo=organizationInfo;

        if(parametersTree == null) {
            parametersTree = new HashMap<>();
        }

        if(!StringUtils.isNullOrWhiteSpace(mode)) {
            // Writing after the bundle map is copied lets this mode overwrite any "mode" key
            // already in it.
            parametersTree.put("mode", mode);
            currentMode = mode;

            // Case-sensitive match; the flag is sent as the string "true" or "false".
            if(mode.equals("symptomchecker")) {
                parametersTree.put("isXorgFeatureAvailable", Boolean.toString(TelemedicineUtil.isTelehealthAvailable()));
            }
        }
        List<Parameter> urlParameters = new ArrayList<>();
        if(!parametersTree.isEmpty()) {
            // HashMap iteration order is unspecified, so the url parameter order is not fixed.
            for (Map.Entry<String, String> entry : parametersTree.entrySet()) {
                urlParameters.add(new Parameter(entry.getKey(), entry.getValue()));
            }
        }
        // The external flag and organization ID come from the organizationInfo stored on entry.
        loadSsoUrl("custommode", urlParameters, true, organizationInfo.isExternal(),
                organizationInfo.getOrganizationID());
    }

    /**
     * Sets only title and mode, so the receiving activity takes the bundle path with no extra
     * parameters and default org values.
     */
    public static Intent createIntent(Context context, String title, String mode) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        intent.putExtra("extraActivity", title);
        intent.putExtra("extraMode", mode);
        return intent;
    }

    /**
     * Writes the same two keys onto a caller's intent.
     */
    public static void putModeExtras(Intent intent, String title, String mode) {
        intent.putExtra("extraActivity", title);
        intent.putExtra("extraMode", mode);
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Only pregnancyhubenroll intercepts navigation; other modes use the inherited routine.
        if("pregnancyhubenroll".equals(currentMode)){
            return handleFamilyAccessUri(view, url);
        }
        return super.shouldOverrideUrl(view, url);
    }

    @Override
    public void logoutAndFinish() {
        // Constant-first comparisons tolerate a null mode in both branches.
        if ("medslist".equals(currentMode)) {
            // For medslist, the broadcast is sent before the base logout runs.
            BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL");
        } else if ("pregnancyhubenroll".equals(currentMode)) {
            IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            Context callingContext = webView.getContext();
            // Both the context and the home page API must be present to invalidate the feed;
            // otherwise that step is skipped.
            if (callingContext != null && componentAPI != null) {
                componentAPI.notifyFeedInvalidated(callingContext);
            }
        }
        // Runs last in every case, after any mode-specific step.
        super.logoutAndFinish();
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return false;
    }

    //endregion

    /** Intercepts the outgoing custom mode parameter in order to launch the Family Access Activity
     * @return true if this uri contains a custom mode FamilyAccess, otherwise it will pass it on using the regular navigation routine.
     */
    private boolean handleFamilyAccessUri(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // The mode value is matched case-insensitively, so "?mode=FamilyAccess" also opens the
        // family access screen.
        if (uri.getQueryParameterNames().contains("mode") &&
                uri.getQueryParameter("mode") != null &&
                uri.getQueryParameter("mode").toLowerCase().equals("familyaccess")) {
            //If this is a family access mode, launch the family Access Activity named, but do not actually do that in the
            //IP webview
            startActivity(WebFamilyAccessActivity.createIntent(this));
            // Returning true keeps the web view from loading the url.
            return true;
        } else {
            return super.shouldOverrideUrl(view, url);
        }
    }
}
