/*
 * Shows items of any type in the platform's two-line list layout, taking the texts of each row
 * from a RowText and reporting taps to a RowClickListener. onCreateViewHolder inflates
 * simple_list_item_2, and RowViewHolder finds its text1 and text2 views. onBindViewHolder asks
 * rowText for both lines on every bind. The list is kept as passed, not copied, so changes to it
 * appear only after the caller notifies the adapter.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.util.List;

/**
 * Rows of a title and a detail line for the older patient lists; a tap hands the row's item to
 * the listener.
 */
public class TwoLineRowAdapter<T> extends RecyclerView.Adapter<TwoLineRowAdapter.RowViewHolder> {

    /** Gives the two lines of one item. */
    public interface RowText<T> {
        String getTitle(T item);

        String getDetail(T item);
    }

    /** Told which item was tapped. */
    public interface RowClickListener<T> {
        void onRowClick(T item, int position);
    }

    private final List<T> items;
    private final RowText<T> rowText;
    private final RowClickListener<T> listener;

    public TwoLineRowAdapter(List<T> items, RowText<T> rowText, RowClickListener<T> listener) {
        this.items = items;
        this.rowText = rowText;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        T item = items.get(position);
        holder.title.setText(rowText.getTitle(item));
        String detail = rowText.getDetail(item);
        holder.detail.setText(detail);
        // A null or empty detail hides the second line. For example, "" gives GONE and "Clinic"
        // gives VISIBLE.
        holder.detail.setVisibility(detail == null || detail.isEmpty() ? View.GONE : View.VISIBLE);
        if (listener != null) {
            // The position is read when the row is tapped, so it follows later moves. It is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, v -> listener.onRowClick(item, holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return items == null ? 0 : items.size();
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        RowViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            detail = view.findViewById(android.R.id.text2);
        }
    }
}
