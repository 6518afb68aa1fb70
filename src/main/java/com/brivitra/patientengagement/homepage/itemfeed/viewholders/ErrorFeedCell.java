/*
 * Shows an error entry in the feed and routes its action button to a supplied handler. bind fills
 * the error text and sets the item's error action label before calling the base bind, so the label
 * is already on the item when the base binding runs. bindWithHandler binds, stores a
 * MenuLaunchHandler and rebinds the action buttons with this cell. launchMenuItem runs the base
 * behavior and then forwards to that stored handler.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

public class ErrorFeedCell extends FeedCell {
    /**
     * Looked up inside bind, not in findViews, so it is set on the first bind of an ErrorFeedItem.
     */
    TextView errorText;
    MenuLaunchHandler actionHandler;

    public ErrorFeedCell(@NonNull Context context) {
        super(context);
    }

    @Override
    public void bind(AbstractFeedItem abstractFeedItem) {
        // Non-error items skip straight to the base binding.
        if (abstractFeedItem instanceof ErrorFeedItem) {
            errorText = findViewById(R.id.wp_feed_error_textview);
            ErrorFeedItem feedItem = (ErrorFeedItem) abstractFeedItem;
            // feedFailure uses a fixed reload label and a fixed title. featureFailure uses the
            // organization's switch-patients string and the item's own text. Any other error type
            // leaves both the label and the text unchanged.
            if (feedItem.getErrorType() == ErrorFeedItem.ErrorType.feedFailure) {
                feedItem.setErrorAction(getContext().getString(R.string.wp_home_feed_button_reload));
                errorText.setText(getContext().getString(R.string.wp_home_feed_error_title));
            } else if (feedItem.getErrorType() == ErrorFeedItem.ErrorType.featureFailure) {
                OrganizationContext organizationContext = ContextProvider.get().getContext();
                // If no organization context or organization is available, the action label is
                // left as it was while the item text is still shown.
                if (organizationContext != null) {
                    IPEOrganization organization = organizationContext.getOrganization();
                    if (organization != null) {
                        feedItem.setErrorAction(organization.getCustomString(
                                getContext(), IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS));
                    }
                }
                errorText.setText(feedItem.getDisplayText());
            }
        }
        super.bind(abstractFeedItem);
    }

    public ErrorFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void launchMenuItem(Context context, IPEPerson person, IMenuItem menuItem) {
        super.launchMenuItem(context, person, menuItem);

        // actionHandler is null until bindWithHandler stores one; before that, only the base
        // behavior runs.
        if (null != actionHandler) {
            actionHandler.launchMenuItem(context, person, menuItem);
        }
    }

    /**
     * bind runs before the handler is stored, so any launch during binding sees the previous
     * handler.
     */
    public void bindWithHandler(AbstractFeedItem item, MenuLaunchHandler handler, IPEPerson person) {
        bind(item);
        actionHandler = handler;
        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            // Only FeedItem instances get their buttons rebound; this cell is passed along, and
            // its launchMenuItem override forwards to actionHandler.
            actionButtons.bind(feedItem, null, person, this, feedItem, false);
        }
    }

}
