/*
 * Lists the readings of one flowsheet row, grouped under date headers.
 * FlowsheetReadingSectionHeader entries become header rows, and every other FlowsheetReading
 * becomes a reading cell. As in the flowsheet list, getItemViewType returns 2 for headers and 1
 * for readings, onCreateViewHolder inflates by that code, and onBindViewHolder casts the holder to
 * the matching class. A tapped reading reports back through FlowsheetReadingListener to
 * startAddReadingsActivity, which opens AddFlowsheetReadingsActivity for that reading's time,
 * read-only unless the reading is editable. The activity is launched through the hosting fragment
 * so that its result returns there.
 */
package epic.mychart.android.library.trackmyhealth.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetReadingListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.trackmyhealth.ui.sectionheaders.FlowsheetReadingSectionHeader;
import epic.mychart.android.library.trackmyhealth.ui.viewholders.FlowsheetRowDetailViewHolder;

import java.util.HashMap;
import java.util.List;

public class FlowsheetRowDetailAdapter extends RecyclerView.Adapter {

    /**
     * Every entry must be a FlowsheetReading. The list is shared by reference, so changes made by
     * the caller show only after the adapter's notify calls.
     */
    private final List readings;
    private final Flowsheet flowsheet;
    private final FlowsheetRowWithReadings rowWithReadings;
    /**
     * Supplies the context for binding and receives the result of the add-readings activity.
     */
    private final Fragment fragment;

    public FlowsheetRowDetailAdapter(Fragment fragment, Flowsheet flowsheet, FlowsheetRowWithReadings rowWithReadings, List readings) {
        this.fragment = fragment;
        this.flowsheet = flowsheet;
        this.rowWithReadings = rowWithReadings;
        this.readings = readings;
    }

    @Override
    public int getItemCount() {
        return readings.size();
    }

    @Override
    public int getItemViewType(int position) {
        FlowsheetReading reading = (FlowsheetReading) readings.get(position);

        // Determine which type of row the current position is
        if (reading instanceof FlowsheetReadingSectionHeader)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // requireContext throws IllegalStateException when the fragment is not attached, so
        // binding must happen while it is attached.
        final Context context = fragment.requireContext();
        FlowsheetReading reading = (FlowsheetReading) readings.get(position);

        // Determine which type we will use to bind the RecyclerView.ViewHolder.
        if (reading instanceof FlowsheetReadingSectionHeader) {
            FlowsheetReadingSectionHeader sectionHeader = (FlowsheetReadingSectionHeader) reading;
            SectionHeaderViewHolder viewHolder = (SectionHeaderViewHolder) holder;

            // A header built with a null date gets an empty label here.
            viewHolder.setHeaderTextWithDefaultPadding(sectionHeader.getDateLabel(context), context);
        } else {
            FlowsheetRowDetailViewHolder viewHolder = (FlowsheetRowDetailViewHolder) holder;
            viewHolder.bind(flowsheet, rowWithReadings, reading, new FlowsheetReadingListener() {
                @Override
                public void onReadingSelected(Flowsheet flowsheet, FlowsheetRowWithReadings rowWithReadings, FlowsheetReading reading) {
                    // The context captured at this bind is the one used later to build the launch
                    // intent.
                    startAddReadingsActivity(context, flowsheet, rowWithReadings, reading);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Determine which view holder we need to inflate for our purpose
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                return new FlowsheetRowDetailViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(view);
            default:
                // If the view type doesn't match, just return the section header regardless.
                Log.e("MyChart", "Invalid view type sent to FlowsheetRowDetailAdapter: " + viewType);
                view = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(view);
        }
    }

    private void startAddReadingsActivity(Context context, Flowsheet flowsheet, FlowsheetRowWithReadings flowsheetRow, FlowsheetReading reading) {
        // A reading counts as editable if it is editable itself or, for a FlowsheetTwoReadings, if
        // its second value is visible; the activity receives the negation as its read-only flag.
        // Example: a non-editable two-value reading whose second value is visible opens with the
        // flag false. The row background in FlowsheetRowDetailViewHolder follows the same rule.
        boolean isEditable = reading.isEditable();
        if (!isEditable && reading instanceof FlowsheetTwoReadings) {
            isEditable = ((FlowsheetTwoReadings) reading).isSecondVisible();
        }
        // Readings for the tapped reading's time are gathered from the flowsheet passed in by the
        // callback and handed to the activity.
        HashMap flowsheetColumnReadings = TrackMyHealthUtils.getReadingsMapForDate(flowsheet, reading.getInstantTaken());
        Intent intent = AddFlowsheetReadingsActivity.createIntent(context, this.flowsheet, reading.getInstantTaken(), flowsheetColumnReadings, !isEditable);
        // The request code lets the fragment's onActivityResult recognise the result of this
        // launch.
        fragment.startActivityForResult(intent, 12345);
    }
}
