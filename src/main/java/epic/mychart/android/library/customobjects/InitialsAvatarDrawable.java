package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;

/**
 * An InitialsAvatarDrawable holds a piece of Text and a Bitmap.
 * The text is used to hold the initials of the provider.
 * The bitmap is used to hold a thumbnail of the provider.
 * The InitialsAvatarDrawable draws a circle with the text in it, or the bitmap if it exists.
 */
public class InitialsAvatarDrawable extends Drawable {
    private final Paint bitmapPaint;
    private final Paint circlePaint;
    private final Paint maskPaint;
    private final Paint textPaint;
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;
    private final RectF circleBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final char[] textChars = {' '};
    private int textHeight;
    private ColorFilter colorFilter = null;
    private ColorFilter overlayColorFilter = null;
    private int paddingPx;

    /**
     * Scales and center-crops the source to the destination size, then keeps only the pixels
     * inside a circle drawn with the mask color.
     */
    private static Bitmap createCroppedBitmap(Bitmap src, RectF destBounds, Paint maskPaint) {
        Bitmap scratch = ThumbnailUtils.extractThumbnail(src, (int) destBounds.width(), (int) destBounds.height());
        Bitmap output = Bitmap.createBitmap((int) destBounds.width(), (int) destBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The circle assumes square bounds; the width is not used for the radius.
        float radius = destBounds.height() / 2;
        canvas.drawCircle(radius, radius, radius, maskPaint);
        Paint paint = new Paint();
        // SRC_ATOP paints the thumbnail only where the mask circle has already been drawn, giving
        // a round image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(scratch, 0, 0, paint);
        return output;
    }

    private void measureText() {
        Rect bounds = new Rect();
        // Measures only the single initial, so the text height follows the current character and
        // text size.
        textPaint.getTextBounds(textChars, 0, 1, bounds);
        textHeight = bounds.height();
    }

    /**
     * Sets the image contained in this drawable.
     * @param b The image bitmap
     */
    public void setBitmap(Bitmap b) {
        sourceBitmap = b;
        updateCroppedBitmap();
    }

    /**
     * Sets the text contained in this drawable.
     * @param c The character to draw
     */
    public void setText(char c) {
        // A space means "no initial"; draw shows no text for it.
        textChars[0] = c;
        measureText();
    }

    /**
     * Creates an InitialsAvatarDrawable
     * @param context A context
     * @param b A bitmap
     * @param c A char
     * @return A pre-populated InitialsAvatarDrawable
     */
    public static InitialsAvatarDrawable create(Context context, Bitmap b, char c) {
        int grey = ColorUtil.getColorOrBlack(context, R.color.wp_LightGrey);
        InitialsAvatarDrawable avatar = new InitialsAvatarDrawable(context, grey, grey);
        avatar.setBitmap(b);
        avatar.setText(c);
        return avatar;
    }

    /**
     * Creates an InitialsAvatarDrawable
     * @param context A context
     * @param b A bitmap
     * @param text A string to be converted to a char
     * @return A pre-populated InitialsAvatarDrawable
     */
    public static InitialsAvatarDrawable createFromString(Context context, Bitmap b, String text) {
        char initialsChar = ' ';
        if (!StringUtils.isNullOrWhiteSpace(text)) {
            // Only the first character is used, so a string such as "AB" draws "A"; null or blank
            // text gives a space and no initial.
            initialsChar = text.charAt(0);
        }
        return create(context, b, initialsChar);
    }

    /**
     * Allows the overlay color to be set on this image.
     */
    public void setOverlayColorFilter(ColorFilter colorFilter) {
        overlayColorFilter = colorFilter;
        applyColorFilters();
    }

    /**
     * Sets padding dp of the image.
     */
    public void setPaddingDp(Context context, int paddingDp) {
        paddingPx = (int) UiUtil.convertDPtoPX(context, paddingDp);
    }

    /**
     * @param circleColor Color for the circle background
     * @param maskColor Color for the circle mask. If you are not planning to use a bitmap this
     *                  would make the circle invisible, unless this is the expected behavior
     */
    public InitialsAvatarDrawable(Context context, int circleColor, int maskColor) {
        // When both central features are available the circle background is forced to white,
        // overriding the given color.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            if (organization.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) && organization.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1)) {
                circleColor = Color.WHITE;
            }
        }

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        maskPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xeeffffff);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // Stored as a floor for the automatic image padding used in onBoundsChange.
        minPadding = UiUtil.convertDPtoPX(context, 2.0f);
    }

    private void updateCroppedBitmap() {
        // The bitmap is rebuilt only once bounds are known; setting a bitmap before bounds leaves
        // croppedBitmap unset until onBoundsChange.
        if (sourceBitmap != null &&
                circleBounds.width() > 0 && circleBounds.height() > 0 &&
                imageBounds.width() > 0 && imageBounds.height() > 0) {
            croppedBitmap = createCroppedBitmap(sourceBitmap, imageBounds, maskPaint);
        }
    }

    /**
     * Returns the contained Bitmap
     * @return The Bitmap contained by this image
     */
    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * Applies any color filters to the images
     */
    public void applyColorFilters() {
        // The overlay filter, when set, takes precedence for the image and mask, while the circle
        // and text always use the plain filter.
        ColorFilter appliedFilter = overlayColorFilter == null ? colorFilter : overlayColorFilter;
        maskPaint.setColorFilter(appliedFilter);
        bitmapPaint.setColorFilter(appliedFilter);
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    /**
     * @param canvas The canvas to draw into
     */
    @Override
    public void draw(Canvas canvas) {
        float radius = circleBounds.height() / 2.0f;
        float imageRadius = imageBounds.height() / 2.0f;

        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), radius, circlePaint);
        // The bitmap wins over the initial; with neither, only the background circle is drawn.
        if (croppedBitmap != null) {
            canvas.drawBitmap(croppedBitmap, imageBounds.left, imageBounds.top, bitmapPaint);
        } else if (textChars[0] != ' ') {
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageRadius, circlePaint);
            canvas.drawText(textChars,
                    0, 1,
                    circleBounds.centerX(), circleBounds.centerY() + (((float) textHeight) / 2.0f),
                    textPaint);
        }
    }

    /**
     * @return PixelFormat.OPAQUE
     */
    @Override
    public int getOpacity() {
        // Reports OPAQUE even though the corners outside the circle are not painted.
        return PixelFormat.OPAQUE;
    }

    private final float minPadding;

    /**
     * Updates the bounds on any children drawables, such as the image in the image view.
     * @param bounds the new bounds to use
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // For non-square bounds the circle is fit to a centered square of the shorter side; for
        // example, bounds 0,0,100,60 give 20,0,80,60.
        if (bounds.width() != bounds.height()) {
            float diff = ((float) (bounds.right + bounds.left) - (bounds.bottom - bounds.top));
            float sum = ((float) (bounds.bottom + bounds.top) - (bounds.right - bounds.left));
            float maxDiff = Math.max(bounds.left, diff / 2.0f);
            float maxSum = Math.max(bounds.top, sum / 2.0f);
            float minDiff = Math.min(bounds.right, ((float) (bounds.right + bounds.left) + (bounds.bottom - bounds.top)) / 2.0f);
            float minSum = Math.min(bounds.bottom, ((float) (bounds.bottom + bounds.top) + (bounds.right - bounds.left)) / 2.0f);
            circleBounds.set(maxDiff, maxSum, minDiff, minSum);
        } else {
            circleBounds.set(bounds);
        }

        float imageRadius = circleBounds.height() / 2.0f;
        // An explicit padding wins; otherwise padding is 5% of the radius but never less than 2dp,
        // for example a radius of 100 gives 5.
        float pad = (paddingPx > 0) ? paddingPx : Math.max(imageRadius * 0.05f, minPadding);
        imageRadius = imageRadius - pad;
        float top = circleBounds.centerY() - imageRadius;
        float bottom = circleBounds.centerY() + imageRadius;
        float left = circleBounds.centerX() - imageRadius;
        float right = circleBounds.centerX() + imageRadius;
        imageBounds.set(left, top, right, bottom);

        // The text size is half the circle's diameter, so measuring must follow this change.
        textPaint.setTextSize(circleBounds.height() / 2.0f);
        measureText();
        updateCroppedBitmap();
    }

    /**
     * Sets the alpha of the current color
     */
    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        maskPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
    }

    /**
     * Applies the color filter
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        applyColorFilters();
    }
}
