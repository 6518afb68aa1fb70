/*
 * Builds the rows of a patient result list: loading or empty placeholders, then, once data is
 * found, summary, chart, values-header, value and description rows. getItemViewType picks a row
 * type from the loaded and found flags and from each ResultCell. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it based on the holder's own view type.
 * The chart row is set up at most once per cell, tracked by the cell's graph-loaded flag, and
 * reports to the optional chart listener. Taps on value, description and load-more rows all go to
 * the item click listener with the cell and its adapter position.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.flexbox.FlexboxLayout;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.control.GoogleChartWebView;
import edu.alrizo.alrizo.model.cell.patient.ResultCell;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.utility.Tuple;

import java.util.List;
import java.util.Locale;

/**
 * Row types come from each cell, but the loaded and found flags override them. Until data is
 * loaded, every row is a loading row; once loaded with nothing found, every row is an empty-list
 * row.
 */
public class ResultAdapter extends RecyclerViewAdapter<ResultCell> {
    /**
     * Optional chart listener. It is handed to chart views and called directly when no chart can
     * be drawn; when null, those calls are skipped.
     */
    public @Nullable GoogleChartWebView.GoogleChartListener chartListener = null;
    /**
     * View type codes. Code 2 is not used by this adapter, and each code must map to exactly one
     * holder class in both onCreateViewHolder and onBindViewHolder.
     */
    public static final int VIEW_TYPE_LOADING10 = 0;
    public static final int VIEW_TYPE_EMPTY_LIST7 = 1;
    public static final int VIEW_TYPE_DESCRIPTION = 3;
    public static final int VIEW_TYPE_VALUE = 4;
    public static final int VIEW_TYPE_SUMMARY = 5;
    public static final int VIEW_TYPE_VALUES_HEADER = 6;
    public static final int VIEW_TYPE_CHART = 7;

    /**
     * Stores the loaded and found flags and the chart listener before the list is first laid out.
     */
    public ResultAdapter(Context context, List<ResultCell> data, boolean isLoaded, boolean isFound, GoogleChartWebView.GoogleChartListener googleChartListener, ItemClickListener itemClickListener) {
        super(context, data, itemClickListener);

        // Save the loaded and found status
        this.setDataLoaded(isLoaded);
        this.setDataFound(isFound);
        chartListener = googleChartListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item is read before the flags are checked, so the position must be valid even in the
        // loading state.
        final ResultCell item = getItem(position);
        final ResultValue result = item.getValue();

        // Order matters: loading is checked before found. A cell whose value has a non-empty
        // description URL becomes a description row whatever its cell type; for example, a
        // RESULT_SUMMARY cell with a URL is shown as a description.
        if(this.isDataLoaded() == false) {
            return VIEW_TYPE_LOADING10;
        } else if(this.isDataFound() == true) {

            if(result != null && result.getDescriptionURL() != null && result.getDescriptionURL().isEmpty() == false){
                return VIEW_TYPE_DESCRIPTION;
            }
            final CellType cellType = item.getCellType();
            // Summary, values-header and chart cell types map to their own rows; any other cell
            // type becomes a plain value row.
            switch(cellType){
                case RESULT_SUMMARY:
                    return VIEW_TYPE_SUMMARY;
                case RESULT_SUMMARY_VALUES_HEADER:
                    return VIEW_TYPE_VALUES_HEADER;
                case RESULT_SUMMARY_CHART:
                    return VIEW_TYPE_CHART;
            }
            return VIEW_TYPE_VALUE;
        }
        return VIEW_TYPE_EMPTY_LIST7;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Checks the flags in the same order as getItemViewType, so holders match the state the
        // type was computed in. An unrecognised type while loaded and found still gets a value
        // row.
        if(this.isDataLoaded() == true && this.isDataFound() == true) {

            switch (viewType) {
                case VIEW_TYPE_DESCRIPTION:
                    View descriptionView = layoutInflater.inflate(R.layout.cell_patient_result_description, parent, false);
                    return new ResultValueViewHolder(descriptionView);
                case VIEW_TYPE_VALUE:
                        View valueView = layoutInflater.inflate(R.layout.cell_patient_result_value, parent, false);
                    return new ResultValueCellViewHolder(valueView);
                case VIEW_TYPE_SUMMARY:
                        View summaryView = layoutInflater.inflate(R.layout.cell_patient_result_summary, parent, false);
                    return new ResultSummaryViewHolder(summaryView);
                case VIEW_TYPE_VALUES_HEADER:
                        View headerView = layoutInflater.inflate(R.layout.cell_patient_result_values_header, parent, false);
                    // The values header uses the load-more holder, whose button reports taps to
                    // the item click listener.
                    return new ResultLoadMoreViewHolder(headerView);
                case VIEW_TYPE_CHART:
                        View chartView = layoutInflater.inflate(R.layout.cell_patient_result_chart, parent, false);
                    return new ResultValuesChartViewHolder(chartView);
            }

            View view = layoutInflater.inflate(R.layout.cell_patient_result_value, parent, false);
            return new ResultValueCellViewHolder(view);

        } else if(this.isDataLoaded() == false) {
            final View view = layoutInflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        }

        final View view = layoutInflater.inflate(R.layout.cell_empty_list, parent, false);
        return new EmptyListCellViewHolder(view);
    }

    // Set the view data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Value and summary are both read up front. Which one is used depends on the holder type,
        // and the chart and summary branches dereference the summary.
        final ResultCell item = getItem(position);
        final ResultValue resultValue = item.getValue();
        final ResultSummary resultSummary = item.getResultSummary();

        // Dispatches on the type the holder was created with, not on the current cell, so each
        // cast matches the class that onCreateViewHolder built.
        if (holder.getItemViewType() == VIEW_TYPE_CHART
            || holder.getItemViewType() == VIEW_TYPE_SUMMARY
            || holder.getItemViewType() == VIEW_TYPE_VALUES_HEADER
            || holder.getItemViewType() == VIEW_TYPE_VALUE) {

                switch (holder.getItemViewType()) {
                    case VIEW_TYPE_CHART:
                        // The chart is set up only while this cell's graph-loaded flag is false.
                        // Both branches below set the flag, so later binds of the same cell skip
                        // this block.
                        if (item.getGraphLoaded() == false) {

                            final Tuple<Float, Float> range = resultSummary.getNumberRange();

                            // Show the reference range
                            if (resultSummary.getRangeLow() != resultSummary.getRangeHigh()) {
                                ResultValuesChartViewHolder.referenceTextViewOf((ResultValuesChartViewHolder) holder).setVisibility(View.VISIBLE);
                                ResultValuesChartViewHolder.referenceTextViewOf((ResultValuesChartViewHolder) holder).setText(String.format(this.getContext().getString(R.string.fragment_patient_result_range), resultSummary.getRangeLow(), resultSummary.getRangeHigh(), resultSummary.getValues().get(0).getUnits()));
                            } else {
                                final ResultValuesChartViewHolder viewHolder = (ResultValuesChartViewHolder) holder;
                                ResultValuesChartViewHolder.referenceTextViewOf(viewHolder).setVisibility(View.GONE);
                                ResultValuesChartViewHolder.referenceTextViewOf(viewHolder).setText("");
                            }

                            // Set the google chart listener
                            if (chartListener != null) {
                                ResultValuesChartViewHolder.chartViewOf((ResultValuesChartViewHolder) holder).setGoogleChartListener(chartListener);
                            }

                            // A chart is drawn only when the summary allows a graph and the number
                            // range has distinct ends; for example, a range of (5.0, 5.0) takes
                            // the else branch.
                            if (resultSummary.canShowGraph() == true && range.x.equals(range.y) == false) {

                                // Initialize the graph
                                ResultValuesChartViewHolder.chartViewOf((ResultValuesChartViewHolder) holder).setVerticalScrollBarEnabled(false);
                                ResultValuesChartViewHolder.chartViewOf((ResultValuesChartViewHolder) holder).setResultSummary(resultSummary, chartListener);

                                // Update the graph loaded flag
                                item.setGraphLoaded(true);

                                // Show the container
                                ResultValuesChartViewHolder.chartContainerOf((ResultValuesChartViewHolder) holder).setVisibility(View.VISIBLE);
                            } else {

                                // Call the listener
                                if (chartListener != null) {
                                    // Even with nothing drawn, the listener is told the graph is
                                    // loaded, and both the reference line and the chart container
                                    // are hidden.
                                    chartListener.onGraphLoaded();
                                }

                                // Update the graph loaded flag
                                item.setGraphLoaded(true);

                                // Hide reference text view
                                ResultValuesChartViewHolder.referenceTextViewOf((ResultValuesChartViewHolder) holder).setVisibility(View.GONE);

                                // Hide the container
                                ResultValuesChartViewHolder.chartContainerOf((ResultValuesChartViewHolder) holder).setVisibility(View.GONE);
                            }
                        }
                        break;
                    case VIEW_TYPE_SUMMARY:
                        // The min/average/max block is shown only when a formatted average exists;
                        // each of the three text views is null-checked before its text is set.
                        if (resultSummary.getFormattedAverage() != null && resultSummary.getFormattedAverage().isEmpty() == false) {
                            ResultSummaryViewHolder.valuesLayoutOf((ResultSummaryViewHolder) holder).setVisibility(View.VISIBLE);

                            if (ResultSummaryViewHolder.averageTextViewOf((ResultSummaryViewHolder) holder) != null) {
                                ResultSummaryViewHolder.averageTextViewOf((ResultSummaryViewHolder) holder).setText(resultSummary.getFormattedAverage());
                            }

                            if (ResultSummaryViewHolder.minTextViewOf((ResultSummaryViewHolder) holder) != null) {
                                ResultSummaryViewHolder.minTextViewOf((ResultSummaryViewHolder) holder).setText(resultSummary.getFormattedLow());
                            }

                            if (ResultSummaryViewHolder.maxTextViewOf((ResultSummaryViewHolder) holder) != null) {
                                ResultSummaryViewHolder.maxTextViewOf((ResultSummaryViewHolder) holder).setText(resultSummary.getFormattedHigh());
                            }

                        } else {
                            ResultSummaryViewHolder.valuesLayoutOf((ResultSummaryViewHolder) holder).setVisibility(View.GONE);
                        }

                        // The message is cleared first so that a recycled holder drops its old
                        // message even when the context is null and the block below is skipped.
                        if (ResultSummaryViewHolder.messageTextViewOf((ResultSummaryViewHolder) holder) != null) {
                            ResultSummaryViewHolder.messageTextViewOf((ResultSummaryViewHolder) holder).setText("");
                        }

                        if (ResultSummaryViewHolder.messageTextViewOf((ResultSummaryViewHolder) holder) != null && this.getContext() != null) {
                            // A null oldest-loaded date selects the all-data-loaded string.
                            // Otherwise the date is formatted into the oldest-record string using
                            // an English locale.
                            if (item.getOldestLoadedDate() == null) {
                                ResultSummaryViewHolder.messageTextViewOf((ResultSummaryViewHolder) holder).setText(this.getContext().getString(R.string.cell_patient_result_all_data_loaded));
                            } else {
                                ResultSummaryViewHolder.messageTextViewOf((ResultSummaryViewHolder) holder).setText(String.format(Locale.ENGLISH, this.getContext().getString(R.string.cell_patient_result_oldest_record_format), item.getOldestLoadedDate()));
                            }
                        }
                        break;
                    case VIEW_TYPE_VALUES_HEADER:
                        if (ResultLoadMoreViewHolder.loadButtonOf((ResultLoadMoreViewHolder) holder) != null) {
                            // INVISIBLE rather than GONE keeps the button's space in the header
                            // when there is no more data.
                            ResultLoadMoreViewHolder.loadButtonOf((ResultLoadMoreViewHolder) holder).setVisibility(item.hasMoreData() ? View.VISIBLE : View.INVISIBLE);

                            // The lambda captures the position at bind time and reports it
                            // together with the cell.
                            InstrumentationCallbacks.setOnClickListenerCalled(ResultLoadMoreViewHolder.loadButtonOf((ResultLoadMoreViewHolder) holder), v -> onLoadResultsClicked(item, position, v));
                        }
                        break;
                    case VIEW_TYPE_VALUE:
                        // The instanceof check guards the cast; a value row whose cell has no
                        // value binds nothing.
                        if (resultValue != null && holder instanceof ResultValueCellViewHolder) {

                            final ResultValueCellViewHolder viewHolder = (ResultValueCellViewHolder) holder;

                            // When the source is non-empty, date and source are joined with a
                            // bullet as "<date> • <source>"; otherwise only the date is shown.
                            final String dateTime = DateTime.stringForDetailView(resultValue.getTimestamp());
                            final String source = resultValue.getSource();

                            if (resultValue.getSource() != null && resultValue.getSource().isEmpty() == false) {
                                ResultValueCellViewHolder.dateAndTimeTextViewOf(viewHolder).setText(String.format("%s \u2022 %s", dateTime, source));
                            } else {
                                ResultValueCellViewHolder.dateAndTimeTextViewOf(viewHolder).setText(dateTime);
                            }

                            // Set values
                            ResultValueCellViewHolder.valueTextViewOf(viewHolder).setText(resultValue.getDisplayValue());

                            // HIGH and LOW each get their label plus an arrow icon with 8 pixels
                            // of padding. "OUT" and any other text fall through to the default
                            // branch.
                            switch (resultValue.getOutOfRangeText()) {
                                case "HIGH":
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setText(this.getContext().getResources().getString(R.string.fragment_patient_result_range_high));
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this.getContext(), R.drawable.alrizo_patient_icon_arrow_high), null, null, null);
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setCompoundDrawablePadding((int) 8);
                                    break;
                                case "LOW":
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setText(this.getContext().getResources().getString(R.string.fragment_patient_result_range_low));
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this.getContext(), R.drawable.alrizo_universal_patient_icon_down_arrow), null, null, null);
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setCompoundDrawablePadding((int) 8);
                                    break;
                                case "OUT":
                                default:

                                    // The out-of-range label appears only when the value reports
                                    // being out of range. Icon and padding are reset here in every
                                    // case, so a recycled holder drops a previous arrow.
                                    if (resultValue.isOutOfRange() == true) {
                                        ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setText(this.getContext().getResources().getString(R.string.fragment_patient_result_range_out));
                                    } else {
                                        ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setText("");
                                    }

                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    ResultValueCellViewHolder.outOfRangeTextViewOf(viewHolder).setCompoundDrawablePadding(0);
                                    break;
                            }

                            // The disclosure indicator marks values that have a comment; INVISIBLE
                            // keeps its space in the row.
                            if (resultValue.getComment() != null && resultValue.getComment().isEmpty() == false) {
                                ResultValueCellViewHolder.disclosureIndicatorOf(viewHolder).setVisibility(View.VISIBLE);
                            } else {
                                ResultValueCellViewHolder.disclosureIndicatorOf(viewHolder).setVisibility(View.INVISIBLE);
                            }

                            // A tap anywhere on the row reports the cell and its bind-time
                            // position.
                            viewHolder.setOnClickListener(v -> onValueCellClicked(item, position, v));
                        }
                        break;
                    default:
                        break;
                }
        } else if (holder.getItemViewType() == VIEW_TYPE_LOADING10 || holder.getItemViewType() == VIEW_TYPE_EMPTY_LIST7) {
            if (holder instanceof EmptyListCellViewHolder) {
                final RecyclerView.ViewHolder viewHolder = (EmptyListCellViewHolder) holder;
                this.setupEmptyListCell((EmptyListCellViewHolder) viewHolder);
            }
        } else {
            // Description cell
            final ResultValueViewHolder viewHolder = (ResultValueViewHolder) holder;

            // Set the onClickListener
            viewHolder.setOnClickListener(v -> onDescriptionClicked(item, position, v));
        }
    }

    /**
     * All three click handlers forward the same two arguments, cell and position, so the cell is
     * the only thing that lets the listener tell a load-more tap from a value or description tap.
     */
    public final void onLoadResultsClicked(ResultCell cell, int position, View rootView) {
        this.getItemClickListener().onClick(cell, position);
    }

    public final void onValueCellClicked(ResultCell cell, int position, View rootView) {
        this.getItemClickListener().onClick(cell, position);
    }

    public final void onDescriptionClicked(ResultCell cell, int position, View rootView) {
        this.getItemClickListener().onClick(cell, position);
    }

    /**
     * Chart row holder. It extends the description holder, so it also has the whole-row click
     * setter, and it looks up the chart view, reference text and chart container once.
     */
    public static class ResultValuesChartViewHolder extends ResultValueViewHolder {
        public final GoogleChartWebView chartView;
        public final TextView referenceTextView;
        public @NonNull final FrameLayout chartContainer;
        public ResultValuesChartViewHolder(View viewItem) {
            super(viewItem);
            referenceTextView = (TextView) viewItem.findViewById(R.id.patient_result_reference_text_view);
            chartView = viewItem.findViewById(R.id.patient_result_chart_view);
            chartContainer = (FrameLayout) viewItem.findViewById(R.id.patient_result_chart_view_layout);
        }
        /**
         * The static *Of helpers return the same views as the instance getters.
         */
        public static GoogleChartWebView chartViewOf(ResultValuesChartViewHolder viewHolder) {
            return viewHolder.getChartView();
        }
        public static FrameLayout chartContainerOf(ResultValuesChartViewHolder viewHolder) {
            return viewHolder.getChartContainer();
        }
        public static TextView referenceTextViewOf(ResultValuesChartViewHolder viewHolder) {
            return viewHolder.getReferenceTextView();
        }
        public final GoogleChartWebView getChartView() {
            return chartView;
        }
        public final FrameLayout getChartContainer() {
            return chartContainer;
        }
        public final TextView getReferenceTextView() {
            return referenceTextView;
        }
    }

    /**
     * Base holder, also used directly for description rows; its click setter attaches to the whole
     * item view.
     */
    public static class ResultValueViewHolder extends RecyclerView.ViewHolder {
        public ResultValueViewHolder(View viewItem) {
            super(viewItem);
        }
        public void setOnClickListener(View.OnClickListener onClickListener) {
            InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, onClickListener);
        }
    }

    /**
     * Holds the values header's load button, looked up once when the holder is created.
     */
    public static class ResultLoadMoreViewHolder extends ResultValueViewHolder {
        public final TextView loadButton;
        public ResultLoadMoreViewHolder(View viewItem) {
            super(viewItem);
            this.loadButton = viewItem.findViewById(R.id.patient_result_results_load_button);
        }
        public static TextView loadButtonOf(ResultLoadMoreViewHolder viewHolder) {
            return viewHolder.getLoadButton();
        }
        public final TextView getLoadButton() {
            return this.loadButton;
        }
    }

    /**
     * Summary row holder. Unlike the value and chart holders, it does not extend the description
     * holder and has no click setter.
     */
    public static class ResultSummaryViewHolder extends RecyclerView.ViewHolder {
        public @NonNull final FlexboxLayout valuesLayout;
        public @NonNull final TextView averageTextView;
        public @NonNull final TextView minTextView;
        public @NonNull final TextView maxTextView;
        public @NonNull final TextView messageTextView;
        public ResultSummaryViewHolder(View viewItem) {
            super(viewItem);

            averageTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_summary_avg_value_text);
            minTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_summary_min_value_text);
            maxTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_summary_max_value_text);
            messageTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_summary_message_text_view);
            valuesLayout = (FlexboxLayout) viewItem.findViewById(R.id.cell_patient_result_summary_values_layout);

        }
        public static TextView averageTextViewOf(ResultSummaryViewHolder viewHolder) {
            return viewHolder.getAverageTextView();
        }
        public static TextView maxTextViewOf(ResultSummaryViewHolder viewHolder) {
            return viewHolder.getMaxTextView();
        }
        public static TextView messageTextViewOf(ResultSummaryViewHolder viewHolder) {
            return viewHolder.getMessageTextView();
        }
        public static TextView minTextViewOf(ResultSummaryViewHolder viewHolder) {
            return viewHolder.getMinTextView();
        }
        public static FlexboxLayout valuesLayoutOf(ResultSummaryViewHolder viewHolder) {
            return viewHolder.getValuesLayout();
        }
        private TextView getMessageTextView() {
            return this.messageTextView;
        }
        public final TextView getAverageTextView() {
            return this.averageTextView;
        }
        public final TextView getMaxTextView() {
            return this.maxTextView;
        }
        public final TextView getMinTextView() {
            return this.minTextView;
        }
        public final FlexboxLayout getValuesLayout() {
            return this.valuesLayout;
        }
    }

    /**
     * Value row holder with the value, out-of-range label, date-and-time text and disclosure icon,
     * all looked up once; its static *Of helpers return the same views as its getters.
     */
    public static class ResultValueCellViewHolder extends ResultValueViewHolder {
        public @NonNull final TextView valueTextView;
        public @NonNull final TextView outOfRangeTextView;
        public @NonNull final TextView dateAndTimeTextView;
        public @NonNull final ImageView disclosureIndicator;
        public ResultValueCellViewHolder(View viewItem) {
            super(viewItem);

            valueTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_value_value_text_view);
            outOfRangeTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_value_out_of_range_text_view);
            dateAndTimeTextView = (TextView) viewItem.findViewById(R.id.cell_patient_result_value_date_and_time_text_view);
            disclosureIndicator = (ImageView) viewItem.findViewById(R.id.cell_patient_result_value_disclosure_indicator);
        }
        public static TextView dateAndTimeTextViewOf(ResultValueCellViewHolder viewHolder) {
            return viewHolder.getDateAndTimeTextView();
        }
        public static ImageView disclosureIndicatorOf(ResultValueCellViewHolder viewHolder) {
            return viewHolder.getDisclosureIndicator();
        }
        public static TextView outOfRangeTextViewOf(ResultValueCellViewHolder viewHolder) {
            return viewHolder.getOutOfRangeTextView();
        }
        public static TextView valueTextViewOf(ResultValueCellViewHolder viewHolder) {
            return viewHolder.getValueTextView();
        }
        public final TextView getDateAndTimeTextView() {
            return this.dateAndTimeTextView;
        }
        public final ImageView getDisclosureIndicator() {
            return this.disclosureIndicator;
        }
        public final TextView getOutOfRangeTextView() {
            return this.outOfRangeTextView;
        }
        public final TextView getValueTextView() {
            return this.valueTextView;
        }
    }
}
