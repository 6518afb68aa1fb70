/*
 * Shows a full-screen logout screen while the logout work runs elsewhere, and closes it when a
 * local broadcast says so. On creation it paints its background in the current organization's
 * branded background color, registers for the finish action, and broadcasts that it has launched;
 * a waiting logout sequence uses that broadcast as its start signal. A finish broadcast closes the
 * screen at once, or, when its delay extra is true, marks it to close on the next resume, when it
 * also reports the delayed logout as finished.
 */
package epic.mychart.android.library.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.TextViewUtil;

public class LogoutActivity extends MyChartActivity {

    /**
     * Registered against the application context in onCreate and removed in onDestroy; any action
     * other than the finish action is ignored.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.unwrapAction(intent);
            if ("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY".equals(action)) {
                boolean delayFinish = intent.getBooleanExtra("LogoutActivity#EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH", false);
                if (delayFinish) {
                    LogoutActivity.setDelayFinish(LogoutActivity.this, true);
                } else {
                    LogoutActivity.this.finish();
                }
            }
        }
    };

    private boolean finishOnResume = false;

    /**
     * A true delayFinish asks the screen to wait until its next resume instead of closing at once.
     */
    public static Intent createFinishIntent(boolean delayFinish) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY");
        intent.putExtra("LogoutActivity#EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH", delayFinish);
        return intent;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    /**
     * Returns true so the base activity treats back presses on this screen as intercepted.
     */
    @Override
    public boolean shouldInterceptBackPress() {
        return true;
    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public boolean handleRetainedObject(@Nullable Object object) {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Nullable
    @Override
    public Object getRetainedState() {
        return null;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing logout screen in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void setDelayFinish(@NonNull LogoutActivity instance, boolean delayFinish) {
        instance.finishOnResume = delayFinish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_logout);

        View backgroundView = findViewById(R.id.wp_logout_background);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (backgroundView != null && theme != null){
            backgroundView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The receiver is registered before the launched broadcast goes out, so a finish sent in
        // reply can already be received.
        BroadcastManager.registerLocalReceiver(getApplicationContext(), logoutReceiver, "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY");
        BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(getApplicationContext(), logoutReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextViewUtil is notified only on the delayed path; an immediate finish from the receiver
        // does not call it.
        if (finishOnResume) {
            TextViewUtil.onDelayedLogoutFinished();
            finish();
        }
    }
}
