/*
 * Feeds a list or spinner of payment amount choices. Each row uses the platform's two-line list
 * item, with the label on top and, below it, the amount formatted as currency. A choice with no
 * amount shows the text set through setOtherAmountText instead. getDropDownView reuses getView, so
 * the open drop-down and the closed selection look alike. The adapter keeps the caller's list and
 * the typed text as shared state, and changing either one does not redraw rows by itself.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;

/**
 * The rows of the payment amount list: each choice's label over its amount in currency form;
 * the Other Amount choice shows what the patient has typed, once there is something.
 */
public class AmountOptionAdapter extends BaseAdapter {

    private final List<AmountOption> options;
    private final Context context;
    /**
     * Starts empty, so the Other Amount row shows only its label until text is set.
     */
    private String otherAmountText = "";

    public AmountOptionAdapter(List<AmountOption> options, Context context) {
        this.options = options;
        this.context = context;
    }

    /**
     * Does not notify the list; the new text appears the next time a row is built.
     */
    public void setOtherAmountText(String otherAmountText) {
        this.otherAmountText = otherAmountText;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row; every field is set below on each call,
            // so a reused row shows the current choice.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AmountOption option = options.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(option.getLabel());
        TextView amountText = convertView.findViewById(android.R.id.text2);
        // A choice with an amount shows it formatted as currency, while the Other Amount choice
        // (null amount) shows the typed text instead.
        String amount = option.getAmount() != null ? FormatterUtil.getFormattedCurrency(option.getAmount()) : otherAmountText;
        amountText.setText(amount);
        // Hides the second line when there is nothing to show, for example Other Amount before
        // anything is typed, so the label sits alone.
        amountText.setVisibility(StringUtils.isNullOrWhiteSpace(amount) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
