package com.brivitra.patientengagement.core.mychartweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler;
import com.brivitra.patientengagement.core.utilities.LocationUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Map;
import java.util.Set;

/**
 * Custom Chrome Client to be used by MyChartWebView instances.  Handles promoting file upload and geolocation requests up from the WebView to the appropriate Activity.
 *
 * @param <WebFragment> The Fragment that is launching the WebView.  The Fragment must implement FileUtil.FileChooserTypeSelectionListener in order to receive the file chooser type selection.
 */
public class MyChartChromeClient<WebFragment extends Fragment & FileUtil.FileChooserTypeSelectionListener> extends WebChromeClient {
    /**
     * The fragment both launches the chooser and receives the chooser-type choice. It must be in a
     * state that still allows registerForActivityResult when this client is built.
     */
    private final WebFragment _webFragment;
    private final GeolocationPermissions _geolocationPermissions;

    /**
     * This is the pending WebView upload callback. WebView waits until it receives exactly one
     * value, so every path that ends an upload must call it and then clear it.
     */
    @Nullable
    private ValueCallback<Uri[]> _uploadFilePathCallback;
    private String[] _requestedFileTypes;
    /**
     * This records where the camera was told to write. onFileReceived returns this Uri for taker
     * types instead of reading the result intent.
     */
    private Uri _tempMediaUri;

    /**
     * This is the last webkit permission request in progress. The launcher result is sent to it.
     */
    private WebkitPermissionRequestHandler webkitPermissionInstance;
    private ActivityResultLauncher<String[]> resultLauncher;

    public MyChartChromeClient(WebFragment webFragment){
        super();
        _webFragment = webFragment;
        _geolocationPermissions = new GeolocationPermissions();
        // Launchers have to be registered before the fragment is started, which is why this is
        // done in the constructor rather than when a request arrives.
        resultLauncher = webFragment.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                isGranted -> {
                    if (webkitPermissionInstance != null) {
                        webkitPermissionInstance.handleResult();
                    }
                }
        );
    }

    /**
     * Cancel any ongoing file upload operation.
     *
     * Calling onReceiveValue resumes any paused file upload event initiated by the web browser.  Calling with an empty array essentially cancels the operation.
     */
    public void cancelUpload() {
        // An empty array ends the pending upload without a file. Clearing the callback afterwards
        // stops it from being invoked a second time.
        if (_uploadFilePathCallback != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[0]);
            _uploadFilePathCallback = null;
        }
        _requestedFileTypes = null;
    }


    /**
     * Create a new intent for capturing an image/video or selecting one from the filesystem.
     *
     * @param type Type of file being requested.
     * @return A new Intent to use, or null if there is no context or cancelUpload() is called.
     */
    @Nullable public Intent getUploadIntent(@NonNull FileChooserType type) {
        Intent intent = null;
        Context context = _webFragment.getContext();

        if (context == null) {
            return null;
        }

        switch(type){
            case ImageTaker:
                // If the temp file cannot be made, the upload is ended at once, and null is
                // returned as the intent.
                Uri imageFile = FileUtil.makeTempImageFile(context);
                _tempMediaUri = imageFile;

                if (imageFile != null) {
                    intent = FileUtil.getImageTakerIntent(imageFile);
                }
                else {
                    // Without this, the page's file input would stay waiting forever.
                    cancelUpload();
                }
                break;
            case ImageChooser:
                intent = FileUtil.getImageChooserIntent(_requestedFileTypes);
                break;
            case VideoTaker:
                Uri videoFile = FileUtil.makeTempVideoFile(context);
                _tempMediaUri = videoFile;

                if (videoFile != null) {
                    intent = FileUtil.getVideoTakerIntent(videoFile);
                }
                else {
                    cancelUpload();
                }
                break;
            case VideoChooser:
                intent = FileUtil.getVideoChooserIntent(_requestedFileTypes);
                break;
            case FileChooser:
                intent = FileUtil.getFileChooserIntent();
                break;
        }

        return intent;
    }

    /**
     * Return the Uri for a captured media file or the recently picked file from the FileProvider.
     *
     * @param type Type of file being captured/chosen
     * @param data Activity result.
     */
    public void onFileReceived(FileChooserType type, Intent data) {
        // There is no pending callback when the upload was already cancelled or consumed, so the
        // user is shown an error instead.
        if (_uploadFilePathCallback == null) {
            Toast.makeText(_webFragment.getContext(), R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
            return;
        }

        // Capture intents write to _tempMediaUri and return no data. Chooser intents return the
        // picked Uri in the result intent.
        Uri filePath = (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker ? _tempMediaUri : (data != null ? data.getData() : null));

        if (filePath != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[]{filePath});
        }
        else {
            _uploadFilePathCallback.onReceiveValue(new Uri[0]);
        }

        _uploadFilePathCallback = null;
        _requestedFileTypes = null;
    }

    /**
     * See if the activity returned successfully from an file upload Intent action
     * @param result activity result
     * @param type determined type of file received
     */
    public void onFileUploadActivityFinished(ActivityResult result, FileChooserType type) {
        // A missing type or a cancelled activity still has to release the pending WebView
        // callback.
        if (type == null || result.getResultCode() != Activity.RESULT_OK) {
            cancelUpload();
            return;
        }

        onFileReceived(type, result.getData());
    }

    /**
     * Handles geolocation permission prompt
     *
     * @param origin Origin string
     * @param callback Callback function to be invoked
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
        if (_webFragment == null || _webFragment.getContext() == null) {
            return;
        }
        if (_geolocationPermissions.getRequestPermissionLauncher() == null) {
            return;
        }
        // A repeat prompt within 3000 ms of the last one, while permission is still denied, is
        // refused immediately. For example, a request at t=1000 followed by another at t=2500 is
        // refused. A stamp of 0 means no request has been made yet.
        boolean recentRequestTimeWindow = _geolocationPermissions.getLastRequestTimeStamp() != 0 && (System.currentTimeMillis() - _geolocationPermissions.getLastRequestTimeStamp()) < 3000;
        boolean hasLocationPermissionEnabled = ContextCompat.checkSelfPermission(_webFragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (recentRequestTimeWindow && !hasLocationPermissionEnabled) {
            // Invoke this callback to avoid calling the OS dialog twice, if previous request is still in progress and still waiting for user decision
            callback.invoke(origin, false, false);
            return;
        }
        // The origin and callback are stored so the launcher result can answer this prompt later.
        _geolocationPermissions.setLastRequestTimeStamp(System.currentTimeMillis());
        _geolocationPermissions.setOrigin(origin);
        _geolocationPermissions.setCallback(callback);

        PermissionUtil.Companion.requestPermission(_webFragment.getContext(), PermissionGroup.LOCATION, _geolocationPermissions.getRequestPermissionLauncher());

    }

    /**
     * Stops an onBeforeUnload prompt from being called from the web content.
     *
     * @param view MyChartWebView which is requesting the operation.
     * @param url The url being navigated away from.
     * @param message Message to be displayed along with the (probable) dialog prompt
     * @param result JavaScript result object
     * @return Always true, as the prompt is handled here.
     */
    @Override public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Confirming lets the navigation proceed and no dialog is shown. Returning true marks the event
        // as handled.
        result.confirm();    // There should be no prompt.
        return true;
    }

    /**
     * Trigger an activity upon a request from the Webview for file upload capture functionality.
     *
     * @param webView MyChartWebView which is requesting the operation.
     * @param filePathCallback Callback to be called when the requested operation completes.
     * @param fileChooserParams An object containing the parameters supplied by the <input> element for this operation.
     * @return True if the request can be handled, false otherwise.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (_webFragment.getContext() == null) {
            return false;
        }

        // The callback is stored before any early return, so it is cleared on the failure path
        // below.
        _uploadFilePathCallback = filePathCallback;
        _requestedFileTypes = fileChooserParams.getAcceptTypes();

        // With no accept types, there is nothing to offer. Returning false gives control back to
        // WebView.
        if (_requestedFileTypes == null) {
            _uploadFilePathCallback = null;
            return false;
        }

        // Check for camera capture support, and if it is already handled, we don't need to proceed
        IWebUploadComponentAPI uploadComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WebUploadBridging, IWebUploadComponentAPI.class);
        // When a bridging component handles capture, it takes over the callback. This client then
        // does nothing more for this request.
        if (uploadComponentAPI != null && uploadComponentAPI.handleCapture(_webFragment.getActivity(), _uploadFilePathCallback, _requestedFileTypes)) {
            return true;
        }

        // Let the fragment present the choice of file chooser types
        Set<FileChooserType> optionFileChooserTypes = FileUtil.fileChooserTypesForAllowedMIMETypes(_requestedFileTypes);
        FileUtil.getFileChooserTypeSelectionForFragment(_webFragment, optionFileChooserTypes);

        return true;
    }

    public class GeolocationPermissions {
        private String _origin = null;
        private android.webkit.GeolocationPermissions.Callback _callback = null;
        private long _lastRequestTimeStamp = 0;
        private ActivityResultLauncher<String[]> _requestPermissionLauncher;
        public GeolocationPermissions() {
           // Registration is only tried while the fragment is attached and not yet started.
           // Otherwise the launcher stays null and location prompts are ignored.
           if (getWebFragment() != null && getWebFragment().getActivity() != null && !getWebFragment().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
               _requestPermissionLauncher = getWebFragment().registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
                   if (_origin != null && _callback != null) {
                       Context context = getWebFragment().getContext();
                       // Access is granted only if every requested permission was granted and
                       // device location is turned on. Failing either one denies it.
                       boolean finalResult = context != null && LocationUtil.isLocationEnabled(context) && PermissionUtil.areAllPermissionsGranted(isGranted);
                       _callback.invoke(_origin, finalResult, false);
                   }
               });
           }
        }

        public void setLastRequestTimeStamp(long lastRequestTimeStamp){
            this._lastRequestTimeStamp = lastRequestTimeStamp;
        }

        public void setOrigin(String origin) {
            this._origin = origin;
        }

        public void setCallback(android.webkit.GeolocationPermissions.Callback callback) {
            this._callback = callback;
        }

        public long getLastRequestTimeStamp() {
            return _lastRequestTimeStamp;
        }

        public ActivityResultLauncher getRequestPermissionLauncher() {
            return _requestPermissionLauncher;
        }

    }

    WebFragment getWebFragment() {
        return this._webFragment;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (_webFragment == null || _webFragment.getActivity() == null) {
            return;
        }

        // The permission helper needs an AppCompatActivity. For any other activity, the request is
        // left unanswered.
        if (_webFragment.getActivity() instanceof AppCompatActivity) {
            webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest((AppCompatActivity) _webFragment.getActivity(), request, resultLauncher);
        }
    }
}
