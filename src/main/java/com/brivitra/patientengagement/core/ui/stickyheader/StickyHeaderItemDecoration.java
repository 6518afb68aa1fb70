package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;

/**
 * Implements the functionality for making a sticky header appear in a {@link RecyclerView}
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The delegate may be null, in which case nothing is drawn and no delegate callbacks are made.
     */
    @Nullable private final IStickyHeaderDelegate _delegate;

    public StickyHeaderItemDecoration(@Nullable IStickyHeaderDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Runs after the children are drawn, so the header is painted on top of the list items.
        super.onDrawOver(c, parent, state);

        if (_delegate == null) {
            return;
        }

        // Get the view that is straddling the top of the recycler view
        final View topmostViewInSection = getViewStraddlingTop(parent);
        // This is null when there are no children, or when no child crosses the top edge. Every
        // path that skips drawing reports it through stickyHeaderNotDrawn.
        if (topmostViewInSection == null) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // Get the position of this view
        final int currentChildPosition = parent.getChildAdapterPosition(topmostViewInSection);
        if (currentChildPosition == RecyclerView.NO_POSITION) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // Get the section of the view
        final int currentSection = _delegate.getSectionForItem(currentChildPosition);
        // A section of -1 means the delegate has no section for this item, so no header is drawn.
        if (currentSection == -1) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        if (!_delegate.sectionIncludesStickyHeader(currentSection)) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // Get the sticky header for this section
        final View stickyHeaderView = getStickyHeaderView(currentSection, parent);
        if (stickyHeaderView == null) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // Make sure the sticky header is laid out properly
        layoutStickyHeader(parent, stickyHeaderView);

        // Check if we need to move the sticky header
        final View topMostViewOfFollowingSection = getTopMostViewInFollowingSection(parent, currentSection);
        // If no later section is on screen, nothing can push the header, so it is drawn pinned at
        // the top.
        if (topMostViewOfFollowingSection == null) {
            drawStickyHeader(c, stickyHeaderView, currentSection);
            return;
        }

        // If the top most view of the following section occurs within the height of the sticky header...
        if (stickyHeaderView.getBottom() > topMostViewOfFollowingSection.getTop()) {
            // ... then we need to move the sticky header up as that view moves down
            moveStickyHeader(c, stickyHeaderView, topMostViewOfFollowingSection, currentSection);
        } else {
            // ... otherwise, just draw this header
            drawStickyHeader(c, stickyHeaderView, currentSection);
        }
    }

    /**
     * @param parent The {@link RecyclerView} this item decoration is attached to
     * @return The view straddling the top of the recycler view
     */
    @Nullable
    private View getViewStraddlingTop(@NonNull RecyclerView parent) {
        // Iterate across all child views...
        for (int i = 0; i < parent.getChildCount(); i ++) {
            final View child = parent.getChildAt(i);

            // Return the first child view that's top is less that/equal to the top of the recycler view ...
            // ... but whose bottom is greater than the top of the recycler view.
            if ((child.getTop() <= 0) && (child.getBottom() > 0)) {
                // This takes the first child in child order with top at or above 0 and bottom
                // below it. For example, a child with top -10 and bottom 40 qualifies, but one
                // with top 0 and bottom 0 does not.
                return child;
            }
        }
        return null;
    }

    /**
     * Gets a sticky header view for the given section
     * @param section The section to get the sticky header for
     * @param parent The {@link RecyclerView} this item decoration is attached to
     * @return The sticky header view, or null if it couldn't be accessed from the delegate
     */
    @Nullable
    private View getStickyHeaderView(int section, @NonNull RecyclerView parent) {
        if (_delegate == null) {
            return null;
        }

        // The delegate supplies the view, and its data is bound again on every draw pass. This
        // keeps the header in step with the current section.
        final View stickyHeader = _delegate.getStickyHeaderView(parent.getContext(), section);
        if (stickyHeader == null) {
            return null;
        }
        _delegate.bindStickyHeaderData(stickyHeader, section);
        return stickyHeader;
    }

    /**
     * Lays out the sticky header view so that it can be properly drawn
     * @param parent The {@link RecyclerView} this item decoration is attached to
     * @param header The sticky header view to layout
     */
    private void layoutStickyHeader(@NonNull RecyclerView parent, @NonNull View header) {
        // Specs for the width and height we want
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the header pick its own height. With WRAP_CONTENT, getChildMeasureSpec
        // passes that freedom on to the child.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Ensure we have layout params
        if (header.getLayoutParams() == null) {
            // They are probably null from a recycler view, so just fill the width and wrap height
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Mimic how our parent RecyclerView would measure our children
        final int widthMeasureSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() +
                                                                              parent.getPaddingRight(),
                                                                   header.getLayoutParams().width);
        // The parent's padding is subtracted the same way the RecyclerView does it for real
        // children. This keeps the header's width consistent with the rows.
        final int heightMeasureSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() +
                                                                                parent.getPaddingBottom(),
                                                                    header.getLayoutParams().height);

        // Set the layout direction to LTR/RTL as needed
        final Context context = header.getContext();
        // The direction comes from a resource flag, not from the parent view. The header is not
        // attached to the hierarchy, so it inherits no direction.
        final boolean isRTl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        header.setLayoutDirection(isRTl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        // Measure and layout the header
        header.measure(widthMeasureSpec, heightMeasureSpec);
        // The header is laid out at the origin. Drawing positions it by translating the canvas,
        // not by changing its bounds.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Draws the sticky header view onto the canvas
     * @param canvas The {@link RecyclerView} canvas to draw on
     * @param stickyHeader The sticky header view to draw
     * @param section The section {@param stickyHeader} represents
     */
    private void drawStickyHeader(@NonNull Canvas canvas, @NonNull View stickyHeader, int section) {
        canvas.save();
        canvas.translate(0, 0);
        stickyHeader.draw(canvas);
        canvas.restore();
        if (_delegate != null) {
            // When pinned, the header covers exactly its own height of the section.
            _delegate.stickyHeaderDrawnOverSection(section, stickyHeader.getHeight(), stickyHeader);
        }
    }

    /**
     * Find the topmost view in a following section in a recycler view. A following section is defined as having a 
     * section number greater than {@param currentSection}.
     * @param parent The {@link RecyclerView} to find the topmost view in
     * @param currentSection The current section
     * @return The topmost view in a section following {@param currentSection}, if one exists.
     */
    @Nullable
    private View getTopMostViewInFollowingSection(@NonNull RecyclerView parent, int currentSection) {
        if (_delegate == null) {
            return null;
        }

        // This picks the child with the smallest top among all later sections, not the first in
        // child order. Children without a position or section are skipped.
        View currentTopmostViewOfFollowingSection = null;
        // Iterate through all the child views
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            // Get the section of the child view
            final int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == RecyclerView.NO_POSITION) {
                continue;
            }
            final int childSection = _delegate.getSectionForItem(childPosition);
            if (childSection == -1) {
                continue;
            }

            // If the child view is in a section following the current section...
            if (childSection > currentSection) {
                // ...and this is our first found following section view...
                if (currentTopmostViewOfFollowingSection == null) {
                    // ...then this view is the best candidate for being the topmost view of the following section.
                    currentTopmostViewOfFollowingSection = child;
                } else {
                    // ...otherwise, check if this child view is higher than the current topmost view
                    if (child.getTop() < currentTopmostViewOfFollowingSection.getTop()) {
                        // ...if it is, then this is our new best candidate.
                        currentTopmostViewOfFollowingSection = child;
                    }
                }
            }
        }

        // Return our final best candidate for the topmost view of a following section
        return currentTopmostViewOfFollowingSection;
    }

    /**
     * Moves the sticky header view in the {@link RecyclerView}'s canvas
     * @param canvas The RecyclerView's canvas
     * @param stickyHeader The sticky header to move
     * @param topmostViewOfFollowingSection The topmost view of a section following the section represented by {@param stickyHeader}
     * @param section The current section
     */
    private void moveStickyHeader(@NonNull Canvas canvas, @NonNull View stickyHeader,
                                  @NonNull View topmostViewOfFollowingSection, int section) {
        // A negative value shifts the header up so its bottom meets the next section's top. For
        // example, height 50 and next top 30 give -20, so the header spans -20 to 30.
        final int moveAmount = topmostViewOfFollowingSection.getTop() - stickyHeader.getHeight();
        canvas.save();
        canvas.translate(0, moveAmount);
        stickyHeader.draw(canvas);
        canvas.restore();
        if (_delegate != null) {
            // The reported value is height plus moveAmount. In the example above, that is 50 +
            // (-20) = 30.
            _delegate.stickyHeaderDrawnOverSection(section, stickyHeader.getHeight() + moveAmount, stickyHeader);
        }
    }
}
