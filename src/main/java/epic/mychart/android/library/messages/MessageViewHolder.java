/*
 * Shows one message in a list cell and forwards taps on it to the click listener. The adapter
 * calls bindInboxMessage or bindSentMessage. Each sets the name, photo and unread styling for its
 * folder, then calls bindMessage for the shared subject, body, icons and date. bindMessage also
 * stores the message for the click handlers and resets the swipe offset and delete labels. Because
 * holders are recycled, most branches set visibility in both directions so nothing carries over
 * from the previous message. getCellRoot, resetSwipe and setDeleteRevealed expose the cell's
 * horizontal position and which delete label is showing.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Date;

/**
 * A view holder for MessageCells.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private MessageService.MessageClickListener listener;
    /**
     * Null until the first bind, and the click handlers do nothing while it is null.
     */
    private Message message; // The message displayed in this view holder
    private View unreadView;
    private ProviderImageView providerImage; // Only visible if provider image feature is active
    private ImageView taskIcon;
    private ImageView attachmentIcon;
    private View cellRoot;
    private TextView fromView;
    private TextView subjectView;
    private TextView bodyView;
    private TextView dateView;
    private ImageView externalIcon;
    private View providerUnreadView;
    private ImageView providerUnreadImage;
    private TextView deleteLeft;
    private TextView deleteRight;
    /**
     * Lets setDeleteRevealed skip view work when nothing changes; true means deleteRight is
     * visible and deleteLeft invisible.
     */
    private boolean deleteRevealed;

    /**
     * Moves the cell back to x = 0, undoing any horizontal drag, and forces a redraw.
     */
    public void resetSwipe() {
        cellRoot.setX(0);
        cellRoot.invalidate();
    }

    public View getCellRoot() {
        return cellRoot;
    }

    public void bindInboxMessage(Message message) {
        // Inbox cells use unreadView instead, so the sent-folder indicator is hidden.
        providerUnreadView.setVisibility(View.GONE);
        fromView.setText(message.getFromRecipient().formatDisplayName(context));

        // The constructor already applied this color from getThemeForCurrentOrganization; here the
        // theme is read again from the organization context. The step is skipped when the context
        // or its organization is null.
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPETheme theme = organizationContext.getOrganization().getTheme();
            unreadView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }

        if (ImageLoader.isProviderPhotosEnabled()) {
            providerImage.loadImage(message, message.getFromRecipient().formatDisplayName(context));
            providerImage.setVisibility(View.VISIBLE);
        } else {
            providerImage.setVisibility(View.GONE);
        }

        // Read messages use INVISIBLE rather than GONE, so the dot keeps its space and the row
        // layout stays the same for read and unread cells.
        if (!message.isRead()) {
            fromView.setTextAppearance(R.style.WP_Text_Headline);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            fromView.setTextAppearance(R.style.WP_Text_Body);
            unreadView.setVisibility(View.INVISIBLE);
        }

        if (message.hasIncompleteTask()) {
            // The drawable is set before colorifyDrawable so the tint applies to the icon actually
            // shown.
            taskIcon.setImageResource(R.drawable.wp_task_icon);
            UiUtil.colorifyDrawable(itemView.getContext(), taskIcon.getDrawable());
            taskIcon.setVisibility(View.VISIBLE);
        } else {
            taskIcon.setVisibility(View.GONE);
        }

        bindMessage(message);
    }

    /**
     * Views change only when the request differs from deleteRevealed, so repeated calls with the
     * same value do nothing. Revealed shows deleteRight and hides deleteLeft; not revealed is the
     * reverse.
     */
    public void setDeleteRevealed(boolean revealDelete) {
        if (revealDelete) {
            if (!deleteRevealed) {
                deleteRevealed = true;
                deleteLeft.setVisibility(View.INVISIBLE);
                deleteRight.setVisibility(View.VISIBLE);
            }
        } else {
            if (deleteRevealed) {
                deleteRevealed = false;
                deleteLeft.setVisibility(View.VISIBLE);
                deleteRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the fields both folders share and stores the message for onClick and onLongClick. Both
     * folder binders call it last, after their own fields are set.
     */
    private void bindMessage(Message message) {
        this.message = message;
        String subject = message.getSubject();
        // The body goes through linkifyMessageBody and back to a plain String, so the preview
        // shows text only.
        String body = MessageService.linkifyMessageBody(context, message.getBody(), null).toString();
        String date = formatDate(message.getDate());
        // Set up the subject
        if (!TextUtil.isEmpty(subject)) {
            subjectView.setText(subject);
        } else {
            subjectView.setText(R.string.wp_messages_no_subject);
        }
        // Set up the body
        if (!StringUtils.isNullOrWhiteSpace(body)) {
            bodyView.setText(body);
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setText("");
            if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PROVIDER_PHOTOS)) {
                bodyView.setVisibility(View.GONE);
            }
        }
        // Show the external icon for messages from an external organization
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) && message.getOrganization().isExternal()) {
            externalIcon.setVisibility(View.VISIBLE);
            externalIcon.setContentDescription(context.getString(R.string.wp_h2g_received_from, message.getOrganization().getOrganizationName()));
        } else {
            externalIcon.setVisibility(View.GONE);
        }

        // Show an attachment icon if applicable
        if (message.hasAttachments()) {
            attachmentIcon.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.colorifyDrawable(itemView.getContext(), attachmentIcon.getDrawable());
            attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            attachmentIcon.setVisibility(View.GONE);
        }

        // Set up the date
        dateView.setText(date);

        // Gives each cell the message's object id as its transition name; onClick passes this view
        // to the listener.
        cellRoot.setTransitionName(message.getObjectId());

        // Every bind starts in the same state that setDeleteRevealed(true) produces, and
        // resetSwipe then returns the cell to its resting position.
        deleteLeft.setVisibility(View.INVISIBLE);
        deleteRight.setVisibility(View.VISIBLE);
        deleteRevealed = true;

        resetSwipe();
    }

    /**
     * Always uses the RELATIVE date format and passes the result through TextUtil.capitalize.
     */
    private String formatDate(Date date) {
        DateUtil.DateFormatType format = DateUtil.DateFormatType.RELATIVE;
        return TextUtil.capitalize(DateUtil.formatDateOfType(context, date, format));
    }

    public MessageViewHolder(Context context, View itemView, MessageService.MessageClickListener listener, MessageService.MessageFolder messageFolder) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // Child views are looked up once here and reused on every bind.
        cellRoot = itemView.findViewById(R.id.wp_message_cell_root);
        unreadView = itemView.findViewById(R.id.wp_unread_view);
        providerImage = itemView.findViewById(R.id.wp_provider_image);
        taskIcon = itemView.findViewById(R.id.wp_task_icon_view);
        attachmentIcon = itemView.findViewById(R.id.wp_attachment_icon_view);
        fromView = itemView.findViewById(R.id.wp_from_view);
        subjectView = itemView.findViewById(R.id.wp_subject_view);
        bodyView = itemView.findViewById(R.id.wp_body_view);
        dateView = itemView.findViewById(R.id.wp_date_view);
        externalIcon = itemView.findViewById(R.id.wp_external_data_icon);
        providerUnreadView = itemView.findViewById(R.id.wp_provider_unread_view);
        providerUnreadImage = itemView.findViewById(R.id.wp_provider_unread_imageview);
        deleteLeft = itemView.findViewById(R.id.wp_message_delete_cell_left);
        deleteRight = itemView.findViewById(R.id.wp_message_delete_cell_right);

        // Taps and long presses on the whole item go to this holder, which forwards them with the
        // current message.
        InstrumentationCallbacks.setOnClickListenerCalled(itemView, this);
        itemView.setOnLongClickListener(this);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // The initial unread color comes from the current organization's theme; with no theme, the
        // layout default stays.
        if (theme != null) {
            unreadView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }
    }

    /**
     * Sent cells show the recipient instead of the sender. Unread state is shown through
     * providerUnreadView with a white-tinted image, not through unreadView.
     */
    public void bindSentMessage(Message msg) {
        unreadView.setVisibility(View.GONE);
        fromView.setText(msg.getToRecipient().formatDisplayName(context));

        if (ImageLoader.isProviderPhotosEnabled()) {
            providerImage.loadImage(msg, msg.getToRecipient().getName());
            providerImage.setVisibility(View.VISIBLE);
        } else {
            providerImage.setVisibility(View.GONE);
        }

        if (!msg.isRead()) {
            fromView.setTextAppearance(R.style.WP_Text_Headline);
            providerUnreadView.setVisibility(View.VISIBLE);
            providerUnreadImage.setColorFilter(ContextCompat.getColor(context, R.color.wp_White));
        } else {
            fromView.setTextAppearance(R.style.WP_Text_Body);
            providerUnreadView.setVisibility(View.GONE);
        }

        // Task icons are never shown for sent messages.
        taskIcon.setVisibility(View.GONE);

        bindMessage(msg);
    }

    // region - Click and Long Click
    @Override
    public void onClick(View v) {

        // Ignores taps before the first bind or when there is no listener.
        if (message != null && listener != null) {
            listener.onItemClick(message, cellRoot);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true, consuming the long press, only when the listener received it; otherwise
        // false lets the event go on to other handlers.
        if (message != null && listener != null) {
            listener.onItemLinkClick(message, this);
            return true;
        }
        return false;
    }
    // endregion
}
