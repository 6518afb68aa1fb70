package epic.mychart.android.library.customviews;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ViewUtil;

import androidx.core.content.ContextCompat;

/******************************************************************************
 *
 * Custom view for showing a button with a rounded left and right edge along
 * the bottom of the screen. Clicking anywhere on the button will fire the
 * onClickListener set on the view.
 *
 * To use the BottomButton, simply add the view to your layout XMl file and
 * use constraints to have it be attached to the bottom left and right of
 * the parent view.
 *
 ******************************************************************************/
public class BottomButton extends View {

    // Values for determining bounds
    private RectF bounds;
    private int margin;
    private int buttonHeight;

    private int backgroundColor;
    private int pressedColor;
    private float cornerRadius;
    private int cornerRadiusSize;
    private Paint paint;

    private Drawable icon;
    private int imageSize;
    private int imageTop;
    private int imagePadding;

    private String text = "";
    private String displayText;
    private TextPaint textPaint;
    private Rect textRect;
    private float textWidth;
    private float textCenterY;
    private float textBaselineY;

    private float progress;
    private boolean rightToLeft;

    private boolean shown;

    private ObjectAnimator animator;

    /******************************************************************************
     *
     * Contructor
     *
     ******************************************************************************/
    public BottomButton(Context context) {
        this(context, null);
    }

    /******************************************************************************
     *
     * Contructor
     *
     ******************************************************************************/
    public BottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /******************************************************************************
     *
     * Contructor
     *
     ******************************************************************************/
    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /******************************************************************************
     *
     * Sets the text showed in the button
     *
     * @param text The text to show in the button
     *
     ******************************************************************************/
    public void setText(String text) {
        Rect tempRect = new Rect();

        setContentDescription(text);
        // The stored text is upper-cased for display, while the content description keeps the
        // caller's original casing.
        this.text = text.toUpperCase();

        textPaint.getTextBounds(this.text, 0, this.text.length(), tempRect);
        textWidth = tempRect.width();
        textCenterY = tempRect.exactCenterY();

        updateLayout();

        invalidate();
    }

    /******************************************************************************
     *
     * Sets the text showed in the button
     *
     * @param textId The resource id of the string to use
     *
     ******************************************************************************/
    public void setText(int textId) {
        CharSequence text = getContext().getText(textId);
        setText(text.toString());
    }

    /******************************************************************************
     *
     * Updates the baseline for the text based on the current bounds
     *
     ******************************************************************************/
    private void updateTextBaseline() {
        // Moves the text so the centre of its glyph bounds sits on the centre of the button;
        // exactCenterY is negative above the baseline, hence the subtraction.
        textBaselineY = bounds.centerY() - textCenterY;
    }

    /******************************************************************************
     *
     * Loads a Drawable with the given resource ID then scales it appropriately
     * for displaying in the view
     *
     * @param id The resource ID of the Drawable to load
     *
     ******************************************************************************/
    public void setDrawable(int id) {
        Drawable temp = getResources().getDrawable(id);
        if (temp instanceof BitmapDrawable) {
            // Bitmap drawables are pre-scaled here; other drawables are sized by their bounds
            // when drawn.
            Bitmap originalImage = ((BitmapDrawable) temp).getBitmap();
            Bitmap scaled = Bitmap.createScaledBitmap(originalImage, imageSize, imageSize, true);
            icon = new BitmapDrawable(getResources(), scaled);
        }
        else {
            icon = temp;
        }
    }

    /******************************************************************************
     *
     * Retrieves attributes from the XML layout for the button
     *
     * @param context The current context
     * @param attrs The attributes set for the view in the XML
     *
     ******************************************************************************/
    private void initAttributes(Context context, AttributeSet attrs) {
        rightToLeft = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        margin = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_margin);
        cornerRadiusSize = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_button_corner_radius);
        // Height includes a margin above and below the visible button.
        buttonHeight = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_bottom_button_height) + margin * 2;
        imagePadding = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_margin_half);
        imageSize = (int) getResources().getDimension(R.dimen.wp_general_bottom_button_image_size);
        bounds = new RectF();
        textRect = new Rect();

        backgroundColor = ContextCompat.getColor(context, R.color.wp_bottom_button);
        pressedColor = ContextCompat.getColor(context, R.color.wp_bottom_button_pressed);

        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        textPaint = ViewUtil.createStyledTextPaint(getContext(), R.style.WP_Text_Button_Big);

        // The outline provider reads bounds and cornerRadius at call time, so setProgress must
        // call invalidateOutline whenever they change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom, cornerRadius);
                }
            });
            setClipToOutline(true);
            setElevation(getContext().getResources().getDimensionPixelSize(R.dimen.cardview_default_elevation));
        }

        if (attrs != null) {
            int iconId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","src", 0);

            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
            // Any inflated button needs android:text; getText returns null when it is absent, and
            // toString then fails.
            String text = typedArray.getText(0).toString();
            setText(text);

            // The drawable is loaded after setText; when src is missing, iconId is 0 and loading
            // that resource fails.
            setDrawable(iconId);
        }

        shown = true;
        // Starts fully expanded without invalidating, since nothing has been laid out yet.
        setProgress(1.0f, false);
    }

    /******************************************************************************
     *
     * Overridden method. Performs measurements for the view.
     *
     * @param widthMeasureSpec The width spec passed in
     * @param heightMeasureSpec The height spec passed in
     *
     ******************************************************************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes resolve against buttonHeight, so with a wrap-content width the view stays
        // square at its collapsed size; a full-width button needs an exact or match-parent width
        // spec.
        int width = resolveSizeAndState(buttonHeight, widthMeasureSpec, 1);
        int height = resolveSizeAndState(buttonHeight, heightMeasureSpec, 1);

        setMeasuredDimension(width, height);
        // Measurement is the first point where a real width and height exist, so bounds, corner
        // radius and text fitting are recomputed here before any draw.
        updateLayout();
    }

    /******************************************************************************
     *
     * Overridden method. Draws the button on the canvas.
     *
     * @param canvas The canvas to draw on
     *
     ******************************************************************************/
    @Override
    protected void onDraw(Canvas canvas) {
        // Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRect(0, 0, (float) getMeasuredWidth(), (float) getMeasuredHeight(), paint);
        }

        // Pre-lollipop
        else {
            canvas.clipRect(bounds);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }

        int iImageX;
        int iTextX;

        // Icon and text are centred as one group; their combined width is textWidth plus
        // (imageSize + imagePadding) scaled by progress. In right-to-left the text comes first and
        // the icon sits after it.
        if (rightToLeft) {
            iTextX = (int) (bounds.left + (bounds.width() - (textWidth + (imageSize + imagePadding) * progress)) / 2);
            iImageX = (int) ((int) (bounds.left + (bounds.width() - (imageSize + (imagePadding + textWidth) * progress)) / 2) + (textWidth + imagePadding) * progress);
        }
        else {
            // Left-to-right places the icon first and shifts the text right by the scaled icon
            // width and padding, so at progress 0 both collapse toward the same centre.
            iTextX = (int) ((int) (bounds.left + (bounds.width() - ((imageSize + imagePadding) * progress + textWidth)) / 2) + (imageSize + imagePadding) * progress);
            iImageX = (int) (bounds.left + (bounds.width() - (imageSize + (imagePadding + textWidth) * progress)) / 2);
        }

        canvas.drawText(displayText, iTextX, textBaselineY, textPaint);
        // icon is used without a null check, so a button drawn with no drawable set will fail
        // here.
        icon.setBounds(iImageX, imageTop, iImageX + imageSize, imageTop + imageSize);
        icon.draw(canvas);
    }

    /******************************************************************************
     *
     * Overridden method. Listens for touch events.
     *
     * @param event The motion event occurring in the window this view is
     *              displayed in
     *
     ******************************************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = false;

        // If not enabled, do nothing
        if (!isEnabled()) {
            return false;
        }

        // Press
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (bounds.contains(event.getX(), event.getY())) {
                paint.setColor(pressedColor);
                invalidate();
                retVal = true;
            }
        }

        // Release/Tap. Fire onClick
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (bounds.contains(event.getX(), event.getY())) {
                playSoundEffect(SoundEffectConstants.CLICK);
                callOnClick();
                retVal = true;
            }
            // The colour is always restored on release, even when the finger lifted outside the
            // bounds and no click fires.
            paint.setColor(backgroundColor);
            invalidate();
        }

        // Cancel
        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            paint.setColor(backgroundColor);
            invalidate();
            retVal = true;
        }

        return retVal;
    }

    /******************************************************************************
     *
     * Shows the button
     *
     ******************************************************************************/
    public void show() {
        if (shown) {
            return;
        }

        shown = true;
        animateProgress(progress, 1.0f);
    }

    /******************************************************************************
     *
     * Hides the button
     *
     ******************************************************************************/
    public void hide() {
        if (!shown) {
            return;
        }

        shown = false;
        animateProgress(progress, 0.0f);
    }

    /******************************************************************************
     *
     * Animates the show/hide
     *
     * @param start The starting progress
     * @param end The ending progress
     *
     ******************************************************************************/
    private void animateProgress(float start, float end) {
        if (start == end) {
            return;
        }

        // Cancelling a running animation first lets show and hide reverse mid-way, starting from
        // the current progress rather than jumping.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // The property name "animation" resolves by reflection to setAnimation, which is why that
        // method carries @Keep.
        animator = ObjectAnimator.ofFloat(this, "animation", start, end);
        animator.setDuration(300);
        animator.setStartDelay(50);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /******************************************************************************
     *
     * The setter required for animation
     *
     * @param progress The current progress
     *
     ******************************************************************************/
    @Keep
    private void setAnimation(float progress) {
        setProgress(progress, true);
    }

    /******************************************************************************
     *
     * Sets the progress
     *
     * @param progress The current progress
     * @param updateView Set to true to update the view
     *
     ******************************************************************************/
    private void setProgress(float progress, boolean updateView) {
        this.progress = progress;
        // Text fades with progress, from fully transparent at 0 to opaque at 255 at 1.
        textPaint.setAlpha((int)(progress * 255));
        updateLayout();

        if (updateView) {
            invalidate();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                invalidateOutline();
            }
        }
    }

    /******************************************************************************
     *
     * Updates the bounds and position of the button based on the current width
     * and height
     *
     ******************************************************************************/
    private void updateLayout() {
        // Get the size of the view
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Full-width
        int bottomWidth = width - (margin * 2);
        int bottomLeft = margin;

        // Normal
        int normalWidth = height - (margin * 2);

        // Calculate position
        int currentWidth = (int) (normalWidth + progress * (bottomWidth - normalWidth));
        float left;
        float right;
        // In right-to-left layouts the button stays pinned to the left margin and grows rightward;
        // otherwise it is pinned to the right margin and grows leftward.
        if (rightToLeft) {
            left = bottomLeft;
            right = bottomLeft + currentWidth;
        } else {
            left = width - (currentWidth + margin);
            right = width - margin;
        }

        // Calculate bounds
        bounds.set(left, margin, right, height - margin);

        // Calculate corner radius
        int normalCornerRadius = normalWidth / 2;
        cornerRadius = normalCornerRadius + progress * (cornerRadiusSize - normalCornerRadius);

        // Calculate text and size
        float maxWidth = bounds.width() - imageSize - imagePadding - margin * 2;
        float textSize = 16;
        displayText = text;

        // Shrinks the text one sp at a time from 16 sp until it fits; the loop runs at least once,
        // and because textSize is decremented before the test the last size tried is 8 sp.
        do {
            int i = TypedValue.COMPLEX_UNIT_SP;

            textPaint.setTextSize(TypedValue.applyDimension(i, textSize, getResources().getDisplayMetrics()));
            // Measures the full text, not displayText; text starts empty until setText runs.
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            textWidth = textRect.width();
            textSize -= 1;
        } while (textWidth > maxWidth && textSize >= 8);

        // If we still need to truncate the text
        if (textWidth > maxWidth) {
            displayText = TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
            textWidth = maxWidth;
        }

        // Update text vertical position and top for image
        textCenterY = textRect.exactCenterY();
        imageTop = (int) (bounds.centerY() - (imageSize / 2));

        updateTextBaseline();
    }

    /******************************************************************************
     *
     * Hides/shows the view as necessary based on the given RecyclerView
     *
     * @param recyclerView The RecyclerView to listen to updates for
     *
     ******************************************************************************/
    public void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateVisibility(dy, rv.computeVerticalScrollOffset());
            }
        });
    }

    /******************************************************************************
     *
     * Hides/shows the view as necessary based on the given ScrollView
     *
     * @param scrollView The ScrollView to listen to updates for
     *
     ******************************************************************************/
    public void setScrollView(ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // This function unfortunately doesn't give us an easy way of getting the amount it's being scrolled
                updateVisibility(scrollView.getScrollY(), scrollView.getScrollY());
            }
        });
    }

    /******************************************************************************
     *
     * Updates the visibility based on the given change and offset
     *
     * @param change The change in scroll offset
     * @param offset The scroll offset
     *
     ******************************************************************************/
    private void updateVisibility(int change, int offset) {
        // Show if we're all the way at the top
        if (offset == 0) {
            show();
        }
        // Hide if we are scrolling down past the threshold
        else if (change > 0 && offset > getResources().getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold)) {
            hide();
        }
    }


    /**
     * Hides/shows the view as necessary based on the scroll position of the given ListView,
     * estimated from the first visible row and the row height.
     */
    @Deprecated
    public void setListViewScrollListener(ListView listView, int rowHeight) {
        if (listView == null) {
            return;
        }

        listView.setOnScrollListener(new ListViewScrollListener(rowHeight));
    }

    /**
     * Hides/shows the view as necessary based on the scroll position of the given GrowableListView,
     * estimated from the first visible row and the row height.
     */
    @Deprecated
    public void setGrowableListViewScrollListener(GrowableListView listView, int rowHeight) {
        if (listView == null) {
            return;
        }

        listView.setOnScrollListener(new ListViewScrollListener(rowHeight));
    }

    /**
     * Estimates the scroll offset of a list from its first visible row and updates the visibility.
     */
    class ListViewScrollListener implements AbsListView.OnScrollListener {
        private int lastOffset;
        private int scrollMultiplier;

        ListViewScrollListener(int scrollMultiplier) {
            this.scrollMultiplier = scrollMultiplier;
        }

        @Override
        public void onScroll(AbsListView absListView, int offset, int itemCount, int visibleItemCount) {
            // Scroll position is estimated as first visible row times row height, ignoring partial
            // row offset.
            int scrollY = (int) (offset * scrollMultiplier);

            updateVisibility(scrollY - lastOffset, scrollY);
            lastOffset = scrollY;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
