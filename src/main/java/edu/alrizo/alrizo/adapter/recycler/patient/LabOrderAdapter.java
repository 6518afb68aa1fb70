/*
 * Shows one lab order in a RecyclerView as a header, an optional comment, one summary row per lab
 * result and a contact-care-team card, plus loading and empty-list states. getItemViewType turns
 * each cell's type into a view type code, and onCreateViewHolder picks the matching layout, or
 * loading and empty-list layouts from the loaded and found flags. For each summary row,
 * onBindViewHolder chooses between a pending view, a slider drawn through the
 * LabValueDataVisualizer helpers, and a high/low range view. Taps on summary rows and on the
 * care-team card go to the item click listener with the cell and its position.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.control.LabValueDataVisualizer;
import edu.alrizo.alrizo.model.cell.patient.LabOrderCell;
import edu.alrizo.alrizo.model.patient.OrdersSummary;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.utility.Screen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LabOrderAdapter extends RecyclerViewAdapter<LabOrderCell> implements LabValueDataVisualizer {
    /**
     * View type codes; 2 is not used here, and the four content types take 3 to 6.
     */
    public static final int VIEW_TYPE_LOADING4 = 0;
    public static final int VIEW_TYPE_EMPTY_LIST4 = 1;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_COMMENT = 4;
    public static final int VIEW_TYPE_RESULT_SUMMARY = 5;
    public static final int VIEW_TYPE_CONTACT_CARE_TEAM = 6;

    /**
     * Shared by all summary rows. It carries the margin from the Rect given at construction, and
     * its start screen position is passed to setSliderWithIndicator whenever a slider is drawn.
     */
    public final LabValueDataVisualizerInfo labValueVisualizerInfo = new LabValueDataVisualizerInfo();

    public LabOrderAdapter(Context context, @NonNull List<LabOrderCell> items, boolean loaded, boolean found, ItemClickListener<LabOrderCell> itemClickListener, Rect labDateTimeDefaultRect) {
        super(context, items, itemClickListener);
        setDataLoaded(loaded);
        setDataFound(found);
        labValueVisualizerInfo.setMarginInfo(labDateTimeDefaultRect);
    }

    /**
     * Replaces the margin that later binds will use. The adapter is not notified here, so rows
     * already on screen keep their slider until they are bound again.
     */
    public void setLabDataVisualizerMargin(@NonNull Rect labDateTimeDefaultRect) {
        labValueVisualizerInfo.setMarginInfo(labDateTimeDefaultRect);
    }

    @Override
    public int getItemViewType(int position) {
        // Header, comment, result-summary and care-team cells map to 3, 4, 5 and 6. Any other cell
        // type becomes loading (0) before data is loaded and empty-list (1) after.
        switch (getItem(position).getCellType()) {
            case HEADER:
                return VIEW_TYPE_HEADER;
            case COMMENT:
                return VIEW_TYPE_COMMENT;
            case RESULT_SUMMARY:
                return VIEW_TYPE_RESULT_SUMMARY;
            case CONTACT_CARE_TEAM:
                return VIEW_TYPE_CONTACT_CARE_TEAM;
            default:
                if (!isDataLoaded()) {
                    return VIEW_TYPE_LOADING4;
                } else {
                    return VIEW_TYPE_EMPTY_LIST4;
                }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Rows are bound only when data was found; a loaded list with no data binds its empty-list
        // cell instead.
        if (isDataFound()) {
            final LabOrderCell item = getItem(position);
            // The order may be null, so the header and comment cases check it before use; the
            // summary case reads it only for the padding rule.
            OrdersSummary order = item.getOrder();
            String value;
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_COMMENT:
                    // With no order, or an order without a comment, the comment row is left as
                    // inflated.
                    if (order == null || !order.hasComment()) {
                        break;
                    }
                    LabOrderCommentViewHolder labOrderCommentViewHolder = (LabOrderCommentViewHolder)holder;
                    LabOrderCommentViewHolder.getCommentView(labOrderCommentViewHolder).setText(order.getComment());
                    break;
                case VIEW_TYPE_HEADER:
                    if (order != null) {
                        LabOrderHeaderViewHolder labOrderHeaderViewHolder = (LabOrderHeaderViewHolder)holder;
                        LabOrderHeaderViewHolder.getNameView(labOrderHeaderViewHolder).setText(order.getName());
                        LabOrderHeaderViewHolder.getProviderView(labOrderHeaderViewHolder).setText(order.getProviderName());
                        // The order's standard date-time is parsed to the minute; a null or empty
                        // string skips parsing and gives a null date.
                        Date date = order.getStandardDateTime() == null || order.getStandardDateTime().isEmpty() ? null : DateTime.convertStringToDate(order.getStandardDateTime(), DateTime.standardToMinuteFormatter);
                        // The text is the full month name, a two-digit day and a four-digit year,
                        // then " at " and a 12-hour time with AM/PM. Locale.ENGLISH keeps month
                        // names and AM/PM in English whatever the device locale is. A null date
                        // gives empty text.
                        value = date != null ? String.format("%s at %s", DateTime.convertDateToString(date, new SimpleDateFormat("LLLL dd, yyyy", Locale.ENGLISH)), DateTime.convertDateToString(date, new SimpleDateFormat("h:mm a", Locale.ENGLISH))) : "";
                        LabOrderHeaderViewHolder.getDateView(labOrderHeaderViewHolder).setText(value);
                        break;
                    }
                    break;
                case VIEW_TYPE_RESULT_SUMMARY:
                    ResultSummary lab = item.getLab();
                    // A null lab leaves the row unbound. A lab whose value list is null or empty
                    // takes the pending branch, and any other lab takes the value branch.
                    if (lab != null && (lab.getValues() == null || lab.getValues().isEmpty())) {
                        // A lab with no values yet shows its name only, without value or range.
                        LabOrderSummaryViewHolder pendingViewHolder = (LabOrderSummaryViewHolder)holder;
                        // Only the first lab of the order (index 0) shows the section header, so
                        // the header appears once above the summary rows.
                        LabOrderSummaryViewHolder.getHeaderView(pendingViewHolder).setVisibility(item.getLabIndex() == 0 ? View.VISIBLE : View.GONE);
                        LabOrderSummaryViewHolder.getLabNameView(pendingViewHolder).setText(lab.getName());
                        pendingViewHolder.getLabText().setVisibility(View.GONE);
                        pendingViewHolder.getSliderLayout().setVisibility(View.GONE);
                        pendingViewHolder.getHighLowLayout().setVisibility(View.GONE);
                    } else if (lab != null) {
                        // Only the first result value is shown, so each lab summary must have at
                        // least one value; one with none takes the branch above.
                        ResultValue firstValue = lab.getValues().get(0);
                        LabOrderSummaryViewHolder labOrderSummaryViewHolder = (LabOrderSummaryViewHolder)holder;
                        // The extra space above the row is hidden on every value row.
                        labOrderSummaryViewHolder.getBeforeExtraSpace().setVisibility(View.GONE);
                        LabOrderSummaryViewHolder.getHeaderView(labOrderSummaryViewHolder).setVisibility(item.getLabIndex() == 0 ? View.VISIBLE : View.GONE);
                        // A null name becomes an empty string, which also hides the name view.
                        value = "";
                        if (lab.getName() != null) {
                            value = lab.getName();
                        }
                        LabOrderSummaryViewHolder.getLabNameView(labOrderSummaryViewHolder).setText(value);
                        LabOrderSummaryViewHolder.getLabNameView(labOrderSummaryViewHolder).setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
                        labOrderSummaryViewHolder.getLabText().setText(firstValue.getDisplayValue());
                        // The display text is hidden when it is null or empty.
                        labOrderSummaryViewHolder.getLabText().setVisibility(firstValue.getDisplayValue() != null && !firstValue.getDisplayValue().isEmpty() ? View.VISIBLE : View.GONE);
                        // A slider is drawn only when the numeric value is above Float.MIN_VALUE,
                        // the smallest positive float, so zero and negative values fail. The low
                        // and high bounds must also differ. For example, low 3.5, high 10.0 and
                        // value 5.2 draw a slider labelled "3.5" and "10.0", while low and high
                        // both 5.0 fall to the range branch.
                        if (firstValue.getNumericValue() > Float.MIN_VALUE && lab.getRangeLow() != lab.getRangeHigh()) {
                            labOrderSummaryViewHolder.getHighLowLayout().setVisibility(View.GONE);
                            labOrderSummaryViewHolder.getSliderLayout().setVisibility(View.VISIBLE);
                            labOrderSummaryViewHolder.getRangeLowText().setText(Float.toString(lab.getRangeLow()));
                            labOrderSummaryViewHolder.getRangeHighText().setText(Float.toString(lab.getRangeHigh()));
                            // Draws the slider and its value indicator from the lab, its first
                            // value and the start position kept in labValueVisualizerInfo.
                            LabValueDataVisualizer.setSliderWithIndicator(this.getContext(), labOrderSummaryViewHolder, lab, firstValue, labValueVisualizerInfo.getStartScreenPosition());
                        } else {
                            labOrderSummaryViewHolder.getSliderLayout().setVisibility(View.GONE);
                            // Without a slider, the high/low layout appears only for an
                            // out-of-range value; an in-range value shows neither.
                            if (firstValue.isOutOfRange()) {
                                labOrderSummaryViewHolder.getHighLowLayout().setVisibility(View.VISIBLE);
                                labOrderSummaryViewHolder.getRangeText().setVisibility(View.VISIBLE);
                                TextView rangeTextView = labOrderSummaryViewHolder.getRangeText();
                                int topPadding = 0;
                                // A top padding of 9 dp, converted to pixels, is added when the
                                // order has a comment and the value has no display text; otherwise
                                // it is 0. The padding is set on every bind, so recycled rows
                                // never keep an earlier padding.
                                if (order != null && order.hasComment() && (firstValue.getDisplayValue() == null || firstValue.getDisplayValue().isEmpty())) {
                                    topPadding = (int)Screen.pxFromDp(this.getContext(), 9.0f);
                                }
                                rangeTextView.setPadding(0, topPadding, 0, 0);
                                LabValueDataVisualizer.setRangeText(this.getContext(), labOrderSummaryViewHolder, firstValue);
                            } else {
                                labOrderSummaryViewHolder.getHighLowLayout().setVisibility(View.GONE);
                            }
                        }
                        // Only value rows get a summary click listener here; pending rows and null
                        // labs attach none.
                        LabOrderSummaryViewHolder.setSummaryClickListener(labOrderSummaryViewHolder, view -> onSummaryClicked(item, position, view));
                    }
                    break;
                case VIEW_TYPE_CONTACT_CARE_TEAM:
                    LabOrderContactViewHolder labOrderContactViewHolder = (LabOrderContactViewHolder)holder;
                    // A tap on the care-team card reports this cell and its bind-time position to
                    // the item click listener.
                    InstrumentationCallbacks.setOnClickListenerCalled(LabOrderContactViewHolder.getCareTeamCardView(labOrderContactViewHolder), view -> onContactClicked(item, position, view));
                    break;
            }
        } else if (!isDataFound() && isDataLoaded()) {
            setupEmptyListCell((EmptyListCellViewHolder)holder);
        }
    }

    /**
     * Passes a summary-row tap to the adapter's listener with the cell and position; the tapped
     * view is not passed on.
     */
    public final void onSummaryClicked(LabOrderCell item, int position, View view) {
        getItemClickListener().onClick(item, position);
    }

    /**
     * Passes a care-team card tap to the same listener, so the caller tells the two apart by the
     * cell.
     */
    public final void onContactClicked(LabOrderCell item, int position, View view) {
        getItemClickListener().onClick(item, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Before loading finishes, every row gets a loading holder. Once loaded with data, each
        // known type gets its own layout and any other type an empty-list holder; a loaded list
        // with no data always gets empty-list holders.
        if (!isDataLoaded()) {
            view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        } else {
            if (isDataFound()) {
                switch (viewType) {
                    case VIEW_TYPE_COMMENT:
                        view = inflater.inflate(R.layout.cell_patient_lab_order_comment, parent, false);
                        return new LabOrderCommentViewHolder(view);
                    case VIEW_TYPE_HEADER:
                        view = inflater.inflate(R.layout.cell_patient_lab_order_header, parent, false);
                        return new LabOrderHeaderViewHolder(view);
                    case VIEW_TYPE_RESULT_SUMMARY:
                        view = inflater.inflate(R.layout.cell_patient_lab_order_summary, parent, false);
                        return new LabOrderSummaryViewHolder(view);
                    case VIEW_TYPE_CONTACT_CARE_TEAM:
                        view = inflater.inflate(R.layout.cell_patient_lab_order_contact, parent, false);
                        return new LabOrderContactViewHolder(view);
                    default:
                        view = inflater.inflate(R.layout.cell_empty_list, parent, false);
                        return new EmptyListCellViewHolder(view);
                }
            } else {
                view = inflater.inflate(R.layout.cell_empty_list, parent, false);
                return new EmptyListCellViewHolder(view);
            }
        }
    }

    /**
     * Holds the order name, provider name and date views from the lab order header layout.
     */
    public class LabOrderHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public final TextView providerNameText;

        public final TextView dateText;

        public LabOrderHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cell_header_lab_order_name);
            providerNameText = itemView.findViewById(R.id.cell_header_lab_order_provider_name);
            dateText = itemView.findViewById(R.id.cell_header_lab_order_date);
        }

        private TextView getName() {
            return nameText;
        }

        public static TextView getNameView(@NonNull LabOrderHeaderViewHolder viewHolder) {
            return viewHolder.getName();
        }

        public final TextView getDateTextView() {
            return dateText;
        }

        public static TextView getDateView(@NonNull LabOrderHeaderViewHolder viewHolder) {
            return viewHolder.getDateTextView();
        }

        public final TextView getProviderTextView() {
            return providerNameText;
        }

        public static TextView getProviderView(@NonNull LabOrderHeaderViewHolder viewHolder) {
            return viewHolder.getProviderTextView();
        }
    }

    /**
     * Adds the section header, lab name and summary layout views on top of the value, slider and
     * range views inherited from LabValueDataViewHolder, which the summary binding and the
     * visualizer helpers use.
     */
    public class LabOrderSummaryViewHolder extends LabValueDataViewHolder {
        public final TextView headerText;

        public final TextView labNameText;

        public final ConstraintLayout summaryLayout;

        public LabOrderSummaryViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.cell_header_lab_order_summary_header);
            labNameText = itemView.findViewById(R.id.cell_header_lab_order_lab_name_text_view);
            summaryLayout = itemView.findViewById(R.id.cell_patient_order_lab_value_summary_layout);
        }

        private TextView getName() {
            return labNameText;
        }

        private TextView getTitle() {
            return headerText;
        }

        private void setOnClickListener(View.OnClickListener clickListener) {
            InstrumentationCallbacks.setOnClickListenerCalled(itemView, clickListener);
        }

        public static TextView getLabNameView(@NonNull LabOrderSummaryViewHolder viewHolder) {
            return viewHolder.getName();
        }

        public static TextView getHeaderView(@NonNull LabOrderSummaryViewHolder viewHolder) {
            return viewHolder.getTitle();
        }

        public final ConstraintLayout getSummaryLayout() {
            return summaryLayout;
        }

        /**
         * The listener is set through InstrumentationCallbacks on the whole row's itemView, so a
         * tap anywhere on the row counts.
         */
        public static void setSummaryClickListener(@NonNull LabOrderSummaryViewHolder viewHolder, View.OnClickListener clickListener) {
            viewHolder.setOnClickListener(clickListener);
        }
    }

    /**
     * Holds the single text view that shows the order's comment.
     */
    public class LabOrderCommentViewHolder extends RecyclerView.ViewHolder {
        public final TextView commentText;

        public LabOrderCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.cell_header_lab_order_comment_text_view);
        }

        private TextView getCommentTextView() {
            return commentText;
        }

        public static TextView getCommentView(@NonNull LabOrderCommentViewHolder viewHolder) {
            return viewHolder.getCommentTextView();
        }
    }

    /**
     * Holds the care-team card that onBindViewHolder makes tappable.
     */
    public class LabOrderContactViewHolder extends RecyclerView.ViewHolder {
        public final CardView careTeamCard;

        public LabOrderContactViewHolder(@NonNull View itemView) {
            super(itemView);
            careTeamCard = itemView.findViewById(R.id.cell_patient_lab_order_message_care_team_card_view);
        }

        public final CardView getCareTeamCard() {
            return careTeamCard;
        }

        public static CardView getCareTeamCardView(@NonNull LabOrderContactViewHolder viewHolder) {
            return viewHolder.getCareTeamCard();
        }
    }
}
