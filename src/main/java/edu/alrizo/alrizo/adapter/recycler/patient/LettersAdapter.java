package edu.alrizo.alrizo.adapter.recycler.patient;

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
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.LettersCell;
import edu.alrizo.alrizo.model.patient.Letter;

import java.util.List;

/**
 * Adapter for the letter inbox; LETTER cells get a letter row, and all other cells get a loading
 * or empty-list placeholder.
 */
public class LettersAdapter extends RecyclerViewAdapter<LettersCell>
{
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_EMPTY_LIST = 1;
    public static final int VIEW_TYPE_LETTER = 3;

    public LettersAdapter(Context context, List<LettersCell> letterList, boolean isDataLoaded, boolean isDataFound,
                          ItemClickListener itemClickListener)
    { super(context, letterList, itemClickListener); this.setDataLoaded(isDataLoaded); this.setDataFound(isDataFound); }

    public final void dispatchItemClick(LettersCell letter, int pos, View view)
    {
        this.getItemClickListener().onClick(letter, pos);
    }

    @Override
    public int getItemViewType(int position)
    {
        LettersCell lettersCell = getItem(position);
        // Non-letter cells report EMPTY_LIST once loaded, and LOADING before that.
        if (lettersCell.getCellType() == CellType.LETTER)
            return VIEW_TYPE_LETTER;
        else
            return this.isDataLoaded() ? VIEW_TYPE_EMPTY_LIST : VIEW_TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (this.isDataFound())
        {
            LettersCell lettersCell = getItem(position);
            // While data is found, only letter rows are bound; other holders keep their inflated
            // content.
            if (holder.getItemViewType() == VIEW_TYPE_LETTER)
            {
                Letter currentLetter = lettersCell.getLetter();
                LetterViewHolder letterHolder = (LetterViewHolder) holder;
                // - unread indicator
                LetterViewHolder.getUnreadIndicatorImage(letterHolder).setVisibility(currentLetter.isRead() ? View.INVISIBLE : View.VISIBLE);
                // The accessibility description is only set for unread letters that have a sender.
                // A recycled holder can keep the description from an earlier unread letter.
                if (!currentLetter.isRead() && currentLetter.getFromUser() != null)
                    LetterViewHolder.getFromUserText(letterHolder).setContentDescription(getContext().getString(R.string.accessibility_new_letter, currentLetter.getFromUser().getDisplayName()));
                // The displayed sender uses getName, while the accessibility text uses
                // getDisplayName; a missing sender shows the literal "Unknown".
                LetterViewHolder.getFromUserText(letterHolder).setText(currentLetter.getFromUser() != null ? currentLetter.getFromUser().getName() : "Unknown");
                // - date
                LetterViewHolder.getDateOrTimeText(letterHolder)
                        .setText(DateTime.stringMailDateFromDateToday(currentLetter.getDate()));
                // - reason
                boolean hasDescription = currentLetter.getDescription() != null && !currentLetter.getDescription().isEmpty();
                // The reason line is collapsed when the description is null or empty.
                if (hasDescription)
                {
                    LetterViewHolder.getReasonText(letterHolder).setVisibility(View.VISIBLE);
                    LetterViewHolder.getReasonText(letterHolder).setText(currentLetter.getDescription());
                }
                else
                    LetterViewHolder.getReasonText(letterHolder).setVisibility(View.GONE);
                // - select letter
                LetterViewHolder.setClickListener(letterHolder, view ->
                    dispatchItemClick(lettersCell, position, view));
            }
        }
        else if (!this.isDataFound() && this.isDataLoaded())
        {
            // This cast assumes that, when loaded and not found, onCreateViewHolder built an
            // empty-list holder.
            EmptyListCellViewHolder emptyListHolder = (EmptyListCellViewHolder) holder;
            setupEmptyListCell(emptyListHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The loaded flag is checked first, so before loading every row is a spinner, whatever the
        // view type.
        if (!isDataLoaded())
        {
            view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }
        else if (this.isDataFound())
        {
            switch (viewType)
            {
                case VIEW_TYPE_LETTER: {
                    view = inflater.inflate(R.layout.cell_patient_letter, parent, false);
                    return new LetterViewHolder(view);
                }
                default:
                    break;
            }
            // Any view type other than VIEW_TYPE_LETTER reaches this null return while data is
            // found.
            return null;
        }
        else
        {
            view = inflater.inflate(R.layout.cell_empty_list, parent, false);
            return new EmptyListCellViewHolder(view);
        }
    }

    /** Letter cell view holder */
    public static class LetterViewHolder extends RecyclerView.ViewHolder
    {
        public final View rootView;

        public final ImageView unreadIndicatorImage;

        public final TextView fromUserText;
        public final TextView reasonText;
        public final TextView dateOrTimeText;

        public LetterViewHolder(@NonNull View itemView)
        {
            super(itemView);
            this.rootView = itemView;
            this.unreadIndicatorImage = itemView.findViewById(R.id.cell_patient_letter_unread_message_indicator_image_view);
            this.fromUserText = itemView.findViewById(R.id.cell_patient_letter_from_user_text_view);
            this.reasonText = itemView.findViewById(R.id.cell_patient_letter_reason_text_view);
            this.dateOrTimeText = itemView.findViewById(R.id.cell_patient_letter_date_or_time_text_view);
        }

        private View getItemView() { return rootView; }
        public final ImageView getUnreadIndicatorImage() { return unreadIndicatorImage; }
        public final TextView getFromUserText() { return fromUserText; }
        public final TextView getReasonText() { return reasonText; }
        private TextView getDateOrTimeText() { return dateOrTimeText; }
        /**
         * The click is registered on the whole row through the instrumentation callback.
         */
        private void setOnClickListener(View.OnClickListener listener) { InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener); }

        // - statics
        public static ImageView getUnreadIndicatorImage(LetterViewHolder letterHolder) { return letterHolder.getUnreadIndicatorImage(); }
        public static TextView getFromUserText(LetterViewHolder letterHolder) { return letterHolder.getFromUserText(); }
        public static TextView getReasonText(LetterViewHolder letterHolder) { return letterHolder.getReasonText(); }
        public static TextView getDateOrTimeText(LetterViewHolder letterHolder) { return letterHolder.getDateOrTimeText(); }
        public static void setClickListener(LetterViewHolder letterHolder, View.OnClickListener listener) { letterHolder.setOnClickListener(listener); }
    }
}
