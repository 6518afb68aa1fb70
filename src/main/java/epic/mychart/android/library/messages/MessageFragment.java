/*
 * Shows one message in a scrollable screen with a header (sender or recipient, date, provider
 * image, subject, external organization label), its list of viewers, a body, and attachment
 * thumbnails that load on request. onCreate takes any message passed in the arguments, and
 * onCreateView binds the views. onViewCreated shows that message's header at once and then calls
 * loadMessage, which fetches the full message by id in the background. On success the fetched
 * message is stored as read and displayMessage rebuilds the body and sets up the attachments row,
 * whose tap runs loadAttachments under the attachmentsLoading guard. Subclasses supply
 * deleteMessage and may override onMessageDisplayed, and saveAttachment writes out whichever
 * thumbnail was tapped last.
 */
package epic.mychart.android.library.messages;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.NetworkUtil2;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a Message.
 */
public abstract class MessageFragment extends MyChartFragment implements IRemoteOrganizationSupport {
    /**
     * The message being shown. It is null until onCreate reads it from the arguments or
     * loadMessage's success stores the fetched copy. displayMessage and loadAttachments
     * dereference it without a null check, so they must run only after it is set.
     */
    protected Message message;
    protected View rootView;
    /**
     * Covers the content while the fetch is pending. displayMessage hides it on success, and
     * loadMessage's failure path hides it on error.
     */
    protected View loadingView;

    /**
     * Bound only in onCreateView when the active person holds the INBOX security point; otherwise
     * it stays null, which is why every use is null-checked.
     */
    @Nullable protected BottomButton replyButton;

    protected TextView senderView;
    protected ProviderImageView providerImageView;

    //flag to determine whether we want to include messages that the user deleted in their search for the message
    protected boolean includeDeleted = false;

    /**
     * Id used by loadMessage only when no message object is present yet; once a message is set,
     * its own object id is fetched instead.
     */
    protected String messageId;
    /**
     * Decides which side the header names: INBOX shows the sender, and any other folder shows the
     * recipient. It is also sent with the detail request and stamped on the fetched message.
     */
    protected MessageService.MessageFolder messageFolder;

    /**
     * Fallback organization for the fetch when the message has no organization info; any non-blank
     * value makes loadMessage request the message as external.
     */
    protected String externalOrganizationId;
    private TextView dateView;
    private TextView subjectView;
    /**
     * Holds exactly one body view (web view or text view) after a display, because displayMessage
     * clears it before adding.
     */
    private FrameLayout bodyContainer;
    /**
     * Made visible once the fetch finishes, whether it succeeded or failed, and handed to the
     * reply button in onCreateView.
     */
    protected NestedScrollView scrollView;

    /**
     * The external organization logo and name, shown only when the feature is available and the
     * message's organization is external.
     */
    private ImageView externalDataIcon;
    private TextView externalDataText;

    //Variables bound to the loading image view in the active message header
    private ProgressBar attachmentsProgressBar;
    /**
     * The attachments row views are looked up only in displayMessage when the message has
     * attachments (the progress bar too), and loadAttachments uses them without lookup, so it
     * depends on that binding having happened.
     */
    private TextView attachmentsTextView;
    private ImageView attachmentsImageView;

    /**
     * The attachment last tapped in the thumbnail strip; saveAttachment writes its data. It stays
     * null until a thumbnail is tapped, and saveAttachment then does nothing.
     */
    private Attachment attachment;

    /**
     * Blocks a second attachments request while one is running or after one succeeded. Failure
     * resets it so the row can be tapped to retry, and displayMessage resets it for each freshly
     * shown message.
     */
    private boolean attachmentsLoading = false;

    /**
     * Flags the object as read before storing it; loadMessage's success path is the only caller,
     * so every fetched message is marked this way.
     */
    private void setMessage(Message message) {
        message.setRead(true);
        this.message = message;
    }

    /**
     * Saves the selected attachment's data to the given location.
     */
    public void saveAttachment(Uri savePath) {
        // Returns without writing when there is no target Uri or the fragment is detached, since
        // the content resolver and toasts both need the activity.
        if (savePath == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Writes only when a thumbnail has been tapped and that attachment's bytes are present;
        // otherwise the call silently does nothing and shows no toast.
        if (attachment != null && attachment.getData() != null) {
            try {
                // Opens the target for writing ("w" mode) through the content resolver. A
                // FileNotFoundException from opening it skips the success toast and notification
                // and shows the error toast instead.
                FileUtil.writeDataToFile(getActivity().getContentResolver().openFileDescriptor(savePath, "w"),
                                         attachment.getData());
                ToastUtil.makeText(getActivity(), R.string.wp_file_download_success_message,
                                                                                 Toast.LENGTH_SHORT).show();

                // After the success toast, posts a notification whose tap opens the system
                // downloads list, with the app name as title and the same success text as body.
                Intent openDownloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                NotificationUtil.notifyAppDefault(getActivity(), 50002,
                                                                                   openDownloadsIntent,
                                                                                   PendingIntent.FLAG_UPDATE_CURRENT,
                                                                                   getString(R.string.app_name),
                                                                                   getString(R.string
                                                                                   .wp_file_download_success_message));
            } catch (FileNotFoundException e) {
                ToastUtil.makeText(getActivity(),
                                            R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs a link through the deep link manager. Any result other than ExecuteSuccess shows a
     * generic failure dialog, but only if that result yields a non-empty error text; otherwise the
     * failure passes silently.
     */
    private void handleDeepLink(Context context, WebPortalDeepLink deepLink) {
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(context, deepLink);

        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            String errorMessage = result.getErrorMessage(context);

            if (!TextUtil.isEmpty(errorMessage)) {
                DialogUtil.showMessageDialog(context,
                                            context.getString(R.string.wp_generic_failure_title),
                                            errorMessage);
            }
        }
    }

    /**
     * Fills the viewers line under the body. It is hidden when the viewers feature is off or when
     * createViewers returns no entries; otherwise all the returned names are joined into the
     * section template.
     */
    private void bindViewers(Message message) {
        LinearLayout viewersContainer = (LinearLayout) rootView.findViewById(R.id.wp_message_body_viewers);
        TextView viewersText = (TextView) rootView.findViewById(R.id.wp_message_body_viewers_text);

        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.MESSAGE_VIEWERS)) {
            viewersContainer.setVisibility(View.GONE);
            return;
        }

        ArrayList viewers = MessageViewers.createViewers(getActivity(), message.getViewers(), message.getShowViewersSetting(),
                message.getUserWpr(), message.getPatientWpr());

        if(viewers.size() == 0) {
            viewersContainer.setVisibility(View.GONE);
        } else {
            viewersContainer.setVisibility(View.VISIBLE);
            viewersText.setText(getString(R.string.wp_message_body_viewers_section, MessageUtil.joinViewerNames(getActivity(), viewers)));
        }
    }

    /**
     * Does nothing while message is null, so onViewCreated can call it before the fetch and
     * displayMessage calls it again with the fetched copy. The provider image is only ever made
     * visible here, never hidden again, and a null or empty subject shows the no-subject
     * placeholder.
     */
    private void bindMessageHeader() {
        if (message != null) {
            if (messageFolder == MessageService.MessageFolder.INBOX) {
                senderView.setText(message.getFromRecipient().getDisplayName());
            } else {
                senderView.setText(message.getToRecipient().getDisplayName());
            }

            if (message.getDate() != null) {
                dateView.setText(DateUtil.formatDate(getContext(), message.getDate(),
                                              DateUtil.DateFormatType.DATETIME));
            } else {
                dateView.setText("");
            }

            if (ProviderImageView.canLoadImage(message)) {
                providerImageView.setVisibility(View.VISIBLE);
                providerImageView.loadImage(message, "");
            }

            if (message.getSubject() == null || message.getSubject().length() == 0) {
                subjectView.setText(R.string.wp_messages_no_subject);
            } else {
                subjectView.setText(message.getSubject());
            }

            if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)
                    && message.getOrganization() != null && message.getOrganization().isExternal()) {
                CommunityUtil.loadOrganizationLogo(getContext(), message.getOrganization(), externalDataIcon);
                externalDataIcon.setVisibility(View.VISIBLE);
                externalDataText.setText(message.getOrganization().getOrganizationName());
                externalDataText.setVisibility(View.VISIBLE);
            } else {
                externalDataIcon.setVisibility(View.GONE);
                externalDataText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Function to load the attachments from the fetched message.
     */
    private void loadAttachments() {
        // Ignores taps while a request is running or after a successful load, which keeps the
        // thumbnails from being fetched and added twice.
        if (attachmentsLoading) {
            return;
        }
        attachmentsLoading = true;

        attachmentsProgressBar.setVisibility(View.VISIBLE);
        attachmentsTextView.setText(R.string.wp_message_body_attachments_load);
        // Announces the loading text for accessibility services, since the row's text changes
        // without focus moving.
        attachmentsTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        attachmentsTextView.announceForAccessibility(attachmentsTextView.getText());

        // Defaults to an empty organization id and non-external when the message has no
        // organization, so the request then goes to the local organization.
        String organizationId = "";
        boolean isExternal = false;
        if(message.getOrganization() != null) {
            organizationId = message.getOrganization().getOrganizationID();
            isExternal = message.getOrganization().isExternal();
        }

        // Final copy so the failure callback can pick the organization-specific error text.
        final boolean external = isExternal;
        MessageService.getMessageAttachments(message.getObjectId(), organizationId, isExternal, new MessageService.AttachmentsCallback() {
            @Override
            public void onSuccess(List attachments) {
                // On success the row's progress bar, paperclip and text are all hidden; the
                // thumbnail strip below takes their place.
                attachmentsProgressBar.setVisibility(View.GONE);
                attachmentsImageView.setVisibility(View.GONE);
                attachmentsTextView.setVisibility(View.GONE);

                // Set again here, and after a success reset only by displayMessage, so a second tap on the
                // attachments row after a successful load does not fetch or add the thumbnails
                // again.
                attachmentsLoading = true;

                // Stores the list on the message so it is kept with the message that was fetched.
                message.setAttachments(attachments);

                for (Attachment attachment : (List<Attachment>) message.getAttachments()) {
                    attachment.getThumbnail(getContext());
                }

                final HorizontalScrollView attachmentsHorizontalScrollView =
                        (HorizontalScrollView) rootView.findViewById(R.id.wp_message_body_attachments_scrollview);
                final LinearLayout attachmentsHorizontalScrollViewContentsLayout =
                        (LinearLayout) rootView.findViewById(R.id.wp_message_body_attachments_linearlayout);
                //Determine the layout size for each attachment, based on the screen size of the current device.
                int attachmentWidth = Math.round(
                        ViewUtil.calculateItemWidth(getResources().getDisplayMetrics().widthPixels,
                                getResources().getDimension(R.dimen.wp_message_view_attachment_width), attachments.size(), false));

                for (final Attachment attachment : (List<Attachment>) attachments) {
                    // Inflating with the scroll view as parent but not attached gives the tile
                    // layout params, so getLayoutParams() below is non-null and its width can be
                    // overridden; the tile is then added to the inner linear layout.
                    LinearLayout attachmentsSection = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item, attachmentsHorizontalScrollView, false);
                    //set the Attachment description and thumbnail fields:
                    attachmentsSection.getLayoutParams().width = attachmentWidth;

                    TextView attachmentsLabel = (TextView) attachmentsSection.findViewById(R.id.wp_view_attachments_label);
                    attachmentsLabel.setText(attachment.getLabel());

                    ImageView attachmentsThumbnail = (ImageView) attachmentsSection.findViewById(R.id.wp_view_attachments_thumbnail);

                    // Images and videos use their bitmap when one is available, falling back to a
                    // type-specific placeholder; PDFs get the PDF icon and UNKNOWN gets the
                    // broken-link badge. Any other type keeps the layout's default image.
                    switch (attachment.getType()) {
                        case IMAGE:
                        case VIDEO:
                            Bitmap thumbnailImage = attachment.getThumbnail(getContext());

                            if (thumbnailImage != null) {
                                attachmentsThumbnail.setImageBitmap(thumbnailImage);
                            } else if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                                //set a default thumbnail marking it was a video:
                                attachmentsThumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                            } else {
                                //set a default thumbnail marking it was an image:
                                attachmentsThumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                            }

                            break;
                        case PDF:
                            //set a default thumbnail marking it as a PDF:
                            attachmentsThumbnail.setImageResource(R.drawable.wp_pdf_icon);
                            break;
                        case UNKNOWN:
                            //set a default thumbnail marking it as a missing thumbnail:
                            attachmentsThumbnail.setImageResource(R.drawable.wp_brokenlink_badge);
                            break;
                    }

                    //set click handler:
                    InstrumentationCallbacks.setOnClickListenerCalled(attachmentsSection, v -> {
                        MessageFragment.this.attachment = attachment;
                        MessageViewers.openAttachment(attachment, MessageFragment.this.getActivity(), null);
                    });

                    //add it to the linear layout:
                    attachmentsHorizontalScrollViewContentsLayout.addView(attachmentsSection);
                }

                //Unhide the horizontal scroll view way down towards the bottom of this fragment
                attachmentsHorizontalScrollView.setVisibility(View.VISIBLE);

                //Set up the fade-in animation upon loading the attachments thumbnails:
                Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                // Fades the strip from fully transparent to opaque over 500 ms.
                fadeInAnimation.setDuration(500);
                attachmentsHorizontalScrollViewContentsLayout.startAnimation(fadeInAnimation);
            }

            @Override
            public void onFailure(ServiceResponse serviceResponse) {
                String errorMessage;

                // Error text is picked in this order: an external organization with a non-blank
                // name gets the organization-specific text; otherwise an OutOfMemoryError gets the
                // memory text; anything else gets the generic text. An external organization with
                // a blank name falls through to the later checks.
                if (external && !StringUtils.isNullOrWhiteSpace(message.getOrganization().getOrganizationName())) {
                    errorMessage = getString(R.string.wp_message_body_attachments_failed_h2g, message.getOrganization().getOrganizationName());
                } else if (serviceResponse.getException() instanceof OutOfMemoryError) {
                    errorMessage = getString(R.string.wp_message_body_attachments_failed_out_of_memory, WebServer.getCurrent().getMyChartBrandName());
                } else {
                    errorMessage = getString(R.string.wp_message_body_attachments_failed, WebServer.getCurrent().getMyChartBrandName());
                }

                attachmentsTextView.setText(errorMessage);
                attachmentsProgressBar.setVisibility(View.INVISIBLE);
                // Clearing the guard lets the user tap the row again to retry.
                attachmentsLoading = false;

                // Recolors the error text with the current organization's header text color when a
                // theme exists.
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    attachmentsTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }
            }
        });
    }

    /**
     * Hook for subclasses to delete a message via the overflow menu item.
     * @param message The message to delete.
     */
    public abstract void deleteMessage(Message message);

    /**
     * Loads the message in question.
     */
    public void loadMessage() {
        // A message already present wins: its object id and organization are used. Otherwise the
        // bare messageId is fetched with no organization info.
        String msgId;
        OrganizationInfo orgInfo = null;

        if (message != null) {
            msgId = message.getObjectId();
            orgInfo = message.getOrganization();
        } else {
            msgId = messageId;
        }

        // Organization resolution: the message's organization if any, else a non-blank
        // externalOrganizationId marked external, else empty and local. For example, with no
        // message, messageId "m1" and a blank external id, the request is ("m1", "", false).
        String organizationId = "";
        boolean isExternal = false;
        if(orgInfo != null) {
            organizationId = orgInfo.getOrganizationID();
            isExternal = orgInfo.isExternal();
        } else if(!StringUtils.isNullOrWhiteSpace(externalOrganizationId)) {
            organizationId = externalOrganizationId;
            isExternal = true;
        }

        // Kept visible until a callback hides it.
        loadingView.setVisibility(View.VISIBLE);
        final OrganizationInfo finalOrgInfo = orgInfo;
        MessageService.getMessageDetail(msgId, organizationId, isExternal, includeDeleted, messageFolder, new MessageService.MessageDetailCallback() {
            @Override
            public void onSuccess(Message retrievedMessage) {
                scrollView.setVisibility(View.VISIBLE);
                // Copies the organization of the message shown before onto the fetched one, so the
                // header, body links and attachments use the same organization.
                if (finalOrgInfo != null) {
                    //attach the organization information to the retrieved message:
                    retrievedMessage.setOrganizationInfo(finalOrgInfo);
                }
                // The fetched message keeps the folder it is shown in, which picks its provider.
                retrievedMessage.setMessageFolder(messageFolder);

                setMessage(retrievedMessage);
                displayMessage();
            }

            @Override
            public void onFailure(ServiceResponse serviceResponse) {
                // A network alert appears only when the fragment is attached and no network is
                // reachable. Other failures just end the loading state and leave any header
                // already bound in place.
                if (getActivity() != null && !NetworkUtil2.isNetworkAvailable(getActivity())) {
                    displayOkAlertForFragment(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), true);
                }
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // The reply button is revealed even after a failed fetch.
                if (replyButton != null) {
                    replyButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the loaded message's header, viewers and body, and sets up the attachments section if it has any.
     */
    public void displayMessage() {
        // Requires message to be set; loadMessage's success path calls this only after setMessage.
        Message msg = message;
        bindMessageHeader();

        bindViewers(msg);

        //Add the message body, in place of the one shown before a reload (a finished task reloads the message):
        bodyContainer.removeAllViews();
        // An HTML body takes precedence; the plain text body is used only when the HTML is blank.
        // When both are blank the container is made INVISIBLE, which keeps its space in the
        // layout.
        if (!StringUtils.isNullOrWhiteSpace(msg.getBody()) ||
            !StringUtils.isNullOrWhiteSpace(msg.getHtmlBody())) {
            if (!StringUtils.isNullOrWhiteSpace(msg.getHtmlBody())) {
                InlineWebViewContainer webViewContainer;
                // For an external organization the web view container also gets that
                // organization's name, id and image URL.
                if (message.getOrganization() != null && message.getOrganization().isExternal()) {
                    webViewContainer = new InlineWebViewContainer(getContext(), true,
                            message.getOrganization().getOrganizationName(),
                            message.getOrganization().getOrganizationID(),
                            message.getOrganization().getImageURL());
                } else {
                    webViewContainer = new InlineWebViewContainer(getContext(), true);
                }
                bodyContainer.addView(webViewContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                webViewContainer.loadHtml(msg.getHtmlBody());
            } else { // normal text body
                // Converts links in the plain body into clickable spans. Each click builds a deep
                // link from the URL and hands it to handleDeepLink.
                SpannableString bodyContent = MessageService.linkifyMessageBody(getContext(), msg.getBody(), new MessageService.LinkClickListener() {
                    @Override
                    public void onLinkClicked(String url) {
                        WebPortalDeepLink link = new WebPortalDeepLink(url);

                        if (message.getOrganization() != null && message.getOrganization().isExternal()) {
                            // The organization info reads message's fields each time it is asked,
                            // so it reflects whatever message holds when the link runs, not when
                            // the body was built.
                            link.setExternalOrgInfo(new PEOrganizationInfo() {
                                @Override
                                public String getLogoUrl() {
                                    return message.getOrganization().getImageURL();
                                }

                                @Override
                                public String getOrganizationID() {
                                    return message.getOrganization().getOrganizationID();
                                }

                                @Override
                                public String getOrganizationName() {
                                    return message.getOrganization().getOrganizationName();
                                }

                                @Override
                                public boolean isExternal() {
                                    return message.getOrganization().isExternal();
                                }
                            });
                        }

                        handleDeepLink(getContext(), link);
                    }
                });

                TextView bodyTextView = new TextView(getContext());
                bodyTextView.setTextAppearance(getContext(), R.style.WP_Text_Body);
                bodyTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                // LinkLinkMovementMethod is what makes the clickable spans respond to taps inside
                // a plain TextView.
                bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                bodyTextView.setText(bodyContent);

                if(MessageService.containsLink(msg.getBody())) {
                    // When the body contains a link, the accessibility description is the links
                    // notice followed directly by the body text.
                    bodyTextView.setContentDescription(getString(R.string.wp_message_body_has_links_accessibility_text) + bodyContent);
                }

                bodyContainer.addView(bodyTextView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            bodyContainer.setVisibility(View.VISIBLE);
        } else {
            bodyContainer.removeAllViews();
            bodyContainer.setVisibility(View.INVISIBLE);
        }

        if (replyButton != null) {
            replyButton.setVisibility(View.VISIBLE);
        }

        loadingView.setVisibility(View.GONE);

        // Subclass hook, called after the body is shown and the loading view is hidden but before
        // the attachments row is set up.
        onMessageDisplayed();

        // Reset on every display so a newly loaded or reloaded message can fetch its attachments
        // again.
        attachmentsLoading = false;

        // If we have Documents to load...
        if (message.hasAttachments()) {
            final LinearLayout attachmentsLayout =
                    (LinearLayout) rootView.findViewById(R.id.wp_message_body_attachments);

            attachmentsImageView =
                    (ImageView) rootView.findViewById(R.id.wp_message_body_attachments_imageview);

            attachmentsTextView =
                    (TextView) rootView.findViewById(R.id.wp_message_body_attachments_text);

            // Update the number of attachments found if we know it.
            if (message.getAttachmentCount() == 0) {
                attachmentsTextView.setText(R.string.wp_message_body_load_attachments);
            } else {
                attachmentsTextView.setText(getString(R.string.wp_message_body_load_attachments_count,
                                                      String.valueOf(message.getAttachmentCount())));
            }
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                attachmentsTextView.setTextColor(theme.getBrandedColor(getContext(),
                                                                       IPETheme.BrandedColor.TINT_COLOR));
            }

            attachmentsProgressBar =
                    (ProgressBar) rootView.findViewById(R.id.wp_message_body_attachments_progress_bar);

            // Hide it initially - loading the attachments will change the visibility.
            attachmentsProgressBar.setVisibility(View.INVISIBLE);

            attachmentsLayout.setVisibility(View.VISIBLE);

            attachmentsImageView.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.colorifyDrawable(getContext(), attachmentsImageView.getDrawable());

             //Set Click handlers:
            InstrumentationCallbacks.setOnClickListenerCalled(attachmentsLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAttachments();
                }
            });
        }
    }

    /**
     * Callback that happens after the message is loaded and displayed. May be overridden by subclasses.
     */
    public void onMessageDisplayed() {}

    /**
     * A page of the inbox pager: the message at the position of the host's paged messages.
     * @param position The page's position in the host's messages.
     * @param nextMessageId Where the next page of messages starts.
     * @param loadMoreMessages Whether more messages can be loaded after the host's messages.
     */
    public static MessageFragment newInstance(int position, String nextMessageId, boolean loadMoreMessages) {
        // Builds the inbox pager page through InboxPageFragment.newPage with the same three
        // arguments.
        return InboxPageFragment.newPage(position, nextMessageId, loadMoreMessages);
    }

    //region Listener

    /**
     * Implemented by the activity that pages through the messages shown in this fragment: it
     * holds the messages loaded so far and the per-organization trackers of the next page.
     */
    public interface Host {
        /**
         * Messages loaded so far, in page order, which the page at a given position reads from.
         */
        List<Message> getPagedMessages();

        /**
         * One tracker per organization, giving where that organization's next page of messages
         * starts.
         */
        List<IncrementalLoadingTracker> getCommunityTrackers();
    }

    /**
     * Callbacks for a message being loaded, moved to another folder, or deleted.
     */
    public interface MessageActionListener {
        void onMessageLoaded(Message message);

        void onMessageFolderChanged(Message message, MessageService.MessageFolder newFolder);

        void onMessageDeleted(Message message);
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the delete item can be added.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A message passed in the arguments lets the header show before the fetch finishes,
            // and makes loadMessage fetch by that message's id and organization.
            message = bundle.getParcelable(".messages.MessageService#KEY_MESSAGE");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the menu item if we need it.
        if (menu.findItem(R.id.MessageBodyMenu_Delete) == null) {
            inflater.inflate(R.menu.wp_message_body, menu);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Themes every item in the menu, not only the ones just inflated.
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.wp_msg_body, container, false);

        loadingView = rootView.findViewById(R.id.wp_loading_dialog);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.MessageBody_MessageScroll);

        subjectView = (TextView) rootView.findViewById(R.id.MessageBody_Subject);
        senderView = (TextView) rootView.findViewById(R.id.MessageBody_Sender);
        dateView = (TextView) rootView.findViewById(R.id.MessageBody_Date);
        providerImageView = (ProviderImageView) rootView.findViewById(R.id.wp_provider_image);
        externalDataIcon = (ImageView) rootView.findViewById(R.id.wp_external_data_icon);
        externalDataText = (TextView) rootView.findViewById(R.id.wp_external_data_text);
        bodyContainer = (FrameLayout) rootView.findViewById(R.id.MessageBody_BodyContainer);

        // Gives the loading overlay an opaque background so it hides the content underneath.
        loadingView.setBackgroundColor(getResources().getColor(R.color.wp_general_background, null));

        // The reply button is bound only for people with the INBOX security point; otherwise
        // replyButton stays null and the reply UI is never shown by this fragment.
        if (MyChartPerson.hasSecurityPoint("INBOX", ProxyUser.getActivePerson())) {
            replyButton = (BottomButton) rootView.findViewById(R.id.wp_message_reply);
            replyButton.setScrollView(scrollView);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Process the menu options
        int itemId = item.getItemId();
        // Deletion is handed to the subclass only once a message is present; otherwise the item
        // falls through to the default handling.
        if (itemId == R.id.MessageBodyMenu_Delete) {
            if (message != null) {
                deleteMessage(message);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Shows the header of any message passed in the arguments right away, then starts the
        // fetch that replaces it.
        bindMessageHeader();
        loadMessage();
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        // Always reports that this launch context is supported.
        return true;
    }
}
