package com.brivitra.patientengagement.todo.questionnaires;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

/**
 * Recycler adapter providing links to questionnaires.
 */
public class QuestionnaireAdapter extends RecyclerView.Adapter<QuestionnaireViewHolder> {

    private List items;
    private ItemClickListener listener;

    /**
     * Creates a new instance of QuestionnaireAdapter.
     * @param items The titles to display.
     * @param listener The listener notified when an item is tapped.
     */
    public QuestionnaireAdapter(List items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public QuestionnaireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.wp_todo_questionnaires_list_link_item, parent, false);
        return new QuestionnaireViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(QuestionnaireViewHolder holder, int position) {
        // Items must be strings or the cast fails during binding.
        holder.setTitle((String)items.get(position));
    }

    @Override
    public int getItemCount() {
        // Positions given to the listener index into this list, so it must keep the same order as
        // the task list that built it.
        return items.size();
    }

    /**
     * Listener for when a ViewHolder is tapped.
     */
    public interface ItemClickListener {
        void onItemClicked(int position);
    }
}
