/*
 * Shows an image from an image data source in a RelativeLayout that stacks a CENTER_CROP ImageView
 * under an indeterminate ProgressBar. The data-source setImage shows the placeholder, stores the
 * source, failure drawable and processor, then starts ImageLoader.loadImage with this view as the
 * listener. The onImageLoaded and onImageLoadFailed callbacks act only while their source is still
 * the one held in _source, so a late result for a replaced source is dropped. After a successful
 * load, setMaxWidth can size the image to a fixed width while keeping its aspect ratio.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A view for images which provides progress indicators while the image is loading.
 */
public class ImageLoaderImageView extends RelativeLayout implements IImageLoaderListener {

    /**
     * A listener which will receive loading status updates
     */
    public interface IImageLoadingListener {
        /**
         * Called from onImageLoadFailed before the failure drawable is shown, including when
         * setImage gets a null source.
         */
        void onFailedToLoadImage();
    }

    public interface IImageProcessor{
        /**
         * Receives a mutated drawable built from the loaded image's constant state, so changes
         * made here do not alter the state shared with the drawable the loader delivered.
         */
        Drawable processImage(BitmapDrawable drawable);
    }

    /**
     * Callbacks compare their source with this field by identity, not by equality.
     */
    @Nullable
    private IImageDataSource _source;
    @NonNull
    private final ImageView _imageView = new ImageView(getContext());
    @NonNull
    private final ProgressBar _loadingIndicator = new ProgressBar(getContext());
    @Nullable
    private IImageProcessor _imageProcessor;
    @Nullable
    private Drawable _failedToLoadImage;
    /**
     * Zero or a negative value turns off resizing in updateLayout.
     */
    private int _maxWidthPx;
    private IImageLoadingListener _loadingListener;
    private boolean _imageLoaded;

    public ImageLoaderImageView(Context context) {
        super(context);
        setupView();
    }

    public void setImage(@Nullable Drawable image){
        // Clearing the source makes any callback still pending from an earlier load fail the
        // identity check and be ignored.
        _source = null;
        _imageView.setImageDrawable(image);
        hideLoadingIndicator();
    }

    /**
     * Set the image to be displayed. If the provided {@link IImageDataSource} is currently being used this will be a no-op.
     * @param source an {@link IImageDataSource} from which an image can be retrieved
     * @param context the current {@link PatientContext}
     * @param failedToLoadImage a drawable to display in the case of a failure on an image load
     * @param placeholderImage a placeholder drawable to display while the image is loading
     * @param imageProcessor a pre-processor to apply to the image before it is displayed
     */
    public void setImage(@Nullable IImageDataSource source, @Nullable PatientContext context, @Nullable Drawable failedToLoadImage, @Nullable Drawable placeholderImage, @Nullable IImageProcessor imageProcessor){
        setImage(source, context, failedToLoadImage, placeholderImage, imageProcessor, true);
    }

    public void setImage(@Nullable IImageDataSource source, @Nullable PatientContext context, @Nullable Drawable failedToLoadImage, @Nullable Drawable placeholderImage, @Nullable IImageProcessor imageProcessor, boolean showLoadingIndicator){
        // Skips reloading when the old and new sources are both cacheable, some drawable is
        // already shown (placeholder, failure or loaded image) and matchesDataSource reports the
        // same image; a view with no drawable always reloads.
        if(_source != null && _source instanceof ICacheableImageDataSource && source instanceof ICacheableImageDataSource
                && _imageView.getDrawable() != null && ((ICacheableImageDataSource)_source).matchesDataSource(((ICacheableImageDataSource) source))) {
            return;
        }

        _imageView.setImageDrawable(placeholderImage);

        _source  = source;
        _failedToLoadImage = failedToLoadImage;
        _imageProcessor = imageProcessor;
        if(_source != null) {
            if(showLoadingIndicator) showLoadingIndicator();
            ImageLoader.loadImage(getContext(), _source, this, context);
        }
        else{
            // With a null source, _source is now null too, so the identity check in
            // onImageLoadFailed passes: the listener is notified and the failure drawable is
            // shown.
            onImageLoadFailed(source);
        }
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    private void hideLoadingIndicator() {
        _loadingIndicator.setVisibility(GONE);

    }

    private void setupView(){
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(lp);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(_imageView);

        _loadingIndicator.setLayoutParams(lp);
        _loadingIndicator.setIndeterminate(true);
        addView(_loadingIndicator);
        // Stays hidden until a load is started with showLoadingIndicator true.
        _loadingIndicator.setVisibility(INVISIBLE);
    }

    private void showLoadingIndicator() {
        _loadingIndicator.setVisibility(VISIBLE);
    }

    private void updateLayout() {
        if(_maxWidthPx > 0) {
            Drawable t = _imageView.getDrawable();
            if(t != null){
                // For a 400 by 200 drawable the ratio is 2.0, so a max width of 300 gives a height
                // of 150; a ratio that is not positive leaves the layout unchanged.
                float aspectRatio = (float)t.getIntrinsicWidth() / (float)t.getIntrinsicHeight();

                if(aspectRatio > 0) {
                    float height = (float)_maxWidthPx / aspectRatio;
                    _imageView.setLayoutParams(new LayoutParams(_maxWidthPx, (int) height));
                }
            }
        }
    }

    public Drawable getDrawable(){
        return _imageView.getDrawable();
    }

    /**
     * Get the image from the image view.
     * @return the image being displayed.
     */
    @Nullable
    public Drawable getImage(){
        return _imageView.getDrawable();
    }

    @Override
    public void onImageLoadFailed(@NonNull IImageDataSource source) {
        if(_source != source) return;
        if(_loadingListener != null){
            _loadingListener.onFailedToLoadImage();
        }
        hideLoadingIndicator();
        _imageView.setImageDrawable(_failedToLoadImage);
    }

    @Override
    public void onImageLoaded(@NonNull BitmapDrawable image, @Nullable IImageDataSource source) {
        if(_source != source) return;
        hideLoadingIndicator();
        if(_imageProcessor != null){
            // The processed result, not the delivered drawable, is what gets displayed and
            // measured by updateLayout.
            _imageView.setImageDrawable(_imageProcessor.processImage((BitmapDrawable) image.getConstantState().newDrawable().mutate()));
        }
        else {
            _imageView.setImageDrawable(image);
        }
        _imageLoaded = true;
        updateLayout();
    }

    /**
     * Set up a listener to be notified with load status updates
     */
    public void setLoadingListener(IImageLoadingListener listener) {
       _loadingListener = listener;
    }

    /**
     * Applied at once only after a successful load; otherwise the width is stored and
     * onImageLoaded applies it.
     */
    public void setMaxWidth(int maxWidthPx) {
        _maxWidthPx = maxWidthPx;
        if(_imageLoaded){
            updateLayout();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        _imageView.setScaleType(scaleType);
    }
}
