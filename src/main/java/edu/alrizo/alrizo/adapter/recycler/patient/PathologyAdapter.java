/*
 * Shows a patient's pathology documents as a recycled list with one card per document cell, and
 * leaves loading and empty states to the base lazy-load adapter. getItemViewType marks document
 * cells, and onCreateViewHolder inflates the pathology card for them only while data is found.
 * onBindViewHolder fills in the name, the provider or status, the date and a grid of tiles. Each
 * document gets a report tile, plus a comment tile when it has a comment. Tapping a tile forwards
 * the cell and the tile index to the item click listener.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.DocumentsCell;
import edu.alrizo.alrizo.model.patient.Document;
import edu.alrizo.alrizo.utility.Screen;

import java.util.List;

/**
 * Cells are DocumentsCell items. The loaded and found flags kept by the base class decide whether
 * document cards or the empty-list cell are built and bound.
 */
public class PathologyAdapter extends BasePatientLazyLoadAdapter<DocumentsCell> {

    /**
     * View type codes. VIEW_TYPE_DOCUMENT is the only one this class maps itself, so the other
     * codes must stay distinct from it.
     */
    public static final int VIEW_TYPE_LOADING9 = 0;
    public static final int VIEW_TYPE_EMPTY_LIST6 = 1;
    public static final int VIEW_TYPE_RESERVED = 2;
    public static final int VIEW_TYPE_DOCUMENT = 3;

    /**
     * Stores the initial loaded and found flags right after the base constructor, so the first
     * layout pass already sees them.
     */
    public PathologyAdapter(Context context, List<DocumentsCell> data, boolean isLoaded, boolean isFound, RecyclerViewAdapter.ItemClickListener itemClickListener) {
        super(context, data, itemClickListener);

        this.setDataLoaded(isLoaded);
        this.setDataFound(isFound);
    }

    @Override
    public int getItemViewType(int position) {
        // Only DOCUMENT cells get the document type here; any other cell type gets whatever the
        // base adapter returns.
        DocumentsCell item = getItem(position);
        CellType cellType = item.getCellType();

        if(CellType.DOCUMENT == cellType){
            return VIEW_TYPE_DOCUMENT;
        }

        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        // The document card is inflated only when data was found; in every other case, creation is
        // delegated to the base adapter.
        if(this.isDataFound() && viewType == VIEW_TYPE_DOCUMENT){
            view = layoutInflater.inflate(R.layout.cell_patient_pathology, parent, false);

            return new PathologyViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // When data is loaded but nothing was found, the holder is cast to the empty-list holder
        // and set up, and no document binding runs.
        if(!this.isDataFound() && this.isDataLoaded()){
            this.setupEmptyListCell((RecyclerViewAdapter.EmptyListCellViewHolder) holder);

            return;
        }

        // When data is found but the position is not a document cell, nothing is bound here.
        if(this.isDataFound() && getItemViewType(position) == VIEW_TYPE_DOCUMENT){
            final DocumentsCell item = getItem(position);
            final Document document = item.getDocument();
            PathologyViewHolder viewHolder;

            viewHolder = (PathologyViewHolder) holder;
            viewHolder.getName().setText(document.getDocumentName());

            // Provider name takes precedence over status. The status is shown only when the
            // provider name is null or empty, and the view is hidden when both are empty.
            if (document.getProviderName() != null && !document.getProviderName().isEmpty()) {
                PathologyViewHolder.siteStatusTextViewOf(viewHolder).setVisibility(View.VISIBLE);
                PathologyViewHolder.siteStatusTextViewOf(viewHolder).setText(document.getProviderName());
            } else {
                PathologyViewHolder.siteStatusTextViewOf(viewHolder).setVisibility(View.GONE);

                if (document.getStatus() != null && !document.getStatus().isEmpty()) {
                    PathologyViewHolder.siteStatusTextViewOf(viewHolder).setVisibility(View.VISIBLE);
                    PathologyViewHolder.siteStatusTextViewOf(viewHolder).setText(String.format("%s", document.getStatus()));
                } else {
                    PathologyViewHolder.siteStatusTextViewOf(viewHolder).setVisibility(View.GONE);
                }
            }

            PathologyViewHolder.dateOrTimeTextViewOf(viewHolder).setText(DateTime.stringMailDateFromDate(document.getDocumentDate()));

            // The column count starts from the screen width minus the start and end margins,
            // divided by the grid item image size. If that many items plus (columns + 2) margins
            // overflow the width, one column is dropped, and this happens at most once. Example:
            // width 1000, size 200 and margin 20 give floor 5, then 5×200 + 7×20 = 1140 > 1000, so
            // 4 columns.
            final float containerWidth = Screen.getWidth(this.getContext()) - this.getContext().getResources().getDimensionPixelSize(R.dimen.standard_start_margin) - this.getContext().getResources().getDimensionPixelSize(R.dimen.standard_end_margin);
            final float padding = this.getContext().getResources().getDimension(R.dimen.cell_patient_radiology_image_grid_item_image_size);
            final float itemMargin = this.getContext().getResources().getDimension(R.dimen.cell_patient_radiology_image_grid_item_image_margin);
            int numColumns = (int) Math.floor(containerWidth / padding);
            numColumns = padding * (numColumns) + (numColumns + 2) * itemMargin > containerWidth ? numColumns - 1 : numColumns;

            // Recycled holders still hold the previous document's tiles, so the grid is cleared
            // before new tiles are added.
            PathologyViewHolder.gridLayoutOf(viewHolder).removeAllViews();
            PathologyViewHolder.gridLayoutOf(viewHolder).setColumnCount(numColumns);

            // The loop runs once for a document without a comment (report tile, index 0) and twice
            // for one with a comment (report tile, then comment tile at index 1).
            for (int ii = 0; ii <= (document.isComment() ? 1 : 0); ii++) {
                final View cell = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_patient_radiology_image_grid_item, null);
                final CardView imageContainer = cell.findViewById(R.id.cell_patient_radilogy_image_grid_item_layout);
                final ImageView imageView = cell.findViewById(R.id.cell_patient_radiology_image_grid_item_document_image_view);
                final TextView textView = cell.findViewById(R.id.cell_patient_radiology_image_title_document_text_view);
                // Effectively final copy of the loop index for the lambda; the listener receives 0
                // for the report tile and 1 for the comment tile.
                final int selectedPosition = ii;

                if (ii == 0) {
                    imageView.setImageResource(R.drawable.alrizo_universal_patient_icon_document);
                    textView.setText(R.string.fragment_patient_radiology_grid_text_report);
                    textView.setVisibility(View.VISIBLE);
                    PathologyViewHolder.gridLayoutOf(viewHolder).addView(cell);
                } else if (ii == 1) {
                    imageView.setImageResource(R.drawable.alrizo_universal_patient_icon_comment);
                    textView.setText(R.string.fragment_patient_radiology_grid_text_comment);
                    textView.setVisibility(View.VISIBLE);
                    PathologyViewHolder.gridLayoutOf(viewHolder).addView(cell);
                }

                // The click is attached to the tile's card container rather than to its icon or
                // text.
                InstrumentationCallbacks.setOnClickListenerCalled(imageContainer, v -> notifyItemClicked(item, selectedPosition, v));
            }
        }
    }

    /**
     * Passes the document cell and tile index to the click listener supplied at construction.
     */
    private void notifyItemClicked(DocumentsCell cell, int selectedPosition, View rootView){
        this.getItemClickListener().onClick(cell, selectedPosition);
    }

    /**
     * Holds the pathology card's views, looked up once when the holder is created; the static *Of
     * helpers return the same views as the getters.
     */
    public static class PathologyViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameTextView;
        public final GridLayout gridLayout;
        public final TextView siteStatusTextView;
        public final TextView dateOrTimeTextView;

        public PathologyViewHolder(View view) {
            super(view);

            rootView = view;
            nameTextView = view.findViewById(R.id.cell_patient_pathology_name_text_view);
            siteStatusTextView = view.findViewById(R.id.cell_patient_pathology_site_status_text_view);
            dateOrTimeTextView = view.findViewById(R.id.cell_patient_pathology_date_or_time_text_view);
            gridLayout = view.findViewById(R.id.cell_patient_pathology_grid_layout);
        }

        public static TextView dateOrTimeTextViewOf(PathologyViewHolder viewHolder) {
            return viewHolder.getDateOrTimeTextView();
        }

        public static GridLayout gridLayoutOf(PathologyViewHolder viewHolder) {
            return viewHolder.getGridLayout();
        }

        public static TextView siteStatusTextViewOf(PathologyViewHolder viewHolder) {
            return viewHolder.getSiteStatusTextView();
        }

        public View getItemView() {
            return rootView;
        }

        public TextView getName(){
            return nameTextView;
        }

        public final TextView getSiteStatusTextView() {
            return siteStatusTextView;
        }

        private TextView getDateOrTimeTextView(){
            return dateOrTimeTextView;
        }

        public final GridLayout getGridLayout(){
            return gridLayout;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            InstrumentationCallbacks.setOnClickListenerCalled(this.rootView, onClickListener);
        }
    }
}
