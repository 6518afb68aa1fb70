/*
 * Builds a row of equal-width bottom navigation tabs from NavigationItem entries and tracks which
 * one is selected. setItems inflates one tab layout per entry and wraps it in an ItemView whose
 * click listener is this view. A tap on an unselected tab therefore reaches selectTab here, which
 * forwards the id to the outside listener and then flips the selection flags. A selection change
 * animates the label text size and the icon top margin between their active and inactive
 * dimensions. Badge counts are pushed in by tab id through updateBadge, and setItems must run
 * before selectTab.
 */
package epic.mychart.android.library.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ThemeColors;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements BottomNavigationListener {

    /**
     * Holds one wrapper per tab, in the same order as the NavigationItem list; it stays null until
     * setItems runs.
     */
    List<ItemView> items;
    /**
     * The outside receiver of tab selections. When it is null, selections still update the tabs
     * but are not reported.
     */
    BottomNavigationListener listener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A tab starts selected only when its id equals selectedId, so an id that matches no tab
     * leaves every tab unselected. Each call creates a new list and adds new child views on top of
     * any already present.
     */
    public void setItems(List<NavigationItem> items, int selectedId) {
        this.items = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // MATCH_PARENT with weight 1 on every child shares the row's space equally. With three
        // tabs, each gets a third of the width.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayoutParams.weight = 1.0f;

        for (int i = 0; i < items.size(); i++) {
            View itemView = inflater.inflate(R.layout.wp_gen_bottom_navigation_item, this, false);
            addView(itemView, itemLayoutParams);
            // Passing this view as the listener routes every tab click through selectTab below,
            // and not straight to the outside listener.
            ItemView item = new ItemView(items.get(i), itemView, (items.get(i).id == selectedId), this);
            this.items.add(item);
        }
    }

    public void setListener(BottomNavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Every tab whose id matches is updated, so duplicate ids all get the count. Before setItems
     * runs, the call does nothing.
     */
    public void updateBadge(int id, int badgeCount) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItem().id == id) {
                    items.get(i).setBadgeCount(badgeCount);
                }
            }
        }
    }

    /**
     * The outside listener is told before the visual state changes. It receives the id even when
     * it matches no tab.
     */
    @Override
    public void selectTab(int itemId) {
        if (listener != null) {
            listener.selectTab(itemId);
        }

        // items is read without a null check, so setItems must have run first.
        for (int i = 0; i < items.size(); i++) {
            // Only tabs whose state actually changes are touched, so a tab that is already correct
            // starts no animation.
            if (items.get(i).selected && items.get(i).item.id != itemId) {
                items.get(i).setSelected(false);
            }
            else if (!items.get(i).selected && items.get(i).item.id == itemId) {
                items.get(i).setSelected(true);
            }
        }
    }

    /**
     * A nested class, so the enclosing view reads these private fields directly; badgeCount
     * changes later through ItemView.setBadgeCount.
     */
    public static class NavigationItem {
        private int id;
        private Drawable icon;
        private String label;
        private int badgeCount;

        public NavigationItem(int id, Drawable icon, String label, int badgeCount) {
            this.id = id;
            this.icon = icon;
            this.label = label;
            this.badgeCount = badgeCount;
        }
    }

    /**
     * Binds one inflated tab layout to its NavigationItem and keeps its selected flag in step with
     * the visible styling.
     */
    public class ItemView implements View.OnClickListener {
        private NavigationItem item;
        private View view;
        private boolean selected;
        private BottomNavigationListener listener;

        private ImageView iconView;
        private TextView labelView;
        private TextView countView;

        public ItemView(NavigationItem item, View view, boolean selected, BottomNavigationListener listener) {
            this.item = item;
            this.view = view;
            this.selected = selected;
            this.listener = listener;

            iconView = (ImageView) view.findViewById(R.id.wp_icon);
            labelView = (TextView) view.findViewById(R.id.wp_label);
            countView = (TextView) view.findViewById(R.id.wp_count);

            // Set up the view
            view.setBackground(ViewUtils.getSelectableBackground(this.view.getContext()));
            view.setOnClickListener(this);
            updateViews();
            // Applies the tint and the final size and margin without animation, because the
            // starting state should appear at once.
            updateSelection(this.selected, false);
        }

        public NavigationItem getItem() {
            return item;
        }

        public void setBadgeCount(int badgeCount) {
            item.badgeCount = badgeCount;
            // updateViews resets the icon to its untinted drawable, so the selection styling must
            // be applied again right after.
            updateViews();
            updateSelection(this.selected, false);
        }

        /**
         * Always animates; updateSelection skips the animation when the state is unchanged.
         */
        public void setSelected(boolean selected) {
            updateSelection(selected, true);
        }

        /**
         * this.selected still holds the old state until the last line, which lets the checks below
         * tell a real change from a repeat call.
         */
        public void updateSelection(boolean selected, boolean animate) {
            if (selected) {
                // The animation runs only on an inactive-to-active change, while the color and
                // tint are applied every time.
                if (animate && !this.selected) {
                    animateTextSize(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive), labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive), labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                labelView.setTextColor(ThemeColors.getBrandColor());
                iconView.setImageDrawable(ViewUtil.tintDrawable(item.icon, ThemeColors.getBrandColor()));
            }
            else {
                if (animate && this.selected) {
                    animateTextSize(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active), labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active), labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                int color = ContextCompat.getColor(labelView.getContext(), R.color.wp_button_disable);
                labelView.setTextColor(color);
                iconView.setImageDrawable(ViewUtil.tintDrawable(item.icon, color));
            }

            // Without animation the final dimensions are set directly. With animation the
            // animators carry the label and icon to the same end values.
            if (!animate) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.getContext().getResources().getDimension(selected ? R.dimen.wp_bottom_navigation_text_size_active : R.dimen.wp_bottom_navigation_text_size_inactive));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                params.topMargin = (int) labelView.getContext().getResources().getDimension(selected ? R.dimen.wp_bottom_navigation_top_padding_active : R.dimen.wp_bottom_navigation_top_padding_inactive);
                iconView.setLayoutParams(params);
            }

            this.selected = selected;
        }

        private void updateViews() {
            // Shows the untinted icon; when called from the constructor, updateSelection then
            // replaces it with the tinted version. A later badge update through setBadgeCount
            // does the same.
            iconView.setImageDrawable(item.icon);
            labelView.setText(item.label);

            // Zero or negative counts hide the badge with INVISIBLE, which keeps its layout space,
            // rather than GONE.
            if (item.badgeCount > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText("" + item.badgeCount);
            }
            else {
                countView.setVisibility(View.INVISIBLE);
            }
        }

        private void animateTextSize(float startTextSize, float endTextSize) {
            // getDimension returns pixels, so each animated value is applied in COMPLEX_UNIT_PX to
            // avoid a second scaling.
            ValueAnimator animator = ValueAnimator.ofFloat(startTextSize, endTextSize);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float)animation.getAnimatedValue();
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
                }
            });
            animator.start();
        }

        private void animateTopMargin(float startMargin, float endMargin) {
            // Each frame casts the animated value to int, which truncates. For example, 7.9 px
            // becomes a 7 px top margin; the final frame lands on endMargin.
            ValueAnimator animator = ValueAnimator.ofFloat(startMargin, endMargin);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float)animation.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
                    params.topMargin = (int)animatedValue;
                    // Setting the layout params again is needed for the changed topMargin to take
                    // effect on the next layout.
                    iconView.setLayoutParams(params);
                }
            });
            animator.start();
        }

        @Override
        public void onClick(View view) {
            // Clicks on the tab that is already selected are ignored, so the listener is not told
            // twice about the same tab.
            if (!selected) {
                listener.selectTab(item.id);
            }
        }
    }

}
