/*
 * Lists letters in a RecyclerView but only ever creates status rows: a loading cell while data is
 * not loaded and an empty-list cell once it is. Binding does work only in the
 * loaded-but-nothing-found case.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.LetterCell;

import java.util.List;

public class LetterAdapter extends RecyclerViewAdapter<LetterCell>
{
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    public LetterAdapter(Context context, List<LetterCell> letterArrayList, boolean isDataLoaded, boolean isDataFound)
    { super(context, letterArrayList); this.setDataLoaded(isDataLoaded); this.setDataFound(isDataFound); }

    @Override
    public int getItemViewType(int position)
    { return this.isDataLoaded() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING; }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because, once data is loaded, onCreateViewHolder builds only
        // EmptyListCellViewHolder rows; before that, loading rows get no binding.
        if (!this.isDataFound() && this.isDataLoaded())
        {
            EmptyListCellViewHolder emptyListHolder = (EmptyListCellViewHolder) holder;
            setupEmptyListCell(emptyListHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (!isDataLoaded())
        {
            view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }
        else
        {
            view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }
    }
}
