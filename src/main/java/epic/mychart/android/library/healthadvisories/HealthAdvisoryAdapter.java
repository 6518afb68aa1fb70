/*
 * Feeds a RecyclerView from a mixed list in which DummyHealthAdvisory entries become section
 * headers and other HealthAdvisory entries become advisory rows. getItemViewType picks type 1 or 0
 * by that class test, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder repeats the same test before casting the holder, so an item's class at a
 * position must not change between those calls. Advisory rows get their status text, color and
 * action from HealthAdvisoryStatusFormatter and HealthAdvisoryUtils.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import java.util.List;

public class HealthAdvisoryAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order, used as passed rather than copied; every element must be a
     * HealthAdvisory because onBindViewHolder casts each one.
     */
    private final List advisories;
    private final Context context;

    public HealthAdvisoryAdapter(Context context, List advisories) {
        this.context = context;
        this.advisories = advisories;
    }

    @Override
    public int getItemViewType(int position) {
        Object advisory = advisories.get(position);
        // Dummy advisories are shown as section headers
        if (advisory instanceof DummyHealthAdvisory) {
            // Type 1 must match the header case in onCreateViewHolder; every other item is type 0.
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);

        switch(viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.wp_had_item, parent,false);
                viewHolder = new HealthAdvisoryViewHolder(itemView);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.wp_had_header, parent, false);
                viewHolder = new HealthAdvisoryHeaderViewHolder(itemView);
                break;
            default:
                viewHolder = null;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HealthAdvisory advisory = (HealthAdvisory)advisories.get(position);
        if (advisory instanceof DummyHealthAdvisory) {
            DummyHealthAdvisory header = (DummyHealthAdvisory)advisory;
            HealthAdvisoryHeaderViewHolder headerViewHolder = (HealthAdvisoryHeaderViewHolder)viewHolder;
            // Rounds the half-padding dimension from float pixels to the nearest whole pixel, so
            // 7.5 becomes 8; the overdue header is bound without this padding.
            int headerPadding = Math.round(context.getResources().getDimension(R.dimen.wp_general_padding_half));

            // The flags are tested in this order, so a header with several true flags gets the
            // first matching title, and one with none gets no title bound.
            if (header.isOverdue()) {
                headerViewHolder.bindTitle(R.string.wp_advisory_over_due);
            } else if (header.isDue()) {
                headerViewHolder.bindTitleWithPadding(R.string.wp_advisory_due, headerPadding);
            } else if (header.isOther()) {
                headerViewHolder.bindTitleWithPadding(R.string.wp_advisory_not_due, headerPadding);
            } else if (header.isPending()) {
                headerViewHolder.bindTitleWithPadding(R.string.wp_advisory_pending, headerPadding);
            }
        } else {
            String title = advisory.getName();
            HealthAdvisory.Status status = advisory.getStatus();

            StringBuilder lastDone = new StringBuilder(HealthAdvisoryStatusFormatter.getLastDoneText(advisory, context));
            bindAdvisory((HealthAdvisoryViewHolder)viewHolder, title, advisory, status, lastDone);
        }

    }

    private void bindAdvisory(HealthAdvisoryViewHolder viewHolder, String title, HealthAdvisory advisory, HealthAdvisory.Status status, StringBuilder lastDone) {
        StringBuilder statusText = new StringBuilder();
        StringBuilder statusContentDescription = new StringBuilder();
        // Starts from the unknown-status color resource ID, which formatStatus may replace; it
        // holds a resource ID, not a color value, until getColor resolves it below.
        MutableInt mColor = new MutableInt(R.color.wp_HealthAdvisory_Unknown);

        HealthAdvisoryStatusFormatter.formatStatus(advisory, context, statusText, statusContentDescription, mColor, lastDone);
        HealthAdvisoryUtils.HealthAdvisoryActions action = HealthAdvisoryUtils.getActionFor(advisory);
        // Resolves the resource ID into an actual ARGB color with no theme, since the holder
        // passes it straight to setTextColor.
        int color = context.getResources().getColor(mColor.value, null);

        viewHolder.bind(title, lastDone.toString(), statusText.toString(), color, advisory.getTopicId(), action);
    }

    @Override
    public int getItemCount() {
        return advisories.size();
    }
}
