/*
 * Shows only a loading row or an empty-list row for a patient document list, chosen by the loaded
 * and found flags set in the constructor; no cell content is bound.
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
import edu.alrizo.alrizo.model.cell.patient.DocumentCell;

import java.util.List;

public class DocumentAdapter extends RecyclerViewAdapter<DocumentCell>
{
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_CONTENT = 1;

    /**
     * Passes no click listener to the base adapter, and no row here registers one.
     */
    public DocumentAdapter(Context context, List<DocumentCell> documentCells, boolean isDataLoaded, boolean isDataFound)
    {
        super(context, documentCells);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Cell types are ignored: every position gets 0 before loading ends and 1 after.
        if (!isDataLoaded()) return TYPE_LOADING;
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        // Binds only once loading has finished with nothing found; the loading row and the found
        // case need no data.
        if (!isDataFound() && isDataLoaded())
        {
            setupEmptyListCell((EmptyListCellViewHolder) viewHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Before loading ends, every row gets the loading layout, matching TYPE_LOADING from
        // getItemViewType.
        if (!isDataLoaded())
        {
            View view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }

        // With data found there is no row layout, so the empty-list cell is built and left
        // unbound, as onBindViewHolder binds it only when no data was found.
        if (isDataFound())
        {
            return new EmptyListCellViewHolder(inflater.inflate(R.layout.cell_empty_list, parent, false));
        }

        View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
        return new EmptyListCellViewHolder(view);
    }
}
