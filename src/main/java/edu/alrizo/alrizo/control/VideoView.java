/*
 * Custom video player widget that inflates a layout of texture view, buttons, seek bar and time
 * labels, and drives a MediaPlayer through them. Playback can start only once the TextureView's
 * surface is available: onSurfaceTextureAvailable builds the player, wires its prepared,
 * completion and error callbacks and prepares the URL asynchronously, and onPrepared starts
 * playback and a handler tick that redraws the seek bar and times about once a second. Controls
 * fade in on a tap and fade out after a delay unless accessibility is on. Analytics events reach
 * the listener only after preparation, and destroying the surface releases player and surface.
 */
package edu.alrizo.alrizo.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alrizo.patient.R;

import edu.alrizo.library.utility.Log;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class VideoView extends ConstraintLayout implements TextureView.SurfaceTextureListener {
    // Constants
    public static final String TAG = VideoView.class.getName();
    /**
     * Length of both the fade-in and fade-out animations; also reused as the hide delay after the
     * user starts playback.
     */
    public static final int FADE_DURATION_MS = 600;
    /**
     * Code of the self-rescheduling progress tick; the handler ignores any other message code.
     */
    public static final int MSG_PROGRESS = 1;
    /**
     * Wait after a fade-in ends before the controls fade out again.
     */
    public static final int CONTROLS_HIDE_DELAY_MS = 3000;

    // Properties
    public String videoUrl;
    /**
     * Set in onPrepared and cleared for each new or destroyed surface; it gates tracked events,
     * completion handling and the play/pause button's fade-in target alpha.
     */
    public boolean prepared = false;
    /**
     * True while the user drags the seek bar, so updateProgress does not move the thumb and the
     * tick does not reschedule.
     */
    public boolean userSeeking = false;
    public VideoViewListener listener;
    public OnVideoPreparedListener videoPreparedListener;
    public int seekSeconds = 0;
    /**
     * Whole seconds truncated from milliseconds by setSeconds, sent to the listener with every
     * tracked event.
     */
    public int currentSeconds = 0;
    public int durationSeconds = 0;
    /**
     * Both flags are read once in the constructor; when either is true the controls stay fully
     * visible instead of fading after play.
     */
    public boolean accessibilityEnabled;
    public boolean touchExplorationEnabled;

    /**
     * Null until the surface becomes available and again after it is destroyed.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture; kept so a retry can reattach it after reset, and
     * released together with the player.
     */
    public Surface surface;

    public final ConstraintLayout videoViewLayout;
    public final ConstraintLayout controlsLayout;
    public final ImageButton infoButton;
    public final ImageButton playPauseButton;
    public final ImageButton closeButton;
    public final TextView currentTimeText;
    public final TextView durationTimeText;
    public final AppCompatSeekBar seekBar;
    public final ProgressBar progressSpinner;
    public final Button retryButton;

    // Formatter vars
    public StringBuilder formatBuilder;
    /**
     * Writes into formatBuilder, which formatTime clears before each use, so one formatter serves
     * every label update.
     */
    public Formatter formatter;

    // Handler for progress display
    @SuppressLint("AndroidLintHandlerLeak")
    public final Handler progressHandler = new Handler() {
        // Bound to the looper of the thread that constructs the view, so ticks and UI updates run
        // on that thread.
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what != MSG_PROGRESS) {
                return;
            }
            // The next tick lands on the next whole second of playback: at 12,345 ms the delay is
            // 1000 - 345 = 655 ms. Ticking stops while seeking, when paused, or without a player.
            final int pos = updateProgress();
            if (!userSeeking && mediaPlayer != null && mediaPlayer.isPlaying()) {
                sendMessageDelayed(obtainMessage(MSG_PROGRESS), 1000 - (pos % 1000));
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, looks up each child, tints spinner and seek bar, and wires the
     * listeners; accessibility state is sampled only here.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views directly as children of this ConstraintLayout.
        layoutInflater.inflate(R.layout.video_view, this, true);

        this.videoViewLayout = this.findViewById(R.id.video_view_layout);
        this.controlsLayout = this.findViewById(R.id.video_controls_layout);

        TextureView surface = this.findViewById(R.id.video_texture_view);
        this.closeButton = this.findViewById(R.id.close_button);
        this.infoButton = this.findViewById(R.id.info_button);
        this.playPauseButton = this.findViewById(R.id.play_or_pause_button);
        this.currentTimeText = this.findViewById(R.id.current_time_text_view);
        this.durationTimeText = this.findViewById(R.id.duration_time_text_view);
        this.seekBar = this.findViewById(R.id.seek_bar);
        this.progressSpinner = this.findViewById(R.id.video_view_progress_spinner);
        this.retryButton = this.findViewById(R.id.video_view_error_retry_button);

        // Set colors
        this.progressSpinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);

        Drawable progressDrawable = this.seekBar.getProgressDrawable();
        progressDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        Drawable thumb = this.seekBar.getThumb();
        // SRC_IN paints the thumb solid white inside its own shape.
        thumb.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        // The player is created only when the TextureView reports its surface through this
        // listener.
        surface.setSurfaceTextureListener(this);
        this.videoViewLayout.setOnClickListener(this::onVideoLayoutClick);
        this.closeButton.setOnClickListener(this::onCloseClick);
        this.infoButton.setOnClickListener(this::onInfoClick);

        // Handle hiding controls
        if (context != null) {
            // If the service is unavailable both flags keep their default of false.
            AccessibilityManager manager = ((AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE));
            if (manager != null) {
                this.accessibilityEnabled = manager.isEnabled();
                this.touchExplorationEnabled = manager.isTouchExplorationEnabled();
            }
        }

        // With accessibility on, the controls are made fully opaque at once; the fade-in requested
        // next has no effect yet because mediaPlayer is still null here.
        if (this.accessibilityEnabled || this.touchExplorationEnabled) {
            this.controlsLayout.setAlpha(1.0f);
            this.showControls();
        }

        this.playPauseButton.setOnClickListener(this::onPlayPauseClick);
        this.retryButton.setOnClickListener(this::onRetryClick);

        // On seek, perform calculations to get that position
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
                // Runs for every progress change, including those made by updateProgress, so
                // percentage milestones fire during plain playback as well as on drags.
                trackEventVideoPlayed(progress);
                if (fromUser) {
                    // Progress is in thousandths of the duration; the long cast prevents int
                    // overflow, e.g. a 3,000,000 ms video at progress 800 gives 3,000,000 * 800 /
                    // 1000 = 2,400,000 ms.
                    final long newPosition = (long)mediaPlayer.getDuration() * progress / 1000L;
                    mediaPlayer.seekTo((int)newPosition);
                    if (currentTimeText != null) {
                        currentTimeText.setText(formatTime((int)newPosition));
                        // Keeps currentSeconds in step with the seek so the next tracked event
                        // reports the new position.
                        setSeconds((int)newPosition, true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar bar) {
                userSeeking = true;
                // Stops the tick so it cannot move the thumb under the user's finger.
                progressHandler.removeMessages(MSG_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar bar) {
                userSeeking = false;
                // Redraws labels at the released position and restarts the tick, which reschedules
                // itself only if the player is playing.
                updateProgress();
                progressHandler.sendEmptyMessage(MSG_PROGRESS);
            }
        });

        //Format builder for formatting elapsed timestamp
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public final void showControls() {
        // Posts the fade-in to run after the current work on this thread's looper rather than
        // inline.
        new Handler().postDelayed(this::fadeInControls, 0);
    }
    public final void hideControlsDelayed(final int durationMilliseconds) {
        // Each call posts its own delayed fade-out; a later call does not cancel an earlier one.
        new Handler().postDelayed(this::fadeOutControls, durationMilliseconds);
    }

    /**
     * Integer division truncates, e.g. 5,999 ms becomes 5 seconds.
     */
    public final void setSeconds(final int milliseconds, boolean isCurrent) {
        final int totalSeconds = milliseconds / 1000;

        if (isCurrent) {
            this.currentSeconds = totalSeconds;
        } else {
            this.durationSeconds = totalSeconds;
        }
    }

    /**
     * The play/pause button fades to full only once the video is prepared, otherwise to
     * transparent. The attached listener then queues fadeOutControls after CONTROLS_HIDE_DELAY_MS,
     * which closes the tap-show-hide cycle.
     */
    public final void fadeInControls() {
        // Animate the fade in to show the controls
        if (this.mediaPlayer != null) {
            ObjectAnimator fadeControlsAnimation = ObjectAnimator.ofFloat(this.controlsLayout, "alpha", 1.0f);
            ObjectAnimator playPauseAnimation = ObjectAnimator.ofFloat(this.playPauseButton, "alpha", !this.prepared ? 0f : 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new HideControlsAnimatorListener(this));
            animatorSet.setDuration(FADE_DURATION_MS);
            animatorSet.playTogether(fadeControlsAnimation, playPauseAnimation);
            animatorSet.start();
        }
    }

    /**
     * Runs only while playing, so paused or finished video keeps its controls; the layout dims to
     * 0.2 rather than vanishing, while the play/pause button becomes fully transparent.
     */
    public final void fadeOutControls() {
        // Animate the fade out to hide the controls
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            ObjectAnimator fadeControlsAnimation = ObjectAnimator.ofFloat(this.controlsLayout, "alpha", 0.2f);
            ObjectAnimator playPauseAnimation = ObjectAnimator.ofFloat(this.playPauseButton, "alpha", 0.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(FADE_DURATION_MS);
            animatorSet.playTogether(fadeControlsAnimation, playPauseAnimation);
            animatorSet.start();
        }
    }

    private void onVideoLayoutClick(final View view) {
        this.showControls();
    }
    private void onCloseClick(final View view) {
        if (this.listener != null) {
            this.listener.closeButtonPressed();
        }
    }
    private void onInfoClick(final View view) {
        if (this.listener != null) {
            this.listener.infoButtonPress();
        }
    }
    public final void onPlayPauseClick(final View view) {
        // Casting alpha to int truncates, so this branch runs only at alpha 1.0; during any
        // partial fade the tap is forwarded to the layout, which shows the controls instead of
        // toggling playback.
        if ((int)this.playPauseButton.getAlpha() > 0) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.updatePlayPauseIcon();
                this.progressHandler.removeMessages(MSG_PROGRESS);
                this.trackEvent(this.getContext().getString(R.string.event_type_video_pause));
            } else {
                this.mediaPlayer.start();
                this.progressHandler.sendEmptyMessage(MSG_PROGRESS);
                this.updatePlayPauseIcon();

                // Fade the controls out again once playback has started
                if (!accessibilityEnabled && !touchExplorationEnabled) {
                    // The delay here is FADE_DURATION_MS, 600 ms, shorter than the 3000 ms used
                    // after a fade-in.
                    this.hideControlsDelayed(FADE_DURATION_MS);
                }
                this.trackEvent(this.getContext().getString(R.string.event_type_video_play));
            }
        } else {
            this.videoViewLayout.performClick();
        }
    }
    /**
     * Reuses the existing player after an error and does nothing when the surface, and so the
     * player, is gone; a failed restart brings the retry button back.
     */
    public final void onRetryClick(final View view) {
        if (this.mediaPlayer != null) {
            try {
                this.progressSpinner.setVisibility(View.VISIBLE);
                this.retryButton.setVisibility(View.GONE);
                // Runs again on the same player after an error, so the player is reset first to
                // accept another data source, and takes its surface again after the reset.
                this.mediaPlayer.reset();
                this.mediaPlayer.setSurface(this.surface);
                this.mediaPlayer.setDataSource(this.getContext(), Uri.parse(this.videoUrl));
                this.mediaPlayer.prepareAsync();
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
                this.progressSpinner.setVisibility(View.GONE);
                this.retryButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * prepared is set before any trackEvent call so these events reach the listener. With
     * accessibility on, icon, info, close and controls are shown outright since no tap-driven fade
     * will reveal them.
     */
    public final void onPrepared(final MediaPlayer player) {
        this.prepared = true;
        this.updateProgress();
        this.trackEvent(this.getContext().getString(R.string.event_type_video_loaded));
        this.progressSpinner.setVisibility(View.GONE);
        if (this.videoPreparedListener != null) {
            this.videoPreparedListener.onVideoPrepared();
        }
        player.start();
        this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.selector_icon_pause));
        this.progressHandler.sendEmptyMessage(MSG_PROGRESS);
        if (this.accessibilityEnabled || this.touchExplorationEnabled) {
            this.updatePlayPauseIcon();
            this.infoButton.setVisibility(VISIBLE);
            this.closeButton.setVisibility(VISIBLE);
            this.controlsLayout.setAlpha(1.0f);
        }
        this.trackEvent(this.getContext().getString(R.string.event_type_video_play));
    }
    /**
     * Rewinds to the start and shows the controls at full opacity; the player is no longer
     * playing, so the icon switches to play.
     */
    public final void onCompletion(final MediaPlayer player) {
        if (this.prepared) {
            this.mediaPlayer.seekTo(0);
            this.controlsLayout.setAlpha(1.0f);
            this.updatePlayPauseIcon();
            this.trackEvent(this.getContext().getString(R.string.event_type_video_complete));
        }
    }
    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion;
     * the zero-delay hide fades only if the player still reports playing.
     */
    public final boolean onError(final MediaPlayer player, final int what, final int extra) {
        this.hideControlsDelayed(0);
        this.progressSpinner.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.VISIBLE);
        this.trackEvent(this.getContext().getString(R.string.event_type_video_error));
        return true;
    }
    /**
     * Returns the position in ms, or 0 with no player or while the user drags; a zero or negative
     * duration leaves the bar unchanged.
     */
    public final int updateProgress() {
        if (this.mediaPlayer == null || this.userSeeking) {
            return 0;
        }
        final int position = this.mediaPlayer.getCurrentPosition();
        final int duration = this.mediaPlayer.getDuration();
        if (this.seekBar != null) {
            if (duration > 0) {
                // Per-mille of duration, e.g. 30,000 of 120,000 ms gives 250; the long multiply
                // keeps 1000 * position from overflowing int past about 35 minutes.
                final long pos = 1000L * position / duration;
                seekBar.setProgress((int)pos);
            }
        }
        if (this.durationTimeText != null) {
            this.durationTimeText.setText(this.formatTime(duration));
            this.setSeconds(duration, false);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(this.formatTime(position));
            this.setSeconds(position, true);
        }
        return position;
    }
    /**
     * Always restores the button to full alpha, which also lets onPlayPauseClick toggle playback
     * again.
     */
    public final void updatePlayPauseIcon() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.selector_icon_pause));
            } else {
                this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.selector_icon_play));
            }
            this.playPauseButton.setAlpha(1.0f);
        }
    }
    /**
     * Hours appear unpadded and only when non-zero: 3,725,000 ms gives 1:02:05 and 65,000 ms gives
     * 01:05. The builder is cleared first because the formatter appends to it.
     */
    public final String formatTime(final int millisec) {
        int seconds = millisec / 1000;
        final int sec  = seconds % 60;
        final int min = (seconds / 60) % 60;
        final int hours = seconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, min, sec).toString();
        } else {
            return formatter.format("%02d:%02d", min, sec).toString();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // The wrapper is stored so a retry can reattach it and so it can be released when the
        // surface goes away.
        Surface mSurface = new Surface(surface);
        this.surface = mSurface;
        try {
            // Every new surface gets a fresh player, so readiness starts over.
            this.prepared = false;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setSurface(mSurface);
            // Listeners are attached before any data source is set, so a later retry also gets
            // its callbacks.
            this.mediaPlayer.setOnPreparedListener(this::onPrepared);
            this.mediaPlayer.setOnCompletionListener(this::onCompletion);
            this.mediaPlayer.setOnInfoListener((player, what, extra) -> false);
            this.mediaPlayer.setOnErrorListener(this::onError);
            // Without a URL the player stays idle until setVideoUrl supplies one.
            if (this.videoUrl != null) {
                this.progressSpinner.setVisibility(View.VISIBLE);
                this.mediaPlayer.setDataSource(this.getContext(), Uri.parse(this.videoUrl));
                this.mediaPlayer.prepareAsync();
            }
        } catch (IllegalArgumentException | IOException | IllegalStateException | SecurityException ex) {
            Log.d(TAG, ex.getMessage());
            // Setup failures share the error path, which hides the spinner and shows the retry
            // button.
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // The player is released with its surface; a new one is built when the surface returns.
        // Returning true lets the TextureView release the SurfaceTexture.
        this.progressHandler.removeMessages(MSG_PROGRESS);
        // Ticks are removed first so none can reach the released player.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        this.prepared = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

    }

    /**
     * Acts only while playing, so calling it when paused or before a player exists sends no pause
     * event.
     */
    public void pause() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.selector_icon_play));
            this.progressHandler.removeMessages(MSG_PROGRESS);
            this.trackEvent(this.getContext().getString(R.string.event_type_video_pause));
        }
    }

    /**
     * The URL is always stored so a surface that appears later can load it; an existing player is
     * loaded at once, and exceptions here are only logged.
     */
    public void setVideoUrl(final String videoUrl) {
        this.videoUrl = videoUrl;
        if (this.mediaPlayer != null) {
            try {
                this.progressSpinner.setVisibility(View.VISIBLE);
                this.mediaPlayer.setDataSource(this.getContext(), Uri.parse(this.videoUrl));
                this.mediaPlayer.prepareAsync();
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
        }
    }

    public void setVideoViewListener(final VideoViewListener listener) {
        this.listener = listener;
    }

    public void setVideoViewLoadedListener(final OnVideoPreparedListener listener) {
        this.videoPreparedListener = listener;
    }

    public void showInfoButton(final boolean show) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        this.infoButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    //region Video Event Tracking
    public boolean played25Reported = false;
    public boolean played50Reported = false;
    public boolean played75Reported = false;

    /**
     * Events are dropped while no listener is set or before the video is prepared.
     */
    public void trackEvent(String eventType) {
        if (this.listener != null && this.prepared) {
            this.listener.trackEvent(this.durationSeconds, this.currentSeconds, eventType);
        }
    }
    /**
     * Progress 260 gives 26.0 percent, reaching the 25% milestone. Only one milestone fires per
     * call, checked in order, so a jump from 0 to 800 reports 25% now and 50% and 75% on later
     * progress changes.
     */
    public void trackEventVideoPlayed(int progress) {
        // The seek bar's progress runs from 0 to 1000
        int maxProgressSeekbar = 1000;
        double progressPercentage = 100 * (progress / (float)maxProgressSeekbar);

        int whichPlayTiming = 0;
        if (progressPercentage >= 25 && !this.played25Reported) {
            whichPlayTiming = 25;
            this.played25Reported = true;
        } else if (progressPercentage >= 50 && !this.played50Reported) {
            whichPlayTiming = 50;
            this.played50Reported = true;
        } else if (progressPercentage >= 75 && !this.played75Reported) {
            whichPlayTiming = 75;
            this.played75Reported = true;
        }

        if (whichPlayTiming > 0) {
            // The text such as 50% fills the format argument of the event string resource.
            this.trackEvent(this.getContext().getString(R.string.event_type_video_perc_played, whichPlayTiming + "%"));
        }
    }
    //endregion

    public interface VideoViewListener {
        /**
         * Host callbacks: close and info taps, and tracked events with total and elapsed whole
         * seconds.
         */
        void closeButtonPressed();
        void infoButtonPress();
        void trackEvent(int durationSeconds, int elapsedSeconds, String eventType);
    }

    public interface OnVideoPreparedListener {
        /**
         * Called on each successful preparation, just before playback starts.
         */
        void onVideoPrepared();
    }
}
