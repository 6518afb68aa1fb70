/*
 * Builds a row of tabs from a list of NavigationItem objects, each wrapped in a
 * NavigationItemViewHolder that owns its inflated view, tinted icon, label, count badge and
 * active-state animation. A tap on an inactive tab goes from the holder to this view's
 * onNavItemClicked. That method forwards the id to the listener given to setListener and then
 * switches tab states so only tabs with that id stay active. initTabs must run before any click is
 * handled, because onNavItemClicked reads the holder list without a null check; updateTabCount
 * does check for it. Holders keep the caller's NavigationItem objects by reference, so count
 * updates change those objects.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View for the bottom navigation bar
 */
public class BottomNavigationView extends LinearLayout implements INavigationItemClickListener {

    /**
     * Represents an item in the bottom navigation bar
     */
    public static class NavigationItem {
        /**
         * Matched against the selected id in initTabs, in onNavItemClicked and in updateTabCount;
         * tabs sharing an id react together.
         */
        private int _id;
        /**
         * setImageIcon uses this drawable first and only falls back to _iconSource when it is
         * null.
         */
        private Drawable _iconDrawable;
        private IImageDataSource _iconSource;
        private String _label;
        /**
         * Only values above zero show the badge; zero or negative hides it.
         */
        private int _count;
        /**
         * An empty or whitespace value makes updateViews use the label as the view's content
         * description.
         */
        private String _contentDescription;

        /**
         * Leaves _iconSource null and stores an empty description, so the label becomes the spoken
         * text.
         */
        public NavigationItem(int id, Drawable iconSource, String label, int count) {
            _id = id;
            _iconDrawable = iconSource;
            _label = label;
            _count = count;
            _contentDescription = "";
        }

        public NavigationItem(int id, Drawable iconDrawable, String label, int count, String contentDescription) {
            _id = id;
            _iconDrawable = iconDrawable;
            _label = label;
            _count = count;
            _contentDescription = contentDescription;
        }

        /**
         * Leaves _iconDrawable null, so the icon is loaded and tinted through the image data
         * source.
         */
        public NavigationItem(int id, IImageDataSource iconSource, String label, int count) {
            _id = id;
            _iconSource = iconSource;
            _label = label;
            _count = count;
            _contentDescription = "";
        }

        public NavigationItem(int id, IImageDataSource iconSource, String label, int count, String contentDescription) {
            _id = id;
            _iconSource = iconSource;
            _label = label;
            _count = count;
            _contentDescription = contentDescription;
        }

        /**
         * The static accessors dereference the item, so passing null throws a
         * NullPointerException.
         */
        public static int getId(NavigationItem item) {
            return item._id;
        }

        public static Drawable getIconDrawable(NavigationItem item) {
            return item._iconDrawable;
        }

        public static IImageDataSource getIconSource(NavigationItem item) {
            return item._iconSource;
        }

        public static String getLabel(NavigationItem item) {
            return item._label;
        }

        public static int getCount(NavigationItem item) {
            return item._count;
        }

        /**
         * Only stores the value; setNavigationCount also refreshes the views.
         */
        public static void setCount(NavigationItem item, int count) {
            item._count = count;
        }

        public static String getContentDescription(NavigationItem item) {
            return item._contentDescription;
        }
    }

    /**
     * ViewHolder for a navigation item in the view
     */
    public class NavigationItemViewHolder implements View.OnClickListener {

        /**
         * Milliseconds, shared by the text-size and top-margin animations.
         */
        private static final int ANIMATION_DURATION = 300;
        private NavigationItem _navigationItem;
        private View _view;
        /**
         * Holds the state from before each setActive call, which decides whether an animation
         * runs.
         */
        private boolean _active;
        private INavigationItemClickListener _listener;
        /**
         * Tints the active icon and, unless _useDefaultColor is set, the active label.
         */
        private @ColorInt int _tintColor;
        private @ColorInt int _disabledColor;
        /**
         * When true, labels use the Subtle font color in both states; icons are still tinted with
         * _tintColor or _disabledColor.
         */
        private boolean _useDefaultColor;

        private ImageLoaderImageView _icon;
        private MyChartTextView _label;
        private TextView _count;

        public boolean isActive() {
            return _active;
        }

        public void setActive(boolean isActive) {
            setActive(isActive, true);
        }

        /**
         * Animates only on a real change, for example going from inactive to active animates text
         * size and icon margin from the inactive to the active dimensions. Colors are applied on
         * every call, even when the state does not change.
         */
        public void setActive(boolean isActive, boolean animation) {
            // Looked up on each call, so it follows the current Subtle text style.
            int fontColorDefaultColor = MyChartTextView.getTextStyle(FontRamp.Subtle).fontColor(false);
            if (isActive) {
                if (animation && !_active) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                _label.setTextColor(_useDefaultColor ? fontColorDefaultColor : _tintColor);
                setImageIcon(_tintColor);
            } else {
                if (animation && _active) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                _label.setTextColor(_useDefaultColor ? fontColorDefaultColor : _disabledColor);
                setImageIcon(_disabledColor);
            }
            // Without animation the final size and margin are set at once; the constructor takes
            // this path.
            if (!animation) {
                _label.setTextSize(TypedValue.COMPLEX_UNIT_PX, _label.getContext().getResources().getDimension(isActive ? R.dimen.wp_bottom_navigation_text_size_active : R.dimen.wp_bottom_navigation_text_size_inactive));
                // The cast requires the icon's parent in the item layout to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _icon.getLayoutParams();
                params.topMargin = (int) _label.getContext().getResources().getDimension(isActive ? R.dimen.wp_bottom_navigation_top_padding_active : R.dimen.wp_bottom_navigation_top_padding_inactive);
                _icon.setLayoutParams(params);
            }
            // Stored last so the checks above compare against the previous state.
            _active = isActive;
        }

        /**
         * Sizes the icon to a square of size pixels, wires the click, optionally adds a ripple,
         * fills the views and then applies the starting state without animation.
         */
        public NavigationItemViewHolder(NavigationItem navigationItem, View view, boolean isActive, int tintColor, int disabledColor, boolean showRipple, boolean useDefaultColor, int size, INavigationItemClickListener listener) {
            _navigationItem = navigationItem;
            _view = view;
            _active = isActive;
            _listener = listener;
            _tintColor = tintColor;
            _disabledColor = disabledColor;
            _useDefaultColor = useDefaultColor;

            _icon = (ImageLoaderImageView) _view.findViewById(R.id.wp_icon);
            ViewGroup.LayoutParams imageViewParams = _icon.getLayoutParams();
            imageViewParams.width = size;
            imageViewParams.height = size;
            _icon.setLayoutParams(imageViewParams);

            _label = (MyChartTextView) _view.findViewById(R.id.wp_label);
            _count = (TextView) _view.findViewById(R.id.wp_count);

            if (showRipple) {
                // The ripple uses the active tint color and has no content or mask layer.
                ColorStateList rippleColorStateList = ColorStateList.valueOf(_tintColor);
                RippleDrawable rippleDrawable = new RippleDrawable(rippleColorStateList, null, null);
                _view.setBackground(rippleDrawable);
            }

            _view.setOnClickListener(this);
            AccessibilityUtil.setAccessibilityRole(_view, AccessibilityUtil.Role.BUTTON);
            // Sets icon, label text, description and badge before setActive applies colors, text
            // size and margin.
            updateViews();
            setActive(_active, false);
        }

        /**
         * Interpolates the label's pixel text size from from to to over ANIMATION_DURATION,
         * setting it on every frame.
         */
        private void animateTextSize(float from, float to) {
            ValueAnimator textSizeAnimator = ValueAnimator.ofFloat(from, to);
            textSizeAnimator.setDuration(ANIMATION_DURATION);

            textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    _label.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            });

            textSizeAnimator.start();
        }

        /**
         * Interpolates the icon's top margin; each frame truncates the float to whole pixels, so
         * 7.9 becomes 7.
         */
        private void animateTopMargin(float from, float to) {
            ValueAnimator topMarginAnimator = ValueAnimator.ofFloat(from, to);
            topMarginAnimator.setDuration(ANIMATION_DURATION);

            topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _icon.getLayoutParams();
                    params.topMargin = (int) value;
                    _icon.setLayoutParams(params);

                }
            });

            topMarginAnimator.start();
        }

        public ImageLoaderImageView getIcon() {
            return _icon;
        }

        public MyChartTextView getLabel() {
            return _label;
        }

        public NavigationItem getItem() {
            return _navigationItem;
        }

        /**
         * A drawable icon is tinted in place and reused on every state change. A data-source icon
         * is tinted by the processor after it loads. With neither, the image is cleared.
         */
        private void setImageIcon(final @ColorInt int tintColor) {
            if (NavigationItem.getIconDrawable(_navigationItem) != null) {
                Drawable drawable = NavigationItem.getIconDrawable(_navigationItem);
                UiUtil.colorifyDrawable(drawable, tintColor);
                _icon.setImage(drawable);
            } else if (NavigationItem.getIconSource(_navigationItem) != null) {
                _icon.setImage(NavigationItem.getIconSource(_navigationItem), null, null, null, new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable drawable) {
                        UiUtil.colorifyDrawable(drawable, tintColor);
                        return drawable;
                    }
                });
            } else {
                _icon.setImage(null);
            }
        }

        /**
         * Refreshes everything derived from the item; the icon color follows the current _active
         * value.
         */
        private void updateViews() {
            setImageIcon(_active ? _tintColor : _disabledColor);
            _label.setText(NavigationItem.getLabel(_navigationItem));
            if (!StringUtils.isNullOrWhiteSpace(NavigationItem.getContentDescription(_navigationItem))) {
                _view.setContentDescription(NavigationItem.getContentDescription(_navigationItem));
            } else {
                _view.setContentDescription(NavigationItem.getLabel(_navigationItem));
            }

            // Hidden with INVISIBLE rather than GONE, so the badge keeps its space in the layout.
            if (NavigationItem.getCount(_navigationItem) > 0) {
                _count.setVisibility(View.VISIBLE);
                _count.setText("" + NavigationItem.getCount(_navigationItem));
            } else {
                _count.setVisibility(View.INVISIBLE);
            }
        }

        public NavigationItem getNavigationItem() {
            return _navigationItem;
        }

        /**
         * Clicks on the active tab are ignored; the listener here is the owning
         * BottomNavigationView.
         */
        @Override
        public void onClick(View view) {
            if (!_active) {
                _listener.onNavItemClicked(NavigationItem.getId(_navigationItem));
            }
        }

        /**
         * Writes the count into the shared item and then redraws the icon, label, description and
         * badge.
         */
        public void setNavigationCount(int count) {
            NavigationItem.setCount(_navigationItem, count);
            updateViews();
        }
    }

    /**
     * One holder per item, in list order; null until initTabs runs.
     */
    List<NavigationItemViewHolder> _navigationViews;
    /**
     * Optional outside listener; it may stay null.
     */
    INavigationItemClickListener _listener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Initialize the bottom navigation bar with the given navigation items and parameters
     * @param navigationItems The navigation items
     * @param selectedItemId The selected navigation item's id
     * @param activeColor The color of the selected tab
     */
    public void initTabs(List<NavigationItem> navigationItems, final int selectedItemId, final @ColorInt int activeColor) {
        // Defaults: the tab-bar item color for unselected tabs, ripple on, tinted labels, and the
        // icon size dimension.
        initTabs(navigationItems, selectedItemId, activeColor, getContext().getResources().getColor(R.color.wp_TabBarItemColor), true, false, getContext().getResources().getDimensionPixelSize(R.dimen.wp_bottom_navigation_icon_size));
    }

    /**
     * Initialize the bottom navigation bar with the given navigation items and parameters
     * @param navigationItems The navigation items
     * @param selectedItemId The selected navigation item's id
     * @param activeColor The color of the selected tab
     * @param disabledColor The color of the unselected tabs
     * @param showRipple Whether or not the RippleEffect should be shown
     * @param useDefaultColor Whether or not to use the default color for the tab labels
     * @param size The size of the icons
     */
    public void initTabs(List<NavigationItem> navigationItems, final int selectedItemId, final @ColorInt int activeColor, final @ColorInt int disabledColor,  final boolean showRipple, final boolean useDefaultColor, final int size) {
        // Replaced with a new list on each call.
        _navigationViews = new ArrayList<>();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // MATCH_PARENT with weight 1 gives every tab an equal share of the space; four items each
        // get a quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1f;

        for (int i = 0; i < navigationItems.size(); i++) {
            // attachToRoot is false so that addView can apply the weighted params.
            View view = layoutInflater.inflate(R.layout.wp_gen_bottom_navigation_item, this, false);
            addView(view, params);
            // A tab starts active only when its id equals selectedItemId; if none match, every tab
            // starts inactive.
            NavigationItemViewHolder holder = new NavigationItemViewHolder(navigationItems.get(i), view, NavigationItem.getId(navigationItems.get(i)) == selectedItemId, activeColor, disabledColor, showRipple, useDefaultColor, size, this);
            _navigationViews.add(holder);
        }
    }

    /**
     * The outside listener is told before states change, so it still sees the old active flags.
     */
    @Override
    public void onNavItemClicked(int id) {
        if (_listener != null) {
            _listener.onNavItemClicked(id);
        }
        // Only tabs whose state must change are touched, so tabs already in the right state replay
        // no animation.
        for (int i = 0; i < _navigationViews.size(); i++) {
            if (_navigationViews.get(i).isActive() && NavigationItem.getId(_navigationViews.get(i).getItem()) != id) {
                _navigationViews.get(i).setActive(false);
            } else if (!_navigationViews.get(i).isActive() && NavigationItem.getId(_navigationViews.get(i).getItem()) == id) {
                _navigationViews.get(i).setActive(true);
            }
        }
    }

    /**
     * Sets the click listener for a nav item click
     * @param listener The listener
     */
    public void setListener(INavigationItemClickListener listener) {
        // Passing null stops forwarding; onNavItemClicked checks for it.
        _listener = listener;
    }

    /**
     * Updates the count shown on the tab
     * @param id id of the tab to update
     * @param count number to be shown on the tab
     */
    public void updateTabCount(int id, int count) {
        // Does nothing before initTabs has run; otherwise every tab with a matching id gets the
        // new count.
        if (_navigationViews != null) {
            for (int i = 0; i < _navigationViews.size(); i++) {
                if (NavigationItem.getId(_navigationViews.get(i).getNavigationItem()) == id) {
                    _navigationViews.get(i).setNavigationCount(count);
                }
            }
        }
    }
}
