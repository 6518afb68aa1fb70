/*
 * Lists RequestAuthenticationCell items and, for cells of type NOT_LOGGED_IN, shows a cell with a
 * sign-up card and a sign-in card. getItemViewType sends those cells to VIEW_TYPE_NOT_SIGNED_IN
 * and leaves every other cell to the base adapter's loading or empty-list choice, and
 * onCreateViewHolder and onBindViewHolder follow the same split. A tap on either card reaches the
 * shared ItemClickListener with SIGN_UP or SIGN_IN in place of a position, so the listener learns
 * which action was chosen.
 */
package edu.alrizo.alrizo.adapter.recycler;

import android.content.Context;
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

import edu.alrizo.alrizo.model.cell.RequestAuthenticationCell;

import java.util.List;

/**
 * Shows a cell that asks the user to sign in or sign up.
 *
 */
public class RequestAuthenticationAdapter extends RecyclerViewAdapter<RequestAuthenticationCell> {

    /**
     * SIGN_IN and SIGN_UP arrive as the int argument of ItemClickListener.onClick, so a listener
     * for this adapter must read that argument as an action code, not as a list index.
     */
    public static final int SIGN_IN = 0;
    public static final int SIGN_UP = 1;
    /**
     * Set to 100 so it stays apart from the base VIEW_TYPE_LOADING (0) and VIEW_TYPE_EMPTY_LIST
     * (1), which are still created by the superclass.
     */
    public static final int VIEW_TYPE_NOT_SIGNED_IN = 100;


    /**
     * The base constructor copies items into a new ArrayList, so later changes to the caller's
     * list do not reach this adapter.
     */
    public RequestAuthenticationAdapter(final Context context, final List<RequestAuthenticationCell> items, final ItemClickListener itemClickListener) {
        super(context, items, itemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        RequestAuthenticationCell cell = getItem(position);

        // Example: with data loaded, a NOT_LOGGED_IN cell yields 100 and any other cell yields 1
        // from the base class; while dataLoaded is false, other cells yield 0.
        switch (cell.getCellType()) {
            case NOT_LOGGED_IN:
                return VIEW_TYPE_NOT_SIGNED_IN;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * The view argument is not used; only the model and the fixed SIGN_UP code go to the listener.
     */
    public final void onSignUpClicked(final RequestAuthenticationCell model, final View view) {
        getItemClickListener().onClick(model, SIGN_UP);
    }

    public final void onSignInClicked(final RequestAuthenticationCell model, final View view) {
        getItemClickListener().onClick(model, SIGN_IN);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RequestAuthenticationCell model = getItem(position);

        // Checks the holder's own view type, so the cast matches the holder made in
        // onCreateViewHolder. The lambdas capture this position's model, and rebinding a recycled
        // holder replaces both listeners.
        if (holder.getItemViewType() == VIEW_TYPE_NOT_SIGNED_IN) {
            NotSignedInViewHolder notSignedInViewHolder = (NotSignedInViewHolder)holder;

            InstrumentationCallbacks.setOnClickListenerCalled(notSignedInViewHolder.signUpCardOf(), view -> onSignUpClicked(model, view));
            InstrumentationCallbacks.setOnClickListenerCalled(notSignedInViewHolder.signInCardOf(), view -> onSignInClicked(model, view));
        }

        // Runs after the click wiring; the base method only touches the holder when data is loaded
        // and dataFound is false, and then it treats the holder as an EmptyListCellViewHolder.
        super.onBindViewHolder(holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Other types go to the base class, which chooses the loading or empty-list cell from
        // dataLoaded and dataFound rather than from viewType.
        switch(viewType){
            case VIEW_TYPE_NOT_SIGNED_IN:
                View notSignedInView = inflater.inflate(R.layout.cell_favorites_not_signed_in, parent, false);
                viewHolder = new NotSignedInViewHolder(notSignedInView);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }


    /**
     * Looks up the views of the cell_favorites_not_signed_in layout once, when the holder is
     * created; onBindViewHolder attaches click listeners only to the two card views.
     */
    public static class NotSignedInViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleTextView;
        public final TextView subtitleTextView;
        public final CardView signUpCardView;
        public final CardView signInCardView;
        public final TextView signUpTextView;
        public final TextView signInTextView;
        public final ConstraintLayout constraintLayout;

        public NotSignedInViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;

            titleTextView = itemView.findViewById(R.id.cell_favorites_not_signed_in_title);
            subtitleTextView = itemView.findViewById(R.id.cell_favorites_not_signed_in_subtitle);
            signUpCardView = itemView.findViewById(R.id.cell_favorites_not_signed_in_sign_up_card_view);
            signInCardView = itemView.findViewById(R.id.cell_favorites_not_signed_in_sign_in_card_view);
            signUpTextView = itemView.findViewById(R.id.cell_favorites_not_signed_in_sign_up_text_view);
            signInTextView = itemView.findViewById(R.id.cell_favorites_not_signed_in_sign_in_text_view);
            constraintLayout = itemView.findViewById(R.id.cell_favorites_not_signed_in_layout);
        }

        private ConstraintLayout getConstraintLayout() {
            return constraintLayout;
        }

        private View getItemView() {
            return rootView;
        }

        private TextView getTitle() {
            return titleTextView;
        }

        public final CardView signInCardOf() {
            return signInCardView;
        }

        public final TextView signInTextOf() {
            return signInTextView;
        }

        public final CardView signUpCardOf() {
            return signUpCardView;
        }

        public final TextView signUpTextOf() {
            return signUpTextView;
        }

        public final TextView getSubtitleTextView() {
            return subtitleTextView;
        }

        private void setOnClickListener(View.OnClickListener onClickListener) {
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, onClickListener);
        }
    }
}
