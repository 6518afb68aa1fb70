package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.customviews.VideoPlayerActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

public final class MessageViewers {

    /**
     * Receives true only after a successful file save. A viewer launch or a declined download
     * reports false.
     */
    public interface ResultCallback {
        void onResult(boolean downloadSuccessful);
    }

    /**
     * Creates a list of {@link MessageViewer} objects which include the active/current user and the active patient
     * (if proxy access).
     *
     * @param context
     * @param unGroupedViewers The list of {@link MessageViewer} objects
     * @param visibility The {@link epic.mychart.android.library.messages.GetMessageViewersResponse.MessageViewerSetting} value.
     * @param accountID  The accountID associated with the message
     * @return The grouped list of {@link MessageViewer} objects
     */
    public static ArrayList createViewers(Context context,
                                          List<MessageViewer> unGroupedViewers,
                                          GetMessageViewersResponse.MessageViewerSetting visibility,
                                          String accountID,
                                          String patientID) {


        return buildViewers(context, unGroupedViewers, visibility, null, accountID, patientID);
    }

    public static ArrayList createViewersWithConfidentiality(Context context,
                                                             List<MessageViewer> unGroupedViewers,
                                                             GetMessageViewersResponse.MessageViewerSetting visibility,
                                                             GetMessageViewersResponse.ConfidentialitySetting confidentiality,
                                                             String accountID,
                                                             String patientID) {

        return buildViewers(context, unGroupedViewers, visibility, confidentiality, accountID, patientID);
    }

    /**
     * With no accountID, falls back to the current user. The confidentiality argument is null when
     * called through createViewers, which getDisplayMode treats as neither YES nor UNSPECIFIED.
     */
    private static ArrayList buildViewers(Context context,
                                          List<MessageViewer> unGroupedViewers,
                                          GetMessageViewersResponse.MessageViewerSetting visibility,
                                          GetMessageViewersResponse.ConfidentialitySetting confidentiality,
                                          String accountID,
                                          String patientID) {
        if (TextUtil.isEmpty(accountID)) {
            accountID = ProxyUser.getCurrentUserOrDefault().accountId;
        }

        GetMessageViewersResponse.MessageViewerDisplayMode viewMode =
                MessageViewers.getDisplayMode(confidentiality, visibility);

        ArrayList<MessageViewer> viewers = new ArrayList<>();
        switch (viewMode) {
            // Every server viewer is kept in order. The entry matching the account is relabelled
            // as Myself.
            case SPECIFIC_NAMES:
                // Find where we belong and add ourselves as Myself
                for (MessageViewer viewer : unGroupedViewers) {
                    if (viewer.getObjectId().equals(accountID)) {
                        viewers.add(new MessageViewer(context.getString(R.string.wp_viewers_myself), accountID));
                    } else {
                        viewers.add(viewer);
                    }
                }
                break;

            // Lists Myself first, then the proxied patient when proxy context is active and that
            // patient is among the viewers, then a "*" placeholder standing for everyone else with
            // access.
            case GENERIC:
                // Always add ourself in
                viewers.add(new MessageViewer(context.getString(R.string.wp_viewers_myself), accountID));

                // Add the patient from who we're proxying, if that is present.
                if (ProxyUser.getCurrentUserOrDefault().getProxyContextActive()) {
                    if (TextUtil.isEmpty(patientID)) {
                        patientID = ProxyUser.getActivePatient().getAccountId();
                    }

                    for (MessageViewer viewer : unGroupedViewers) {
                        if (viewer.getObjectId().equals(patientID)) {
                            viewers.add(new MessageViewer(viewer.getName(), patientID));
                            break;
                        }
                    }
                }
                // The "*" id is expanded into the group recipients by joinViewerNames.
                viewers.add(new MessageViewer(context.getString(R.string.wp_msgs_viewers_others_with_access), "*"));
                break;

            case HIDE:
            default:
                // Don't add anyone in
                break;
        }

        return viewers;
    }

    /**
     * Determines how the viewers of a message are displayed.
     *
     * @param confidentiality the confidentiality setting of the message
     * @param viewerSetting   setting that denotes who is allowed to access this message
     * @return {@link epic.mychart.android.library.messages.GetMessageViewersResponse.MessageViewerDisplayMode}
     */
    public static GetMessageViewersResponse.MessageViewerDisplayMode getDisplayMode(GetMessageViewersResponse.ConfidentialitySetting confidentiality,
                                                                                              GetMessageViewersResponse.MessageViewerSetting viewerSetting) {
        // SPECIFIC_NAMES applies when all viewers are allowed, or when both settings are
        // UNSPECIFIED. GENERIC applies only to a confidential message with NO_VIEWERS. Every other
        // combination hides viewers.
        GetMessageViewersResponse.MessageViewerDisplayMode result = GetMessageViewersResponse.MessageViewerDisplayMode.HIDE;
        if (viewerSetting == GetMessageViewersResponse.MessageViewerSetting.ALL_VIEWERS ||
                    (viewerSetting == GetMessageViewersResponse.MessageViewerSetting.UNSPECIFIED &&
                            confidentiality == GetMessageViewersResponse.ConfidentialitySetting.UNSPECIFIED)) {
            result = GetMessageViewersResponse.MessageViewerDisplayMode.SPECIFIC_NAMES;
        } else if (confidentiality == GetMessageViewersResponse.ConfidentialitySetting.YES && viewerSetting == GetMessageViewersResponse.MessageViewerSetting.NO_VIEWERS) {
            result = GetMessageViewersResponse.MessageViewerDisplayMode.GENERIC;
        }

        return result;
    }

    /**
     * Joins the ids of the viewers, expanding the "*" entry into the group recipients.
     *
     * @param viewers The viewers from the server, may be empty.
     * @param groupRecipients The array of group recipients for this message.
     * @param accountID The accountID associated with the message
     * @param patientID The patientID associated with the message
     * @return A |-delimited list of all the viewer ids.
     */
    public static String joinViewerNames(ArrayList<MessageViewer> viewers,
                                          ArrayList<MessageViewer> groupRecipients,
                                          String accountID,
                                          String patientID) {
        String currentID = accountID;
        if (TextUtil.isEmpty(currentID)) {
            currentID = ProxyUser.getCurrentUserOrDefault().accountId;
        }

        if (TextUtil.isEmpty(patientID)) {
            // Stays null when there is no active patient, so no recipient is excluded as the
            // patient.
            patientID = ProxyUser.getActivePatient() == null ? null : ProxyUser.getActivePatientOrDefault().getAccountId();
        }

        // An empty viewer list falls back to the group recipients directly. Example: viewers
        // ["a","*"] with recipients ["me","b","c"], where currentID is "me", gives "a|b|c".
        ArrayList<MessageViewer> people = viewers.size() == 0 ? groupRecipients : viewers;
        StringBuilder stringBuilder = new StringBuilder();

        for (MessageViewer viewer : people) {
            // The separator goes in before every id except the first, so the result never starts
            // or ends with "|".
            if (!viewer.getObjectId().equals("*")) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("|");
                }
                stringBuilder.append(viewer.getObjectId());
            } else {
                // Get the group recipients.
                for (MessageViewer recipient : groupRecipients) {
                    // Expanding "*" skips the current account and the patient, which have their
                    // own entries.
                    if (!recipient.getObjectId().equals(currentID) && !recipient.getObjectId().equals(patientID)) {
                        if (stringBuilder.length() != 0) {
                            stringBuilder.append("|");
                        }
                        stringBuilder.append(recipient.getObjectId());
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Open the attachment either in a viewer or as a file depending on the attachment type.
     * @param attachment The attachment to open
     * @param context The context of the calling activity
     * @param resultCallback The callback to call when the attachment has been opened in a viewer,
     * successfully downloaded OR when the user cancels the download. May be null.
     */
    public static void openAttachment(Attachment attachment,
                                      Context context,
                                      ResultCallback resultCallback) {

        Intent intent = createAttachmentIntent(attachment, context);
        // A viewer intent opens directly and reports false, because nothing was downloaded.
        if (intent != null) {
            //direct link
            context.startActivity(intent);
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        } else {
            //confirm and open as file
            DialogUtil.showConfirmDialog(context, 0,
                    R.string.wp_generic_unable_to_preview_document_android,
                    R.string.wp_generic_yes, R.string.wp_generic_no, false,
                    new DialogUtil.ConfirmDialogCallback() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            downloadAttachment(attachment, context, resultCallback);
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            if (resultCallback != null) {
                                resultCallback.onResult(false);
                            }
                        }

                        // Dismissing without a button press does not invoke the callback.
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
        }
    }

    public static void downloadAttachment(Attachment attachment, Context context,
                                           ResultCallback resultCallback) {

        // The context must be a MyChartActivity, or the cast throws ClassCastException.
        DeviceUtil.saveFile((MyChartActivity)context, null,
                attachment.getLabel(), attachment.getExtension(), attachment.getData(),
                new DeviceUtil.FileSaveCallback() {
                    @Override
                    public void onSuccess() {
                        TextViewUtil.onPatientDocumentDownloaded(attachment.getDcsId());

                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.makeText(context, R.string.wp_file_download_error, 0).show();
                    }

                    @Override
                    public void onNoClicked() {
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Helper method that returns a photo, video, or pdf viewing intent based on the attachment's file type.
     * If a viewing intent can't be determined, null is returned.
     */
    public static Intent createAttachmentIntent(Attachment attachment, Context context) {
        switch (attachment.getType()) {
            case IMAGE:
                // For images, the label is used when the friendly display name is null or blank.
                String displayName = attachment.getUserFriendlyDisplayName() == null
                        || attachment.getUserFriendlyDisplayName().isBlank() ? attachment.getLabel()
                        : attachment.getUserFriendlyDisplayName();
                return PhotoViewerActivity.createIntent(context, attachment.getFilePath(), true,
                        true,
                        attachment.getDcsId(), attachment.getFileName(), displayName);
            case VIDEO:
                return VideoPlayerActivity.createIntent(context, attachment.getFilePath(), true,
                        true,
                        attachment.getDcsId());
            case PDF:
                return PdfViewerActivity.createIntent(context, attachment.getData(),
                        attachment.getLabel(), true, true, attachment.getDcsId());
            // Types without a viewer return null, which makes openAttachment offer a file
            // download.
            default:
                return null;
        }
    }
}
