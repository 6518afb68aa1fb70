/*
 * Shows a feed cell that offers the patient a new appointment next to their existing one, with its
 * own header, visit details and buttons for each. bind first undoes any collapse left from an
 * earlier item. It then fills the texts, the background style, the detail colors, the divider, the
 * accessibility text, the buttons and the loading overlay from the FastPassFeedItem. Button taps
 * come back through launchMenuItem: hard posts show the overlay while the item sends its response,
 * soft posts send the response and animate the cell away, and invisible posts go to FeedCell.
 * findViews must run before bind, which uses every view field it sets.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

public class FastPassFeedCell extends FeedCell
{

    /**
     * The new-offer and current-appointment views come from two containers whose children share
     * the same ids, so findViews scopes each lookup to its container.
     */
    private MyChartTextView newOfferHeader;
    private FeedActionButtonsControl newOfferButtons;
    private FeedVisitDetailsControl newOfferDetails;
    private MyChartTextView currentHeader;
    private FeedActionButtonsControl currentButtons;
    private FeedVisitDetailsControl currentDetails;
    private View fastPassDivider;
    private View loadingContainer;

    /**
     * Set only when bind receives a FastPassFeedItem; the hard and soft post cases in
     * launchMenuItem send their responses through it.
     */
    private FastPassFeedItem fastPassItem;

    /**
     * Holds the height animation started by collapseCell; bind cancels and clears it so a recycled
     * cell gets its natural height back.
     */
    private ValueAnimator collapseAnimator;

    public FastPassFeedCell(@NonNull Context context)
    {
        super(context);
    }

    public FastPassFeedCell(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FastPassFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem item)
    {
        super.bind(item);

        // Other item types get only FeedCell's binding, and the fast-pass fields keep whatever
        // they held before.
        if (item instanceof FastPassFeedItem) {
            fastPassItem = (FastPassFeedItem) item;

            if (collapseAnimator != null && collapseAnimator.isRunning()) {
                // Stop a collapse that is still running from an earlier binding
                // and restore the height below
                collapseAnimator.cancel();
            }

            // collapseCell leaves a fixed pixel height on the layout params, 0 after a finished
            // collapse, so the height must return to WRAP_CONTENT or a reused cell would stay
            // squashed.
            collapseAnimator = null;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);

            // Visibility is chosen after the cancel above because cancelling an Animator also
            // calls onAnimationEnd, which sets the cell GONE; items hidden by a soft post stay
            // GONE on every later bind.
            if (fastPassItem.isHidden()) {
                this.setVisibility(GONE);
            } else {
                this.setVisibility(VISIBLE);
            }

            newOfferHeader.setText(fastPassItem.getNewHeaderDisplayText());

            // A null or blank existing-appointment header hides that header instead of leaving an
            // empty line.
            if (StringUtils.isNullOrWhiteSpace(fastPassItem.getExistingHeaderDisplayText())) {
                currentHeader.setVisibility(GONE);
            } else {
                currentHeader.setVisibility(VISIBLE);
                currentHeader.setText(fastPassItem.getExistingHeaderDisplayText());
            }

            // Replaces the text FeedCell.bind showed with the fast-pass header and details; the
            // content description below reads these views back, so this must come first.
            displayText.setTexts(fastPassItem.getHeaderDisplayText(), fastPassItem.getDetailsDisplayText());

            //Switch the display style's colors if we have a response from the webservice that indicates the response was successful or not.
            switch (fastPassItem.getPostResponseStatus()) {
                case SUCCESS:
                    displayText.setStyle(FeedDisplayTextControl.BackgroundStyle.SUCCESS);
                    break;
                case FAILURE:
                    if (fastPassItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
                        // If the offer is still active despite the failed request, fall back to NEUTRAL
                        displayText.setStyle(FeedDisplayTextControl.BackgroundStyle.NEUTRAL);
                    } else {
                        // A failed response on an offer that is no longer active shows the warning
                        // style.
                        displayText.setStyle(FeedDisplayTextControl.BackgroundStyle.WARNING);
                    }
                    break;
                // Any status other than SUCCESS or FAILURE keeps the neutral style.
                default:
                    displayText.setStyle(FeedDisplayTextControl.BackgroundStyle.NEUTRAL);
            }

            // The offered appointment's date and time use the branded positive button color, while
            // the existing one below uses the tint color.
            if (fastPassItem.getOfferedAppointment() != null) {
                newOfferDetails.setVisibility(VISIBLE);
                newOfferDetails.bind(fastPassItem.getOfferedAppointment());
                IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
                int color = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                newOfferDetails.setVerticalDateStackTextColor(color);
                newOfferDetails.setTimeTextColor(color);
                // When the item asks for the year, a second binding with the full date follows the
                // normal one.
                if (fastPassItem.shouldForceYear()) {
                    newOfferDetails.bindWithFullDate(fastPassItem.getOfferedAppointment());
                }
            } else {
                newOfferDetails.setVisibility(GONE);
            }

            if (fastPassItem.getExistingAppointment() != null) {
                currentDetails.setVisibility(VISIBLE);
                currentDetails.bind(fastPassItem.getExistingAppointment());
                IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
                int color = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                currentDetails.setVerticalDateStackTextColor(color);
                currentDetails.setTimeTextColor(color);
                if (fastPassItem.shouldForceYear()) {
                    currentDetails.bindWithFullDate(fastPassItem.getExistingAppointment());
                }
            } else {
                currentDetails.setVisibility(GONE);
            }

            // The divider shows only when both appointments exist; an offer with no existing
            // appointment leaves it GONE.
            fastPassDivider.setVisibility(fastPassItem.getOfferedAppointment() == null || fastPassItem.getExistingAppointment() == null ? GONE : VISIBLE);

            // With no display text of its own, the cell is read as one unit: header, subtext, both
            // accessible texts and the description FeedCell.bind set, joined by newlines.
            // Otherwise each details pane gets focus and its own description.
            if(StringUtils.isNullOrWhiteSpace(fastPassItem.getDisplayText())) {
                setContentDescription(displayText.getDisplayStringTextView().getText()+"\n"
                        + displayText.getSubtextTextView().getText()+"\n"
                        + fastPassItem.getNewAccessibleText()+"\n"
                        + fastPassItem.getExistingAccessibleText()+"\n"
                        + getContentDescription());
            } else {
                setContentDescription(getContentDescription());
                newOfferDetails.setFocusable(true);
                newOfferDetails.setContentDescription(fastPassItem.getNewAccessibleText());
                currentDetails.setFocusable(true);
                currentDetails.setContentDescription(fastPassItem.getExistingAccessibleText());
            }

            // Buttons are bound after the details because the split layout depends on the existing
            // appointment.
            bindOfferButtons(fastPassItem);

            // The overlay follows the item's in-flight flag, so a recycled cell shows it only
            // while that item's post is pending.
            if (fastPassItem.isPostRequestInFlight()) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * The condition reduces to "offer not active, or no existing appointment". Example: ACTIVE
     * without an existing appointment, or any inactive offer, gives one control with the item's
     * full action set and hides the current control. ACTIVE with an existing appointment splits
     * the actions: primary under the offer, secondary under the current appointment.
     */
    private void bindOfferButtons(FastPassFeedItem item) {
        if (item.getOfferStatus() != FastPassFeedItem.OfferStatus.ACTIVE ||
                (item.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE && item.getExistingAppointment() == null)) {
            newOfferButtons.bind(item,
                    item.getCareEverywhereInformation() != null ? item.getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), this, item, false);
            currentButtons.setVisibility(GONE);
        } else {
            // This wrapper exposes only the item's primary action, so the offer control gets just
            // that button.
            newOfferButtons.bind(new FeedActionButtonsControl.ActionSource() {
                @Override
                public Action getPrimaryAction() {
                    return item.getPrimaryAction();
                }

                @Override
                public Action getSecondaryAction() {
                    return null;
                }

                @Override
                public Action getTertiaryAction() {
                    return null;
                }
            }, item.getCareEverywhereInformation() != null ? item.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, item, false);

            // This wrapper exposes only the secondary action, so it appears under the current
            // appointment.
            currentButtons.bind(new FeedActionButtonsControl.ActionSource() {
                @Override
                public Action getPrimaryAction() {
                    return null;
                }

                @Override
                public Action getSecondaryAction() {
                    return item.getSecondaryAction();
                }

                @Override
                public Action getTertiaryAction() {
                    return null;
                }
            }, item.getCareEverywhereInformation() != null ? item.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, item, false);

            // The current-appointment button is set to secondary priority and neutral tone.
            currentButtons.getSecondaryButton().setPriority(ButtonPriority.SECONDARY);
            currentButtons.getSecondaryButton().setTone(ButtonTone.NEUTRAL);
            currentButtons.setVisibility(VISIBLE);

        }
    }

    @Override
    public void launchMenuItem(Context context, IPEPerson person, IMenuItem menuItem)
    {
        // Menu items that are not post actions do nothing in this cell.
        if (menuItem instanceof FeedActionButtonsControl.PostAction) {
            FeedActionButtonsControl.PostAction actionItem = (FeedActionButtonsControl.PostAction) menuItem;
            Action.ActionUriType actionType = actionItem.getActionType();

            switch (actionType) {
                case HARD_POST:
                    // The overlay goes up before the request; the response goes to the container's
                    // post response listener, and a later bind hides the overlay once the item is
                    // no longer in flight.
                    showLoading();
                    fastPassItem.respondToOffer(context, person, actionItem.getLaunchUri(), getContainerViewHolder().getPostResponseListener());
                    break;
                case SOFT_POST:
                    fastPassItem.respondToOffer(context, person, actionItem.getLaunchUri(), getContainerViewHolder().getPostResponseListener());
                    // Marking the item hidden keeps it GONE when the feed rebinds it, since bind
                    // reads isHidden.
                    fastPassItem.setHidden(true);
                    collapseCell();
                    return;
                // FeedCell hands invisible posts to the container's feed view.
                case INVISIBLE_POST:
                    super.launchMenuItem(context, person, menuItem);
                    break;
            }
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(VISIBLE);
    }

    /**
     * The contents vanish at once with INVISIBLE while the cell still takes up space; the animator
     * then shrinks the layout height, and the end listener sets GONE.
     */
    private void collapseCell() {
        this.setVisibility(View.INVISIBLE);

        // Example: a cell 240 px tall gets heights from 240 down to 0, one per animation frame.
        collapseAnimator = ValueAnimator.ofInt(this.getHeight(), 0);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Update our height on the layout params constantly
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = FastPassFeedCell.this.getLayoutParams();
                layoutParams.height = val;
                FastPassFeedCell.this.setLayoutParams(layoutParams);
            }
        });
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hide the view completely once the animation finishes
                FastPassFeedCell.this.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The collapse takes 300 ms.
        collapseAnimator.setDuration(300);
        collapseAnimator.start();
    }

    @Override
    public void findViews()
    {
        super.findViews();
        // The container lookups keep the shared ids wp_feed_buttons_control and
        // wp_hmp_visit_display apart between the two sections.
        LinearLayout newOfferContainer = findViewById(R.id.wp_new_offer_container);
        newOfferHeader = newOfferContainer.findViewById(R.id.wp_new_offer_header);
        newOfferButtons = newOfferContainer.findViewById(R.id.wp_feed_buttons_control);
        newOfferDetails = newOfferContainer.findViewById(R.id.wp_hmp_visit_display);
        LinearLayout currentContainer = findViewById(R.id.wp_current_container);
        currentHeader = currentContainer.findViewById(R.id.wp_current_header);
        currentButtons = currentContainer.findViewById(R.id.wp_feed_buttons_control);
        currentDetails = currentContainer.findViewById(R.id.wp_hmp_visit_display);
        loadingContainer = findViewById(R.id.wp_loading_container);
        fastPassDivider = findViewById(R.id.wp_fast_pass_divider);
    }

    /**
     * Counterpart to showLoading; bind calls it when the item has no post in flight.
     */
    public void hideLoading() {
        loadingContainer.setVisibility(GONE);
    }
}
