/*
 * Turns contact cells into rows in three steps. getItemViewType maps each cell's type to a view
 * type. onCreateViewHolder inflates a header or contact row only when data is both loaded and
 * found, and otherwise hands the view type to the base adapter. onBindViewHolder then fills rows
 * from the same cell list. The loaded and found flags, set at construction, steer all three
 * methods.
 */
package edu.alrizo.alrizo.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.AppointmentContactInfo;
import edu.alrizo.alrizo.model.cell.AppointmentContactCell;

import java.util.List;

/**
 * Adapter for the appointment contacts list: HEADER cells name a group (city or site), and
 * APPOINTMENT_CONTACT cells show one office with its phone number and hours; a tap on a contact
 * goes to the item click listener. All other cells get a loading or empty-list placeholder.
 */
public class AppointmentContactsAdapter extends RecyclerViewAdapter<AppointmentContactCell>
{
    /**
     * View type numbers returned by getItemViewType and checked again when holders are created and
     * bound.
     */
    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_CONTACT = 3;

    /**
     * The flags go straight to the base adapter; with isDataLoaded true and isDataFound false,
     * every placeholder cell becomes the empty-list row.
     */
    public AppointmentContactsAdapter(Context context, List<AppointmentContactCell> contactCells, boolean isDataLoaded, boolean isDataFound,
                                      ItemClickListener itemClickListener)
    { super(context, contactCells, itemClickListener); this.setDataLoaded(isDataLoaded); this.setDataFound(isDataFound); }

    @Override
    public int getItemViewType(int position)
    {
        AppointmentContactCell cell = getItem(position);
        // Cells that are neither HEADER nor APPOINTMENT_CONTACT are placeholders: the loading row
        // before data arrives, the empty-list row after.
        if (cell.getCellType() == CellType.HEADER)
            return VIEW_TYPE_HEADER;
        else if (cell.getCellType() == CellType.APPOINTMENT_CONTACT)
            return VIEW_TYPE_CONTACT;
        else
            return this.isDataLoaded() ? VIEW_TYPE_EMPTY_LIST : VIEW_TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // When data is found, the holder's own view type picks the binding, and a placeholder row
        // is left as created; when loading finished without data it becomes the empty-list cell;
        // before loading, nothing is bound.
        if (this.isDataFound())
        {
            AppointmentContactCell cell = getItem(position);
            if (holder.getItemViewType() == VIEW_TYPE_HEADER)
                ((HeaderViewHolder) holder).getTitle().setText(cell.getTitle());
            else if (holder.getItemViewType() == VIEW_TYPE_CONTACT)
            {
                AppointmentContactInfo info = cell.getAppointmentContactInfo();
                ContactViewHolder contactHolder = (ContactViewHolder) holder;
                contactHolder.locationText.setText(info.getLocation());
                contactHolder.phoneText.setText(info.getFormattedPhoneNumber());
                // Hours hide when null or empty; a contact whose hours are "" gets a GONE hours
                // view while its location and phone still show.
                boolean hasHours = info.getHours() != null && !info.getHours().isEmpty();
                contactHolder.hoursText.setVisibility(hasHours ? View.VISIBLE : View.GONE);
                contactHolder.hoursText.setText(info.getHours());
                // The click listener receives the cell and position captured at this bind.
                InstrumentationCallbacks.setOnClickListenerCalled(contactHolder.itemView, view -> getItemClickListener().onClick(cell, position));
            }
        }
        else if (this.isDataLoaded())
            setupEmptyListCell((EmptyListCellViewHolder) holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Header and contact rows get their own layouts only with data loaded and found; any other
        // combination, and every other view type, goes to the base adapter.
        if (viewType == VIEW_TYPE_HEADER && isDataLoaded() && isDataFound())
            return new HeaderViewHolder(inflater.inflate(R.layout.cell_header, parent, false));
        else if (viewType == VIEW_TYPE_CONTACT && isDataLoaded() && isDataFound())
            return new ContactViewHolder(inflater.inflate(R.layout.cell_appointment_contact, parent, false));
        return super.onCreateViewHolder(parent, viewType);
    }

    /** Contact cell view holder */
    public static class ContactViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView locationText;
        public final TextView phoneText;
        /**
         * Its visibility is reset on every contact bind, so a recycled row never keeps the
         * previous contact's hours state.
         */
        public final TextView hoursText;

        public ContactViewHolder(@NonNull View itemView)
        {
            super(itemView);
            locationText = itemView.findViewById(R.id.cell_appointment_contact_location_text_view);
            phoneText = itemView.findViewById(R.id.cell_appointment_contact_phone_text_view);
            hoursText = itemView.findViewById(R.id.cell_appointment_contact_hours_text_view);
        }
    }
}
