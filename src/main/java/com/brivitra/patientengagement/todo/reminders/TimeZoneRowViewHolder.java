/*
 * Shows one time zone in the selection list: an optional section header, the city, the long name,
 * the short name, and a checkmark on the row equal to the fragment's initial zone. Theme colors
 * are applied once when the holder is built. bind recomputes everything else each time the holder
 * is reused. A tap disables the row and passes its bound zone to
 * TimeZoneSelectionFragment.selectTimeZone.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

/**
 * TimeZone Row
 */
public class TimeZoneRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View rowView;
    private final TextView headerText;
    private final TextView cityNameText;
    private final TextView standardNameText;
    private final TextView offsetText;
    private ImageView checkmarkIcon;
    /**
     * Set by bind and read by onClick, so a tap reports whichever zone was bound most recently.
     */
    private TimeZoneInfo timeZone;
    private TimeZoneSelectionFragment fragment;

    public TimeZoneRowViewHolder(View itemView, TimeZoneSelectionFragment fragment) {
        super(itemView);
        this.fragment = fragment;

        // Registers the whole row as the tap target through InstrumentationCallbacks.
        InstrumentationCallbacks.setOnClickListenerCalled(itemView, this);
        this.rowView = itemView;
        this.cityNameText = (TextView)itemView.findViewById(R.id.wp_time_zone_city_name_textview);
        this.standardNameText = (TextView)itemView.findViewById(R.id.wp_time_zone_standard_name_textview);
        this.offsetText = (TextView)itemView.findViewById(R.id.wp_time_zone_offset_textview);
        this.checkmarkIcon = (ImageView)itemView.findViewById(R.id.wp_time_zone_checkmark_imageView);
        this.headerText = (TextView)itemView.findViewById(R.id.wp_time_zone_row_header);

        // The theme is used without a null check, and the header and checkmark colors are set once
        // per holder because they do not change from row to row.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        checkmarkIcon.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Binds the given TimeZoneInfo object to this row.
     * Clears out the older data.
     * Displays the city name, standard name, and offset for the given time zone
     * @param tz time zone
     */
    public void bind(TimeZoneInfo tz, boolean otherSelectedHeader) {
        // Pinned wins over preferred: any pinned zone gets the "current" header. A preferred,
        // unpinned zone gets "selected", worded with the nickname for proxies. A row that is
        // neither gets the "other" header only when the adapter flagged its position, and
        // otherwise no header at all.
        this.headerText.setVisibility(View.VISIBLE);
        if (tz.isPinned() && tz.isPreferred()) {
            this.headerText.setText(R.string.wp_todo_timezonelist_header_current);
        } else if (tz.isPinned() && !tz.isPreferred()) {
            this.headerText.setText(R.string.wp_todo_timezonelist_header_current);
        } else if (!tz.isPinned() && tz.isPreferred()) {
            if (!fragment.getPatientContext().isPatientProxy()) {
                this.headerText.setText(R.string.wp_todo_timezonelist_header_selected);
            } else {
                // The format string takes the patient's nickname as its argument, like the proxy
                // labels on the reminder settings row.
                this.headerText.setText(String.format(fragment.getContext().getString(R.string.wp_todo_timezonelist_header_selected_subject), fragment.getPatientContext().getPatient().getNickname()));
            }

        } else if (otherSelectedHeader) {
            this.headerText.setText(R.string.wp_todo_timezonelist_header_other);
        } else {
            this.headerText.setVisibility(View.GONE);
        }

        this.timeZone = tz;
        cityNameText.setText(tz.getCityName());
        String standardName = tz.getLongName();
        String offsetName = tz.getShortName();
        offsetText.setText(offsetName);
        // The long name is hidden when it matches the short name ignoring case, such as "utc"
        // against "UTC", so the same text is not shown twice.
        if(standardName.equalsIgnoreCase(offsetName)){
            standardNameText.setVisibility(View.GONE);
        } else {
            standardNameText.setVisibility(View.VISIBLE);
            standardNameText.setText(standardName);
        }

        // Checkmark icon: init as hidden, set visible if this row is the initial time zone
        this.checkmarkIcon.setVisibility(View.GONE);
        if(this.fragment.getInitialTimeZone() != null) {
            // Uses TimeZoneInfo.equals against the fragment's initial zone, which falls back to
            // the title stored in the fragment arguments, or "GMT" when none is stored.
            if (this.timeZone.equals(this.fragment.getInitialTimeZone())) {
                this.checkmarkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the row first blocks repeat taps on it while the fragment closes the screen.
        rowView.setEnabled(false);
        fragment.selectTimeZone(this.timeZone);
    }
}
