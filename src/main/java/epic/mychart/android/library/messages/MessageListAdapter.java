/*
 * Feeds a RecyclerView of messages from a RecipientSelection whose item list may hold null slots.
 * Each position maps to one of three view types. A filled slot becomes a message cell, bound as an
 * inbox or sent message. An empty slot becomes either a loading row with a visible progress bar or
 * a padding footer, chosen by the selection's isSelected flag. The folder and click listener given
 * to the constructor are passed to every message cell created here.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.utilities.ViewUtil;

public class MessageListAdapter extends RecyclerView.Adapter {

    //region Fields
    private Context context;
    /**
     * Shared with the caller; its item list is read again on every count, type and bind call, so
     * changes show only once the adapter is notified.
     */
    private final RecipientSelection messages;
    private MessageService.MessageClickListener listener;
    private MessageService.MessageFolder folder;
    //endregion

    //region Constructor
    public MessageListAdapter(Context context, RecipientSelection messages, MessageService.MessageFolder folder, MessageService.MessageClickListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        this.folder = folder;
    }
    //endregion

    //region RecyclerView.Adapter overrides
    @Override
    public int getItemCount() {
        // Null slots are counted too, since they become the loading or footer rows.
        return messages.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        //If the given index contains a message, return the message cell type (0)
        if (messages.getItems().get(position) != null) {
            return 0;
        }

        //If the given index doesn't have a message yet and messages are being loaded, return the loading type (1, this shows the loading view)
        //Otherwise return the footer type (2, this is used to add extra padding to the bottom of the list)
        if (messages.isSelected()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only message cells need data; loading and footer holders are left as created. A folder other
     * than INBOX or SENT leaves the cell showing whatever it was last bound to.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageViewHolder) {
            if (folder == MessageService.MessageFolder.INBOX) {
                ((MessageViewHolder) holder).bindInboxMessage((Message) messages.getItems().get(position));
            } else if (folder == MessageService.MessageFolder.SENT) {
                ((MessageViewHolder) holder).bindSentMessage((Message) messages.getItems().get(position));
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // These numbers must match getItemViewType: 0 is a message, 1 is loading, and any other
        // value falls through to the footer branch.
        if (viewType == 0) {
            View messageCellView = inflater.inflate(R.layout.wp_msg_cell, parent, false);
            return new MessageViewHolder(context, messageCellView, listener, folder);
        } else if (viewType == 1) {
            View loadingView = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
            // Loading and footer rows share one dummy layout and differ only in progress bar
            // visibility, height, background and holder class.
            loadingView.findViewById(R.id.wp_ProgressBar).setVisibility(View.VISIBLE);
            return new GrowableRecyclerView.ContentViewHolder(loadingView);
        } else {
            View footerView = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
            // Minimum height is the bottom button height, so the footer reserves at least that
            // much empty space under the last item.
            footerView.setMinimumHeight(ViewUtil.getBottomButtonHeight(context));
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            // With no organization theme, the footer keeps the layout's own background.
            if (theme != null) {
                footerView.setBackgroundColor(theme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
            footerView.findViewById(R.id.wp_ProgressBar).setVisibility(View.GONE);
            return new GrowableRecyclerView.FooterViewHolder(footerView);
        }
    }

    //endregion
}
