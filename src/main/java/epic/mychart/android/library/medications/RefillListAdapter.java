package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.MessageLengthFilter2;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;

/**
 * Items must be MedicationForRefill objects, since getView casts each one unchecked.
 */
public class RefillListAdapter extends ArrayAdapter
{
    private final ArrayList refills;
    private final Context context;

    /**
     * Gets the row view for the medication refill at the given position.
     * @param position The position of the view within the list.
     * @param convertView The row view.
     * @param parent The parent view.
     * @return The view for the medication.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //reuse existing view for this row if it exists. This will reduce the number of calls to inflate XML views, improving performance
        //since we have potentially dozens of rows that each have the same layout.
        RefillViewHolder vh;
        if(convertView == null)
        {
            //If the row isn't already in the cache, inflate a new row object from the XML.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_med_refill_row, parent, false);

            //set up a row object with references to all of the row's components
            vh = new RefillViewHolder();
            vh.titleText = convertView.findViewById(R.id.medicationrefillrow_text);
            vh.detailText = convertView.findViewById(R.id.medicationrefillrow_detailedText);
            vh.refillsRemainingText = convertView.findViewById(R.id.medicationrefillrow_refillsRemaining);
            vh.selectCheckBox = convertView.findViewById(R.id.medicationrefillrow_selectCheckBox);
            vh.addCommentButton = convertView.findViewById(R.id.medicationrefillrow_addCommentButton);
            vh.enteredCommentText = convertView.findViewById(R.id.medicationrefillrow_enteredCommentText);

            //save the row object so that we can use it again.
            convertView.setTag(vh);
        }
        else
        {
            //reuse the cached row object so we don't have to run findViewById again.
            vh = (RefillViewHolder) convertView.getTag();
        }

        //set the color of the branded text link
        vh.addCommentButton.setTextColor(ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));

        //fill the row's components with data from the appropriate content, then return the row
        final MedicationForRefill refill = (MedicationForRefill)refills.get(position);

        // The cached holder is reused across positions, so every field below is set on both
        // branches to clear values left by the previous row.
        vh.titleText.setText(refill.getProductName(getContext()));

        if (!StringUtils.isNullOrWhiteSpace(refill.getCommonName()))
        {
            vh.detailText.setVisibility(View.VISIBLE);
            vh.detailText.setText(refill.getCommonName());
        }
        else
        {
            vh.detailText.setVisibility(View.GONE);
        }

        if (!StringUtils.isNullOrWhiteSpace(refill.getRefillText()))
        {
            vh.refillsRemainingText.setVisibility(View.VISIBLE);
            vh.refillsRemainingText.setText(refill.getRefillText());
        }
        else
        {
            vh.refillsRemainingText.setVisibility(View.GONE);
        }

        vh.selectCheckBox.setChecked(refill.isSelected());

        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.MED_LEVEL_COMMENTS))
        {
            // Open the comment popup for the clicked medication, allowing it to be modified.
            final RefillViewHolder capturedHolder = vh;
            // Reattached on every bind so the click acts on the refill now shown in this recycled
            // row, not the one it was first created for.
            vh.addCommentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    RefillListAdapter.this.openCommentPopup(capturedHolder, refill);
                }
            });

            // Update 'add comment' button's text/visibility.
            if (refill.isSelected())
            {
                vh.addCommentButton.setVisibility(View.VISIBLE);
                if (!TextUtil.isEmpty(refill.getRefillNote()))
                {
                    vh.addCommentButton.setText(getContext().getString(R.string.wp_medicationrefill_editCommentButtonLabel));
                    vh.enteredCommentText.setText(getContext().getString(R.string.wp_medicationrefill_commentText, refill.getRefillNote()));
                    vh.enteredCommentText.setVisibility(View.VISIBLE);
                }
                else
                {
                    vh.addCommentButton.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
                    vh.enteredCommentText.setVisibility(View.GONE);
                }
            }
            else
            {
                vh.addCommentButton.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
                vh.enteredCommentText.setVisibility(View.GONE);
                vh.addCommentButton.setVisibility(View.GONE);
            }

        }
        else
        {
            // With the feature off, both comment views stay hidden whatever the refill holds.
            vh.enteredCommentText.setVisibility(View.GONE);
            vh.addCommentButton.setVisibility(View.GONE);
        }

        // The tag is rewritten on each bind so it always matches the current position of a
        // recycled row.
        vh.addCommentButton.setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * The holder is captured at bind time. If the row is recycled while the dialog is open, saving
     * updates whichever refill that row now shows.
     */
    private void openCommentPopup(final RefillViewHolder vh, final MedicationForRefill refill)
    {
        // Create a custom layout for the dialog. Add an EditText to the custom layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // There is no parent here, because the dialog supplies its own container.
        View dialogLayout = inflater.inflate(R.layout.wp_med_refill_comment_popup, null);

        final EditText commentEditText = dialogLayout.findViewById(R.id.medicationrefill_commententry);

        // Add input filters.
        commentEditText.setFilters(new InputFilter[]
                {
                        new CharacterSetInputFilter(this.context),
                        new MessageLengthFilter2(this.context, 500, this.context.getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500)))
                });

        // Set up the dialog. Build the basic view, with title and text entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.wp_medicationrefill_addCommentPopupTitle, refill.getProductName(this.context)))
                .setView(dialogLayout)
                .setPositiveButton(R.string.wp_medicationrefill_addCommentPopupAcceptButtonLabel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User taps the accept button. Save comment and update the UI.
                        RefillListAdapter.this.saveComment(vh, refill, commentEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.wp_medicationrefill_addCommentPopupDismissButtonLabel, null);

        // Show the dialog.
        AlertDialog dialog = builder.create();
        // The existing note is filled in after show(), and focus and the keyboard are requested
        // after it too, so the field is already attached.
        dialog.show();

        if(!TextUtil.isEmpty(refill.getRefillNote()))
        {
            commentEditText.setText(refill.getRefillNote());
        }

        // Raise keyboard.
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)(this.context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Saves the comment update and updates the UI. If the comment text is empty, remove existing comments.
     * @param enteredCommentText    The entered comment
     */
    private void saveComment(RefillViewHolder vh, MedicationForRefill refill, String enteredCommentText)
    {
        // Null refill leaves both model and views untouched.
        if (refill != null)
        {
            // Blank or whitespace-only input clears the note to "", so no whitespace-only comment
            // is ever stored.
            if (!StringUtils.isNullOrWhiteSpace(enteredCommentText))
            {
                refill.setRefillNote(enteredCommentText);
                vh.addCommentButton.setText(R.string.wp_medicationrefill_editCommentButtonLabel);
                vh.enteredCommentText.setText(this.context.getString(R.string.wp_medicationrefill_commentText, refill.getRefillNote()));
                vh.enteredCommentText.setVisibility(View.VISIBLE);
            }
            else
            {
                refill.setRefillNote("");
                vh.addCommentButton.setText(R.string.wp_medicationrefill_addCommentButtonLabel);
                vh.enteredCommentText.setVisibility(View.GONE);
                vh.enteredCommentText.setText("");
            }
        }
    }

    public RefillListAdapter(Context context, int viewId, ArrayList objects)
    {
        super(context, viewId, objects);
        //save references for future use.
        refills = objects;
        this.context = context;
    }

    public static class RefillViewHolder
    {
        TextView titleText;
        TextView detailText;
        TextView refillsRemainingText;
        CheckBox selectCheckBox;
        TextView addCommentButton;
        TextView enteredCommentText;
    }
}
