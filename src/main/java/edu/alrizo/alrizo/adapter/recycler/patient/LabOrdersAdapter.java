/*
 * Binds a patient's lab orders into a RecyclerView. Each OrdersCell becomes an order summary row,
 * a lazy-loading row, or a loading or empty-list status row, depending on its cell type and on the
 * adapter's loaded and found flags. getItemViewType maps cell types to view-type numbers,
 * onCreateViewHolder picks a layout from that number and the found flag, and onBindViewHolder
 * fills only order summary rows. An order row shows a date, name, provider and comment marker,
 * then either a count of labs or details of the first lab value drawn by the
 * LabValueDataVisualizer helpers. The margin Rect in visualizerInfo is shared by every row and can
 * be replaced later.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.control.LabValueDataVisualizer;
import edu.alrizo.alrizo.model.cell.patient.OrdersCell;
import edu.alrizo.alrizo.model.patient.OrdersSummary;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.utility.Screen;

import java.util.Date;
import java.util.List;

public class LabOrdersAdapter extends RecyclerViewAdapter<OrdersCell> implements LabValueDataVisualizer
{
    /**
     * These two are chosen by getItemViewType only for cells that are neither an orders summary
     * nor lazy loading: 0 before data is loaded, 1 after.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * These are chosen from the cell type alone, whatever the loaded flag says, but
     * onCreateViewHolder builds their rows only while data is found.
     */
    public static final int VIEW_TYPE_ORDERS_SUMMARY = 3;
    public static final int VIEW_TYPE_LAZY_LOADING = 4;

    // - margin info shared by all rows of the recycler view to position the result visualizer
    public final LabValueDataVisualizerInfo visualizerInfo = new LabValueDataVisualizerInfo();

    /**
     * Stores both status flags and the visualizer margin before the adapter is handed any holders,
     * so the first layout pass already sees them.
     */
    public LabOrdersAdapter(Context context, List<OrdersCell> patientOrdersArrayList, boolean isDataLoaded, boolean isDataFound,
                        ItemClickListener itemClickListener, Rect visualizerMarginInfo)
    {
        super(context, patientOrdersArrayList, itemClickListener);
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
        this.visualizerInfo.setMarginInfo(visualizerMarginInfo);
    }

    /**
     * Forwards the bound cell and the position captured at bind time to the adapter's item click
     * listener; the tapped view does not reach the listener.
     */
    public final void dispatchItemClick(OrdersCell patientOrder, int pos, View view)
    {
        getItemClickListener().onClick(patientOrder, pos);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Cell type wins over the status flags: an ORDERS_SUMMARY cell maps to 3 and a
        // LAZY_LOADING cell maps to 4 even before data is loaded, while any other cell falls
        // through to the flag check below.
        OrdersCell patientLabsCell = getItem(position);
        switch (patientLabsCell.getCellType())
        {
            case ORDERS_SUMMARY:
                return VIEW_TYPE_ORDERS_SUMMARY;
            case LAZY_LOADING:
                return VIEW_TYPE_LAZY_LOADING;
            default:
                break;
        }
        return isDataLoaded() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Rows are filled only when data is both found and loaded; otherwise the only work is
        // setting up an empty-list cell, and lazy-loading or loading rows never get bound content.
        if (isDataFound() && isDataLoaded())
        {
            OrdersCell patientOrder = getItem(position);
            // Both the view-type number and the holder class are checked, so a type-3 row backed
            // by any other holder is left untouched.
            if (holder.getItemViewType() == VIEW_TYPE_ORDERS_SUMMARY && holder instanceof OrderViewHolder)
            {
                final OrdersSummary ordersSummary = patientOrder.getOrdersSummary();
                OrderViewHolder orderViewHolder = (OrderViewHolder)holder;

                // - show all elements
                OrderViewHolder.getDateText(orderViewHolder).setVisibility(View.VISIBLE);
                OrderViewHolder.getNameText(orderViewHolder).setVisibility(View.VISIBLE);
                OrderViewHolder.getProviderNameText(orderViewHolder).setVisibility(View.VISIBLE);

                // - top
                final Date orderDate = DateTime.convertStringToDate(ordersSummary.getStandardDateTime(), DateTime.standardToMinuteFormatter);
                OrderViewHolder.getDateText(orderViewHolder).setText(orderDate != null ? DateTime.stringMailDateFromDate(orderDate) : "");
                // Null name or provider fields become empty strings, so a recycled row never keeps
                // text from the order it showed before.
                OrderViewHolder.getNameText(orderViewHolder).setText(ordersSummary.getName() != null ? ordersSummary.getName() : "");
                OrderViewHolder.getProviderNameText(orderViewHolder).setText(ordersSummary.getProviderName() != null ? ordersSummary.getProviderName() : "");
                // The provider line, made visible above, is hidden again when its name is null or
                // empty; for example, "" collapses it with View.GONE so no blank line remains.
                OrderViewHolder.getProviderNameText(orderViewHolder).setVisibility(ordersSummary.getProviderName() != null && !ordersSummary.getProviderName().isEmpty() ? View.VISIBLE : View.GONE);

                // - comment
                OrderViewHolder.getCommentLayout(orderViewHolder).setVisibility(ordersSummary.hasComment() ? View.VISIBLE : View.GONE);

                // - lab result list
                if (ordersSummary.getLabs() != null && !ordersSummary.getLabs().isEmpty()
                        && ordersSummary.getLabs().get(0).getValues() != null && !ordersSummary.getLabs().get(0).getValues().isEmpty())
                {
                    // - by default
                    ResultSummary resultSummary = ordersSummary.getLabs().get(0);
                    // Only the first value of the first lab is shown here. Orders without labs or
                    // values take the branch below instead.
                    ResultValue resultValue = resultSummary.getValues().get(0);

                    // - lab text
                    orderViewHolder.getLabText().setText(resultValue.getDisplayValue() != null ? resultValue.getDisplayValue() : "");
                    // The lab text collapses when the display value is null or empty, and its
                    // visibility is read again in the final no-text check.
                    orderViewHolder.getLabText().setVisibility(resultValue.getDisplayValue() != null && !resultValue.getDisplayValue().isEmpty() ? View.VISIBLE : View.GONE);

                    // - more than one lab is added to the list
                    if (ordersSummary.getLabs().size() > 1)
                    {
                        // - small layout
                        OrderViewHolder.getLabResultsCountLayout(orderViewHolder).setVisibility(View.VISIBLE);
                        // With several labs, the detail area is replaced by a count badge; for
                        // example, three labs show "3" and hide the bottom layout.
                        OrderViewHolder.getBottomLayout(orderViewHolder).setVisibility(View.GONE);

                        // - the number
                        OrderViewHolder.getLabResultsCountText(orderViewHolder).setText(Integer.toString(ordersSummary.getLabs().size()));
                    }
                    else
                    {
                        // - collapsed layout with the details
                        OrderViewHolder.getLabResultsCountLayout(orderViewHolder).setVisibility(View.GONE);
                        // With exactly one lab, the count badge is hidden and the detail area is
                        // shown. Every branch below sets each piece's visibility, because the row
                        // may be recycled from a different order.
                        OrderViewHolder.getBottomLayout(orderViewHolder).setVisibility(View.VISIBLE);

                        // - extra space
                        orderViewHolder.getBeforeExtraSpace().setVisibility(ordersSummary.hasComment() ? View.VISIBLE : View.GONE);

                        // - visualizer
                        if (resultValue.getNumericValue() > Float.MIN_VALUE && resultSummary.getRangeLow() != resultSummary.getRangeHigh())
                        {
                            // Reached only when the numeric value is above Float.MIN_VALUE, the
                            // smallest positive float, so zero or negative values never get here,
                            // and when the low and high bounds differ. For example, 5.2 with a
                            // range of 3.5 to 7.0 shows the slider with "3.5" and "7.0" as end
                            // labels, while a 0 to 0 range falls through to the else branch.
                            orderViewHolder.getHighLowLayout().setVisibility(View.GONE);
                            orderViewHolder.getSliderLayout().setVisibility(View.VISIBLE);
                            orderViewHolder.getRangeLowText().setText(Float.toString(resultSummary.getRangeLow()));
                            // The next call places the indicator using the start screen position
                            // held in visualizerInfo; the cast to LabValueDataViewHolder holds
                            // because OrderViewHolder extends it.
                            orderViewHolder.getRangeHighText().setText(Float.toString(resultSummary.getRangeHigh()));
                            // - adjust the in range indicator
                            LabValueDataVisualizer.setSliderWithIndicator(getContext(), (LabValueDataViewHolder)holder, resultSummary, resultValue, visualizerInfo.getStartScreenPosition());
                        }
                        else
                        {
                            // - no usable numeric range, hide the slider
                            orderViewHolder.getSliderLayout().setVisibility(View.GONE);
                            // Without a usable range, the high/low marker and range text appear
                            // only for values flagged out of range; in-range values hide the
                            // marker entirely.
                            if (resultValue.isOutOfRange())
                            {
                                orderViewHolder.getHighLowLayout().setVisibility(View.VISIBLE);
                                orderViewHolder.getRangeText().setVisibility(View.VISIBLE);

                                // - add top padding when there is a comment but no lab display value
                                if (ordersSummary.hasComment() && (resultValue.getDisplayValue() == null || resultValue.getDisplayValue().isEmpty()))
                                {
                                    // A 9 dp top padding, converted to pixels for the device, is
                                    // added only when a comment is present and the lab text is
                                    // blank, for example when the display value is null.
                                    int topPadding = (int) Screen.pxFromDp(getContext(), 9);
                                    orderViewHolder.getRangeText().setPadding(0, topPadding, 0, 0);
                                }
                                else
                                {
                                    // The padding is reset to zero explicitly, so a recycled row
                                    // that once needed the 9 dp offset does not keep it.
                                    int topPadding = 0;
                                    orderViewHolder.getRangeText().setPadding(0, topPadding, 0, 0);
                                }


                                // - adjust the range text display
                                LabValueDataVisualizer.setRangeText(getContext(), (LabValueDataViewHolder)holder, resultValue);
                            }
                            else
                            {
                                orderViewHolder.getHighLowLayout().setVisibility(View.GONE);
                            }
                        }
                    }

                    // - no text
                    if (orderViewHolder.getLabText().getVisibility() == View.GONE &&
                            orderViewHolder.getSliderLayout().getVisibility() == View.GONE &&
                            orderViewHolder.getHighLowLayout().getVisibility() == View.GONE)
                    {
                        // This check runs after both the single-lab and the multi-lab branch. When
                        // the lab text, slider and high/low marker are all hidden, the bottom
                        // layout is collapsed so no empty space remains.
                        OrderViewHolder.getBottomLayout(orderViewHolder).setVisibility(View.GONE);
                    }
                }
                else
                {
                    // - no lab results, hide the lab views left from a recycled row
                    orderViewHolder.getLabText().setVisibility(View.GONE);
                    OrderViewHolder.getLabResultsCountLayout(orderViewHolder).setVisibility(View.GONE);
                    OrderViewHolder.getBottomLayout(orderViewHolder).setVisibility(View.GONE);
                }

                // - set the listener
                OrderViewHolder.setClickListener(orderViewHolder, view -> dispatchItemClick(patientOrder, position, view));
            }
        }
        else if (holder instanceof EmptyListCellViewHolder)
        {
            // Reached when data is not both found and loaded; a loading-cell holder fails this
            // check and gets no binding.
            setupEmptyListCell((EmptyListCellViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The found flag is checked before the view type. While data is found, types 3 and 4 get
        // their own rows, and every other type, including 0 and 1, gets an empty-list row. When
        // nothing is found, the loaded flag alone picks a loading or empty-list row.
        if (isDataFound())
        {
            View view;
            switch (viewType)
            {
                case VIEW_TYPE_ORDERS_SUMMARY:
                    view = inflater.inflate(R.layout.cell_patient_order, parent, false);
                    return new OrderViewHolder(view);
                case VIEW_TYPE_LAZY_LOADING:
                    view = inflater.inflate(R.layout.cell_patient_results_lazy_loading, parent, false);
                    return new LazyLoadingViewHolder(view);
                default:
                    view = inflater.inflate(R.layout.cell_empty_list, parent, false);
                    return new EmptyListCellViewHolder(view);
            }
        }
        else
        {
            if (!isDataLoaded())
            {
                View view = inflater.inflate(R.layout.cell_loading, parent, false);
                return new LoadingCellViewHolder(view);
            }
            else
            {
                View view = inflater.inflate(R.layout.cell_empty_list, parent, false);
                return new EmptyListCellViewHolder(view);
            }
        }
    }

    /** Order cell view holder */
    public static class OrderViewHolder extends LabValueDataViewHolder
    {
        /**
         * These views are looked up once from cell_patient_order in the constructor; the lab views
         * this adapter uses, such as the lab text and slider, come from LabValueDataViewHolder.
         */
        public final TextView nameText;
        public final TextView dateText;
        public final TextView providerNameText;
        public final ConstraintLayout commentLayout;
        public final ConstraintLayout labResultsCountLayout;
        public final TextView labResultsCountText;
        public final ConstraintLayout bottomLayout;

        public OrderViewHolder(@NonNull View itemView)
        {
            super(itemView);
            nameText = itemView.findViewById(R.id.cell_patient_order_name_text_view);
            dateText = itemView.findViewById(R.id.cell_patient_order_date_text_view);
            providerNameText = itemView.findViewById(R.id.cell_patient_order_provider_name_text_view);
            commentLayout = itemView.findViewById(R.id.cell_patient_order_comment_layout);
            labResultsCountLayout = itemView.findViewById(R.id.cell_patient_order_lab_results_count_layout);
            labResultsCountText = itemView.findViewById(R.id.cell_patient_order_lab_results_count);
            bottomLayout = itemView.findViewById(R.id.cell_patient_order_bottom_layout);
        }

        /**
         * The private instance getters are reached from the adapter through the static helpers
         * below, each of which takes the holder and delegates to one of them; getName backs
         * getNameText.
         */
        private TextView getName() { return nameText; }
        private TextView getDateText() { return dateText; }
        public final ConstraintLayout getCommentLayout() { return commentLayout; }
        public final ConstraintLayout getLabResultsCountLayout() { return labResultsCountLayout; }
        public final TextView getLabResultsCountText() { return labResultsCountText; }
        private ConstraintLayout getBottomLayout() { return bottomLayout; }
        /**
         * The listener is handed to InstrumentationCallbacks.setOnClickListenerCalled together
         * with the whole item view rather than a child view.
         */
        private void setOnClickListener(View.OnClickListener listener) { InstrumentationCallbacks.setOnClickListenerCalled(itemView, listener); }
        private TextView getProviderNameText() { return providerNameText; }

        // - statics
        public static TextView getNameText(OrderViewHolder orderViewHolder) { return orderViewHolder.getName(); }
        public static TextView getDateText(OrderViewHolder orderViewHolder) { return orderViewHolder.getDateText(); }
        public static TextView getProviderNameText(OrderViewHolder orderViewHolder) { return orderViewHolder.getProviderNameText(); }
        public static ConstraintLayout getCommentLayout(OrderViewHolder orderViewHolder) { return orderViewHolder.getCommentLayout(); }
        public static ConstraintLayout getLabResultsCountLayout(OrderViewHolder orderViewHolder) { return orderViewHolder.getLabResultsCountLayout(); }
        public static TextView getLabResultsCountText(OrderViewHolder orderViewHolder) { return orderViewHolder.getLabResultsCountText(); }
        public static void setClickListener(OrderViewHolder orderViewHolder, View.OnClickListener listener) { orderViewHolder.setOnClickListener(listener); }
        public static ConstraintLayout getBottomLayout(OrderViewHolder orderViewHolder)
        {
            return orderViewHolder.getBottomLayout();
        }
    }

    /** Lazy loading view holder */
    public static class LazyLoadingViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Holds the lazy-loading layout only; onBindViewHolder never fills it.
         */
        public LazyLoadingViewHolder(@NonNull View itemView) { super(itemView); }
    }

    /** Changes the margin info used to position the lab value visualizer */
    public void setLabDataVisualizerMargin(Rect marginInfo) { this.visualizerInfo.setMarginInfo(marginInfo); }
}
