/*
 * Shows notification settings as rows, each with a header, main text and any number of labelled
 * switches, plus the base adapter's loading and empty placeholders. The constructor sets the
 * loaded and found flags directly, so the caller fixes the placeholder state before the first
 * layout. onBindViewHolder rebuilds a row's switches from the cell's parallel lists of labels,
 * values and ids. Each switch change goes through onSwitchChecked to the OnCheckedChangedListener
 * as the matching id and the new state.
 */
package edu.alrizo.alrizo.adapter.recycler.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.profile.NotificationSwitchCell;

import java.util.List;

public class NotificationsAdapter extends RecyclerViewAdapter<NotificationSwitchCell> {

  private static final int VIEW_TYPE_LOADING = 0;
  private static final int VIEW_TYPE_EMPTY = 1;
  private static final int VIEW_TYPE_NOTIFICATION = 2;

  /**
   * May be null; switch changes are then dropped in onSwitchChecked.
   */
  private OnCheckedChangedListener checkedChangedListener;

  /**
   * No item click listener is passed to the base class; in this adapter only the switches react to
   * input.
   */
  public NotificationsAdapter(Context context, List<NotificationSwitchCell> cells,
      boolean dataLoaded, boolean dataFound, OnCheckedChangedListener listener) {
    super(context, cells);
    setDataLoaded(dataLoaded);
    setDataFound(dataFound);
    this.checkedChangedListener = listener;
  }

  /**
   * Holder that caches the header, main text, switch container and text layout views found at
   * creation.
   */
  private static class NotificationViewHolder extends RecyclerView.ViewHolder {
    private final View cellView;
    private final TextView headerView;
    private final TextView mainTextView;
    private final LinearLayout switchContainer;
    private final ConstraintLayout textLayout;

    private NotificationViewHolder(View itemView) {
      super(itemView);
      this.cellView = itemView;
      headerView = itemView.findViewById(R.id.cell_profile_main_text_header);
      mainTextView = itemView.findViewById(R.id.cell_profile_main_text_text_view);
      switchContainer = itemView.findViewById(R.id.cell_profile_linear_layout);
      textLayout = itemView.findViewById(R.id.cell_profile_main_text_layout);
    }

    public ConstraintLayout getConstraintLayout()
    {
      return textLayout;
    }

    private TextView getHeader() {
      return headerView;
    }

    private TextView getMainTextView()
    {
      return mainTextView;
    }

    private LinearLayout getSwitchContainer() {
      return switchContainer;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
      cellView.setOnClickListener(onClickListener);
    }
  }

  /*
   * View Handlers
   */

  @Override
  public int getItemViewType(int position) {
    // Only NOTIFICATION cells get the notification type; any other cell is a loading row before
    // data loads and an empty row after.
    if (getItem(position).getCellType() == CellType.NOTIFICATION) {
      return VIEW_TYPE_NOTIFICATION;
    } else {
      return !isDataLoaded() ? VIEW_TYPE_LOADING : VIEW_TYPE_EMPTY;
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The loaded check comes before viewType, so until data loads every row is a loading holder.
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // was the data not yet loaded then build the loading spinner cell
    if (!isDataLoaded()) {
      View view = inflater.inflate(R.layout.cell_loading, parent, false);
      return new LoadingCellViewHolder(view);
    }

    // our data was found then build our info view
    if (isDataFound()) {
      switch (viewType) {
        case VIEW_TYPE_NOTIFICATION:
          View view = inflater.inflate(R.layout.cell_profile_notification, parent, false);
          return new NotificationViewHolder(view);

        default:
          return null;
      }
    }

    // the data was not found so display the empty list view
    View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
    return new EmptyListCellViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
    if (isDataFound()) {
      // The cell is read only inside the found branch, so placeholder binds never use it.
      final NotificationSwitchCell cell = getItem(position);

      switch (holder.getItemViewType()) {
        case NotificationsAdapter.VIEW_TYPE_NOTIFICATION:
          NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
          notificationViewHolder.getHeader().setText(cell.getTitle());
          notificationViewHolder.getMainTextView().setText(cell.getMainText());
          int switchAmount = cell.getSwitchTexts().size();
          // Holders are recycled, so the container is cleared first; without this a reused row
          // would keep the previous cell's switches and gain the new ones on top.
          notificationViewHolder.getSwitchContainer().removeAllViews();

          // add all of the switches into the container
          for (int i = 0; i < switchAmount; i++) {

            // Each switch gets a fresh slider view inflated with no parent, so the slider root's
            // layout_ attributes are not applied and addView gives it the container's default
            // layout params.
            View notificationSlider = LayoutInflater.from(getContext())
                .inflate(R.layout.cell_profile_notification_slider, null);
            TextView title = notificationSlider
                .findViewById(R.id.cell_profile_notifications_title_text_view);
            // Labels, values and ids are all read at the same index i, so getSwitchValues and
            // getIds need at least as many entries as getSwitchTexts; two labels need values and
            // ids at indexes 0 and 1.
            title.setText(cell.getSwitchTexts().get(i));
            SwitchCompat switchCompat = notificationSlider
                .findViewById(R.id.cell_profile_notification_switch);
            // The label doubles as the switch's content description, so screen readers announce
            // which setting it toggles.
            switchCompat.setContentDescription(cell.getSwitchTexts().get(i));
            // The stored state is set before the listener is attached, so loading a value is not
            // reported as a change.
            switchCompat.setChecked(cell.getSwitchValues().get(i));
            // A final copy of i for the lambda; it is the switch's index within this cell, not the
            // adapter position.
            final int index = i;
            switchCompat.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onSwitchChecked(cell, index, compoundButton,
                    isChecked));

            // Add the view to the layout
            notificationViewHolder.getSwitchContainer().addView(notificationSlider);
          }
          break;
      }
    } else if (!isDataFound() && isDataLoaded()) {
      // In this state onCreateViewHolder built an EmptyListCellViewHolder, which the cast expects.
      setupEmptyListCell((EmptyListCellViewHolder) holder);
    }
  }

  /**
   * position is the switch index captured in the bind loop and selects the id to report. With ids
   * ["email", "push"], turning the second switch on sends ("push", true).
   */
  private void onSwitchChecked(NotificationSwitchCell model, int position,
      CompoundButton compoundButton, boolean isChecked) {
    if (checkedChangedListener != null) {
      checkedChangedListener.onCheckedChanged(model.getIds().get(position), isChecked);
    }
  }

  /*
   * Interface
   */

  public interface OnCheckedChangedListener {

    /**
     * Receives the id paired with the changed switch and its new checked state.
     */
    void onCheckedChanged(String id, boolean isChecked);
  }
}
