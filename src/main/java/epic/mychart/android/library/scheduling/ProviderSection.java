/*
 * Adapts a list of Provider objects for a ListView, using the platform single-choice row that
 * shows the provider's name beside a radio mark. The adapter never sets the checked state itself;
 * that comes from the ListView's choice mode. The list is held as given, so changes to it appear
 * only once the view asks for rows again.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.sharedmodel.Provider;

import java.util.ArrayList;

/**
 * The providers of one center in the location and provider list, one checkable row each under
 * the center's header.
 */
public class ProviderSection extends BaseAdapter
{
    private final Context context;
    private final ArrayList<Provider> providers;

    public ProviderSection(Context context, ArrayList<Provider> providers)
    {
        this.context = context;
        this.providers = providers;
    }

    @Override
    public int getCount()
    {
        return providers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so ids move along with the rows whenever the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is, and only its text is replaced.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(providers.get(position).getName());
        return convertView;
    }
}
