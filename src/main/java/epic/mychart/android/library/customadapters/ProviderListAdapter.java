/*
 * Flattens a list of named sections into one list view. Each section takes one header row followed
 * by its adapter's rows, so a position is found by walking the sections and subtracting each one's
 * size plus one. View types are numbered the same way: 0 for headers, and each section's types
 * shifted past those of the sections before it.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections, each a header row with its name followed by the rows of its own adapter,
 * as the location and provider list shows each center with its providers. Header rows cannot be
 * chosen.
 */
public class ProviderListAdapter extends BaseAdapter
{
    /**
     * All header rows share this type, so a recycled view handed to a header row is always another
     * header view.
     */
    private static final int TYPE_HEADER = 0;

    private final Context context;
    private final List<String> headers = new ArrayList<>();
    /**
     * Kept index-aligned with headers; addSection and clearSections change both lists together.
     */
    private final List<Adapter> sections = new ArrayList<>();

    public ProviderListAdapter(Context context)
    {
        this.context = context;
    }

    public void addSection(String header, Adapter section)
    {
        headers.add(header);
        sections.add(section);
    }

    public void clearSections()
    {
        headers.clear();
        sections.clear();
    }

    @Override
    public int getCount()
    {
        int count = 0;
        for (Adapter section : sections)
        {
            // One extra row per section for its header; sections of 2 and 3 rows give 7.
            count += section.getCount() + 1;
        }
        return count;
    }

    /**
     * @return the header text for a header row, else the item of its section
     */
    @Override
    public Object getItem(int position)
    {
        for (int i = 0; i < sections.size(); i++)
        {
            Adapter section = sections.get(i);
            if (position == 0)
            {
                return headers.get(i);
            }
            // Positions 1 to getCount() of a section map to its items 0 to getCount()-1. With
            // sections of 2 and 3 rows, position 4 skips the first section (4-3=1) and gives item
            // 0 of the second.
            if (position <= section.getCount())
            {
                return section.getItem(position - 1);
            }
            position -= section.getCount() + 1;
        }
        // A position past the last row finds no section.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Starts at 1 for the header type; sections with 1 and 2 types give 4 in all.
        int count = 1;
        for (Adapter section : sections)
        {
            count += section.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The first section's types start at 1; with sections of 1 and 2 types, the second
        // section's types become 2 and 3.
        int type = 1;
        for (Adapter section : sections)
        {
            if (position == 0)
            {
                return TYPE_HEADER;
            }
            if (position <= section.getCount())
            {
                return type + section.getItemViewType(position - 1);
            }
            position -= section.getCount() + 1;
            type += section.getViewTypeCount();
        }
        // IGNORE_ITEM_VIEW_TYPE is not TYPE_HEADER, so isEnabled reports such a position as
        // enabled.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        for (int i = 0; i < sections.size(); i++)
        {
            Adapter section = sections.get(i);
            if (position == 0)
            {
                if (convertView == null)
                {
                    // The cast below needs this layout's root to be a TextView.
                    convertView = LayoutInflater.from(context).inflate(android.R.layout.preference_category, parent, false);
                }
                ((TextView) convertView).setText(headers.get(i));
                return convertView;
            }
            if (position <= section.getCount())
            {
                return section.getView(position - 1, convertView, parent);
            }
            position -= section.getCount() + 1;
        }
        return null;
    }
}
