/*
 * Fills one reading cell in a flowsheet row's detail list and reports taps on it. bind stores the
 * flowsheet, row, reading and listener, then sets the accessibility description, the abnormal
 * icon, the date and time, one or two value texts, the metadata line, and an editable or read-only
 * background. onClick later passes the stored objects to the listener. Every text is formatted
 * with the context of the cell's views.
 */
package epic.mychart.android.library.trackmyhealth.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetReadingListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.DateUtil;

public class FlowsheetRowDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View rootView;
    private final TextView dateView;
    private final TextView timeView;
    private final TextView readingView;
    private final TextView slashView;
    private final TextView readingView2;
    private final TextView metadataView;
    private final View abnormalIcon;

    /**
     * Set by bind and read by onClick; they stay null until the first bind, so a tap before then
     * does nothing.
     */
    private FlowsheetReading reading;
    private FlowsheetRowWithReadings rowWithReadings;
    private Flowsheet flowsheet;
    private FlowsheetReadingListener listener;

    public FlowsheetRowDetailViewHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.wp_flowsheet_row_detail_root);
        dateView = itemView.findViewById(R.id.wp_flowsheet_row_date);
        timeView = itemView.findViewById(R.id.wp_flowsheet_row_time);
        readingView = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading);
        slashView = itemView.findViewById(R.id.wp_flowsheet_row_detail_slash);
        readingView2 = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading2);
        metadataView = itemView.findViewById(R.id.wp_flowsheet_row_detail_metadata);
        abnormalIcon = itemView.findViewById(R.id.wp_flowsheet_row_detail_reading_abnormal_icon);

        InstrumentationCallbacks.setOnClickListenerCalled(rootView, this);
    }

    public void bind(Flowsheet flowsheet, FlowsheetRowWithReadings rowWithReadings, FlowsheetReading reading, FlowsheetReadingListener listener) {
        this.flowsheet = flowsheet;
        this.rowWithReadings = rowWithReadings;
        this.reading = reading;
        this.listener = listener;

        // The description takes one of two forms. With metadata, the string gets the row name,
        // value, metadata, date and time; without it, the string gets the name, value, date and
        // time. Whitespace-only metadata counts as none here, while the metadata line further down
        // is shown for any non-null value.
        if (!StringUtils.isNullOrWhiteSpace(reading.getStrictMetadataValue(getContext()))) {
            // The reading has metadata - craft a content description accordingly
            String editedFlag = reading.getStrictMetadataValue(getContext());
            // The spoken value is formatted with the decimal count of the row in rowWithReadings.
            String value = reading.formatValue(getContext(), rowWithReadings.getRow().getDecimals());
            String date = DateUtil.formatDate(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR);
            String time = DateUtil.formatDate(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.TIME);

            rootView.setContentDescription(
                    getContext().getString(
                            R.string.wp_trackmyhealth_flowsheet_cell_reading_metadata_new,
                            rowWithReadings.getName(), value, editedFlag, date, time));
        } else {
            // There is no metadata - craft a content description accordingly
            String value = reading.formatValue(getContext(), rowWithReadings.getRow().getDecimals());
            String date = DateUtil.formatDate(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR);
            String time = DateUtil.formatDate(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.TIME);

            rootView.setContentDescription(
                    getContext().getString(
                            R.string.wp_trackmyhealth_flowsheet_cell_reading_new, rowWithReadings.getName(), value, date, time));
        }

        // Determine if we need to show the abnormal icon
        // The isAbnormal needs to consider if this is a two reading flow sheet and check the second reading too
        boolean isAbnormal = reading.isAbnormal();
        // The second value is checked only when the first is not abnormal, through
        // isSecondMeasured. If either sets the flag, the abnormal note is added and the icon is
        // shown.
        if (!isAbnormal && reading instanceof FlowsheetTwoReadings) {
            isAbnormal = ((FlowsheetTwoReadings) reading).isSecondMeasured();
        }

        if (isAbnormal) {
            // The abnormal note is appended to the description set above, so this step must run
            // after that one.
            rootView.setContentDescription(rootView.getContentDescription() + getContext().getString(R.string.wp_trackmyhealth_flowsheet_cell_contains_abnormal_data));
            abnormalIcon.setVisibility(View.VISIBLE);
        } else {
            abnormalIcon.setVisibility(View.GONE);
        }

        dateView.setText(DateUtil.formatDate(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_MONTH));
        timeView.setText(DateUtil.formatDate(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.TIME));

        // Each value text is coloured from its own flag, the first from isAbnormal and the second
        // from isSecondMeasured, so the two colours can differ.
        readingView.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), reading.isAbnormal()));
        readingView.setText(reading.formatValue(true, rowWithReadings.getRow().getDecimals()));
        boolean isTwoReading = reading instanceof FlowsheetTwoReadings;
        // Single-value readings hide the slash and the second value. Both visibility branches are
        // needed because holders are reused across readings.
        if (isTwoReading) {
            slashView.setVisibility(View.VISIBLE);
            readingView2.setVisibility(View.VISIBLE);
            readingView2.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), ((FlowsheetTwoReadings) reading).isSecondMeasured()));
            readingView2.setText(((FlowsheetTwoReadings) reading).formatValue2(true, rowWithReadings.getRow().getDecimals()));
        } else {
            slashView.setVisibility(View.GONE);
            readingView2.setVisibility(View.GONE);
        }

        // Load metadata if it exists
        String metadata = reading.getStrictMetadataValue(getContext());
        // Any non-null metadata, including a blank value, shows the line; null hides it, which
        // also resets a reused holder.
        if (metadata != null) {
            metadataView.setText(metadata);
            metadataView.setVisibility(View.VISIBLE);
        } else {
            metadataView.setVisibility(View.GONE);
        }

        // Set the background color based on whether or not the cell is editable
        boolean isEditable = reading.isEditable();
        // This is the same editable rule used when opening the add-readings screen: the reading is
        // editable itself, or it is a two-value reading with a visible second value.
        if (!isEditable && isTwoReading) {
            isEditable = ((FlowsheetTwoReadings) reading).isSecondVisible();
        }
        rootView.setBackgroundResource(isEditable ? R.color.wp_tmh_row_editable : R.color.wp_tmh_row_noneditable);
    }

    /**
     * Context of the inflated views, used for every string and date-format lookup in bind.
     */
    private Context getContext() {
        return dateView.getContext();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onReadingSelected(flowsheet, rowWithReadings, this.reading);
        }
    }
}
