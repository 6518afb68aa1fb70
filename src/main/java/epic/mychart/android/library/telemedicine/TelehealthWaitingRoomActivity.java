/*
 * Runs the telehealth waiting room for one appointment. It shows a waiting room web page,
 * registers the visit with the video service, and polls the provider's status until the provider
 * connects, then hands off to the video feature and closes. onCreate starts the link request and
 * the initialization request, and onStart starts polling. The fields providerAvailable,
 * initVideoResponse and videoLaunched tie these flows together: launchVideo first requests
 * initialization if it has no result, and that result relaunches once the provider is available.
 * Leaving the screen for good without launching the video sends a hangup status.
 */
package epic.mychart.android.library.telemedicine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityLinkService;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NotificationUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TelehealthWaitingRoomActivity
        extends TitledMyChartActivity
        implements IExtensibilityWebServiceListener {

    /**
     * Delay used for both the provider status retry and the join: with 3000 ms, a disconnected
     * provider is checked again about 3 s after each reply, and the video opens about 3 s after a
     * connected reply.
     */
    private static final long POLL_INTERVAL_MS = 3000;

    private Appointment appointment;
    /**
     * Set only by the initialize callback. While it is null, launchVideo requests it instead of
     * launching, and sendHangup and sendWaitRoomStatus send nothing, because both need its video
     * visit key.
     */
    private InitVideoResponse initVideoResponse;
    private Timer providerStatusTimer;
    private CustomAsyncTask initVideoTask;
    private CustomAsyncTask providerStatusTask;
    private Timer joinTimer;
    /**
     * Set once the provider is seen as connected or the waiting room link fails. From then on,
     * onStart and the initialize callback launch the video instead of polling or reporting the
     * waiting room status.
     */
    private boolean providerAvailable = false;
    /**
     * Set just before the video feature opens, so onDestroy skips the hangup when the screen
     * finishes for that hand-off.
     */
    private boolean videoLaunched = false;

    public static Intent createIntent(Context context, Appointment appointment) {
        Intent intent = new Intent(context, TelehealthWaitingRoomActivity.class);
        intent.putExtra("appointment", appointment);
        // If an instance already exists in the task, CLEAR_TOP removes the activities above it
        // rather than stacking a second waiting room.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_apt_wait_room;
    }

    /**
     * The base class hooks below are empty or report no content; loading is driven by onCreate and
     * onStart instead.
     */
    @Override
    public void initialize() {
        // no-op
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void saveState(Bundle outState) {
        // no-op
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public void onContentUnavailable() {
        // no-op
    }

    @Override
    public void onContentReady() {
        // no-op
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the intent came from createIntent; without extras, getExtras() returns null and
        // this line throws.
        appointment = (Appointment) getIntent().getExtras().getParcelable("appointment");
        // Paired with removeListener in onDestroy, which runs only when the activity is finishing.
        IdleTimer.addListener(idleTimeoutListener);
        showSpringboardFeatures();
        requestInitVideo();
    }

    @Override
    public void onDestroy() {
        // Pending polls and any scheduled join are stopped on every destroy, recreation included,
        // so nothing is scheduled against this instance afterwards.
        cancelTimers();
        cancelTasks();

        // Only a real exit ends the visit: on a configuration change the activity is destroyed
        // without finishing, and no hangup is sent.
        if (isFinishing()) {
            IdleTimer.removeListener(idleTimeoutListener);
            cancelCallNotification();

            if (!videoLaunched) {
                sendHangup();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the user is away without leaving, a notification points back to the visit;
        // onResume and a finishing destroy remove it.
        if (!isFinishing()) {
            // Show video visit notification
            NotificationUtil.showVideoVisitNotification(this, appointment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelCallNotification();
    }

    @Override
    public void onStart() {
        // If the provider is already known to be available, this goes straight to the video;
        // otherwise polling restarts, since onStop cancelled it.
        if (providerAvailable) {
            launchVideo();
        } else {
            fetchProviderStatus();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        cancelTimers();
        // The task is cancelled but the field is kept; the next fetch replaces it.
        if (providerStatusTask != null) {
            providerStatusTask.cancel(true);
        }

        super.onStop();
    }

    /**
     * Sends a hangup status (only once initialization has finished), marks the provider available,
     * shows the connecting overlay, and schedules the join 3000 ms later.
     */
    private void onProviderAvailable() {
        sendHangup();
        providerAvailable = true;
        showProviderOverlay();
        scheduleJoin();
    }

    private void scheduleProviderRetry() {
        // The timer is created lazily and reused across retries; cancelTimers nulls it because a
        // cancelled Timer throws if asked to schedule again.
        if (providerStatusTimer == null) {
            providerStatusTimer = new Timer();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                fetchProviderStatus();
            }
        };

        providerStatusTimer.schedule(task, POLL_INTERVAL_MS);
    }

    private void showSpringboardFeatures() {
        String waitRoomFdiId = appointment.getWaitingRoomFdiId();
        List<ContextDictionaryItem> params = TelemedicineUtil.buildFeatureParams(appointment);
        CustomFeature wrSpecialFeature = CustomFeature.create(waitRoomFdiId, false);
        ExtensibilityLinkService.requestExtensibleLink(
                this,
                wrSpecialFeature,
                this,
                params,
                appointment.getOrganizationInfo()
        );
    }

    private void loadWaitRoomUrl(String url) {
        WebView wrWebView = findViewById(R.id.WP_WaitRoom_WebView);
        wrWebView.setWebViewClient(new CoreWebViewClient());
        wrWebView.getSettings().setJavaScriptEnabled(true);
        wrWebView.loadUrl(url);
    }

    @Override
    public void onWebServiceComplete(GetExtensibleLinkResponse response) {
        loadWaitRoomUrl(response.getUrl());
    }

    @Override
    public void onWebServiceError(WebServiceFailedException wex) {
        // If the waiting room page cannot be fetched, the activity stops waiting and goes to the
        // video at once. Without an initialize result, launchVideo requests one, and the callback
        // relaunches because providerAvailable is now true.
        providerAvailable = true;
        launchVideo();
    }

    private void handleProviderStatus(GetProviderStatusResponse status) {
        if (status.isConnected()) {
            onProviderAvailable();
        } else {
            scheduleProviderRetry();
        }
    }

    private void launchVideo() {
        // Without the initialize result, this requests it and returns. The callback comes back
        // here because providerAvailable is true on every path that calls launchVideo.
        if (initVideoResponse == null) {
            requestInitVideo();
            return;
        }

        videoLaunched = true;

        // The feature opens only when the appointment has a video FDI id, but the activity
        // finishes either way, with videoLaunched already set so no hangup follows.
        if (appointment.hasFdiId()) {
            TelemedicineUtil.launchVideoFeature(appointment, appointment.getFdiId(), this, true);
        }
        finish();
    }

    private void cancelCallNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(R.id.wp_VideoCallNotification);
        }
    }

    private void cancelTasks() {
        // Each field is null-checked because requestInitVideo and requestProviderStatus return
        // null when their request body could not be built.
        if (initVideoTask != null) {
            initVideoTask.cancel(true);
            initVideoTask = null;
        }
        if (providerStatusTask != null) {
            providerStatusTask.cancel(true);
            providerStatusTask = null;
        }
    }

    private void cancelTimers() {
        if (providerStatusTimer != null) {
            providerStatusTimer.cancel();
            providerStatusTimer.purge();
            providerStatusTimer = null;
        }
        if (joinTimer != null) {
            joinTimer.cancel();
            joinTimer.purge();
            joinTimer = null;
        }
    }

    private void sendHangup() {
        if (initVideoResponse != null) {
            TelemedicineUtil.sendHangup(appointment, initVideoResponse.getVideoVisitKey(), null);
        }
    }

    private void requestInitVideo() {
        initVideoTask = TelemedicineUtil.requestInitVideo(appointment, new TelemedicineUtil.InitVideoCallback() {
            @Override
            public void onSuccess(InitVideoResponse response) {
                initVideoResponse = response;
                // On success, the activity either launches (provider already available) or reports
                // that the patient is in the waiting room.
                if (providerAvailable) {
                    launchVideo();
                } else {
                    sendWaitRoomStatus();
                }
            }

            @Override
            public void onError(ServiceResponse error) {
                showError(error, true);
            }
        });
    }

    private void fetchProviderStatus() {
        // Each call replaces providerStatusTask, so onStop and cancelTasks can cancel only the
        // latest poll.
        providerStatusTask = TelemedicineUtil.requestProviderStatus(appointment, new TelemedicineUtil.ProviderStatusCallback() {
            @Override
            public void onSuccess(GetProviderStatusResponse response) {
                handleProviderStatus(response);
            }

            @Override
            public void onError(ServiceResponse error) {
                showError(error, true);
            }
        });
    }

    private void sendWaitRoomStatus() {
        if (initVideoResponse == null) return;

        TelemedicineUtil.sendWaitRoomStatus(appointment, initVideoResponse.getVideoVisitKey(), new TelemedicineUtil.WaitRoomCallback() {
            @Override
            public void onSuccess(String response) {
                // no-op
            }

            @Override
            public void onError(ServiceResponse error) {
                showError(error, true);
            }
        });
    }

    private void showProviderOverlay() {
        FrameLayout overlayContainer = findViewById(R.id.WP_WaitRoom_Overlay);
        overlayContainer.setVisibility(View.VISIBLE);

        TextView overlayText = findViewById(R.id.WP_WaitRoom_Overlay_Text);
        overlayText.setText(
                getString(R.string.wp_appointment_wait_room_provider_connecting, appointment.getPrimaryProvider().getName())
        );
    }

    private void scheduleJoin() {
        // A fresh timer each time; one launchVideo call runs 3000 ms after the provider connects
        // unless onStop or onDestroy cancels it first.
        joinTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                launchVideo();
            }
        };

        joinTimer.schedule(task, POLL_INTERVAL_MS);
    }

    /**
     * On idle timeout the visit is hung up and its notification removed, but the activity stays
     * open.
     */
    private final IWPOnIdleTimeoutListener idleTimeoutListener = new IWPOnIdleTimeoutListener() {
        @Override
        public void onIdleTimeout() {
            cancelCallNotification();
            sendHangup();
        }

        @Override
        public void onIdleTimeoutComplete() {
            // no-op
        }
    };
}
