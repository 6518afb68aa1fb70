/*
 * Plays a local video file named in the launch intent and can offer to save it to the device.
 * createIntent puts the path and the optional download, patient-document and id extras on the
 * intent, and onCreate reads them back to set up the VideoView, the title and the file bytes. The
 * video container's bottom margin is kept equal to the visible height of the inherited app bar,
 * first by a one-shot pre-draw listener and then on each offset change. onPause and onResume keep
 * the playback position across pauses through savedPosition.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.File;
import java.io.IOException;

public class VideoPlayerActivity extends MediaDownloadActivity {


    /**
     * Static accessor for the inherited app bar, so the anonymous pre-draw listener in onCreate
     * can read it.
     */
    public static AppBarLayout getAppBarLayout(VideoPlayerActivity videoPlayerActivity) {
        return videoPlayerActivity.appBarLayout;
    }


    /**
     * Intent extra keys written by createIntent and read back in onCreate; both sides must use the
     * same constants.
     */
    private static final String KEYVIDEOPATH = "keyvideopath";

    private static final String KEYALLOWDOWNLOAD = "keyallowdownload";
    private static final String KEYISPATIENTDOCUMENT = "keyispatientdocument";

    private static final String KEYDCSID = "keydcsid";
    /**
     * Builds an intent used to launch this view in the default video activity
     *
     * @param context   The context
     * @param videoPath The path of the video file
     */

    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);

        intent.putExtra(KEYVIDEOPATH, videoPath);
        return intent;
    }

    /**
     * Adds to the intent from the path-only overload; extras left off there default to false or
     * null when onCreate reads them.
     */
    public static Intent createIntent(Context context, String videoPath, boolean allowDownload, boolean isPatientDocumentAttachment, String dcsid) {
        Intent intent = createIntent(context, videoPath);
        intent.putExtra(KEYALLOWDOWNLOAD, allowDownload);
        intent.putExtra(KEYISPATIENTDOCUMENT, isPatientDocumentAttachment);
        intent.putExtra(KEYDCSID, dcsid);
        return intent;
    }

    private VideoView videoView;
    private String videoPath;
    /**
     * Playback position in milliseconds taken in onPause; zero means there is nothing to restore.
     */
    private int savedPosition;
    private boolean allowDownload;

    private boolean isPatientDocument;
    private String dcsId;
    private FrameLayout videoContainer;

    public static FrameLayout getVideoContainer(VideoPlayerActivity videoPlayerActivity) {
        return videoPlayerActivity.videoContainer;
    }

    public static AppBarLayout getLayoutAppBar(VideoPlayerActivity videoPlayerActivity) {
        return videoPlayerActivity.appBarLayout;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_video_player;
    }

    public void saveVideo() {
        // Splits the path into a base name and an extension: for "/videos/clip.mp4" the slash is
        // at 7 and the dot at 12, giving name "clip" and extension "mp4".
        int startFileNameIndex = videoPath.lastIndexOf("/");
        int startExtensionIndex = videoPath.lastIndexOf('.');

        // With no slash the name starts at index 0; otherwise it starts just past the slash.
        if (startFileNameIndex < 0) {
            startFileNameIndex = 0;
        } else {
            startFileNameIndex++;
        }

        String name = videoPath.substring(startFileNameIndex, startExtensionIndex);
        String extension = videoPath.substring(startExtensionIndex + 1);
        DeviceUtil.FileSaveCallback callback = new DeviceUtil.FileSaveCallback() {
            @Override
            public void onSuccess() {
                onDownloadComplete();
            }

            @Override
            public void onFailure() {
                ToastUtil.makeErrorText(VideoPlayerActivity.this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoClicked() {

            }
        };

        DeviceUtil.saveLocalFile(this, name, extension, new File(videoPath), callback);
    }

    /**
     * Reports the download only for patient-document attachments, using the id passed in the
     * intent.
     */
    public void onDownloadComplete() {
        if (isPatientDocument) {
            TextViewUtil.onPatientDocumentDownloaded(dcsId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoView = (VideoView) findViewById(R.id.wp_video_view);
        videoContainer = (FrameLayout) findViewById(R.id.wp_video_view_container);
        videoContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true here lets the frame draw while the listener stays registered, so
                // it runs again on the next pre-draw until the app bar exists.
                if (getAppBarLayout(VideoPlayerActivity.this) == null) {
                    return true;
                }
                // Removing the listener before changing the margin makes this adjustment happen
                // only once; later changes come through onOffsetChanged.
                getVideoContainer(VideoPlayerActivity.this).getViewTreeObserver().removeOnPreDrawListener(this);
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getVideoContainer(VideoPlayerActivity.this).getLayoutParams();
                // Toolbar margin is set to match LayoutAppbars height
                params.setMargins(0, 0, 0, getLayoutAppBar(VideoPlayerActivity.this).getMeasuredHeight());

                getVideoContainer(VideoPlayerActivity.this).requestLayout();
                return true;
            }
        });

        videoPath = getIntent().getStringExtra(KEYVIDEOPATH);
        allowDownload = getIntent().getBooleanExtra(KEYALLOWDOWNLOAD, false);
        isPatientDocument = getIntent().getBooleanExtra(KEYISPATIENTDOCUMENT, false);
        dcsId = getIntent().getStringExtra(KEYDCSID);
        File file = new File(videoPath);
        try {
            // fileData is an inherited field; the VideoView below still plays from the path even
            // if this read fails.
            fileData = DeviceUtil.readFileBytes(file);
        } catch (IOException e) {
            // The file data is left unset if the file cannot be read.
        }

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(file.getAbsolutePath());
        videoView.requestFocus();
        videoView.start();
        // A fresh start has no position to restore.
        savedPosition = 0;

        // For "/videos/clip.mp4" this gives "/clip.mp4", and the next line trims it to "clip".
        String title = videoPath.substring(videoPath.lastIndexOf("/"));

        // The title of the videoPath is everything from the last "/" to the final '.' stripped of these
        // first and last characters
        setTitle(title.substring(1, title.lastIndexOf('.')));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (allowDownload) {
            // Inflates the save item only once, even if the menu is built again.
            if (menu.findItem(R.id.wp_menu_save) == null) {
                getMenuInflater().inflate(R.menu.wp_save_option, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offsetChanged) {
        super.onOffsetChanged(appBarLayout, offsetChanged);
        if (videoContainer != null && appBarLayout != null) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
            // The offset is zero or negative as the bar collapses, so a 168-pixel bar moved by -56
            // leaves a 112-pixel bottom margin.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + offsetChanged);
            videoContainer.requestLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.wp_menu_save) {
            saveVideo();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks only when a nonzero position was saved, then clears it so a later resume without a
        // pause does not seek back again.
        if (videoView != null && savedPosition != 0) {
            videoView.seekTo(savedPosition);
            savedPosition = 0;
        }
    }
}
