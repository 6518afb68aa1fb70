/*
 * Adapts a list of BottomSheetItems to RecyclerView rows: each item's view-type number selects a
 * link or a switch layout and holder, and binding hands the item to that holder.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    public ItemAdapter(List items) {
        // Keeps the caller's list by reference, so changes the caller makes show up after a notify
        // call.
        _items = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType is the number returned by getItemViewType, mapped back to the enum so that LINK
        // and SWITCH each get their own layout and holder.
        ItemViewType itemViewType = ItemViewType.fromInt(viewType);
        switch (itemViewType) {
            case LINK:
                // attachToRoot is false because RecyclerView adds the row itself.
                view = layoutInflater.inflate(R.layout.wp_todo_bottom_sheet_link_item_view, parent, false);
                holder = new LinkViewHolder(view);
                break;
            case SWITCH:
                view = layoutInflater.inflate(R.layout.wp_todo_bottom_sheet_switch_item_view, parent, false);
                holder = new SwitchViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The framework calls this signature; the cast routes it to the overload below, so each
        // holder's bind override runs.
        onBindViewHolder((BaseViewHolder) viewHolder, position);
    }

    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        Object item = _items.get(position);
        viewHolder.bind((BottomSheetItem)item);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for link rows and 2 for switch rows, the numbers that fromInt turns back into
        // the enum.
        return ((BottomSheetItem)_items.get(position)).getViewType().getValue();
    }

    private List _items;

    public enum ItemViewType {
        UNKNOWN(0),
        LINK(1),
        SWITCH(2);

        private final int _value;

        ItemViewType(int level) {
            _value = level;
        }

        public static ItemViewType fromInt(int i) {
            // Linear search over the values; a number with no match, such as 7, yields UNKNOWN.
            for (ItemViewType viewType : ItemViewType.values()) {
                if (viewType.getValue() == i) {
                    return viewType;
                }
            }
            return UNKNOWN;
        }

        public int getValue() { return _value; }
    }
}
