/*
 * Checks on the main thread whether one account's features are still loading, and releases a deep
 * link held for that account once they are not. onCreate reads the account id and timeout from the
 * intent built by getLoadingActivityIntent, fixes the deadline and posts the first check. Each
 * check then reposts itself every quarter second while loading lasts and time remains.
 */
package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.general.ProxyUser;

/**
 * Shown while a deep link waits for the security data of its person to load. The person's feature
 * load status is checked until loading has ended or the timeout has passed; then the
 * "executePendedDeepLink" broadcast lets DeepLinkManager run the waiting link, and this closes.
 */
public class DeepLinkLoadingActivity extends CoreActivity {

    private static final String EXTRA_ACCOUNT_ID = "DeepLinkLoadingActivity.accountId";
    private static final String EXTRA_TIMEOUT = "DeepLinkLoadingActivity.timeout";
    private static final long CHECK_INTERVAL_MILLIS = 250;

    /**
     * Bound to the main looper, so every check runs on the UI thread, where finish() may be
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String accountId;
    /**
     * Uptime at which checking stops even if loading goes on; uptime does not jump when the wall
     * clock is changed.
     */
    private long deadline;

    public static Intent getLoadingActivityIntent(Context context, String accountId, int timeoutMillis) {
        Intent intent = new Intent(context, DeepLinkLoadingActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_TIMEOUT, timeoutMillis);
        return intent;
    }

    private final Runnable checkLoadStatus = new Runnable() {
        @Override
        public void run() {
            IAuthenticationComponentAPI.FeatureLoadStatus status = ProxyUser.getFeatureLoadStatusForAccount(accountId);
            // Both LOADING and PARTIALLY_LOADED count as still loading; any other status,
            // including null, ends the wait.
            boolean loading = status == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING
                    || status == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED;
            if (loading && SystemClock.uptimeMillis() < deadline) {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
                return;
            }
            // Sent on either end of the wait, loaded or timed out, so the pended link gets its
            // chance to run in both cases.
            BroadcastManager.sendLocalBroadcast(DeepLinkLoadingActivity.this, "executePendedDeepLink");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        String id = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        accountId = id == null ? "" : id;
        // A missing timeout reads as 0, so the deadline is now and the first check ends the wait
        // whatever the status.
        deadline = SystemClock.uptimeMillis() + getIntent().getIntExtra(EXTRA_TIMEOUT, 0);
        handler.post(checkLoadStatus);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued check, so none sends the broadcast or calls finish after the activity is
        // gone.
        handler.removeCallbacks(checkLoadStatus);
        super.onDestroy();
    }
}
