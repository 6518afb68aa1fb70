/*
 * Shows the appointments that AppointmentArrivalMonitoringManager reports as monitored in a list,
 * or an empty-state view when there are none. The list is read once in onAfterCreate and handed to
 * the adapter, and nothing here reloads it. The screen therefore reflects the moment it was
 * created.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentMonitorAdapter;

/**
 *  Debug view listing the appointments known to the monitoring manager.
 */
public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {

    private RecyclerView recyclerView;
    private AppointmentMonitorAdapter monitoredAdapter;
    private ViewGroup emptyStateView;

    @Override
    public void initialize() {
        // The title is a fixed literal, not a string resource.
        setTitle("Monitored Appointments");
    }

    @Nullable
    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        emptyStateView = findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // The RecyclerView's own size is declared independent of its items, so changes to the
        // items don't force a relayout of the view.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // getItemCount comes from this single snapshot, and the snapshot alone decides the empty
        // state below.
        monitoredAdapter = new AppointmentMonitorAdapter(AppointmentArrivalMonitoringManager.getMonitoredAppointments(this));
        recyclerView.setAdapter(monitoredAdapter);

        // INVISIBLE, rather than GONE, keeps the empty-state view's layout space when there are
        // items; zero monitored appointments makes it VISIBLE.
        if (monitoredAdapter.getItemCount() > 0) {
            emptyStateView.setVisibility(View.INVISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }

        ActivityEdgeToEdgeKt.configureEdgeToEdge(this, findViewById(R.id.wp_sudo_status_bar), findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view), findViewById(R.id.wp_main_layout_view), findViewById(R.id.wp_content_container));
    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onResume() {
        // This only calls super, so resuming the screen does not refresh the list.
        super.onResume();
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }
}
