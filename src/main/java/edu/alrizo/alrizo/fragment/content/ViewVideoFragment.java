/*
 * Plays one video whose URL, name and transcript HTML arrive as fragment arguments, and acts as
 * the listener for its VideoView. Each newly inflated view is given the listener, URL and
 * info-button state. The fragment forwards configuration changes to the player and pauses playback
 * in onPause. The info button opens the transcript in WebViewDataActivity. Playback events are
 * sent to analytics with the video name, duration and elapsed time.
 */
package edu.alrizo.alrizo.fragment.content;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.common.WebViewDataActivity;
import edu.alrizo.alrizo.control.VideoView;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.utility.TealiumHelper;

import java.util.HashMap;
import java.util.Map;

public class ViewVideoFragment extends BaseFragment<MobileResponse<?>> implements VideoView.VideoViewListener {
    /**
     * Defaults to empty strings, so a missing argument leaves empty text rather than null.
     */
    public String videoName = "";
    protected String videoUrl = "";
    protected VideoView videoView;

    public String accessibilityHtml = "";

    @Override
    public void closeButtonPressed() {
        // Closing the player finishes the whole host activity.
        getActivity().finish();
    }

    @Override
    public String getAnalyticsPage() {
        return "video";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_content_video);
    }

    @Override
    public void infoButtonPress() {
        // Does nothing when no transcript was supplied; the button is hidden in that case anyway.
        if (!accessibilityHtml.isEmpty()) {
            Intent dataIntent = new Intent(getActivity(), WebViewDataActivity.class);
            dataIntent.putExtra("TITLE", getString(R.string.transcript_title));
            dataIntent.putExtra("DATA_STRING", accessibilityHtml);
            dataIntent.putExtra("DATA_MIME_TYPE", "text/html");
            // This extra carries the device's isTablet flag.
            dataIntent.putExtra("SCREEN_ORIENTATION", getResources().getBoolean(R.bool.isTablet));
            dataIntent.putExtra("ZOOM_SUPPORTED", false);
            startActivity(dataIntent);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        // The player handles the new configuration before the superclass does.
        this.videoView.onConfigurationChanged(config);
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The current value serves as the default, so absent keys keep the initial empty
            // strings.
            this.videoUrl = arguments.getString("VIDEO_URL", this.videoUrl);
            this.videoName = arguments.getString("VIDEO_NAME", this.videoName);
            this.accessibilityHtml = arguments.getString("ACCESSIBILITY_HTML", this.accessibilityHtml);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_view_video, container, false);
        // videoView is bound to each newly inflated view, so a later onCreateView replaces the
        // previous instance.
        VideoView inflatedVideoView = view.findViewById(R.id.fragment_content_view_video_video_custom_video_view);
        if (this.videoView != inflatedVideoView) {
            this.videoView = inflatedVideoView;
            this.videoView.setVideoViewListener(this);
            // Listener, URL and info-button state are applied only when the view differs from the
            // one already held.
            this.videoView.setVideoUrl(this.videoUrl);

            // Show info button if we loaded HTML for accessibility
            this.videoView.showInfoButton(this.accessibilityHtml != null && !this.accessibilityHtml.isEmpty());
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against onPause arriving before any view has been inflated.
        if (this.videoView != null) {
            // If the activity is backgrounded, the video should be paused
            this.videoView.pause();
        }
    }

    @Override
    public void trackEvent(int totalTime, int currentTime, String action) {
        // Builds the event payload; all values must be strings, so the numbers are concatenated to
        // text.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("event", getTrackingString(R.string.event_video));
        dataMap.put("event_type", action);
        dataMap.put("event_detail", this.videoName);
        // For example, a totalTime of 120 is sent as the string "120".
        dataMap.put("video_duration", "" + totalTime);
        dataMap.put("video_time_elapsed", "" + currentTime);
        TealiumHelper.trackEvent(getTrackingData(getTrackingString(R.string.screen_name_content_video), dataMap));
    }
}
