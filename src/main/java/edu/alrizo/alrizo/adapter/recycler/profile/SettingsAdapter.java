/*
 * Shows settings rows in two layouts and sends row taps to the item click listener given to the
 * constructor. getItemViewType maps each cell's type to a view type constant. RecyclerView then
 * passes that constant to onCreateViewHolder to pick the layout and holder class, and hands the
 * resulting holder to onBindViewHolder, so all three switches have to agree on the same two
 * constants. NO_DISCLOSURE cells get the title-only layout, and every other cell type falls back
 * to the text-item layout.
 */
package edu.alrizo.alrizo.adapter.recycler.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.profile.SettingsCell;

import java.util.List;

/**
 * Settings recycler view adapter
 */

public class SettingsAdapter extends RecyclerViewAdapter<SettingsCell> {

    /**
     * View type ids that are returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The two values must stay distinct, or both cell kinds would be inflated
     * with the same layout.
     */
    public final static int TEXT_VIEW_TYPE = 0;
    public final static int NO_DISCLOSURE_VIEW_TYPE = 1;

    public SettingsAdapter(Context context, List<SettingsCell> settingsCells, ItemClickListener itemClickListener) {
        super(context, settingsCells, itemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        SettingsCell settingsCell = getItem(position);

        // Only NO_DISCLOSURE is matched explicitly, so any other cell type, including one added to
        // the enum later, is drawn with TEXT_VIEW_TYPE.
        switch (settingsCell.getCellType()) {
            case NO_DISCLOSURE:
                return NO_DISCLOSURE_VIEW_TYPE;
            default:
                return TEXT_VIEW_TYPE;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsCell settingsCell = getItem(position);
        // The click lambdas capture this copy, so a tap reports the position at which the row was
        // last bound.
        int position_ = position;

        // The switch reads the holder's view type, which onCreateViewHolder derived from
        // getItemViewType for the same kind of cell. That keeps each cast below matched to the
        // holder class that was actually created.
        switch (holder.getItemViewType()) {

            case TEXT_VIEW_TYPE:
                TextItemViewHolder textItemViewHolder = (TextItemViewHolder) holder;
                textItemViewHolder.getTitle().setText(settingsCell.getTitle());
                // The listener is replaced on every bind, so a recycled row always reports the
                // cell it currently shows.
                textItemViewHolder.setOnClickListener(view -> onTextCellClick(settingsCell, position_, view));
                break;
            case NO_DISCLOSURE_VIEW_TYPE:
                NoDisclosureViewHolder noDisclosureViewHolder = (NoDisclosureViewHolder) holder;
                noDisclosureViewHolder.getTitle().setText(settingsCell.getTitle());
                noDisclosureViewHolder.setOnClickListener(view -> onNoDisclosureCellClick(settingsCell, position_, view));
                break;
            default:
                break;
        }

    }

    /**
     * Passes the bound cell and its position straight to the adapter's item click listener.
     */
    private void onTextCellClick(SettingsCell cell, int cellPosition, View clickedView) {
        getItemClickListener().onClick(cell, cellPosition);
    }

    /**
     * Does the same forwarding as onTextCellClick, kept separate per view type.
     */
    private void onNoDisclosureCellClick(SettingsCell cell, int cellPosition, View clickedView) {
        getItemClickListener().onClick(cell, cellPosition);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case TEXT_VIEW_TYPE:
                // Inflated with attachToRoot false because RecyclerView attaches the row to the
                // parent itself.
                View textItemView = inflater.inflate(R.layout.cell_profile_text_item, parent, false);
                viewHolder = new TextItemViewHolder(textItemView);
                break;
            case NO_DISCLOSURE_VIEW_TYPE:
                View noDisclosureView = inflater.inflate(R.layout.cell_text_nodisclosure, parent, false);
                viewHolder = new NoDisclosureViewHolder(noDisclosureView);
                break;
            default:
                break;

        }
        return viewHolder;
    }

    /**
     * Holder for the text-item layout. It looks up its child views once so that later binds do not
     * search the view tree again.
     */
    public static class TextItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView badgeView;
        private final View rootView;

        private TextItemViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.cell_profile_text_item_text_view);
            badgeView = view.findViewById(R.id.cell_profile_text_item_badge_indicator);
        }

        private TextView getTitle() {
            return titleView;
        }

        private ImageView getBadgeView() {
            return badgeView;
        }

        /**
         * Passes the listener for the row root to the AppDynamics InstrumentationCallbacks call,
         * which the bind relies on to make the whole row tappable.
         */
        private void setOnClickListener(View.OnClickListener listener){
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener);
        }

    }

    /**
     * Holder for the title-only layout. It keeps the root view so that the whole row can take the
     * click.
     */
    public static class NoDisclosureViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final View rootView;

        private NoDisclosureViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.cell_text_nodisclosure_text_view);
        }

        private TextView getTitle() {
            return titleView;
        }

        private void setOnClickListener(View.OnClickListener listener){
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener);
        }
    }

}
