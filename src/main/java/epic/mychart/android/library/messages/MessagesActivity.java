/*
 * Hosts the messages screens in one fragment container, showing either the detail of a single
 * message named by the launch intent or the tabbed message list. initialize looks for the target
 * first in query parameters, then in the extras written by withMessageExtras. If neither names a
 * message, it replaces the container's fragment with a new MessagesTabbarFragment.
 * showMessageDetails hides the list behind a detail fragment on the back stack and remembers that
 * fragment, so an activity result can save an attachment through it. Callbacks are forwarded to
 * the list fragment when one exists, and the app bar offset sets the container's bottom margin.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class MessagesActivity extends TitledMyChartActivity implements MessageFragment.MessageActionListener, MessagesTabbarFragment.FolderSelectionListener, MessageService.MessageSelectionListener, IRemoteOrganizationSupport {
    public static String MESSAGE_ID_EXTRA = "messageid";
    public static String IS_ENCRYPTED_EXTRA = "isencrypted";

    public static String ASK_QUESTION_EXTRA = "ASK_QUESTION";
    private MessagesTabbarFragment messageListFragment;
    private MessageFragment detailFragment;
    private FrameLayout messageContainer;

    /**
     * Writes under the same literal keys that initialize reads when no query parameter names a
     * message, not under MESSAGE_ID_EXTRA or IS_ENCRYPTED_EXTRA.
     */
    public static Intent withMessageExtras(Intent intent, String messageId, boolean isEncrypted) {
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", isEncrypted);
        return intent;
    }

    public static Intent withAskQuestion(Intent intent) {
        intent.putExtra(ASK_QUESTION_EXTRA, true);
        return intent;
    }

    /**
     * The detail fragment is added without a back stack entry. initialize returns right after
     * calling this, so on that path no tabbar fragment is created and messageListFragment is not
     * set.
     */
    public void showMessageById(String messageId, boolean isEncrypted, String h2gOrgId) {
        MessageDetailFragment targetFragment = MessageDetailFragment.newInstance(messageId, isEncrypted, h2gOrgId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.wp_message_fragment_container, targetFragment).show(targetFragment).commit();
    }

    @Override
    public void onMessageLoaded(Message message) {
        // messageListFragment can be null, as when the activity opened a single message, so these
        // callbacks forward only when a list exists.
        if (messageListFragment != null) {
            messageListFragment.removeInboxMessage(message);
        }
    }

    @Override
    public void onMessageFolderChanged(Message message, MessageService.MessageFolder newFolder) {
        if (messageListFragment != null) {
            messageListFragment.addMessageToFolder(message, newFolder);
        }
    }

    @Override
    public void onFolderSelected(MessageService.MessageFolder folder) {
        // Without message access the title set in initialize stays. Otherwise the title follows
        // the folder, and every folder except SENT uses the inbox title.
        if (!MessageService.canUseMessages()) {
            return;
        }
        if (folder == MessageService.MessageFolder.SENT) {
            setTitle(R.string.wp_messages_tabbar_sent_title);
        } else {
            setTitle(R.string.wp_messages_tabbar_inbox_title);
        }
    }

    @Override
    public void onMessageSelected(Message message, final MessageService.MessageFolder folder, final MessageViewHolder viewHolder) {
        // The callback's onSuccess parameter is also named message and shadows the outer one, so
        // the inner methods use this final copy to reach the Message.
        final Message messageRef = message;
        MessageService.confirmDeleteMessage(this, message, folder, new MessageService.DeleteCallback() {
            @Override
            public void onSuccess(String message) {
                // After confirmDeleteMessage succeeds, the message is passed on as a folder change
                // to the same folder it was selected from.
                onMessageFolderChanged(messageRef, folder);
            }

            @Override
            public void onFailure(ServiceResponse errorResponse) {
                // On failure the tabbar is fetched through the static accessor and, if present,
                // updates the message in its folder using the row's view holder.
                MessagesTabbarFragment tabbarFragment = getMessageListFragment(MessagesActivity.this);
                if (tabbarFragment != null) {
                    tabbarFragment.updateMessageInFolder(messageRef, folder, viewHolder);
                }
            }
        });
    }

    @Override
    public void initialize() {
        messageContainer = findViewById(R.id.wp_message_fragment_container);

        if (MessageService.canUseMessages()) {
            setTitle(R.string.wp_messages_tabbar_inbox_title);
        } else {
            setTitle(BaseFeatureType.MESSAGES_LIST.getName(this));
        }

        // Query parameters name the message to open directly; they take priority over the intent extras.
        boolean isEncrypted = false;
        String messageId = null;
        String h2gOrgId = null;

        Intent intent = getIntent();

        if (intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");

            // Later parameters overwrite earlier ones. emid also sets isEncrypted, and a later mid
            // does not reset it, so the parameters emid=A then mid=B open B as encrypted.
            for (Parameter param : queryParams) {
                if (param.getName().equalsIgnoreCase("mid")) {
                    messageId = param.getValue();
                }

                if (param.getName().equalsIgnoreCase("emid")) {
                    messageId = param.getValue();
                    isEncrypted = true;
                }

                if (param.getName().equalsIgnoreCase("h2g_org_id")) {
                    h2gOrgId = param.getValue();
                }
            }
        }

        // Extras are consulted only when no query parameter supplied an id. h2gOrgId keeps
        // whatever the query parameters gave, possibly null.
        if (messageId == null) {
            messageId = intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID");
            isEncrypted = intent.getBooleanExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", false);
        }

        if (messageId != null) {
            showMessageById(messageId, isEncrypted, h2gOrgId);

            // Return now, as we don't need to potentially add another Tabbar to this Activity
            // We already have our message.
            return;
        }

        // Replace any fragment already in the container with a new tabbar fragment
        FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);
        boolean askedQuestionShown = false;
        // Whether an existing tabbar already showed the ask-question flow is read before that
        // tabbar is removed, so the replacement does not show it again.
        if (currentFragment != null) {
            fragmentTrans.remove(currentFragment);
            if (currentFragment instanceof MessagesTabbarFragment) {
                askedQuestionShown = ((MessagesTabbarFragment) currentFragment).isAskedQuestionShown();
            }
        }

        messageListFragment = new MessagesTabbarFragment();

        // The flag reaches the new fragment only as an argument set before it is added. It is set
        // only when the extra is true and the old tabbar had not shown the flow.
        if (intent.hasExtra(ASK_QUESTION_EXTRA) && intent.getBooleanExtra(ASK_QUESTION_EXTRA, false) && !askedQuestionShown) {
            Bundle args = new Bundle();
            args.putBoolean(ASK_QUESTION_EXTRA, true);
            messageListFragment.setArguments(args);
        }

        if (!messageListFragment.isAdded()) {
            fragmentTrans.add(R.id.wp_message_fragment_container, messageListFragment);
        }
        fragmentTrans.show(messageListFragment);
        fragmentTrans.commit();
    }

    @Override
    public void onMessageDeleted(Message message) {
        // Forward to the tabbar fragment, if we have one showing
        if (messageListFragment != null) {
            messageListFragment.onMessageCreated(message);
        }
    }

    /**
     * The SENT folder opens a SentMessageFragment and every other folder opens a
     * MessageDetailFragment. The result is kept in detailFragment for onActivityResultHandled.
     */
    public void showMessageDetails(MessageService.MessageFolder folder, Message message, View imageView) {
        if (folder == MessageService.MessageFolder.SENT) {
            if (MessageService.canUseMessages()) {
                setTitle(R.string.wp_messages_tabbar_sent_title);
            }

            detailFragment = SentMessageFragment.newInstance(message);
        } else {
            if (MessageService.canUseMessages()) {
                setTitle(R.string.wp_messages_tabbar_inbox_title);
            }

            detailFragment = MessageDetailFragment.newInstanceFromMessage(message);
        }

        // The detail slides in, the shared element returns with MessageDetailsTransition, and the
        // list fades back in over 250 ms when the detail is popped.
        detailFragment.setEnterTransition(new Slide());
        detailFragment.setSharedElementReturnTransition(new MessageDetailsTransition());
        messageListFragment.setReenterTransition(new Fade().setDuration(250));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The list is hidden rather than removed and the transaction goes on the back stack, so
        // Back pops the detail and reveals the same list again. imageView is shared under the
        // transition name messageanimation.
        transaction
                .add(R.id.wp_message_fragment_container, detailFragment)
                .addSharedElement(imageView, "messageanimation")
                .hide(messageListFragment)
                .show(detailFragment)
                .addToBackStack("");

        transaction.commit();
    }

    /**
     * Returns the activity's current tabbar fragment, or null when none was created; the failure
     * callback in onMessageSelected reads it through this method.
     */
    public static MessagesTabbarFragment getMessageListFragment(MessagesActivity activity) {
        return activity.messageListFragment;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_msg_main_activity;
    }

    @Override
    public void loadState(Bundle state) {
        // Not necessary.
    }

    @Override
    public void saveState(Bundle state) {
        //The messages module doesn't use state restoration. Just don't do any work in here.
    }

    @Override
    public boolean handleRetainedObject(Object retained) {
        return false;
    }

    @Override
    public void onContentReady() {
        //The messages module doesn't do it's work in onContentReady. See saveState for more details.
    }

    @Override
    public void onContentUnavailable() {
        //The messages module doesn't do it's work in onContentUnavailable. See saveState for more details.
    }

    @Override
    public boolean isContentLoaded() {
        return true;
    }

    @Override
    public boolean isContentAvailable() {
        return true;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean launchesH2GContextLocally() {
        return true;
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        ActivityEdgeToEdgeKt.configureEdgeToEdge(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_message_coordinator)
        );
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHandled(requestCode, resultCode, data);

        // Only a RESULT_OK result for request code 733 that carries a data Uri is handed to the
        // current detail fragment's saveAttachment. Every result is first passed to the superclass
        // above.
        if (requestCode == 733) {
            if (resultCode == Activity.RESULT_OK) {
                Uri fileUri = null;

                if (data != null) {
                    fileUri = data.getData();
                }
                if (fileUri != null && detailFragment != null) {
                    detailFragment.saveAttachment(fileUri);
                }
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (messageContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageContainer.getLayoutParams();
            // The bottom margin equals the app bar's height plus its offset, which is zero or
            // negative. A 200 px bar scrolled by -50 gives a 150 px margin, and a fully collapsed
            // bar at -200 gives 0; requestLayout applies the change.
            int marginBottom = appBarLayout.getMeasuredHeight() + verticalOffset;
            params.setMargins(0, 0, 0, marginBottom);
            messageContainer.requestLayout();
        }
    }
}
