/*
 * Shows a share menu: a header row followed by one row for each ShareCell, showing its drawable
 * and title. getItemViewType chooses header or share row from each item's CellType alone and never
 * from dataLoaded or dataFound. Because of this, and because the create and bind methods are fully
 * overridden without calling the base class, the base loading and empty-list cells are never
 * produced. A tap on a share row reports the cell and its bound position to the ItemClickListener.
 */
package edu.alrizo.alrizo.adapter.recycler;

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

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.cell.ShareCell;

import java.util.List;

/**
 * Displays a header and cells for the available options to share the current content.
 *
 */
public class ShareBottomSheetAdapter extends RecyclerViewAdapter<ShareCell> {

    /**
     * These take the values 0 and 1, the same as the base loading and empty-list types; this does
     * not clash because this class calls neither the base onCreateViewHolder nor the base
     * onBindViewHolder.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SHARE_CELL = 1;


    public ShareBottomSheetAdapter(final Context context, final List<ShareCell> items, final ItemClickListener itemClickListener) {
        super(context, items, itemClickListener);
    }

    public final void onShareCellClicked(final ShareCell model, final int position, final View view) {
        getItemClickListener().onClick(model, position);
    }

    @Override
    public int getItemViewType(final int position) {
        final int viewType;

        // Any CellType other than HEADER becomes a share row.
        if (getItem(position).getCellType() == CellType.HEADER) {
            viewType = VIEW_TYPE_HEADER;
        } else {
            viewType = VIEW_TYPE_SHARE_CELL;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == VIEW_TYPE_HEADER) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            // The header text comes from a fixed string resource, not from the HEADER item's own
            // data.
            headerViewHolder.getTitle().setText(R.string.menu_share);

            // Add leading space on tablets
            if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                // setPadding takes pixels, so this is 32 px on the left; top, right and bottom
                // padding are set to 0.
                headerViewHolder.getTitle().setPadding(32, 0, 0, 0);
            }
        } else {
            final ShareCell model = getItem(position);
            final ShareCellViewHolder shareCellViewHolder = (ShareCellViewHolder) viewHolder;

            shareCellViewHolder.getImageView().setImageDrawable(model.getDrawable());
            shareCellViewHolder.getTitle().setText(model.getTitle());
            // The lambda captures the position passed to this bind call, and that value is what
            // reaches the listener.
            shareCellViewHolder.setOnClickListener(view -> onShareCellClicked(model, position, view));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder viewHolder;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each type has its own layout: cell_header for the header and cell_bottom_sheet_share for
        // share rows.
        switch(viewType) {
            case VIEW_TYPE_HEADER:
                View header = inflater.inflate(R.layout.cell_header, parent, false);
                viewHolder = new HeaderViewHolder(header);
                break;
            case VIEW_TYPE_SHARE_CELL:
                View shareCell = inflater.inflate(R.layout.cell_bottom_sheet_share, parent, false);
                viewHolder = new ShareCellViewHolder(shareCell);
                break;
            default:
                viewHolder = null;
        }

        return viewHolder;
    }


    /**
     * The whole row takes taps, because setOnClickListener attaches the listener to rootView
     * rather than to the image or the title.
     */
    public static class ShareCellViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView imageView;
        public final TextView titleTextView;

        public ShareCellViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView;
            imageView = itemView.findViewById(R.id.cell_bottom_sheet_share_image_view);
            titleTextView = itemView.findViewById(R.id.cell_bottom_sheet_title_text_view);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public View getItemView() {
            return rootView;
        }

        public TextView getTitle() {
            return titleTextView;
        }

        public void setOnClickListener(final View.OnClickListener onClickListener) {
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, onClickListener);
        }
    }
}
