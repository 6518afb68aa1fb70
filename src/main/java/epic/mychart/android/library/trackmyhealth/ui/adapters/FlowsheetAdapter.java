/*
 * Shows a list of flowsheets in a RecyclerView, mixing FlowsheetSectionHeader title rows with
 * ordinary flowsheet cells. getItemViewType tags each position as 2 for a header or 1 for a
 * flowsheet, onCreateViewHolder inflates the layout for that tag, and onBindViewHolder fills the
 * holder after casting it by the item's class. Tapping a flowsheet cell calls back through a
 * FlowsheetListener into openDetailFromHolder, which starts FlowsheetDetailActivity from the
 * cell's own context. The list is held by reference, and every element is cast to Flowsheet.
 */
package epic.mychart.android.library.trackmyhealth.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;
import epic.mychart.android.library.trackmyhealth.activities.FlowsheetDetailActivity;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.ui.sectionheaders.FlowsheetSectionHeader;
import epic.mychart.android.library.trackmyhealth.ui.viewholders.FlowsheetViewHolder;

import java.util.List;

public class FlowsheetAdapter extends RecyclerView.Adapter {

    /**
     * Raw list shared with the caller; every element must be a Flowsheet or a
     * FlowsheetSectionHeader, or the casts below throw ClassCastException.
     */
    private final List flowsheets;

    public FlowsheetAdapter(List flowsheets) {
        this.flowsheets = flowsheets;
    }

    @Override
    public int getItemCount() {
        return flowsheets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The codes 2 and 1 returned here must stay in step with the cases in onCreateViewHolder,
        // because onBindViewHolder casts the holder by the item's class rather than by the code.
        Flowsheet flowsheet = (Flowsheet) flowsheets.get(position);

        // Determine which type of row the current position is
        if (flowsheet instanceof FlowsheetSectionHeader)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Flowsheet flowsheet = (Flowsheet) flowsheets.get(position);

        // Determine which type we will use to bind the RecyclerView.ViewHolder.
        if (flowsheet instanceof FlowsheetSectionHeader) {
            FlowsheetSectionHeader sectionHeader = (FlowsheetSectionHeader) flowsheet;
            SectionHeaderViewHolder viewHolder = (SectionHeaderViewHolder) holder;
            viewHolder.setHeaderText(sectionHeader.getTitle());
        } else {
            FlowsheetViewHolder viewHolder = (FlowsheetViewHolder) holder;
            // A fresh listener is built on each bind and captures this holder, so a recycled
            // holder opens the flowsheet it was last bound to.
            viewHolder.bind(flowsheet, new FlowsheetListener() {
                @Override
                public void onFlowsheetUpdated(Flowsheet flowsheet) {
                    openDetailFromHolder(holder, flowsheet);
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
                view = inflater.inflate(R.layout.wp_tmh_flowsheet_cell, parent, false);
                return new FlowsheetViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(view);
            // Any code other than 1 or 2 is logged and then falls back to the header layout and
            // holder.
            default:
                // If the view type doesn't match, just return the section header regardless.
                Log.e("MyChart", "Invalid view type sent to FlowsheetAdapter: " + viewType);
                view = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(view);
        }
    }

    private void openDetailFromHolder(RecyclerView.ViewHolder holder, Flowsheet selectedFlowsheet) {
        // The cast holds because only FlowsheetViewHolder instances register this callback in
        // onBindViewHolder.
        FlowsheetViewHolder actualHolder = (FlowsheetViewHolder) holder;
        Context context = actualHolder.getContext();
        openFlowsheetDetail(context, selectedFlowsheet);
    }

    private void openFlowsheetDetail(Context context, Flowsheet selectedFlowsheet) {
        context.startActivity(FlowsheetDetailActivity.createIntent(context, selectedFlowsheet));
    }
}
