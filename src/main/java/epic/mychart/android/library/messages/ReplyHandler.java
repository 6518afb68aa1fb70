/*
 * Receives the result of the reply check that MessageDetailFragment.checkReplyAvailability starts
 * for one message. Each of the three outcomes hides the loading view and clears the fragment's
 * in-progress flag so another tap can start a new check. Success opens the compose screen. A
 * refusal marks the message unrepliable, hides the reply button and shows the reason, and a
 * failure just stops waiting.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customobjects.ServiceResponse;

class ReplyHandler implements MessageService.CheckReplyCallback {

    private final MessageDetailFragment detailFragment;
    private final Message message;

    public ReplyHandler(MessageDetailFragment detailFragment, Message message) {
        this.detailFragment = detailFragment;
        this.message = message;
    }

    @Override
    public void onCanReply(String successMessage) {
        detailFragment.loadingView.setVisibility(View.GONE);
        MessageDetailFragment.isReplyInProgress(detailFragment).set(false);
        MessageDetailFragment.startComposeReplyFor(detailFragment, message);
    }

    @Override
    public void onCannotReply(String failureMessage) {
        message.setCanBeReplied(false);
        detailFragment.loadingView.setVisibility(View.GONE);
        MessageDetailFragment.isReplyInProgress(detailFragment).set(false);
        detailFragment.showReplyUnavailable(message);
        View parent = detailFragment.getView();
        if (parent != null) {
            // This long snackbar appears at once, while showReplyUnavailable posts its own
            // indefinite one after half a second.
            Snackbar.make(parent, MessageDetailFragment.getReplyBlockedReasonFor(detailFragment, message), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(ServiceResponse response) {
        detailFragment.loadingView.setVisibility(View.GONE);
        MessageDetailFragment.isReplyInProgress(detailFragment).set(false);
    }
}
