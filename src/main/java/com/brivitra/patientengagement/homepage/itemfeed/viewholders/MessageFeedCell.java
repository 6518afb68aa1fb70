/*
 * Extends the feed cell with a semibold subject line and a provider text bubble showing the
 * message body preview. bind lets FeedCell do its part first, then sets the subject and builds the
 * bubble's view model, including a patient context when the person is a patient.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MessageFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

public class MessageFeedCell extends FeedCell
{

    /**
     * Looked up in findViews after the base views.
     */
    private ProviderTextBubbleControl bubbleControl;

    public MessageFeedCell(@NonNull Context context)
    {
        super(context);
    }

    public MessageFeedCell(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MessageFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem item)
    {
        super.bind(item);
        if (item instanceof MessageFeedItem) {
            MessageFeedItem messageItem = (MessageFeedItem) item;
            // Runs after FeedCell.bind, so the subject is added to the display text that bind
            // already set.
            displayText.setSemiBoldText(messageItem.getSubjectDisplayText());

            // Unlike FeedCell, this reads getContainerViewHolder() without a null check and takes
            // the first user, so binding a message needs a container holder and at least one user.
            // Non-patient persons get a null context.
            PatientContext patContext = getContainerViewHolder().getPerson() instanceof IPEPatient ? ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0), (IPEPatient) getContainerViewHolder().getPerson()) : null;

            // A null or blank body preview hides the bubble entirely.
            if (StringUtils.isNullOrWhiteSpace(messageItem.getBodyPreviewDisplayText())) {
                bubbleControl.setVisibility(GONE);
            } else {
                bubbleControl.setVisibility(VISIBLE);
                bubbleControl.bind(new ProviderTextBubbleViewModel(messageItem.getBodyPreviewDisplayText(), messageItem.hasNoPreview(), messageItem.getSenderDisplayText(), messageItem, -1, null, false, null, patContext));
            }
        }
    }

    @Override
    public void findViews()
    {
        // super.findViews runs first so displayText is set before bind uses it.
        super.findViews();
        bubbleControl = findViewById(R.id.wp_text_bubble_control);
    }
}
