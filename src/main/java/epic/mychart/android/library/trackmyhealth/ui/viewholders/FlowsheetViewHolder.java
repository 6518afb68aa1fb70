/*
 * Fills one flowsheet cell with the flowsheet's name, a subtitle built from its visible rows, and
 * optional start and end dates, and forwards taps to a FlowsheetListener. bind stores the
 * flowsheet and listener, then sets each view, hiding the subtitle or a date block when it has
 * nothing to show; onClick passes the stored flowsheet back. buildSubtitle walks the row ids of
 * each visible row group in order and joins the row names with the list separator. When the
 * flowsheet has the matching metadata, it merges paired rows into a single label.
 */
package epic.mychart.android.library.trackmyhealth.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowGroup;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;
import java.util.Map;

public class FlowsheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View rootView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final View startDateRoot;
    private final TextView startDateView;
    private final View endDateRoot;
    private final TextView endDateView;

    /**
     * Null until the first bind, so onClick ignores a tap made before then.
     */
    private Flowsheet flowsheet;
    private FlowsheetListener listener;
    private final String separator;


    public FlowsheetViewHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.wp_flowsheet_root);
        titleView = itemView.findViewById(R.id.wp_flowsheet_title);
        subtitleView = itemView.findViewById(R.id.wp_flowsheet_subtitle);
        startDateRoot = itemView.findViewById(R.id.wp_flowsheet_start_date_root);
        startDateView = itemView.findViewById(R.id.wp_flowsheet_start_date);
        endDateRoot = itemView.findViewById(R.id.wp_flowsheet_end_date_root);
        endDateView = itemView.findViewById(R.id.wp_flowsheet_end_date);

        InstrumentationCallbacks.setOnClickListenerCalled(rootView, this);

        // Read once per holder and placed between every pair of subtitle entries.
        separator = CustomStrings.getString(itemView.getContext(), CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
    }

    public void bind(Flowsheet flowsheet, FlowsheetListener listener) {
        this.flowsheet = flowsheet;
        this.listener = listener;

        String title = flowsheet.getName();
        String subtitle = buildSubtitle(this.flowsheet);

        titleView.setText(title);
        // Visibility is set in both branches because the holder may have shown another flowsheet's
        // subtitle or dates before.
        if (!StringUtils.isNullOrWhiteSpace(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // A null date hides the whole enclosing root view, not just the date text.
        if (flowsheet.getStartDate() != null) {
            String dateFormatted = DateUtil.formatDate(getContext(), flowsheet.getStartDate(), DateUtil.DateFormatType.LONG);
            startDateView.setText(dateFormatted);
            startDateRoot.setVisibility(View.VISIBLE);
        } else {
            startDateRoot.setVisibility(View.GONE);
        }

        if (flowsheet.getEndDate() != null) {
            String dateFormatted = DateUtil.formatDate(getContext(), flowsheet.getEndDate(), DateUtil.DateFormatType.LONG);
            endDateView.setText(dateFormatted);
            endDateRoot.setVisibility(View.VISIBLE);
        } else {
            endDateRoot.setVisibility(View.GONE);
        }
    }

    public Context getContext() {
        return rootView.getContext();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onFlowsheetUpdated(this.flowsheet);
        }
    }

    private String buildSubtitle(Flowsheet flowsheet) {
        StringBuilder subtitle = new StringBuilder();

        Map<String, FlowsheetRow> rows = flowsheet.getRowsById();
        boolean hasBloodPressure = flowsheet.hasBloodGlucoseMetadata();
        boolean isInsulinDelivery = flowsheet.hasVo2MaxMetadata();

        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) flowsheet.getVisibleRowGroups()) {
            // The pair flags reset for each row group, so halves found in different groups never
            // merge. Example: a 32007 row in one group and a 32008 row in the next add nothing.
            boolean foundSystolic = false;
            boolean foundDiastolic = false;
            boolean foundBasal = false;
            boolean foundBolus = false;
            for (String rowKey : (List<String>) rowGroup.getRowIds()) {
                FlowsheetRow row = rows.get(rowKey);
                // Ids listed in a group that have no entry in getRowsById are skipped.
                if (row == null) continue;
                // When hasBloodPressure is true, isType32007 and isType32008 rows never add their
                // own names; each matched pair adds one blood pressure label instead. Example with
                // rows A, 32007, 32008, B: the subtitle is A, separator, label, separator, B. An
                // unmatched half adds nothing.
                if (hasBloodPressure && (row.isType32007() || row.isType32008())) {
                    if (row.isType32007()) {
                        foundSystolic = true;
                    } else if (row.isType32008()) {
                        foundDiastolic = true;
                    }

                    // Once both parts of the blood pressure are found, show them as one entry
                    if (foundSystolic && foundDiastolic) {
                        // Reset for preventing it from being used again.
                        foundSystolic = false;
                        foundDiastolic = false;

                        String sdVal = getContext().getString(R.string.wp_flowsheet_blood_pressure);

                        // Append the string
                        if (subtitle.length() != 0) {
                            subtitle.append(separator);
                        }
                        subtitle.append(sdVal);
                    }
                    continue;
                } else if (isInsulinDelivery && (row.isSecondaryType() || row.isPrimaryType())) {
                    // The isInsulinDelivery branch handles isSecondaryType and isPrimaryType rows
                    // the same way, adding the insulin delivery label once per pair. It is reached
                    // only when the blood pressure branch did not take the row.
                    if (row.isSecondaryType()) {
                        foundBasal = true;
                    } else if (row.isPrimaryType()) {
                        foundBolus = true;
                    }

                    // Two secondary rows followed by one primary row still give one label, because
                    // the flags are set rather than counted.
                    if (foundBasal && foundBolus) {
                        foundBasal = false;
                        foundBolus = false;
                        String sdStr = getContext().getString(R.string.wp_trackmyhealth_insulin_delivery);

                        // Append the string
                        if (subtitle.length() != 0) {
                            subtitle.append(separator);
                        }
                        subtitle.append(sdStr);
                    }
                    continue;
                }

                // The separator goes only between entries, never before the first.
                if (subtitle.length() != 0) {
                    subtitle.append(separator);
                }
                subtitle.append(row.getName());
            }
        }

        return subtitle.toString();
    }
}
