/*
 * Hooks into a MyChart web-view fragment's lifecycle for document center pages. Contexts are put
 * in the manager's argument bundle before the fragment is built, copied into fields in
 * onCreateView and, if still null, in onResume. A stored encounter also loads a tutorial that is
 * registered on resume and unregistered on pause. Each finished page invalidates alert badges, and
 * any page load whose URL carries a dcsid query parameter is turned into an attachment deep link
 * handed to the deep-link component instead of loading in the web view.
 */
package com.brivitra.patientengagement.mydocuments;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Interface to manage WebViewFragment
 */
public class MyDocumentsWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Both keys are prefixed with the class name to keep them distinct from other keys in the
     * shared argument bundle.
     */
    private static final String KEY_ENCOUNTER_CONTEXT =
            "MyDocumentsWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT =
            "MyDocumentsWebViewFragmentManager.KEY_PATIENT_CONTEXT";

    /**
     * Null until onCreateView or onResume copies them from the bundle.
     */
    private EncounterContext encounterContext;

    private PatientContext patientContext;

    /**
     * Loaded only when an encounter context is stored; otherwise it stays null and is still passed
     * to unregisterTutorial on pause.
     */
    private PETutorialUIModel tutorialModel;

    public MyDocumentsWebViewFragmentManager(){
        super();
    }

    /**
     * Must run before the fragment is created, since the lifecycle callbacks read the contexts
     * back from the bundle rather than from fields.
     */
    public void storeEncounterContext(EncounterContext encounterContext) {
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    public void storePatientContext(PatientContext patientContext) {
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
    }

    /*
    * Invalidates the patient's MyChart alerts and, when an encounter is stored, the MyChart Now consent badge.
    * */
    private void invalidateBadges(MyChartWebViewFragment fragment) {
        // The encounter is read from the bundle, not the field, so this works even if onCreateView
        // has not copied it yet.
        Context context = fragment.getContext();
        EncounterContext encounter = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Patient alerts are invalidated whenever the fragment has a context, but the
        // "WB_CONSENTS" feature badge only when an encounter is stored; a component the provider
        // does not return is skipped.
        if (context != null) {
            IMyChartRefComponentAPI myChartRef =
                    ComponentAPIProvider.getComponentAPIProvider()
                            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRef != null) {
                myChartRef.invalidateAlertsForPatient(context);
            }
            if (encounter != null) {
                IMyChartNowComponentAPI myChartNow =
                        ComponentAPIProvider.getComponentAPIProvider()
                                .get(ComponentAPIKey.MyChartNow,
                                        IMyChartNowComponentAPI.class);
                if (myChartNow != null) {
                    myChartNow.invalidateFeatureBadge(context, encounter, "WB_CONSENTS");
                }
            }
        }
    }

    /**
     * Runs after the base handling on every finished page load, so a page that navigates several
     * times invalidates the badges each time.
     */
    @Override public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        invalidateBadges(fragment);
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        // Pairs with the registration in onResume so the tutorial is only active while the
        // fragment is in front.
        PETutorialController.unregisterTutorial(tutorialModel);
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);
        // Both the key and a non-null value are required; the tutorial load needs the fragment's
        // context, which is available at view creation.
        if(getArgs().containsKey(KEY_ENCOUNTER_CONTEXT) && getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT) != null){
            this.encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
            this.tutorialModel =
                    PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.mydocuments_tutorial, encounterContext);
        }

        if(getArgs().containsKey(KEY_PATIENT_CONTEXT) && getArgs().getParcelable(KEY_PATIENT_CONTEXT) != null){
            this.patientContext = getArgs().getParcelable(KEY_PATIENT_CONTEXT);
        }
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();

        // Fallback for contexts not copied in onCreateView; tutorialModel is not loaded here, so
        // it can still be null when registered below.
        if (encounterContext == null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (patientContext == null) {
            patientContext = getArgs().getParcelable(KEY_PATIENT_CONTEXT);
        }
        if (context != null && encounterContext != null) {
            PETutorialController.registerTutorial(tutorialModel, fragment);
        }
    }

    /**
     * Returning true means this method handled the navigation itself and the web view should not
     * load the URL.
     */
    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri uri,
            boolean initiatedByApplication) {
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // patientContext is set in onCreateView or onResume, so a page load before either of them
        // falls back to the default handling.
        IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;
        if (deepLinkComponentAPI == null || patient == null) {
            return super.shouldOverrideAllowedPageLoad(fragment, uri, initiatedByApplication);
        }
        // The URL parameter is read as "dcsid" but sent as "dcsId", and "docExt" is sent as
        // "dcsExt" only when it has non-whitespace text.
        String dcsId = uri.getQueryParameter("dcsid");
        String docExt = uri.getQueryParameter("docExt");
        if (dcsId != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("dcsId", dcsId);
            if (!StringUtils.isNullOrWhiteSpace(docExt)) {
                params.put("dcsExt", docExt);
            }
            IPEOrganization iporg = patientContext.getOrganization();
            String deepLink;
            // Example: docExt "TIF" with an organization holding an Acordex license builds a
            // TIFF_ATTACHMENT link; "tif" without the license, "pdf", or no extension builds
            // OPEN_ATTACHMENT, since equalsIgnoreCase returns false for a null docExt.
            if (("tiff".equalsIgnoreCase(docExt) || "tif".equalsIgnoreCase(docExt)) &&
                    iporg != null && iporg.getHasAcordexLicense()) {
                deepLink =
                        deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT,
                                params).getUrl();
            } else {
                deepLink =
                        deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT,
                                params).getUrl();
            }
            // The patient identifier always goes in as WprId here, since patient was checked
            // non-null above; RemoteOrgId is added only when the fragment's organization is
            // external.
            Map<DeepLinkParam, Serializable> additionalData = new HashMap<>();
            if(patientContext.getPatient() != null) {
                additionalData.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
            }
            if(fragment.getArgs() != null && fragment.getArgs().getOrganization() != null && fragment.getArgs().getOrganization().isExternal()) {
                additionalData.put(DeepLinkParam.RemoteOrgId, fragment.getArgs().getOrganization().getOrganizationID());
            }
            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            // SwitchPersonContext is passed so the deep-link handler can change to the patient
            // given in WprId before opening the attachment.
            deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
            deepLinkComponentAPI.execute(fragment.getContext(), deepLink, additionalData, deepLinkOptions);
            return true;
        } else {
            return super.shouldOverrideAllowedPageLoad(fragment, uri, initiatedByApplication);
        }
    }

    /**
     * Always false, so this fragment manager opts out of H2G launch context handling.
     */
    @Override public boolean supportsH2GLaunchContext() {
        return false;
    }
}
