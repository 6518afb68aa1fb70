/*
 * Shows a patient's allergies in a RecyclerView as a loading row, an empty-list row or one row per
 * allergy, depending on the data-loaded and data-found flags kept by RecyclerViewAdapter.
 * getItemViewType picks a type from each cell's CellType. onCreateViewHolder inflates a layout,
 * checking the loaded state first, then the found state, then the view type. onBindViewHolder
 * fills allergy rows or sets up the empty-list row. Both creation and binding read the flags, so
 * the constructor sets them before the list is laid out.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.AllergiesCell;
import edu.alrizo.alrizo.model.patient.Allergy;

import java.util.List;

public class AllergiesAdapter extends RecyclerViewAdapter<AllergiesCell>
{
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_CONTENT = 1;

    /**
     * Kept apart from TYPE_LOADING and TYPE_CONTENT so RecyclerView pools allergy holders
     * separately from holders built from the loading and empty-list layouts.
     */
    public static final int TYPE_ALLERGY = 3;

    public AllergiesAdapter(Context context, List<AllergiesCell> allergiesCells, boolean isDataLoaded, boolean isDataFound)
    {
        super(context, allergiesCells);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    @Override
    public int getItemViewType(int position)
    {
        // ALLERGY cells take type 3 whatever the load state; any other cell maps to 0 before
        // loading ends and to 1 after.
        if (getItem(position).getCellType() == CellType.ALLERGY)
        {
            return TYPE_ALLERGY;
        }

        if (!isDataLoaded()) return TYPE_LOADING;
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        if (isDataFound())
        {
            AllergiesCell allergiesCell = getItem(position);
            if (viewHolder.getItemViewType() == TYPE_ALLERGY)
            {
                Allergy allergy = allergiesCell.getAllergy();
                AllergyViewHolder.getNameViewOf((AllergyViewHolder) viewHolder).setText(allergy.getAllergen());
                // The reaction is passed through a format string resource, so the resource
                // supplies the surrounding wording and only the reaction text is filled in.
                AllergyViewHolder.getReactionViewOf((AllergyViewHolder) viewHolder).setText(String.format(getContext().getString(R.string.cell_patient_allergy_reaction), allergy.getReaction()));
            }
        }
        else if (!isDataFound() && isDataLoaded())
        {
            // Runs only once loading has finished with nothing found; a row that is still loading
            // carries no data and is left unbound.
            setupEmptyListCell((EmptyListCellViewHolder) viewHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Until loading ends, every view type gets the loading layout, ALLERGY included.
        if (!isDataLoaded())
        {
            View view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }

        if (!isDataFound())
        {
            View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }

        if (viewType == TYPE_ALLERGY)
        {
            View view = inflater.inflate(R.layout.cell_patient_allergy, parent, false);
            return new AllergyViewHolder(view);
        }

        return null;
    }

    /**
     * Looks up the allergen and reaction text views once per inflated row, so rebinding a recycled
     * holder only resets their text.
     */
    public static class AllergyViewHolder extends RecyclerView.ViewHolder
    {
        public final View rowView;

        public final TextView nameTextView;
        public final TextView reactionTextView;

        public AllergyViewHolder(View rowView)
        {
            super(rowView);
            this.rowView = rowView;

            this.nameTextView = rowView.findViewById(R.id.cell_patient_allergy_name_text_view);
            this.reactionTextView = rowView.findViewById(R.id.cell_patient_allergy_reaction_text_view);
        }

        private TextView getName()
        {
            return nameTextView;
        }

        public final TextView getReactionView()
        {
            return reactionTextView;
        }

        private View getItemView()
        {
            return rowView;
        }

        public static TextView getNameViewOf(AllergyViewHolder holder)
        {
            return holder.getName();
        }

        public static TextView getReactionViewOf(AllergyViewHolder holder)
        {
            return holder.getReactionView();
        }
    }
}
