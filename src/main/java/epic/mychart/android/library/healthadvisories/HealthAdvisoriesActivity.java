/*
 * Loads the patient's health advisories and shows them grouped under header rows in a
 * RecyclerView. onContentUnavailable starts the fetch. On success the listener runs categorize to
 * split the advisories into four lists by status and buildDisplayList to interleave headers with
 * those lists, then attaches the adapter and shows the list or the empty view. When the activity
 * is recreated, getRetainedState returns the four lists joined, and handleRetainedObject sorts
 * them back before initialize attaches the adapter.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An activity which presents a list of health advisories to the user
 */
public class HealthAdvisoriesActivity extends TitledMyChartActivity {

    private RecyclerView recyclerView;
    private View loadingView;
    private TextView emptyView;

    private final List overdueList = new ArrayList();
    private final List dueList = new ArrayList();
    private final List otherList = new ArrayList();
    private final List pendingList = new ArrayList();

    private final List displayList = new ArrayList();

    private CustomAsyncTask loadTask;
    /**
     * loaded marks advisories restored from retained state and fetched marks a finished fetch;
     * either one makes isContentAvailable true.
     */
    private boolean loaded;
    private boolean fetched;


    @Override
    public int getLayoutResource() {
        return R.layout.wp_had_health_advisories;
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        List advisories = (List) retainedObject;

        if (advisories != null) {
            // The list's view is found only in initialize, which attaches the rebuilt list.
            categorize(advisories);
            buildDisplayList();
            loaded = true;
        }

        return loaded;
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled: the active patient's alerts are
        // refreshed, the Intent returned in data is started, and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());

            startActivity(data);
            finish();
        }
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void loadState(Bundle inState) {
    }

    public static Intent createIntent(Context context, AbstractAlert alert) {
        // Returns null when the alert's patient lacks the HEALTHREMINDERS security point, so
        // callers must check for null before starting it.
        if (!MyChartPerson.hasSecurityPoint("HEALTHREMINDERS", ProxyUser.getPatientContext(alert.getPatientIndex()).getPatient())) {
            return null;
        }
        return new Intent(context, HealthAdvisoriesActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        // The fetch is cancelled only when the activity is finishing; an ordinary pause leaves it
        // running so its result can still arrive.
        if (loadTask != null && isFinishing()) {
            loadTask.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void initialize() {
        setTitle(BaseFeatureType.HEALTH_REMINDERS_LIST.getName(this));

        View rootView = findViewById(R.id.wp_health_advisories_root);
        loadingView = findViewById(R.id.wp_healthadvisories_loading);
        emptyView = (TextView) findViewById(R.id.wp_HealthAdvisories_EmptyView);
        recyclerView = (RecyclerView) findViewById(R.id.wp_HealthAdvisories_List);

        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();

        if (currentTheme != null) {
            int backgroundColor = currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            rootView.setBackgroundColor(backgroundColor);
            recyclerView.setBackgroundColor(backgroundColor);
        }

        // Rows restored by handleRetainedObject are shown; before a first load there are none.
        showAdapter();
    }

    @Override
    public Object getRetainedState() {
        // Joins the category lists without the header rows; handleRetainedObject sorts them by
        // status again, so the join order does not need to be kept.
        List allAdvisories = new ArrayList();
        allAdvisories.addAll(overdueList);
        allAdvisories.addAll(dueList);
        allAdvisories.addAll(otherList);
        allAdvisories.addAll(pendingList);

        return allAdvisories;
    }

    @Override
    public void onContentReady() {
        loadingView.setVisibility(View.GONE);

        // An empty displayList means no category had an advisory, because each header is added
        // only together with at least one advisory.
        if (displayList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentUnavailable() {
        // Each call starts a new task and keeps only the latest one in loadTask, which onPause may
        // cancel.
        loadTask = HealthAdvisoryTasks.getHealthAdvisories(new HealthAdvisories());
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return loaded || fetched;
    }

    private class HealthAdvisories implements HealthAdvisoryTasks.HealthAdvisoriesListener {

        @Override
        public void onSuccess(List advisories) {
            // Same order as in handleRetainedObject: the category lists must be filled before
            // buildDisplayList reads them.
            categorize(advisories);
            buildDisplayList();
            showAdapter();
            fetched = true;
            // Called directly here so the loading view is hidden as soon as the fetch ends.
            onContentReady();
        }

        @Override
        public void onError(ServiceResponse error) {
            showError(error, true);
        }
    }

    /**
     * Puts each non-empty category after its header, in the order overdue, due, other, pending.
     * For example, 2 overdue advisories and 1 other advisory give five rows: the overdue header,
     * both overdue items, the other header and the other item.
     */
    private void buildDisplayList() {
        displayList.clear();

        if (!overdueList.isEmpty()) {
            displayList.add(DummyHealthAdvisory.overdue());
            displayList.addAll(overdueList);
        }

        if (!dueList.isEmpty()) {
            displayList.add(DummyHealthAdvisory.due());
            displayList.addAll(dueList);
        }

        if (!otherList.isEmpty()) {
            displayList.add(DummyHealthAdvisory.other());
            displayList.addAll(otherList);
        }

        if (!pendingList.isEmpty()) {
            displayList.add(DummyHealthAdvisory.pending());
            displayList.addAll(pendingList);
        }
    }

    private void showAdapter() {
        // With nothing to show, no adapter is attached; otherwise a new layout manager and adapter
        // are built over displayList on every call.
        if (!displayList.isEmpty()) {

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            HealthAdvisoryAdapter adapter = new HealthAdvisoryAdapter(this, displayList);

            recyclerView.setAdapter(adapter);
        }
    }

    private void categorize(List advisories) {
        // Empty the current lists
        overdueList.clear();
        dueList.clear();
        otherList.clear();
        pendingList.clear();

        // Parse them into the right lists according to the status
        Iterator iterator = advisories.iterator();

        while (iterator.hasNext()) {
            HealthAdvisory advisory = (HealthAdvisory) iterator.next();

            // Due and DueSoon share the due group. Every status other than Overdue, Due, DueSoon
            // and Pending, including Unknown and Postponed, goes to the other group.
            switch (advisory.getStatus()) {
                case Overdue:
                    overdueList.add(advisory);
                    break;
                case Due:
                case DueSoon:
                    dueList.add(advisory);
                    break;
                case Pending:
                    pendingList.add(advisory);
                    break;
                default:
                    otherList.add(advisory);
                    break;
            }
        }
    }
}
