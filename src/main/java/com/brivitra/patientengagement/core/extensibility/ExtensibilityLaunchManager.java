/*
 * Requests an extensible link from a web service for a patient or encounter context. It then
 * launches the link inside the app, in an external browser or in an external app, depending on the
 * response's launch type. Callers construct it, optionally set an IOnExtensibilityActionListener,
 * and call runExtensibilityLinkService. The manager registers itself as both complete and error
 * listener, so the result returns through onWebServiceComplete or onWebServiceError. Events reach
 * the listener as started, complete and launch-failure, and a launch failure is always preceded by
 * a complete event.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

public class ExtensibilityLaunchManager implements IExtensibilityWebServiceListener, ExternalJumpDialogFragment.Listener {
    /**
     * Used only to build the external-app intent.
     */
    private final Context _context;
    /**
     * May be null. A null value silently drops external browser launches, while external app
     * launches report a failure.
     */
    private final FragmentActivity _parentActivity;
    private final PatientContext _patientContext;
    /**
     * The values in this and the following fields are passed unchanged as request parameters in
     * runExtensibilityLinkService.
     */
    private final String _fdiID;
    private final Boolean _fdiIDEncrypted;
    private final String _documentID;
    private final String _ltkID;
    private final String _ltkInst;
    private final SmartStyleModel _smartStyle;
    /**
     * Optional and replaceable at any time. While it is null, every notification and every
     * internal launch is skipped.
     */
    private IOnExtensibilityActionListener _extensibilityActionListener;

    @Override
    public void onWebServiceComplete(GetExtensibleLinkResponse response) {
        // Completion is reported before the response is examined, so a null response or an unknown
        // launch type produces a complete event followed by a launch failure.
        notifyListener(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        if (response == null) {
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }
        switch (response.launchType()) {
            case WEB_INTERNAL:
                handleInternalUrl(response.getUrl(), response.getAllowedHosts());
                break;
            case WEB_EXTERNAL:
                handleExternalUrl(response.getUrl());
                break;
            case APP_EXTERNAL:
                String externalUrl = response.getUrl();
                // A null, empty or whitespace-only URL falls back to the app store URL. For
                // example, a URL of "  " sends the store URL to getExternalAppIntent.
                final String appUrl = StringUtils.isNullOrWhiteSpace(externalUrl) ? response.getAppStoreUrl() : externalUrl;
                // The intent may be null, which tryStartExternalApp treats as a failure.
                Intent intent = IntentUtil.getExternalAppIntent(_context, appUrl);
                tryStartExternalApp(intent);
                break;
            default:
                notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
                break;
        }
    }

    /**
     * Each value maps to exactly one listener callback in notifyListener.
     */
    public enum ExtensibilityAction {
        WEB_SERVICE_STARTED,
        WEB_SERVICE_COMPLETE,
        LAUNCH_FAILURE
    }

    /**
     * Only stores its arguments. No request runs until runExtensibilityLinkService is called.
     */
    public ExtensibilityLaunchManager(Context context, FragmentActivity parentActivity, PatientContext patientContext, String fdiID, Boolean fdiIDEncrypted, String documentID, String ltkID, String ltkInst, SmartStyleModel smartStyle) {
        _context = context;
        _parentActivity = parentActivity;
        _patientContext = patientContext;
        _fdiID = fdiID;
        _fdiIDEncrypted = fdiIDEncrypted;
        _documentID = documentID;
        _ltkID = ltkID;
        _ltkInst = ltkInst;
        _smartStyle = smartStyle;
    }

    /**
     * With TalkBack on, the user confirms through an ExternalJumpDialogFragment whose listener is
     * this manager, so the browser opens from onYesClicked. Otherwise the browser opens directly.
     * No failure is reported when the activity is null.
     */
    private void handleExternalUrl(String externalUrl) {
        if (_parentActivity == null) {
            return;
        }

        if (AccessibilityUtil.isTalkBackEnabled(_parentActivity)) {
            ExternalJumpDialogFragment fragment = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, Uri.parse(externalUrl), null);
            fragment.setListener(this);
            fragment.show(_parentActivity.getSupportFragmentManager(), null);
            return;
        }

        Intent intent = IntentUtil.getExternalBrowserIntent(Uri.parse(externalUrl));
        _parentActivity.startActivity(intent);
    }

    /**
     * Passes the URL and its allowed hosts to the listener. Without a listener the link is
     * ignored.
     */
    private void handleInternalUrl(String internalUrl, ArrayList<String> allowedHosts) {
        if(_extensibilityActionListener != null) {
            _extensibilityActionListener.performInternalLaunch(internalUrl, allowedHosts);
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyListener(ExtensibilityAction action) {
        if (_extensibilityActionListener != null) {
            switch (action) {
                case WEB_SERVICE_STARTED:
                    _extensibilityActionListener.onExtensibilityWebServiceStarted();
                    break;
                case WEB_SERVICE_COMPLETE:
                    _extensibilityActionListener.onExtensibilityWebServiceComplete();
                    break;
                case LAUNCH_FAILURE:
                    _extensibilityActionListener.onLaunchFailure();
                    break;
            }
        }
    }

    /**
     * Reports a launch failure when there is no intent, no activity, or no app that can handle the
     * intent.
     */
    private void tryStartExternalApp(@Nullable Intent intent) {
        if (intent == null || _parentActivity == null) {
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }

        try {
            _parentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
        }
    }

    /**
     * Reached after the user confirms the TalkBack dialog. The action and download arguments are
     * ignored.
     */
    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri urlToOpen, FileDownloadArgs fileDownloadArgs) {
        final Intent browserIntent = IntentUtil.getExternalBrowserIntent(urlToOpen);
        if (_parentActivity != null) {
            _parentActivity.startActivity(browserIntent);
        }
    }

    /**
     * Declining closes the dialog without reporting a failure.
     */
    @Override
    public void onNoClicked(Uri uri) {

    }

    /**
     * An EncounterContext selects the encounter request, which also gets the current encounter's
     * CSN and UCI when an encounter exists. Any other context uses the patient request.
     */
    public void runExtensibilityLinkService() {
        notifyListener(ExtensibilityAction.WEB_SERVICE_STARTED);
        try {
            IWebService<GetExtensibleLinkResponse> service;
            if (_patientContext instanceof EncounterContext) {
                EncounterContext context = (EncounterContext)_patientContext;
                service = GeneratedExtensibilityWebServiceAPI.getApi().getExtensibleLinkEncounterContext(context);

                IPEEncounter encounter = context.getEncounter();
                if (encounter != null) {
                    service.addParameter("NowEncounterCSN", encounter.getIdentifier())
                        .addParameter("NowEncounterUCI", encounter.getUniversalIdentifier());
                }
            } else {
                service = GeneratedExtensibilityWebServiceAPI.getApi().getExtensibleLinkPatientContext(_patientContext);
            }

            // fdiIDType and serverUniqueID are always sent as empty strings.
            service
                .addParameter("fdiID", _fdiID)
                .addParameter("fdiIDType", "")
                .addParameter("serverUniqueID", "")
                .addParameter("FDIIDEncrypted", _fdiIDEncrypted)
                .addParameter("DocumentID", _documentID)
                .addParameter("SmartStyleModel", _smartStyle);

            // A blank ltk ID or instance is left out of the request rather than sent.
            if (!StringUtils.isNullOrWhiteSpace(_ltkID)) {
                service.addParameter("ltkID", _ltkID);
            }
            if (!StringUtils.isNullOrWhiteSpace(_ltkInst)) {
                service.addParameter("ltkInst", _ltkInst);
            }

            // Registers this instance for both outcomes before running, so results arrive in
            // onWebServiceComplete or onWebServiceError.
            service.setCompleteListener(this)
                .setErrorListener(this)
                .run();
        } catch (Exception e) {
            // Any exception while building or starting the request is handled like a service
            // error, with a null exception.
            onWebServiceError(null);
        }
    }

    /**
     * Ignores the exception, which may be null, and reports complete and then launch failure.
     */
    @Override
    public void onWebServiceError(WebServiceFailedException wsfe) {
        notifyListener(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        notifyListener(ExtensibilityAction.LAUNCH_FAILURE);
    }

    /**
     * Events raised before a listener is set are not replayed.
     */
    public void setExtensibilityActionListener(IOnExtensibilityActionListener listener) {
        _extensibilityActionListener = listener;
    }
}
