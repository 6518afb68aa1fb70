/*
 * Lists the sections of syndicated content, one row per section cell showing the section's value
 * text, and reports a row tap to the item click listener. Cells of type ITEM get view type 2 and
 * the section layout. All other cell types go to the base RecyclerViewAdapter for their view type,
 * holder creation and binding. A tap looks the cell up again by its bound position and passes it
 * to the listener together with that position.
 */
package edu.alrizo.alrizo.adapter.recycler.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.KeyValueStringString;
import edu.alrizo.alrizo.model.cell.search.SearchSyndicatedSectionCell;

import java.util.List;

/**
 * Adapter that handles the section view for syndicated content
 */

public class SearchSyndicatedSectionsAdapter extends RecyclerViewAdapter<SearchSyndicatedSectionCell> {
    /**
     * Only ITEM_VIEW_TYPE (2) is produced and handled here. It must not match a type the base
     * adapter returns, or a base cell would be bound as a section row.
     */
    public final static int BASE_VIEW_TYPE = 0;
    public final static int SECONDARY_VIEW_TYPE = 1;

    // Syndicated cell view types
    public final static int ITEM_VIEW_TYPE = 2;

    public SearchSyndicatedSectionsAdapter(Context context, List<SearchSyndicatedSectionCell> syndicatedSectionCells, ItemClickListener itemClickListener) {
        super(context, syndicatedSectionCells, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder oldHolder, int position) {
        // getSection() is called for every row, including rows that super binds. Only ITEM rows
        // use the result, so an ITEM cell needs a non-null section.
        KeyValueStringString keyValueStringString = getItem(position).getSection();

        if (oldHolder.getItemViewType() == ITEM_VIEW_TYPE) {
            SyndicatedSectionViewHolder syndicatedSectionViewHolder = (SyndicatedSectionViewHolder) oldHolder;
            // Only the section's value is shown, not its key.
            syndicatedSectionViewHolder.getTextView().setText(keyValueStringString.getValue());

            // The bound position is passed as both the cell index and the reported click position.
            syndicatedSectionViewHolder.setOnClickListener(view -> onSectionClick(position, position, view));
        } else {
            super.onBindViewHolder(oldHolder, position);
        }

    }

    /**
     * The cell is fetched from the list when the tap happens, not captured at bind time, so the
     * listener receives whatever item is at that index.
     */
    private void onSectionClick(int cellPosition, int clickPosition, View clickedView) {
        getItemClickListener().onClick(getItem(cellPosition), clickPosition);
    }


    @Override
    public int getItemViewType(int position) {
        SearchSyndicatedSectionCell cell = getItem(position);

        // Only ITEM is matched here, and every other cell type keeps the base adapter's view type.
        switch (cell.getCellType()) {
            case ITEM:
                return ITEM_VIEW_TYPE;
            default:
                return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;
        View sectionView;

        switch (viewType) {
            case ITEM_VIEW_TYPE:
                // Inflated with attachToRoot false because RecyclerView adds the row to the parent
                // itself.
                sectionView = inflater.inflate(R.layout.cell_search_syndicated_section, parent, false);
                viewHolder = new SyndicatedSectionViewHolder(sectionView);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for one section row. It caches the text view and the root at creation so that the
     * whole row can take the click.
     */
    public static class SyndicatedSectionViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final View rootView;

        private SyndicatedSectionViewHolder(View view) {
            super(view);
            rootView = view;
            textView = view.findViewById(R.id.cell_search_syndicated_section_text_view);
        }

        private TextView getTextView() {
            return textView;
        }

        /**
         * Passes the listener for the row root to InstrumentationCallbacks, which the bind relies
         * on to make the full row tappable.
         */
        private void setOnClickListener(View.OnClickListener listener) {
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener);
        }

    }

}
