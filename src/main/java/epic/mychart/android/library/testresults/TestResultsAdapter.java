/*
 * Adapts a list of test result headers into reusable list rows, binding each header's name,
 * orderer, date and three indicator views. The list reference is held, not copied, so appends made
 * by its owner show once notifyDataSetChanged runs, and getCount treats a null list as empty. Each
 * bind reuses a recycled row when one is given and skips any of these views the layout lacks.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.DateFormat;
import java.util.List;

/**
 * Rows of the test results list: the result's name, who ordered it, its date and the abnormal
 * and unread marks. The list is shared with the activity, which appends pages to it and then
 * calls notifyDataSetChanged.
 */
public class TestResultsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Shared with the caller and may be null, which getCount reports as zero rows.
     */
    private final List<TestResultHeader> results;

    public TestResultsAdapter(Context context, List<TestResultHeader> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public TestResultHeader getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id shifts when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView inflates a new row. A recycled row is rebound below, so every
        // view must be set on every pass or values from an earlier row would remain.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.wp_testresults_list_item, parent, false);
        }
        TestResultHeader header = getItem(position);

        TextView title = view.findViewById(R.id.wp_testresultslistitem_title);
        TextView subtitle = view.findViewById(R.id.wp_testresultslistitem_subtitle);
        TextView date = view.findViewById(R.id.wp_testresultslistitem_date);
        View abnormal = view.findViewById(R.id.wp_testresultslistitem_abnormal_indicator);
        View unread = view.findViewById(R.id.wp_testresultslistitem_unread_indicator);
        View external = view.findViewById(R.id.wp_external_data_icon);

        setText(title, header.getName());
        setText(subtitle, header.getOrderedBy());
        // A missing date is shown as empty text rather than leaving the recycled row's old date.
        // The medium style follows the device locale.
        if (date != null) {
            date.setText(header.getResultDate() != null
                    ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(header.getResultDate())
                    : "");
        }
        if (abnormal != null) {
            abnormal.setVisibility(header.isAbnormal() ? View.VISIBLE : View.GONE);
        }
        if (unread != null) {
            // A read result uses INVISIBLE rather than GONE, so the indicator's space stays
            // reserved and the row keeps its alignment whether or not the result is unread.
            unread.setVisibility(header.isRead() ? View.INVISIBLE : View.VISIBLE);
        }
        if (external != null) {
            // A null organization counts as not external.
            boolean isExternal = header.getOrganization() != null && header.getOrganization().isExternal();
            external.setVisibility(isExternal ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
        // Null or empty text hides the view entirely, collapsing its line. For example, a header
        // with no orderer shows only its title and date.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
