/*
 * Binds patient result summaries (name, date, value, normal range and an out-of-range flag) into
 * RecyclerView rows, and leaves every other view type to BasePatientLazyLoadAdapter.
 * getItemViewType tags RESULT_SUMMARY cells, onCreateViewHolder inflates a ResultSummaryViewHolder
 * for that tag only while data is found, and onBindViewHolder fills it from the cell's
 * ResultSummary and its first ResultValue. The dataLoaded and dataFound flags set in the
 * constructor pick between these paths, so they must match the item list when holders are created
 * and bound. A tap goes from the holder's root view through onCellClick to the adapter's
 * ItemClickListener.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.ResultsCell;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;

import java.util.List;

public class VitalSignsAdapter extends BasePatientLazyLoadAdapter<ResultsCell>
{
    /**
     * Of these values, this class's own code returns only VIEW_TYPE_RESULT_SUMMARY; every other
     * position takes whatever type the base adapter reports.
     */
    public static final int VIEW_TYPE_BASE = 0;
    public static final int VIEW_TYPE_EMPTY_LIST = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_RESULT_SUMMARY = 3;

    public VitalSignsAdapter(@NonNull Context context, @NonNull List<ResultsCell> items,  boolean isDataLoaded, boolean isDataFound, RecyclerViewAdapter.ItemClickListener itemClickListener)
    {
        super(context, items, itemClickListener);
        // Both flags are set right after the base constructor, so the first bind and create calls
        // already see the caller's loaded and found state.
        setDataLoaded(isDataLoaded);
        setDataFound(isDataFound);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the cell's type is checked here, so a RESULT_SUMMARY cell gets this type even while
        // dataFound is false, and onCreateViewHolder then passes it to the base class.
        if (getItem(position).getCellType() == CellType.RESULT_SUMMARY)
        {
            return VIEW_TYPE_RESULT_SUMMARY;
        }

        return super.getItemViewType(position);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Process what type of view is being bound
        if (isDataFound())
        {
            // The switch handles only the result summary type; a holder of any other type is left
            // unbound by this method while data is found.
            switch (getItemViewType(position))
            {
                case VIEW_TYPE_RESULT_SUMMARY:
                    // The cell is captured here and used by the click lambda below, so a tap
                    // reports the object bound at this time, paired with the position at tap time.
                    ResultsCell cell = getItem(position);
                    ResultSummary summary = cell.getResultSummary();

                    ResultSummaryViewHolder.getNameTextOf((ResultSummaryViewHolder) holder).setText(summary.getName());

                    // Only the first entry of the values list is shown, so every summary must
                    // carry at least one value; an empty list makes get(0) throw
                    // IndexOutOfBoundsException.
                    ResultValue resultValue = (ResultValue) summary.getValues().get(0);

                    ResultSummaryViewHolder.getDateTextOf((ResultSummaryViewHolder) holder).setText(DateTime.stringMailDateFromDate(resultValue.getTimestamp()));

                    // A null or empty display value hides the view instead of showing a blank
                    // line.
                    if (resultValue.getDisplayValue() != null && !resultValue.getDisplayValue().isEmpty())
                    {
                        ResultSummaryViewHolder.getValueTextOf((ResultSummaryViewHolder) holder).setVisibility(View.VISIBLE);
                        ResultSummaryViewHolder.getValueTextOf((ResultSummaryViewHolder) holder).setText(resultValue.getDisplayValue());
                    } else
                    {
                        ResultSummaryViewHolder.getValueTextOf((ResultSummaryViewHolder) holder).setVisibility(View.GONE);
                        // The text is cleared as well as hidden, so a recycled holder never keeps
                        // the last row's value.
                        ResultSummaryViewHolder.getValueTextOf((ResultSummaryViewHolder) holder).setText("");
                    }

                    String outOfRangeText = summary.getOutOfRangeText();
                    // A switch on a String throws NullPointerException for null, so
                    // getOutOfRangeText must not return null; any text other than HIGH, LOW or OUT
                    // takes the default branch.
                    switch (outOfRangeText)
                    {
                        case "HIGH":
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setVisibility(View.VISIBLE);
                            // Each branch sets the start drawable, even to null, because holders
                            // are reused; without this, a row that showed a HIGH arrow could keep
                            // it when rebound as OUT or in-range.
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.alrizo_patient_icon_arrow_high), null, null, null);
                            // setCompoundDrawablePadding takes pixels, so this gap is 8 px
                            // whatever the screen density.
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setCompoundDrawablePadding(8);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setText(getContext().getResources().getString(R.string.fragment_patient_result_range_high));
                            break;
                        case "LOW":
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setVisibility(View.VISIBLE);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.alrizo_universal_patient_icon_down_arrow), null, null, null);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setCompoundDrawablePadding(8);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setText(getContext().getResources().getString(R.string.fragment_patient_result_range_low));
                            break;
                        case "OUT":
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setVisibility(View.VISIBLE);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setText(getContext().getResources().getString(R.string.fragment_patient_result_range_out));
                            break;
                        default:
                            // In-range rows hide the label, but still get a resource string and a
                            // cleared drawable so the holder holds no stale state.
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setVisibility(View.GONE);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            ResultSummaryViewHolder.getOutOfRangeTextOf((ResultSummaryViewHolder) holder).setText(getContext().getResources().getString(R.string.fragment_patient_result_range_none));
                    }

                    // The range line shows only when the two bounds compare unequal; bounds of 0
                    // and 0, for example, hide it and clear its text.
                    if (summary.getRangeLow() != summary.getRangeHigh())
                    {
                        ResultSummaryViewHolder.getRangeTextOf((ResultSummaryViewHolder) holder).setVisibility(View.VISIBLE);
                        // The resource template is filled in the order low bound, high bound, then
                        // the units of the first result value.
                        ResultSummaryViewHolder.getRangeTextOf((ResultSummaryViewHolder) holder).setText(String.format(getContext().getResources().getString(R.string.fragment_patient_result_range), summary.getRangeLow(), summary.getRangeHigh(), resultValue.getUnits()));
                    } else
                    {
                        ResultSummaryViewHolder.getRangeTextOf((ResultSummaryViewHolder) holder).setVisibility(View.GONE);
                        ResultSummaryViewHolder.getRangeTextOf((ResultSummaryViewHolder) holder).setText("");
                    }

                    // The lambda reads the holder's adapter position at click time, so the click
                    // listener receives the current index even after inserts or removals shift the row.
                    ResultSummaryViewHolder.setClickListenerOf((ResultSummaryViewHolder) holder, v -> {
                        int currentPosition = holder.getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION when the holder has been removed
                        // or is waiting for a layout pass, and the tap is dropped in that case.
                        if (currentPosition != RecyclerView.NO_POSITION)
                        {
                            onCellClick(cell, currentPosition, v);
                        }
                    });
                    break;
            }
        }
        // If there is no data found, display empty text to the user.
        else if (!isDataFound() && isDataLoaded())
        {
            // The cast relies on the base adapter having created an EmptyListCellViewHolder for
            // this position.
            setupEmptyListCell((RecyclerViewAdapter.EmptyListCellViewHolder) holder);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (isDataFound())
        {
            // A summary holder is inflated only when data is found; every other case, including
            // loading and empty states, goes to the base class.
            if (viewType == VIEW_TYPE_RESULT_SUMMARY)
            {
                // attachToRoot is false because the RecyclerView attaches the row itself; the
                // parent is still passed so the layout's own params apply.
                View itemView = inflater.inflate(R.layout.cell_patient_result, parent, false);
                return new ResultSummaryViewHolder(itemView);
            }
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The clicked view is not used; only the cell and its current position reach the listener.
     */
    public final void onCellClick(ResultsCell cell, int position, View v)
    {
        getItemClickListener().onClick(cell, position);
    }

    /**
     * A simple ViewHolder class to cache the views for the result summary view to reduce the number of findViewById() calls.
     */
    public static class ResultSummaryViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The root view is the same object as itemView, and it is the view that receives the row's
         * click listener.
         */
        public final View rootView;
        public final TextView nameText;
        public final TextView dateText;
        public final TextView valueText;
        public final TextView rangeText;
        public final TextView outOfRangeText;

        public ResultSummaryViewHolder(@NonNull View itemView)
        {
            super(itemView);

            rootView     = itemView;
            nameText     = itemView.findViewById(R.id.cell_patient_result_name_text_view);
            dateText     = itemView.findViewById(R.id.cell_patient_result_date_or_time_text_view);
            valueText    = itemView.findViewById(R.id.cell_patient_result_value_text_view);
            rangeText    = itemView.findViewById(R.id.cell_patient_result_range_text_view);
            outOfRangeText = itemView.findViewById(R.id.cell_patient_result_out_of_range_text_view);
        }

        private void setOnClickListener(View.OnClickListener listener)
        {
            // The listener is registered on the whole row through the AppDynamics runtime
            // callback, which is the only place this holder receives a click listener.
            InstrumentationCallbacks.setOnClickListenerCalled(this.rootView, listener);
        }

        private View getItemView()
        {
            return rootView;
        }

        private TextView getName()
        {
            return nameText;
        }

        /**
         * Static accessors take the holder as an argument, and onBindViewHolder reaches all five
         * views through them.
         */
        public static TextView getNameTextOf(ResultSummaryViewHolder holder)
        {
            return holder.getName();
        }

        public static TextView getDateTextOf(ResultSummaryViewHolder holder)
        {
            return holder.getDateView();
        }

        public static TextView getValueTextOf(ResultSummaryViewHolder holder)
        {
            return holder.getValueView();
        }

        /**
         * Returns a variable corresponding to the view that holds the units, maximum and minimum values text ({@code TextView}).
         *
         * @return a TextView that holds the units, maximum and minimum values text
         */
        public static TextView getRangeTextOf(ResultSummaryViewHolder holder)
        {
            return holder.getRangeView();
        }

        public static TextView getOutOfRangeTextOf(ResultSummaryViewHolder holder)
        {
            return holder.getOutOfRangeView();
        }

        public static void setClickListenerOf(ResultSummaryViewHolder holder, View.OnClickListener listener)
        {
            holder.setOnClickListener(listener);
        }

        /**
         * Unlike the other getters this one is public, so code outside the holder can also reach
         * the out-of-range label.
         */
        public final TextView getOutOfRangeView()
        {
            return outOfRangeText;
        }

        private TextView getDateView()
        {
            return dateText;
        }

        private TextView getRangeView()
        {
            return rangeText;
        }

        private TextView getValueView()
        {
            return valueText;
        }
    }
}
