/*
 * Shows condition search results. Cells of type SEARCH_RESULT get their own row layout and tap
 * handling, while every other cell type is handed to the base RecyclerViewAdapter for its view
 * type, holder creation and binding. The constructor forwards the loaded and found flags to the
 * base class. Binding fills the title from the condition name through HtmlUtils.fromHtml, then the
 * description and category. Each optional part is hidden when it is empty so that a recycled row
 * shows nothing left over, and the bind wires a row tap to the item click listener with the bound
 * position.
 */
package edu.alrizo.alrizo.adapter.recycler.search;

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

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.ConditionsCell;
import edu.alrizo.alrizo.utility.HtmlUtils;

import java.util.List;

/**
 * Adapter that handles condition search results
 */
public class ConditionsSearchAdapter extends RecyclerViewAdapter<ConditionsCell> {

    /**
     * Only SEARCH_RESULT_VIEW_TYPE (4) is produced by this class. It must not equal any type the
     * base adapter returns, because onCreateViewHolder would then build a SearchResultViewHolder
     * for that base cell.
     */
    public final static int BASE_VIEW_TYPE = 0;
    public final static int SECONDARY_VIEW_TYPE = 1;
    public final static int SEARCH_RESULT_VIEW_TYPE = 4;

    public ConditionsSearchAdapter(Context context, List<ConditionsCell> conditionsCells, boolean dataLoaded, boolean dataFound, ItemClickListener itemClickListener) {
        super(context, conditionsCells, itemClickListener);
        // Both flags are stored through the base adapter's setters before any row is bound. What
        // they change is decided in the base class.
        setDataFound(dataFound);
        setDataLoaded(dataLoaded);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder oldHolder, int position) {
        // Holders built by the base adapter can never be ConditionsViewHolder, because its
        // constructor is private to this class. Those holders fall through to
        // super.onBindViewHolder.
        if (oldHolder instanceof ConditionsViewHolder) {
            int position_ = position;
            ConditionsCell conditionsCell = getItem(position_);


            // Cell specific data binding
            if (oldHolder.getItemViewType() == SEARCH_RESULT_VIEW_TYPE) {
                // With a null condition none of the views are rewritten, but the row is still made
                // clickable further down.
                if (conditionsCell.getCondition() != null) {
                    SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) oldHolder;
                    searchResultViewHolder.getTitle().setText(HtmlUtils.fromHtml(conditionsCell.getCondition().getName()));

                    // findViewById returns null if the layout lacks the description id, so the
                    // view is checked before use.
                    if (searchResultViewHolder.getDescriptionView() != null) {
                        // A null or empty description hides the view, so a recycled row never
                        // shows the text from an earlier result.
                        if ((conditionsCell.getCondition().getDescription() == null) || (conditionsCell.getCondition().getDescription().isEmpty())) {
                            searchResultViewHolder.getDescriptionView().setVisibility(View.GONE);
                        } else {
                            searchResultViewHolder.getDescriptionView().setText(conditionsCell.getCondition().getDescription() == null ? "" : conditionsCell.getCondition().getDescription());
                            searchResultViewHolder.getDescriptionView().setVisibility(View.VISIBLE);
                        }
                    }

                    // Condition results never show an image, so the view is hidden on every bind.
                    searchResultViewHolder.getImageView().setVisibility(View.GONE);

                    // The category is only shown when both the view and a non-empty name exist; it
                    // is hidden otherwise, so a recycled row does not keep an earlier category.
                    if ((searchResultViewHolder.getCategory() != null) && (conditionsCell.getCondition().getCategory() != null) && conditionsCell.getCondition().getCategory().getName() != null && !conditionsCell.getCondition().getCategory().getName().isEmpty()) {
                        searchResultViewHolder.getCategory().setText(conditionsCell.getCondition().getCategory().getName());
                        searchResultViewHolder.getCategory().setVisibility(View.VISIBLE);
                    } else if (searchResultViewHolder.getCategory() != null) {
                        searchResultViewHolder.getCategory().setVisibility(View.GONE);
                    }

                }
            }

            // Search result cells are clickable
            if (oldHolder.getItemViewType() == SEARCH_RESULT_VIEW_TYPE) {
                ((ConditionsViewHolder) oldHolder).setOnClickListener(view -> onConditionClick(conditionsCell, position_, view));
            }

        } else {
            super.onBindViewHolder(oldHolder, position);
        }
    }

    /**
     * Forwards the bound cell and its position to the adapter's item click listener.
     */
    private void onConditionClick(ConditionsCell cell, int cellPosition, View clickedView) {
        getItemClickListener().onClick(cell, cellPosition);
    }


    @Override
    public int getItemViewType(int position) {
        ConditionsCell conditionsCell = getItem(position);

        // SEARCH_RESULT maps to SEARCH_RESULT_VIEW_TYPE, and every other cell type takes whatever
        // view type the base adapter assigns.
        switch (conditionsCell.getCellType()) {
            case SEARCH_RESULT:
                return SEARCH_RESULT_VIEW_TYPE;
            default:
                return super.getItemViewType(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;
        View conditionView;

        switch (viewType) {
            case SEARCH_RESULT_VIEW_TYPE:
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                conditionView = inflater.inflate(R.layout.cell_search_result, parent, false);
                viewHolder = new SearchResultViewHolder(conditionView);
                break;
            default:
                // Unknown view types are created by the base adapter, and onBindViewHolder later
                // routes them back to the base class as well.
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * Common parent of this adapter's own holders. onBindViewHolder tests for this type to decide
     * between binding locally and deferring to super.
     */
    public static class ConditionsViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        private ConditionsViewHolder(View view) {
            super(view);
            rootView = view;
        }

        /**
         * Registers the listener on the row root through InstrumentationCallbacks, so a tap
         * anywhere in the result row reaches onConditionClick.
         */
        private void setOnClickListener(View.OnClickListener listener){
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener);
        }

    }

    /**
     * Holder for the search result layout. Each child view is looked up once, and any of them is
     * null when the layout lacks its id. The bind checks description and category for null, but
     * not title or image.
     */
    public static class SearchResultViewHolder extends ConditionsViewHolder {

        private final TextView titleView;
        private final TextView descriptionView;
        private final TextView categoryView;
        private final ImageView imageView;

        private SearchResultViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.cell_search_result_title_text_view);
            categoryView = view.findViewById(R.id.cell_search_result_category_text_view);
            descriptionView = view.findViewById(R.id.cell_search_result_description_text_view);
            imageView = view.findViewById(R.id.cell_search_result_image_view);
        }

        private TextView getTitle() {
            return titleView;
        }

        private TextView getDescriptionView(){
            return descriptionView;
        }

        private ImageView getImageView(){
            return imageView;
        }

        private TextView getCategory() {
            return categoryView;
        }

    }
}
