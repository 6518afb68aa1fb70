/*
 * Wraps a list of country codes for an adapter view. The count and items come straight from the
 * list, and each position is its own ID. getView reuses the recycled cell when it is a TextView,
 * else creates one, and fills it with the country's localized name and its flag at the start side.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.List;
import java.util.Locale;

/**
 * The countries to choose from in WebServerListActivity's country dialog: each cell shows the
 * country's flag and name.
 */
class CountryGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> countryCodes;

    CountryGridAdapter(Context context, List<String> countryCodes) {
        this.context = context;
        this.countryCodes = countryCodes;
    }

    @Override
    public int getCount() {
        return countryCodes.size();
    }

    @Override
    public String getItem(int position) {
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Eight density-independent pixels in whole pixels, truncated by the cast: density 2.0
        // gives 16, and 2.625 gives 21.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setCompoundDrawablePadding(padding);
        String code = getItem(position);
        // The language is left empty, so the name comes from the country alone, in the device's
        // default locale.
        cell.setText(new Locale("", code).getDisplayCountry());
        cell.setCompoundDrawablesRelativeWithIntrinsicBounds(LocaleUtil.getFlagResource(code), 0, 0, 0);
        return cell;
    }
}
