/*
 * Places and styles one quick-link button between two frames as a progress value moves from 0 to
 * 1. measureStartSize sizes the start frame from a grid cell, and setStartFrame sets the end
 * frame. layoutAt blends position, size, icon size, corner radius and text alpha between the two
 * frames and writes the result into this view's margin layout params. setItem supplies the label,
 * icon and tint, and a click launches the item's menu entry through the stored handler.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.R;

/**
 * An view that shows the animating button.
 */
public class QuickLinkButton extends FrameLayout implements View.OnClickListener {
    /**
     * Inner button that fills this frame; QuickLinksView reaches it directly to set the recycler
     * view and accessibility delegates.
     */
    protected CoreButton button;

    protected QuickLinkItem item;
    /**
     * Blend factor between the start frame (0) and the end frame (1); setProgress keeps it in that
     * range.
     */
    protected float progress;

    /**
     * Start and end corners in pixels; layoutAt blends them per axis.
     */
    private int startLeft;
    private int startTop;
    private int endLeft;
    private int endTop;

    /**
     * Edge length of the end-frame button; setStartFrame replaces the resource value, and layoutAt
     * uses it for the end corner radius.
     */
    private int smallSize;

    /**
     * Frame sizes include the padding on both sides; setStartFrameHeight may raise startHeight to
     * the row maximum.
     */
    private float startWidth;
    private float startHeight;
    private float endWidth;
    private float endHeight;
    private int padding;

    private int expandedIconSize;
    private int smallIconSize;

    private MenuLaunchHandler featureListener;
    protected IImageDataSource iconSource;

    public QuickLinkButton(Context context) {
        super(context);
        initButton(context);
    }

    /**
     * Linear interpolation from s to e: t of 0.25 between 100 and 200 gives 125, and t outside
     * 0..1 extrapolates.
     */
    public static float lerp(float t, float s, float e) {
        return t * (e - s) + s;
    }

    /**
     * Rounds to the nearest pixel, so t of 0.5 between 3 and 4 gives 4.
     */
    public static int lerpRounded(float t, int start, int end) {
        return Math.round(lerp(t, start, end));
    }

    /**
     * Initial the quicklink button.
     *
     * @param context
     */
    private void initButton(Context context) {

        this.button = new CoreButton(context);
        button.setType(CoreButton.ButtonType.SQUARE_SHORTCUT);
        button.setPriority(ButtonPriority.SECONDARY);
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setTone(ButtonTone.CUSTOM);
        button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        button.setTextSize(HomePageDimens.getQuickLinkTextSize(context));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(button, params);

        setClipToPadding(false);
        setClipChildren(false);

        padding = HomePageDimens.getSmallPadding(context);
        setPadding(padding, padding, padding, padding);

        smallSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
        expandedIconSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded_icon);
        smallIconSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small_icon);

        updateContent();
    }

    /**
     * Update the layout size and location.
     *
     * @param progress
     */
    private void layoutAt(float progress) {
        ViewGroup.MarginLayoutParams params;

        // The blended corner is then shifted by the inner button's start and top padding.
        int l = lerpRounded(progress, startLeft, endLeft);
        int t = lerpRounded(progress, startTop, endTop);

        params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        l -= button.getPaddingStart();
        t -= button.getPaddingTop();

        float width = lerp(progress, startWidth, endWidth);
        float height = lerp(progress, startHeight, endHeight);

        // Before the view is attached there are no layout params, so only the icon, radius and
        // text alpha change.
        if (params != null) {
            params.topMargin = t;
            params.width = Math.round(width);
            params.height = Math.round(height);
            params.setMarginStart(l);
            setLayoutParams(params);
        }

        // The icon shrinks from the expanded size at progress 0 to the small size at progress 1.
        int iconSize = lerpRounded(progress, expandedIconSize, smallIconSize);

        button.setIconSize(iconSize);
        // Text fades three times faster than the move: at progress 0.2 the alpha is 1 - 0.6 = 0.4,
        // and from progress 1/3 on it is fully transparent.
        float textFade = 3 * progress;
        textFade = textFade > 1.0f ? 1.0f : textFade;

        // Corner radius runs from the small margin to half of smallSize plus the general margin.
        button.setCornerRadiusOverride(lerp(progress, HomePageDimens.getMarginSmall(getContext()), (smallSize + HomePageDimens.getGeneralMargin(getContext())) / 2.0f));
        button.setTextAlpha(1 - textFade);

    }

    public void setItem(QuickLinkItem item) {
        this.item = item;
        this.iconSource = item.getMenuItem().getIcon(getContext());

        InstrumentationCallbacks.setOnClickListenerCalled(button, this);
        updateContent();
    }

    public void updateContent() {
        layoutAt(progress);

        // Label and tint are applied only while an item is set; without an item, the icon is set
        // from the current source with the flag false.
        if (item != null && item.getMenuItem() != null) {
            button.setText(item.getMenuItem().getDisplayText().toString());
        }
        if (item != null) {
            button.setIconColorOverride(item.getColor());
            button.setIcon(iconSource, true, null);
        } else {
            button.setIcon(iconSource, false, null);
        }
    }

    public void setEndPosition(int l, int t) {
        this.endLeft = l;
        this.endTop = t;
        updateContent();
    }

    public void setStartPosition(int l, int t) {
        this.startLeft = l;
        this.startTop = t;
        updateContent();
    }

    public void setStartFrame(float l, float t, float size) {
        // The end top is the given y less half the size, both truncated to int. The end size and
        // small icon size are assigned after this call has already laid out, so they appear at the
        // next layoutAt.
        setEndPosition((int) l, (int) t - ((int) size / 2));
        endWidth = endHeight = padding * 2 + size;
        smallSize =  Math.round(size);
        // The small icon keeps a general margin on each side: a size of 48 with a margin of 8
        // gives 32.
        smallIconSize = smallSize - HomePageDimens.getGeneralMargin(getContext()) * 2;
    }

    /**
     * Resets text, icon source and priority without laying out again, so the shown icon changes
     * only at the next updateContent.
     */
    public void clear() {
        this.item = null;
        button.setText("");
        iconSource = null;
        button.setPriority(ButtonPriority.SECONDARY);
    }

    public void setProgress(float progress) {
        // Clamps to 0..1, so 1.4 becomes 1 and -0.2 becomes 0, then lays out.
        if (progress < 0f) {
            progress = 0f;
        }

        if (progress > 1f) {
            progress = 1f;
        }

        this.progress = progress;
        layoutAt(progress);
    }

    public void measureStartSize(float l, float t, float width) {
        this.setStartPosition((int) l, (int) t);

        // Float widths above the int range are capped before the exact measure spec is built.
        int measureWidth = width > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) width;

        // The gap between the expanded icon size and the current icon size is added to the height.
        // This sizes the start frame for the expanded icon: 48 expanded and 24 current add 24
        // pixels.
        int iconDiff = expandedIconSize - button.getIconSize();

        int widthSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        // An unconstrained height lets the button report its natural height at the given width.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        button.measure(widthSpec, heightSpec);
        startWidth = width + padding * 2;
        startHeight = (float) (button.getMeasuredHeight() + padding * 2) + iconDiff;
    }

    public float getStartFrameBottom() {
        return getStartLocationFrameY() + getStartFrameHeight();
    }

    public float getStartFrameHeight() {
        return startHeight;
    }

    public float getStartLocationFrameY() {
        return startTop;
    }

    @Override
    public void onClick(View view) {
        // Handle click events
        if (featureListener != null && item != null && item.getMenuItem() != null) {
            // Launching needs a handler, an item and its menu item; the view's context is passed
            // with null as the second argument.
            featureListener.launchMenuItem(view.getContext(), null, item.getMenuItem());
        }
    }

    public void setFeatureSelectionListener(final MenuLaunchHandler quickLinksListener) {
        this.featureListener = quickLinksListener;
    }

    /**
     * Sets only the stored height without laying out; QuickLinksView uses it to give every button
     * the tallest height.
     */
    public void setStartFrameHeight(float startFrameHeight) {
        this.startHeight = startFrameHeight;
    }
}
