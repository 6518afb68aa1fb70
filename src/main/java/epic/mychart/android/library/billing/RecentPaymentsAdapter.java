/*
 * Supplies the rows of a billing account's payment list from a layout the caller gives. That
 * layout must contain the date, description and amount views that getView fills. Each row shows
 * the payment's date in date-only form, its description, and the amount formatted as currency.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

/**
 * The payments made against a billing account: each row shows the payment's date, its
 * description and the amount paid.
 */
public class RecentPaymentsAdapter extends ArrayAdapter<RecentPayment> {

    /**
     * Kept because getView inflates its rows itself rather than calling the superclass's getView.
     */
    private final int layoutResource;

    public RecentPaymentsAdapter(Context context, int layoutResource, List<RecentPayment> payments) {
        super(context, layoutResource, payments);
        this.layoutResource = layoutResource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Inflates only without a recycled row; all three fields are set below on each call,
            // so reused rows show the current payment.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }
        RecentPayment payment = getItem(position);
        ((TextView) convertView.findViewById(R.id.wp_bil_recent_payment_date)).setText(
                DateUtil.formatDate(getContext(), payment.getDate(), DateUtil.DateFormatType.DATE));
        ((TextView) convertView.findViewById(R.id.wp_bil_recent_payment_description)).setText(payment.getDescription());
        ((TextView) convertView.findViewById(R.id.wp_bil_recent_payment_amount)).setText(
                FormatterUtil.getFormattedCurrency(payment.getAmount()));
        return convertView;
    }
}
