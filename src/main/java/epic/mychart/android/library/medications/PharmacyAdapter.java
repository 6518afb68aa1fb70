package epic.mychart.android.library.medications;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

import java.util.ArrayList;

//An ArrayAdapter subclass that decorates the provided ArrayList of Pharmacy objects for use in a ListView.
public class PharmacyAdapter extends ArrayAdapter
{
    /**
     * Only one free text field is kept, taken from the first view built for it. reset() must be
     * called whenever that view is discarded.
     */
    private EditText freeTextField;
    /**
     * Set only by the Done/Enter action and cleared by reset(). commitFreeText does nothing unless
     * it is set.
     */
    private boolean freeTextCommitted;
    private final Context context;
    private final ArrayList pharmacies;
    /**
     * -1 means no pharmacy is selected, for example after free text was entered.
     */
    private int selectedIndex;
    private boolean showFreeText;

    /**
     * Gets either a custom view for a location at the specified position of the list, or the view's text box.
     * @param position The position of the view within the list.
     * @param convertView The row view.
     * @param parent The parent view.
     * @return The view for the location.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // View type 1 is the extra row at index pharmacies.size(), which exists only when
        // showFreeText is set.
        switch(getItemViewType(position))
        {
            //This is a pharmacy view.
            case 0:
                return getPharmacyView(position, convertView, parent);
            case 1: //This is the free text view.
                return getFreeTextView(convertView, parent);
            default: //Unknown view type- return the view unchanged.
                return convertView;
        }
    }

    /**
     * Gets the free text field view
     * @param convertView A reusable view.
     * @param parent The parent ViewGroup
     * @return The free text field view
     */
    private View getFreeTextView(View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            //This view does not yet exist, create it
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_med_pharmacy_free_text_row, parent, false);
        }
        // Listener and filters are attached once. A reused convertView other than the cached field
        // will not get them.
        if(freeTextField == null) {
            freeTextField = (EditText) convertView;
            freeTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    //Check if the done key was pressed.
                    //Keypresses on the 'done' key may be registered as ENTER presses, so we check for both.
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        PharmacyAdapter.this.freeTextCommitted = true;

                        String text = v.getText().toString();
                        if(text.length() > 0)
                        {
                            //The user has entered a free text pharmacy.
                            //Clear the pharmacies selection, then populate the free text field to show the selection.
                            PharmacyAdapter.this.clearSelection();
                            // Rebinds the rows so every radio button clears. The text is then set
                            // again to show the entry as the selection.
                            PharmacyAdapter.this.notifyDataSetChanged();
                            PharmacyAdapter.this.freeTextField.setText(text);
                        }
                    }
                    // Returning false lets the default editor action run, such as hiding the
                    // keyboard.
                    return false;
                }
            });
            freeTextField.setFilters(new InputFilter[] { new CharacterSetInputFilter(context) });
        }

        return convertView;
    }

    /**
     * Assigns a new selected position
     * @param position The position being set as selected
     */
    public void setSelectedIndex(int position)
    {
        selectedIndex = position;
        // Choosing a listed pharmacy always discards any typed entry, so only one selection stays
        // active.
        clearFreeText();
    }

    /**
     * Clears the value of the free text field.
     * Note: The free text field may not have been instantiated- if this is the case, do nothing.
     */
    public void clearFreeText()
    {
        if(freeTextField != null)
            freeTextField.getText().clear();
    }

    /**
     * Commits this adapter's free text field value, if applicable.
     * If the value is set, selects the free text field and then clears the rest of the selection positions
     */
    public void commitFreeText()
    {
        // With no field or no commit, the flag is cleared so a later commit needs a fresh Done
        // press.
        if(freeTextField == null || !freeTextCommitted)
        {
            freeTextCommitted = false;
            return;
        }

        String entry = freeTextField.getText().toString();
        // Empty text leaves the current list selection as it is.
        if(entry.length() > 0)
        {
            //Something was entered in the free text field- select it and use the entered pharmacy.
            clearSelection();
            freeTextField.setText(entry);
        }
    }

    /**
     * Clears the previous selection
     */
    public void clearSelection()
    {
        selectedIndex = -1;
    }

    /**
     * Resets the free text view
     */
    public void reset()
    {
        freeTextField = null;
        freeTextCommitted = false;
    }

    /**
     * Gets a Pharmacy object built from the free text field's entry.
     * If the free text field is empty, we will return null.
     * @return The Pharmacy object.
     */
    public Pharmacy getFreeTextPharmacy()
    {
        // Whitespace-only entry counts as no pharmacy, matching hasFreeText.
        if(freeTextField == null || StringUtils.isNullOrWhiteSpace(freeTextField.getText()))
            return null;
        else
            return new Pharmacy(freeTextField.getText().toString());
    }

    /**
     * Gets the selected index.
     * @return The index.
     */
    public int getSelectedIndex() { return selectedIndex; }

    public boolean hasFreeText() { return freeTextField != null && !StringUtils.isNullOrWhiteSpace(freeTextField.getText()); }

    private View getPharmacyView(int position, View convertView, ViewGroup parent)
    {
        //reuse existing view for this row if it exists. This will reduce the number of calls to inflate XML views, improving performance
        //since we have potentially dozens of rows that each have the same layout.
        PharmacyViewHolder vh;
        if(convertView == null)
        {
            //If the row isn't already in the cache, inflate a new row object from the XML.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_med_pharmacy_row, parent, false);

            //set up a row object with references to all of the row's components
            vh = new PharmacyViewHolder();
            vh.nameText = convertView.findViewById(R.id.medicationpharmacyrow_text);
            vh.detailText = convertView.findViewById(R.id.medicationpharmacyrow_detailedText);
            vh.hoursText = convertView.findViewById(R.id.medicationpharmacyrow_hours);
            vh.selectRadioButton = convertView.findViewById(R.id.medicationpharmacyrow_selectRadioButton);

            //save the row object so that we can use it again.
            convertView.setTag(vh);
        }
        else
        {
            //reuse the cached row object so we don't have to run findViewById again.
            vh = (PharmacyViewHolder) convertView.getTag();
        }

        //fill the row's components with data from the appropriate content, then return the row
        final Pharmacy pharmacy = (Pharmacy) pharmacies.get(position);
        vh.nameText.setText(pharmacy.getName());

        String pharmacyHours = pharmacy.getHours();
        String pharmacyDetail = pharmacy.getDetail();

        //Do we have an hours string?
        if (StringUtils.isNullOrWhiteSpace(pharmacyHours))
        {
            //Assign a 'no hours' string
            pharmacyHours = context.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }
        // User pharmacies show a fixed label in place of the detail text and always hide the
        // hours. Other pharmacies show hours, with a placeholder when none are given.
        if(!pharmacy.isUserPharmacy())
        {
            //This is not a user pharmacy- we will show details instead.
            // Check that pharmacy detail is available.
            if (!StringUtils.isNullOrWhiteSpace(pharmacyDetail))
            {
                vh.detailText.setVisibility(View.VISIBLE);
                vh.detailText.setText(pharmacyDetail);
            }
            else
            {
                vh.detailText.setVisibility(View.GONE);
            }
            vh.hoursText.setVisibility(View.VISIBLE);
            vh.hoursText.setText(pharmacyHours);
        }
        else
        {
            //This is a user pharmacy. User pharmacies do not show detail information.
            vh.detailText.setText(R.string.wp_medicationrefill_userPharmacy);
            vh.detailText.setVisibility(View.VISIBLE);
            //User pharmacies also do not show hours.
            vh.hoursText.setVisibility(View.GONE);
        }
        // Free text selection sets this to -1, so no radio button matches.
        vh.selectRadioButton.setChecked(position == selectedIndex);

        return convertView;
    }

    public PharmacyAdapter(Context context, int viewId, ArrayList objects, int selectedIndex, boolean showFreeText)
    {
        super(context, viewId, objects);
        //save references for future use.
        this.context = context;
        pharmacies = objects;
        this.selectedIndex = selectedIndex;
        this.showFreeText = showFreeText;
    }

    @Override
    public int getItemViewType(int position)
    {
        //Are we getting a free text field in this position?
        if(position == pharmacies.size())
            return 1;

        //If it's not the free text index, it should be a pharmacy object.
        return 0;
    }

    @Override
    public int getCount()
    {
        return showFreeText ? pharmacies.size() + 1 : pharmacies.size();
    }

    @Override
    public int getViewTypeCount()
    {
        // Must be at least the number of types getItemViewType can return while showFreeText is
        // set.
        return showFreeText ? 2 : 1;
    }

    public static class PharmacyViewHolder
    {
        TextView nameText;
        TextView detailText;
        TextView hoursText;
        RadioButton selectRadioButton;
    }
}
