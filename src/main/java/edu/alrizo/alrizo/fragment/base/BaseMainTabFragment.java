/*
 * Base for tabs inside the main activity: keeps the current identity and patient in step with
 * local broadcasts, and decides when a tab logs a page view or reloads. The two receivers are
 * registered in onCreate and removed in onDestroy. setUserVisibleHint stores visibility in
 * userVisible, and onResume reads it, so only the visible tab logs, announces its title and
 * reloads. A reload happens only when isTimedOut returns true, which subclasses must override.
 */
package edu.alrizo.alrizo.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.utility.Pdf;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The base inner tab for the main activity
 */
public class BaseMainTabFragment<T extends MobileResponse<?>> extends BaseFragment<T> {

    /**
     * Written only by setUserVisibleHint; onResume does nothing extra while it is false.
     */
    public boolean userVisible = false;

    /**
     * The identity changed listener for the base main tab.
     */
    public final BroadcastReceiver identityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an identity broadcast triggers a refresh; the patient extra is optional and is
            // applied first so the hook sees both values.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("CURRENT_IDENTITY")) {
                setCurrentIdentity(intent.getExtras().getParcelable("CURRENT_IDENTITY"));
                if (intent.getExtras().containsKey("CURRENT_PATIENT")) {
                    setCurrentPatient(intent.getExtras().getParcelable("CURRENT_PATIENT"));
                }
                updateDisplayForIdentityChange();
            }
        }
    };

    /**
     * The patient changed listener for the base main tab.
     */
    public final BroadcastReceiver patientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a patient leaves the previous patient in place.
            if (intent != null && intent.getExtras() != null && intent.getExtras().getParcelable("CURRENT_PATIENT") != null) {
                setCurrentPatient(intent.getExtras().getParcelable("CURRENT_PATIENT"));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page views are logged from onResume and setUserVisibleHint instead, and only for the
        // visible tab.
        shouldUseDefaultLogPageView = false;
        // With no activity, nothing is registered; onDestroy's unregister is skipped under the
        // same check.
        if (getActivity() != null) {
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(identityReceiver, new IntentFilter("identityUpdated"));
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(patientReceiver, new IntentFilter("PatientChanged"));
        }
    }

    public boolean isViewVisible() {
        return userVisible;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(identityReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(patientReceiver);
        }
        super.onDestroy();

        Pdf.clearDownloadsDirectory(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs that are not shown can also be resumed, so this gate stops them from logging or
        // reloading in the background.
        if (userVisible) {
            logAnalyticsPageView();

            if (toolbar != null && toolbar.getTitle() != null) {
                toolbar.announceForAccessibility(toolbar.getTitle().toString());
            }

            if (isTimedOut()) {
                loadData();
            }
        }
    }

    /**
     * Scroll to the top of the page.
     */
    public void scrollTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Whether the data should be reloaded when the tab becomes visible.
     */
    public boolean isTimedOut() {
        // Default never reloads; a subclass returns true when its data is stale.
        return false;
    }

    /**
     * Called after the current identity has changed.
     */
    public void updateDisplayForIdentityChange() {
    }

    @Override
    public boolean isAuthDateExpired(long deltaTime) {
        // No recorded authentication counts as expired.
        Calendar auth = new UserPreferences(getContext()).getLastAuth();
        if (auth == null) {
            return true;
        }

        Date currentTime = Calendar.getInstance().getTime();
        // Example: last auth at 10:00:00 and now 10:05:00 gives 300000 ms, so a deltaTime of
        // 300000 returns true because the check uses >=.
        long differenceMs = currentTime.getTime() - auth.getTime().getTime();
        return differenceMs >= deltaTime;
    }

    public boolean containsCellType(@NonNull List<BaseCell> cells, @NonNull CellType matcher) {
        for (BaseCell cell : cells) {
            if (cell.getCellType() == matcher) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        // The hint can arrive before the fragment is added; the stored userVisible then lets
        // onResume do the work later.
        if (isVisibleToUser && isAdded()) {
            logAnalyticsPageView();

            if (isTimedOut()) {
                loadData();
            }
        }
    }

}
