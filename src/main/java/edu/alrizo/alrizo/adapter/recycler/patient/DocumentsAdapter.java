/*
 * Lists a patient's documents with lazy loading, adding document rows on top of
 * BasePatientLazyLoadAdapter. Each method handles DOCUMENT cells first and hands every other case
 * to the base class, which supplies the lazy-loading, loading and empty-list rows. Document rows
 * show a name, an optional provider, a status and a date. A tap on the row reaches onCellClick,
 * which calls the ItemClickListener with the cell and position. The constructor sets the loaded
 * and found flags, which every method reads.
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

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.DocumentsCell;
import edu.alrizo.alrizo.model.patient.Document;

import java.util.List;

public class DocumentsAdapter extends BasePatientLazyLoadAdapter<DocumentsCell>
{
    /**
     * The value 11 stays clear of the base types 0, 1 and 2, so document holders get their own
     * recycle pool.
     */
    public static final int TYPE_DOCUMENT = 11;

    public DocumentsAdapter(Context context, List<DocumentsCell> documentsCells, boolean isDataLoaded, boolean isDataFound, RecyclerViewAdapter.ItemClickListener itemClickListener)
    {
        super(context, documentsCells, itemClickListener);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    @Override
    public int getItemViewType(int position)
    {
        switch (getItem(position).getCellType())
        {
            // Example: cells [DOCUMENT, DOCUMENT, LAZY_LOADING] give types 11, 11, then 2 from the
            // base class.
            case DOCUMENT:
            {
                return TYPE_DOCUMENT;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        // Document rows are bound only when data is both found and loaded; lazy-loading and
        // loading rows pass through with nothing to fill.
        if (isDataFound() && isDataLoaded())
        {
            // The type is recomputed from the cell rather than read from the holder. The
            // instanceof check below makes sure only a DocumentViewHolder is cast and filled.
            if (getItemViewType(position) == TYPE_DOCUMENT)
            {
                DocumentsCell documentsCell = getItem(position);
                Document document = documentsCell.getDocument();

                if (viewHolder instanceof DocumentViewHolder)
                {
                    DocumentViewHolder.getNameViewOf((DocumentViewHolder) viewHolder).setText(document.getDocumentName());
                    // The provider line is shown only for a non-null, non-empty name and is set to
                    // GONE otherwise, so its space collapses. Both branches set visibility because
                    // a recycled holder keeps the previous row's state.
                    if(document.getProviderName() != null && !document.getProviderName().isEmpty())
                    {
                        DocumentViewHolder.getProviderNameViewOf((DocumentViewHolder)viewHolder).setVisibility(View.VISIBLE);
                        DocumentViewHolder.getProviderNameViewOf((DocumentViewHolder) viewHolder).setText(document.getProviderName());
                    } else {
                        DocumentViewHolder.getProviderNameViewOf((DocumentViewHolder)viewHolder).setVisibility(View.GONE);
                    }
                    // The %s format turns the status into its string form, whatever its type.
                    DocumentViewHolder.getStatusViewOf((DocumentViewHolder)viewHolder).setText(String.format("%s", document.getStatus()));
                    DocumentViewHolder.getDateOrTimeViewOf((DocumentViewHolder)viewHolder).setText(DateTime.stringMailDateFromDate(document.getDocumentDate()));
                    DocumentViewHolder.setItemClickListener((DocumentViewHolder) viewHolder, v -> onCellClick(documentsCell, position, v));

                    return;
                }
            }
        }
        else if (!isDataFound() && isDataLoaded())
        {
            // The empty-list setup is applied only to an EmptyListCellViewHolder; any other holder
            // is left as it is.
            if (viewHolder instanceof EmptyListCellViewHolder)
            {
                setupEmptyListCell((EmptyListCellViewHolder) viewHolder);
            }
        }
    }

    /**
     * Forwards the cell and its bound position; the tapped view is not passed on.
     */
    private void onCellClick(DocumentsCell cell, int position, View view)
    {
        getItemClickListener().onClick(cell, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // With data found, a DOCUMENT type gets the document layout. Every other type and state
        // goes to the base class, which picks a lazy-loading, loading or empty-list row.
        if (isDataFound())
        {
            if (viewType == TYPE_DOCUMENT)
            {
                View view = inflater.inflate(R.layout.cell_patient_document, parent, false);
                return new DocumentViewHolder(view);
            }

        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Caches the four text views per inflated row; the click listener is set on rowView through
     * the static setItemClickListener.
     */
    public static class DocumentViewHolder extends RecyclerView.ViewHolder
    {
        public final View rowView;

        public final TextView nameTextView;
        public final TextView providerNameTextView;
        public final TextView statusTextView;
        public final TextView dateOrTimeTextView;

        public DocumentViewHolder(View rowView)
        {
            super(rowView);
            this.rowView = rowView;

            this.nameTextView = rowView.findViewById(R.id.cell_patient_document_name_text_view);
            this.providerNameTextView = rowView.findViewById(R.id.cell_patient_document_provider_name_text_view);
            this.statusTextView = rowView.findViewById(R.id.cell_patient_document_status_text_view);
            this.dateOrTimeTextView = rowView.findViewById(R.id.cell_patient_document_date_or_time_text_view);
        }

        private TextView getName()
        {
            return nameTextView;
        }

        public final TextView getProviderNameView() {
            return providerNameTextView;
        }
        public final TextView getStatusView()
        {
            return statusTextView;
        }
        public final TextView getDateOrTimeView()
        {
            return dateOrTimeTextView;
        }

        private View getItemView()
        {
            return rowView;
        }

        private void setOnClickListener(View.OnClickListener onClickListener)
        {
            InstrumentationCallbacks.setOnClickListenerCalled(rowView, onClickListener);
        }

        public static TextView getNameViewOf(DocumentViewHolder holder)
        {
            return holder.getName();
        }

        public static TextView getProviderNameViewOf(DocumentViewHolder holder)
        {
            return holder.getProviderNameView();
        }

        public static TextView getStatusViewOf(DocumentViewHolder holder)
        {
            return holder.getStatusView();
        }

        public static TextView getDateOrTimeViewOf(DocumentViewHolder holder)
        {
            return holder.getDateOrTimeView();
        }

        public static void setItemClickListener(DocumentViewHolder holder, View.OnClickListener onClickListener)
        {
            holder.setOnClickListener(onClickListener);
        }
    }
}
