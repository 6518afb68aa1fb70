/*
 * Fills list rows with billing statements, showing each statement's date as the title, its balance
 * as the amount and, where the layout has one, an unread marker. createViewHolder looks up the
 * row's views once and keeps them in a ViewHolder. bindViewHolder casts the item to Statement and
 * passes it to bindStatement, which writes into that holder. The readOnly flag, fixed at
 * construction, decides whether bound rows are made clickable.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.InflatingArrayAdapter;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class StatementListAdapter extends InflatingArrayAdapter {

    // ViewHolder used to store views that need to be changed when bindStatement is called.
    public static class ViewHolder {
        View itemView;
        UnreadIndicatorView readIndicator;
        MyChartTextView title;
        MyChartTextView amount;

        private ViewHolder() {
        }
    }

    /**
     * When false, every bound row is made clickable and its background is cleared. When true, the
     * row keeps the clickable state and background its layout gave it.
     */
    private final boolean readOnly;

    public StatementListAdapter(Context context, int layoutResId, List<Statement> objects, boolean readOnly) {
        super(context, layoutResId, objects);
        this.readOnly = readOnly;
    }

    @Override
    public Object createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        // findViewById returns null when the layout has no such view, which is why bindStatement
        // checks readIndicator before using it.
        viewHolder.readIndicator = (UnreadIndicatorView) view.findViewById(R.id.StatementListItem_ReadIndicator);
        viewHolder.title = (MyChartTextView) view.findViewById(R.id.StatementListItem_Title);
        viewHolder.amount = (MyChartTextView) view.findViewById(R.id.StatementListItem_Amount);
        viewHolder.itemView = view;

        return viewHolder;
    }

    @Override
    public void bindViewHolder(int position, Object statement, Object viewHolder, Context context) {
        bindStatement(position, (Statement) statement, viewHolder, context);
    }

    /**
     * viewHolderObj must be a ViewHolder returned by createViewHolder, or the cast throws
     * ClassCastException.
     */
    public void bindStatement(int position, Statement statement, Object viewHolderObj, Context context) {
        ViewHolder viewHolder = (ViewHolder) viewHolderObj;

        if (!readOnly) {
            // Ensure clickable is on.
            viewHolder.itemView.setClickable(true);
            // Remove the highlight background.
            viewHolder.itemView.setBackgroundResource(0);
        }

        // Only set the unread indicator when the layout has one.
        if (viewHolder.readIndicator != null) {
            viewHolder.readIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.BILLING_STATEMENT);
            // The marker shows unread exactly when the statement has not been viewed.
            viewHolder.readIndicator.setUnread(!statement.isViewed());
        }

        // Set statement date as title
        String formattedStatementDate = DateUtil.formatDateOfType(getContext(), statement.getDate(), DateUtil.DateFormatType.MEDIUM);
        viewHolder.title.setText(formattedStatementDate);
        // Viewed statements get the subtle font and unviewed ones the body font, so the title
        // agrees with the unread marker.
        viewHolder.title.setFontRamp(statement.isViewed() ? FontRamp.Subtle : FontRamp.Body);

        // The accessibility text uses the unread string for unviewed statements, and both strings
        // are formatted with the same date text shown as the title.
        int id = statement.isViewed() ? R.string.wp_billing_voiceover_statement_title : R.string.wp_billing_voiceover_statement_title_unread;
        viewHolder.title.setContentDescription(getContext().getString(id, formattedStatementDate));

        // Set balance as the amount text.
        viewHolder.amount.setText(FormatterUtil.getFormattedCurrency(statement.getBalance()));
        viewHolder.amount.setTextColor(getContext().getColor(R.color.wp_text_copay));
    }
}
