/*
 * Shows the delegate's event groups as one flat list with one row per event, reading the
 * delegate's list on every call rather than keeping a copy. A position maps back to its group and
 * event by adding up group sizes in order, so rows follow the group order, then the event order
 * within each group. The first event of each group is a header and gets a caret, and every header
 * after position 0 also gets a separator. measureMaxHeight binds each event into a throwaway row,
 * keeps the tallest measured height in maxItemHeight, and that value is passed to every later
 * bind.
 */
package com.brivitra.patientengagement.happeningsoon.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonComponent;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.models.HappeningSoonDetails;
import com.brivitra.patientengagement.happeningsoon.views.TimelineEventViewHolder;

import java.util.ArrayList;

class TimelineAdapter extends RecyclerView.Adapter<TimelineEventViewHolder> {

    private HappeningSoonComponent delegate;
    private IComponentHost host;
    private Context context;
    private PatientContext patientContext;
    /**
     * Starts at 0, so rows bound before any measurement receive 0. It is never reset, so it only
     * grows across measurement passes.
     */
    private int maxItemHeight = 0;

    // Measures the maximum height that any of the Views will be in the RecyclerView
    // To be called after data is set/changed, but before notifyDataSetChanged is called
    public void measureMaxHeight(ViewGroup containerview) {
        // Returns without measuring when there is no context, container or event list, which
        // leaves maxItemHeight unchanged.
        if (context == null || containerview == null || delegate.getEvents() == null) {
            return;
        }

        // Iterate through each schedule item and measure height
        for (HappeningSoonDetails happeningSoonGroup : delegate.getEvents()) {
            for (HappeningSoonEvent event: happeningSoonGroup.getEvents()) {
                // Each row is measured with its own group, because eligibility and title come from
                // the group and can change the row's height.
                int itemHeight = measureEventHeight(event,
                        context,
                        containerview,
                        happeningSoonGroup);

                if (itemHeight > maxItemHeight) {
                    maxItemHeight = itemHeight;
                }
            }
        }
    }

    // Measures the height that a single item's View will be in the RecyclerView
    private int measureEventHeight(HappeningSoonEvent happeningSoonEvent,
                                   Context context,
                                   ViewGroup viewGroup,
                                   HappeningSoonDetails details){

        // Inflate a throwaway view to measure
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching to the parent, so measuring adds nothing to the visible
        // layout.
        TimelineEventViewHolder viewHolder
                = new TimelineEventViewHolder(inflater.inflate(R.layout.timeline_event,
                viewGroup,
                false));

        // The theme stays null when there is no session context or organization; bind receives
        // that null.
        IPETheme theme = null;
        if(ContextProvider.get().getContext() != null &&
                ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }
        // Set data on the item so we can measure height
        viewHolder.bind(happeningSoonEvent,
                details.getEligible(),
                theme,
                true,
                false,
                details.getTitle(),
                maxItemHeight,
                patientContext);

        // Create measure spec for given dimension
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(
                (int)UiUtil.convertDPtoPX(context, TimelineEventViewHolder.getScaledRowHeight(context)),
                View.MeasureSpec.EXACTLY);
        // Only the width is fixed, to the scaled row size converted from dp to px. With an
        // unspecified height the view reports its natural height.
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measure item
        viewHolder.itemView.measure(measureSpecWidth, measureSpecHeight);
        return viewHolder.itemView.getMeasuredHeight();
    }

    public TimelineAdapter(HappeningSoonComponent delegate, IComponentHost host, Context context, PatientContext patientContext) {
        super();
        this.delegate = delegate;
        this.host = host;
        this.context = context;
        this.patientContext = patientContext;
    }

    @Override
    public TimelineEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View timelineEventView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.timeline_event, parent, false);

        return new TimelineEventViewHolder(timelineEventView);
    }

    @Override
    public void onBindViewHolder(TimelineEventViewHolder holder, int position) {
        // The lookups below walk the groups. For example, with group sizes 2 and 3, position 2
        // runs count 2 then 5, so it falls in the second group, and findEventAt returns that
        // group's first event.
        HappeningSoonDetails group = findGroupAt(position);
        // Returns early when the position lies beyond the summed group sizes.
        if (group == null) {
            return;
        }
        final HappeningSoonEvent event = findEventAt(position);

        Boolean displayCaret = isGroupHeader(event);
        // In the example above, position 2 is a header and greater than 0, so it gets both a caret
        // and a separator; position 0 gets only the caret.
        Boolean displaySeparator = displayCaret && position > 0;

        IPETheme theme = null;
        if(ContextProvider.get().getContext() != null &&
                ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }

        // The listener is set or cleared on every bind because holders are recycled. Without
        // clearing it, a row could still open the popup of the event it showed before.
        if (delegate.isVisibleFor(event)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delegate.attachTo(event, host);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }

        holder.bind(event,
                group.getEligible(),
                theme,
                displayCaret,
                displaySeparator,
                group.getTitle(),
                maxItemHeight,
                patientContext);
    }

    @Override
    public int getItemCount() {
        // Sums every group's event count, so groups 2 and 3 give 5, and an empty list gives 0.
        if (delegate == null || delegate.getEvents() == null) { return 0; }

        ArrayList<HappeningSoonDetails> groups = delegate.getEvents();
        if (groups == null) { return 0; }

        int count = 0;
        for (HappeningSoonDetails group : groups) {
            count += group.getEvents().size();
        }
        return count;
    }

    private boolean isGroupHeader(HappeningSoonEvent item) {
        if (delegate.getEvents() == null) {
            return false;
        }

        for (HappeningSoonDetails group : delegate.getEvents()) {
            // Compares with equals against the first event of each group, in group order.
            if (group.getEvents().get(0).equals(item)) {
                return true;
            }
        }
        return false;
    }

    private HappeningSoonEvent findEventAt(int position) {
        ArrayList<HappeningSoonDetails> groups = delegate.getEvents();
        if (groups == null) {
            return null;
        }

        // Builds the flattened list one group at a time and stops as soon as it covers the
        // position, so later groups are never copied.
        ArrayList<HappeningSoonEvent> events = new ArrayList<>();

        for (HappeningSoonDetails group : groups) {
            events.addAll(group.getEvents());

            if (events.size() > position) {
                return events.get(position);
            }
        }

        // Returns null when the position is past the last event or there is no list.
        return null;
    }

    private HappeningSoonDetails findGroupAt(int position) {
        ArrayList<HappeningSoonDetails> groups = delegate.getEvents();
        if (groups == null) {
            return null;
        }

        int count = 0;
        for (HappeningSoonDetails group : groups) {
            count += group.getEvents().size();

            // Because count is cumulative, the first group whose running total passes the position
            // is the one that holds it.
            if (position < count) {
                return group;
            }
        }

        return null;
    }
}
