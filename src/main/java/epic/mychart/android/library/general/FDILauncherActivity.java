/*
 * Works as an invisible launcher: it reads name/value query parameters from its intent, picks one
 * launch target, starts it, and closes itself. Names are matched without regard to case. The
 * target is chosen in priority order: an in-app feature ID (falling back to the web ID), an app
 * package, an app URI with an optional store URL, then an external URL. Encounter, order and
 * organization values go along only with a feature launch. onResult closes the activity, with an
 * optional not-supported toast; complete instead marks it to close on its next resume, and that
 * flag survives recreation through the saved state.
 */
package epic.mychart.android.library.general;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.Completable2;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class FDILauncherActivity extends TitledMyChartActivity implements CustomFeature.LaunchCallback, Completable2, IRemoteOrganizationSupport {
    /**
     * Guards onResult so the toast and finish happen at most once, even when several paths report
     * back.
     */
    private boolean finishRequested;
    /**
     * Set by complete and checked in onResume; it is saved so that a recreated activity closes
     * instead of launching its target again.
     */
    private boolean finishOnResume = false;

    @Override
    public void initialize() {

    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public boolean handleRetainedObject(@Nullable Object object) {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Nullable
    @Override
    public Object getRetainedState() {
        return null;
    }

    /**
     * A true wasFeatureUnavailable shows the not-supported toast before finishing; any later call
     * returns at once.
     */
    @Override
    public void onResult(boolean wasFeatureUnavailable) {
        if (finishRequested) return;
        finishRequested = true;

        if (wasFeatureUnavailable) {
            Toast.makeText(this, getString(R.string.wp_deeplink_notsupported), Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    private void launchExternalUrl(final String url) {
        // With TalkBack on, the user confirms before leaving the app. The yes button, the no
        // button and any dismissal all finish the activity, so it never stays open behind the
        // browser. Without TalkBack the browser opens at once.
        if (AccessibilityUtil.isTalkBackEnabled(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert = builder.setTitle(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_title)
                .setPositiveButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            WebUtil.launchBrowser(FDILauncherActivity.this, url);
                            finish();
                        }
                    }
                )
                .setNegativeButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }
                )
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                }).create();

            alert.show();
        } else {
            WebUtil.launchBrowser(this, url);
            finish();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public boolean launchesH2GContextLocally() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent there is nothing to launch, so the feature is reported unavailable and
        // the activity closes.
        if (getIntent() == null) {
            onResult(true);
        } else {
            String webUrl = null, androidId = null, packageName = null, externalUrl = null, appUri = null, appStoreUrl = null;
            String csn = null, eCsn = null, eordId = null, eDat = null, h2g_org_id = null, webRTCContext = null;
            String ltkId = null, inst = null, relayId = null;
            String docId = null, nowEncounterCsn = null, nowEncounterUci = null;

            // Each parameter is tested against every known name. A repeated name keeps its last
            // value, unknown names are ignored, and "eordId" also matches "eordid".
            ArrayList<Parameter> params = getIntent().getParcelableArrayListExtra("queryparameters");
            for (Parameter param : params) {
                if ("webid".equalsIgnoreCase(param.getName())) {
                    webUrl = param.getValue();
                }

                if ("androidid".equalsIgnoreCase(param.getName())) {
                    androidId = param.getValue();
                }

                if ("package".equalsIgnoreCase(param.getName())) {
                    packageName = param.getValue();
                }

                if ("url".equalsIgnoreCase(param.getName())) {
                    externalUrl = param.getValue();
                }

                if ("documentid".equalsIgnoreCase(param.getName())) {
                    docId = param.getValue();
                }

                if ("csn".equalsIgnoreCase(param.getName())) {
                    csn = param.getValue();
                }

                if ("ecsn".equalsIgnoreCase(param.getName())) {
                    eCsn = param.getValue();
                }

                if ("nowencountercsn".equalsIgnoreCase(param.getName())) {
                    nowEncounterCsn = param.getValue();
                }

                if ("nowencounteruci".equalsIgnoreCase(param.getName())) {
                    nowEncounterUci = param.getValue();
                }

                if ("appuri".equalsIgnoreCase(param.getName())) {
                    appUri = param.getValue();
                }

                if ("appstoreurl".equalsIgnoreCase(param.getName())) {
                    appStoreUrl = param.getValue();
                }

                if ("ltkid".equalsIgnoreCase(param.getName())) {
                    ltkId = param.getValue();
                }

                if ("ltkinst".equalsIgnoreCase(param.getName())) {
                    inst = param.getValue();
                }

                if ("eordId".equalsIgnoreCase(param.getName())) {
                    eordId = param.getValue();
                }

                if ("edat".equalsIgnoreCase(param.getName())) {
                    eDat = param.getValue();
                }

                if ("webrtccontext".equalsIgnoreCase(param.getName())) {
                    webRTCContext = param.getValue();
                }

                if ("h2g_org_id".equalsIgnoreCase(param.getName())) {
                    h2g_org_id = param.getValue();
                }

                if ("relay".equalsIgnoreCase(param.getName())) {
                    relayId = param.getValue();
                }
            }

            // A blank androidid falls back to webid, so either name can request an in-app feature.
            // For example, a single parameter webid=X launches feature X.
            if (StringUtils.isNullOrWhiteSpace(androidId)) androidId = webUrl;

            // After recreation that follows complete, this return skips launching again; onResume
            // then finishes. The return also skips the edge-to-edge setup at the end of onCreate.
            if (savedInstanceState != null) {
                finishOnResume = savedInstanceState.getBoolean("finishonresume");
                if (finishOnResume) return;
            }

            // Branches are tried in order, so a feature ID wins over a package, app URI or URL
            // when several are supplied.
            if (!TextUtil.isEmpty(androidId)) {
                List<ContextDictionaryItem> contextDictionary = new ArrayList<>();

                // Context items are added only for non-empty values. Both csn and ecsn use key
                // CSN, with the ecsn item taking the extra true argument, as the ORD and DAT items
                // do.
                if (!TextUtil.isEmpty(csn)) contextDictionary.add(new ContextDictionaryItem("1", "CSN", csn));
                if (!TextUtil.isEmpty(eCsn)) contextDictionary.add(new ContextDictionaryItem("1", "CSN", eCsn, true));
                if (!TextUtil.isEmpty(eordId)) contextDictionary.add(new ContextDictionaryItem("1", "ORD", eordId, true));
                if (!TextUtil.isEmpty(eDat)) contextDictionary.add(new ContextDictionaryItem("1", "DAT", eDat, true));

                // An organization is passed only when h2g_org_id is set; otherwise the launch gets
                // null.
                OrganizationInfo organization = !TextUtil.isEmpty(h2g_org_id) ? new OrganizationInfo(h2g_org_id, null, true) : null;

                CustomFeature customFeature = CustomFeature.createFull(androidId, true, docId, nowEncounterCsn, nowEncounterUci, ltkId, null, relayId, inst);
                // Only a webrtccontext value of "1" turns on the popup warning; a missing or other
                // value leaves it off.
                boolean isWebRTCContext = webRTCContext != null && webRTCContext.equalsIgnoreCase("1");
                customFeature.setPopupWarning(isWebRTCContext);

                // The activity is passed both as the launching context and as the callback
                // argument, so the feature reports back through this class.
                customFeature.launchFeature(this, contextDictionary, organization, this, true);
            } else if (!TextUtil.isEmpty(packageName)) {
                // If no launch intent is found for the package, the launch is reported
                // unavailable.
                Intent launchIntent = TextViewUtil.getLaunchIntentForPackage(this, packageName, null);

                if (launchIntent != null) {
                    TextViewUtil.launchExternalApp(this, launchIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true);
                } else {
                    onResult(true);
                }
            } else if (!TextUtil.isEmpty(appUri)) {
                Intent appUriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
                // No null check applies here; appStoreUrl goes to the helper together with the URI
                // intent.
                TextViewUtil.launchExternalAppOrStore(this, appUriIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true, appStoreUrl);
            } else if (!TextUtil.isEmpty(externalUrl)) {
                launchExternalUrl(externalUrl);
            } else {
                // No recognized target was given, so the launch is reported unavailable.
                onResult(true);
            }
        }

        // Runs on every path except the saved-state early return, including after onResult has
        // already requested finish.
        ActivityEdgeToEdgeKt.configureEdgeToEdge(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_general_fragment_container)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the activity on the first resume after complete has set the flag.
        if (finishOnResume) finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the flag so that complete still takes effect after the activity is recreated.
        outState.putBoolean("finishonresume", finishOnResume);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // Shows the loading container, if the layout has one, while the target is being launched.
        View loadingSpinner = findViewById(R.id.Loading_Container);
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void complete() {
        // Finishing is not done here; it is deferred to onResume.
        finishOnResume = true;
    }

    @Override
    public void onComplete() {
    }
}
