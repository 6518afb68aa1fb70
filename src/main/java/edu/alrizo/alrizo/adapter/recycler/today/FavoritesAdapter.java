/*
 * Shows a RecyclerView list of favorite package items, or a loading cell or an empty-list cell
 * when there is nothing to show. getItemViewType picks a view type for each cell,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills favorite rows from
 * each cell's PackageItem. The loaded and found flags, set through the superclass, steer all three
 * methods. Tapping a row passes its item and position to the superclass's item click listener.
 */
package edu.alrizo.alrizo.adapter.recycler.today;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.today.FavoritesCell;
import edu.alrizo.alrizo.model.daily.PackageItem;
import edu.alrizo.alrizo.utility.HtmlUtils;

import java.io.Serializable;
import java.util.List;

public class FavoritesAdapter extends RecyclerViewAdapter<FavoritesCell> implements Serializable{
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_EMPTY = 1;
    public static final int VIEW_TYPE_FAVORITES = 2;

    /**
     * Holds the views of one favorite row, looked up once when the row is created so binding does
     * not repeat the findViewById calls.
     */
    public static class FavoritesViewHolder extends RecyclerView.ViewHolder{
        public final ImageView imageView;
        public final TextView title;
        public final TextView preview;
        public final TextView category;

        /**
         * Kept so that a click listener covers the whole row, not just one child view.
         */
        public final View rootView;

        public FavoritesViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            this.imageView = itemView.findViewById(R.id.cell_favorite_item_image_view);
            this.title = itemView.findViewById(R.id.cell_favorite_item_title_text_view);
            this.preview = itemView.findViewById(R.id.cell_favorite_item_description_text_view);
            this.category = itemView.findViewById(R.id.cell_favorite_item_category_text_view);
        }

        public TextView getCategory() {
            return category;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getPreview() {
            return preview;
        }

        public TextView getTitle() {
            return title;
        }

        public void setOnClickListener(View.OnClickListener listener){
            this.rootView.setOnClickListener(listener);
        }
    }

    public FavoritesAdapter(Context context) {
        super(context);
    }

    /**
     * Sets both flags at once, so the first layout pass already knows whether to show loading,
     * empty or favorite cells.
     */
    public FavoritesAdapter(Context context, List<FavoritesCell> data, boolean isDataLoaded, boolean isDataFound, ItemClickListener clickListener) {
        super(context, data, clickListener);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    /**
     * Loads the image at url with Glide, taking the context from the image view itself, and crops
     * it to a circle before it is shown.
     */
    public final void loadImage(String url, ImageView imageView, String objectId) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * Only cells of type FAVORITES_PAGE become favorite rows. Any other cell shows as loading
     * until the data is loaded, then as the empty-list cell. For example, a non-favorites cell
     * gives 0 before loading and 1 after it.
     */
    @Override
    public int getItemViewType(int position) {
        FavoritesCell data = getItem(position);
        switch (data.getCellType()){
            case FAVORITES_PAGE:
                return VIEW_TYPE_FAVORITES;
            default:
                if(!isDataLoaded()){
                    return VIEW_TYPE_LOADING;
                }
                return VIEW_TYPE_EMPTY;
        }
    }

    /**
     * Forwards the tapped item and its bound position to the click listener held by the
     * superclass.
     */
    public final void onItemClick(PackageItem item, int position, View v) {
        getItemClickListener().onClick(item, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Favorite rows are bound only when data was found. A cell without a PackageItem, or a
        // holder of another type, is left as it was inflated.
        if (isDataFound()){
            final FavoritesCell data = getItem(position);
            final PackageItem item = data != null ? data.getPackageItem() : null;

            if(item != null && holder.getItemViewType() == VIEW_TYPE_FAVORITES){
                // Asks the item for the image URL stored under this list-image type key.
                String url = item.getImageUrlForType("DAILYCONTENTLISTIMAGEURL");
                FavoritesViewHolder favoritesHolder = (FavoritesViewHolder) holder;
                loadImage(url, favoritesHolder.getImageView(), item.getId());

                // A null name or description becomes an empty string, so fromHtml always gets text
                // and a recycled row's old text is overwritten.
                favoritesHolder.getTitle().setText(HtmlUtils.fromHtml(item.getName() != null ? item.getName() : ""));
                favoritesHolder.getPreview().setText(HtmlUtils.fromHtml(item.getDescription() != null ? item.getDescription() : ""));

                favoritesHolder.getCategory().setText(item.getCategoryForDisplay());
                // The lambda captures the item and the position at bind time, and those are what
                // the click reports.
                favoritesHolder.setOnClickListener(view -> onItemClick(item, position, view));
            }
        }else if(!isDataFound() && isDataLoaded() && holder instanceof EmptyListCellViewHolder){
            setupEmptyListCell((EmptyListCellViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder is chosen from the flags first and from viewType second. Before loading,
        // every row gets a loading holder whatever viewType says; once loaded with nothing found,
        // every row gets an empty-list holder.
        if(!isDataLoaded()){
            View view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }else if (isDataFound()){
            switch (viewType){
                case VIEW_TYPE_FAVORITES:
                    View view = inflater.inflate(R.layout.cell_favorites_item, parent, false);
                    return new FavoritesViewHolder(view);
            }
        }else{
            View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }
        return null;
    }
}
