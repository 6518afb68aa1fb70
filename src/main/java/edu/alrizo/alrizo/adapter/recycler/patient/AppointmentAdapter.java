/*
 * Shows an appointment's details as header rows, button rows, dividers and icon rows, picking the
 * layout from each item's type. getItemViewType turns the item type into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder by its
 * class, handing icon rows to bindRow. bindRow chooses each row's title, subtitle and tap handler.
 * A tap goes either to the item click listener given to the constructor or to startECheckIn, which
 * calls the host Context.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.patient.AppointmentListeners;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.AppointmentListItem;

import java.util.List;

/**
 * Adapter for the appointment detail list. Action rows report a tap with their list position; a
 * BUTTONS row reports the index of the tapped button in that argument instead. E-check-in rows
 * start e-check-in through the host when it is an AppointmentListeners.ECheckInListener.
 */
public class AppointmentAdapter extends RecyclerViewAdapter<AppointmentListItem>
{
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder; a new type must be added to
     * both switches, or it falls into the default icon row.
     */
    public static final int VIEW_TYPE_ROW = 2;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_BUTTONS = 4;
    public static final int VIEW_TYPE_DIVIDER = 5;

    public AppointmentAdapter(Context context, List<AppointmentListItem> items, ItemClickListener itemClickListener)
    {
        super(context, items, itemClickListener);
        // Both flags are set once here, and nothing later in this class changes them.
        setDataLoaded(true);
        setDataFound(true);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each item type not named here, such as DETAIL, ACTION_ITEM and the e-check-in states,
        // becomes an icon row that bindRow fills.
        switch (getItem(position).getType())
        {
            case HEADER:
                return VIEW_TYPE_HEADER;
            case BUTTONS:
                return VIEW_TYPE_BUTTONS;
            case DIVIDER:
                return VIEW_TYPE_DIVIDER;
            default:
                return VIEW_TYPE_ROW;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType)
        {
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.cell_header, parent, false));
            case VIEW_TYPE_BUTTONS:
                return new ButtonsViewHolder(inflater.inflate(R.layout.cell_patient_appointment_buttons, parent, false));
            case VIEW_TYPE_DIVIDER:
                // A divider has no fields to bind. ViewHolder is abstract, so an empty anonymous
                // subclass holds it, and onBindViewHolder leaves it alone because it matches none
                // of the instanceof checks.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_patient_appointment_divider, parent, false)) { };
            default:
                return new RowViewHolder(inflater.inflate(R.layout.cell_patient_appointment_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        AppointmentListItem item = getItem(position);
        if (holder instanceof HeaderViewHolder)
            ((HeaderViewHolder) holder).getTitle().setText(item.getTitle());
        else if (holder instanceof ButtonsViewHolder)
        {
            // Buttons are bound by index. With a buttons array of length 1, i=0 shows the first
            // button with buttons[0]'s title and i=1 hides the second. A null array hides both,
            // and entries past the second are never shown.
            Button[] views = {((ButtonsViewHolder) holder).firstButton, ((ButtonsViewHolder) holder).secondButton};
            for (int i = 0; i < views.length; i++)
            {
                // A final copy is needed because the click lambda must capture this pass's value
                // of i.
                final int index = i;
                boolean shown = item.getButtons() != null && i < item.getButtons().length;
                views[i].setVisibility(shown ? View.VISIBLE : View.GONE);
                if (shown)
                {
                    views[i].setText(item.getButtons()[i].getTitle());
                    // The second argument is the button's index, not the adapter position, so
                    // tapping the second button calls onClick(item, 1).
                    InstrumentationCallbacks.setOnClickListenerCalled(views[i], view -> getItemClickListener().onClick(item, index));
                }
            }
        }
        else if (holder instanceof RowViewHolder)
            bindRow((RowViewHolder) holder, item, position);
    }

    /**
     * Starts from the item's own title, and each case may replace it and set a subtitle or a
     * listener. A type without a case keeps its title and gets no subtitle and no listener.
     */
    private void bindRow(RowViewHolder holder, AppointmentListItem item, int position)
    {
        String title = item.getTitle();
        String subtitle = null;
        View.OnClickListener listener = null;
        switch (item.getType())
        {
            case DETAIL:
                // A DETAIL item must carry an appointment, because its description and type are
                // read here without a null check.
                title = item.getAppointment().getDescription();
                subtitle = item.getAppointment().getType();
                break;
            case ACTION_ITEM:
                // The position is captured at bind time, so it is the one reported when the row is
                // tapped.
                listener = view -> getItemClickListener().onClick(item, position);
                break;
            case ECHECKIN_NOT_YET_AVAILABLE:
                title = getContext().getString(R.string.appointment_card_action_zone_pre_check_in_not_available_description);
                break;
            case ECHECKIN_NOT_STARTED:
                title = getContext().getString(R.string.begin_pre_check_in);
                // Not-started and in-progress rows both open e-check-in and differ only in title.
                // Not-yet-available and completed rows get no listener.
                listener = view -> startECheckIn(item);
                break;
            case ECHECKIN_IN_PROGRESS:
                title = getContext().getString(R.string.complete_pre_check_in);
                listener = view -> startECheckIn(item);
                break;
            case ECHECKIN_COMPLETED:
                title = getContext().getString(R.string.appointment_card_action_zone_pre_check_in_complete);
                break;
            default:
                break;
        }
        holder.titleText.setText(title);
        // A null or empty subtitle hides the second line.
        holder.subtitleText.setVisibility(subtitle != null && !subtitle.isEmpty() ? View.VISIBLE : View.GONE);
        holder.subtitleText.setText(subtitle);
        // An icon id of 0 means no icon, so the view is hidden. The image is set only for a
        // non-zero id, so a recycled hidden view may still hold an earlier drawable.
        holder.iconImage.setVisibility(item.getIconResourceId() != 0 ? View.VISIBLE : View.GONE);
        if (item.getIconResourceId() != 0)
            holder.iconImage.setImageResource(item.getIconResourceId());
        // Clickability follows the chosen listener, so rows without one, such as DETAIL, do not
        // react as clickable.
        holder.itemView.setClickable(listener != null);
        InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, listener);
    }

    private void startECheckIn(AppointmentListItem item)
    {
        // The call happens only when the adapter's Context implements ECheckInListener. With any
        // other Context, the tap does nothing.
        if (getContext() instanceof AppointmentListeners.ECheckInListener)
            ((AppointmentListeners.ECheckInListener) getContext()).onECheckIn(item.getAppointment());
    }

    /** Row with an icon, a title and a subtitle */
    public static class RowViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView iconImage;
        public final TextView titleText;
        public final TextView subtitleText;

        public RowViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // These ids must exist in cell_patient_appointment_row. Otherwise findViewById returns
            // null and bindRow fails on its first set call.
            iconImage = itemView.findViewById(R.id.cell_patient_appointment_row_icon_image_view);
            titleText = itemView.findViewById(R.id.cell_patient_appointment_row_title_text_view);
            subtitleText = itemView.findViewById(R.id.cell_patient_appointment_row_subtitle_text_view);
        }
    }

    /** Row of up to two buttons */
    public static class ButtonsViewHolder extends RecyclerView.ViewHolder
    {
        public final Button firstButton;
        public final Button secondButton;

        public ButtonsViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // Both ids must exist in cell_patient_appointment_buttons, or binding a button row
            // fails.
            firstButton = itemView.findViewById(R.id.cell_patient_appointment_buttons_first_button);
            secondButton = itemView.findViewById(R.id.cell_patient_appointment_buttons_second_button);
        }
    }
}
