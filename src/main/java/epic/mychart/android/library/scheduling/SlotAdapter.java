/*
 * Lists one date's slots as rows of formatted times, using the platform activated row so that the
 * marked slot gets the activated background. The adapter keeps the list it is given. Unlike
 * DateListAdapter, setting the selection here redraws the rows at once.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;

/**
 * The open slots of the selected date, one row with its time each; the slot last tapped stays
 * marked.
 */
public class SlotAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<Slot> slots;
    /**
     * INVALID_POSITION matches no row, so nothing is marked until a slot is chosen.
     */
    private int selectedPosition = ListView.INVALID_POSITION;

    public SlotAdapter(Context context, ArrayList<Slot> slots)
    {
        this.context = context;
        this.slots = slots;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        // Notifying makes the list redraw its rows, which moves the mark to the new position.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return slots.size();
    }

    @Override
    public Object getItem(int position)
    {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // This layout draws a background when the row is activated, which is what makes the
            // mark visible.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        // Only the time is shown; the date is already given by the strip above.
        text.setText(DateUtil.formatDate(context, slots.get(position).getTime(), DateUtil.DateFormatType.TIME));
        // The flag is set on every bind, true or false, because a reused row may still carry the
        // mark from another position.
        convertView.setActivated(position == selectedPosition);
        return convertView;
    }
}
