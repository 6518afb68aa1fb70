/*
 * Renders a list of GetHelpCell entries as a loading spinner, an empty-list placeholder, an info
 * header or tappable text rows. getItemViewType maps each cell's type to a view type.
 * onCreateViewHolder picks a layout first from the base class's loaded and found flags and only
 * then from that view type. onBindViewHolder fills the item rows and forwards taps to the item
 * click listener given to the constructor. The hideMVPTitle flag is read only while the info
 * layout is inflated.
 */
package edu.alrizo.alrizo.adapter.recycler.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.profile.GetHelpCell;
import edu.alrizo.alrizo.utility.Screen;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetHelpAdapter extends RecyclerViewAdapter<GetHelpCell> {

  /**
   * View type codes returned by getItemViewType and matched when creating and binding holders;
   * LOADING and EMPTY come only from cells that are neither INFO nor ITEM.
   */
  private static final int VIEW_TYPE_LOADING = 0;
  private static final int VIEW_TYPE_EMPTY = 1;
  private static final int VIEW_TYPE_INFO = 2;
  private static final int VIEW_TYPE_ITEM = 3;
  /**
   * When false, the info layout's MVP header title is made visible as it is inflated; the default
   * true leaves the layout's own visibility. Binding never reads it, so a change affects only
   * holders created afterwards.
   */
  Boolean hideMVPTitle = true;

  public GetHelpAdapter(Context context, List<GetHelpCell> cells, ItemClickListener itemClickListener) {
    super(context, cells, itemClickListener);
  }

  /**
   * Holder for the info header. It keeps only the root view, and onBindViewHolder has no case for
   * it, so its content is whatever the inflated layout holds.
   */
  private static class InfoViewHolder extends RecyclerView.ViewHolder {
    final View cellView;

    private InfoViewHolder(View itemView) {
      super(itemView);
      cellView = itemView;
    }

    public View getItemView() {
      return cellView;
    }
  }

  /**
   * Holder for a tappable text row; the title and badge views are looked up once here so binding
   * does not search the view tree again.
   */
  private static class ItemViewHolder extends RecyclerView.ViewHolder {
    final View cellView;
    private final TextView titleView;
    private final ImageView badgeIndicator;

    private ItemViewHolder(View itemView) {
      super(itemView);
      cellView = itemView;
      titleView = itemView.findViewById(R.id.cell_profile_text_item_text_view);
      badgeIndicator = itemView.findViewById(R.id.cell_profile_text_item_badge_indicator);
    }

    private TextView getTitle() {
      return titleView;
    }

    private ImageView getBadgeIndicator() {
      return badgeIndicator;
    }

    private void setOnClickListener(View.OnClickListener onClickListener) {
      cellView.setOnClickListener(onClickListener);
    }
  }

  /*
   * View Handlers
   */

  @Override
  public int getItemViewType(int position) {
    // Cell types other than INFO and ITEM become a loading row before data has loaded and an empty
    // row afterwards.
    switch (getItem(position).getCellType()) {
      case INFO:
        return VIEW_TYPE_INFO;
      case ITEM:
        return VIEW_TYPE_ITEM;
      default:
        return !isDataLoaded() ? VIEW_TYPE_LOADING : VIEW_TYPE_EMPTY;
    }
  }

  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The loaded flag is tested before viewType, so until data loads every position gets a loading
    // holder whatever its type.
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // was the data not yet loaded then build the loading spinner cell
    if (!isDataLoaded()) {
      View view = inflater.inflate(R.layout.cell_loading, parent, false);
      return new LoadingCellViewHolder(view);
    }

    // our data was found then build our info view
    if (isDataFound()) {// what kind of view is it?
      // With data found, a LOADING or EMPTY type matches no case and falls through to the
      // empty-list layout below.
      switch (viewType) {
        case VIEW_TYPE_INFO:
          View view = inflater.inflate(R.layout.cell_profile_get_help, parent, false);
          if(!hideMVPTitle)
            view.findViewById(R.id.cell_profile_mvp_header_title).setVisibility(View.VISIBLE);
          return new InfoViewHolder(view);
        case VIEW_TYPE_ITEM:
          view = inflater.inflate(R.layout.cell_profile_text_item, parent, false);
          return new ItemViewHolder(view);
      }
    }

    // the data was not found so display the empty list view
    View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
    return new EmptyListCellViewHolder(view);
  }
  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
    final GetHelpCell cell = getItem(position);

    if (isDataFound()) {
      // Only ITEM rows are bound; INFO holders keep their layout as inflated.
      switch (holder.getItemViewType()) {

        case VIEW_TYPE_ITEM:
          ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
          itemViewHolder.getTitle().setText(cell.getTitle());
          // SRC_ATOP keeps the badge drawable's shape and paints it in the primary color.
          itemViewHolder.getBadgeIndicator().setColorFilter(ContextCompat
              .getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
          Typeface boldTypeface = ResourcesCompat
              .getFont(getContext(), R.font.mayo_clinic_sans_bold);
          itemViewHolder.getTitle().setTypeface(boldTypeface);
          // Top and bottom margins become Screen.pxFromDp for 10, cast to int, while the left and
          // right margins keep their current values; the params object is changed in place.
          int margin = (int) Screen.pxFromDp(getContext(), 10);
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView
              .getLayoutParams();
          params.setMargins(params.leftMargin, margin, params.rightMargin,
              margin);
          // The icon is set when showIcon is true and cleared when it is false, so a
          // recycled holder does not keep an earlier cell's icon.
          if (cell.showIcon()) {
            // The external-link drawable is tinted to the secondary text color and placed on the
            // end side of the title, which is the right side in left-to-right layouts.
            Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_alrizo_universal_general_icon_external_link);
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorSecondaryText), PorterDuff.Mode.SRC_ATOP);
            itemViewHolder.getTitle()
                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
          } else {
            itemViewHolder.getTitle()
                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
          }
          // The listener captures this cell and the position it was bound at; onCellClicked passes
          // both to the item click listener.
          itemViewHolder.setOnClickListener(view -> onCellClicked(cell,  position, view));
          break;

      }
    }
    else if (!isDataFound() && isDataLoaded()) { setupEmptyListCell((EmptyListCellViewHolder) holder); }
  }

  /**
   * The view argument is not used; only the cell and position reach the listener.
   */
  private void onCellClicked(GetHelpCell cell, int position, View view) {
    getItemClickListener().onClick(cell, position);
  }

  /**
   * Must be called before the list inflates its info row for the header title to appear; holders
   * that already exist keep their visibility.
   */
  public void setHideMVPTitle(Boolean hideMVPTitle) {
    this.hideMVPTitle = hideMVPTitle;
  }
}
