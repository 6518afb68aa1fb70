/*
 * Shows share-with-friend cells as a card with a header, main text and one button, and reports
 * button taps to the item click listener. getItemViewType returns CELL_VIEW_TYPE for every cell
 * type, so onCreateViewHolder always inflates the one-button layout and onBindViewHolder always
 * fills it. Only the button card is made clickable, and a tap reports the cell with position 0
 * instead of the row index.
 */
package edu.alrizo.alrizo.adapter.recycler.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.profile.ShareWithFriendCell;

import java.util.List;

public class ShareWithFriendAdapter extends RecyclerViewAdapter<ShareWithFriendCell> {

    /**
     * CELL_VIEW_TYPE is the only value this adapter produces or switches on. SHARE_WITH_FRIEND
     * holds the same value, 0.
     */
    public final static int CELL_VIEW_TYPE = 0;
    public final static int SHARE_WITH_FRIEND = 0;

    public ShareWithFriendAdapter(Context context, List<ShareWithFriendCell> shareWithFriendCells, ItemClickListener itemClickListener) {
        super(context, shareWithFriendCells, itemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        ShareWithFriendCell shareWithFriendCell = getItem(position);

        // HEADER falls through into default, so every cell type, HEADER or not, yields
        // CELL_VIEW_TYPE.
        switch (shareWithFriendCell.getCellType()) {
            case HEADER:
            default:
                return CELL_VIEW_TYPE;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareWithFriendCell shareWithFriendCell = getItem(position);

        // Given getItemViewType this test always passes here. It is what keeps the cast to
        // ShareWithFriendViewHolder in line with onCreateViewHolder.
        if (holder.getItemViewType() == CELL_VIEW_TYPE) {
            ShareWithFriendViewHolder shareWithFriendViewHolder = (ShareWithFriendViewHolder) holder;
            shareWithFriendViewHolder.getHeader().setText(shareWithFriendCell.getTitle());
            shareWithFriendViewHolder.getMainTextView().setText(shareWithFriendCell.getMainText());
            // The button colour is set from colorPrimary on every bind, so a recycled card always
            // shows that colour.
            shareWithFriendViewHolder.getButtonCardView().setCardBackgroundColor(this.getContext().getResources().getColor(R.color.colorPrimary));
            shareWithFriendViewHolder.getButtonTextView().setText(shareWithFriendCell.getButtonText());
            // The listener goes on the button card alone, so taps elsewhere in the row trigger
            // nothing. It is rebuilt on each bind so that it captures the current cell.
            InstrumentationCallbacks.setOnClickListenerCalled(shareWithFriendViewHolder.getButtonCardView(), view -> onShareWithFriendClick(shareWithFriendCell, view));
        }
    }

    private void onShareWithFriendClick(ShareWithFriendCell cell, View clickedView) {
        // Always reports position 0, whichever row was tapped, so the listener has to identify the
        // item from the cell it receives.
        getItemClickListener().onClick(cell, 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case CELL_VIEW_TYPE:
                // Inflated with attachToRoot false because RecyclerView adds the row to the parent
                // itself.
                View textItemView = inflater.inflate(R.layout.cell_main_text_with_one_button, parent, false);
                viewHolder = new ShareWithFriendViewHolder(textItemView);
                break;
            default:
                break;

        }
        return viewHolder;
    }

    /**
     * Holder for the one-button layout. It caches the header, main text, button card, button text
     * and content layout once at creation, plus the row root.
     */
    public static class ShareWithFriendViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerView;
        private final TextView mainTextView;
        private final CardView buttonCardView;
        private final TextView buttonTextView;
        private final ConstraintLayout contentLayout;
        private final View rootView;

        private ShareWithFriendViewHolder(View view) {
            super(view);
            rootView = view;
            headerView = view.findViewById(R.id.cell_main_text_with_one_button_header);
            mainTextView = view.findViewById(R.id.cell_main_text_with_one_button_main_text);
            buttonCardView = view.findViewById(R.id.cell_main_text_with_one_button_button_card_view);
            buttonTextView = view.findViewById(R.id.cell_main_text_with_one_button_button_text_view);
            contentLayout = view.findViewById(R.id.cell_main_text_with_one_button_layout);
        }

        private TextView getHeader() {
            return headerView;
        }

        private TextView getMainTextView() {
            return mainTextView;
        }

        private CardView getButtonCardView() {
            return buttonCardView;
        }

        private TextView getButtonTextView() {
            return buttonTextView;
        }

        private ConstraintLayout getConstraintLayout() {
            return contentLayout;
        }

        /**
         * Hands a listener for the whole row root to InstrumentationCallbacks. The bind uses the
         * button card instead.
         */
        private void setOnClickListener(View.OnClickListener listener){
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener);
        }

    }
}
