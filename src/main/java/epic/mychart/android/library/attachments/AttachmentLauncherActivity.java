/*
 * Reads document parameters from the launching intent, downloads the document asynchronously,
 * caches it, and hands it to a viewer. The activity finishes when the parameter list is absent,
 * the document ID is blank, the viewer reports failure, or the user closes the load-error dialog.
 * The loading container's visibility also acts as a pending flag: the download callbacks act only
 * while it is visible, and each path hides it afterwards. A later activity result with request
 * code 733 writes the downloaded bytes to a returned URI and confirms with a toast and a
 * notification.
 */
package epic.mychart.android.library.attachments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.MessageViewers;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NotificationHelper;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Activity to obtain an attachment and display it.
 */

public class AttachmentLauncherActivity extends TitledMyChartActivity {

    /**
     * Filled from the "dcsId" query parameter. It stays empty if that parameter is absent, which
     * ends the activity before any download starts.
     */
    private String documentId = "";
    /**
     * Used only as a fallback when the downloaded attachment reports no extension of its own.
     */
    private String documentExtension = "";
    /**
     * A non-blank value is passed to the downloader and also sets the downloader's boolean
     * argument to true.
     */
    private String orgId = "";
    /**
     * Set by the download success callback and read later when copying bytes to a user-chosen URI.
     * It is null until the download succeeds.
     */
    private Attachment attachment;
    private View loadingContainer;
    /**
     * Set when the viewer opens the attachment successfully, so that a later successful save also
     * closes the activity.
     */
    private boolean shouldFinish = false;
    /**
     * Captured so the anonymous callbacks can reach the activity, since this inside them refers to
     * the callback object.
     */
    private Context context;

    @Override
    public int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void saveState(Bundle savedInstanceState) {

    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void onContentReady() {

    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean handleRetainedObject(Object sender) {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    /**
     * Hides the loading container after finishing. Because the download callbacks check its
     * visibility, any result arriving later causes no viewer or dialog.
     */
    @Override
    public void finish() {
        super.finish();
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingContainer = findViewById(R.id.Loading_Container);

        TextView loadingMessageTextView = (TextView)findViewById(R.id.wp_loading_message);
        loadingMessageTextView.setText(R.string.wp_document_loading_title);

        if(getIntent() != null) {
            context = this;
            // Without the parcelable parameter list there is nothing to read, so the activity
            // closes immediately.
            ArrayList<Parameter> queryParameters = getIntent().getParcelableArrayListExtra("queryparameters");
            if (queryParameters == null) {
                finish();
                return;
            }
            // Names match regardless of case, and on duplicate names the last matching parameter
            // wins. Spaces in the ID become plus signs, so "a b" is stored as "a+b".
            for(Parameter param : queryParameters) {
                if("dcsId".equalsIgnoreCase(param.getName())){
                    documentId = param.getValue().replaceAll(" ", "+");
                }
                else if("dcsExt".equalsIgnoreCase(param.getName())){
                    documentExtension = param.getValue();
                }
                else if("org".equalsIgnoreCase(param.getName())){
                    orgId = param.getValue();
                }
            }

            // Without a document ID there is nothing to load, so the activity finishes here.
            if (StringUtils.isNullOrWhiteSpace(documentId)) {
                finish();
                return;
            }

            // Showing the container marks the download as pending for the callbacks below.
            loadingContainer.setVisibility(View.VISIBLE);

            AttachmentDownloader.downloadDocument(documentId, orgId, !StringUtils.isNullOrWhiteSpace(orgId), new AttachmentDownloader.AttachmentCallback() {
                @Override
                public void onSuccess(Attachment attachmentData) {
                    attachment = attachmentData;
                    // If the attachment has no extension and dcsExt was "pdf", the extension
                    // becomes "pdf". A non-empty extension from the download is kept.
                    if(TextUtil.isEmpty(attachmentData.getExtension()) && !TextUtil.isEmpty(documentExtension)){
                        attachmentData.setExtension(documentExtension);
                    }
                    attachmentData.saveToInternalCache(getApplicationContext());
                    // Skips opening the viewer if the activity has already finished, because
                    // finish hides this container.
                    if (loadingContainer.getVisibility() == View.VISIBLE) {
                        TextViewUtil.registerTempFile(attachmentData.getFilePath());
                        MessageViewers.openAttachment(attachmentData, context, new MessageViewers.ResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                // On success the activity stays open so that a later save result
                                // can still use the attachment; on failure it closes.
                                if(success){
                                    shouldFinish = true;
                                }
                                else{
                                    finish();
                                }
                            }
                        });
                        loadingContainer.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(WebServiceFailedException ex) {
                    if (loadingContainer.getVisibility() == View.VISIBLE) {
                        // Pressing OK and dismissing the dialog both finish the activity, so it
                        // never lingers with only a hidden loading view.
                        DialogUtil.showMessageDialog(context, null, getString(R.string.wp_document_center_load_Failed, AppConfig.getOrganizationName()),
                                getString(R.string.wp_generic_ok), new DialogUtil.DialogCallback() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        loadingContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        super.onActivityResultReceived(requestCode, resultCode, data);
        // Only results with request code 733 and RESULT_OK are handled; the superclass still sees
        // every result first.
        if (requestCode == 733
                && resultCode == Activity.RESULT_OK) {
            Uri selectedUri = null;
            if(data != null)
                selectedUri = data.getData();
            // Needs a returned URI and downloaded bytes. Without them nothing happens and no
            // message is shown.
            if (selectedUri != null && attachment != null && attachment.getData() != null) {
                try {
                    // Opens the URI in write mode. A FileNotFoundException skips the success
                    // toast, the notification and the finish, and shows an error toast instead.
                    DeviceUtil.copyToFileDescriptor(getContentResolver().openFileDescriptor(selectedUri, "w"), attachment.getData());

                    ToastUtil.makeText(this,
                            R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    // Tapping the notification opens the system downloads view; it uses id 50001
                    // with FLAG_UPDATE_CURRENT.
                    NotificationHelper.showNotification(this, getString(R.string.app_name),
                            getString(R.string.wp_file_download_success_message),
                            50001, new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (shouldFinish) {
                        finish();
                    }
                } catch (FileNotFoundException ex) {
                    ToastUtil.makeErrorText(this,
                            R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



}
