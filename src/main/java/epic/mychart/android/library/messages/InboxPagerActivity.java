/*
 * Opens a pager over a list of inbox messages so the user can swipe between them, starting at a
 * chosen message. The static factories pack the message ID, the list, the next-message cursor, the
 * load-more flag and, optionally, an organization ID and per-organization trackers into intent
 * extras. onAfterCreate unpacks them into a retained fragment that holds the list and trackers.
 * The base class's initialize then builds the adapter and selects the starting page, and
 * onMessagesLoaded adds fetched messages and refreshes the adapter. The retained fragment is
 * removed only when the activity finishes.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import epic.mychart.android.library.alerts.models.NewMessagesAlert;
import epic.mychart.android.library.utilities.AppConfig;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;

import java.util.ArrayList;
import java.util.List;


/**
 * Activity that displays a message in pager and allows the user to page back and forth between messages
 */
public class InboxPagerActivity extends MessagePagerActivity implements MessageFragment.Host, MessageService.MessagesLoadedListener {

    private MessageRetainedFragment retainedFragment;
    private String messageId;
    private String nextMessageId;
    private boolean loadMoreMessages;
    private String organizationId;

    public static Intent createIntentForAlert(Context context, NewMessagesAlert alert) {
        // The alert's patient index is passed as the organization argument, so the INBOX check is
        // made for the patient the alert belongs to.
        return createIntentForMessageAndOrg(context, alert.getMessageId(), alert.getPatientIndex());
    }

    public static Intent createIntentForMessage(Context context, String messageId) {
        return createIntentForMessageAndOrg(context, messageId, AppConfig.getCurrentPatientIndex());
    }

    /**
     * Returns null instead of an intent when the given patient index lacks the INBOX security
     * point or the ID is null or blank, so callers must check before starting it. The list holds
     * one Message with only its object ID set, an empty next-message ID and loading off, so the
     * pager shows just that message.
     */
    public static Intent createIntentForMessageAndOrg(Context context, String messageId, int organizationId) {
        // If inbox is disabled, don't show any messages
        if (!AppConfig.hasSecurityPoint("INBOX", organizationId))
        {
            return null;
        }

        if (StringUtils.isNullOrWhiteSpace(messageId))
        {
            return null;
        }

        Message message = new Message();
        message.setObjectId(messageId);
        List<Message> messagesList = new ArrayList<>(1);
        messagesList.add(message);
        return createIntent(context, messageId, messagesList, "", false);
    }

    public static Intent createIntent(Context context, String messageId, List<Message> messages, String nextMessageId, boolean loadMoreMessages) {
        Intent intent = new Intent(context, InboxPagerActivity.class);
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        // The list is copied into a new ArrayList because the parcelable-list extra takes an
        // ArrayList; onAfterCreate reads back the same key names.
        intent.putParcelableArrayListExtra(".messages.MessageService#KEY_MESSAGE_LIST", new ArrayList<>(messages));
        intent.putExtra(".messages.MessageService#KEY_NEXT_MESSAGE", nextMessageId);
        intent.putExtra(".messages.MessageService#KEY_LOAD_MORE_MESSAGE", loadMoreMessages);
        return intent;
    }

    public static Intent createIntentWithCommunity(Context context, String messageId, List<Message> messages, String nextMessageId,
                                                   boolean loadMoreMessages, List<IncrementalLoadingTracker> nextMsgsFromCommunity, String organizationId) {
        Intent intent = createIntent(context, messageId, messages, nextMessageId, loadMoreMessages);
        // Adds the organization ID that initialize matches for external messages, and the trackers
        // that the retained fragment keeps.
        intent.putExtra(".messages.MessageService#KEY_ORGANIZATION_ID", organizationId);
        intent.putParcelableArrayListExtra(".messages.MessageService#KEY_NEXT_MESSAGES_FROM_COMMUNITY", new ArrayList<>(nextMsgsFromCommunity));
        return intent;
    }


    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The retained fragment is looked up by tag first, so after recreation the already loaded
        // list and trackers are reused instead of being replaced by an empty fragment.
        retainedFragment = (MessageRetainedFragment) fragmentManager.findFragmentByTag(".messages.MessagRetainedFragment");
        if (retainedFragment == null) {
            retainedFragment = MessageRetainedFragment.newInstance();
            fragmentManager.beginTransaction().add(retainedFragment, ".messages.MessagRetainedFragment").commit();
        }

        Intent intent = getIntent();
        ArrayList<Message> messageList = intent.getParcelableArrayListExtra(".messages.MessageService#KEY_MESSAGE_LIST");
        // Each extra is applied only when present, passing false here where onMessagesLoaded
        // passes true. A missing load-more extra defaults to false, and a missing organization ID
        // leaves the field null.
        if (messageList != null) {
            retainedFragment.updateMessages(messageList, false);
        }
        messageId = intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID");
        nextMessageId = intent.getStringExtra(".messages.MessageService#KEY_NEXT_MESSAGE");

        ArrayList<IncrementalLoadingTracker> trackers = intent.getParcelableArrayListExtra(".messages.MessageService#KEY_NEXT_MESSAGES_FROM_COMMUNITY");
        if (trackers != null) {
            retainedFragment.updateTrackers(trackers, false);
        }

        loadMoreMessages = intent.getBooleanExtra(".messages.MessageService#KEY_LOAD_MORE_MESSAGE", false);

        organizationId = intent.getStringExtra(".messages.MessageService#KEY_ORGANIZATION_ID");
    }

    @Override
    List<Message> getMessages() {
        return retainedFragment.getMessages();
    }

    @Override
    String getMessageId() {
        return messageId;
    }

    @Override
    String getOrganizationId() {
        return organizationId;
    }

    @Override
    FragmentStatePagerAdapter createPagerAdapter() {
        return new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is a new MessageFragment given its position and the current cursor and
                // flag, so pages built after onMessagesLoaded see the updated values.
                return MessageFragment.newInstance(position, nextMessageId, loadMoreMessages);
            }

            @Override
            public int getCount() {
                // If we have more messages to load, return count; otherwise drop the
                // trailing null entry if the list ends in one
                int count = getMessages2().size();
                if (loadMoreMessages) {
                    return count;
                } else {
                    // For example, five entries ending in null with loading off give four pages,
                    // while with loading on all five count.
                    if (getMessages2().get(count - 1) == null) {
                        return count - 1;
                    } else {
                        return count;
                    }
                }
            }
        };
    }

    @Override
    public void onMessagesLoaded(List<Message> messages, String nextMessageId, boolean loadMoreMessages, List<IncrementalLoadingTracker> nextMsgsFromOrgs) {
        // Add messages to retained fragment
        retainedFragment.updateMessages(messages, true);
        retainedFragment.updateTrackers(nextMsgsFromOrgs, true);
        this.nextMessageId = nextMessageId;
        this.loadMoreMessages = loadMoreMessages;
        // The cursor and flag are stored before notifyDataSetChanged because the adapter then
        // rereads getCount and getItem, which use these fields.
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public List<Message> getPagedMessages() {
        return retainedFragment.getMessages();
    }

    @Override
    public List<IncrementalLoadingTracker> getCommunityTrackers() {
        return retainedFragment.getTrackers();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            // The fragment is removed only when finishing, so the retained data survives a
            // rotation but not the end of the activity.
            getSupportFragmentManager().beginTransaction().remove(retainedFragment).commit();
        }
    }
}
