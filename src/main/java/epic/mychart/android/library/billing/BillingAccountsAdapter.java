package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import java.util.List;

/**
 * The billing accounts of the summary: each row shows the account's name with its service area,
 * and the amount due; selecting a row opens the account's details.
 */
public class BillingAccountsAdapter extends ArrayAdapter<BillSummary> {

    public BillingAccountsAdapter(Context context, List<BillSummary> bills) {
        super(context, android.R.layout.simple_list_item_2, bills);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BillSummary bill = getItem(position);
        Account account = bill.getAccount();
        TextView title = convertView.findViewById(android.R.id.text1);
        title.setText(account == null ? "" : account.getName());
        TextView detail = convertView.findViewById(android.R.id.text2);
        StringBuilder detailText = new StringBuilder();
        if (account != null && account.getServiceArea() != null) {
            detailText.append(account.getServiceArea());
        }
        if (bill.getAmountDue() != null) {
            if (detailText.length() > 0) {
                detailText.append('\n');
            }
            detailText.append(FormatterUtil.getFormattedCurrency(bill.getAmountDue()));
        }
        detail.setText(detailText);
        // The row carries its bill, as startBillPaymentActivity reads it from the clicked view.
        convertView.setTag(bill);
        return convertView;
    }
}
