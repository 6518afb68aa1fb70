/*
 * Shows a patient's health issues in a RecyclerView, with a loading cell before data arrives and
 * an empty-list cell once loading ends with no results. The loaded and found flags are set in the
 * constructor and kept by the base adapter, and they steer getItemViewType, onCreateViewHolder and
 * onBindViewHolder together. Not loaded gives loading cells, and loaded but not found gives
 * empty-list cells. When data was found, each HEALTH_ISSUE cell shows the issue name, an optional
 * noted date and an info button whose taps go to the item click listener.
 */
package edu.alrizo.alrizo.adapter.recycler.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.patient.HealthIssuesCell;
import edu.alrizo.alrizo.model.patient.Problem;

import java.util.Date;
import java.util.List;

public class HealthIssuesAdapter extends RecyclerViewAdapter<HealthIssuesCell> {
    /**
     * View type codes from getItemViewType; the value 2 is not used by this adapter.
     */
    public static final int VIEW_TYPE_LOADING2 = 0;
    public static final int VIEW_TYPE_EMPTY_LIST2 = 1;
    public static final int VIEW_TYPE_HEALTH_ISSUE = 3;

    public HealthIssuesAdapter(Context context, @NonNull List<HealthIssuesCell> items, boolean loaded, boolean found, ItemClickListener listener) {
        super(context, items, listener);
        setDataLoaded(loaded);
        setDataFound(found);
    }

    /**
     * Parses the stored string with the date-of-birth parse format and renders the result in the
     * health-issues display format.
     */
    public final String formatIssueDate(Context context, String dateTime) {
        Date dateObject = DateTime.convertStringToDate(dateTime, DateTime.dobParsingFormatter);
        return DateTime.convertDateToString(dateObject, DateTime.healthIssuesDateFormatter);
    }

    @Override
    public int getItemViewType(int position) {
        // Health-issue cells map to 3. Any other cell becomes the loading type (0) until data is
        // loaded, and the empty-list type (1) after that.
        if (getItem(position).getCellType() == CellType.HEALTH_ISSUE) {
            return VIEW_TYPE_HEALTH_ISSUE;
        } else {
            if (!isDataLoaded()) {
                return VIEW_TYPE_LOADING2;
            } else {
                return VIEW_TYPE_EMPTY_LIST2;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are bound only when data was found. Otherwise only a loaded list binds its
        // empty-list cell, and loading cells are left as inflated.
        if (isDataFound()) {
            final HealthIssuesCell item = getItem(position);
            if (holder.getItemViewType() == VIEW_TYPE_HEALTH_ISSUE) {
                Problem problem = item.getProblem();
                HealthIssuesViewHolder healthIssuesViewHolder = (HealthIssuesViewHolder)holder;
                HealthIssuesViewHolder.getNameView(healthIssuesViewHolder).setText(problem.getName());
                // A missing or empty date stays an empty string, which hides the message line and
                // clears its text, so a recycled row shows no earlier date.
                String date = "";
                if (problem.getDateTime() != null && !problem.getDateTime().isEmpty()) {
                    date = formatIssueDate(getContext(), problem.getDateTime());
                }
                HealthIssuesViewHolder.getMessageView(healthIssuesViewHolder).setVisibility(date.isEmpty() ? View.GONE : View.VISIBLE);
                // The formatted date fills the placeholder of the noted-date string resource.
                HealthIssuesViewHolder.getMessageView(healthIssuesViewHolder).setText(date.isEmpty() ? "" : String.format(getContext().getString(R.string.cell_patient_health_issue_noted_date), date));
                // The info button shows only when the problem has at least one code; a null or
                // empty code list hides it.
                HealthIssuesViewHolder.getInfoButtonView(healthIssuesViewHolder).setVisibility(problem.getCodes() != null && problem.getCodes().size() > 0 ? View.VISIBLE : View.GONE);
                // The listener is attached only when the adapter has a click listener. The lambda
                // keeps the item and the position as they were at bind time.
                if (getItemClickListener() != null) {
                    InstrumentationCallbacks.setOnClickListenerCalled(HealthIssuesViewHolder.getInfoButtonView(healthIssuesViewHolder), view -> onIssueClicked(item, position, view));
                }
            }
        } else if (!isDataFound() && isDataLoaded()) {
            setupEmptyListCell((EmptyListCellViewHolder)holder);
        }
    }

    public final void onIssueClicked(HealthIssuesCell item, int position, View view) {
        // Passes an info-button tap to the adapter's listener with the item and its position; the
        // tapped view is not passed on.
        getItemClickListener().onClick(item, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Before loading finishes, every row gets a loading holder whatever its view type. Once
        // loaded, a found list builds issue holders for type 3 and empty-list holders for any
        // other type, and a not-found list always gets empty-list holders.
        if (!isDataLoaded()) {
            view = inflater.inflate(R.layout.cell_loading, parent, false);
            return new LoadingCellViewHolder(view);
        } else {
            if (isDataFound()) {
                switch (viewType) {
                    case VIEW_TYPE_HEALTH_ISSUE:
                        view = inflater.inflate(R.layout.cell_patient_health_issue, parent, false);
                        return new HealthIssuesViewHolder(view);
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
     * Holds the name, message and info-button views, looked up once from the health-issue layout.
     */
    public static class HealthIssuesViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public final TextView messageText;

        public final TextView infoButton;

        public HealthIssuesViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cell_patient_health_issue_name_text_view);
            messageText = itemView.findViewById(R.id.cell_patient_health_issue_message_text_view);
            infoButton = itemView.findViewById(R.id.cell_patient_health_issue_info_button);
        }

        /**
         * These static accessors delegate to the instance getters; onBindViewHolder reaches the
         * row views only through them.
         */
        public static TextView getInfoButtonView(@NonNull HealthIssuesViewHolder holder) {
            return holder.getInfoButton();
        }

        public final TextView getInfoButton() {
            return infoButton;
        }

        public static TextView getMessageView(@NonNull HealthIssuesViewHolder holder) {
            return holder.getMessageText();
        }

        public final TextView getMessageText() {
            return messageText;
        }

        private TextView getName() {
            return nameText;
        }

        private void setOnClickListener(View.OnClickListener clickListener) {
            InstrumentationCallbacks.setOnClickListenerCalled(itemView, clickListener);
        }

        public static TextView getNameView(@NonNull HealthIssuesViewHolder holder) {
            return holder.getName();
        }
    }
}
