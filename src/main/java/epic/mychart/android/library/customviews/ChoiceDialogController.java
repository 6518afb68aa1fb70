package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

import java.util.List;

/** Class used to control the behavior of a choice view with a dialog */
public class ChoiceDialogController {
    private TextView textView;
    protected List items;
    private View.OnClickListener clickListener;
    /**
     * Tracked apart from selectedIndex so a subclass may preset selectedIndex for the dialog
     * without counting as a user selection.
     */
    private boolean hasSelection = false;
    protected int selectedIndex = -1;
    protected final int titleResId;
    protected AlertDialog dialog = null;

    /**
     * Sets the text view for this controller; this is the view that it uses to display and capture
     * press events
     * @param textView The text view to set
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Returns the index of the selected item, or -1 if no item is selected
     * @return The index of the selected item, or -1 if no item is selected
     */
    public int getSelectedIndex() {
        return !hasSelection ? -1 : selectedIndex;
    }

    /**
     * Gets the text view for this controller
     * @return The text view for this controller
     */
    public TextView getTextView() {
        return textView;
    }

    public void setItems(List items) {
        this.items = items;
        dialog = null;
    }

    /**
     * Selects the specified index, and does nothing if the index is outside the valid index range
     * @param index The index to select
     */
    public void select(int index) {
        // Out of range indices, including -1, are ignored, leaving the text and selection as they
        // were.
        if (index >= 0 && index < getItemCount()) {
            selectedIndex = index;
            hasSelection = true;
            textView.setText(getItemText(index));
            textView.setContentDescription(getItemText(index));
            // The listener runs on every valid selection, including the same index chosen again.
            if (clickListener != null) {
                clickListener.onClick(textView);
            }
        }
    }

    /**
     * Returns the text representation of the item at the specified index
     * @param index The index to mine
     * @return The text representation of the item at the specified index
     */
    public String getItemText(int index) {
        // Items are shown by their toString, matching how the dialog's adapter displays them.
        return items.get(index).toString();
    }

    /**
     * Gets the number of items this controller holds
     * @return The number of items this controller holds
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets a click listener to execute when one of the items is selected
     * @param listener The listener to set
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Returns whether the dialog (if it exists) is currently being shown
     * @return Whether the dialog (if it exists) is currently being shown
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the dialog, creating and configuring it on first use
     * @param activity The activity that owns the dialog
     * @param view The view requesting the dialog
     */
    public void show(Activity activity, View view) {
        // The dialog is built once and reused until setItems supplies a new list, which rebuilds it
        // on the next show.
        if (dialog == null) {
            final ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.wp_single_choice_list_item, items);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(titleResId));
            // The dialog's initial checked row comes from selectedIndex; -1 checks none.
            builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    select(item);
                    dialog.dismiss();

                }
            });

            dialog = builder.create();
            dialog.setOwnerActivity(activity);
        }
        dialog.show();
    }

    /**
     * Constructor
     * @param textView The view of this controller that will function as the interactable choice
     * @param titleResId The title resource identifier for the dialog associated with this controller
     */
    public ChoiceDialogController(TextView textView, int titleResId) {
        this.titleResId = titleResId;
        setTextView(textView);
    }
}
