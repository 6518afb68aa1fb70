/*
 * Draws a bottom action button as a custom view that changes shape between a full-width rounded
 * bar and a circle sized to its height, driven by a progress value from 0 (collapsed) to 1
 * (expanded). Scroll listeners attached through the set…View methods report offsets to
 * onViewScrolled, which calls shrinkButton or expandButton. Those start an ObjectAnimator on the
 * "animation" property, whose setter fades the text, recomputes bounds, text size and offsets in
 * updateButtonSize, and invalidates both the drawing and the outline that clips and shadows the
 * view. onDraw places text and icon, or a spinning loading arc, from those shared fields, and
 * onTouchEvent fires clicks only inside the computed bounds.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Unique button that fills the size of the screen at its base.  To add expand/contract functionality to this button,
 * call setListView().
 */
public class BottomButton extends View {


    /**
     * Limits in sp for the auto-fit loop in updateButtonSize, converted to pixels with the display
     * metrics on each try.
     */
    private final static float MIN_TEXT_SIZE = 8;
    private final static float MAX_TEXT_SIZE = 16;

    /**
     * Reused by updateButtonSize for measured text bounds, which are relative to the baseline, so
     * their top is negative.
     */
    private Rect _textViewBounds;
    private float _textWidth;
    /**
     * _textCenterOffsetY is the vertical center of the text bounds relative to the baseline;
     * _textOffsetY is the baseline y that puts that center on the bar's center line.
     */
    private float _textCenterOffsetY, _textOffsetY;
    /**
     * _visibleText is what onDraw draws: _text itself, or an ellipsized copy when even the
     * smallest size does not fit.
     */
    private String _text = "", _visibleText;

    /**
     * initialize sets the pressed color equal to the background color, so a press keeps the same
     * look unless this is changed.
     */
    @ColorInt private int _backgroundPressedColor;
    @ColorInt private int _backgroundDisabledColor;

    //used to allow the button to grow and shrink as the user scrolls
    private int _buttonHeight, _buttonCornerRadius, _buttonMargin;
    /**
     * _buttonRounding is the corner radius used by the outline; _buttonHeight includes one margin
     * above and one below the visible bar.
     */
    private float _buttonRounding;
    private ObjectAnimator _currentAnimator;
    /**
     * Runs from 0, collapsed to a circle, to 1, full width; it scales the width, corner rounding,
     * text alpha and the icon/text spacing.
     */
    private float _animationProgress;
    private int _iconMargin;
    private int _iconOffsetY;
    private BottomButton.BottomButtonStyle _style;

    @ColorInt private int _backgroundColor;

    private Paint _backgroundPaint;
    private Paint _backgroundOutlinePaint;
    private RectF _buttonBounds;

    private int _iconSize;
    /**
     * Recomputed in each onDraw and reused by drawLoadingIndicator in the same frame.
     */
    private int _imageOffsetX;
    private TextPaint _textPaint;
    /**
     * Either a pre-scaled bitmap copy or a mutated drawable from setDrawable, tinted with the
     * positive text color; null when there is no icon.
     */
    private Drawable _iconDrawable;
    private boolean _isRtl;

    /**
     * Kept so setScrollView can remove the listener from an earlier call before adding a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener _onScrollChangedListener;
    /**
     * Guards expandButton and shrinkButton, so repeated scroll callbacks only start an animation
     * when the state actually changes.
     */
    private boolean _expanded;

    // Values that allow us to animate a spinning indicator.
    private float _loadingIndicatorDrawAngle;
    private Paint _loadingIndicatorPaint;
    private boolean _shouldShowLoadingIndicator;

    /**
     * Style for button.
     */
    public enum BottomButtonStyle {
        POSITIVE,
        SECONDARY_NEGATIVE
    }

    public BottomButton(Context context) {
        this(context, null);
    }

    @Keep
    private void setAnimation(float animation) {
        setAnimation(animation, true);
    }

    public void setText(@StringRes int resId) {
        setText(getContext().getText(resId).toString());
    }

    /**
     * Sets the accessibility description to the full text; updateButtonSize then at once replaces
     * the width and center measured here with those at the fitted text size.
     */
    public void setText(String text) {
        Rect textBounds = new Rect();
        setContentDescription(text);
        _text = text;
        _textPaint.getTextBounds(_text, 0, _text.length(), textBounds);
        _textWidth = textBounds.width();
        _textCenterOffsetY = textBounds.exactCenterY();
        updateTextOffsetY();
        updateButtonSize();
        invalidate();
    }

    public BottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setAnimation(float animation, boolean invalidate) {
        _animationProgress = animation;
        // Text fades with the collapse: progress 0.5 gives alpha (int)127.5 = 127, progress 0
        // hides it.
        _textPaint.setAlpha((int)(animation*255));
        updateButtonSize();
        // initialize passes false, since it runs from the constructor before anything has been
        // drawn.
        if(invalidate) {
            invalidate();
            // The outline follows _buttonBounds and _buttonRounding, so it is refreshed each frame
            // or the clip and shadow would lag behind the animated shape.
            invalidateOutline();
        }
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Returns the live RectF, not a copy, for the outline provider set up in initialize.
     */
    public static RectF getButtonBounds(BottomButton button) {
        return button._buttonBounds;
    }

    public static float getButtonRounding(BottomButton button) {
        return button._buttonRounding;
    }

    /**
     * Entry point for the scroll listeners below: dY is the change since the last report and
     * totalY the current offset from the top.
     */
    public static void notifyViewScrolled(BottomButton button, int dY, int totalY) {
        button.onViewScrolled(dY, totalY);
    }

    private void doAnimation(float animationSrc, float animationDest){
        // Equal endpoints would change nothing, so no animator is created.
        if(animationSrc == animationDest)
            return;
        // Cancelling a running animator keeps two from writing the progress at once; callers pass
        // the current progress as the start, so a reversal mid-way continues from the present
        // shape.
        if(_currentAnimator != null && _currentAnimator.isRunning())
            _currentAnimator.cancel();
        _currentAnimator = ObjectAnimator.ofFloat(this, "animation", animationSrc, animationDest);

        _currentAnimator.setDuration(300);
        _currentAnimator.setStartDelay(50);
        _currentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _currentAnimator.start();
    }

    /**
     * Each frame advances the arc start by 30 degrees and asks for the next frame 50 ms later, so
     * the spinner keeps redrawing for as long as the loading flag is set without holding up the
     * drawing thread.
     */
    private void drawLoadingIndicator(Canvas c) {
        // This arc is approximately 240 degrees long.
        _loadingIndicatorDrawAngle += 30;
        // Uses _imageOffsetX and _iconOffsetY, so it must run after onDraw has computed this
        // frame's offsets; the arc sits in the icon's square shifted 8 px left.
        c.drawArc(new RectF(_imageOffsetX-8, _iconOffsetY, _imageOffsetX+_iconSize-8, _iconOffsetY+_iconSize), _loadingIndicatorDrawAngle, 240, false, _loadingIndicatorPaint);

        postInvalidateDelayed(50);
    }

    /**
     * Builds an anti-aliased paint from a text style, reading size, style and color by their index
     * in the attribute array; missing values fall back to 0 px, normal and black. The size is
     * later replaced by the fitting loop in updateButtonSize.
     */
    private static TextPaint getPaintFromTextStyle(Context context, @StyleRes int styleId){
        TextPaint ret = new TextPaint();
        ret.setAntiAlias(true);
        TypedArray readAttribs = context.obtainStyledAttributes(styleId, new int[]{
                android.R.attr.textSize,
                android.R.attr.textStyle,
                android.R.attr.textColor
        });
        ret.setTextSize(readAttribs.getDimensionPixelSize(0, 0));
        ret.setTypeface(Typeface.create(Typeface.DEFAULT, readAttribs.getInt(1, Typeface.NORMAL)));
        ret.setColor(readAttribs.getColor(2, Color.BLACK));
        return ret;
    }

    private void initialize(Context context, AttributeSet attrs) {
        _isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        _buttonMargin = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_margin);
        _buttonCornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_button_corner_radius);
        // updateButtonSize subtracts both margins again, so the drawn bar is exactly the
        // bottom-button dimension tall.
        _buttonHeight = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_bottom_button_height) + _buttonMargin*2;
        _iconMargin = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_margin_half);
        _iconSize = (int)getResources().getDimension(R.dimen.wp_general_bottom_button_image_size);

        _buttonBounds = new RectF();
        _textViewBounds = new Rect();

        // Without a theme these colors stay 0, which is fully transparent.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            _backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            _backgroundPressedColor = _backgroundColor;
            _backgroundDisabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor);
        }

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(_backgroundColor);
        _backgroundPaint.setAntiAlias(true);

        _backgroundOutlinePaint = new Paint();
        _backgroundOutlinePaint.setColor(_backgroundColor);
        _backgroundOutlinePaint.setAntiAlias(true);
        _backgroundOutlinePaint.setStyle(Paint.Style.STROKE);
        _backgroundOutlinePaint.setStrokeWidth(UiUtil.convertDPtoPX(getContext(), 20));

        _textPaint = getPaintFromTextStyle(getContext(), R.style.WP_Text_Button_Big);

        _loadingIndicatorPaint = new Paint();
        _loadingIndicatorPaint.setAntiAlias(true);
        _loadingIndicatorPaint.setStyle(Paint.Style.STROKE);
        _loadingIndicatorPaint.setStrokeJoin(Paint.Join.ROUND);
        _loadingIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        _loadingIndicatorPaint.setStrokeWidth(10);
        _loadingIndicatorPaint.setPathEffect(new CornerPathEffect(50));
        if (theme != null) {
            _loadingIndicatorPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
        }

        // Must come after the paints exist, since setStyle recolors the text, background and
        // outline paints.
        setStyle(BottomButtonStyle.POSITIVE);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // With clipping to outline on, everything onDraw paints outside this rounded
                // rectangle, including the full-size background, is cut off, and the elevation's
                // shadow follows the same shape.
                outline.setRoundRect((int)getButtonBounds(BottomButton.this).left, (int)getButtonBounds(BottomButton.this).top, (int)getButtonBounds(BottomButton.this).right, (int)getButtonBounds(BottomButton.this).bottom, getButtonRounding(BottomButton.this));
            }
        });
        setClipToOutline(true);
        setElevation(getContext().getResources().getDimensionPixelSize(R.dimen.cardview_default_elevation));
        if(attrs != null){
            // Reads android:src as a resource id, 0 when absent, which makes setDrawable drop the
            // icon and its space.
            int res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            TypedArray textArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            setText(textArray.getText(0).toString());
            setDrawable(res);
        }
        // Starts expanded with opaque text; the measured size is still zero here, so onMeasure
        // rebuilds the geometry.
        _expanded = true;

        setAnimation(1f, false);
    }

    private void onViewScrolled(int dY, int totalY) {
        // Reaching the top always expands. Shrinking needs a downward move past the offset
        // threshold, and an upward move elsewhere changes nothing, so the button stays collapsed
        // until the view is back at the top. With a 200 px threshold: dY 15 at 150 does nothing,
        // dY 15 at 250 shrinks, dY -40 at 210 does nothing.
        if (totalY == 0) {
            expandButton();
        } else if (dY > 0 && totalY > getResources().getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold)) {
            shrinkButton();
        }
    }

    private void updateButtonSize() {
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        float l, r;
        // Width interpolates linearly from the inner height, a square, to the full width minus
        // margins. Example: h 100, w 400, margin 10 give 80 at progress 0, 380 at 1 and 230 at
        // 0.5.
        int buttonWidth = (int)((h - _buttonMargin*2) + _animationProgress*((w-_buttonMargin*2) - (h-_buttonMargin*2)));
        // The bar collapses toward the left edge in right-to-left layouts and toward the right
        // edge otherwise.
        if(_isRtl) {
            l = _buttonMargin;
            r = buttonWidth + _buttonMargin;
        } else {
            l = w - (buttonWidth + _buttonMargin);
            r = w - _buttonMargin;
        }
        _buttonBounds.set(l, _buttonMargin, r, h - _buttonMargin);
        // Radius goes from half the inner height, which turns the collapsed square into a circle,
        // to the corner radius. With inner height 80 (integer half 40) and radius 8, progress 0.5
        // gives 40 + 0.5 * (8 - 40) = 24.
        _buttonRounding = ((h-_buttonMargin*2)/2) + _animationProgress*(_buttonCornerRadius - (h-_buttonMargin*2)/2);
        // Room left for text after reserving the icon, its gap and one margin on each side inside
        // the bar.
        float maxTextWidth = _buttonBounds.width() - _iconSize - _iconMargin - _buttonMargin*2;
        float curTextSize = MAX_TEXT_SIZE;
        _visibleText = _text;
        // Shrinks the text one sp at a time from 16 down to 8 until it fits. The body always runs
        // once; _text starts empty until setText runs.
        do {
            // Each pass measures at curTextSize, then lowers it, so sizes 16 through 8 are tried;
            // the paint keeps the last size tried, which onDraw then uses.
            _textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, curTextSize, this.getResources().getDisplayMetrics()));
            _textPaint.getTextBounds(_text, 0, _text.length(), _textViewBounds);
            _textWidth = _textViewBounds.width();
            curTextSize -= 1;
        } while(_textWidth > maxTextWidth && curTextSize >= MIN_TEXT_SIZE);

        // Still too wide at 8 sp: cut with an ellipsis at that size and treat the text as exactly
        // maxTextWidth wide for centering.
        if(_textWidth > maxTextWidth) {
            _visibleText = TextUtils.ellipsize(_text, _textPaint, maxTextWidth, TextUtils.TruncateAt.END).toString();
            _textWidth = maxTextWidth;
        }
        // Taken from the last measured bounds, which belong to the full text at the final size,
        // not to the ellipsized copy.
        _textCenterOffsetY = _textViewBounds.exactCenterY();
        // iconSize/2 is integer division, done before the float subtraction.
        _iconOffsetY = (int)(_buttonBounds.centerY() - _iconSize/2);
        updateTextOffsetY();
    }

    private void updateTextOffsetY() {
        // Subtracting the baseline-relative center puts the text's visual center on the bar's
        // center. Example: bounds top -30, bottom 6 give center -12; with centerY 50 the baseline
        // is 62.
        _textOffsetY = _buttonBounds.centerY() - _textCenterOffsetY;
    }

    /**
     * Does nothing when already expanded; otherwise animates from the current progress, possibly
     * mid-way, to 1.
     */
    public void expandButton() {
        if(_expanded) {
            return;
        }

        _expanded = true;
        doAnimation(_animationProgress, 1f);
    }

    /**
     * Manually sets the loading indicator to not display on the button.
     */
    public void hideLoading() {
        // Re-enabling restores the normal background and touch handling; the spinner stops because
        // the next onDraw no longer calls drawLoadingIndicator, which is what schedules each
        // following frame.
        _shouldShowLoadingIndicator = false;
        setEnabled(true);
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        // POSITIVE fills the whole view and relies on the outline clip for its rounded shape;
        // SECONDARY_NEGATIVE paints white, then strokes a rounded rectangle along the view's edges
        // in the style color.
        if(_style == BottomButtonStyle.POSITIVE) {
            c.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), _backgroundPaint);
        } else if(_style == BottomButtonStyle.SECONDARY_NEGATIVE) {
            c.drawColor(Color.WHITE);
            c.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), _buttonCornerRadius, _buttonCornerRadius, _backgroundOutlinePaint);
        }

        int textStartX;
        if (_isRtl) {
            // The content group is the text plus the icon and its gap scaled by progress, centered
            // in the bar; right-to-left puts the text first and the icon after text and gap.
            float centerOffset = (_buttonBounds.width()-(_textWidth + (_iconSize+_iconMargin)*_animationProgress))/2;
            textStartX = (int)(_buttonBounds.left+centerOffset);
            // start text offset at buttonBounds.left, translate back by desired space between text and image
            _imageOffsetX = (int)((int)(_buttonBounds.left+(_buttonBounds.width()-(_iconSize+(_iconMargin+_textWidth)*_animationProgress))/2) + (_textWidth + _iconMargin)*_animationProgress); //image offset = text start + text width + margin
        }
        else {
            // Left-to-right puts the icon at the group start and the text after icon and gap.
            // Example: bar left 10, width 380, text 200, icon 40, gap 10 at progress 1 give offset
            // (380 - 250) / 2 = 65, icon at 75, text at 125.
            float centerOffset = (_buttonBounds.width()-(_textWidth + (_iconSize+_iconMargin)*_animationProgress))/2;
            textStartX = (int)((int)(_buttonBounds.left+centerOffset) + (_iconSize+_iconMargin)*_animationProgress); //text start = image start + image width + margin
            // At progress 0 this is left + (width - icon) / 2, centering the icon in the collapsed
            // circle: left 10, width 80, icon 40 give 30.
            _imageOffsetX = (int)(_buttonBounds.left+(_buttonBounds.width()-(_iconSize+(_iconMargin+_textWidth)*_animationProgress))/2);
        }

        // Drawn at every progress; the alpha set in setAnimation hides it when collapsed.
        c.drawText(_visibleText, textStartX, _textOffsetY, _textPaint);

        // The spinner replaces the icon rather than drawing over it.
        if (_shouldShowLoadingIndicator) {
            // Draw a rotating spinning indicator.
            drawLoadingIndicator(c);
        } else {
            // Draw a drawable inside the button if exists.
            if (_iconDrawable != null) {
                _iconDrawable.setBounds(_imageOffsetX, _iconOffsetY, _imageOffsetX + _iconSize, _iconOffsetY + _iconSize);
                _iconDrawable.draw(c);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //force height to be specific size, width to be whatever the container gives us
        int h = resolveSizeAndState(_buttonHeight, heightMeasureSpec, 1);
        // The bar height is the desired size on both axes: an exact spec from the parent wins, an
        // at-most spec caps it, an unspecified one takes it as is, so a match_parent width fills
        // the container.
        int w = resolveSizeAndState(_buttonHeight, widthMeasureSpec, 1);
        setMeasuredDimension(w, h);
        // Geometry depends on the measured size, so bounds, text fit and offsets are rebuilt after
        // each measure.
        updateButtonSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, including during loading, no touches are consumed.
        if(!isEnabled())
            return false;
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // A press counts only inside the current bounds; returning false for a down outside
            // them means the rest of that gesture is not delivered here, so taps in the margins or
            // beside the collapsed circle do nothing.
            if(_buttonBounds.contains(event.getX(), event.getY())){
                _backgroundPaint.setColor(_backgroundPressedColor);
                invalidate();
                return true;
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            boolean res = false;
            // The click fires on release only if the finger is still inside the bounds; the
            // background color is reset either way.
            if(_buttonBounds.contains(event.getX(), event.getY())) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                callOnClick();
                res = true;
            }
            _backgroundPaint.setColor(_backgroundColor);
            invalidate();
            return res;
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            _backgroundPaint.setColor(_backgroundColor);
            invalidate();
            return true;
        }

        return false;
    }


    public void setDrawable(@DrawableRes int resourceId) {
        Drawable icon = null;
        if(resourceId != 0){
            icon = getResources().getDrawable(resourceId);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // The icon is kept only when a theme exists to tint it; otherwise, or for resource 0, it
        // is dropped and its size and gap are zeroed so updateButtonSize and onDraw reserve no
        // space for it.
        if(icon != null && theme != null){
            // Bitmaps are pre-scaled; other drawables are sized by their bounds when drawn.
            _iconDrawable = icon instanceof BitmapDrawable ? new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), _iconSize, _iconSize, true)) : icon.mutate();
            UiUtil.colorifyDrawable(_iconDrawable, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
        }
        else {
            _iconDrawable = null;
            _iconMargin = 0;
            _iconSize = 0;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Switches between the normal and disabled background colors; showLoading and hideLoading
        // rely on this.
        if (enabled) {
            _backgroundPaint.setColor(_backgroundColor);
        } else {
            _backgroundPaint.setColor(_backgroundDisabledColor);
        }
        invalidate();
    }

    /**
     * @param listView the ListView to establish the scroll listener on.
     * @param approxCellHeight The height of a cell
     */
    @Deprecated
    public void setGrowableListView(ListView listView, int approxCellHeight) {
        //if TalkBack is enabled show this button at all times
        if (AccessibilityUtil.isTalkBackEnabled(getContext()))
            return;
        // A ListView holds a single scroll listener, so this replaces any listener already set.
        if (listView != null)
            listView.setOnScrollListener(new ListViewScrollListener(approxCellHeight));
    }

    /**
     * @param listView the ListView to establish the scroll listener on.
     * @param approxCellHeight The height of a cell
     */
    @Deprecated
    public void setListView(ListView listView, int approxCellHeight) {
        //if TalkBack is enabled show this button at all times
        if(AccessibilityUtil.isTalkBackEnabled(getContext()))
            return;
        // Same as setGrowableListView.
        if(listView != null)
            listView.setOnScrollListener(new ListViewScrollListener(approxCellHeight));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        //if TalkBack is enabled show this button at all times
        if(AccessibilityUtil.isTalkBackEnabled(getContext()))
            return;
        // Listeners are added, not replaced, so each call adds another one;
        // computeVerticalScrollOffset serves as totalY.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    notifyViewScrolled(BottomButton.this, dy, recyclerView.computeVerticalScrollOffset());
                }
            });
        }
    }

    public void setScrollView(final NestedScrollView scrollView) {
        //if TalkBack is enabled show this button at all times
        if(AccessibilityUtil.isTalkBackEnabled(getContext()))
            return;

        if (scrollView != null) {
            if(_onScrollChangedListener != null) {
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(_onScrollChangedListener);
            }

            _onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // scrollY is passed as both change and total, so any position above zero
                    // counts as a downward move: past the threshold the button shrinks, and only
                    // reaching the top expands it again.
                    notifyViewScrolled(BottomButton.this, scrollView.getScrollY(), scrollView.getScrollY());
                }
            };

            scrollView.getViewTreeObserver().addOnScrollChangedListener(_onScrollChangedListener);
        }
    }

    public void setStyle(BottomButtonStyle style) {
        // Without a theme only the style changes; the colors stay as they were.
        _style = style;
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            switch(style) {
                case POSITIVE:
                    _backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    _textPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                    _backgroundPaint.setColor(_backgroundColor);
                    _backgroundOutlinePaint.setColor(_backgroundColor);
                    break;
                case SECONDARY_NEGATIVE:
                    // This style uses one color for text and outline; onDraw fills white behind it
                    // instead of using the background paint.
                    _backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
                    _textPaint.setColor(_backgroundColor);
                    _backgroundPaint.setColor(_backgroundColor);
                    _backgroundOutlinePaint.setColor(_backgroundColor);
                    break;
            }
        }
        invalidate();
    }

    /**
     * Displays a loading indicator instead of the icon on the button.
     */
    public void showLoading() {
        // Disabling switches to the disabled color and blocks touches; invalidate draws the first
        // spinner frame, after which drawLoadingIndicator keeps scheduling frames.
        _shouldShowLoadingIndicator = true;
        setEnabled(false);
        invalidate();
    }

    /**
     * Custom OnScrollListener to support growing/shrinking Bottom Button as ListView is scrolled.
     */
    public class ListViewScrollListener implements AbsListView.OnScrollListener {
        /**
         * Estimated offset from the previous callback, starting at 0.
         */
        private int _lastY;
        private int _approxCellHeight;

        public ListViewScrollListener(int cellHeight) {
            _approxCellHeight = cellHeight;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // No need to do anything.
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The offset is estimated in whole rows: with cell height 100, the first visible item
            // moving from 2 to 3 reports total 300 and dY 100, while scrolling within a row
            // reports dY 0.
            int currentVerticalScrollHeight = firstVisibleItem * _approxCellHeight;
            notifyViewScrolled(BottomButton.this, currentVerticalScrollHeight - _lastY, currentVerticalScrollHeight);
            _lastY = currentVerticalScrollHeight;
        }
    }

    public void shrinkButton() {
        // Does nothing when already collapsed; otherwise animates from the current progress to 0.
        if(!_expanded)
            return;

        _expanded = false;
        doAnimation(_animationProgress, 0f);
    }
}
