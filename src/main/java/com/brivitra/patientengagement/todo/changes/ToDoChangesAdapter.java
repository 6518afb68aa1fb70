/*
 * Builds the list shown on the to-do changes screen. The first row is always an information header
 * string. After it come the changes, grouped by calendar day, each group led by a date label
 * string. Row kinds are told apart by position and runtime class, and ChangeViewType turns them
 * into the integer view types that RecyclerView uses to choose a layout and holder. populateItems
 * rebuilds the whole list. A click on a change row is passed to the optional listener, and that
 * row is then redrawn.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.DateHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToDoChangesAdapter extends RecyclerView.Adapter<ToDoChangeViewHolder> {

    @NonNull
    private List items;
    /**
     * Optional. While null, clicks on change rows do nothing.
     */
    @Nullable
    private ToDoChangeClickListener changeListener;
    private PatientContext patientContext;

    /**
     * Seeds the list with only the information header, so the screen shows one row before any data
     * arrives.
     */
    public ToDoChangesAdapter(Context context, PatientContext patientContext) {
        this.patientContext = patientContext;
        this.items = new ArrayList<>();
        items.add(context.getResources().getString(R.string.wp_todo_changes_header));
    }

    @Override
    public int getItemCount() {
        // Counts every header and change row. A null list still reports 1, for the information
        // header.
        return items == null ? 1 : items.size();
    }

    public void setChangeListener(ToDoChangeClickListener listener) {
        this.changeListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is checked first because the information header is also a String and would
        // otherwise be typed as a day header.
        if (position == 0) {
            return ChangeViewType.toValue(ChangeViewType.INFORMATION_HEADER);
        } else if (items.get(position) instanceof String) {
            return ChangeViewType.toValue(ChangeViewType.HEADER);
        } else if (items.get(position) instanceof ToDoChange) {
            return ChangeViewType.toValue(ChangeViewType.TO_DO_CHANGE_ITEM);
        }

        // Any other object gets the base adapter's type 0, which fromInt maps to UNKNOWN.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ToDoChangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ToDoChangesAdapter.ChangeViewType viewTypeName = ToDoChangesAdapter.ChangeViewType.fromInt(viewType);

        switch (viewTypeName) {
            case INFORMATION_HEADER: {
                View itemAsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_changes_info_header, parent, false);
                return new InfoHeaderViewHolder(itemAsView);
            }
            case HEADER: {
                View itemAsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_day_header, parent, false);
                return new HeaderViewHolder(itemAsView, patientContext);
            }
            case TO_DO_CHANGE_ITEM: {
                View itemAsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_change_item, parent, false);
                return new ChangeViewHolder(itemAsView, patientContext);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ToDoChangeViewHolder holder, int position) {
        // The holder receives the raw list element; each holder subclass interprets its own kind
        // of item.
        holder.bind(items.get(position));

        // The item type is checked again at click time, so clicks on header rows are ignored. For
        // a change row with a listener set, the listener runs first and then notifyItemChanged
        // rebinds the same row so it can show any updated state.
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position) instanceof ToDoChange) {
                    ToDoChangesAdapter.ToDoChangeClickListener listener = changeListener;
                    if (listener != null) {
                        ToDoChange change = (ToDoChange) items.get(position);
                        listener.onToDoChangeClicked(change);
                        notifyItemChanged(position);
                    }
                }
            }
        });
    }

    public void populateItems(@Nullable Context context, @Nullable GetToDoChangesServiceResponse changesResponse) {
        // Without a context the header string cannot be resolved, so the current list is left as
        // it is.
        if (context == null) return;

        // A new list replaces the old one instead of clearing it in place. The information header
        // is always re-added first.
        this.items = new ArrayList<>();
        items.add(context.getResources().getString(R.string.wp_todo_changes_header));
        if (changesResponse != null && changesResponse.getChanges() != null) {
            // Grouping relies on the changes being ordered by day. A new label is added whenever a
            // change falls on a different day from the previous one. For example, changes at Mon
            // 09:00, Mon 14:00 and Tue 08:00 give [info, label(Mon), c1, c2, label(Tue), c3].
            Date currentDate = null;
            for (int i = 0; i < changesResponse.getChanges().size(); i++) {
                if (currentDate == null || !DateUtil.isSameDay(currentDate, ((ToDoChange) changesResponse.getChanges().get(i)).getChangeInstant())) {
                    // The start of the day is kept as the reference, and later changes are
                    // compared against it with isSameDay.
                    currentDate = DateUtil.getBeginningOfDay(((ToDoChange) changesResponse.getChanges().get(i)).getChangeInstant());
                    String displayLabel = DateHeader.getDisplayLabel(context, currentDate);
                    items.add(displayLabel);
                }
                items.add(changesResponse.getChanges().get(i));
            }
        }
        // The whole list was replaced, so a full refresh is signalled.
        notifyDataSetChanged();
    }

    /**
     * Interface for handling clicks on the ToDoChange items.
     */
    public interface ToDoChangeClickListener {
        void onToDoChangeClicked(ToDoChange change);
    }

    /**
     * The integer values are the RecyclerView view types. 0 is reserved for UNKNOWN.
     */
    public enum ChangeViewType {
        UNKNOWN(0),
        INFORMATION_HEADER(1),
        HEADER(2),
        TO_DO_CHANGE_ITEM(3);

        private final int _value;

        ChangeViewType(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }

        public static int toValue(ChangeViewType type) {
            return type._value;
        }

        /**
         * Linear search over the values. Any unmatched integer maps to UNKNOWN rather than
         * throwing.
         */
        public static ChangeViewType fromInt(int value) {
            for (ChangeViewType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
