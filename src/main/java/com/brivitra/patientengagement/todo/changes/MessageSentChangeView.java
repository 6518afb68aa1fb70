/*
 * Gives the title, detail text and icon for a row that shows one MessageSentChange. When the
 * message had a single recipient, the provider's role description goes into the title and the
 * provider's name into the detail. Otherwise a generic title is used and the detail is null, which
 * ChangeItemView.bind turns into a hidden details line. The icon is the same for every message.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MessageSentChange;

/**
 * A view for items which represent {@link MessageSentChange}s.
 */
public class MessageSentChangeView extends ChangeItemView<MessageSentChange> {

    @Override
    public String getTitle(Context context, MessageSentChange data) {
        if (data.isSingleRecipientAvailable()) {
            String providerDescription = data.getProvider().getRoleDescription(context).toString();
            // A blank role description falls back to a default recipient title, so the title
            // format never gets an empty value.
            providerDescription = (StringUtils.isNullOrWhiteSpace(providerDescription)) ? context.getResources().getString(R.string.wp_todo_change_message_sent_recipient_default_title) : providerDescription;
            return context.getResources().getString(R.string.wp_todo_change_message_sent_recipient_title, providerDescription);
        }
        return context.getResources().getString(R.string.wp_todo_change_message_sent_title);
    }

    @Override
    public String getDetailText(Context context, MessageSentChange data) {
        if (data.isSingleRecipientAvailable()) {
            return context.getResources().getString(R.string.wp_todo_change_message_sent_detail, data.getProvider().getName());
        } else {
            // Null makes ChangeItemView.bind hide the details line for messages sent without a
            // single recipient.
            return null;
        }
    }

    @Override
    public Drawable getIcon(Context context, MessageSentChange data) {
        return context.getDrawable(R.drawable.wp_icon_message_sent);
    }

    /**
     * Constructor
     *
     * @param context The Activity context
     */
    public MessageSentChangeView(Context context) {
        super(context);
    }
}
