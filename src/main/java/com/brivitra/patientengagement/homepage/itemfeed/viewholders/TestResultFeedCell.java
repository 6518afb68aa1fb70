/*
 * Shows a test result row in the feed. The result details text goes into the inherited display
 * text. When the result has a comment, a provider text bubble shows the comment preview and
 * provider text. If the holder's person is a patient, the bubble gets a patient context built from
 * the current organization, the first user and that patient; otherwise it gets a null context.
 * Items of other types leave the cell unchanged.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.TestResultFeedItem;

/**
 * Cell displaying test results for the feed
 */
public class TestResultFeedCell extends FeedCell {

    /**
     * Looked up in findViews, and shown only for results that carry a comment.
     */
    private ProviderTextBubbleControl textBubbleControl;

    public TestResultFeedCell(@NonNull Context context) {
        super(context);
    }

    public TestResultFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TestResultFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);
        if (item instanceof TestResultFeedItem) {
            TestResultFeedItem feedItem = (TestResultFeedItem) item;
            displayText.setDisplayText(feedItem.getResultDetailsDisplayText());
            if (feedItem.hasComment()) {
                PatientContext context = null;
                // This needs a FeedCellViewHolder attached through setContainerViewHolder before
                // bind is called.
                if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                    IPEPatient patient = (IPEPatient) getContainerViewHolder().getPerson();
                    // The context is built from the current organization, the first entry of the
                    // current users list and this patient. That users list must not be empty.
                    context = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), (IPEUser) ContextProvider.get().getContext().getUsers().get(0), patient);
                }
                textBubbleControl.setVisibility(VISIBLE);
                // Only the comment preview, provider text, item and context vary from bind to
                // bind; the other arguments are fixed.
                ProviderTextBubbleViewModel textBubbleViewModel = new ProviderTextBubbleViewModel(feedItem.getCommentPreviewDisplayText(), false, feedItem.getProviderDisplayText(), feedItem, -1, null, false, null, context);
                textBubbleControl.bind(textBubbleViewModel);
            } else {
                // The bubble is hidden on purpose, because a recycled cell may have shown one for
                // an earlier item.
                textBubbleControl.setVisibility(GONE);
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // Looked up after the inherited views, so bind can use it on every call.
        textBubbleControl = findViewById(R.id.wp_text_bubble_control);
    }
}
