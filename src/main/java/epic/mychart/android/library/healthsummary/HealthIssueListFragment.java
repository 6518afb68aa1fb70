/*
 * Shows the patient's health issues in reconciled, added and removed sections, followed by a
 * patient goals section. loadItems starts the issues request and, unless goals are unavailable, a
 * personal-notes request for goals. Each callback marks its side done and calls renderIfReady,
 * which renders only once both sides have answered. Goals are held in a static cache shared by all
 * instances. Their availability is computed from feature and security checks when the fragment is
 * built, and becomes true for the rest of the instance's life if a goals request fails.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2023;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.List;

public class HealthIssueListFragment extends BaseHealthSummaryFragment<HealthIssue> {
    /** Keeps track of the load status of the current health issues list */
    private boolean _issuesFailed = false;
    /**
     * Set by either issues callback, success or failure; _issuesFailed records which one it was.
     */
    private boolean _issuesLoaded = false;
    /** Keeps track of the load status of patient-specific goals */
    private boolean _goalsLoaded = false;

    /**
     * Computed once per instance at construction. loadItems never resets it, so after a goals
     * error, later reloads on this instance skip the goals request.
     */
    private boolean _goalsUnavailable = computeGoalsUnavailable();

    /** Keeps track of the saved personal notes object, when one is cached */
    private static PersonalNotesInfo s_goalsNotes;

    /**
     * Replaces the cached goals. The field is static, so every instance of this fragment sees the
     * new value.
     */
    public static void setGoalsNotes(PersonalNotesInfo notes) {
        s_goalsNotes = notes;
    }

    /**
     * Reloads fragment data
     */
    @Override
    public void loadItems() {
        // The flags are cleared before the requests start, so a reload waits for fresh callbacks
        // instead of rendering on stale flags.
        _issuesLoaded = false;
        _issuesFailed = false;
        _goalsLoaded = false;
        HealthSummaryService.loadHealthIssues(new HealthSummaryService.HealthIssuesCallback() {
            @Override
            public void onSuccess(List items, List organizations, boolean userVisible) {
                _issuesLoaded = true;

                setItems(items);
                sortItemsByStatus();
                setUserVisible(userVisible);
                setOrganizations(organizations);
                setItemClass(HealthIssue.class);

                renderIfReady();
            }

            @Override
            public void onError(ServiceResponse response) {
                _issuesLoaded = true;
                _issuesFailed = true;

                renderIfReady();
            }
        });

        // With goals unavailable no request is sent and the goals side counts as done, so
        // renderIfReady waits only on issues.
        if (_goalsUnavailable) {
            _goalsLoaded = true;
        } else {
            HealthSummaryService.loadPersonalNotes(new HealthSummaryService.PersonalNotesCallback() {
                @Override
                public void onSuccess(PersonalNotesInfo notes) {
                    _goalsLoaded = true;

                    s_goalsNotes = notes;

                    renderIfReady();
                }

                @Override
                public void onError(WebServiceFailedException exception) {
                    _goalsLoaded = true;
                    // Marking goals unavailable here feeds the goals header and adapter in
                    // createAdapter. It also means renderIfReady shows the error state if issues
                    // fail too.
                    _goalsUnavailable = true;

                    renderIfReady();
                }
            }, PersonalNoteType.PatientGoals);
        }
    }

    /**
     * Creates the adapter that configures the contents of the recycler view.
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        HeaderAdapter reconciledHeader = new HeaderAdapter(context, R.string.wp_healthissues_header_reconciled, unchangedItems.isEmpty());
        HealthIssueItemAdapter reconciledItem = new HealthIssueItemAdapter(context, unchangedItems);
        HeaderAdapter addedHeader = new HeaderAdapter(context, R.string.wp_healthissues_header_added, addedItems.isEmpty());
        HealthIssueItemAdapter addedItem = new HealthIssueItemAdapter(context, addedItems);
        HeaderAdapter removedHeader = new HeaderAdapter(context, R.string.wp_healthissues_header_removed, removedItems.isEmpty());
        HealthIssueItemAdapter removedItem = new HealthIssueItemAdapter(context, removedItems);

        // The goals header and adapter both get the unavailable flag. The adapter also gets the
        // shared cached notes, which are null until some load or setGoalsNotes call stores them.
        HeaderAdapter goalsHeaderAdapter = new HeaderAdapter(context, R.string.wp_patient_goals_header, _goalsUnavailable);
        PatientGoalsAdapter patientGoalAdapter = new PatientGoalsAdapter(context, s_goalsNotes, _goalsUnavailable);

        return new ConcatAdapter(reconciledHeader, reconciledItem, addedHeader, addedItem, removedHeader, removedItem,
                goalsHeaderAdapter, patientGoalAdapter);
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.wp_healthissues_empty;
    }

    @Override
    public boolean hasItems() {
        // Cached goals also count as content while the goals section is available.
        return super.hasItems() || (s_goalsNotes != null && !_goalsUnavailable);
    }

    /**
     * Renders the fragment when both health issues and goals are loaded
     */
    private void renderIfReady() {
        if (_issuesLoaded && _goalsLoaded) {
            // The error state appears only when issues failed and goals are unavailable. An issues
            // failure with goals available still shows content.
            if (_issuesFailed && _goalsUnavailable) {
                View rootView = getView();

                if (rootView != null) {
                    ViewUtil.showErrorState(rootView);
                }
            } else {
                showContent();
            }
        }
    }

    /**
     * Returns whether the patient goals component is unavailable.
     */
    private boolean computeGoalsUnavailable() {
        // Goals are unavailable in three cases: the personal-notes feature is off, the active
        // person lacks the goals security point, or a proxy context is active without the proxy
        // goals security point.
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2023.PERSONAL_NOTES)) {
            return true;
        }

        if (!MyChartPerson.hasSecurityPoint("HEALTHGOALS", ProxyUser.getActivePerson())) {
            return true;
        }

        // We check to see if the goals are proxied and, if so, if we have the proxy security point.
        return (ProxyUser.getCurrentUserOrDefault().isProxyContextActive() && !MyChartPerson.hasSecurityPoint("HEALTHGOALSPROXY", ProxyUser.getActivePerson()));
    }
}
