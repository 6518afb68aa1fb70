/*
 * Paints the home-page header backdrop in layers: an oval clip, a vertical brand-color gradient,
 * the organization's brand image reduced to a white multiply mask, and a lightened brand color
 * filled behind everything. initialize starts the asynchronous image load and derives headerColor
 * from the theme; the image arrives later through setBackgroundBitmap and a redraw. currentHeight
 * sizes the gradient and image, while collapseHeight sets the oval's bottom. animateToHeight moves
 * both heights, and the gradient setters tune the gradient between draws.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HomePageDimens;

public class HeaderBackgroundView extends View implements View.OnTouchListener {
    /**
     * Registered on the view itself in initialize. Returning false leaves every touch unconsumed,
     * so the view's normal touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private String selectedBackgroundName = null;
    private int selectedBackgroundIndex = 0;
    private String[] backgroundNames = new String[] {
        "Abstract Floral",
        "Appalachian Exploration",
        "Arctic Beauty",
        "Beach Days",
        "Beirut Skyline",
        "Boston Skyline",
        "Bubble Up",
        "Canyon Mood",
        "Celebration",
        "Chalk Stars",
        "Chicago Skyline",
        "Conventional Contours",
        "Cosmos",
        "Cozy Neighborhood",
        "Dallas Skyline",
        "Desert Vista",
        "Detroit Skyline",
        "Dimensional Decor",
        "Enchanted Forest",
        "Everglades Hang Out",
        "Farmscape",
        "Flower Field",
        "Fruit Explosion",
        "Fun Forest",
        "Geo Flower Power",
        "Gradient Black",
        "Gradient White",
        "Handdrawn Floral",
        "Happy Hearts",
        "Helsinki Skyline",
        "Houston Skyline",
        "Just Dots",
        "Los Angeles Skyline",
        "Madison Skyline",
        "Medical Pattern",
        "Minneapolis Skyline",
        "Modern Blocks",
        "My Community",
        "New Orleans Skyline",
        "New York City Skyline",
        "Pediatric Planets",
        "Philadelphia Skyline",
        "Playful Palms",
        "Rockies",
        "Saint Louis Skyline",
        "San Francisco Skyline",
        "Seattle Skyline",
        "Serenity Lake",
        "Staccato Scores",
        "Starburst",
        "Sunflowers",
        "Thick Zig Zag",
        "Triangles",
        "Under The Sea",
        "Upward Paths",
        "Valley Shores",
        "Washington DC Skyline",
        "Watercolor Paper"
    };

    private Bitmap backgroundBitmap;
    private Path clipPath;
    private Paint gradientPaint;
    private Paint overlayPaint;
    private Paint multiplyPaint;
    private RectF clipBounds;
    private RectF bitmapBounds;
    private Rect bitmapSrcRect;
    /**
     * This is the brand header color lightened by 0.25 and saturated by 1.75 in initialize; it
     * stays 0 when there is no organization context.
     */
    private int headerColor;
    /**
     * currentHeight sizes the gradient and the image. collapseHeight is the bottom of the clip
     * oval, and setCollapseHeight can move it apart from currentHeight.
     */
    private float currentHeight;
    private float collapseHeight;
    /**
     * Kept within 0..1 by setGradientAlpha; it scales how much the top of the gradient and the
     * fill behind are lightened.
     */
    private float gradientAlpha;
    private float gradientLocationCenter;

    private void initialize() {
        OrganizationContext context = ContextProvider.get().getContext();
        if (context != null && context.getOrganization() != null) {
            // The load is asynchronous. On success the bitmap is stored and a redraw requested; on
            // failure the view keeps drawing without an image.
            context.getOrganization().getBrandHeader(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
                    setBackgroundBitmap(HeaderBackgroundView.this, drawable.getBitmap());
                    invalidate();
                }
                @Override
                public void onImageLoadFailed(IImageDataSource dataSource) { }
            });
            headerColor = ColorUtil.lighten(context.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), 0.25f);
            headerColor = ColorUtil.saturate(headerColor, 1.75f);
        }

        clipBounds = new RectF();
        bitmapBounds = new RectF();
        bitmapSrcRect = new Rect();
        clipPath = new Path();
        overlayPaint = new Paint();
        // DST_OVER draws beneath what is already on the canvas, so this paint fills only the
        // pixels left uncovered.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        multiplyPaint = new Paint();
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // The matrix sets red, green and blue to 255 and alpha to 0.6·a + 51, so anything drawn
        // turns white and only its alpha survives: an opaque pixel becomes 204, a transparent one
        // 51.
        multiplyPaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
            0, 0, 0, 0, 255,
            0, 0, 0, 0, 255,
            0, 0, 0, 0, 255,
            0, 0, 0, 0.6f, 51
        }));
        setOnTouchListener(this);
        // Both heights start equal, so the oval's bottom and the gradient's end coincide until
        // setCollapseHeight separates them.
        collapseHeight = currentHeight = HomePageDimens.getMaxWidth(getContext());
        // The gradient transition is centered 52dp from the top by default, converted to pixels;
        // setGradientLocationCenter replaces this value.
        gradientLocationCenter = UiUtil.convertDPtoPX(getContext(), 52.0f);
        gradientPaint = new Paint();
        gradientPaint.setDither(true);
    }

    public HeaderBackgroundView(Context context) {
        super(context);
        initialize();
    }

    public HeaderBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeaderBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * When animated, a 150 ms integer animation runs from the current height, each frame updates
     * both heights and requests layout, and the end triggers a final redraw. When not animated,
     * both heights jump to the target and only a redraw is requested.
     */
    public void animateToHeight(int height, boolean animated) {
        if (animated) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt((int) currentHeight, height);
            heightAnimator.setDuration(150);
            heightAnimator.addUpdateListener(this::onHeightAnimationUpdate);
            heightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    invalidate();
                }
            });
            heightAnimator.start();
        } else {
            collapseHeight = currentHeight = height;
            invalidate();
        }
    }

    private void onHeightAnimationUpdate(ValueAnimator animator) {
        collapseHeight = currentHeight = (int) animator.getAnimatedValue();
        requestLayout();
    }

    /**
     * This static setter does not redraw; the image callback in initialize invalidates right after
     * calling it.
     */
    public static void setBackgroundBitmap(HeaderBackgroundView view, Bitmap bitmap) {
        view.backgroundBitmap = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float overflowWidth = HomePageDimens.getHeaderOverflowWidth(getContext());
        float overflowHeight = currentHeight / 2;

        // The oval reaches overflowWidth past each side and half the current height above the top,
        // with its bottom at collapseHeight. With width 400, overflow 50 and both heights 300, it
        // spans (-50, -150) to (450, 300), so only its lower arc cuts into the view and the bottom
        // corners fall outside it.
        clipBounds.left = -overflowWidth;
        clipBounds.top = -overflowHeight;
        clipBounds.right = getWidth() + overflowWidth;
        clipBounds.bottom = collapseHeight;
        clipPath.reset();
        clipPath.addOval(clipBounds, Path.Direction.CW);
        clipPath.close();
        canvas.clipPath(clipPath);

        int[] gradientColors = new int[]{
            ColorUtil.lighten(headerColor, gradientAlpha * 0.9f),
            ColorUtil.lighten(headerColor, gradientAlpha * 0.9f),
            headerColor,
            headerColor
        };
        // The stops place a band of ±0.15 of the height around the center. With a center of 156 px
        // and a height of 600, c is 0.26 and the stops are 0, 0.11, 0.41 and 1: the lightened
        // color holds to 11% and blends into headerColor by 41%.
        float gradientStopCenter = gradientLocationCenter / currentHeight;
        float[] gradientStops = new float[]{0, gradientStopCenter - 0.15f, gradientStopCenter + 0.15f, 1.0f};
        LinearGradient shader = new LinearGradient(0, 0, 0, currentHeight, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
        // The gradient shader and the fill both span currentHeight.
        canvas.drawRect(0,0, getWidth(), currentHeight, gradientPaint);

        // Draw the background image in place on the canvas.
        if (backgroundBitmap != null) {
            // This is a center crop: the source rectangle is trimmed evenly on the axis where the
            // bitmap is too long for the view's shape. A 1000×500 bitmap (aspect 2) in a 1200×300
            // area (aspect 4) keeps 250 rows with an inset of 125, so rows 125 to 375 are drawn.
            bitmapBounds.set(0, 0, getWidth(), currentHeight);
            float aspectBitmap = (float) backgroundBitmap.getWidth() / (float) backgroundBitmap.getHeight();
            float aspectView = bitmapBounds.width() / bitmapBounds.height();
            if (aspectView > aspectBitmap) {
                bitmapSrcRect.left = 0;
                bitmapSrcRect.right = backgroundBitmap.getWidth();
                int inset = (backgroundBitmap.getHeight() - (int) (backgroundBitmap.getHeight() * (aspectBitmap / aspectView))) / 2;
                bitmapSrcRect.top = inset;
                bitmapSrcRect.bottom = backgroundBitmap.getHeight() - inset;
            } else {
                // When the view is relatively taller, the full height is kept and the sides are
                // trimmed by the same formula applied to the width.
                int inset = (backgroundBitmap.getWidth() - (int) (backgroundBitmap.getWidth() * (aspectView / aspectBitmap))) / 2;
                bitmapSrcRect.left = inset;
                bitmapSrcRect.right = backgroundBitmap.getWidth() - inset;
                bitmapSrcRect.top = 0;
                bitmapSrcRect.bottom = backgroundBitmap.getHeight();
            }
            // An opaque paint color keeps the bitmap at full paint alpha, while its pixels still
            // pass through the white filter and the multiply mode.
            multiplyPaint.setColor(Color.WHITE);
            canvas.drawBitmap(backgroundBitmap, bitmapSrcRect, bitmapBounds, multiplyPaint);
        } else {
            // With no image, the same filter turns the transparent color into white at alpha 51,
            // and that rectangle is multiplied over the whole view.
            multiplyPaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, getWidth(), getHeight(), multiplyPaint);
        }

        // The lighten amount runs from 1 at gradientAlpha 0 down to 0.9 at gradientAlpha 1.
        // Because of DST_OVER, this fill shows only where the earlier layers left the clipped area
        // uncovered.
        overlayPaint.setColor(ColorUtil.lighten(headerColor, 1 - (0.1f * gradientAlpha)));
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
    }

    /**
     * No invalidate here, so the new clip bottom appears on the next draw.
     */
    public void setCollapseHeight(int height)
    {
        collapseHeight = height;
    }

    public void setGradientAlpha(float alpha)
    {
        // The value is clamped to 0..1: 1.4 becomes 1 and -0.2 becomes 0.
        this.gradientAlpha = Math.max(0, Math.min(1, alpha));
        invalidate();
    }

    public void setGradientLocationCenter(float centerPX)
    {
        gradientLocationCenter = centerPX;
        invalidate();
    }
}
