/*
 * Supplies rows for choosing a saved card. Each row uses the platform's two-line list item, with
 * the brand name on top and, below it, a last-four line built from a string resource. The chosen
 * position is kept in selectedIndex and shown through the row's activated state, so the row layout
 * or theme decides how a marked row looks. Drop-down rows reuse getView.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * The saved cards to pay with: each row shows the card's brand and its last four digits; the
 * card chosen last is marked.
 */
public class CreditCardAdapter extends BaseAdapter {

    private final List<CreditCard> cards;
    private final Context context;
    /**
     * -1 matches no position, so no row is marked until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public CreditCardAdapter(List<CreditCard> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    /**
     * Does not redraw the list; the mark moves when rows are next built.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CreditCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // A card with no brand gets an empty title rather than failing on null.
        CreditCard card = cards.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(card.getBrand() != null ? card.getBrand().getName() : "");
        TextView lastFourText = convertView.findViewById(android.R.id.text2);
        // Both branches set visibility because a recycled row may carry the other state from an
        // earlier card.
        if (StringUtils.isNullOrWhiteSpace(card.getLastFourDigits())) {
            lastFourText.setVisibility(View.GONE);
        } else {
            lastFourText.setVisibility(View.VISIBLE);
            lastFourText.setText(context.getString(R.string.wp_billing_creditcardlastfour, card.getLastFourDigits()));
        }
        // Set on every call, also to false, so a recycled row does not keep the mark of another
        // position.
        convertView.setActivated(position == selectedIndex);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
