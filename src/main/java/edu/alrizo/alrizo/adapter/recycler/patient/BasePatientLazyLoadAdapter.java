/*
 * Shared base for patient lists that end in a lazy-loading row while more results are fetched.
 * Subclasses set the loaded and found flags, handle their own cell types first and fall back to
 * these methods. A LAZY_LOADING cell gets type 2 whatever the load state; every other cell gets 0
 * before loading ends and 1 after.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;

import java.util.List;

public class BasePatientLazyLoadAdapter<T extends BaseCell> extends RecyclerViewAdapter<T>
{
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_CONTENT = 1;

    public static final int TYPE_LAZY_LOADING = 2;

    public BasePatientLazyLoadAdapter(Context context, List<T> cells, ItemClickListener itemClickListener)
    {
        super(context, cells, itemClickListener);
    }

    @Override
    public int getItemViewType(int position)
    {
        T toProcess = getItem(position);
        // Only LAZY_LOADING has a case; every other cell type drops past the switch to the
        // load-state check.
        switch (toProcess.getCellType()) {
            case LAZY_LOADING:
                return TYPE_LAZY_LOADING;
        }

        if (!isDataLoaded()) return TYPE_LOADING;
        return TYPE_CONTENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The found flag is tested before the loaded flag. With data found, every type except 2
        // gets the empty-list layout. The loading layout appears only when nothing has been found
        // and loading is still running.
        if (isDataFound())
        {
            if (viewType == TYPE_LAZY_LOADING)
            {
                View view = inflater.inflate(R.layout.cell_patient_results_lazy_loading, parent, false);
                return new LazyLoadingViewHolder(view);
            }
            View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);

        }

        if (!isDataLoaded())
        {
            View view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }

        View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
        return new EmptyListCellViewHolder(view);
    }

    /**
     * Wraps the lazy-loading layout and holds no fields, since that row shows nothing from its
     * cell.
     */
    public static class LazyLoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LazyLoadingViewHolder (View view)
        {
            super(view);
        }
    }
}
