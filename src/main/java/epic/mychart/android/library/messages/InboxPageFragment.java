package epic.mychart.android.library.messages;

import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;

import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of InboxPagerActivity (made by MessageFragment.newInstance(position, nextMessageId, loadMoreMessages)).
 * It shows the message at its position in the host's paged messages; on the trailing null entry, which
 * stands for the page still to load, it loads the next page of the inbox and hands it to the host.
 */
public class InboxPageFragment extends MessageFragment {

    private int position;
    private String nextMessageId;
    private boolean loadMoreMessages;

    static InboxPageFragment newPage(int position, String nextMessageId, boolean loadMoreMessages) {
        InboxPageFragment fragment = new InboxPageFragment();
        Bundle args = new Bundle();
        args.putInt(".messages.InboxPageFragment#KEY_POSITION", position);
        args.putString(".messages.MessageService#KEY_NEXT_MESSAGE", nextMessageId);
        args.putBoolean(".messages.MessageService#KEY_LOAD_MORE_MESSAGE", loadMoreMessages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageFolder = MessageService.MessageFolder.INBOX;
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt(".messages.InboxPageFragment#KEY_POSITION");
            nextMessageId = args.getString(".messages.MessageService#KEY_NEXT_MESSAGE");
            loadMoreMessages = args.getBoolean(".messages.MessageService#KEY_LOAD_MORE_MESSAGE");
        }
        List<Message> pagedMessages = ((Host) getActivity()).getPagedMessages();
        if (position < pagedMessages.size()) {
            message = pagedMessages.get(position);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (message == null && loadMoreMessages) {
            loadingView.setVisibility(View.VISIBLE);
            loadNextMessages();
        } else {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Loads the inbox page that follows the host's messages, as MessageListFragment does, gives it to the
     * host and then shows the message that now stands at this page's position.
     */
    private void loadNextMessages() {
        final Host host = (Host) getActivity();
        MessageService.getMessageList(nextMessageId, host.getCommunityTrackers(), MessageService.MessageFolder.INBOX, new MessageService.MessageListCallback() {
            @Override
            public void onSuccess(ObjectContainer objectContainer, List<IncrementalLoadingTracker> trackers, List items) {
                if (!isAdded()) {
                    return;
                }
                List<Message> messages = new ArrayList<>((List<Message>) objectContainer.getObjectList());
                for (Message newMessage : messages) {
                    newMessage.setMessageFolder(MessageService.MessageFolder.INBOX);
                }
                String next;
                boolean loadMore;
                if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
                    next = nextMessageId;
                    loadMore = Boolean.parseBoolean((String) objectContainer.getExtraElements().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
                } else {
                    next = (String) objectContainer.getExtraElements().get("PositionInfo");
                    loadMore = Boolean.parseBoolean((String) objectContainer.getExtraElements().get("LoadMore"));
                }
                // A trailing null stands for the next page still to load.
                if (loadMore) {
                    messages.add(null);
                }
                ((MessageService.MessagesLoadedListener) getActivity()).onMessagesLoaded(messages, next, loadMore, trackers);

                List<Message> pagedMessages = host.getPagedMessages();
                if (position < pagedMessages.size() && pagedMessages.get(position) != null) {
                    message = pagedMessages.get(position);
                    loadMessage();
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(ServiceResponse errorData) {
                if (isAdded()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void deleteMessage(Message message) {
        MessageService.confirmDeleteMessage(getContext(), message, MessageService.MessageFolder.INBOX, new MessageService.DeleteCallback() {
            @Override
            public void onSuccess(String data) {
                // The pages stand on the host's list, so the pager closes once its message is deleted.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(ServiceResponse response) {
                // Do nothing
            }
        });
    }
}
