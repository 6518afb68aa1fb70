/*
 * Shows a message from the sent folder as read-only: the reply button is hidden after each
 * display, and a deletion reports a folder change to the host. The host activity must implement
 * MessageActionListener. onAttach enforces that and onDetach clears the reference, which the
 * delete callback checks so a response arriving after detach does nothing.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import epic.mychart.android.library.customobjects.ServiceResponse;

public class SentMessageFragment extends MessageFragment {

    /**
     * Static accessor the anonymous delete callback uses to read the current listener.
     */
    public static MessageActionListener getListener(SentMessageFragment messageFragment) {
        return messageFragment.listener;
    }

    private MessageActionListener listener;


    /**
     * Passes the whole message as a parcelable argument under the same key MessageDetailFragment
     * uses.
     */
    public static SentMessageFragment newInstance(Message message) {

        // Setup arguments to Instantiate the new fragment
        SentMessageFragment fragment = new SentMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void deleteMessage(final Message message) {
        // On success this pops the back stack without checking its count, unlike
        // MessageDetailFragment, which finishes the activity when the stack is empty.
        MessageService.confirmDeleteMessage(getContext(), message, MessageService.MessageFolder.SENT, new MessageService.DeleteCallback() {

            @Override
            public void onSuccess(String data) {
                MessageActionListener actionListener = getListener(SentMessageFragment.this);
                if (actionListener == null) {
                    return;
                }
                actionListener.onMessageFolderChanged(SentMessageFragment.this.message, MessageService.MessageFolder.SENT);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(ServiceResponse response) {
                // Do nothing
            }
        });
    }

    @Override
    public void displayMessage() {
        super.displayMessage();
        // Sent messages offer no reply, so the button is hidden after the base class displays the
        // message.
        replyButton.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MessageActionListener) {
            listener = (MessageActionListener)context;
        }
        else {
            // The host must implement MessageActionListener, because the delete callback reports
            // folder changes through it.
            throw new IllegalArgumentException(context.toString() + " must implement " +
                    MessageActionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* General message information */
        messageFolder = MessageService.MessageFolder.SENT;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
