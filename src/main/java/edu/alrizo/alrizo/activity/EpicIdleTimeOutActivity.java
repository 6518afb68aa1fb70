/*
 * Screen shown after an idle timeout. On its first resume it clears the stored last-auth value,
 * and after half a second it returns to MainNavigationActivity and finishes itself.
 */
package edu.alrizo.alrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.utility.UserPreferences;

public class EpicIdleTimeOutActivity extends BaseActivity {
    /**
     * Guards against a second delayed redirect if onResume runs again before the first one fires.
     * onCreate resets it so a recreated instance schedules its own redirect.
     */
    public boolean redirectScheduled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectScheduled = false;
        setContentView(R.layout.activity_epic_idle_timeout);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!redirectScheduled) {
            redirectScheduled = true;

            // Any failure while clearing the last-auth value is swallowed, so the redirect still
            // runs.
            try {
                UserPreferences userPreferences = new UserPreferences(this);
                userPreferences.setPrefLastAuth(null);
            } catch (Exception ignored) {
                // Ignored
            }

            // Handler() is bound to the looper of the calling thread, here the main thread. The
            // 500 ms delay keeps the timeout layout visible briefly before leaving.
            new Handler().postDelayed(this::navigateToMainNavigation, 500);
        }
    }

    public final void navigateToMainNavigation() {
        Intent intent = new Intent(this, MainNavigationActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainNavigationActivity
        // in the task instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
