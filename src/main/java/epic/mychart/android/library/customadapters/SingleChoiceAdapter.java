/*
 * Shows a list of IProviderDetails items as single-choice rows. The parent adapter inflates the
 * row layout, which is wp_single_choice_list_item by default. No view holder is created, so each
 * row goes through bindView, which puts the item's name on the row.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IProviderDetails;

import java.util.List;

public class SingleChoiceAdapter extends InflatingArrayAdapter
{
    public SingleChoiceAdapter(Context context, List objects)
    {
        this(context, R.layout.wp_single_choice_list_item, objects);
    }

    public SingleChoiceAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    public void bindSingleChoice(int position, IProviderDetails item, View view) {
        ((CheckedTextView)view).setText(item.getName());
    }

    @Override
    public void bindView(int position, Object item, View view) {
        // A list element that does not implement IProviderDetails throws ClassCastException here.
        bindSingleChoice(position, (IProviderDetails)item, view);
    }
}
