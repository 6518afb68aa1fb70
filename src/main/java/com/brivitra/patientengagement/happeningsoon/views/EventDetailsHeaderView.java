/*
 * Builds the header shown at the top of an event's details and fills it from a HappeningSoonEvent.
 * The constructor inflates the layout and caches its four labels. bind looks up the current
 * organization's theme and hands it to bindWithTheme, which tints the background and writes the
 * event's status, location, title and subtitle into the labels. Labels with blank text are set to
 * GONE so they take no space.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;

public class EventDetailsHeaderView extends ConstraintLayout {
    private void inflateViews() {
        View.inflate(getContext(), R.layout.event_details_header, this);
    }
    /**
     * Walks from ContextProvider to the organization context, then the organization, then its
     * theme. A null at any step leaves theme null, so the background is left as it was.
     */
    public void bind(HappeningSoonEvent event) {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        IPETheme theme = null;

        if (organizationContext != null) {
            IPEOrganization org = organizationContext.getOrganization();
            if (org != null) {
                theme = org.getTheme();
            }
        }

        bindWithTheme(event, theme);
    }

    public void bindWithTheme(HappeningSoonEvent event, IPETheme theme) {
        // A null theme skips only the background color; the labels are still bound below.
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        Context context = getContext();

        // Whitespace-only status text counts as empty, so the label is removed rather than shown
        // blank.
        if (!(StringUtils.isNullOrWhiteSpace(event.getStatusText(context)))){
            creatingUserLabel.setText(event.getStatusText(context));
            creatingUserLabel.setVisibility(View.VISIBLE);
        } else {
            creatingUserLabel.setVisibility(View.GONE);
        }

        titleLabel.setText(event.getLocation(context));
        dayLabel.setText(event.getTitle(context));

        String subtitle = event.getSubtitle(context);

        // When the subtitle is blank, timeLabel's text is not changed here, so it keeps whatever
        // text it held before.
        if (!(StringUtils.isNullOrWhiteSpace(subtitle))){
            timeLabel.setVisibility(View.VISIBLE);
            timeLabel.setText(subtitle);
        } else {
            timeLabel.setVisibility(View.GONE);
        }

        // This matters only when the subtitle was shown: it hides timeLabel when its text
        // duplicates dayLabel. For example, a title "Checkup" and a subtitle "Checkup" leave only
        // one visible.
        if (StringUtils.isEqual(dayLabel.getText().toString(), timeLabel.getText().toString())) {
            timeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned once in getViews from the inflated layout; they stay null until the constructor has
     * run both steps.
     */
    private MyChartTextView titleLabel;
    private MyChartTextView creatingUserLabel;
    private MyChartTextView dayLabel;
    private MyChartTextView timeLabel;

    /**
     * inflateViews must run before getViews, because findViewById only finds children that have
     * already been inflated into this view.
     */
    public EventDetailsHeaderView(Context context) {
        super(context);
        inflateViews();
        getViews();
    }

    private void getViews(){
        titleLabel = findViewById(R.id.event_details_title_label);
        creatingUserLabel = findViewById(R.id.event_details_creating_user_label);
        dayLabel = findViewById(R.id.event_details_day_label);
        timeLabel = findViewById(R.id.event_details_time_label);
    }
}
