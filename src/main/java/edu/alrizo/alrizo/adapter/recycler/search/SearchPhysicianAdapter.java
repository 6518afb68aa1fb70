/*
 * Builds a physician search list from mixed BaseCell items. A header with a photo, list section
 * headers and list items each get their own layout, and all other cell types go to the base
 * RecyclerViewAdapter. getItemViewType maps the three cell types to 10, 11 and 12, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder fills a holder only when it is
 * one of this adapter's holders and the item is a SearchPhysicianCell. The holders form a chain:
 * title, then label, then image and extra text. Header photos are loaded with Glide, cropped from
 * the top to a square and then to a circle.
 */
package edu.alrizo.alrizo.adapter.recycler.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.search.SearchPhysicianCell;
import edu.alrizo.alrizo.utility.Screen;

import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

public class SearchPhysicianAdapter extends RecyclerViewAdapter<BaseCell> {

    public final static int BASE_VIEW_TYPE = 0;
    public final static int SECONDARY_VIEW_TYPE = 1;
    /**
     * These three values must differ from every view type the base adapter returns for other
     * cells, because unmatched types are sent back to it to create and bind.
     */
    public final static int SEARCH_HEADER_VIEW_TYPE = 10;
    public final static int SEARCH_LIST_HEADER_VIEW_TYPE = 11;
    public final static int SEARCH_LIST_ITEM_VIEW_TYPE = 12;

    /**
     * No click listener is passed to the base class, so these rows are display only.
     */
    public SearchPhysicianAdapter(Context context, final List<BaseCell> cells) {
        super(context, cells);
    }

    /**
     * The target side is the cell_search_result_image_diameter dimension run through
     * Screen.pxFromDp and rounded, and width equals height. CropTransformation with TOP keeps the
     * top of the image at that square size, then CircleCrop masks it to a circle.
     */
    private void loadCircularImage(String imageUrl, ImageView imageView) {
        // Nothing is loaded without a view and its context, because Glide.with needs the context.
        // The request is tied to that context's lifecycle.
        if ((imageView != null) && (imageView.getContext() != null)) {
            int desiredImageHeightInPx = Math.round((Screen.pxFromDp(imageView.getContext(), imageView.getContext().getResources().getDimension(R.dimen.cell_search_result_image_diameter))));
            int desiredImageWidthInPx = desiredImageHeightInPx;

            MultiTransformation transformation = new MultiTransformation<>(new CropTransformation(desiredImageWidthInPx, desiredImageHeightInPx, CropTransformation.CropType.TOP), new CircleCrop());

            Glide.with(imageView.getContext()).load(imageUrl).apply(RequestOptions.bitmapTransform(transformation)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its default failure handling. The
                    // view's visibility is left as it was.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The image view is shown only once a drawable has loaded. Returning false
                    // still lets Glide set the drawable on the view.
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(imageView);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder oldHolder, int position) {
        if (oldHolder instanceof SearchCellViewHolder) {
            // A holder of this adapter paired with an item that is not a SearchPhysicianCell is
            // left unbound, not passed to super.
            if (getItem(position) instanceof SearchPhysicianCell) {
                SearchPhysicianCell searchPhysicianCell = (SearchPhysicianCell) getItem(position);
                switch (oldHolder.getItemViewType()) {
                    // A list header needs only the title, so the shared SearchCellViewHolder type
                    // is enough for the cast.
                    case SEARCH_LIST_HEADER_VIEW_TYPE: {
                        SearchCellViewHolder searchPhysicianViewHolder = (SearchCellViewHolder) oldHolder;
                        searchPhysicianViewHolder.getTitle().setText(searchPhysicianCell.getTitle());
                        break;
                    }
                    case SEARCH_LIST_ITEM_VIEW_TYPE: {
                        SearchListItemViewHolder searchPhysicianViewHolder = (SearchListItemViewHolder) oldHolder;
                        searchPhysicianViewHolder.getTitle().setText(searchPhysicianCell.getTitle());
                        // The label is hidden when null or empty and shown otherwise, so a
                        // recycled item row never keeps a label from an earlier cell.
                        if ((searchPhysicianCell.getLabel() != null) && (!searchPhysicianCell.getLabel().isEmpty())) {
                            searchPhysicianViewHolder.getLabel().setText(searchPhysicianCell.getLabel());
                            searchPhysicianViewHolder.getLabel().setVisibility(View.VISIBLE);
                        } else {
                            searchPhysicianViewHolder.getLabel().setVisibility(View.GONE);
                        }
                        break;
                    }
                    case SEARCH_HEADER_VIEW_TYPE: {
                        SearchHeaderViewHolder searchPhysicianViewHolder = (SearchHeaderViewHolder) oldHolder;
                        searchPhysicianViewHolder.getTitle().setText(searchPhysicianCell.getTitle());
                        // The header writes label and extra text without empty checks. TextView
                        // treats null text as empty, so a missing value shows as a blank line and
                        // the view is not hidden.
                        searchPhysicianViewHolder.getLabel().setText(searchPhysicianCell.getLabel());
                        searchPhysicianViewHolder.getAdditional().setText(searchPhysicianCell.getAdditional());
                        // Glide's into() on the same ImageView replaces any earlier request for
                        // it, so a recycled header does not receive the previous cell's photo.
                        loadCircularImage(searchPhysicianCell.getImageUrl(), searchPhysicianViewHolder.getImageView());
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            super.onBindViewHolder(oldHolder, position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        BaseCell baseCell = getItem(position);

        // The SEARCH_ cases map to this adapter's own view types, and every other cell type keeps
        // the base adapter's mapping.
        switch (baseCell.getCellType()) {
            case SEARCH_HEADER:
                return SEARCH_HEADER_VIEW_TYPE;
            case SEARCH_LIST_HEADER:
                return SEARCH_LIST_HEADER_VIEW_TYPE;
            case SEARCH_LIST_ITEM:
                return SEARCH_LIST_ITEM_VIEW_TYPE;
            default:
                return super.getItemViewType(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;
        View searchPhysicianView;

        // Each case inflates with attachToRoot false, and the holder class must match the cast
        // used for that view type in onBindViewHolder.
        switch (viewType) {
            case SEARCH_HEADER_VIEW_TYPE:
                searchPhysicianView = inflater.inflate(R.layout.cell_search_physician_header, parent, false);
                viewHolder = new SearchHeaderViewHolder(searchPhysicianView);
                break;
            case SEARCH_LIST_HEADER_VIEW_TYPE:
                searchPhysicianView = inflater.inflate(R.layout.cell_search_list_header, parent, false);
                viewHolder = new SearchListHeaderViewHolder(searchPhysicianView);
                break;
            case SEARCH_LIST_ITEM_VIEW_TYPE:
                searchPhysicianView = inflater.inflate(R.layout.cell_search_list_item, parent, false);
                viewHolder = new SearchListItemViewHolder(searchPhysicianView);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * Root of this adapter's holder chain. Every subclass looks the title up under the same id,
     * and every bind path writes to it, so all three layouts need that id.
     */
    public static class SearchCellViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field is not final because setTitle can swap the view that later binds write to.
         */
        private TextView titleView;

        private SearchCellViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.cell_search_physician_title_text_view);
        }

        public TextView getTitle() {
            return titleView;
        }

        /**
         * Replaces the cached title view, and later binds of this holder write to the replacement.
         */
        public void setTitle(TextView title) {
            this.titleView = title;
        }

    }

    /**
     * Adds nothing to the base holder and exists so the list header layout gets its own holder
     * class.
     */
    public static class SearchListHeaderViewHolder extends SearchCellViewHolder {

        private SearchListHeaderViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Adds the label view on top of the inherited title.
     */
    public static class SearchListItemViewHolder extends SearchCellViewHolder {

        private final TextView labelView;

        private SearchListItemViewHolder(View view) {
            super(view);

            labelView = view.findViewById(R.id.cell_search_physician_label_text_view);
        }

        public TextView getLabel() {
            return labelView;
        }

    }

    /**
     * Extends the list item holder, so it also looks up the title and label ids. The header layout
     * must therefore contain both of them as well as the image and extra text views.
     */
    public static class SearchHeaderViewHolder extends SearchListItemViewHolder {
        private final ImageView imageView;
        private final TextView additionalView;

        private SearchHeaderViewHolder(View view) {
            super(view);
            additionalView = view.findViewById(R.id.cell_search_physician_additonal_text_view);
            imageView = view.findViewById(R.id.cell_search_physician_image_view);
        }

        public TextView getAdditional() {
            return additionalView;
        }

        private ImageView getImageView() {
            return imageView;
        }

    }
}
