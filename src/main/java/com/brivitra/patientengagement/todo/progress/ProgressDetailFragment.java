/*
 * Shows task progress for one selected time range, reading cached responses, task counts and
 * pending errors from a parent fragment that must implement ProgressDetailHost. Choosing a segment
 * in the header calls onSelected, which swaps the adapter's data to that range and shows any error
 * the host returns for it. onRangeLoaded and onRangeFailed take load notifications for a range,
 * refresh the list only when that range is the one on screen, and set the header's loading state
 * to true once every range has finished. The adapter is built in onCreateView and attached to the
 * list in onViewCreated, so both must run before the list shows data.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;

/**
 * Fragment class for the To Do Progress Screen's fragment.
 *
 */
public class ProgressDetailFragment extends Fragment implements SegmentedControl.SelectionHandler, ProgressAdapter.TaskColorProvider {
    /**
     * Range whose data is shown; only newInstance sets it before the view exists, so a fragment
     * created any other way reaches onCreateView with null here.
     */
    private ProgressRange selectedRange;
    private ProgressAdapter adapter;
    private ProgressDetailHost host;
    /**
     * When false, load failures and empty results still clear the list but show no toast.
     */
    private boolean showErrors = false;
    private GifView headerGif;

    /**
     * Time spans offered by the header control; each value is a segment index, so LAST_WEEK,
     * LAST_MONTH and LAST_THREE_MONTHS map to segments 0, 1 and 2, and UNKNOWN uses -1.
     */
    public enum ProgressRange {
        UNKNOWN(-1),
        LAST_WEEK(0),
        LAST_MONTH(1),
        LAST_THREE_MONTHS(2);

        private final int value;

        ProgressRange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a segment index to its range by value; -1 yields UNKNOWN, and an index with no
         * match, such as 7, falls back to LAST_WEEK.
         */
        public static ProgressRange fromInt(int c) {
            for (ProgressRange r : ProgressRange.values()) {
                if (r.getValue() == c) {
                    return r;
                }
            }

            return LAST_WEEK;
        }

        /**
         * Reverse lookup by day count, scanning in declaration order: 29 gives LAST_MONTH, and 0
         * gives UNKNOWN because UNKNOWN reports 0 days and is checked first; any other unmatched
         * count also gives UNKNOWN.
         */
        public static ProgressRange fromNumDays(int c) {
            for (ProgressRange r : ProgressRange.values()) {
                if (r.getDaysForProgressRange() == c) {
                    return r;
                }
            }

            return UNKNOWN;
        }

        /**
         * Day count sent to the progress service for this range; UNKNOWN matches no case and keeps
         * 0.
         */
        public int getDaysForProgressRange() {
            int totalNumberOfDays = 0;
            switch (this) {
                case LAST_WEEK:
                    totalNumberOfDays = 6;
                    break;
                case LAST_MONTH:
                    totalNumberOfDays = 29;
                    break;
                case LAST_THREE_MONTHS:
                    totalNumberOfDays = 89;
                    break;
            }
            return totalNumberOfDays;
        }
    }

    public static ProgressDetailFragment newInstance(PatientContext context) {
        ProgressDetailFragment fragment = new ProgressDetailFragment();
        fragment.selectedRange = ProgressRange.LAST_WEEK;
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", context);
        fragment.setArguments(args);
        return fragment;
    }

    public void setShowErrors(boolean show) {
        showErrors = show;
    }

    /**
     * Returns a task count from the host, not a color value; GENERIC adds the LINK count to its
     * own, so 3 generic and 2 link tasks give 5.
     */
    @Override
    public int colorFor(Task.TaskType type) {
        if (type == Task.TaskType.GENERIC) {
            return host.getTaskCount(Task.TaskType.GENERIC) + host.getTaskCount(Task.TaskType.LINK);
        } else {
            return host.getTaskCount(type);
        }
    }

    @Override
    public void onSelected(int index) {
        selectedRange = ProgressRange.fromInt(index);
        // Uses the host's cached response for the new range; a missing response, or one without a
        // progress list, clears the adapter instead of loading.
        GetProgressServiceResponse response = host.getResponse(selectedRange);
        if (response != null && response.getProgressList() != null) {
            adapter.loadProgress(response);
        } else {
            adapter.resetProgress();
        }

        String error = host.consumeError(selectedRange);
        if (error != null) {
            ToastUtil.makeErrorText(getContext(), error, 3).show();
        }
    }

    /**
     * Only a failure of the range on screen clears the list; a failure for another range matters
     * only for the all-ranges check below.
     */
    public void onRangeFailed(boolean isAllRangesLoaded, ProgressRange range) {
        if (range == selectedRange) {
            adapter.resetProgress();
            if (showErrors) {
                ToastUtil.makeErrorText(getContext(), getString(R.string.wp_todo_progress_error_loading_task_data), 3).show();
            }
        }

        // Once the last range has finished, whether it succeeded or failed, the header's loading
        // state is set to true.
        if (isAllRangesLoaded) {
            adapter.setHeaderLoading(true);
        }
    }

    /**
     * A range that loads while another is selected stays with the host and is shown later by
     * onSelected.
     */
    public void onRangeLoaded(boolean isAllRangesLoaded, ProgressRange range) {
        if (selectedRange == range) {
            GetProgressServiceResponse response = host.getResponse(range);
            // An empty list counts as no data: the list is cleared and, when errors are enabled, a
            // no-data toast is shown.
            if (response.getProgressList().isEmpty()) {
                adapter.resetProgress();
                if (showErrors) {
                    ToastUtil.makeErrorText(getContext(), getString(R.string.wp_todo_progress_no_task_data_found), 3).show();
                }
                // The header is re-enabled before returning early when this was the last range.
                if (isAllRangesLoaded) {
                    adapter.setHeaderLoading(true);
                }
                return;
            } else {
                adapter.loadProgress(response);
            }
        }

        if (isAllRangesLoaded) {
            adapter.setHeaderLoading(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = this.getParentFragment();
        // The parent fragment, not the activity, must implement ProgressDetailHost; otherwise
        // attaching throws IllegalArgumentException.
        if (!(parent instanceof ProgressDetailHost)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ProgressDetailHost.class.getName());
        }

        host = (ProgressDetailHost) parent;

        //Clean up memory.
        System.runFinalization();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_todo_progress_fragment, container, false);
        // Background color follows the current time of day from the theme utilities.
        v.setBackgroundColor(ToDoThemeUtils.getBackgroundColor(getContext(), ToDoThemeUtils.getTimeOfDay()));

        adapter = new ProgressAdapter();
        if (selectedRange == null) {
            selectedRange = ProgressRange.LAST_WEEK;
        }
        // host is assigned in onAttach, which runs before onCreateView, so cached data for the
        // range is shown at once when present.
        if (host != null && host.getResponse(selectedRange) != null) {
            adapter.loadProgress(host.getResponse(selectedRange));
        } else {
            adapter.resetProgress();
        }

        adapter.setColorProvider(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // headerGif is assigned only in onViewCreated, hence the null check.
        if (headerGif != null) {
            headerGif.release();
        }

        //Clean up memory
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // Re-registers the header with the current range when the adapter has a header cell.
        if (adapter != null && adapter.hasHeader()) {
            adapter.setHeaderListener(selectedRange);
        }

        // Asks the host to refresh, then loads the selected range and sets the header's loading
        // state to true when the host reports its data ready, or sets it to false otherwise.
        host.refreshData();
        if (host.isDataReady()) {
            adapter.loadProgress(host.getResponse(selectedRange));
            adapter.setHeaderLoading(true);
        } else if (adapter != null) {
            adapter.setHeaderLoading(false);
        }
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header animation for the current time of day is preloaded and then played; the
        // footer image is set only when the theme returns a non-zero drawable id.
        headerGif = (GifView) view.findViewById(R.id.headerProgressBaseAnimation);
        headerGif.preloadGifResources(new int[]{ToDoThemeUtils.getHeaderBaseAnimation(ToDoThemeUtils.getTimeOfDay())});
        headerGif.playGifResource(ToDoThemeUtils.getHeaderBaseAnimation(ToDoThemeUtils.getTimeOfDay()), -1);

        ImageView footer = (ImageView) view.findViewById(R.id.footerProgressImage);
        if (ToDoThemeUtils.getFooterDrawable(ToDoThemeUtils.getTimeOfDay()) != 0) {
            footer.setImageDrawable(getContext().getDrawable(ToDoThemeUtils.getFooterDrawable(ToDoThemeUtils.getTimeOfDay())));
        }
        RecyclerView rvProgress = (RecyclerView) view.findViewById(R.id.wp_todo_progress_recycler_view);
        rvProgress.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps up to 10 recycled progress cells in the pool for this view type.
        rvProgress.getRecycledViewPool().setMaxRecycledViews(ProgressAdapter.ViewType.TO_DO_PROGRESS_CELL.getValue(), 10);
        rvProgress.setAdapter(adapter);
    }

    /**
     * Contract the parent fragment must meet; onCreateView and onSelected both allow getResponse
     * to return null.
     */
    public interface ProgressDetailHost {
        int getTaskCount(Task.TaskType type);

        String consumeError(ProgressRange range);

        GetProgressServiceResponse getResponse(ProgressRange range);

        void refreshData();

        boolean isDataReady();
    }
}
