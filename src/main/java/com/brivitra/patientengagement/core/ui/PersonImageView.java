package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;

public class PersonImageView extends View {

    private Bitmap _image;
    private int _borderColor;
    private Paint _borderPaint;
    private Path _clipPath;
    private RectF _fullRectF;
    private Rect srcRect;

    /**
     * The border stroke is this fraction of the view height; for a 100px square view that gives
     * 7px.
     */
    private static float BORDER_THICKNESS_PERCENT = 0.07f;

    public PersonImageView(Context context) {
        super(context);
        initView();
    }

    public PersonImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PersonImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        _fullRectF = new RectF();
        _clipPath = new Path();

        srcRect = new Rect();

        _borderPaint = new Paint();
        _borderPaint.setColor(Color.TRANSPARENT);
        _borderPaint.setAntiAlias(true);
        _borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sets the image and border color for this PersonImageView to the images and colors of the given person.
     * @param person an IPEPerson that has a photo that you would like to load into this PersonImageView.
     */
    public void setPerson(IPEPerson person, int numColors) {
        // person must not be null; the border colour is taken from the person.
        setPerson(person, numColors, person.getColor(getContext()));
    }

    /**
     * Sets the image and border color for this PersonImageView to the images and colors of the given person.
     * @param person an IPEPerson that has a photo that you would like to load into this PersonImageView.
     * @param colorAlpha the color of the border drawn around the image
     */
    public void setPerson(IPEPerson person, int numColors, int colorAlpha) {
        _borderColor = colorAlpha;

        // getPhoto may return a cached bitmap right away, or null and deliver the image later
        // through the callback, which then redraws. A failed load leaves the previous image in
        // place.
        _image = person.getPhoto(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoadFailed(@NonNull IImageDataSource source) {
            }

            @Override
            public void onImageLoaded(@NonNull BitmapDrawable image, @Nullable IImageDataSource source) {
                setImage(PersonImageView.this, image.getBitmap());
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * Sets the _image field on the PersonImageView.
     */
    public static void setImage(PersonImageView pev, Bitmap image){
        pev._image = image;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clipping the shape of the view.
        _fullRectF.left = 0;
        _fullRectF.right = getWidth();
        _fullRectF.top = 0;
        _fullRectF.bottom = getHeight();

        _clipPath.reset();
        // A corner radius of half the width makes a square view a circle, and makes a wider view a
        // pill shape.
        _clipPath.addRoundRect(_fullRectF, _fullRectF.width() / 2, _fullRectF.width() / 2, Path.Direction.CW);
        _clipPath.close();

        canvas.clipPath(_clipPath);

        // Draw the bitmap
        if (_image != null) {
            // Clip the image sides to match the view's aspect ratio
            float ratio = (float) getWidth() / (float) getHeight();
            // A crop that keeps the view's aspect ratio. For a 200x100 view and a 100px-wide image
            // the ratio is 2, so imageWidth is 200 and left is -50; the source rect then reaches
            // past the bitmap and the image is letterboxed instead of cropped.
            int imageWidth = (int) (_image.getWidth() * ratio);
            int left = (_image.getWidth() - imageWidth) / 2;
            srcRect.left = left;
            srcRect.top = 0;
            srcRect.right = _image.getWidth() - left;
            srcRect.bottom = _image.getHeight();
            canvas.drawBitmap(_image, srcRect, _fullRectF, null);
            // Halve the border width when the view is not square
            _borderPaint.setColor(_borderColor);
            // The stroke is centred on the clip edge, so only its inner half shows.
            _borderPaint.setStrokeWidth(getWidth() != getHeight() ? (float) getHeight() * BORDER_THICKNESS_PERCENT / 2 : (float) getHeight() * BORDER_THICKNESS_PERCENT);
            canvas.drawPath(_clipPath, _borderPaint);
        }
    }
}
