/*
 * Turns an ordered list of test results, plus optional pre text, post text and a loading row, into
 * RecyclerView rows. updateItems rebuilds the flat items list that getItemCount, getItemViewType
 * and onBindViewHolder all read, so it must run again whenever the data changes. The view type
 * chosen for a position decides which holder onCreateViewHolder inflates, and the cast applied in
 * onBindViewHolder. Binding the last row asks the weakly held callback for a refresh. Binding a
 * result row also decides whether tapping it opens the detail screen through the component API
 * provider.
 */
package com.brivitra.patientengagement.testresults.viewadapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultCallback;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.views.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.views.PreTextViewHolder;
import com.brivitra.patientengagement.testresults.views.TestResultItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter for displaying a list of TestResults. Pass in a list of TestResults and it will handle setting
 * up all of the RecyclerView.ViewHolders and binding TestResults to them.
 */
public class TestResultsAdapter extends RecyclerView.Adapter {
    /**
     * Passed to every result row's bind and to the detail intent.
     */
    private final PatientContext patientContext;
    /**
     * When true, every result row opens detail on tap, whatever its organization.
     */
    private final boolean forceDetailAccess;

    private final EncounterContext encounterContext;

    //tells this adapter the context from where this fragment is launched
    private String contextTitle;
    /**
     * Only forwarded to the detail intent; set once in the constructor.
     */
    private String sourceId;
    /**
     * Replaced on each updateItems call and forwarded to the detail intent.
     */
    private boolean hasProxyAccess;

    //represents the display items, could be a TestResult or String (pre or post text)
    private List items = new ArrayList<>();

    /**
     * The callback is held weakly, so the caller must keep its own strong reference. Once it is
     * collected, getListener returns null and every callback use below is skipped.
     */
    private WeakReference listenerRef;

    @Nullable
    private TestResultCallback getListener () {
        return listenerRef == null ? null : (TestResultCallback)listenerRef.get();
    }

    private final int VIEW_TYPE_PRETEXT = 1;
    private final int VIEW_TYPE_ITEM = 2;
    private final int VIEW_TYPE_LOADING_TRACKER = 3;
    /**
     * Sentinel matched with equals in getItemViewType. Any pre or post text equal to this value
     * would therefore show as the loading row.
     */
    private final String LOADING_TRACKER = "LOADING_TRACKER";
    private final int VIEW_TYPE_POSTTEXT = 4;

    /**
     * updateItems runs before the final fields are assigned, with no pre or post text and no
     * loading row. hasProxyAccess is unboxed there, so it must not be null.
     */
    public TestResultsAdapter(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, List<TestResult> initialTestResultList, String contextTitle, boolean isProviderTestResultsListToBeLoadedForPostProxyAccess, String sourceId, Boolean hasProxyAccess) {
        updateItems(null, null, initialTestResultList, false, contextTitle, hasProxyAccess);
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.forceDetailAccess = isProviderTestResultsListToBeLoadedForPostProxyAccess;
        this.sourceId = sourceId;
    }

    public void updateItems(@Nullable String preText, @Nullable String postText, List<TestResult> testResultList, boolean showLoadingIndicator, String contextTitle, Boolean hasProxyAccess) {
        // A fresh list replaces the old one, so an earlier list the adapter held is never changed
        // in place.
        this.items = new ArrayList<>();
        this.contextTitle = contextTitle;
        this.hasProxyAccess = hasProxyAccess;
        // An empty result list leaves no rows at all, so pre text, post text and the loading row
        // are dropped too. A null list would throw here.
        if (testResultList.size() > 0) {
            if (!StringUtils.isNullOrWhiteSpace(preText)) {
                this.items.add(preText);
            }
            this.items.addAll(testResultList);
            if (showLoadingIndicator) {
                this.items.add(LOADING_TRACKER);
            }
            if (!StringUtils.isNullOrWhiteSpace(postText)) {
                this.items.add(postText);
            }
        }
        // Full rebind. The onBindViewHolder of the new last row then fires onRefreshRequested
        // again.
        this.notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and keeps the previous listener, so this cannot clear it.
     */
    public final void setListener(TestResultCallback mListener) {
        if (mListener != null) {
            listenerRef = new WeakReference<>(mListener);
        }
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object itemAtPosition = this.items.get(position);
        // Strings only occur as pre text, post text or the sentinel. Pre text is told apart by
        // being at index 0, which updateItems guarantees by adding it first.
        if (itemAtPosition instanceof String) {
            if (((String)itemAtPosition).equals(LOADING_TRACKER)) {
                return VIEW_TYPE_LOADING_TRACKER;
            } else if (position == 0) {
                return VIEW_TYPE_PRETEXT;
            } else {
                return VIEW_TYPE_POSTTEXT;
            }
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!this.items.isEmpty()) {
            // If we're binding the last item in the list then we want to check if we need to load more data.
            if (this.items.size() - 1 == position) {
                if (getListener() != null) {
                    getListener().onRefreshRequested();
                }
            }
            Object listItem = this.items.get(position);
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_PRETEXT) {
                ((PreTextViewHolder)holder).bind((String) listItem, getListener());
            } else if (viewType == VIEW_TYPE_ITEM) {
                final TestResult testResult = (TestResult)listItem;
                bindTestResult((TestResultItemViewHolder)holder, position, testResult);
            } else if (viewType == VIEW_TYPE_POSTTEXT) {
                ((PostTextViewHolder)holder).setPostText((String) listItem);
                // Post text and loading rows end here. Only pre text and result rows continue to
                // the shared end of the method.
                return;
            } else if (viewType == VIEW_TYPE_LOADING_TRACKER) {
                return;
            } else {
                throw new IllegalStateException("Invalid view type");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PRETEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_pretext_view, parent, false);
            return new PreTextViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_list_item, parent, false);
            return new TestResultItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING_TRACKER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
            // The loading row has no data to bind, so a bare anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {};
        } else if (viewType == VIEW_TYPE_POSTTEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_posttext_view, parent, false);
            return new PostTextViewHolder(view);
        } else {
            throw new IllegalStateException("Invalid view type");
        }
    }

    /**
     * Holders are recycled, so both branches reset the click listener and clickable flag. Without
     * that, a row that was clickable before could keep opening detail for a different result.
     */
    private void bindTestResult(final TestResultItemViewHolder viewHolder, int position, final TestResult testResult) {
        viewHolder.bind(testResult, this.patientContext, position, getListener());
        if (isDetailAvailable(testResult)) {
            //set onclick listener
            InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.itemView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mark the result as read before opening the detail
                    testResult.setRead(true);
                    // The detail component is looked up on each tap. If it is not registered or
                    // returns no intent, the tap only marks the result read.
                    final ITestResultDetailComponentAPI resultDetailComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                    if (resultDetailComponentAPI != null) {
                        Intent intent = resultDetailComponentAPI.getTestResultDetailIntent(patientContext, encounterContext, view.getContext(), testResult.getObjectId(), testResult.getName(), testResult.getOrganization(), contextTitle, sourceId, hasProxyAccess);
                        if (intent != null) {
                            view.getContext().startActivity(intent);
                        }
                    }
                }
            });
            viewHolder.itemView.setClickable(true);
        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.itemView, null);
            viewHolder.itemView.setClickable(false);
        }
    }

    private boolean isDetailAvailable(TestResult testResult) {
        // && binds tighter than ||. Example: forceDetailAccess false with an external organization
        // gives true, and a null organization gives false.
        return forceDetailAccess || testResult.getOrganization() != null && testResult.getOrganization().isExternal();
    }
}
