package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads feature images and reports when all of them have finished loading.
 */
public class ImageLoadTracker {

    /**
     * onAllLoaded fires once per batch. isCancelled is checked on every completion, and while it
     * returns true completions are not counted.
     */
    public interface ImageLoadCallback {
        void onAllLoaded();

        boolean isCancelled();
    }

    /**
     * Stores the loaded bitmap on the feature and counts every finished load,
     * whether it succeeded or failed.
     */
    private final IImageLoaderListener imageListener = new IImageLoaderListener() {
        @Override
        public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource source) {
            // Any load, failed or not, counts as one step toward completion.
            if (source instanceof CustomFeature) {
                CustomFeature feature = (CustomFeature) source;
                feature.setIconBitmap(bitmapDrawable.getBitmap());
                if (feature.getFeatureType() == CustomFeature.WPFeatureType.STANDARD) {
                    feature.getActivityType().putWebIcon(bitmapDrawable.getBitmap());
                }
            }
            onTrackerStep(ImageLoadTracker.this);
        }

        @Override
        public void onImageLoadFailed(IImageDataSource source) {
            onTrackerStep(ImageLoadTracker.this);
        }
    };

    /**
     * pendingCount is set on the calling thread before loads start. completedCount is atomic and
     * is only advanced inside the synchronized check.
     */
    private int pendingCount = 0;
    private final AtomicInteger completedCount = new AtomicInteger(0);
    private final ImageLoadCallback callback;

    public ImageLoadTracker(ImageLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Tells the tracker that an image (or failed image) has come through the channel and
     * checks if we are totally done loading images.
     */
    public static void onTrackerStep(ImageLoadTracker tracker) {
        tracker.checkCompletion();
    }

    /**
     * Triggers image loading for the provided features
     * @param context a context
     * @param features the list of features that needs images loaded
     */
    public void loadImages(Context context, ArrayList<CustomFeature> features) {
        // An empty, null or context-less request still reports completion right away, so callers
        // always get a callback.
        if (features == null || features.isEmpty() || context == null) {
            pendingCount = 0;
            callback.onAllLoaded();
            return;   // Nothing to load
        }

        // The count must be set before any load starts; a listener that runs synchronously would
        // otherwise see a pending count of 0 and stop early.
        completedCount.set(0);
        pendingCount = features.size();
        for (CustomFeature f : features) {
            ImageLoader.loadImage(context, f, imageListener);
        }
    }

    private synchronized void checkCompletion() {
        // After a reset pendingCount is 0, so late or extra callbacks are ignored here.
        if (isComplete()) {
            return;
        }
        // A cancelled callback blocks the increment through short-circuiting, so the counter stops
        // at the loads seen before cancellation.
        if (callback != null && !callback.isCancelled() &&
                completedCount.incrementAndGet() >= pendingCount) {
            // Reset counters
            resetCounts();
            callback.onAllLoaded();
        }
    }

    /**
     * Checks if we are all done loading images
     * @return true if there is no outstanding images, otherwise false
     */
    public boolean isComplete() {
        return pendingCount == 0 || completedCount.get() >= pendingCount;
    }

    private void resetCounts() {
        pendingCount = 0;
        completedCount.set(0);
    }
}
