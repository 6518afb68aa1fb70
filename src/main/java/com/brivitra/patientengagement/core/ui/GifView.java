package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * GifView is a View that can take a raw resource from the app's raw assets and playback
 * that GIF resource as long as it supports the Android Movie API.
 *
 */
public class GifView extends View
{

    /**
     * exists to load one gif movie in a background thread.
     */
    public static class GifLoadingTask extends AsyncTask<InputStream, Void, Movie>
    {
        private WeakReference<GifView> _gifViewReference;
        private int _loadingGifResourceId;

        /**
         * decode GIF in background.
         * @param inputStreams will be a single item length array
         * @return all the known frames and loading configuration of the GIF as a Movie object
         */
        @Override
        public Movie doInBackground(InputStream... inputStreams)
        {
            // Movie.decodeStream returns null when the data cannot be decoded; that null is still
            // stored by onPostExecute, so playGifResource will neither reload it nor play it.
            Movie movie = Movie.decodeStream(inputStreams[0]);
            // Closes the stream and clears the array's only reference to it once decoding is done.
            try { inputStreams[0].close(); } catch (IOException e) { }
            inputStreams[0] = null;
            return movie;
        }

        @Override
        public void onPostExecute(Movie movie)
        {
            super.onPostExecute(movie);

            // The task holds the view weakly so a long decode cannot keep a detached view alive; a
            // cleared reference means the result is dropped.
            GifView gifView = _gifViewReference.get();
            if (gifView == null)
            {
                // view must have been destroyed before task finished.
                return;
            }

            // Stores the result before removing the in-flight entry, so the id is never missing
            // from both maps and loadGifResource cannot start a second decode for it.
            gifView.loadedGifMovies.put(_loadingGifResourceId, movie);
            gifView.loadingGifMovies.remove(_loadingGifResourceId);

            // Plays only if this id is still the one last requested; a preload, or a request
            // replaced while decoding, stays cached without being drawn.
            if (gifView.getGifToPlayResourceId() == _loadingGifResourceId)
            {
                gifView.startPlayingMovie(movie);
            }
        }

        public GifLoadingTask(GifView gifView, int gifToloadResourceId)
        {
            _gifViewReference = new WeakReference<>(gifView);
            _loadingGifResourceId = gifToloadResourceId;
        }
    }

    /**
     * Causes the GIF to loop infinitely
     */
    public static final int REPEAT_LOOP = -1;

    private Movie _gifMovieBeingPlayed;
    private int _gifToPlayResourceId;

    private int _repeatCount;
    private long _startTime;

    /**
     * Determines how the Gif should be vertically aligned within the GifView.
     * false -> align to the top of the visible region
     * true -> align to the bottom of the visible region
     */
    public boolean alignBottom = false;

    private Map<Integer, Movie> loadedGifMovies = new HashMap<>();
    private Map<Integer, GifLoadingTask> loadingGifMovies = new HashMap<>();


    public GifView(Context context)
    {
        super(context);
        setup();
    }

    public GifView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public GifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup()
    {
        // Software layer, because Movie.draw is rendered onto a software canvas here.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void startPlayingMovie(Movie movieToPlay)
    {
        _gifMovieBeingPlayed = movieToPlay;
        // Records the start time, so the first frame drawn is frame time zero.
        _startTime = android.os.SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * @return the resource id of the GIF that is to be set to play if it's loaded.
     */
    public int getGifToPlayResourceId() { return _gifToPlayResourceId; }

    /**
     * Method should not be called by code outside of GifView.
     * Updates the view to draw a new frame of the GIF Movie
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_gifMovieBeingPlayed != null)
        {
            float gifActualHeight = _gifMovieBeingPlayed.height();
            float gifActualWidth = _gifMovieBeingPlayed.width();
            // Uniform fit: the smaller ratio keeps the whole GIF inside the canvas. For example, a
            // 100x50 GIF on a 300x300 canvas uses ratio min(3, 6) = 3.
            float scaleRatioWidth = canvas.getWidth() / gifActualWidth;
            float scaleRatioHeight = canvas.getHeight() / gifActualHeight;
            float scaleRatio = Math.min(scaleRatioHeight, scaleRatioWidth);

            canvas.save();
            canvas.scale(scaleRatio, scaleRatio);

            // Centers the GIF horizontally. With the 100x50 GIF above, (300 - 300) / 2 = 0. Note
            // that draw coordinates are interpreted after scaling.
            float xMovieLeft = ((canvas.getWidth() - gifActualWidth * scaleRatio) / 2) / scaleRatio;
            if (xMovieLeft < 0)
            {
                xMovieLeft = 0;
            }

            if (alignBottom)
            {
                float yMovieTop = (canvas.getHeight() - gifActualHeight * scaleRatio) / scaleRatio;
                if (yMovieTop < 0)
                {
                    yMovieTop = 0;
                }
                _gifMovieBeingPlayed.setTime(getCurrentGifTime());
                _gifMovieBeingPlayed.draw(canvas, xMovieLeft, yMovieTop);
            }
            else
            {
                _gifMovieBeingPlayed.setTime(getCurrentGifTime());
                _gifMovieBeingPlayed.draw(canvas, xMovieLeft, 0);
            }

            // Restores the state saved before scaling.
            canvas.restore();
            // Invalidating every frame keeps the animation running for as long as a movie is set,
            // even while it holds its last frame.
            invalidate();
        }
    }

    /**
     * Requests the GifView to load and play a specific GIF resource from the app's raw assets.
     * Call this method before the GifView becomes visible. This will cause the GifView to draw the first
     * frame of the GIF in the onDraw method after the resource `gifResourceId` loads.
     * @param gifResourceId A raw resource id to a GIF in the app's raw assets
     * @param repeatCount Number of times GIF should repeat loop. GifView.REPEAT_LOOP to loop infinitely, repeats exactly one more time for a value of `1`
     */
    public void playGifResource(int gifResourceId, int repeatCount)
    {
        _gifToPlayResourceId = gifResourceId;
        _repeatCount = repeatCount;
        // A key that is present with a null value is a finished decode that failed, so nothing is
        // played and nothing is reloaded.
        if (!loadedGifMovies.containsKey(gifResourceId))
        {
            loadGifResource(gifResourceId);
        }
        else
        {
            if (loadedGifMovies.get(gifResourceId) != null)
            {
                startPlayingMovie(loadedGifMovies.get(gifResourceId));
            }
        }
    }

    /**
     * Restarts the GIF while repeats remain; otherwise holds it on its last frame.
     * @return The time within the current GIF loop to draw.
     */
    private int getCurrentGifTime()
    {
        long now = android.os.SystemClock.uptimeMillis();
        long totalGifTime = now - _startTime;
        // Once the elapsed time passes the duration, one repeat is used up and the clock restarts.
        // For example, with a duration of 1000 ms and 1200 ms elapsed, frame 200 is drawn and the
        // start time is reset to now.
        if (totalGifTime >= _gifMovieBeingPlayed.duration())
        {
            // REPEAT_LOOP (-1) never counts down; a count of 0 holds on the last frame.
            if (_repeatCount > 0 || _repeatCount == REPEAT_LOOP)
            {
                if (_repeatCount != REPEAT_LOOP)
                {
                    _repeatCount--;
                }
                totalGifTime -= _gifMovieBeingPlayed.duration();
                _startTime = android.os.SystemClock.uptimeMillis();
            }
            else
            {
                return _gifMovieBeingPlayed.duration();
            }
        }
        return (int) totalGifTime;
    }

    private void loadGifResource(int gifResourceId)
    {
        // Id 0 is skipped, and an id already being decoded is not queued twice. A decode that has
        // already finished is not checked here, so preloading re-decodes it.
        if (gifResourceId == 0 || loadingGifMovies.containsKey(gifResourceId))
        {
            // resource is already loading.
            return;
        }

        InputStream[] inputStreamToLoad = new InputStream[1];
        inputStreamToLoad[0] = this.getResources().openRawResource(gifResourceId);
        GifLoadingTask gifLoadingTask = new GifLoadingTask(this, gifResourceId);
        // The task is registered before it runs, so a repeated request made while it is in flight
        // is ignored.
        loadingGifMovies.put(gifResourceId, gifLoadingTask);
        // Uses the thread pool so several preloads can decode in parallel instead of waiting in
        // the serial queue.
        gifLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputStreamToLoad);
    }

    /**
     * Request the gif resources on a background thread to be decoded and loaded into memory.
     * This should only be called if your app would like to create the memory overhead needed to keep a GIF in memory in order to play it quickly.
     * @param resourceIds array of raw resource ids.
     */
    public void preloadGifResources(int[] resourceIds)
    {
        for (int resouceId : resourceIds)
        {
            loadGifResource(resouceId);
        }
    }

    /**
     * Call to notify the view to mark memory it is currently managing for release.
     */
    public void release()
    {
        if (loadingGifMovies != null)
        {
            for (Integer key : loadingGifMovies.keySet())
            {
                GifLoadingTask currentTask = loadingGifMovies.get(key);
                if (currentTask != null)
                {
                    currentTask.cancel(true);
                }
                currentTask = null;
                // Puts a null value back for an existing key while iterating over the key set.
                // This is a value change, not a structural change to the map.
                loadingGifMovies.put(key, currentTask);
            }
            // After release both maps are null, so any later play or preload call on this view
            // throws.
            loadingGifMovies = null;
        }
        _gifMovieBeingPlayed = null;
        loadedGifMovies = null;
    }
}
