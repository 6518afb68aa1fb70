/*
 * Hosts one quick-link button per menu item of the selected person and moves them together between
 * a grid and an arc as the scroll offset changes. bindModel and setSelectedPerson both lead to
 * populateQuickLinks, which builds or reuses buttons, assigns items and replays the last layout
 * state. setLayoutState sets each button's start frame in grid rows and its end frame on an arc,
 * then reports the lowest start-frame bottom to the listener. Visibility fades in or out, and the
 * accessibility order chains the buttons after a header item.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An view that shows all the floating buttons and controls the animation
 * effects.
 */
public class QuickLinksView extends FrameLayout implements View.OnLayoutChangeListener{

    /**
     * Buttons in menu order; list order drives the grid index, the arc index and the accessibility
     * traversal.
     */
    private List<QuickLinkButton> quickLinkButtons = new ArrayList<>();
    private QuickLinkListener quickLinksListener;
    private Animation.AnimationListener hideAnimationListener;
    /**
     * Last value given to setScrollOffset; it also decides which header tag the first button
     * follows for accessibility.
     */
    private float scrollOffset = 0;
    private RecyclerView recyclerView;
    private IPEPerson selectedPerson;
    private MenusLiveModel menusModel;
    /**
     * Last arguments to setLayoutState, replayed by reapplyLayout; null until the first call.
     */
    private LayoutState layoutState;
    /**
     * Last bottom reported to the listener, kept so that an unchanged value is not sent again.
     */
    private float contentBottom;
    private UserContext userContext;

    public QuickLinksView(@NonNull Context context) {
        super(context);
        initView();
    }

    public QuickLinksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuickLinksView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public QuickLinksView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setVisibility(INVISIBLE);
        // Listens to its own layout changes so it can re-lay out the buttons on a resize.
        addOnLayoutChangeListener(this);
    }

    public void bindModel( Context context, UserContext userContext, MenusLiveModel menusModel) {
        this.menusModel = menusModel;
        this.userContext = userContext;


        // Populates only if a person is already chosen and the model holds a quick-link menu
        // value; otherwise setSelectedPerson populates later.
        if (selectedPerson != null
            && menusModel != null
            && menusModel.getQuickLinkMenus(context, userContext) != null
            && menusModel.getQuickLinkMenus(context, userContext).getValue() != null) {

            populateQuickLinks(selectedPerson, this.userContext);
        }
    }

    public void setLayoutState(float topInset, float arcOffset, float arcHeight) {
        layoutState = new LayoutState(topInset, arcOffset, arcHeight);
        // layoutButtons sets the grid start frames before arrangeOnArc sets the arc end frames;
        // with no buttons, only the state is stored.
        if(quickLinkButtons.size() != 0) {
            layoutButtons(topInset);
            arrangeOnArc(arcOffset, arcHeight);
        }
        // The listener hears of a new bottom only while this view is visible, and only if the
        // bottom changed.
        if(getVisibility() == VISIBLE) {
            notifyContentBottom(false);
        }
    }

    public void reapplyLayout() {
        if (layoutState != null) {
            setLayoutState(layoutState.topInset, layoutState.arcOffset, layoutState.arcHeight);
        }
    }

    private void layoutButtons(float top) {
        // The first row starts the small padding above topInset.
        top -= HomePageDimens.getSmallPadding(getContext());
        HomePageDimens.GridLayout2 gridLayout = HomePageDimens.layoutQuickLinks(getContext(), getMeasuredWidth(), quickLinkButtons.size());
        float maxFrameHeight = 0f;

        final int count = quickLinkButtons.size();
        final int rows = gridLayout.getRowCount();
        // Columns follow from count and rows: 5 buttons in 2 rows give 3 columns, so indices 0-2
        // fill the first row and 3-4 the second.
        final int cols = (int) Math.ceil(((float) count) / rows);

        // All buttons are measured first so that every row shares the tallest frame height
        for(int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                if (index < count) {
                    // Every button is measured with the same top here; the second pass sets the
                    // real row top.
                    quickLinkButtons.get(index).measureStartSize(gridLayout.getPositions()[index], top, gridLayout.getItemWidth());
                    float height = quickLinkButtons.get(index).getStartFrameHeight();
                    if(height > maxFrameHeight) {
                        maxFrameHeight = height;
                    }
                }
            }
        }

        for(int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                if (index < count) {
                    quickLinkButtons.get(index).setStartPosition((int) gridLayout.getPositions()[index], (int) top);
                    quickLinkButtons.get(index).setStartFrameHeight(maxFrameHeight);
                }
            }

            // The next row starts one tallest frame plus the margin offset further down.
            top += maxFrameHeight + HomePageDimens.getMarginOffset(getContext());
        }
    }

    /**
     * Notify the menu listener that the content bottom of the quick links has moved. This will force notify if forced
     * is set, otherwise notifies only if the layout has changed.
     *
     * @param force
     */
    public void notifyContentBottom(boolean force) {
        // With no buttons, the bottom is 0.
        float bottom = 0;
        for(QuickLinkButton  button : quickLinkButtons) {
            bottom = Math.max(button.getStartFrameBottom(), bottom);
        }

        if(force || contentBottom != bottom) {
            contentBottom = bottom;
            if(quickLinksListener != null) {
                // The reported offset is the bottom less the small padding.
                quickLinksListener.onOffsetChanged(contentBottom - HomePageDimens.getSmallPadding(getContext()));
            }
        }
    }

    public void setVisibleAnimated(boolean animated, int duration) {
        // The flag picks the direction: true fades in and false fades out. Fading in is skipped
        // when no model is bound or its load failed.
        if(animated && (menusModel == null || menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE)) {
            return;
        }

        // A running animation is stopped first. Its listener is detached so that cancel does not
        // fire it, then a pending hide listener is run by hand so the view still ends invisible.
        // For example, a fade-in asked for during a fade-out ends the fade-out, leaving the view
        // invisible, and then fades in.
        if(getAnimation() != null && !getAnimation().hasEnded()) {
            getAnimation().setAnimationListener(null);
            getAnimation().cancel();

            if(hideAnimationListener != null) {
                hideAnimationListener.onAnimationEnd(getAnimation());
            }
        }

        hideAnimationListener = null;
        if(animated && getVisibility() != VISIBLE) {
            // The view is made visible before the animation starts so the fade from alpha 0 is
            // drawn.
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(duration);
            setVisibility(VISIBLE);
            startAnimation(animation);
        } else if(!animated && getVisibility() != INVISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(duration);
            // The view turns invisible only when the fade-out ends; the listener is kept so that
            // an interrupting call can finish it.
            animation.setAnimationListener(hideAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            startAnimation(animation);
        }
    }

    private void populateQuickLinks(IPEPerson person, UserContext userContext) {
        // Items are looked up by the person's identifier; the person's color tints every button,
        // and -1 is passed as the item index.
        MenuItem[] quickLinks = menusModel.getQuickLinks(person.getIdentifier());

        if(quickLinks != null) {
            List<IMenuItem> menuItems = new ArrayList<>(Arrays.asList(quickLinks));
            setupQuicklinkButtons(menuItems.size());

            for (int index = 0; index < quickLinkButtons.size(); index++) {
                if (index < menuItems.size()) { // If there is a menu item for this button
                    IMenuItem item = menuItems.get(index);

                    quickLinkButtons.get(index).setItem(new QuickLinkItem(item, -1, person.getColor(getContext())));
                } else {
                    quickLinkButtons.get(index).clear();
                }
            }
        } else {
            // With no quick links, the existing buttons are cleared but kept.
            for(QuickLinkButton button : quickLinkButtons) {
                button.clear();
            }
        }

        // Replays the stored layout so the new items are measured and placed; this does nothing
        // before setLayoutState has run.
        reapplyLayout();
    }

    private void arrangeOnArc(float arcOffset, float arcHeight) {
        // Arc positions come from a second grid sized for the small button width across the full
        // measured width.
        HomePageDimens.GridLayout2 gridLayout = HomePageDimens.layoutItems(getContext(), getMeasuredWidth(), HomePageDimens.getQuickLinkSmallSize(getContext()), false, quickLinkButtons.size());


        float measuredWidth = getMeasuredWidth();
        for (int i = 0; i < quickLinkButtons.size(); i++) {
            // x is the distance from this view's center to the item's center, positive for items
            // left of center.
            float x = measuredWidth / 2 - (gridLayout.getPositions()[i] + gridLayout.getItemWidth() / 2);
            // Half the item width is added here and taken off again in setStartFrame, so the end
            // top comes out at the arc value.
            float y = computeArcOffset(x, gridLayout.getItemWidth(), arcOffset, arcHeight) + gridLayout.getItemWidth() / 2.0f;
            quickLinkButtons.get(i).setStartFrame(gridLayout.getPositions()[i], y, gridLayout.getItemWidth());
        }
    }

    private float computeArcOffset(float x, float width, float yOffset, float radius) {
        // sin(acos(u)) equals the square root of 1 - u², so this is the height at x of an ellipse
        // with horizontal half-axis yOffset and vertical half-axis radius. From that it subtracts
        // the item width and adds the smaller of the general margin and the width shared over the
        // gaps. At x = 0 it gives radius - width + margin; at half of yOffset it gives about 0.87
        // of radius in place of radius. With one button the divisor is 0, the float division gives
        // infinity, and the margin is taken.
        float y = (float)( Math.sin(Math.acos(x / yOffset)) * radius - width + Math.min(HomePageDimens.getGeneralMargin(getContext()), width / (quickLinkButtons.size() - 1))) ;
        return y;
    }

    public void setScrollOffset(float offset) {
        // Each button clamps the offset itself, so values outside 0..1 pin the buttons at the grid
        // or at the arc.
        this.scrollOffset = offset;

        for(QuickLinkButton button : quickLinkButtons) {
            button.setProgress(scrollOffset);
        }
    }

    public void setQuickLinksListener(QuickLinkListener listener) {
        // Existing buttons get the listener now; buttons created later get it in
        // setupQuicklinkButtons.
        this.quickLinksListener = listener;

        for(QuickLinkButton button : quickLinkButtons) {
            button.setFeatureSelectionListener(listener);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        for(QuickLinkButton button : quickLinkButtons) {
            button.button.setRecyclerView(recyclerView);
        }
    }

    public void setSelectedPerson(IPEPerson selectedPerson) {
        // When the application component reports the user as not fully authenticated, the person
        // is ignored; a missing component lets the change through.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(applicationComponentAPI != null && !applicationComponentAPI.isFullyAuthenticated()){
            return;

        }
        this.selectedPerson = selectedPerson;

        if (menusModel != null) {
            populateQuickLinks(this.selectedPerson, userContext);
        }
    }

    /**
     * Follows getRootView until a view is its own root, giving the top of the hierarchy for tag
     * lookups.
     */
    private View findRootView(View view) {
        View result = view;
        if(view.getRootView() != null && view.getRootView() != view) {
            result = findRootView(view.getRootView());
        }

        return result;
    }

    private void setupQuicklinkButtons(int numButtons) {
        // An equal count keeps the current buttons with their listeners and accessibility
        // delegates; only their items change.
        if (quickLinkButtons.size() == numButtons) { // If already there, don't change
            return;
        } else {
            // Any other count drops every button and builds a fresh set.
            for (QuickLinkButton button : quickLinkButtons) { // If there, but not needed, remove
                button.clear();
                removeView(button);
            }

            quickLinkButtons.clear();

            for (int i = 0; i < numButtons; i++) {
                QuickLinkButton quickLinkButton = new QuickLinkButton(getContext());
                quickLinkButton.button.setRecyclerView(recyclerView);
                quickLinkButton.setFeatureSelectionListener(quickLinksListener);

                quickLinkButtons.add(quickLinkButton);
                // FrameLayout params are margin params, which layoutAt casts to and moves by
                // margin.
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                addView(quickLinkButton, params);
            }

            if(quickLinkButtons.size() > 0) {
                // The first button is read after the header's last item. The tag is chosen when
                // the node info is built: collapsed for any positive scroll offset, expanded
                // otherwise.
                ViewCompat.setAccessibilityDelegate(quickLinkButtons.get(0).button, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host,
                                                                  AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        View rootView = findRootView(QuickLinksView.this);
                        if (scrollOffset > 0) {
                            View lastItem = rootView.findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED");
                            info.setTraversalAfter(lastItem);
                        } else {
                            View lastItem = rootView.findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED");
                            info.setTraversalAfter(lastItem);
                        }
                    }
                });

                // Each later button is read after the one before it, keeping the spoken order the
                // same as the list order.
                for (int i = 1; i < quickLinkButtons.size(); i++) {
                    final int prevIndex = i - 1;
                    ViewCompat.setAccessibilityDelegate(quickLinkButtons.get(i).button, new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                                                      AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setTraversalAfter(quickLinkButtons.get(prevIndex).button);
                        }
                    });
                }

                // The last button is tagged so that other views can find it by that tag.
                quickLinkButtons.get(quickLinkButtons.size()-1).button.setTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
            }
        }
    }

    /**
     * Snapshot of the layout arguments so that reapplyLayout can redo the layout after the items
     * or the size change.
     */
    public class LayoutState {
        private float topInset;
        private float arcOffset;
        private float arcHeight;

        private LayoutState(float topInset, float arcOffset, float arcHeight) {
            this.topInset = topInset;
            this.arcOffset = arcOffset;
            this.arcHeight = arcHeight;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height triggers a re-layout; moving without resizing does not.
        if (Math.abs(left - right) != Math.abs(oldLeft - oldRight)
            || Math.abs(bottom - top) != Math.abs(oldBottom - oldTop)) { // If the size of the view changed, re-layout the quicklink buttons

            // A re-layout needs a model with quick-link data, a selected person and a user
            // context.
            if (menusModel != null
                && selectedPerson != null
                && userContext != null
                && menusModel.getQuickLinkMenus(getContext(), userContext) != null
                && menusModel.getQuickLinkMenus(getContext(), userContext).getValue() != null) {
                reapplyLayout();
            }
        }
    }
}
