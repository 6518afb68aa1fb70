/*
 * Lists a patient's demographics as header, item and footer rows taken from each cell's CellType,
 * plus loading and empty-list rows driven by the loaded and found flags. onBindViewHolder sets
 * each header's title and wires its edit view to onCellClick, which passes the cell and position
 * to the ItemClickListener given at construction. Item rows get a title and a display value, and
 * footer rows are left unbound. onCreateViewHolder checks loaded, then found, then view type, so
 * the flags set in the constructor decide the layout before the cell type does.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.DemographicsCell;

import java.util.List;

public class DemographicsAdapter extends RecyclerViewAdapter<DemographicsCell>
{
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_CONTENT = 1;

    /**
     * The values 2 to 4 keep the three row layouts in separate recycle pools, apart from each
     * other and from TYPE_LOADING and TYPE_CONTENT.
     */
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_ITEM = 3;
    public static final int TYPE_FOOTER = 4;

    public DemographicsAdapter(Context context, List<DemographicsCell> demographicsCells, boolean isDataLoaded, boolean isDataFound, ItemClickListener itemClickListener)
    {
        super(context, demographicsCells, itemClickListener);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: cells [HEADER, ITEM, ITEM, FOOTER] give types 2, 3, 3, 4 regardless of the
        // flags; only a cell of some other CellType reaches the load-state check below.
        if (getItem(position).getCellType() == CellType.HEADER)
        {
            return TYPE_HEADER;
        }

        if (getItem(position).getCellType() == CellType.ITEM)
        {
            return TYPE_ITEM;
        }

        if (getItem(position).getCellType() == CellType.FOOTER)
        {
            return TYPE_FOOTER;
        }

        if (!isDataLoaded()) return TYPE_LOADING;
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        if (isDataFound())
        {
            DemographicsCell demographicsCell = getItem(position);

            if (viewHolder.getItemViewType() == TYPE_HEADER)
            {
                DemographicsHeaderViewHolder.getTitleViewOf((DemographicsHeaderViewHolder) viewHolder).setText(demographicsCell.getTitle());
                // The lambda captures this bind's cell and position, so a click reports the values
                // the row had when it was last bound. The listener goes on the edit view, not on
                // the whole header.
                InstrumentationCallbacks.setOnClickListenerCalled(DemographicsHeaderViewHolder.getEditViewOf((DemographicsHeaderViewHolder) viewHolder), v -> onCellClick(demographicsCell, position, v));
                // Returning here keeps a header from reaching the item check below.
                return;
            }

            if (viewHolder.getItemViewType() == TYPE_ITEM)
            {
                DemographicsItemViewHolder.getTitleViewOf((DemographicsItemViewHolder) viewHolder).setText(demographicsCell.getTitle());
                DemographicsItemViewHolder.getDisplayValueViewOf((DemographicsItemViewHolder) viewHolder).setText(demographicsCell.getDisplayValue());
                return;
            }

        }
        else if (!isDataFound() && isDataLoaded())
        {
            // Reached after loading has finished with nothing found; in that state
            // onCreateViewHolder builds only EmptyListCellViewHolder, which is what this cast
            // expects.
            setupEmptyListCell((EmptyListCellViewHolder) viewHolder);
        }
    }

    /**
     * Forwards the cell and its bound position to the listener; the tapped view is not passed on.
     */
    private void onCellClick(DemographicsCell cell, int position, View view)
    {
        getItemClickListener().onClick(cell, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Until loading ends, every view type gets the loading layout, headers and items included.
        if (!isDataLoaded())
        {
            View view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }

        if (isDataFound())
        {
            if (viewType == TYPE_HEADER)
            {
                View view = inflater.inflate(R.layout.cell_patient_demographics_header, parent, false);
                return new DemographicsHeaderViewHolder(view);
            }

            if (viewType == TYPE_ITEM)
            {
                View view = inflater.inflate(R.layout.cell_patient_demographics_item, parent, false);
                return new DemographicsItemViewHolder(view);
            }

            if (viewType == TYPE_FOOTER)
            {
                // The footer layout has no bind step in onBindViewHolder.
                View view = inflater.inflate(R.layout.cell_empty_white_footer, parent, false);
                return new EmptyFooterCellViewHolder(view);
            }

            // When data is found, types 0 and 1 fall through to here.
            View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }

        View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
        return new EmptyListCellViewHolder(view);
    }

    /**
     * Caches the title and edit views; the edit view is the header's click target.
     */
    public static class DemographicsHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final View rowView;

        public final TextView titleTextView;
        public final TextView editTextView;

        public DemographicsHeaderViewHolder(View rowView)
        {
            super(rowView);
            this.rowView = rowView;

            this.titleTextView = rowView.findViewById(R.id.cell_patient_demographics_header_title_text_view);
            this.editTextView = rowView.findViewById(R.id.cell_patient_demographics_header_edit_text_view);
        }

        private TextView getTitle()
        {
            return titleTextView;
        }

        public final TextView getEditView()
        {
            return editTextView;
        }

        private View getItemView()
        {
            return rowView;
        }

        public static TextView getTitleViewOf(DemographicsHeaderViewHolder holder)
        {
            return holder.getTitle();
        }

        public static TextView getEditViewOf(DemographicsHeaderViewHolder holder)
        {
            return holder.getEditView();
        }
    }

    /**
     * Caches the title and display-value views, so binding a recycled row only resets their text.
     */
    public static class DemographicsItemViewHolder extends RecyclerView.ViewHolder
    {
        public final View rowView;

        public final TextView titleTextView;
        public final TextView displayValueTextView;

        public DemographicsItemViewHolder(View rowView)
        {
            super(rowView);
            this.rowView = rowView;

            this.titleTextView = rowView.findViewById(R.id.cell_patient_demographics_item_title_text_view);
            this.displayValueTextView = rowView.findViewById(R.id.cell_patient_demographics_item_display_value_text_view);
        }

        private TextView getTitle()
        {
            return titleTextView;
        }

        public final TextView getDisplayValueView()
        {
            return displayValueTextView;
        }

        private View getItemView()
        {
            return rowView;
        }

        public static TextView getTitleViewOf(DemographicsItemViewHolder holder)
        {
            return holder.getTitle();
        }

        public static TextView getDisplayValueViewOf(DemographicsItemViewHolder holder)
        {
            return holder.getDisplayValueView();
        }
    }
}
