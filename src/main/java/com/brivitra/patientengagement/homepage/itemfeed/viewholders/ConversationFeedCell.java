/*
 * Shows a conversation feed item as a semi-bold subject plus a provider text bubble. bind resolves
 * a PatientContext only when the container view holder's person is an IPEPatient. That context is
 * built from the current organization, the first user of the current context and that patient;
 * otherwise the bubble gets a null context. The bubble is hidden whenever the preview text is
 * blank.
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
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ConversationFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

public class ConversationFeedCell extends FeedCell {

    private ProviderTextBubbleControl bubbleControl;

    public ConversationFeedCell(@NonNull Context context) {
        super(context);
    }

    public ConversationFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void bind(AbstractFeedItem abstractFeedItem) {
        super.bind(abstractFeedItem);

        // Other item types get only the base binding.
        if (abstractFeedItem instanceof ConversationFeedItem) {
            ConversationFeedItem feedItem = (ConversationFeedItem) abstractFeedItem;

            displayText.setSemiBoldText(feedItem.getSubjectDisplayText());

            IPEPatient patient = null;
            // Any person that is not an IPEPatient leaves patient null, and so context stays null.
            if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                patient = (IPEPatient)getContainerViewHolder().getPerson();
            }

            PatientContext context = null;
            if (patient != null) {
                // Indexes the user list at 0, so at least one user must exist in the current
                // context whenever a patient is present.
                context = ContextProvider.get().getContext(
                        ContextProvider.get().getContext().getOrganization(),
                        (IPEUser) ContextProvider.get().getContext().getUsers().get(0),
                        patient);
            }

            // The context is resolved before this check, so it is computed even when the bubble
            // ends up hidden.
            if(StringUtils.isNullOrWhiteSpace(feedItem.getBodyPreviewDisplayText())) {
                bubbleControl.setVisibility(GONE);
            } else {
                bubbleControl.setVisibility(VISIBLE);
                // A new view model is built on every bind from the item's preview, sender, date,
                // tab color and sender fields, together with the resolved context.
                bubbleControl.bind(
                        new ProviderTextBubbleViewModel(
                        feedItem.getBodyPreviewDisplayText(),
                        feedItem.hasNoPreview(),
                        feedItem.getSenderDisplayText(),
                        feedItem,
                        feedItem.getTabColor(),
                        feedItem.getDateSentDisplayText(),
                        feedItem.getIsSenderMyChartUser(),
                        feedItem.getSenderWprId(),
                        context
                        )
                );
            }
        }

    }

    @Override
    public void findViews() {
        super.findViews();

        bubbleControl = (ProviderTextBubbleControl) findViewById(R.id.wp_text_bubble_control);
    }
}
