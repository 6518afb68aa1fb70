/*
 * Builds the expandable screening-history panel that a status row shows under its main text. The
 * constructor stores the listener and inflates the layout into this view. setScreenings then fills
 * the summary text, wires a link to the most recent screening, adds one clickable row per older
 * screening and picks a disclaimer by list size. Both the link and the history rows report taps to
 * CovidStatusListener.openPreviousScreening, and the listener field is read again at tap time.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;

import java.util.ArrayList;
import java.util.List;

public class CovidPreviousScreeningsView extends LinearLayout {

    /**
     * Receives taps on the most-recent link and on history rows; when it is null, the most-recent
     * link is hidden.
     */
    private CovidStatusListener listener;

    private LinearLayout screeningLinkView;
    private LinearLayout historyContainer;
    private LinearLayout historyList;
    private MyChartTextView headerText;
    private MyChartTextView subtextView;
    private MyChartTextView disclaimerText;
    private ImageView screeningLinkIcon;

    public CovidPreviousScreeningsView(Context context, CovidStatusListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    public int getLayoutId() {
        return R.layout.covid_status_screening_subtext;
    }

    private void initViews(Context context) {
        View v = View.inflate(context, getLayoutId(), this);
        headerText = (MyChartTextView)v.findViewById(R.id.wp_covid_status_screenings_header);
        subtextView = (MyChartTextView)v.findViewById(R.id.wp_covid_status_screening_subtext);
        screeningLinkView = (LinearLayout)v.findViewById(R.id.wp_covid_status_view_screening_link);
        screeningLinkIcon = (ImageView)v.findViewById(R.id.wp_covid_status_view_screening_link_icon);
        historyContainer = (LinearLayout)v.findViewById(R.id.wp_covid_status_hx_screenings);
        historyList = (LinearLayout)v.findViewById(R.id.wp_covid_status_hx_screenings_list);
        disclaimerText = (MyChartTextView)v.findViewById(R.id.wp_covid_status_hx_screenings_disclaimer);
    }

    /**
     * Index 0 of screenings is treated as the most recent screening whenever
     * hasMostRecentScreening is true. suppressLayoutTransition also hides the link, so a row built
     * with suppressed transitions never offers it.
     */
    public void setScreenings(final List<CovidPreviousScreening> screenings, String overallStatusSubtext, boolean hasMostRecentScreening, IPETheme theme, boolean suppressLayoutTransition) {
        // Set header visibility
        if (!hasMostRecentScreening) {
            // Hidden here when there is no most recent screening; the history block below can also
            // hide it when no older rows are left.
            headerText.setVisibility(GONE);
        }

        // Set status text
        subtextView.setText(overallStatusSubtext);

        // Setup most recent screening link
        if (suppressLayoutTransition || !hasMostRecentScreening || listener == null) {
            screeningLinkView.setVisibility(GONE);
        } else {
            // Tints the link icon with the theme's link color; theme is only used on this branch,
            // so a null theme does no harm while the link is hidden.
            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            screeningLinkIcon.setColorFilter(linkColor);
            InstrumentationCallbacks.setOnClickListenerCalled((View) screeningLinkView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLinkClicked(screenings, v);
                }
            });
        }

        // Setup all screenings
        List<CovidPreviousScreening> olderScreenings = new ArrayList<>(screenings);
        if (hasMostRecentScreening && !olderScreenings.isEmpty()) {
            olderScreenings.remove(0);
        }
        if (!olderScreenings.isEmpty()) {
            addScreeningRows(olderScreenings);
        } else {
            historyContainer.setVisibility(GONE);
            headerText.setVisibility(GONE);
        }

        // Update the disclaimer based on the number of screenings
        if (screenings.size() >= 5) {
            disclaimerText.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_full_notice));
        } else {
            disclaimerText.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_notice_only_recent));
        }
    }

    /**
     * Always opens the first entry of the full list, not of the trimmed copy.
     */
    private void onLinkClicked(List<CovidPreviousScreening> screenings, View view) {
        listener.openPreviousScreening(
            screenings.get(0)
        );
    }

    /**
     * Screenings with NotScreened or any status not listed produce no row, so the panel can show
     * fewer rows than it was given. Each row's click handler captures its own screening.
     */
    private void addScreeningRows(List<CovidPreviousScreening> screenings) {
        if (!screenings.isEmpty()) {
            for (final CovidPreviousScreening screening : screenings) {
                boolean addScreening = true;
                switch (screening.getStatus()) {
                    case ScreenedLowRisk:
                    case ScreenedMediumRisk:
                    case ScreenedHighRisk:
                    case ScreenedPositiveTest:
                    case ScreenedNoScore:
                        addScreening = true;
                        break;
                    case NotScreened:
                    default:
                        addScreening = false;
                }

                if (addScreening) {
                    CovidPreviousScreeningView historyRow = new CovidPreviousScreeningView(getContext());
                    historyRow.setScreening(screening);
                    InstrumentationCallbacks.setOnClickListenerCalled((View)historyRow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onScreeningClicked(screening, v);
                        }
                    });
                    historyList.addView(historyRow);
                }
            }
        }
    }

    private void onScreeningClicked(CovidPreviousScreening screening, View view) {
        listener.openPreviousScreening(screening);
    }
}
