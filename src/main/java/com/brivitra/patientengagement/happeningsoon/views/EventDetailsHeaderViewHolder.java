/*
 * Wraps an EventDetailsHeaderView as a RecyclerView row. The constructor creates the header once
 * and adds it to a LinearLayout inside the item view. bind colors the whole row with the current
 * organization's background color and passes the same theme to the header, so the row and the
 * header match.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;

public class EventDetailsHeaderViewHolder extends RecyclerView.ViewHolder {
    private View headerView;
    private EventDetailsHeaderView header;

    public EventDetailsHeaderViewHolder(View itemView) {
        super(itemView);

        headerView = itemView;
        // The item layout must contain event_details_header_view_holder. The header is added only
        // here, so a rebound holder reuses the same header instead of stacking new ones.
        LinearLayout headerViewWrapper = itemView.findViewById(R.id.event_details_header_view_holder);
        header = new EventDetailsHeaderView(itemView.getContext());
        headerViewWrapper.addView(header);
    }

    public void bind(HappeningSoonEvent event) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            headerView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The header gets the theme directly and does not look it up again through the context
        // chain, so both views use one theme value.
        header.bindWithTheme(event, theme);
    }
}
