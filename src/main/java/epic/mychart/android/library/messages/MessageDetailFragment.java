/*
 * Shows a single inbox message and handles what the user can do from it: its tasks, replying and
 * deletion. After the base class displays the message, displayMessage fills or hides the links
 * area and reports to the host's MessageActionListener. onMessageDisplayed then either binds the
 * reply button or hides it and shows a delayed snackbar with the reason. Task rows open either a
 * scheduling deep link or a questionnaire activity, and a reply can go through a server check
 * handled by ReplyHandler before ComposeActivity starts. Results from those activities come back
 * by request code to onPostLoginActivityResult, which reloads the message or turns replying off.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host activity must implement MessageActionListener; onAttach enforces it and onDetach clears
 * the reference, so asynchronous callbacks check for null before using it.
 */
public class MessageDetailFragment extends MessageFragment {
//region Members
    protected View linksView;
    /**
     * Used only when the mobile-optimized web path is off, to show a single notice that the
     * message has an incomplete task.
     */
    protected TextView linkTextView;

    /**
     * Holds one inflated row per task; populateTasks clears it before refilling so a reload
     * doesn't duplicate rows.
     */
    protected LinearLayout tasksContainer;

    /**
     * Set in onAttach and null after onDetach.
     */
    private MessageActionListener listener;

    /**
     * Taken from the message's read state in onViewCreated; when true, displayMessage skips the
     * alert refresh and the onMessageLoaded report.
     */
    private boolean replyDisabled;
    /**
     * Guards the reply check: set when a checkReply request starts and cleared by each
     * ReplyHandler callback, so taps while a request is pending start no second request.
     */
    private final AtomicBoolean replyInProgress = new AtomicBoolean();
//endregion

//region Inherited methods
    /**
     * Called to display the message.  If there are message tasks, they are displayed as well.
     *
     * @see MessageFragment#displayMessage()
     */
    @Override
    public void displayMessage() {
        super.displayMessage();

        // Modify the Links section if necessary
        if (WebAppHelper.isMobileOptimizedWebEnabled()) {
            // With the web path on, tasks are listed as tappable rows; an empty task list hides
            // the whole links area.
            if (!message.getMessageTasks().isEmpty()) {
                populateTasks(message);
            } else {
                hideTasks();
            }
        } else if (message.hasIncompleteTask()) {
            // Without the web path, tasks aren't listed; only a notice is shown when some task is
            // incomplete.
            linksView.setVisibility(View.VISIBLE);
            linkTextView.setVisibility(View.VISIBLE);
            linkTextView.setText(R.string.wp_messagebody_hastask);
        } else {
            hideTasks();
        }

        if (!replyDisabled) {
            // A read message skips this; otherwise the active patient's alerts are refreshed and
            // the host is told the message loaded.
            AlertManager alertManager = AlertManager.getInstance();
            alertManager.refreshPatient(getContext(), ProxyUser.getActivePatient());
            listener.onMessageLoaded(message);
        }

        // Any incomplete task returns early. When no task is incomplete, including a message with
        // no tasks at all, the loop ends and the host gets onMessageDeleted for this message.
        for (MessageTask task : message.getMessageTasks()) {
            if (!task.isCompleted()) {
                return;
            }
        }
        listener.onMessageDeleted(message);
    }

    /**
     * Called to delete the current message.
     */
    @Override
    public void deleteMessage(Message message) {
        // The inbox folder is passed to the service; on failure nothing changes on screen.
        MessageService.confirmDeleteMessage(getContext(), message, MessageService.MessageFolder.INBOX, new MessageService.DeleteCallback() {
            @Override
            public void onSuccess(String messageId) {
                // A fragment detached before the response has no listener or fragment manager.
                if (getListener(MessageDetailFragment.this) == null) {
                    return;
                }
                // With nothing on the back stack, the activity finishes. Otherwise the host is
                // told the folder changed and this fragment is popped to reveal the entry below
                // it.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    getListener(MessageDetailFragment.this).onMessageFolderChanged(MessageDetailFragment.this.message, MessageService.MessageFolder.INBOX);
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(ServiceResponse response) {
                // Do nothing
            }
        });
    }

    /**
     * Called once the Message has been displayed.  We bind the compose reply button if necessary.
     *
     * @see MessageFragment#onMessageDisplayed()
     */
    @Override
    public void onMessageDisplayed() {
        // External messages under the HAPPY_TOGETHER feature need external actions enabled as well
        // as the message's own reply flag; all other messages depend on the reply flag alone.
        Message message = this.message;
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                message.getOrganization().isExternal()) {
            if (TextViewUtil.areExternalActionsEnabled() && message.isCanBeReplied()) {
                bindReplyButton(message);
            } else {
                showReplyUnavailable(message);
            }
        } else {
            if (message.isCanBeReplied()) {
                bindReplyButton(message);
            } else {
                showReplyUnavailable(message);
            }
        }
    }
//endregion

//region Functionality
    private void handleTaskClick(final Message message,
                                 boolean isCompleted,
                                 boolean canDo,
                                 int taskType,
                                 MessageTask messageTask,
                                 View view) {
        // Checks run in a fixed order. First, an external organization's task with external
        // actions disabled shows a dialog naming that organization, even if the task is completed.
        // Next, a completed task shows a snackbar, and a task the user can't do shows the
        // unavailable dialog. Only the remaining tasks are opened.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                message.getOrganization().isExternal() &&
                !TextViewUtil.areExternalActionsEnabled()) {
            DialogUtil.showMessageDialog(getContext(), getString(R.string.wp_messagebody_external_task_body, message.getOrganization().getOrganizationName()));
        } else if (isCompleted) {
            Snackbar.make(view, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
        } else if (!canDo || taskType == -1) {
            // -1 marks a task type that can't be handled
            DialogUtil.showMessageDialog(
                    getContext(),
                    R.string.wp_messagebody_unavailable_alert_title,
                    R.string.wp_messagebody_tasks_unavailable);
        } else {
            openTaskLink(messageTask, message.getOrganization());
        }
    }

    /**
     * Opens a task's target: type 1 through a scheduling deep link, other types through
     * WebMessageTasksActivity with a request code that onPostLoginActivityResult later matches. If
     * neither path starts, it falls through to a generic server-error snackbar. The message used
     * here is the fragment's field.
     */
    private void openTaskLink(MessageTask task, OrganizationInfo organization) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (task.getType() == 1) {
            // Scheduling tasks are opened through a deep link
            HashMap<String, String> params = new HashMap<>();
            // With a ticket id and ticket scheduling available, ticketId is sent, mid only if the
            // message id is non-blank, and task only if mid was added. For example, ticket T1, a
            // blank message id and task X give just ticketId=T1. Otherwise mid and task are sent
            // as they are, even if blank.
            if (task.getTicketId() != null &&
                    ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.TICKET_SCHEDULING)) {
                params.put("ticketId", task.getTicketId());
                if (!StringUtils.isNullOrWhiteSpace(message.getObjectId())) {
                    params.put("mid", message.getObjectId());
                    if (!StringUtils.isNullOrWhiteSpace(task.getObjectId())) {
                        params.put("task", task.getObjectId());
                    }
                }
            } else {
                params.put("mid", message.getObjectId());
                params.put("task", task.getObjectId());
            }
            // Only external organizations add their id, so in-house scheduling links carry no
            // organization parameter.
            if (organization != null && organization.isExternal() &&
                    !StringUtils.isNullOrWhiteSpace(organization.getOrganizationID())) {
                params.put("h2g_org_id", organization.getOrganizationID());
            }
            // Any result other than ExecuteSuccess falls through to the error snackbar below.
            if (DeepLinkManager.executeUrl(context,
                    DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params))
                    == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                return;
            }
        } else {
            // Type 2 maps to "Questionnaire" and type 3 to "HistoryQuestionnaire". Any other type
            // gets null here and a request code of 0, so nothing is launched.
            String questionnaireName = getTaskQuestionnaireName(task);
            Intent intent = WebMessageTasksActivity.createIntent(getContext(), questionnaireName, message.getObjectId(), task.getObjectId(), organization);
            int requestCode = getTaskRequestCode(task);
            // Both a built intent and a nonzero request code are needed; if either is missing, the
            // error snackbar is shown.
            if (intent != null && requestCode != 0) {
                startActivityForResult(intent, requestCode);
                return;
            }
        }

        // The task couldn't be opened
        View view = getView();
        if (view != null) {
            Snackbar.make(view, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for any type without a questionnaire, including scheduling (1) and unknown
     * types.
     */
    private String getTaskQuestionnaireName(MessageTask task) {
        String questionnaire;
        switch (task.getType()) {
            case 2:
                questionnaire = "Questionnaire";
                break;
            case 3:
                questionnaire = "HistoryQuestionnaire";
                break;
            default:
                questionnaire = null;
        }
        return questionnaire;
    }

    /**
     * Maps the message's no-reply reason to a localized string, and each mapped case returns null
     * when the fragment has no context. For unmapped reasons, the message's note is used if it has
     * text, then the generic string. With no context, the blank note itself is returned.
     */
    private String getReplyBlockedReason(Message message) {
        switch (message.getNoReplyReason()) {
            case kNoReplyReasonCrossDeployment:
            case kNoReplyReasonClosedEncounter:
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyGenericMessage) : null;
            case kNoReplyReasonMaintenance:
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyMaintenance) : null;
            case kNoReplyReasonExpired:
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyReasonExpired) : null;
            case kNoReplyReasonMarkedNoReply:
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyMarkedNoReply) : null;
            case kNoReplyReasonAutomatedMessage:
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyAutomatedMessage) : null;
            case kNoReplyReasonWebMessage:
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyReasonWebMessage) : null;
            default:
                String fallbackReason = message.getNote();
                if (!StringUtils.isNullOrWhiteSpace(fallbackReason)) {
                    return fallbackReason;
                }
                return getContext() != null ? getString(R.string.wp_messagebody_cannotReplyGenericMessage) : fallbackReason;
        }
    }

    /**
     * Request codes 1 (scheduling) and 2 (both questionnaire types) match the cases in
     * onPostLoginActivityResult. A code of 0 means there is no activity to start, and openTaskLink
     * checks for it.
     */
    private int getTaskRequestCode(MessageTask task) {
        switch (task.getType()) {
            case 2:
            case 3:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Each known type needs its own security point on the active person. Any other type, including
     * -1, returns false, so unknown tasks count as unavailable.
     */
    private boolean canPerformTask(MessageTask task) {
        switch (task.getType()) {
            case 2:
                return MyChartPerson.hasSecurityPoint("GENERALQUESTIONNAIRE", ProxyUser.getActivePerson());
            case 3:
                return MyChartPerson.hasSecurityPoint("HISTORYQUESTIONNAIRE", ProxyUser.getActivePerson());
            case 1:
                return MyChartPerson.hasSecurityPoint("MSGAPPT", ProxyUser.getActivePerson());
            default:
        }
        return false;
    }

    /**
     * Fills out the tasks view with the task row views.  We fill out the tasks in the following
     * order:  scheduling, questionnaires, completed tasks, unavailable (security point missing)
     * or unknown (we don't know what to do with the task).
     *
     * @param message The Message that the tasks belong to.
     */
    private void populateTasks(Message message) {
        // Make the tasks visible
        linksView.setVisibility(View.VISIBLE);
        linksView.findViewById(R.id.wp_Messagebody_Tasks_Header).setVisibility(View.VISIBLE);
        tasksContainer.setVisibility(View.VISIBLE);

        // The fragment must be attached, since the inflater comes from the activity.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Removes rows from an earlier call so a reload doesn't add them twice.
        tasksContainer.removeAllViews();

        List<MessageTask> orderedTasks = new ArrayList<>();
        List<MessageTask> completedTasks = new ArrayList<>();
        List<MessageTask> unavailableTasks = new ArrayList<>();
        List<MessageTask> schedulingTasks = new ArrayList<>();
        List<MessageTask> questionnaireTasks = new ArrayList<>();

        // Each task goes into one bucket: completed takes precedence, then unavailable, then
        // scheduling (type 1), and every other type counts as a questionnaire. For example, a
        // completed questionnaire A, scheduling B, questionnaire C without its security point and
        // unknown D are ordered B, A, C, D.
        for (MessageTask task : message.getMessageTasks()) {
            // Check case for completed
            if (task.isCompleted()) {
                completedTasks.add(task);
                continue;
            }

            // Check case for unavailable
            // Either the Proxy User doesn't have the proper security point or we are not
            // equipped to handle the task (type -1)
            boolean isUnavailable = !canPerformTask(task);
            int type = task.getType();
            if (isUnavailable || type == -1) {
                unavailableTasks.add(task);
                continue;
            }

            if (type == 1)
                schedulingTasks.add(task);
            else {
                questionnaireTasks.add(task);
            }
        }
        orderedTasks.addAll(schedulingTasks);
        orderedTasks.addAll(questionnaireTasks);
        orderedTasks.addAll(completedTasks);
        orderedTasks.addAll(unavailableTasks);

        for (MessageTask messageTask : orderedTasks) {
            // These values are captured per row and used by the click lambda below, so a row's
            // behavior stays fixed until populateTasks runs again.
            boolean canDo = canPerformTask(messageTask);
            boolean isCompleted = messageTask.isCompleted();
            int taskType = messageTask.getType();
            View row = inflater.inflate(R.layout.wp_msg_task_row, tasksContainer, false);

            //Name
            TextView name = (TextView) row.findViewById(R.id.wp_MessageTask_Name);
            String taskName = messageTask.getName();
            // Rows the user can't act on show a generic unavailable label instead of the task
            // name: the scheduling text for type 1 and the questionnaire text for any other type.
            if (isCompleted || canDo) {
                name.setText(taskName);
            } else {
                int unavailableTxt =
                        (taskType == 1) ?
                                R.string.wp_messagebody_tasks_unavailable_scheduling :
                                R.string.wp_messagebody_tasks_unavailable_questionnaire;
                name.setText(unavailableTxt);
                name.setTextColor(getResources().getColor(R.color.wp_message_task_unavailable, null));
            }

            //Icon
            int iconId;
            int buttonTextId;
            boolean shouldColorFilter;
            // A buttonTextId of 0 means no button label is set, so completed and unavailable rows
            // keep the layout's button text. Only actionable rows get tinted icons.
            if (isCompleted) {
                iconId = R.drawable.wp_messagetask_complete;
                shouldColorFilter = false;
                buttonTextId = 0;
            } else if (!canDo || taskType == -1) {
                iconId = R.drawable.wp_messagetask_unavailable;
                shouldColorFilter = false;
                buttonTextId = 0;
            } else {
                if (taskType == 1) {
                    iconId = R.drawable.wp_messagetask_appointment;
                    buttonTextId = R.string.wp_message_tasks_schedule;
                } else {
                    iconId = R.drawable.wp_messagetask_questionnaire;
                    buttonTextId = R.string.wp_message_tasks_answer;
                }
                shouldColorFilter = true;
            }

            if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                    message.getOrganization().isExternal() &&
                    !TextViewUtil.areExternalActionsEnabled()) {
                // Tasks of an external organization can't be performed here, so the icon isn't tinted.
                shouldColorFilter = false;
            }

            ImageView icon = (ImageView) row.findViewById(R.id.wp_message_task_icon);
            // Tinting is applied to a drawable fetched from the context and passed to
            // UiUtil.colorifyDrawable; untinted icons are set directly from the resource id.
            if (shouldColorFilter) {
                Drawable drawable = getContext().getDrawable(iconId);
                UiUtil.colorifyDrawable(getContext(), drawable);
                icon.setImageDrawable(drawable);
            } else {
                icon.setImageResource(iconId);
            }

            //Button
            if (buttonTextId != 0) {
                TextView buttonText = (TextView) row.findViewById(R.id.wp_message_task_button_text);
                buttonText.setText(buttonTextId);

                // Blocked external tasks get the disabled button color. Otherwise the organization
                // theme's tint color is used when a theme exists, and with no theme the layout's
                // color stays.
                if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                        message.getOrganization().isExternal() &&
                        !TextViewUtil.areExternalActionsEnabled()) {
                    buttonText.setTextColor(getResources().getColor(R.color.wp_DisabledButtonColor, null));
                } else {
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    if (theme != null) {
                        buttonText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                }
                buttonText.setVisibility(View.VISIBLE);
            }

            tasksContainer.addView(row);
            // Every row gets a click listener, even completed or unavailable ones, since
            // handleTaskClick shows feedback for those cases.
            InstrumentationCallbacks.setOnClickListenerCalled(row, view -> handleTaskClick(message, isCompleted, canDo, taskType, messageTask, view));
        }
    }

    /**
     * Hides the whole links section, covering both the notice text and the task list.
     */
    private void hideTasks() {
        linksView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the base layout has no reply button. Taps go to checkReplyAvailability
     * rather than straight to compose.
     */
    private void bindReplyButton(final Message message) {
        if (replyButton == null) {
            return;
        }

        replyButton.setVisibility(View.VISIBLE);
        InstrumentationCallbacks.setOnClickListenerCalled(replyButton, view -> checkReplyAvailability(message, view));
    }

    /**
     * Hides the reply button and, half a second later on the main thread, shows an indefinite
     * snackbar with the reason. With no reply button or no view, no snackbar is shown. Also called
     * by ReplyHandler and after a cancelled compose that asks to disable replies.
     */
    public void showReplyUnavailable(final Message message) {
        // Remove the reply button.
        if (replyButton != null) {
            replyButton.setVisibility(View.GONE);

            // Show the reason after a short delay.
            final View parent = getView();
            if (parent != null) {
                Handler timerThread = new Handler(Looper.getMainLooper());
                timerThread.postDelayed(() -> showReplyBlockedSnackbar(parent, message), 500);
            }
        }
    }

    /**
     * Start the compose reply activity for the current message.
     */
    private void startComposeReply(final Message message) {
        // Set the extras for the new intent
        ArrayList<MessageRecipient> providers = new ArrayList<>(1);
        // The reply is addressed only to the original sender. The viewers are copied into an
        // ArrayList so they can be passed as a Serializable extra.
        providers.add(message.getFromRecipient());

        ArrayList<String> viewers = new ArrayList<>(message.getViewers());
        Intent intent = new Intent(getContext(), ComposeActivity.class);
        intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeReply.toString());
        intent.putExtra("extras_fromActivity", 1);
        intent.putExtra("extras_body", message.getBody());
        intent.putExtra("extras_providers", providers);
        intent.putExtra("extras_to_name", MessageUtil.getDisplayName(message.getToRecipient()));
        intent.putExtra("extras_subject", message.getSubject());
        intent.putExtra("extras_datesent", DateUtil.formatDateOfType(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
        intent.putExtra("extras_original", message.getObjectId());
        intent.putExtra("extras_allow_attachments", message.isAllowAttachmentsForReply());
        intent.putExtra("extras_viewers", viewers);
        intent.putExtra("extras_msgOrganization", message.getOrganization());
        intent.putExtra("extras_viewers_userwpr", message.getUserWpr());
        intent.putExtra("extras_viewers_patientwpr", message.getPatientWpr());
        // The original message type extra is added only when the message has a type.
        if (null != message.getMessageType()) {
            intent.putExtra("extras_original_message_type", message.getMessageType().getValue());
        }
        // Request code 3 brings the result back to the compose case in onPostLoginActivityResult.
        startActivityForResult(intent, 3);
    }

    private void checkReplyAvailability(Message message, View view) {
        // Without the CheckMessageReply service, compose opens at once with no server check.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2015.CheckMessageReply)) {
            // getAndSet lets only the first tap start a check. The loading view stays up until
            // ReplyHandler clears both it and the flag.
            if (!replyInProgress.getAndSet(true)) {
                loadingView.setVisibility(View.VISIBLE);
                MessageService.checkReply(
                        message.getObjectId(),
                        message.getOrganization(),
                        new ReplyHandler(this, message));
            }
        } else {
            startComposeReply(message);
        }
    }

    private void showReplyBlockedSnackbar(View view, Message message) {
        // LENGTH_INDEFINITE keeps the reason on screen until it is dismissed or replaced.
        Snackbar snackbar = Snackbar.make(view, getReplyBlockedReason(message), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * These static accessors let ReplyHandler, a separate class in this package, reach the
     * listener, the in-progress flag and the private reply helpers.
     */
    public static MessageActionListener getListener(MessageDetailFragment fragment) {
        return fragment.listener;
    }

    public static AtomicBoolean isReplyInProgress(MessageDetailFragment fragment) {
        return fragment.replyInProgress;
    }

    public static String getReplyBlockedReasonFor(MessageDetailFragment fragment, Message message) {
        return fragment.getReplyBlockedReason(message);
    }

    public static void startComposeReplyFor(MessageDetailFragment fragment, Message message) {
        fragment.startComposeReply(message);
    }
//endregion

//region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MessageActionListener) {
            listener = (MessageActionListener)context;
        }
        else {
            // The host must implement MessageActionListener, because displayMessage and the delete
            // callback report through it.
            throw new IllegalArgumentException(context.toString() + " must implement " +
                    MessageActionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* General message information */
        messageFolder = MessageService.MessageFolder.INBOX;
        // Reads what newInstance stored: the message id, the includeDeleted flag and, only when
        // present, the external organization id. Without arguments, these fields keep their
        // current values.
        Bundle args = getArguments();
        if (args != null) {
            messageId = args.getString(".messages.MessageService#KEY_MESSAGE_ID");
            includeDeleted = args.getBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED");
            // The organization key exists only for a non-blank id, so otherwise
            // externalOrganizationId is left alone.
            if (args.containsKey(".messages.MessageService#KEY_ORG_ID_")) {
                externalOrganizationId = args.getString(".messages.MessageService#KEY_ORG_ID_");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The delete callback checks for this null listener and skips its work after detaching.
        listener = null;
    }

    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 come from openTaskLink and code 3 from startComposeReply.
        switch (requestCode) {
            // Scheduling or questionnaire task finished
            case 1:
            case 2:
                // Only a successful task result reloads. The reply button and scroll view are
                // hidden while loadMessage fetches the message again.
                if (resultCode == Activity.RESULT_OK) {
                    // Hide the reply button for now before reloading the message
                    if (replyButton != null) {
                        replyButton.setVisibility(View.INVISIBLE);
                    }
                    scrollView.setVisibility(View.INVISIBLE);
                    loadMessage();
                }
                break;
            // Compose reply finished
            case 3:
                // A cancelled compose that carries the disable-reply extra marks the message as
                // unrepliable and shows why; other compose results change nothing.
                if (resultCode == Activity.RESULT_CANCELED &&
                        data != null &&
                        data.getBooleanExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", false)) {
                    message.setCanBeReplied(false);
                    showReplyUnavailable(message);
                }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Links
        linksView = rootView.findViewById(R.id.MessageBody_Links);
        linkTextView = (TextView)rootView.findViewById(R.id.MessageBody_LinkText);
        tasksContainer = (LinearLayout)rootView.findViewById(R.id.wp_Messagebody_Tasks_Container);

        // If the message isn't loaded yet, replyDisabled keeps its current value.
        if (message != null) {
            replyDisabled = message.isRead();
        }
    }
//endregion

    public static MessageDetailFragment newInstanceFromMessage(Message message) {
        // Stores the whole message as a parcelable argument instead of an id.
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDetailFragment newInstance(String messageId, boolean includeDeleted, String organizationId) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        // The boolean goes under the key that onCreate reads back into includeDeleted.
        args.putString(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        args.putBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", includeDeleted);
        // A blank organization id is left out, so onCreate doesn't set externalOrganizationId.
        if (!StringUtils.isNullOrWhiteSpace(organizationId)) {
            args.putString(".messages.MessageService#KEY_ORG_ID_", organizationId);
        }
        fragment.setArguments(args);
        return fragment;
    }
}
