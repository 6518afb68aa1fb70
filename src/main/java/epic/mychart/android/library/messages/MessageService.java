package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides functions related to MyChart Inbasket.
 */
public final class MessageService {

    ////// Fields and Constants //////

    public enum MessageFolder {
        /**
         * Folder codes are sent to the server as-is through getValue(), so these integers must not
         * be renumbered. UNKNOWN is the fallback that getEnum returns for any code not listed
         * here.
         */
        UNKNOWN(-1),
        INBOX(1),
        SENT(2),
        NO_LIST(-2),;

        private int _value;

        MessageFolder(int value) {
            _value = value;
        }

        /**
         * Gets the enumeration value of an integer value for the message folder.
         * @param value The integer value of the message folder.
         * @return An enumeration value for the given integer value.
         */
        public static MessageFolder getEnum(int value) {
            // This is a linear scan over the four constants. Any integer that matches none of
            // them, including 0, maps to UNKNOWN instead of throwing.
            for (MessageFolder val : values()) {
                if (val.getValue() == value) {
                    return val;
                }
            }

            return UNKNOWN;
        }

        /**
         * Gets the integer value for the message folder
         * @return The integer value for the message folder.
         */
        public int getValue() {
            return _value;
        }
    }

    ////// Constructors //////
    private MessageService() {
    }

    ////// Public Methods and Callbacks //////

    /**
     * Determines if the current patient has the security points and features to use messages.
     * @return {@code true} if the patient can use sent and received messages, {@code false} otherwise
     */
    public static boolean canUseMessages() {
        // All three checks must pass. The user needs both the INBOX and OUTBOX security points and
        // also the SENT_MESSAGES feature, and each check reads the currently active person.
        return MyChartPerson.hasSecurityPoint("INBOX", ProxyUser.getActivePerson())
                && MyChartPerson.hasSecurityPoint("OUTBOX", ProxyUser.getActivePerson())
                && ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.SENT_MESSAGES);
    }

    /**
     * Gets the list of all received messages. Pass in an empty list for previews of pages.
     * @param stopOrganization Only used for up to the UCS services. Defines the organization
     *                         to stop retrieving items for.
     * @param previewList The list of previews to use when getting more messages.
     *                    <p>Supply an empty list when wanting a fresh list of all messages.</p>
     *                    <p>Supply the message previews of each use when wanting incremental loading of messages.
     *                    This information will be used for incremental-loading, which uses the next item
     *                    ID and the last update time to determine which items to retrieve next.</p>
     * @param folder The folder for which to retrieve message (inbox or sent).
     * @param callback The library callback to call when a new set of messages has been received.
     * @return The AsyncTask making the web request
     */
    public static AsyncTask getMessageList(String stopOrganization,
                                           List<IncrementalLoadingTracker> previewList, MessageFolder folder,
                                           final MessageListCallback callback) {

        // Using Good Together services
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {

            // Set up async task to load from good together
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {

                // This branch returns a DataPayload, so the cast assumes
                // setResponseType(DataPayload.class) was applied before sending.
                @Override
                public void writeXml(Object xml) {
                    DataPayload dataPayload = (DataPayload) xml;
                    handleResponse(dataPayload);
                }

                public void handleResponse(DataPayload dataPayload) {
                    // The list response is parsed out of the payload's message text under the
                    // GetMessageListResponse element. The parse runs even when no callback is set.
                    MessageListParser parser = (MessageListParser) XmlUtils
                            .parseElement(dataPayload.getMessage(), "GetMessageListResponse", MessageListParser.class);
                    if (callback != null) {
                        ObjectContainer objectContainer = new ObjectContainer();

                        HashMap<String, String> extraElementsMap = new HashMap<>();
                        // The load-more flag is passed to the callback as a string under this
                        // exact key, so listeners must read it with the same key text.
                        extraElementsMap.put(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS", parser.getLoadMore().toString());

                        objectContainer.setExtraElements(extraElementsMap);
                        objectContainer.setObjectList((ArrayList) parser.getMessages());
                        // Unlike the UCS branch, this branch supplies pagination trackers and
                        // per-item entries, which callers feed back in as previewList on the next
                        // page request.
                        callback.onSuccess(objectContainer,
                                parser.getTrackers(),
                                dataPayload.getItems());
                    }
                }

                @Override
                public void acceptLogger(ServiceResponse errorData) {
                    if (callback != null) {
                        callback.onFailure(errorData);
                    }
                }
            });

            // The namespace must be set before sendRequest, because the request is built for and
            // sent against the 2017 service.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            // Generate the request XML
            String xmlRequest;
            try {
                // External messages are always requested in this branch. The showExternal flag is
                // hard-coded true.
                xmlRequest = buildGetMessageListRequest(previewList, true, folder);
                task.setResponseType(DataPayload.class);
                task.sendRequest("messages/getInboxMessageList", xmlRequest, ProxyUser.getActiveIndex());
                return task;
            } catch (IOException e) {
                if (callback != null) {
                    // If the request cannot be built, the failure goes to the callback and the
                    // unsent task is still returned below. Callers therefore always get a non-null
                    // task.
                    callback.onFailure(new ServiceResponse(e));
                }
            }

            return task;

        } else {

            // Valid parameter is needed for UCS parser
            stopOrganization = (TextUtil.isEmpty(stopOrganization) ? "-1" : stopOrganization);

            // This is the UCS path. It receives an already-parsed ObjectContainer and gives the
            // callback null trackers and null items, so incremental loading is not available on
            // this path.
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
                @Override
                public void writeXml(Object xml) {
                    ObjectContainer objectContainer = (ObjectContainer) xml;
                    handleMessages(objectContainer);
                }

                public void handleMessages(ObjectContainer objectContainer) {
                    if (callback != null) {
                        callback.onSuccess(objectContainer, null, null);
                    }
                }

                @Override
                public void acceptLogger(ServiceResponse errorData) {
                    if (callback != null) {
                        callback.onFailure(errorData);
                    }
                }
            });

            // Here only stopOrganization is sent. The previewList and folder arguments are ignored
            // on this path.
            task.callService("inboxList",
                    new String[]{stopOrganization},
                    Message.class,
                    "Message");

            return task;
        }
    }

    /**
     * Gets the detail for a specific message and calls the provided callback if successful.
     * @param objectId The object ID of the message for which to get details.
     * @param orgId The organization ID of the message for which to get details.
     * @param isExternal Whether or not the message is external.
     * @param isMessageIdTemporary Is the provided object ID already encrypted? This param will
     *                             be ignored if it is not required.
     * @param folder The folder in which the message resides.
     * @param callback The callback to call when the message is received.
     */
    public static void getMessageDetail(String objectId,
                                        String orgId,
                                        boolean isExternal,
                                        boolean isMessageIdTemporary,
                                        MessageFolder folder,
                                        final MessageDetailCallback callback) {

        // Using good together services
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {

            // On the 2017 path the task is not returned, so this request cannot be cancelled by
            // the caller.
            final CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {

                @Override
                public void writeXml(Object xml) {
                    DataPayload dataPayload = (DataPayload) xml;
                    handleResponse(dataPayload);
                }

                public void handleResponse(DataPayload dataPayload) {
                    Message message = (Message)
                            XmlUtils.parseElement(dataPayload.getMessage(), "MessageDetail", Message.class);
                    if (callback != null) {
                        callback.onSuccess(message);
                    }
                }

                @Override
                public void acceptLogger(ServiceResponse errorData) {
                    if (callback != null) {
                        callback.onFailure(errorData);
                    }
                }
            });

            try {
                // The namespace and response type are both set before the request is built and
                // sent. The writeXml cast to DataPayload depends on that response type.
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                task.setResponseType(DataPayload.class);
                // The isMessageIdTemporary value is sent as IsMessageIDEncrypted.
                String xmlRequest = buildGetMessageDetailRequest(objectId, orgId, isExternal, isMessageIdTemporary, folder);
                task.sendRequest("messages/messageDetail", xmlRequest, ProxyUser.getActiveIndex());
            } catch (IOException e) {
                if (callback != null) {
                    callback.onFailure(new ServiceResponse(e));
                }
            }
        }

        // Using UCS
        else {
            // The UCS path looks up the message by objectId alone. The orgId, isExternal,
            // isMessageIdTemporary and folder arguments are unused here.
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
                @Override
                public void writeXml(Object xml) {
                    Message message = (Message) xml;
                    handleMessage(message);
                }

                public void handleMessage(Message message) {
                    if (callback != null) {
                        callback.onSuccess(message);
                    }
                }

                @Override
                public void acceptLogger(ServiceResponse errorData) {
                    if (callback != null) {
                        callback.onFailure(errorData);
                    }
                }
            });

            // This path uses callServiceAsync, not callService, and parses the MessageDetail
            // element directly into a Message.
            task.callServiceAsync("messageDetail", new String[]{objectId},
                    Message.class, "MessageDetail");
        }
    }

    /**
     * Get attachments for a specific message.
     * @param messageId The Message object ID of the message for which to get attachments.
     * @param orgId The organization ID of the message for which to get attachments.
     * @param isExternal Whether or not the enclosing message is external.
     * @param callback The callback to call when attachments are received.
     */
    public static void getMessageAttachments(final String messageId,
                                             final String orgId,
                                             final boolean isExternal,
                                             final AttachmentsCallback callback) {

        // Attachments always go through the 2017 service, whichever feature set is active.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object xml) {
                String xmlString = (String) xml;
                handleResponse(xmlString);
            }

            public void handleResponse(String xml) {
                if (callback != null) {
                    List<Attachment> attachments = XmlUtils
                            .parseObjectFromString(xml, "Attachment", Attachment.class)
                            .getObjectList();
                    // An empty attachment list is reported as a failure with an empty
                    // ServiceResponse rather than as success with no items. Callers must not treat
                    // onFailure as meaning only a network error.
                    if (attachments.size() > 0) {
                        callback.onSuccess(attachments);
                    } else {
                        callback.onFailure(new ServiceResponse());
                    }
                }
            }

            @Override
            public void acceptLogger(ServiceResponse errorData) {
                if (callback != null) {
                    callback.onFailure(errorData);
                }
            }
        });

        try {
            // The namespace must be set before sendRequest.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            String xmlRequest = buildGetAttachmentsRequest(messageId, orgId, isExternal);
            task.sendRequest("messages/getMessageAttachments", xmlRequest, ProxyUser.getActiveIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(new ServiceResponse(e));
            }
        }
    }

    /**
     * Attempts to delete the given message. Shows a dialog confirming the deletion before actually
     * deleting.
     * @param currentContext The context being used
     * @param message The message to delete
     * @param currentFolder The folder in which the message currently resides
     * @param callback The callback to call when the deletion has been attempted.
     */
    public static void confirmDeleteMessage(Context currentContext,
                                            final Message message,
                                            MessageFolder currentFolder,
                                            final DeleteCallback callback) {

        // Can't delete external messages
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                message.getOrganization().isExternal() && !TextViewUtil.isExternalDeleteAllowed()) {
            DialogUtil.showMessageDialog(currentContext,
                    currentContext.getString(R.string.wp_message_deleted_title_not_allowed),
                    currentContext.getString(R.string.wp_messagesmenu_messageisfromexternal,
                            message.getOrganization().getOrganizationName()));
            // Refusals and cancellations report onFailure(null), so callback implementations must
            // accept a null error. The callback itself must not be null here.
            callback.onFailure(null);
            return;
        }

        // Deleting from the inbox
        int textDetails = R.string.wp_message_delete_text_details;
        // The read and task rules apply only to inbox deletes. Sent messages go straight to the
        // generic confirmation.
        if (currentFolder == MessageFolder.INBOX) {
            // Messages that cannot be deleted
            if (!message.isRead()) {
                // Unread inbox messages can never be deleted.
                DialogUtil.showMessageDialog(currentContext,
                        R.string.wp_message_deleted_title_not_allowed,
                        R.string.wp_messagesmenu_messagenotread);
                callback.onFailure(null);
                return;
            } else if (message.hasIncompleteTask()) {
                // An incomplete task does not block deletion. It only swaps in the warning text
                // shown in the confirmation.
                textDetails = R.string.wp_messagesmenu_messagehastask;
            }
        }

        DialogUtil.showConfirmDialog(currentContext,
                R.string.wp_message_delete_text,
                textDetails,
                R.string.wp_message_deleted_button,
                R.string.wp_message_deleted_button_negative,
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // The request is sent only after the user confirms.
                        MessageService.deleteMessage(message, callback);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        callback.onFailure(null);
                    }

                    // Dismissing the dialog without pressing a button calls neither callback
                    // method, so the caller may never hear back.
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Attempts to delete the given message. No confirmation is done.
     * @param message The message to be deleted
     * @param callback The callback that will be called when the deletion has been attempted
     */
    public static void deleteMessage(Message message, DeleteCallback callback) {
        // This sends the delete straight away. Use confirmDeleteMessage when the user should be
        // asked first.
        deleteMessageRequest(message, callback);
    }

    /**
     * Determines whether or not the user can reply to the given message.
     * @param messageId The Message object ID for which to send a reply.
     * @param org The organization with which to reply.
     * @param callback The callback to call with the result.
     */
    public static void checkReply(String messageId, OrganizationInfo org, final CheckReplyCallback callback) {
        // The reply check runs against the 2015 service, not the 2017 one.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object xml) {
                String xmlString = (String) xml;
                handleResponse(xmlString);
            }

            public void handleResponse(String xml) {
                // The outcome is decided by a substring search for a status element equal to 1 in
                // the normalized response. Any other status, or an unexpected response shape,
                // falls through to onCannotReply.
                if (TextUtil.toLowerCaseUs(xml).contains(">1</status>")) {
                    if (callback != null) {
                        callback.onCanReply(xml);
                        return;
                    }
                } else {
                    if (callback != null) {
                        callback.onCannotReply(xml);
                    }
                }
            }

            @Override
            public void acceptLogger(ServiceResponse errorData) {
                if (callback != null) {
                    callback.onFailure(errorData);
                }
            }
        });

        // The namespace must match the one the request body is built with in
        // buildCheckReplyRequest.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        try {
            task.sendRequest("message/checkReply", buildCheckReplyRequest(messageId, org), ProxyUser.getActiveIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(new ServiceResponse(e));
            }
        }
    }

    /**
     * Gets the viewers of a message.
     * @param securityString The security string identifying the message.
     * @param callback The callback to call when the viewers are received.
     * @param org The organization of the message.
     */
    public static void getMessageViewers(String securityString, final ViewersCallback callback, OrganizationInfo org) {
        // The securityString argument becomes the request's SecurityString element. The org
        // argument supplies the external flag and organization ID.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object xml) {
                String xmlString = (String) xml;
                handleResponse(xmlString);
            }

            public void handleResponse(String xml) {
                GetMessageViewersResponse response = (GetMessageViewersResponse) XmlUtils.parseElement(xml,
                        "GetMessageViewersResponse", GetMessageViewersResponse.class);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse errorData) {
                if (callback != null) {
                    callback.onFailure(errorData);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            task.sendRequest("messages/getViewers", buildGetViewersRequest(securityString, org), ProxyUser.getActiveIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(new ServiceResponse(e));
            }
        }
    }

    /**
     * Linkify a message body text so that links supplied in the email body can be clicked. Use
     * with care in a UI thread since regex is not the fastest operation
     * @param currentContext The context used to look up strings
     * @param messageBody The message body text to linkify
     * @param onClick Called when a link is clicked
     * @return A SpannableString of the body with links
     */
    public static SpannableString linkifyMessageBody(
            Context currentContext,
            String messageBody,
            final LinkClickListener onClick) {

        // Null, empty and whitespace-only bodies give an empty spannable without running the
        // regex.
        if (StringUtils.isNullOrWhiteSpace(messageBody)) {
            return new SpannableString("");
        }

        // Carriage returns are stripped before matching, so link offsets are measured in the
        // cleaned text that is actually displayed.
        String newBody = TextUtil.removeCarriageReturns(messageBody);
        return buildLinkedText(currentContext, newBody, onClick);
    }

    /**
     * Checks if a string contains a link
     * @param s String to check
     * @return True if a link is found, false otherwise
     */
    public static boolean containsLink(String s) {
        // A new Pattern is compiled on every call, so calling this in tight loops costs a regex
        // compile each time.
        Pattern linkPattern = linkPattern();
        Matcher matcher = linkPattern.matcher(s);
        return matcher.find();
    }

    ////// Private Methods and Callbacks //////

    /**
     * Sends the request to delete the given message.
     * @param message The message to be deleted
     * @param callback The callback that will be called when the deletion has been attempted
     */
    private static void deleteMessageRequest(Message message, final DeleteCallback callback) {
        // Unlike the other calls, this one does not null-check the callback, so callers must pass
        // a non-null DeleteCallback.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object xml) {
                String xmlString = (String) xml;
                handleResponse(xmlString);
            }

            public void handleResponse(String xml) {
                callback.onSuccess(xml);
            }

            @Override
            public void acceptLogger(ServiceResponse errorData) {
                callback.onFailure(errorData);
            }
        });

        try {
            // No namespace is set on the task, even though the body is built against the 2010
            // service.
            task.sendRequest("deleteMessages", buildDeleteMessagesRequest(message), ProxyUser.getActiveIndex());
        } catch (IOException e) {
            callback.onFailure(new ServiceResponse(e));
        }
    }

    /**
     * Builds an XML request for getting the viewers of a message.
     * @param objectId The security string of the message for which to retrieve viewers.
     * @param org The organization of the message.
     * @return The XML request.
     * @throws IOException If an I/O error occurs.
     */
    private static String buildGetViewersRequest(
            String objectId,
            OrganizationInfo org) throws IOException {

        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetMessageViewersRequest");

        xmlWriter.writeElement("SecurityString", objectId);
        xmlWriter.writeElement("IsExternal", Boolean.toString(org.isExternal()));
        xmlWriter.writeElement("OrgID", org.getOrganizationID());

        xmlWriter.endTag("GetMessageViewersRequest");
        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    /**
     * Builds an XML request for deleting a message.
     * @param message The message to delete.
     * @return The XML request.
     * @throws IOException If an I/O error occurs.
     */
    private static String buildDeleteMessagesRequest(Message message) throws IOException {
        // The request wraps a single message in a Messages list. Its IsExternal and OrgID come
        // from the message's organization, so that organization must be non-null.
        XmlWriter xmlwriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2010_Service);
        xmlwriter.startDocumentUtf8();
        xmlwriter.startTag("DeleteMessages");

        xmlwriter.startTag("Messages");
        xmlwriter.startTag("MessageToDelete");
        xmlwriter.writeElement("MessageID", message.getObjectId());
        xmlwriter.endTag("MessageToDelete");
        xmlwriter.endTag("Messages");

        xmlwriter.writeElement("IsExternal", Boolean.toString(message.getOrganization().isExternal()));
        xmlwriter.writeElement("OrgID", message.getOrganization().getOrganizationID());

        xmlwriter.endTag("DeleteMessages");
        xmlwriter.endDocument();

        return xmlwriter.toString();
    }

    /**
     * Builds an XML request for determining if a reply can be made for a message.
     * @param messageId The Message object ID for which to send a reply.
     * @param org The organization with which to reply.
     * @return The XML request.
     * @throws IOException If an I/O error occurs.
     */
    private static String buildCheckReplyRequest(String messageId, OrganizationInfo org) throws IOException {
        XmlWriter xmlwriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2015_Service);
        xmlwriter.startDocumentUtf8();
        xmlwriter.startTag("CheckMessageReplyRequest");

        xmlwriter.writeElement("MessageID", messageId);
        // The check always declares the message ID as unencrypted.
        xmlwriter.writeElement("IsMessageIDEncrypted", Boolean.toString(false));
        xmlwriter.writeElement("IsExternal", Boolean.toString(org.isExternal()));
        xmlwriter.writeElement("OrgID", org.getOrganizationID());

        xmlwriter.endTag("CheckMessageReplyRequest");
        xmlwriter.endDocument();

        return xmlwriter.toString();
    }

    /**
     * Builds an XML request for retrieving a list of messages.
     * @param previewList The list of message previews to use when getting more messages.
     *                    <p>Supply an empty list when wanting a fresh list of all messages.</p>
     *                    <p>Supply the message previews of each use when wanting incremental loading of messages.
     *                    This information will be used for incremental-loading, which uses the next item
     *                    ID and the last update time to determine which items to retrieve next.</p>
     * @param showExternalMessages Whether or not to show external messages.
     * @param currentFolder The folder for which to retrieve messages.
     * @return The XML request.
     * @throws IOException If an I/O error occurs.
     */
    private static String buildGetMessageListRequest(List<IncrementalLoadingTracker> previewList,
                                                     boolean showExternalMessages,
                                                     MessageFolder currentFolder) throws IOException {

        // Handle null previews
        previewList = (previewList == null ? new ArrayList<IncrementalLoadingTracker>() : previewList);

        // Start constructing request
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetMessageListRequest");

        // Add each tracker item
        xmlWriter.startTag("nextMessages");
        // Each tracker writes its organization and the next item ID, one entry per organization,
        // so the server can resume paging for each source.
        for (IncrementalLoadingTracker tracker : previewList) {
            xmlWriter.startTag("IncrementalLoadingTracker");

            xmlWriter.startTag("Organization");
            xmlWriter.writeElement("OrganizationID", tracker.getOrganization().getOrganizationID());
            xmlWriter.writeElement("OrganizationName", tracker.getOrganization().getOrganizationName());
            xmlWriter.writeElement("IsExternal", Boolean.toString(tracker.getOrganization().isExternal()));
            xmlWriter.endTag("Organization");

            xmlWriter.writeElement("NextItemID", tracker.getNextItemId());
            xmlWriter.endTag("IncrementalLoadingTracker");
        }
        xmlWriter.endTag("nextMessages");

        // Add the rest of the request
        xmlWriter.writeElement("showExternal", Boolean.toString(showExternalMessages));
        // The folder is sent as its integer code, for example 1 for the inbox and 2 for sent. A
        // null folder throws here.
        xmlWriter.writeElement("MessageFolder", String.valueOf(currentFolder.getValue()));
        xmlWriter.writeElement("IsRTFSupported", "true");

        xmlWriter.endTag("GetMessageListRequest");
        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    /**
     * Builds an XML request for retrieving a specific message's details
     * @param objectId The object ID of the message for which to get details.
     * @param orgId The organization ID of the message for which to get details.
     * @param isExternal Whether or not the message is external.
     * @param isMessageIdTemporary Is the provided object ID already encrypted? This param will
     *                             be ignored if it is not required.
     * @param folder The folder in which the message resides.
     * @return The XML request.
     * @throws IOException If an I/O error occurs.
     */
    private static String buildGetMessageDetailRequest(String objectId,
                                                       String orgId,
                                                       boolean isExternal,
                                                       boolean isMessageIdTemporary,
                                                       MessageFolder folder) throws IOException {

        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetMessageDetailRequest");

        xmlWriter.writeElement("MessageID", objectId);
        xmlWriter.writeElement("OrganizationID", orgId);
        xmlWriter.writeElement("IsExternal", String.valueOf(isExternal));
        xmlWriter.writeElement("MessageFolder", String.valueOf(folder.getValue()));
        xmlWriter.writeElement("IsMessageIDEncrypted", String.valueOf(isMessageIdTemporary));
        xmlWriter.writeElement("IsRTFSupported", "true");

        xmlWriter.endTag("GetMessageDetailRequest");
        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    /**
     * Builds an XML request for retrieving a specific message's attachments.
     * @param messageId The object ID of the message for which to get attachments.
     * @param orgId The organization ID of the message for which to get attachments.
     * @param isExternal Whether or not the message is external.
     * @return The XML request.
     * @throws IOException If an I/O error occurs.
     */
    private static String buildGetAttachmentsRequest(String messageId,
                                                     String orgId,
                                                     boolean isExternal) throws IOException {

        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();

        xmlWriter.startTag("GetMessageAttachmentsRequest");
        xmlWriter.writeElement("MessageID", messageId);
        xmlWriter.writeElement("OrganizationID", orgId);
        xmlWriter.writeElement("IsExternal", String.valueOf(isExternal));
        xmlWriter.endTag("GetMessageAttachmentsRequest");

        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    /**
     * Build an array of spanned text that are clickable and contain links if the
     * messageBody contains links. If the message does not have any links the original is returned
     * @param messageBody The formatted message body string with links in it or not
     * @param linkClickListener The clickListener that will be called when a link is clicked
     * @return A spanned text array of message body
     */
    private static SpannableString buildLinkedText(
            Context currentContext,
            String messageBody,
            final LinkClickListener linkClickListener) {
        // linkifyText fills this list with start and end positions in the rewritten text, not in
        // the original body.
        List<MessageLink> links = new ArrayList<>();

        // Get starting point of links in body
        messageBody = linkifyText(currentContext, links, messageBody);

        SpannableString messageBodySpannable = new SpannableString(messageBody);

        // Loop through and create spans for each link
        for (final MessageLink link : links) {
            // Links flagged as Epic links go to the listener. All others open through
            // BrowserLinkSpan.
            Object clickable = link.isEpicLink() ? new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (linkClickListener != null) {
                        linkClickListener.onLinkClicked(link.getUrl());
                    }
                }
            } : new BrowserLinkSpan(link.getUrl());
            // Exclusive-exclusive spans do not grow when text is typed at either edge.
            messageBodySpannable.setSpan(clickable, link.getStart(), link.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return messageBodySpannable;
    }

    /**
     * Create a regex pattern that matches links
     * @return Regex pattern
     */
    private static Pattern linkPattern() {
        // Group 1 is the anchor's href, group 2 the anchor text, group 3 the whole epichttp
        // target, and group 4 the text inside square brackets, if any. Anchors are matched
        // case-insensitively and lazily, so nested anchors are not supported.
        return Pattern.compile("(?:<a[^>]+href=(?:'|\")([\\Q$-_.+!*'()&,/:;=?@%[]{}|\\E\\w]+)(?:'|\").*?>(.*?)</a>|epichttp://(\\S+\\[(.+?)\\]|\\S+))", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Replaces each link in the given string with its display text and records the position
     * of each link.
     * @param currentContext The context used to look up strings
     * @param links The list to which the found links are added
     * @param s The string html to pull links from
     * @return The given string with replaced links
     */
    private static String linkifyText(Context currentContext, List<MessageLink> links, String s) {
        Pattern linkPattern = linkPattern();
        String newS = s;
        Matcher matcher = linkPattern.matcher(newS);
        int start = 0;
        // Each match is replaced with its display text, and the next search starts just after that
        // replacement. For example, a 40-character anchor at index 10 with the text "here"
        // continues from index 14. This keeps replacement text from being re-matched and keeps the
        // recorded offsets valid.
        while (matcher.find(start)) {
            String replacement;
            if (matcher.group(0).startsWith("<")) {
                replacement = replaceAnchorLink(currentContext, matcher, links);
            } else {
                replacement = replaceEpicLink(matcher, links);
            }
            start = matcher.start() + replacement.length();
            // replaceFirst rescans from the beginning and replaces the first match. That matches
            // the one just found only because everything before the start point has already been
            // converted and contains no further link.
            newS = matcher.replaceFirst(Matcher.quoteReplacement(replacement));
            // The matcher has to be reset onto the new string, because its previous positions
            // refer to the old text.
            matcher.reset(newS);
        }

        return newS;
    }

    /**
     * Replace the html_link in the regex matcher with just the replacement string and return the
     * replacement string
     * @param matcher A regex matcher made with linkPattern()
     * @return The cleared of html_link string of s
     */
    private static String replaceAnchorLink(Context currentContext, Matcher matcher, List<MessageLink> links) {
        String link = matcher.group(1);
        String sub = matcher.group(2);
        // Empty or whitespace-only anchor text is replaced by a localized placeholder, so the link
        // still has visible, clickable text.
        if (sub.isEmpty() || sub.matches("\\s+")) {
            sub = currentContext.getString(R.string.wp_messagebody_brokenlink);
        }
        // The span covers only the display text, starting where the anchor began.
        links.add(new MessageLink(matcher.start(), matcher.start() + sub.length(),
                link, false));
        return sub;
    }

    /**
     * Replace the epic_link in the regex matcher with just the group content and return the
     * replacement string
     * @param matcher A regex matcher made with linkPattern()
     * @return The cleared of epic_link string of s
     */
    private static String replaceEpicLink(Matcher matcher, List<MessageLink> links) {
        String link = matcher.group(0);
        // Possible parameters
        int paramIndex = link.indexOf('[');
        if (paramIndex != -1) {
            link = link.substring(0, paramIndex);
        }
        // Without a bracketed label, the display text is the bare target after the scheme.
        String sub = (matcher.group(4) == null || matcher.group(4).isEmpty() ? matcher.group(3) : matcher.group(4));
        links.add(new MessageLink(matcher.start(), matcher.start() + sub.length(),
                link, true));
        return sub;
    }

    //////////////////////////////////// LISTENERS & CALLBACKS /////////////////////////////////////

    /**
     * The callback to call when a message is selected.
     */
    public interface MessageSelectionListener {
        void onMessageSelected(Message message, MessageService.MessageFolder currentFolder, MessageViewHolder viewHolder);
    }

    /**
     * Implemented by a screen that pages through messages, to take the next page of them.
     */
    public interface MessagesLoadedListener {
        void onMessagesLoaded(List<Message> messages, String nextMessageId, boolean loadMoreMessages, List<IncrementalLoadingTracker> nextMsgsFromOrgs);
    }

    /**
     * The interface of the callback to call when messages have been received.
     */
    public interface MessageListCallback {

        /**
         * The method to call when messages are returned.
         * @param objectContainer A list of messages.
         * @param trackers An object which contains pagination details (for use with incremental loading)
         * @param items A list of entries which contain pagination details for each item
         */
        void onSuccess(ObjectContainer objectContainer,
                       List<IncrementalLoadingTracker> trackers,
                       List items);

        /**
         * The method to call when an error occurs.
         * @param errorData Error data from the web request.
         */
        void onFailure(ServiceResponse errorData);
    }

    /**
     * The interface of the callback to call when a message has been received.
     */
    public interface MessageDetailCallback {

        /**
         * The method to call when a message is returned.
         * @param message A message.
         */
        void onSuccess(Message message);

        /**
         * The method to call when an error occurs.
         * @param errorData Error data from the web request.
         */
        void onFailure(ServiceResponse errorData);
    }

    /**
     * The interface of the callback to call when attachments have been received.
     */
    public interface AttachmentsCallback {

        /**
         * The method to call when attachments are returned.
         * @param attachments The attachments.
         */
        void onSuccess(List<Attachment> attachments);

        /**
         * The method to call when an error occurs.
         * @param errorData Error data from the web request.
         */
        void onFailure(ServiceResponse errorData);
    }

    /**
     * The interface of the callback to call when viewers have been received.
     */
    public interface ViewersCallback {

        /**
         * The method to call when viewers are returned.
         * @param response The response containing the viewers.
         */
        void onSuccess(GetMessageViewersResponse response);

        /**
         * The method to call when an error occurs.
         * @param errorData Error data from the web request.
         */
        void onFailure(ServiceResponse errorData);
    }

    /**
     * The interface of the callback to call to determine whether or not a user may both send
     * and reply to a message. If X is the CheckReplyCallback interface, the flow is as follows:
     * <ol>
     *     <li>X.onCanReply - User can reply to message.</li>
     *     <li>X.onCannotReply - User can exclusively send (not reply) to message.</li>
     *     <li>X.onFailure - Request failed to complete.</li>
     * </ol>
     */
    public interface CheckReplyCallback {

        /**
         * Called if the user can both send and reply with the message.
         * @param xmlResult The response from the web request.
         */
        void onCanReply(String xmlResult);

        /**
         * Called if the user can only send a message (and cannot reply) in addition to being able
         * to create a new message.
         * @param xmlResult The response from the web request.
         */
        void onCannotReply(String xmlResult);

        /**
         * Called if an error occurred.
         * @param errorData The error data.
         */
        void onFailure(ServiceResponse errorData);
    }

    /**
     * The interface of the callback to call when the message has been deleted.
     */
    public interface DeleteCallback {

        /**
         * The method to call when a message is deleted. If this method executes, the message
         * WAS successfully deleted.
         * @param xmlString The response from the deletion request.
         */
        void onSuccess(String xmlString);

        /**
         * The method to call when errors occur while deleting the message.
         * @param errorData The error data.
         */
        void onFailure(ServiceResponse errorData);
    }

    /**
     * The interface of the callback to call when a message or a link in it is clicked.
     */
    public interface MessageClickListener {
        void onItemClick(final Message message, final View viewToAnimate);

        void onItemLinkClick(final Message message, final MessageViewHolder viewHolder);
    }

    /**
     * The interface of the callback to call when a link in a message is clicked
     */
    public interface LinkClickListener {
        void onLinkClicked(String url);
    }
}
