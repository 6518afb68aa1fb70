/*
 * Binds a list of SlotDate values to cells built in code, one vertical LinearLayout with a weekday
 * line and a day-of-month line each. The adapter keeps the list it is given, not a copy, so
 * changes to that list show on the next bind. setSelectedPosition only stores the index and does
 * not notify, so the caller must refresh the affected cells for the mark to move.
 * getPositionForMonth lets the caller find where a month begins in the strip.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The horizontal strip of dates on the slots screen: each cell shows the weekday and the day of
 * the month, dimmed when the date has no open slots, and the selected date is marked.
 */
public class DateListAdapter extends RecyclerView.Adapter<DateListAdapter.DateViewHolder>
{
    private final Context context;
    private final ArrayList<SlotDate> dates;
    /**
     * Starts at 0, so the first date is marked until the caller chooses another.
     */
    private int selectedPosition = 0;

    public DateListAdapter(Context context, ArrayList<SlotDate> dates)
    {
        this.context = context;
        this.dates = dates;
    }

    public SlotDate getDate(int position)
    {
        return dates.get(position);
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    /**
     * @return the position of the first date in the given month (Calendar.MONTH), or -1
     */
    public int getPositionForMonth(int month)
    {
        // One Calendar is reused for the whole scan, and each date is loaded into it in turn.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.size(); i++)
        {
            calendar.setTime(dates.get(i).getDate());
            // Only the month field is compared, not the year. For a strip that runs across two
            // Januaries, month 0 returns the position of the first one.
            if (calendar.get(Calendar.MONTH) == month)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount()
    {
        return dates.size();
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new DateViewHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position)
    {
        SlotDate date = dates.get(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getDate());
        // The short weekday name follows the default locale, for example "Mon" in English.
        holder.weekdayText.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        holder.dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // Both text lines are brief, so the whole cell is given the full formatted date as its
        // spoken description.
        holder.itemView.setContentDescription(DateUtil.formatDate(context, date.getDate(), DateUtil.DateFormatType.FULL));
        // Only Unavailable dims the cell, to 40% opacity; every other status, Unknown included,
        // stays fully opaque.
        holder.itemView.setAlpha(date.getStatus() == SlotDate.SlotStatus.Unavailable ? 0.4f : 1f);
        // Both activated and selected are set, so a background selector keyed on either state
        // shows the mark. Both are also cleared on reuse when the position is not the selected
        // one.
        holder.itemView.setActivated(position == selectedPosition);
        holder.itemView.setSelected(position == selectedPosition);
    }

    static class DateViewHolder extends RecyclerView.ViewHolder
    {
        final TextView weekdayText;
        final TextView dayText;

        DateViewHolder(Context context)
        {
            super(new LinearLayout(context));
            LinearLayout cell = (LinearLayout) itemView;
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // The 8 dp padding is converted to pixels with the screen density: at density 2.0 this
            // is 16 px, and at 1.5 it is 12 px.
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(padding, padding, padding, padding);
            weekdayText = new TextView(context);
            dayText = new TextView(context);
            cell.addView(weekdayText);
            cell.addView(dayText);
        }
    }
}
