package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array adapter that inflates one layout per row and hands binding to subclasses, either through a
 * view holder from createViewHolder or, when none is returned, directly through bindView.
 */
public abstract class InflatingArrayAdapter<T> extends ArrayAdapter<T>
{
    protected List<T> items;
    private Object currentViewHolder;
    protected Context context;
    private int layoutResId;

    /**
     * Called only when no view holder exists for the row.
     */
    public void bindView(int position, T item, View view) {}
    public void bindViewHolder(int position, T item, Object holder, Context ctx) {}
    /**
     * Returning null routes every bind for this view to bindView, since null is never set as the
     * tag.
     */
    public Object createViewHolder(View v) { return null; }

    public InflatingArrayAdapter(Context context, int textViewResourceId, List<T> objects)
    {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
        layoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Where we'll store our inflated view
        View v;

        // Determine if we need to inflate the view
        if (null == convertView)
        {
            // Inflate our view
            LayoutInflater inflator = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Passing parent with attachToRoot false keeps the parent's layout params while
            // leaving attachment to the list.
            v = inflator.inflate(layoutResId, parent, false);

            // Give the callback a chance to create a view holder
            currentViewHolder = createViewHolder(v);

            // If the user returned a holder, then tag it to the view
            if(currentViewHolder != null)
                v.setTag(currentViewHolder);
        }
        else // No inflation necessary, we have a convertview
        {
            // A recycled view carries the holder created when it was first inflated, so the tag is
            // reused instead of calling createViewHolder again.
            v = convertView;

            // Grab out view holder
            currentViewHolder = v.getTag();
        }

        // If there is a view holder, bind to it. Otherwise, the user is doing the binding here.
        if(currentViewHolder != null)
            bindViewHolder(position, items.get(position), currentViewHolder, v.getContext());
        else
            bindView(position, items.get(position), v);

        // Return the view
        return v;
    }
}
