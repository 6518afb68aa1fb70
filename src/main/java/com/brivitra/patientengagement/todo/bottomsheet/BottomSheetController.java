/*
 * Drives a persistent bottom sheet of action rows and ties its open state to the fragment back
 * stack, so that back closes it. The constructor turns item types into sorted row items that it
 * shares with an ItemAdapter. bindView wires up the sheet behaviour, scrim and list, and must run
 * before any state query. show expands the sheet and pushes an empty tagged back-stack entry;
 * closing the sheet pops that entry, and onBackStackChanged uses the _pendingDismiss flag to
 * collapse the sheet when the entry is popped elsewhere. Row clicks pop the entry and forward to
 * the ActionListener, while register and unregister attach the back-stack listener around the
 * host's lifecycle.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BottomSheetController implements FragmentManager.OnBackStackChangedListener{

    public BottomSheetController(List items, Context context, FragmentManager fragmentManager, ActionListener actionListener) {
        _accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        _context = context;
        _actionListener = actionListener;
        _fragmentManager = fragmentManager;
        _items = new ArrayList<BottomSheetItem>();
        // Each element of items must be an ItemType or the cast throws; duplicates are not
        // filtered here as they are in addItem.
        for (Object object : items) {
            _items.add(createItem((BottomSheetItem.ItemType)object));
        }
        // Sorting uses each item's type value, so [SHOW_FINISHED_TASKS, CREATE_TASK] becomes
        // [CREATE_TASK, SHOW_FINISHED_TASKS].
        Collections.sort((List)_items);
        // The adapter holds this same list object, which is what lets addItem change the rows with
        // just a notify call.
        _adapter = new ItemAdapter(_items);
    }

    /**
     * Binds this controller to the given view.
     */
    public void bindView(View view) {
        // The view must contain the sheet, scrim and recycler ids; until this runs
        // _bottomSheetBehaviour is null, so isHidden, isExpanded, show, collapse and unregister
        // cannot be used.
        _bottomSheetBehaviour = BottomSheetBehavior.from(view.findViewById(R.id.wp_todo_bottom_sheet));
        _bottomSheetBehaviour.setBottomSheetCallback(new StateCallback());
        _scrim = view.findViewById(R.id.wp_todo_bottom_sheet_scrim);
        // The scrim starts fully transparent; StateCallback.onSlide fades it as the sheet moves,
        // and show makes it visible.
        _scrim.setAlpha(0);
        // Tapping the dimmed area collapses an expanded sheet.
        InstrumentationCallbacks.setOnClickListenerCalled(_scrim, v -> onScrimClick(v));

        _recyclerView = view.findViewById(R.id.wp_todo_bottom_sheet_recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(_context));
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addItemDecoration(
                new DividerItemDecoration(_context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Needs bindView to have run first, because the pending check reads the sheet state.
     */
    public void register() {
        if (_fragmentManager != null) {
            _fragmentManager.addOnBackStackChangedListener(this);
            // Covers a sheet that was closed while unregistered: if the last recorded back-stack
            // change put our entry on top and the sheet is now hidden or collapsed, that entry is
            // popped now.
            if (_pendingDismiss && isHidden()) {
                popSheetIfShown();
            }
        }
    }

    public void unregister() {
        if (_fragmentManager != null) {
            _fragmentManager.removeOnBackStackChangedListener(this);
        }
        // Collapses an expanded sheet on the way out; the state callback then tries to pop the
        // tagged entry, which it skips if the manager has already saved state.
        collapse();
    }

    public boolean isHidden() {
        // Collapsed counts as hidden, so show acts from either state; dragging and settling count
        // as neither hidden nor expanded.
        return _bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_HIDDEN
                || _bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    public boolean isExpanded() {
        return _bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void show() {
        if (isHidden()) {
            _scrim.setVisibility(View.VISIBLE);
            _bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (_fragmentManager != null) {
                // An empty transaction tagged BACKSTACK_TAG is pushed so that back pops it, and
                // onBackStackChanged turns that pop into a collapse.
                _fragmentManager.beginTransaction().addToBackStack(BACKSTACK_TAG).commit();
            }
        }
    }

    public void collapse() {
        // Only an expanded sheet is collapsed, so repeated calls, or calls while dragging, do
        // nothing.
        if (isExpanded()) {
            _bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void addItem(BottomSheetItem.ItemType itemType) {
        // A row is added only if no row of that type exists, the list is kept in type order, and
        // the whole list is redrawn through the shared adapter.
        if (!hasItem(itemType)) {
            _items.add(createItem(itemType));
            Collections.sort((List)_items);
            _adapter.notifyDataSetChanged();
        }
    }

    public void requestAccessibilityFocus() {
        // Moves accessibility focus to the first laid-out row only when an accessibility service
        // is enabled; the list must already have at least one child.
        if (_accessibilityManager != null && _accessibilityManager.isEnabled()) {
            _recyclerView.getChildAt(0).
                    performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }
    }

    public void setShowFinishedChecked(boolean isChecked) {
        BottomSheetItem item = findItem(BottomSheetItem.ItemType.SHOW_FINISHED_TASKS);
        if (item != null) {
            // The holder is looked up by the item's list position and is null when that row is not
            // laid out, in which case nothing changes. Setting the switch fires its bound listener
            // when the value actually changes, which reaches ActionListener.onShowFinishedChanged.
            SwitchViewHolder viewHolder = (SwitchViewHolder) _recyclerView.findViewHolderForAdapterPosition(_items.indexOf(item));
            if (viewHolder != null) {
                viewHolder.setChecked(isChecked);
            }
        }
    }

    public void setDismissListener(DismissListener listener) {
        _dismissListener = listener;
    }

    private BottomSheetItem createItem(BottomSheetItem.ItemType itemType) {
        // The five link types become LinkItems whose click runs the matching handler;
        // SHOW_FINISHED_TASKS becomes a SwitchItem.
        switch (itemType) {
            case RECORD_SYMPTOM:
                return new LinkItem(itemType, _context.getDrawable(R.drawable.wp_icon_doctorwithpencil),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_record_symptom_header_text),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_record_symptom_helper_text),
                        v -> onRecordSymptomClick(v));
            case ANSWER_QUESTIONNAIRE:
                return new LinkItem(itemType, _context.getDrawable(R.drawable.wp_icon_questionnaire),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_answer_questionnaire_header_text),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_answer_questionnaire_helper_text),
                        v -> onAnswerQuestionnaireClick(v));
            case CREATE_TASK:
                return new LinkItem(itemType,  _context.getDrawable(R.drawable.wp_icon_plus),
                        _context.getResources().getString(R.string.wp_todo_patientcreatedtask_create),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_create_task_helper_text),
                        v -> onCreateTaskClick(v));
            case MANAGE_CREATED_TASKS:
                return new LinkItem(itemType, _context.getDrawable(R.drawable.wp_icon_pct),
                        _context.getResources().getString(R.string.wp_manage_todo_reminders_label_patientcreatedtasks),
                        _context.getResources().getString(R.string.wp_manage_todo_reminders_section_footer_patientcreatedtasks),
                        v -> onManageCreatedTasksClick(v));
            case MANAGE_REMINDERS:
                return new LinkItem(itemType, _context.getDrawable(R.drawable.wp_icon_clock),
                        _context.getResources().getString(R.string.wp_todo_manage_reminders),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_manage_reminders_helper_text),
                        v -> onManageRemindersClick(v));
            case SHOW_FINISHED_TASKS:
                return new SwitchItem(itemType, _context.getDrawable(R.drawable.wp_checkmark),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_show_finished_tasks_header_text),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_show_finished_tasks_helper_text),
                        _actionListener.isShowFinishedChecked(),
                        isChecked -> onShowFinishedToggled(isChecked));
            default:
                throw new IllegalArgumentException("The itemId provided is not supported: " + itemType);
        }
    }

    private boolean hasItem(BottomSheetItem.ItemType itemType) {
        // Linear scan by type; findItem below does the same but returns the first match, or null
        // when there is none.
        for (BottomSheetItem item : (List<BottomSheetItem>) _items) {
            if (item.getType() == itemType) {
                return true;
            }
        }
        return false;
    }

    private BottomSheetItem findItem(BottomSheetItem.ItemType itemType) {
        for (BottomSheetItem item : (List<BottomSheetItem>) _items) {
            if (item.getType() == itemType) {
                return item;
            }
        }
        return null;
    }


    /**
     * On Click methods
     */

    private void onScrimClick(View v) {
        collapse();
    }

    private void onAnswerQuestionnaireClick(View v) {
        // Each link click first pops the sheet's tagged entry, which collapses the sheet through
        // onBackStackChanged, and then starts the action.
        popSheetIfShown();
        _actionListener.startQuestionnaire(QuestionnaireSeries.QuestionnaireType.GENERAL);
    }

    private void onRecordSymptomClick(View v) {
        popSheetIfShown();
        _actionListener.startQuestionnaire(QuestionnaireSeries.QuestionnaireType.SYMPTOM_CHECK_IN);
    }

    private void onCreateTaskClick(View v) {
        popSheetIfShown();
        _actionListener.openCreateTask();
    }

    private void onManageCreatedTasksClick(View v) {
        popSheetIfShown();
        _actionListener.openManageCreatedTasks();
    }

    private void onManageRemindersClick(View v) {
        popSheetIfShown();
        _actionListener.openManageReminders();
    }

    private void onShowFinishedToggled(boolean checked) {
        // Toggling the switch does not pop the entry, so the sheet stays open.
        _actionListener.onShowFinishedChanged(checked);
    }

    /**
     * Backstack helpers
     */

    @Override
    public void onBackStackChanged() {
        // show's push makes our entry the top, so that change sets the flag to true; the next
        // change, such as back popping the entry, collapses the sheet and clears the flag. While
        // the flag is false, a change only records whether our entry is now on top.
        if (_pendingDismiss) {
            collapse();
            _pendingDismiss = false;
        }
        else {
            _pendingDismiss = isTopEntryOurs();
        }
    }


    /**
     * Pops the sheet off the back stack.
     */
    private void popSheetIfShown() {
        // Pops only when our tagged entry is on top and the manager has not saved its state, since
        // popBackStack is not allowed after state is saved.
        if (_fragmentManager != null && !_fragmentManager.isStateSaved() && isTopEntryOurs()) {
            _fragmentManager.popBackStack();
        }
    }

    /**
     * @return true if the top entry on the backstack has our tag.
     */
    private boolean isTopEntryOurs() {
        if (_fragmentManager != null) {
            // With an empty back stack the index is -1 and the result is false; only the top entry
            // is checked, so our entry sitting under another one does not count.
            int index = _fragmentManager.getBackStackEntryCount() - 1;
            if (index >= 0) {
                FragmentManager.BackStackEntry entry = _fragmentManager.getBackStackEntryAt(index);
                if (entry.getName() != null && entry.getName().equals(BACKSTACK_TAG)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * State Changed Callback Class
     */
    public class StateCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Fades the scrim with the sheet's position; for example, alpha is 0.5 when the sheet
            // is halfway between collapsed and expanded.
            _scrim.setAlpha(slideOffset);
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // However the sheet was closed (drag, scrim tap, back or collapse), reaching collapsed
            // or hidden hides the scrim, pops our entry if it is still on top and notifies the
            // dismiss listener.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)
            {
                _scrim.setVisibility(View.GONE);
                popSheetIfShown();
                if (_dismissListener != null) {
                    _dismissListener.onDismissed();
                }
            }
        }
    }


    /**
     * Members
     */
    private static final String BACKSTACK_TAG = "Todo.more.ToDoBottomSheet";
    private Context _context;
    private BottomSheetBehavior _bottomSheetBehaviour;
    private FragmentManager _fragmentManager;
    private DismissListener _dismissListener;
    // Indicates whether we should dismiss the sheet on the next backstack change.
    private boolean _pendingDismiss = false;
    private RecyclerView _recyclerView;
    private View _scrim;
    private ItemAdapter _adapter;
    /**
     * Raw list of BottomSheetItem, kept sorted by type and shared with _adapter.
     */
    private List _items;
    private ActionListener _actionListener;
    private AccessibilityManager _accessibilityManager;

    /**
     * An interface for relating bottom sheet item clicks to the containing activity.
     */
    public interface ActionListener {
        /**
         * Called with GENERAL from the answer-questionnaire row and with SYMPTOM_CHECK_IN from the
         * record-symptom row.
         */
        void startQuestionnaire(QuestionnaireSeries.QuestionnaireType seriesType);
        void openCreateTask();
        void openManageCreatedTasks();
        void openManageReminders();
        /**
         * Read when the SHOW_FINISHED_TASKS row is created, to set its switch's starting state.
         */
        boolean isShowFinishedChecked();
        void onShowFinishedChanged(boolean checked);
    }

    public interface DismissListener {
        /**
         * Called each time the sheet settles collapsed or hidden.
         */
        void onDismissed();
    }
}
