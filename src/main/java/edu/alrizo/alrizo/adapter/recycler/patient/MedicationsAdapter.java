/*
 * Shows a patient's medications as a RecyclerView of header, medication and refill-prescription
 * rows, plus loading and empty-list status rows. getItemViewType turns each MedicationCell's type
 * into a view-type number, and onCreateViewHolder picks a layout from that number after checking
 * the loaded and found flags. onBindViewHolder fills headers with a title, fills medication rows
 * with a name and information, and gives refill rows a click handler. Taps on a refill row reach
 * the adapter's item click listener through dispatchItemClick.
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
import edu.alrizo.alrizo.model.cell.patient.MedicationCell;

import java.util.List;

public class MedicationsAdapter extends RecyclerViewAdapter<MedicationCell>
{
    /**
     * Types 0 and 1 come from the loaded flag for cells of any other type; 2, 3 and 4 are mapped
     * straight from the cell type.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_REFILL_PRESCRIPTION = 2;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_MEDICATION = 4;

    public MedicationsAdapter(Context context, List<MedicationCell> medicationArrayList, boolean isDataLoaded, boolean isDataFound,
                              ItemClickListener itemClickListener)
    { super(context, medicationArrayList, itemClickListener); this.setDataFound(isDataFound); this.setDataLoaded(isDataLoaded); }

    /**
     * Passes the cell and the bind-time position on to the item click listener; the tapped view is
     * not forwarded.
     */
    public final void dispatchItemClick(MedicationCell patientMedication, int pos, View view)
    {
        this.getItemClickListener().onClick(patientMedication, pos);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Cell type is checked before the flags, so a HEADER cell is type 3 even while data is
        // still loading; getItem is called again for each comparison.
        if (getItem(position).getCellType() == CellType.REFILL_PRESCRIPTION)
            return VIEW_TYPE_REFILL_PRESCRIPTION;
        else if (getItem(position).getCellType() == CellType.HEADER)
            return VIEW_TYPE_HEADER;
        else if (getItem(position).getCellType() == CellType.MEDICATION)
            return VIEW_TYPE_MEDICATION;
        else
            return this.isDataLoaded() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Content is bound whenever data is found, regardless of the loaded flag; the empty-list
        // setup runs only when data is loaded but nothing was found.
        if (this.isDataFound())
        {
            MedicationCell medicationCell = getItem(position);
            if (holder.getItemViewType() == VIEW_TYPE_HEADER)
            {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.getTitle().setText(medicationCell.getTitle());
            }
            else if (holder.getItemViewType() == VIEW_TYPE_MEDICATION)
            {
                MedicationViewHolder medicationHolder = (MedicationViewHolder) holder;
                MedicationViewHolder.getNameText(medicationHolder).setText(medicationCell.getMedication().getName());
                MedicationViewHolder.getInformationText(medicationHolder).setText(medicationCell.getMedication().getInformation());
            }

            // The three view types are distinct, so at most one of these branches runs for a given
            // holder.
            if (holder.getItemViewType() == VIEW_TYPE_REFILL_PRESCRIPTION)
            {
                RefillViewHolder refillViewHolder = (RefillViewHolder) holder;
                RefillViewHolder.setClickListener(refillViewHolder, view -> dispatchItemClick(medicationCell, position, view));
            }
        }
        else if (!this.isDataFound() && this.isDataLoaded())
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
        // The loaded flag is checked first, so before loading finishes every row, whatever its
        // type, is a loading cell; once data is loaded, the found flag picks between real rows and
        // an empty-list row.
        if (!isDataLoaded())
        {
            view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }
        else if (this.isDataFound())
        {
            switch (viewType)
            {
                case VIEW_TYPE_REFILL_PRESCRIPTION: {
                    view = inflater.inflate(R.layout.cell_patient_refill_prescription, parent, false);
                    return new RefillViewHolder(view);
                }
                case VIEW_TYPE_MEDICATION: {
                    view = inflater.inflate(R.layout.cell_patient_medication, parent, false);
                    return new MedicationViewHolder(view);
                }
                case VIEW_TYPE_HEADER:
                    view = inflater.inflate(R.layout.cell_header, parent, false);
                    return new HeaderViewHolder(view);
                default:
                    break;
            }
            // VIEW_TYPE_ITEM, or any unknown type, gets an empty row while data is found
            // and loaded.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
        else
        {
            view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }
    }

    /** Medication cell view holder */
    public static class MedicationViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Looked up once from cell_patient_medication when the holder is created, then rewritten
         * on every bind.
         */
        public final TextView nameText;
        public final TextView informationText;

        public MedicationViewHolder(@NonNull View itemView)
        {
            super(itemView);
            nameText = itemView.findViewById(R.id.cell_patient_medication_name_text_view);
            informationText = itemView.findViewById(R.id.cell_patient_medication_information_text_view);
        }

        /**
         * getName is private and is reached from the adapter through the static getNameText
         * helper.
         */
        private TextView getName() { return nameText; }
        public final TextView getInformationText() { return informationText; }

        // - statics
        public static TextView getNameText(MedicationViewHolder medicationHolder) { return medicationHolder.getName(); }
        public static TextView getInformationText(MedicationViewHolder medicationHolder) { return medicationHolder.getInformationText(); }
    }

    /** Refill cell view holder */
    public static class RefillViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The same view as itemView; it is the view handed to InstrumentationCallbacks with the
         * click listener, so it stands for the entire refill row.
         */
        public final View rootView;

        public RefillViewHolder(@NonNull View itemView)
        {
            super(itemView);
            rootView = itemView;
        }

        private void setOnClickListener(View.OnClickListener listener) { InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener); }

        // - statics
        public static void setClickListener(RefillViewHolder refillViewHolder, View.OnClickListener listener) { refillViewHolder.setOnClickListener(listener); }
    }
}
