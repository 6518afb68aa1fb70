package epic.mychart.android.library.customviews;

import android.os.Bundle;

import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Base of the screens that show a media file already on the device (a video, a photo) and may
 * save it: the file's bytes are kept in {@link #fileData}. The content is local, so it is always
 * available and there is no state to load or keep.
 */
public abstract class MediaDownloadActivity extends TitledMyChartActivity {

    /**
     * The bytes of the shown file, read when the screen opens; null when they could not be read.
     */
    protected byte[] fileData;

    @Override
    public void initialize() {
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onContentUnavailable() {
    }

    @Override
    public boolean isContentLoaded() {
        return true;
    }

    @Override
    public boolean isContentAvailable() {
        return true;
    }
}
