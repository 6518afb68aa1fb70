/*
 * Base feed cell that binds a FeedItem's display text, accessibility description and action
 * buttons, and routes the taps that come back. launchMenuItem handles only invisible posts itself,
 * passing them to the container's feed view and leaving hard and soft posts to subclasses. It
 * forwards every other menu item to the container's host. onFeedAction sends an audit request when
 * the action comes from a FeedItem. Most of these paths check the container view holder for null
 * and skip their work without it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedWebServices;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

public class FeedCell extends BaseFeedCell implements MenuLaunchHandler
{

    /**
     * Set by findViews; subclasses that override findViews call super first so these are in place
     * before bind.
     */
    protected FeedActionButtonsControl actionButtons;

    protected FeedDisplayTextControl displayText;

    private FeedItem feedItem;
    
    public FeedCell(@NonNull Context context)
    {
        super(context);
    }

    public FeedCell(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override    
    public void bind(AbstractFeedItem item)
    {
        super.bind(item);

        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            this.feedItem = feedItem;
            // Error items skip the display-text binding but still get the description, focus and
            // buttons.
            if (!(item instanceof ErrorFeedItem)) {
                displayText.bind(feedItem);
            }
            // If the care-everywhere info says to show payer info, the description is formatted
            // from the display text and the payer name; otherwise the organization name is used.
            if (feedItem.getCareEverywhereInformation() != null) {
                String orgName = feedItem.getCareEverywhereInformation().getOrganizationName();
                String payerOrOrgName = feedItem.getCareEverywhereInformation().shouldShowPayerInfo() ? feedItem.getCareEverywhereInformation().getPayerName() : orgName;
                this.setContentDescription(getResources().getString(R.string.wp_feed_organization_name_hint, feedItem.getDisplayText(), payerOrOrgName));

            } else {
                this.setContentDescription(feedItem.getDisplayText());
            }
            setFocusable(true);

            // The person comes from the container view holder, so buttons are bound only when a
            // holder is present.
            if (getContainerViewHolder() != null) {
                actionButtons.bind(feedItem, feedItem.getCareEverywhereInformation() != null ? feedItem.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, feedItem, false);
            }
        }
    }

    @Override
    public void launchMenuItem(Context context, IPEPerson person, IMenuItem menuItem)
    {
        if (menuItem instanceof FeedActionButtonsControl.PostAction) {
            FeedActionButtonsControl.PostAction actionItem = (FeedActionButtonsControl.PostAction) menuItem;
            // Other post types are ignored here; subclasses act on them before or instead of
            // calling this method.
            if (actionItem.getActionType() == Action.ActionUriType.INVISIBLE_POST) {
                if (getContainerViewHolder() != null && getContainerViewHolder().getFeedView() != null) {
                    getContainerViewHolder().getFeedView().performFeedAction(actionItem.getFeedItem(), actionItem.getLaunchUri());
                }
            } else {
                // Hard and soft posts are handled differently in the cells which inherit from this one.
                // So we only handle invisible post in the feed cell.
            }
        } else {
            // Menu items that are not post actions go to the container's host.
            if (getContainerViewHolder() != null) {
                getContainerViewHolder().getHost().launchMenuItem(context, person, menuItem);
            }
        }
    }

    @Override
    public void launchUri(Context context, IPEPerson person, String uri, String reason)
    {
        if (getContainerViewHolder() != null) {
            getContainerViewHolder().getHost().launchUri(context, person, uri, reason);
        }
    }

    /**
     * Looks up views directly on the cell and does not call super.
     */
    @Override
    public void findViews()
    {
        actionButtons = findViewById(R.id.wp_feed_buttons_control);
        displayText = findViewById(R.id.wp_feed_display_text_control);
    }

    @Override
    public void onFeedAction(FeedActionButtonsControl.ActionSource actionSource, Action action)
    {
        // Action sources that are not FeedItems send no audit.
        if (actionSource instanceof FeedItem) {
            sendAuditRequest((FeedItem) actionSource, action);
        }
    }

    /**
     * Builds a user context from the current organization context and its first user, narrowed to
     * a patient context when the person is a patient. It then runs the audit service with the
     * topic, organization, action and item identifiers.
     */
    private void sendAuditRequest(FeedItem actionSource, Action actionItem)
    {
        IPEPerson person = getContainerViewHolder() != null ? getContainerViewHolder().getPerson() : null;
        int topicId = actionSource.getTopicId();
        String orgId = actionSource.getCareEverywhereInformation() != null ? actionSource.getCareEverywhereInformation()._organizationId : null;
        OrganizationContext orgContext = ContextProvider.get().getContext();
        // Without an organization or at least one user, no audit is sent.
        if (orgContext != null && orgContext.getOrganization() != null && orgContext.getUsers() != null && !orgContext.getUsers().isEmpty()) {
            UserContext userContext = ContextProvider.get().getContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
            if (person instanceof IPEPatient && userContext != null && userContext.getOrganization() != null && userContext.getUser() != null) {
                userContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
            }
            AuditFeedItemRequest request = new AuditFeedItemRequest(topicId, orgId, actionItem.getId(), actionSource.getIdentifier(), actionSource.getActionAuditId(), actionSource.getActionAuditExtras());
            ItemFeedWebServices.getInstance().createAuditFeedItemService(userContext, request).run();
        }
    }
}
