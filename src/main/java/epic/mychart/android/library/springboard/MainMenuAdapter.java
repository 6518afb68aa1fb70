package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;
import java.util.Map;

/**
 * An adapter used to display the main menu buttons; these are the Appointments, Visit History,
 * Test Results, etc. buttons.
 *
 */
class MainMenuAdapter {
    private final List items;
    private final Activity activity;

    /**
     * Creates an adapter for Main Menu buttons (Appointments, Bills, etc.)
     *
     * @param activity The {@link Activity} that created this adapter.
     * @param buttons  A list of {@link SpringboardItem} to be displayed as buttons.
     */
    public MainMenuAdapter(Activity activity, List buttons) {
        items = buttons;
        this.activity = activity;
    }

    /**
     * Binds the item at position to a recycled or freshly inflated button view. The view holder is
     * looked up by tag separately from inflation, so a recycled view that lacks a holder still
     * gets one.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.wp_spr_main_menu_button, parent, false);
        }

        holder = (ViewHolder) view.getTag(R.id.wp_key_tag_viewholder);

        if (holder == null) {
            holder = new ViewHolder();

            holder.icon = (ImageView) view.findViewById(R.id.MainMenuButton_Image);
            holder.badge = (TextView) view.findViewById(R.id.MainMenuButton_Badge);
            holder.title = (TextView) view.findViewById(R.id.MainMenuButton_Text);
            view.setTag(R.id.wp_key_tag_viewholder, holder);
        }

        final SpringboardItem item = (SpringboardItem) items.get(position);
        view.setTag(R.id.wp_key_tag_button, item);

        Drawable icon = item.getIcon(activity);

        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else {
            // Clear the icon first so a recycled view does not keep showing the previous item's
            // icon while the remote image loads.
            holder.icon.setImageDrawable(null);

            final ImageView iconView = holder.icon;
            // The remote image is loaded only when the item can supply image data. Otherwise the
            // icon stays empty.
            if (item instanceof IImageDataSource && ImageLoader.canLoadImage((IImageDataSource) item)) {
                ImageLoader.loadImage(holder.icon.getContext(), (IImageDataSource) item, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                        // The listener captures this view, so a load that finishes after the view
                        // is rebound to another item will still set its bitmap here. A failed load
                        // leaves the icon empty.
                        if (iconView != null) {
                            iconView.setImageDrawable(bitmapDrawable);
                        }
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource imageDataSource) {

                    }
                });
            }
        }

        // The item's id doubles as its badge number: a positive value shows a count, -1 shows a
        // bang badge, and anything else hides the badge.
        final int badgeNumber = item.getId();
        updateBadge(holder, badgeNumber);

        // Set up the action taken when the button is clicked
        InstrumentationCallbacks.setOnClickListenerCalled(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no intent is created, only FDI custom features have a launch path. Any
                // other item does nothing on click.
                Intent intent = item.createIntent(getActivity(MainMenuAdapter.this));
                if (intent != null) {
                    startItem(MainMenuAdapter.this, item, intent);
                } else {
                    if (item instanceof CustomFeature && ((CustomFeature) item).getFeatureType() == CustomFeature.WPFeatureType.FDI) {
                        ((CustomFeature) item).launch(getActivity(MainMenuAdapter.this), null, null);
                    }
                }
            }
        });

        holder.title.setText(item.getTitle());
        updateAccessibilityText(view, badgeNumber);

        // Set up some animations for the button and title (boop/grow)
        Animation boopAnimation = AnimationUtils.loadAnimation(activity, R.anim.wp_boop);
        // Staggers the animations by 50 ms per position, so the fourth button (position 3) starts
        // 150 ms after the first.
        boopAnimation.setStartOffset(50 * position);
        boopAnimation.setInterpolator(new OvershootInterpolator(4.0f));
        holder.icon.setAnimation(boopAnimation);

        Animation growAnimation = AnimationUtils.loadAnimation(activity, R.anim.wp_appear);
        growAnimation.setDuration(activity.getResources().getInteger(R.integer.wp_main_animationduration));
        growAnimation.setStartOffset(50 * position);
        holder.title.setAnimation(growAnimation);

        return view;
    }

    /**
     * Applies a new badge number, and any changes that would come with it, to the
     * view holder for a springboard button
     *
     * @param holder      The view holder that holds references to all the needed views
     * @param badgeNumber The number that will be displayed on the badge
     */
    private void updateBadge(ViewHolder holder, int badgeNumber) {
        // Both visible branches pull the badge outward by a negative end margin of a quarter of
        // its layout width. For example, a width of 40 gives a margin of -10. A non-fixed width
        // such as WRAP_CONTENT is negative, so the quarter has no pixel meaning.
        if (badgeNumber > 0) {
            // Formats the number with the app's formatter locale so digits match the user's
            // locale.
            holder.badge.setText(String.format(LocaleUtil.getAndroidFormatterLocale(), "%d", badgeNumber));
            holder.badge.setVisibility(View.VISIBLE);

            // Shift the badge a quarter of its width past the button's end edge
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.badge.getLayoutParams();
            // Integer division truncates, so widths under 4 give a zero margin.
            params.setMarginEnd(-(params.width / 4));
            holder.badge.setLayoutParams(params);
        } else if (badgeNumber == -1) {
            holder.badge.setText(R.string.wp_general_bang);
            holder.badge.setVisibility(View.VISIBLE);

            // Shift the badge a quarter of its width past the button's end edge
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.badge.getLayoutParams();
            params.setMarginEnd(-(params.width / 4));
            holder.badge.setLayoutParams(params);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessors let the anonymous click listener reach the adapter's activity and launch
     * path.
     */
    public static Activity getActivity(MainMenuAdapter adapter) {
        return adapter.activity;
    }

    private void launchItem(SpringboardItem item, Intent intent) {
        if (item instanceof CustomFeature) {
            ((CustomFeature) item).launchIntent(activity, intent);
        } else {
            // Non-custom items are launched through the shared utility with feature type UNKNOWN.
            TextViewUtil.launchActivity(activity, intent, item.getTitle(), false, 0x01A7, CustomFeature.WPFeatureType.UNKNOWN);
        }
    }

    public static void startItem(MainMenuAdapter adapter, SpringboardItem item, Intent intent) {
        adapter.launchItem(item, intent);
    }

    public static SpringboardItem getItemForView(View view) {
        return (SpringboardItem) view.getTag(R.id.wp_key_tag_button);
    }

    /**
     * Recomputes the badge from fresh alert data for a bound button view. Only feature menu items
     * are updated, and the new count is stored back as the item's id so a later rebind shows the
     * same badge.
     */
    public void applyBadgeCounts(View buttonView, Map newAlerts) {
        ViewHolder holder = (ViewHolder) buttonView.getTag(R.id.wp_key_tag_viewholder);
        SpringboardItem item = getItemForView(buttonView);

        if (item instanceof FeatureMenuItem) {
            FeatureMenuItem checkedItem;

            checkedItem = (FeatureMenuItem) item;
            int value = checkedItem.getFeatureType().makeBadgeNum(newAlerts);

            checkedItem.setId(value);
            updateBadge(holder, value);
            updateAccessibilityText(buttonView, value);
        }
    }

    /**
     * Updates the accessibility text of the springboard button view to mention that there are new
     * notifications.
     *
     * @param buttonView  The springboard button view.
     * @param badgeNumber The number of new notifications.
     */
    public void updateAccessibilityText(View buttonView, int badgeNumber) {
        // Builds the content description from the title plus a notification line. It uses the same
        // thresholds as updateBadge so the spoken text matches the visible badge.
        String text = getItemForView(buttonView).getTitle();

        if (badgeNumber > 0) {
            // The quantity string takes the count twice: once to choose the plural form and once
            // as the format argument.
            text += "\n" + activity.getResources().getQuantityString(R.plurals.wp_springboard_new_notifications_accessibility_text, badgeNumber, badgeNumber);
        } else if (badgeNumber == -1) {
            text += "\n" + activity.getString(R.string.wp_springboard_new_notifications_no_count_accessibility_text);
        }

        buttonView.setContentDescription(text);
    }

    public class ViewHolder {
        TextView title;
        ImageView icon;
        TextView badge;
    }
}
