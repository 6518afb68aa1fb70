package epic.mychart.android.library.messages;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the messages paged through in the inbox pager and the per-organization trackers of where
 * the next page starts; retained across configuration changes so a rotation keeps what was
 * loaded.
 */
public class MessageRetainedFragment extends Fragment {

    private final ArrayList<Message> messages = new ArrayList<>();
    private final ArrayList<IncrementalLoadingTracker> trackers = new ArrayList<>();

    public static MessageRetainedFragment newInstance() {
        return new MessageRetainedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * @param newMessages The messages to hold
     * @param isNextPage  True when they are a further page, which goes after the messages already
     *                    held (in place of the trailing null that stands for the page being
     *                    loaded); false when they are the first messages, which replace the others
     */
    public void updateMessages(List<Message> newMessages, boolean isNextPage) {
        if (isNextPage) {
            if (!messages.isEmpty() && messages.get(messages.size() - 1) == null) {
                messages.remove(messages.size() - 1);
            }
        } else {
            messages.clear();
        }
        messages.addAll(newMessages);
    }

    /**
     * The trackers always say where the next page of each organization starts, so the newest
     * ones replace those held, whether they come with the first messages or a further page.
     */
    public void updateTrackers(List<IncrementalLoadingTracker> newTrackers, boolean isNextPage) {
        trackers.clear();
        if (newTrackers != null) {
            trackers.addAll(newTrackers);
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<IncrementalLoadingTracker> getTrackers() {
        return trackers;
    }
}
