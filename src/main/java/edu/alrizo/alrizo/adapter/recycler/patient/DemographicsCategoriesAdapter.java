/*
 * Shows demographic category rows, each with a name and a selected marker, plus loading and
 * empty-list rows chosen by the loaded and found flags. onBindViewHolder sets the name and shows
 * or hides the marker from isSelected. It also makes the whole row clickable through onCellClick,
 * which forwards the cell and position to the ItemClickListener. onCreateViewHolder checks loaded,
 * then found, then view type, so the flags set in the constructor take precedence over the cell
 * type.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.DemographicsCategoriesCell;

import java.util.List;

public class DemographicsCategoriesAdapter extends RecyclerViewAdapter<DemographicsCategoriesCell>
{
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_CONTENT = 1;

    public static final int TYPE_ITEM = 2;

    public DemographicsCategoriesAdapter(Context context, List<DemographicsCategoriesCell> demographicsCategoriesCells, boolean isDataLoaded, boolean isDataFound, ItemClickListener itemClickListener)
    {
        super(context, demographicsCategoriesCells, itemClickListener);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    @Override
    public int getItemViewType(int position)
    {
        // ITEM cells keep type 2 in every state; other cell types get 0 before loading ends and 1
        // after.
        if (getItem(position).getCellType() == CellType.ITEM)
        {
            return TYPE_ITEM;
        }

        if (!isDataLoaded()) return TYPE_LOADING;
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        if (isDataFound())
        {
            DemographicsCategoriesCell demographicsCategoriesCell = getItem(position);

            if (viewHolder.getItemViewType() == TYPE_ITEM)
            {
                // The title shown is the name part of the cell's getIdNameStringString value.
                CategoryViewHolder.getTitleViewOf((CategoryViewHolder) viewHolder).setText(demographicsCategoriesCell.getIdNameStringString().getName());
                // Both states are written on every bind because a recycled holder keeps its last
                // visibility. INVISIBLE, unlike GONE, keeps the marker's space, so the row layout
                // does not shift.
                CategoryViewHolder.getSelectedImageViewOf((CategoryViewHolder) viewHolder).setVisibility(demographicsCategoriesCell.isSelected() ? View.VISIBLE : View.INVISIBLE);
                // Set again on each bind, with this bind's cell and position captured in the
                // lambda.
                CategoryViewHolder.setItemClickListener((CategoryViewHolder) viewHolder, v -> onCellClick(demographicsCategoriesCell, position, v));
                return;
            }

        }
        else if (!isDataFound() && isDataLoaded())
        {
            // Reached only after loading has finished with nothing found, when onCreateViewHolder
            // returns EmptyListCellViewHolder for every type.
            setupEmptyListCell((EmptyListCellViewHolder) viewHolder);
        }
    }

    private void onCellClick(DemographicsCategoriesCell cell, int position, View view)
    {
        getItemClickListener().onClick(cell, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Before loading ends, every row uses the loading layout, whatever its type.
        if (!isDataLoaded())
        {
            View view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }

        if (isDataFound())
        {
            if (viewType == TYPE_ITEM)
            {
                View view = inflater.inflate(R.layout.cell_patient_demographics_categories, parent, false);
                return new CategoryViewHolder(view);
            }

            // With data found, any type other than 2 falls back to the empty-list layout.
            View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }

        View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
        return new EmptyListCellViewHolder(view);


    }

    /**
     * Caches the title and marker views; the click listener is given to rowView, so a tap anywhere
     * on the row counts.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public final View rowView;

        public final TextView titleTextView;
        public final ImageView selectedImageView;

        public CategoryViewHolder(View rowView)
        {
            super(rowView);
            this.rowView = rowView;

            this.titleTextView = rowView.findViewById(R.id.cell_patient_demographics_categories_title_text_view);
            this.selectedImageView = rowView.findViewById(R.id.cell_patient_demographics_categories_selected_image_view);
        }

        private TextView getTitle()
        {
            return titleTextView;
        }

        public final ImageView getSelectedImageView()
        {
            return selectedImageView;
        }

        private View getItemView()
        {
            return rowView;
        }

        /**
         * Passes rowView and the listener to InstrumentationCallbacks.setOnClickListenerCalled;
         * the outer adapter reaches this through the static setItemClickListener.
         */
        private void setOnClickListener(View.OnClickListener onClickListener)
        {
            InstrumentationCallbacks.setOnClickListenerCalled(rowView, onClickListener);
        }

        public static TextView getTitleViewOf(CategoryViewHolder holder)
        {
            return holder.getTitle();
        }

        public static ImageView getSelectedImageViewOf(CategoryViewHolder holder)
        {
            return holder.getSelectedImageView();
        }

        public static void setItemClickListener(CategoryViewHolder holder, View.OnClickListener onClickListener)
        {
            holder.setOnClickListener(onClickListener);
        }
    }
}
