/*
 * Shows a row of tabs. setItems inflates one equally weighted view per Tab model and wraps each
 * view in an Item that draws its icon, label and count badge. A click on an Item sends the tab id
 * back to this bar's onTabSelected. That method passes the id to the registered listener, then
 * unselects the old Item and selects the clicked one, animating label size and icon top margin
 * over 300 ms. setTabCount updates a badge in place. The tint colour must be set before setItems,
 * because each Item reads it when it is built to make its ripple background and its selected
 * colouring.
 */
package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils.DrawableTintUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements TabSelectionListener {

  /**
   * Holds Item wrappers in display order and stays null until setItems runs. onTabSelected loops
   * over it without a null check, so tabs must be set up before any selection arrives.
   */
  private List tabs;
  private TabSelectionListener listener;
  /**
   * The value -1 means no tint: Items then get no ripple, and selected items keep whatever colours
   * were last applied.
   */
  private int tintColor = -1;

  public BottomNavigationView(Context context) {
    super(context);
  }

  /**
   * Each entry of list must be a Tab, and i is the id of the tab that starts selected.
   */
  public void setItems(List list, int i) {
    tabs = new ArrayList();
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Weight 1 on every item view splits the bar's width equally, e.g. four tabs each get a
    // quarter.
    param.weight = 1;
    for (int j = 0; j < list.size(); j++) {
      // The view is inflated without attaching it, so that addView can give it the weighted params
      // instead of the layout's own.
      View v = inflater.inflate(R.layout.wp_todo_bottom_navigation_item, this, false);
      this.addView(v, param);
      // Only tabs whose id equals i start selected. With ids 1, 2, 3 and i = 2 the middle one is
      // highlighted; if no id matches, all start unselected.
      tabs.add(new Item((Tab) list.get(j), v, Tab.getId((Tab) list.get(j)) == i, this));
    }
  }

  public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public BottomNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setTabCount(int tab, int count) {
    if (tabs != null) { // updates count for tabs that are currently initialized
      for (int i = 0; i < tabs.size(); i++) {
        // Matches by id, so if two tabs share an id both badges change. Unknown ids are ignored.
        if (Tab.getId(((Item) tabs.get(i)).getTab()) == tab) {
          ((Item) tabs.get(i)).setCount(count);
        }
      }
    }
  }

  /**
   * The listener hears about the selection before any visuals change. It is also called when the
   * current tab is tapped again, although no Item then changes state.
   */
  @Override
  public void onTabSelected(int id) { // handles changing of tab states on selection of tab
    if (listener != null) {
      listener.onTabSelected(id);
    }
    for (int i = 0; i < tabs.size(); i++) {
      // Only the previously selected Item and the newly chosen one are touched. Unchanged items
      // skip applySelection, so they start no animation.
      if (Item.isSelected((Item) tabs.get(i)) && Tab.getId(Item.getTab((Item) tabs.get(i))) != id) {
        ((Item) tabs.get(i)).setSelected(false); //unhighlights last selected tab
      } else if (!Item.isSelected((Item) tabs.get(i))
          && Tab.getId(Item.getTab((Item) tabs.get(i))) == id) {
        ((Item) tabs.get(i)).setSelected(true); //highlights selected tab
      }
    }
  }

  public void setListener(TabSelectionListener tabSelectionListener) {
    this.listener = tabSelectionListener;
  }

  /**
   * Existing ripples keep the old colour. Later selection changes use the new value, because
   * applySelection reads it each time.
   */
  public void setTintColor(int color) {
    tintColor = color;
  }

  public static int getTintColor(BottomNavigationView view) {
    return view.tintColor;
  }

  /**
   * Binds a tab to its views within the bottom navigation bar.
   */
  public class Item implements OnClickListener {

    private Tab tab;
    /**
     * Mirrors what is currently drawn. applySelection compares the requested state against it to
     * decide whether an animation is needed, so it must only change there.
     */
    private boolean selected;
    private TextView countView;
    private TextView label;
    private ImageView icon;
    private TabSelectionListener handler;

    public Item(Tab tab, View v, boolean selected, TabSelectionListener handler) {
      this.tab = tab;
      this.selected = selected;
      this.handler = handler;
      icon = v.findViewById(R.id.wp_icon);
      label = v.findViewById(R.id.wp_label);
      countView = v.findViewById(R.id.wp_count);
      // The ripple uses the tint colour, with no content layer and no mask.
      if (getTintColor(BottomNavigationView.this) != -1) {
        ColorStateList colors = ColorStateList.valueOf(getTintColor(BottomNavigationView.this));
        v.setBackground(new RippleDrawable(colors, null, null));
      }
      v.setOnClickListener(this);
      // updateViews sets the untinted icon first. The non-animated applySelection then recolours
      // it and snaps size and margin to their resting values.
      updateViews();
      applySelection(this.selected, false);
    }

    private void updateViews() { // sets drawables and xml count indicator for each tab
      icon.setImageDrawable(Tab.getIcon(tab));
      label.setText(Tab.getLabel(tab));
      // A count of zero or below hides the badge with INVISIBLE, so it keeps its place in the
      // layout.
      if (Tab.getCount(tab) > 0) {
        ViewGroup.MarginLayoutParams countParams = (RelativeLayout.LayoutParams) countView.getLayoutParams();
        // A negative end margin pushes the badge past its anchor, e.g. a badge 40 px wide gets
        // marginEnd -30. The measured width is 0 until the view has been measured, so a badge
        // shown before that gets a zero margin.
        countParams.setMarginEnd(-(countView.getMeasuredWidth() * 3
            / 4)); // offsets the badge by three quarters of its width
        countView.setLayoutParams(countParams);
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.valueOf(Tab.getCount(tab)));
      } else {
        countView.setVisibility(View.INVISIBLE);
      }
    }

    public Tab getTab() {
      return tab;
    }

    /**
     * updateViews resets the icon to its untinted drawable, so applySelection is run again without
     * animation to restore the current colouring.
     */
    public void setCount(int count) {
      Tab.setCount(tab, count);
      updateViews();
      applySelection(selected, false);
    }

    public void setSelected(boolean selected) {
      applySelection(selected, true);
    }

    /**
     * With animate true, transitions run only when the state actually flips. With false, size and
     * margin are set straight away to the target dimensions. Colours are applied in every case.
     */
    public void applySelection(boolean selected, boolean animate) {
      if (selected) { //handles tab selection and unselection
        if (animate && !this.selected) {
          animateTextSize(label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_text_size_inactive),
              label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_text_size_active));
          animatePadding(label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive),
              label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
        }
        // If there is no tint, a newly selected item keeps the label and icon colours it had
        // before.
        int tint = getTintColor(BottomNavigationView.this);
        if (tint != -1) {
          label.setTextColor(tint);
          icon.setImageDrawable(DrawableTintUtils.tintDrawable(Tab.getIcon(tab),
              getTintColor(BottomNavigationView.this)));
        }
      } else {
        if (animate && this.selected) {
          animateTextSize(label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_text_size_active),
              label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
          animatePadding(label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_top_padding_active),
              label.getContext().getResources()
                  .getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
        }
        // Unselected items always use the fixed bar item colour, whatever the tint is.
        int color = ContextCompat.getColor(getContext(), R.color.wp_TabBarItemColor);
        label.setTextColor(color);
        icon.setImageDrawable(DrawableTintUtils.tintDrawable(Tab.getIcon(tab), color));
      }
      if (!animate) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getContext().getResources().getDimension(selected ? R.dimen.wp_bottom_navigation_text_size_active : R.dimen.wp_bottom_navigation_text_size_inactive));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        params.topMargin = (int) label.getContext().getResources().getDimension(selected ? R.dimen.wp_bottom_navigation_top_padding_active : R.dimen.wp_bottom_navigation_top_padding_inactive);
        icon.setLayoutParams(params);
      }
      // Stored last, because the animate checks above must compare against the state that was
      // drawn before.
      this.selected = selected;
    }

    /**
     * Moves the icon's top margin between two pixel dimensions. Each frame's value is truncated to
     * an int.
     */
    private void animatePadding(float start, float end) {
      ValueAnimator animator = ValueAnimator.ofFloat(start, end);
      animator.setDuration(300);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          float value = (Float) valueAnimator.getAnimatedValue();
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)Item.getIcon(Item.this).getLayoutParams();
          params.topMargin = (int) value;
          Item.getIcon(Item.this).setLayoutParams(params);
        }
      });
      animator.start();
    }

    /**
     * Uses pixel units because getDimension returns pixels, which keeps start and end values
     * consistent with the non-animated path.
     */
    private void animateTextSize(float start, float end) {
      ValueAnimator animator = ValueAnimator.ofFloat(start, end);
      animator.setDuration(300);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          float value = (Float) valueAnimator.getAnimatedValue();
          Item.getLabel(Item.this).setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        }
      });
      animator.start();
    }

    public static boolean isSelected(Item item) {
      return item.selected;
    }

    public static TextView getLabel(Item item) {
      return item.label;
    }

    public static ImageView getIcon(Item item) {
      return item.icon;
    }

    public static Tab getTab(Item item) {
      return item.tab;
    }

    /**
     * The click does not change this Item's state directly. It goes through the handler, which is
     * the bar, so only one tab ends up selected.
     */
    @Override
    public void onClick(View v) {
      handler.onTabSelected(Tab.getId(tab));
    }
  }

  /**
   * Model class for tab shown in {@link BottomNavigationView}.
   */
  public static class Tab {

    private int id;
    private Drawable icon;
    private String label;
    /**
     * The only mutable field, changed through setCount. The values shown are read again on each
     * updateViews.
     */
    private int count;

    public Tab(int id, Drawable icon, String label, int count) {
      this.id = id;
      this.icon = icon;
      this.label = label;
      this.count = count;
    }

    public static int getId(Tab tab) {
      return tab.id;
    }

    public static int getCount(Tab tab) {
      return tab.count;
    }

    public static String getLabel(Tab tab) {
      return tab.label;
    }

    public static Drawable getIcon(Tab tab) {
      return tab.icon;
    }

    public static void setCount(Tab tab, int count) {
      tab.count = count;
    }
  }
}
