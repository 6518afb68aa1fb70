/*
 * Shows a patient's immunizations in a RecyclerView as header rows and immunization rows, plus
 * loading and empty-list states. The loaded and found flags are passed to the constructor and kept
 * by the base adapter. getItemViewType turns each cell's type into a view type code.
 * onCreateViewHolder picks a layout from that code and the flags, and onBindViewHolder fills
 * header titles and the date, age and optional comment of each immunization.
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
import edu.alrizo.alrizo.model.cell.patient.ImmunizationsCell;
import edu.alrizo.alrizo.model.patient.Immunization;

import java.util.List;

public class ImmunizationsAdapter extends RecyclerViewAdapter<ImmunizationsCell> {
    /**
     * View type codes 0 to 3, returned by getItemViewType and matched again in onCreateViewHolder
     * and onBindViewHolder.
     */
    public static final int VIEW_TYPE_LOADING3 = 0;
    public static final int VIEW_TYPE_EMPTY_LIST3 = 1;
    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_IMMUNIZATION = 3;

    /**
     * No click listener is passed to the base class, and binding attaches none, so these rows do
     * not react to taps.
     */
    public ImmunizationsAdapter(Context context, @NonNull List<ImmunizationsCell> items, boolean loaded, boolean found) {
        super(context, items);
        setDataLoaded(loaded);
        setDataFound(found);
    }

    @Override
    public int getItemViewType(int position) {
        // Header cells map to 2 and immunization cells map to 3. Any other cell becomes loading
        // (0) before data is loaded and empty-list (1) after.
        if (getItem(position).getCellType() == CellType.HEADER) {
            return VIEW_TYPE_HEADER;
        } else if (getItem(position).getCellType() == CellType.IMMUNIZATION) {
            return VIEW_TYPE_IMMUNIZATION;
        } else {
            if (!isDataLoaded()) {
                return VIEW_TYPE_LOADING3;
            } else {
                return VIEW_TYPE_EMPTY_LIST3;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Cells are bound only when data was found; a loaded list with no data binds its
        // empty-list cell instead.
        if (isDataFound()) {
            final ImmunizationsCell item = getItem(position);
            if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
                HeaderViewHolder immunizationsHeaderViewHolder = (HeaderViewHolder)holder;
                // A header row shows only the cell's title.
                immunizationsHeaderViewHolder.getTitle().setText(item.getTitle());
            } else if (holder.getItemViewType() == VIEW_TYPE_IMMUNIZATION) {
                Immunization immunization = item.getImmunization();
                ImmunizationViewHolder immunizationViewHolder = (ImmunizationViewHolder)holder;
                // The date-age string resource takes two arguments in order, the immunization date
                // first and then the age, so swapping them would swap the text.
                ImmunizationViewHolder.getDateAgeView(immunizationViewHolder).setText(String.format(getContext().getResources().getString(R.string.cell_patient_immunization_date_age), immunization.getImmunizationDate(), immunization.getAge()));
                // A comment is shown only when it is non-null and non-empty.
                if (immunization.getComment() != null && !immunization.getComment().isEmpty()) {
                    ImmunizationViewHolder.getCommentView(immunizationViewHolder).setVisibility(View.VISIBLE);
                    ImmunizationViewHolder.getCommentView(immunizationViewHolder).setText(immunization.getComment());
                } else {
                    // Hiding the view here matters because holders are recycled: without it, a row
                    // with no comment could still show the previous row's comment.
                    ImmunizationViewHolder.getCommentView(immunizationViewHolder).setVisibility(View.GONE);
                }
            }
        } else if (!isDataFound() && isDataLoaded()) {
            setupEmptyListCell((EmptyListCellViewHolder)holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Before loading finishes, every row gets a loading holder. Once loaded with data, header
        // and immunization types get their own layouts, and a loaded list with no data gets
        // empty-list holders.
        if (!isDataLoaded()) {
            view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        } else {
            if (isDataFound()) {
                switch (viewType) {
                    case VIEW_TYPE_HEADER:
                        view = inflater.inflate(R.layout.cell_header, parent, false);
                        return new HeaderViewHolder(view);
                    case VIEW_TYPE_IMMUNIZATION:
                        view = inflater.inflate(R.layout.cell_patient_immunization, parent, false);
                        return new ImmunizationViewHolder(view);
                }
            } else {
                view = inflater.inflate(R.layout.cell_empty_list, parent, false);
                return new EmptyListCellViewHolder(view);
            }
        }
        return null;
    }

    /**
     * Holds the date-age and comment text views from the immunization layout; onBindViewHolder
     * reaches them through the static accessors.
     */
    public static class ImmunizationViewHolder extends RecyclerView.ViewHolder {
        public final TextView dateAgeText;

        public final TextView commentText;

        public ImmunizationViewHolder(View itemView) {
            super(itemView);
            dateAgeText = itemView.findViewById(R.id.cell_patient_immunization_date_age_text_view);
            commentText = itemView.findViewById(R.id.cell_patient_immunization_comment_text_view);
        }

        public final TextView getDateAgeTextView() {
            return dateAgeText;
        }

        public static TextView getDateAgeView(@NonNull ImmunizationViewHolder viewHolder) {
            return viewHolder.getDateAgeTextView();
        }

        public final TextView getCommentTextView() {
            return commentText;
        }

        public static TextView getCommentView(@NonNull ImmunizationViewHolder viewHolder) {
            return viewHolder.getCommentTextView();
        }
    }
}
