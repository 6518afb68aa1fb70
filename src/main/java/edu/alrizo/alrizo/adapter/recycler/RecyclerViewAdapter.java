package edu.alrizo.alrizo.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that shows a loading cell while data is fetched and an empty list cell when nothing was found.
 *
 */
@SuppressWarnings("WeakerAccess")
public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two types are only for the loading and empty cells; subclasses reuse 0 and 1 for their
     * own rows, so their onCreateViewHolder must check the type before deferring here.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_EMPTY_LIST = 1;

    public final Context context;
    public final ItemClickListener itemClickListener;
    /**
     * Null until items are supplied; getItemCount treats null as zero rows, but the animate and
     * add/move/remove methods dereference it directly.
     */
    public List<T> items;

    public boolean dataLoaded = false; // whether or not the data has been fetched yet
    public boolean dataRequested = false;
    /**
     * Starts true, so an adapter never marked as empty shows no empty cell even after loading
     * finishes.
     */
    public boolean dataFound = true; // only matters with empty list views if it is indeed empty

    // empty cell stuff
    public String emptyCellTitleText;
    public String emptyCellSubtitleLabelText;
    public String emptyCellSubtitleMessageText;
    public String emptyCellActionCardText;
    public View.OnClickListener emptyCellActionCardViewListener;
    public Integer emptyCellImageId;

    /**
     * Creates an adapter without items and without a click listener.
     * @param context the context
     */
    public RecyclerViewAdapter(final Context context) {
        this.context = context;
        // With no items, getItemCount returns 0, so no loading or empty cell is shown until items
        // are set.
        items = null;
        itemClickListener = null;
    }

    public void setEmptyCellProperties(final String title, final String subtitleLabelText, final String subtitleMessageText) {
        emptyCellTitleText = title;
        emptyCellSubtitleLabelText = subtitleLabelText;
        emptyCellSubtitleMessageText = subtitleMessageText;
    }

    public void setEmptyCellProperties(final String title, final String subtitleLabelText, final String subtitleMessageText, final int image) {
        emptyCellTitleText = title;
        emptyCellSubtitleLabelText = subtitleLabelText;
        emptyCellSubtitleMessageText = subtitleMessageText;
        emptyCellImageId = image;
    }


    public RecyclerViewAdapter(final Context context, final List<T> items) {
        this.context = context;
        // Copies the caller's list, so later edits made by the adapter do not show up in the
        // caller's list and the reverse also holds. A null list throws here.
        this.items = new ArrayList<>(items);
        itemClickListener = null;
    }

    public void setEmptyCellProperties(final String title, final String subtitleLabelText, final String subtitleMessageText, final String actionCardTitle, final View.OnClickListener actionCardViewListener) {
        setEmptyCellProperties(title, subtitleLabelText, subtitleMessageText);
        emptyCellActionCardText = actionCardTitle;
        emptyCellActionCardViewListener = actionCardViewListener;
    }

    public void setEmptyCellProperties(final String title, final String subtitleLabelText, final String subtitleMessageText, final int image, final String actionCardTitle, final View.OnClickListener actionCardViewListener) {
        setEmptyCellProperties(title, subtitleLabelText, subtitleMessageText, actionCardTitle, actionCardViewListener);
        emptyCellImageId = image;
    }

    // no items, only a click listener
    public RecyclerViewAdapter(final Context context, final ItemClickListener itemClickListener) {
        this.context = context;
        this.items = null;
        this.itemClickListener = itemClickListener;
    }

    public RecyclerViewAdapter(final Context context, final List<T> items, final ItemClickListener itemClickListener) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.itemClickListener = itemClickListener;
    }

    public RecyclerViewAdapter(final Context context, final List<T> items, final boolean dataLoaded, final boolean dataFound) {
        // Delegates first so the list is copied before the flags are set; the flags only affect
        // view types and binding, not the list.
        this(context, items);
        setDataLoaded(dataLoaded);
        setDataFound(dataFound);
    }

    /**
     * Adds a new item represented by {@code item}, at position {@code position}, in the current list
     * of elements being managed by this {@link RecyclerView.Adapter}.
     * @param position idx where the element should be placed. (0 <= {@code position} <= size of the data set)
     * @param item item to be added
     * @throws IndexOutOfBoundsException if {@code position} is not between {@code 0} and
     *                                   the current data set size.
     */
    public void addItem(final int position, final T item) {
        // The list must be changed before the notify call, because RecyclerView may query the new
        // count during that call.
        getItems().add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Animates a change of the Adapter data and notify the
     * {@link RecyclerView.Adapter} of the operations represented by this change.
     * @param newItems list that represents the future data set, according to the current one.
     */
    public void animateTo(final List<T> newItems) {
        // Order matters: removing first makes positions in items line up with newItems for the
        // inserts, and the move pass then fixes the order of what remains. Example: old [A,B,C],
        // new [C,A]: remove B leaves [A,C]; nothing is missing; the move pass puts C at 0, giving
        // [C,A].
        removeOldItems(newItems);
        insertMissingItems(newItems);
        moveMovedItems(newItems);
    }

    /**
     * Inserts at each item's target index in newItems. This stays in range only because
     * removeOldItems already ran, so items holds no more elements than the current position. Items
     * are matched by equals, so duplicate equal items in newItems are inserted only once.
     */
    public final void insertMissingItems(final List<T> newItems) {
        final int count = newItems.size();
        for (int position = 0; position < count; position++) {
            final T item = newItems.get(position);
            if (!items.contains(item)) {
                addItem(position, item);
            }
        }
    }

    public final void moveMovedItems(final List<T> newItems) {
        // Walks from the back so elements already placed at higher indices are not shifted by
        // later moves.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final T item = newItems.get(toPosition);
            final int fromPosition = items.indexOf(item);
            // A negative index means the item is absent, and is skipped. This can happen with
            // duplicates that insertMissingItems did not add.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public final void removeOldItems(final List<T> newItems) {
        // Iterates backwards so removing at a position does not shift the indices still to be
        // checked.
        for (int position = items.size() - 1; position >= 0; position--) {
            if (!newItems.contains(items.get(position))) {
                removeItem(position);
            }
        }
    }

    /**
     * Moves an element, represented by {@code fromPosition}, from its current position to a new one, represented by {@code toPosition}.
     * @param fromPosition idx of the element which we want to move.
     * @param toPosition new idx of the element after moving it.
     * @throws IndexOutOfBoundsException if {@code fromPosition} and {@code toPosition} are not between {@code 0} and
     *                                   the current data set size.
     */
    public void moveItem(final int fromPosition, final int toPosition) {
        // Remove then add: toPosition is taken against the list after removal, which matches the
        // meaning of notifyItemMoved.
        final T model = getItems().remove(fromPosition);
        getItems().add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the item at {@code position} from the data set.
     * @param position idx of the element which we want to remove. 0 <= {@code position} < size of the data set
     * @throws IndexOutOfBoundsException if {@code position} is not between {@code 0} and
     *                                   the current data set size.
     */
    public void removeItem(final int position) {
        getItems().remove(position);
        notifyItemRemoved(position);
    }

    public Context getContext() {
        return context;
    }

    public String getEmptyCellActionCardText() {
        return emptyCellActionCardText;
    }

    public View.OnClickListener getEmptyCellActionCardViewListener() {
        return emptyCellActionCardViewListener;
    }

    public Integer getEmptyCellImageId() {
        return emptyCellImageId;
    }

    public String getEmptyCellSubtitleLabelText() {
        return emptyCellSubtitleLabelText;
    }

    public String getEmptyCellSubtitleMessageText() {
        return emptyCellSubtitleMessageText;
    }

    public String getEmptyCellTitleText() {
        return emptyCellTitleText;
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, every row uses the loading type. After loading, the base class always
        // reports the empty type; subclasses decide real row types from their items.
        if (!isDataLoaded()) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_EMPTY_LIST;
            // it's up to the subclass if it's an empty list to determine what it is by the adapter items
        }
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isDataFound() {
        return dataFound;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the empty cell is bound here; the loading cell needs no data. The cast assumes the
        // holder came from the not-found branch of onCreateViewHolder.
        if (!isDataFound() && isDataLoaded()) { // only concerns data loaded and nothing in the list
            EmptyListCellViewHolder emptyListCellViewHolder = (EmptyListCellViewHolder)holder;
            setupEmptyListCell(emptyListCellViewHolder);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The choice uses the adapter's current flags rather than viewType. It returns null when
        // data is loaded and found, so subclasses must create their own holders for that case
        // despite the @NonNull.
        if (!isDataLoaded()) {
            View loadingView = inflater.inflate(R.layout.cell_loading, parent, false);
            viewHolder = new LoadingCellViewHolder(loadingView);
        }
        else if (!isDataFound()) {
            View emptyListView = inflater.inflate(R.layout.cell_empty_list, parent, false);
            viewHolder = new EmptyListCellViewHolder(emptyListView);
        }

        return viewHolder;
    }

    public void setDataFound(boolean dataFound) {
        this.dataFound = dataFound;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setEmptyCellActionCardText(String emptyCellActionCardText) {
        this.emptyCellActionCardText = emptyCellActionCardText;
    }

    public void setEmptyCellActionCardViewListener(View.OnClickListener emptyCellActionCardViewListener) {
        this.emptyCellActionCardViewListener = emptyCellActionCardViewListener;
    }

    public void setEmptyCellImageId(Integer emptyCellImageId) {
        this.emptyCellImageId = emptyCellImageId;
    }

    public void setEmptyCellSubtitleLabelText(String emptyCellSubtitleLabelText) {
        this.emptyCellSubtitleLabelText = emptyCellSubtitleLabelText;
    }

    public void setEmptyCellSubtitleMessageText(String emptyCellSubtitleMessageText) {
        this.emptyCellSubtitleMessageText = emptyCellSubtitleMessageText;
    }

    public void setEmptyCellTitleText(String emptyCellTitleText) {
        this.emptyCellTitleText = emptyCellTitleText;
    }

    public void setItems(List<T> items) {
        // Unlike the constructors, this keeps the caller's list itself, so later adapter edits
        // change that list too.
        this.items = items;
    }

    /**
     * Fills the empty list cell; each text view is hidden when its text is missing.
     * @param holder the empty list cell to fill
     */
    public void setupEmptyListCell(EmptyListCellViewHolder holder) {
        // A null image id leaves whatever image the layout or a recycled holder already has.
        if (emptyCellImageId != null) {
            holder.getImageView().setImageResource(emptyCellImageId);
        }

        if (emptyCellTitleText != null && !emptyCellTitleText.isEmpty()) {
            holder.getTitleTextView().setVisibility(View.VISIBLE);
            holder.getTitleTextView().setText(emptyCellTitleText);
        } else {
            holder.getTitleTextView().setVisibility(View.GONE);
        }

        if (emptyCellSubtitleLabelText != null && !emptyCellSubtitleLabelText.isEmpty()) {
            holder.getSubtitleLabelTextView().setVisibility(View.VISIBLE);
            holder.getSubtitleLabelTextView().setText(emptyCellSubtitleLabelText);
        } else {
            holder.getSubtitleLabelTextView().setVisibility(View.GONE);
        }

        if (emptyCellSubtitleMessageText != null && !emptyCellSubtitleMessageText.isEmpty()) {
            holder.getSubtitleMessageTextView().setVisibility(View.VISIBLE);
            holder.getSubtitleMessageTextView().setText(emptyCellSubtitleMessageText);
        } else {
            holder.getSubtitleMessageTextView().setVisibility(View.GONE);
        }

        // The listener is only set when not null, so a recycled cell may keep an earlier listener.
        // Empty text hides the card whether or not a listener is set.
        if (emptyCellActionCardText != null && !emptyCellActionCardText.isEmpty()) {
            holder.getActionCardView().setVisibility(View.VISIBLE);
            holder.getActionCardTextView().setText(emptyCellActionCardText);
            if (emptyCellActionCardViewListener != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(holder.getActionCardView(), emptyCellActionCardViewListener);
            }
        } else {
            holder.getActionCardView().setVisibility(View.GONE);
        }
    }

    public static class LoadingCellViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ConstraintLayout constraintLayout;
        public final ProgressBar progressBar;

        public LoadingCellViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            constraintLayout = itemView.findViewById(R.id.cell_loading_layout);
            progressBar = itemView.findViewById(R.id.cell_loading_progress_bar);
        }

        public ConstraintLayout getConstraintLayout() {
            return constraintLayout;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    public static class EmptyListCellViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView imageView;
        public final TextView titleTextView;
        public final TextView subtitleLabelTextView;
        public final TextView subtitleMessageTextView;
        public final CardView actionCardView;
        public final TextView actionCardTextView;

        public EmptyListCellViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(R.id.cell_empty_list_imageview);
            titleTextView = itemView.findViewById(R.id.cell_empty_list_no_data_title_textview);
            subtitleLabelTextView = itemView.findViewById(R.id.cell_empty_list_subtitle_label_textview);
            subtitleMessageTextView = itemView.findViewById(R.id.cell_empty_list_subtitle_message_textview);
            actionCardView = itemView.findViewById(R.id.cell_empty_list_action_cardview);
            actionCardTextView = itemView.findViewById(R.id.cell_empty_list_card_title_textview);
        }

        public TextView getActionCardTextView() {
            return actionCardTextView;
        }

        public CardView getActionCardView() {
            return actionCardView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getSubtitleLabelTextView() {
            return subtitleLabelTextView;
        }

        public TextView getSubtitleMessageTextView() {
            return subtitleMessageTextView;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }
    }

    /**
     * Defines an empty cell footer into a {@link RecyclerViewAdapter}.
     */
    public static class EmptyFooterCellViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;

        public EmptyFooterCellViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    /**
     * Defines a header into a {@link RecyclerViewAdapter}.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;
        public final View rootView;
        /**
         * Only stored here; the adapter that binds the header decides whether to draw the divider.
         */
        public boolean showDivider;

        /**
         * Parametrized constructor, instantiates the View controls for the header.
         * @param itemView the View used to display a section that needs a header in the adapter.
         */
        public HeaderViewHolder(@NonNull final View itemView) {
            super(itemView);
            rootView = itemView;
            titleTextView = itemView.findViewById(R.id.cell_header_title_text_view);
            showDivider = false;
        }

        /**
         * Returns the title TextView of this header View.
         * @return title TextView of the header View.
         */
        public TextView getTitle() {
            return titleTextView;
        }

        public void setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
        }

        public boolean shouldShowDivider() {
            return showDivider;
        }
    }

    /**
     * The position argument is not always a row index; RequestAuthenticationAdapter passes SIGN_IN
     * or SIGN_UP in it instead.
     */
    public interface ItemClickListener<T> {
        void onClick(final T item, final int position);
    }
}
