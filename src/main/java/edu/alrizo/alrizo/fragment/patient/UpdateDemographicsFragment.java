/*
 * Shows an editable form for one section of a patient's demographics record and sends the whole
 * record back to the server once the section passes validation. populateFields turns each item of
 * the section into a read-only category cell, a three-line text cell or a one-line text cell.
 * ItemTextWatcher writes every edit straight into the shared section object through setItemValue.
 * Category cells instead open DemographicsCategoriesActivity, whose result replaces the item and
 * rebuilds the form. On submit, validateFields checks zip, phone and email items, and
 * submitDemographics copies the section into demographics and sends an UpdateDemographicsRequest;
 * a successful reply hands demographics back to the calling activity and closes it.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.patient.DemographicsCategoriesActivity;
import edu.alrizo.alrizo.control.PhoneNumberFormattingTextWatcher;
import edu.alrizo.alrizo.control.ZipCodeFormattingTextWatcher;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.patient.IdNameStringString;
import edu.alrizo.alrizo.model.patient.NumberTypeStringString;
import edu.alrizo.alrizo.model.patient.PatientDemographics;
import edu.alrizo.alrizo.model.patient.PatientDemographicsItem;
import edu.alrizo.alrizo.model.patient.PatientDemographicsSection;
import edu.alrizo.alrizo.model.request.patient.UpdateDemographicsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Authenticated patient fragment whose network replies are MobileResponse objects; its section and
 * demographics state arrives through the arguments and is kept across recreation through the saved
 * instance state.
 */
public class UpdateDemographicsFragment extends BaseAuthenticatedPatientFragment<MobileResponse<?>> {

    // Intent Extras
    private static final String INTENT_EXTRA_SELECTED_SECTION = "SELECTED_SECTION";
    /**
     * Holds the whole PatientDemographics in the arguments, the saved state and the result intent,
     * but a single PatientDemographicsItem when talking to DemographicsCategoriesActivity.
     */
    private static final String INTENT_EXTRA_ITEM = "ITEM";

    // Request Codes
    private static final int REQUEST_CODE_DEMOGRAPHICS_ITEM = 18;


    // Layouts
    public LinearLayout scrollLayout;


    /**
     * Whole demographics record; it changes only at submit time, when the edited section replaces
     * the section of the same type, and it is what the result intent hands back.
     */
    public PatientDemographics demographics;
    /**
     * Section being edited; setItemValue and onActivityResult change its items in place, so it is
     * the single source for the values the form shows, validates and submits.
     */
    public PatientDemographicsSection section;
    public boolean isSubmitted;
    public boolean isModified = false;

    //region Life-Cycle Members

    @Override
    public void loadData() {
        // populateFields needs scrollLayout, which is set in onCreateView, and an inflater from
        // the activity, so nothing is built before the view exists or while the fragment is
        // detached.
        if (scrollLayout != null && this.getActivity() != null) {
            populateFields(LayoutInflater.from(getActivity()));
        }
    }

    //endregion

    //region Analytics Methods

    @Override
    public String getAnalyticsPage() {
        return "edit demographics";
    }


    @Override
    public String getAnalyticsScreenName() {
        // The screen name comes from a string resource through getTrackingString, while the page
        // name above is a fixed string.
        return getTrackingString(R.string.screen_name_patient_update_demographics);
    }

    @Override
    public void logAnalyticsPageView() {
        // The page view is logged with one extra analytics key-value pair instead of none.
        ArrayList<AnalyticsKeyValueIntString> opt4Val = new ArrayList<>();
        opt4Val.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(opt4Val);
    }

    //endregion

    //region Lifecycle Methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority: this runs after onCreate, so a section edited before
        // recreation replaces the copy read from the arguments.
        if (savedInstanceState != null) {
            // restore section
            section = savedInstanceState.getParcelable(INTENT_EXTRA_SELECTED_SECTION);

            demographics = savedInstanceState.getParcelable(INTENT_EXTRA_ITEM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the category picker are handled here; any other request code goes to
        // the base class.
        switch (requestCode) {
            case REQUEST_CODE_DEMOGRAPHICS_ITEM:

                // Cancelled results and results without extras leave the section unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    final Bundle extras = data != null ? data.getExtras() : null;

                    if (extras == null) {
                        break;
                    }

                    // retrieve section extra containing the bundle with demographic item object
                    if (extras.containsKey(INTENT_EXTRA_ITEM) && section != null && section.getItems() != null) {
                        // retrieve demographics item object from the extra and update current selected section
                        final PatientDemographicsItem item = extras.getParcelable(INTENT_EXTRA_ITEM);
                        if (item != null) {
                            for (int i = 0; i < section.getItems().size(); i++) {
                                // The returned item replaces the first item of the same type.
                                // Typed values already live in section, so rebuilding the form
                                // keeps them.
                                if (section.getItems().get(i).getType() == item.getType()) {
                                    section.getItems().set(i, item);

                                    // refresh screen with the updated item
                                    isDataLoaded = false;
                                    // Clearing isDataLoaded first marks the form as stale;
                                    // loadData then clears scrollLayout and rebuilds every cell
                                    // from section, so the picked value appears in its category
                                    // cell.
                                    loadData();
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks.
        setHasOptionsMenu(true);

        // retrieve section and demographics from the arguments
        final Bundle args = getArguments();
        // The arguments use the same two keys as the saved state. Without arguments both fields
        // stay null and populateFields builds nothing.
        if (args != null) {
            // retrieve section from extra
            section = args.getParcelable(INTENT_EXTRA_SELECTED_SECTION);
            demographics = args.getParcelable(INTENT_EXTRA_ITEM);
        }

        // unflag data found and data loaded
        isDataFound = false;
        isDataLoaded = false;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // create view
        View view = inflater.inflate(R.layout.fragment_patient_update_demographics, container, false);

        // populateFields empties and refills this container; its child 0 is the information cell,
        // so child n + 1 is the cell for item n.
        scrollLayout = view.findViewById(R.id.fragment_patient_update_demographics_scroll_linear_layout);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());

        // The view's context must be an AppCompatActivity for this cast and the toolbar setup to
        // work; any other context throws a ClassCastException here.
        AppCompatActivity appCompatActivity = (AppCompatActivity) view.getContext();
        appCompatActivity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null right after setSupportActionBar, and this turns on the
        // up arrow in the toolbar.
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onRequestFailure(MobileResponse requestObject) {
        // Shows a generic error dialog; the screen stays open with the edited values, so the user
        // can submit again.
        showDialog(getStringResource(R.string.were_sorry), getStringResource(R.string.fragment_patient_update_demographics_error_message));
    }

    @Override
    public void onRequestSuccess(MobileResponse requestObject) {
        super.onRequestSuccess(requestObject);

        // The toast, the result and finish all need the host activity, so a reply that arrives
        // after the fragment is detached only runs the base handling.
        if (getActivity() == null) {
            return;
        }

        // notify user via toast notification that demographics were updated
        Toast t = Toast.makeText(getActivity().getApplicationContext(), getStringResource(R.string.fragment_patient_update_demographics_success_toast_message), Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();

        // return the updated demographics to the calling activity
        final Intent intent = new Intent();
        // demographics already holds the submitted section, so the caller receives the updated
        // record under the ITEM key; a null record still sends an empty intent marked RESULT_OK.
        if (demographics != null) {
            intent.putExtra(INTENT_EXTRA_ITEM, demographics);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);

        // close activity
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Each object is saved only when non-null. The edited section is saved as it stands, so
        // pending edits survive recreation.
        super.onSaveInstanceState(outState);
        if (section != null) {
            outState.putParcelable(INTENT_EXTRA_SELECTED_SECTION, section);
        }
        if (demographics != null) {
            outState.putParcelable(INTENT_EXTRA_ITEM, demographics);
        }
    }

    //endregion

    private String getTitle() {
        // Picks the toolbar title from the section type; a null section, or a type other than the
        // three listed, gives an empty title.
        if (section != null) {
            switch (section.getSectionType()) {
                case ADDRESS:
                    return getStringResource(R.string.fragment_patient_demographics_section_header_address);
                case CONTACT_INFO:
                    return getStringResource(R.string.fragment_patient_demographics_section_header_contact_information);
                case OTHER:
                    return getStringResource(R.string.fragment_patient_demographics_section_header_other_demographics);
            }
        }
        return "";
    }


    /**
     * Click handler for category cells; the clicked view is not used.
     */
    public final void onCategoryClicked(PatientDemographicsItem item, View v) {
        openCategory(item);
    }

    public final void openCategory(PatientDemographicsItem item) {
        // Starts the picker with the item under the ITEM key and REQUEST_CODE_DEMOGRAPHICS_ITEM,
        // which onActivityResult uses to route the answer back. A null item opens nothing.
        if (item != null) {
            final Intent i = new Intent(getActivity(), DemographicsCategoriesActivity.class);
            final Bundle args = new Bundle();
            args.putParcelable(INTENT_EXTRA_ITEM, item);
            i.putExtras(args);
            startActivityForResult(i, REQUEST_CODE_DEMOGRAPHICS_ITEM);
        }
    }


    /**
     * Builds a cell's text from whichever field the item type uses: a single id-name pair, a list
     * of them, a list of strings or a phone number. Missing values and unlisted types fall back to
     * an empty string.
     */
    private String getItemDisplayText(PatientDemographicsItem item) {
        if (item != null) {
            switch (item.getType()) {
                case STATE:
                case COUNTY:
                case COUNTRY:
                case ETHNICITY:
                case LANGUAGE:
                    if (item.getIdNameStringString() != null) {
                        return item.getIdNameStringString().getName();
                    }
                    break;

                case RACE:
                    // Each name gets a ", " prefix, then the first prefix is removed, so names A
                    // and B give ", A, B" and then "A, B".
                    if (item.getIdNameStringStrings() != null && item.getIdNameStringStrings().size() > 0) {
                        StringBuilder text = new StringBuilder();
                        for (IdNameStringString type : item.getIdNameStringStrings()) {
                            text.append(", ").append(type.getName());
                        }
                        return text.toString().replaceFirst(", ", "");
                    }
                    break;

                case STREET_ADDRESS:
                case CITY:
                case ZIP_CODE:

                case EMAIL:
                case VERIFY_EMAIL:
                    // Values are joined one per line; setItemValue reverses this for
                    // STREET_ADDRESS by splitting on newlines.
                    if (item.getValues() != null && item.getValues().size() > 0) {
                        return TextUtils.join("\n", item.getValues());
                    }
                    break;

                case WORK_PHONE_EXTENSION:
                    if (item.getNumberTypeStringString() != null) {
                        return item.getNumberTypeStringString().getNumber();
                    }
                    break;

                case HOME_PHONE:
                case MOBILE_PHONE:
                    if (item.getNumberTypeStringString() != null) {
                        return item.getNumberTypeStringString().getNumber();
                    }
                    break;

                case WORK_PHONE:
                    if (item.getNumberTypeStringString() != null) {
                        // Only a leading 3-3-4 digit number is shown, which hides any extension
                        // kept on the stored value: "123-456-7890 x45" displays as "123-456-7890",
                        // and a number in any other form is shown whole.
                        Pattern pattern = Pattern.compile("^\\d{3}-\\d{3}-\\d{4}");
                        Matcher matcher = pattern.matcher(item.getNumberTypeStringString().getNumber().toLowerCase());

                        if (matcher.find()) {
                            return matcher.group();
                        }

                        return item.getNumberTypeStringString().getNumber();
                    }
                    break;


            }
        }

        return "";
    }


    /**
     * Updates the matching item of the current section with the new value
     *
     * @param item  : updated item
     * @param value : New value
     */
    public final void setItemValue(PatientDemographicsItem item, String value) {
        // Every item in the section with the same type as item gets the value, in a form that
        // depends on the type. Unlisted types such as STATE are left unchanged, because their
        // values come from the picker.
        if (section != null && section.getItems() != null && item != null) {
            for (int i = 0; i < section.getItems().size(); i++) {
                if (section.getItems().get(i).getType() == item.getType()) {
                    switch (item.getType()) {
                        case STREET_ADDRESS:
                            // Each line of the multi-line text becomes one value, so "line
                            // one\nline two" is stored as two values.
                            String[] lines = value.split("\n");
                            section.getItems().get(i).setValues(Arrays.asList(lines));
                            break;
                        case CITY:
                        case ZIP_CODE:
                        case EMAIL:
                        case VERIFY_EMAIL:
                            // Single-value types are stored as a one-element list, which
                            // validateFields reads back with get(0).
                            section.getItems().get(i).setValues(Collections.singletonList(value));
                            break;

                        case WORK_PHONE_EXTENSION:
                            // The extension keeps its own number object and is also written into
                            // the first WORK_PHONE item that has a number, as an "x" suffix.
                            section.getItems().get(i).setNumberTypeStringString(new NumberTypeStringString(value, "work"));
                            for (int j = 0; j < section.getItems().size(); j++) {
                                if (section.getItems().get(j).getType() == PatientDemographics.PatientDemographicsItemType.WORK_PHONE) {
                                    if (section.getItems().get(j).getNumberTypeStringString() != null && section.getItems().get(j).getNumberTypeStringString().getNumber() != null) {
                                        Pattern p = Pattern.compile("x\\d+");
                                        Matcher m = p.matcher(section.getItems().get(j).getNumberTypeStringString().getNumber().toLowerCase());

                                        // Example with the stored work number "123-456-7890 x12":
                                        // the value "345" gives "123-456-7890 x345", and an empty
                                        // value strips the suffix and trims to "123-456-7890". A
                                        // number without a suffix gets " x345" appended, and stays
                                        // as it is when the value is empty.
                                        if (m.find()) {
                                            if (value.isEmpty()) {
                                                section.getItems().get(j).getNumberTypeStringString().setNumber(section.getItems().get(j).getNumberTypeStringString().getNumber().replaceFirst("x\\d+", "").trim());
                                            } else {
                                                section.getItems().get(j).getNumberTypeStringString().setNumber(section.getItems().get(j).getNumberTypeStringString().getNumber().replaceFirst("x\\d+", String.format("x%s", value)));
                                            }
                                        } else {
                                            if (!value.isEmpty()) {
                                                section.getItems().get(j).getNumberTypeStringString().setNumber(section.getItems().get(j).getNumberTypeStringString().getNumber().concat(String.format(" x%s", value)));
                                            }
                                        }
                                        // Only the first WORK_PHONE item with a number is
                                        // rewritten.
                                        break;
                                    }
                                }
                            }
                            break;

                        case HOME_PHONE:
                            // The type label stored with each number follows the item type: home,
                            // work or cell.
                            section.getItems().get(i).setNumberTypeStringString(new NumberTypeStringString(value, "home"));
                            break;

                        case WORK_PHONE:
                            // The displayed text omits the extension suffix, so it is carried over
                            // from the stored number to a number in that displayed form.
                            String suffix = "";
                            NumberTypeStringString oldNumber = section.getItems().get(i).getNumberTypeStringString();
                            // Example: with the stored number "123-456-7890 x12" and the typed
                            // value "123-456-7890", the suffix " x12" is kept. A value that is not
                            // yet in full 3-3-4 form is stored without a suffix.
                            if (value.matches("\\d{3}-\\d{3}-\\d{4}") && oldNumber != null && oldNumber.getNumber() != null) {
                                Matcher suffixMatcher = Pattern.compile("\\sx\\d+").matcher(oldNumber.getNumber().toLowerCase());
                                if (suffixMatcher.find()) {
                                    suffix = suffixMatcher.group();
                                }
                            }
                            section.getItems().get(i).setNumberTypeStringString(new NumberTypeStringString(value + suffix, "work"));
                            break;

                        case MOBILE_PHONE:
                            section.getItems().get(i).setNumberTypeStringString(new NumberTypeStringString(value, "cell"));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps each editable or pickable type to its hint string resource; unlisted types get an empty
     * hint. The hint is also part of the accessibility text of category cells.
     */
    public final String getItemHint(PatientDemographicsItem item) {
        if (item != null) {
            switch (item.getType()) {
                case STATE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_state);
                case COUNTY:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_county);
                case COUNTRY:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_country);
                case RACE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_race);
                case ETHNICITY:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_ethnicity);
                case LANGUAGE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_language);
                case STREET_ADDRESS:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_street_address);
                case CITY:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_city);
                case ZIP_CODE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_zip_code);

                case WORK_PHONE_EXTENSION:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_work_phone_extension);
                case HOME_PHONE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_home_phone);
                case WORK_PHONE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_work_phone);
                case MOBILE_PHONE:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_mobile_phone);

                case EMAIL:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_email_address);
                case VERIFY_EMAIL:
                    return getStringResource(R.string.fragment_patient_update_demographics_item_hint_text_verify_email_address);
            }
        }
        return "";
    }

    /**
     * Copies each edit of one field into section, so section always matches what is on screen.
     */
    public class ItemTextWatcher implements TextWatcher {
        public final TextInputLayout layout;
        public PatientDemographicsItem item;

        public ItemTextWatcher(PatientDemographicsItem item, TextInputLayout layout) {
            this.layout = layout;
            this.item = item;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any error that showFieldError set is cleared on the next edit of that field.
            layout.setError(null);
            layout.setErrorEnabled(false);
            // Without an item, or an edit text in the layout, the error is still cleared but
            // nothing is stored; a null Editable is stored as an empty string.
            if (item != null) {
                if (layout.getEditText() != null && layout.getEditText().getText() != null) {
                    String text = s != null ? s.toString() : "";
                    setItemValue(item, text);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /********************************
     * INPUT TYPE RELATED METHOD
     ******************************/
    public final void configureInput(PatientDemographicsItem item, TextInputEditText inputEditText, TextInputLayout layout) {
        // Sets the keyboard, line count and length limit for each type and attaches the watchers.
        // Category types match no case, so their disabled fields get no listener. setFilters
        // replaces any filters the layout declared.
        switch (item.getType()) {
            // Street address keeps the input settings of its three-line layout.
            case STREET_ADDRESS:
                inputEditText.addTextChangedListener(new ItemTextWatcher(item, layout));
                break;

            case CITY:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                inputEditText.setMaxLines(1);
                inputEditText.addTextChangedListener(new ItemTextWatcher(item, layout));
                break;

            case ZIP_CODE:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditText.setMaxLines(1);
                // Ten characters fit a nine-digit code with its hyphen, such as "12345-6789".
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                inputEditText.addTextChangedListener(new ItemTextWatcher(item, layout));
                // ItemTextWatcher is registered before the formatting watcher.
                inputEditText.addTextChangedListener(new ZipCodeFormattingTextWatcher(inputEditText));
                break;


            case WORK_PHONE_EXTENSION:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditText.setMaxLines(1);
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                inputEditText.addTextChangedListener(new ItemTextWatcher(item, layout));
                break;


            case HOME_PHONE:
            case WORK_PHONE:
            case MOBILE_PHONE:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditText.setMaxLines(1);
                // Twelve characters fit a 3-3-4 number with two hyphens, so an extension cannot be
                // typed here and comes from WORK_PHONE_EXTENSION instead.
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                inputEditText.addTextChangedListener(new ItemTextWatcher(item, layout));
                inputEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(inputEditText));
                break;

            case EMAIL:
            case VERIFY_EMAIL:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                inputEditText.setMaxLines(1);
                inputEditText.addTextChangedListener(new ItemTextWatcher(item, layout));
                break;


        }
    }

    public final boolean isValidPhone(String phone) {
        // Accepts an empty number, ten digits once hyphens are removed ("123-456-7890" or
        // "1234567890"), or a 3-3-4 number followed by whitespace and an "x" extension, the form
        // setItemValue produces for work numbers.
        return (phone.isEmpty())||(phone.replaceAll("-", "").matches("^\\d{10}$")) || (phone.matches("^\\d{3}-\\d{3}-\\d{4}\\sx\\d+"));
    }

    public final boolean isValidZipCode(String value) {
        // Accepts an empty value, five digits, or nine digits once hyphens are removed, so "12345"
        // and "12345-6789" pass and "1234" fails.
        return value.isEmpty() || value.matches("^\\d{5}$") || value.replaceAll("-", "").matches("^\\d{9}$");
    }

    public final boolean isValidEmail(@NonNull String value) {
        // Unlike phone and zip, an empty email fails, so an EMAIL item must always be filled in.
        return !value.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /************************
     * FIELD POPULATION
     **********************/
    public final void populateFields(LayoutInflater inflater) {
        // Only a section with at least one item is rendered; otherwise the current cells stay as
        // they are.
        if (section != null && section.getItems() != null && section.getItems().size() > 0) {
            // Removing the old cells first keeps one cell per item when the form is rebuilt after
            // a category pick.
            scrollLayout.removeAllViews();

            // add information cell
            View sectionHeaderView = inflater.inflate(R.layout.cell_patient_update_demographics_information, scrollLayout, false);
            // This header occupies child 0, which showFieldError allows for with position + 1.
            scrollLayout.addView(sectionHeaderView);

            for (final PatientDemographicsItem item : section.getItems()) {
                switch (item.getType()) {
                    case STATE:
                    case COUNTY:
                    case COUNTRY:
                    case RACE:
                    case ETHNICITY:
                    case LANGUAGE:
                        View categoryItemView = inflater.inflate(R.layout.cell_patient_update_demographics_category, scrollLayout, false);

                        TextInputEditText text = categoryItemView.findViewById(R.id.cell_patient_update_demographics_category_edit_text);
                        text.setText(getItemDisplayText(item));

                        text.setHint(getItemHint(item));

                        // Category fields are disabled and only show the picked name; the
                        // clickable view in the same cell opens the picker instead.
                        text.setEnabled(false);

                        TextInputLayout layout = categoryItemView.findViewById(R.id.cell_patient_update_demographics_category_text_input_layout);
                        configureInput(item, text, layout);

                        View view = categoryItemView.findViewById(R.id.cell_patient_update_demographics_category_clickable_view);

                        // The accessibility description combines the item's current value and its
                        // hint.
                        view.setContentDescription(getStringResource(R.string.accessibility_update_demographics_button, getItemDisplayText(item), getItemHint(item)));
                        view.setOnClickListener(v -> onCategoryClicked(item, v));

                        scrollLayout.addView(categoryItemView);
                        break;

                    case STREET_ADDRESS:
                        View threeLinesFreeTextItemView = inflater.inflate(R.layout.cell_patient_update_demographics_three_lines_free_text, scrollLayout, false);
                        TextInputEditText text3 = threeLinesFreeTextItemView.findViewById(R.id.cell_patient_update_demographics_three_lines_free_text_edit_text);
                        // The text is set before configureInput attaches the watchers, so filling
                        // the field neither writes back into section nor runs the formatters.
                        text3.setText(getItemDisplayText(item));
                        text3.setHint(getItemHint(item));

                        TextInputLayout layout3 = threeLinesFreeTextItemView.findViewById(R.id.cell_patient_update_demographics_three_lines_free_text_text_input_layout);
                        configureInput(item, text3, layout3);

                        scrollLayout.addView(threeLinesFreeTextItemView);
                        break;

                    case CITY:
                    case ZIP_CODE:
                    case WORK_PHONE_EXTENSION:
                    case HOME_PHONE:
                    case WORK_PHONE:
                    case MOBILE_PHONE:
                    case EMAIL:
                    case VERIFY_EMAIL:
                        View freeTextItemView = inflater.inflate(R.layout.cell_patient_update_demographics_free_text, scrollLayout, false);

                        TextInputEditText text1 = freeTextItemView.findViewById(R.id.cell_patient_update_demographics_free_text_edit_text);
                        text1.setText(getItemDisplayText(item));
                        text1.setHint(getItemHint(item));

                        TextInputLayout layout1 = freeTextItemView.findViewById(R.id.cell_patient_update_demographics_free_text_text_input_layout);
                        configureInput(item, text1, layout1);

                        scrollLayout.addView(freeTextItemView);
                        break;
                }
            }

            // add submit button
            View view = inflater.inflate(R.layout.cell_patient_update_demographics_submit, scrollLayout, false);
            ((CardView) view.findViewById(R.id.cell_patient_update_demographics_submit_action_cardview)).setOnClickListener(UpdateDemographicsFragment.this::onSubmitClicked);
            // The submit cell goes last, after all item cells.
            scrollLayout.addView(view);
            // Validating right after building marks the first invalid field at once; the boolean
            // result is not used here.
            validateFields();
        }
    }

    public final void onSubmitClicked(View v) {
        submitDemographics();
    }

    /**
     * Checks items in list order and stops at the first failure, marking only that field; a null
     * section or item list fails.
     */
    public final boolean validateFields() {
        if (section != null && section.getItems() != null) {
            String email = "";
            for (int i = 0; i < section.getItems().size(); i++) {
                PatientDemographicsItem item = section.getItems().get(i);
                switch (item.getType()) {
                    case ZIP_CODE:
                        // validate zipcode
                        String zipCode = "";
                        // A missing value counts as empty, which isValidZipCode accepts.
                        if (item.getValues() != null && item.getValues().size() > 0) {
                            zipCode = item.getValues().get(0);
                        }

                        if (!isValidZipCode(zipCode)) {
                            showFieldError(i, getStringResource(R.string.fragment_patient_update_demographics_invalid_zip_code));
                            return false;
                        }
                        break;

                    case HOME_PHONE:
                    case WORK_PHONE:
                    case MOBILE_PHONE:
                        String phone = "";
                        if (item.getNumberTypeStringString() != null) {
                            phone = item.getNumberTypeStringString().getNumber();
                        }

                        if (!isValidPhone(phone)) {
                            showFieldError(i, getStringResource(R.string.fragment_patient_update_demographics_invalid_phone_number));
                            return false;
                        }
                        break;

                    case EMAIL:
                        // validate email
                        email = "";
                        if (item.getValues() != null && item.getValues().size() > 0) {
                            email = item.getValues().get(0);
                        }

                        if (!isValidEmail(email)) {
                            showFieldError(i, getStringResource(R.string.fragment_patient_update_demographics_invalid_email_address));
                            return false;
                        }

                    // With no break after the email check, an EMAIL item also runs these checks
                    // against its own value, which always match; the real comparison happens at
                    // the VERIFY_EMAIL item.
                    case VERIFY_EMAIL:

                        String verify = "";
                        if (item.getValues() != null && item.getValues().size() > 0) {
                            verify = item.getValues().get(0);
                        }

                        // A verify field left empty while an email is present gets its own
                        // message, before the mismatch check.
                        if (!email.isEmpty() && item.getValues() != null && verify.isEmpty()) {
                            showFieldError(i, getStringResource(R.string.fragment_patient_update_demographics_verify_email_address_empty));
                            return false;
                        }

                        // The comparison ignores letter case, so addresses that differ only in
                        // capitals pass.
                        if (!email.equalsIgnoreCase(verify)) {
                            showFieldError(i, getStringResource(R.string.fragment_patient_update_demographics_email_addresses_do_not_match));
                            return false;
                        }
                        break;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public final void showFieldError(int position, String error) {
        // Finds the cell for item position by skipping the header at child 0. It looks up the
        // free-text ids, which every zip, phone and email cell validated here uses.
        final TextInputLayout layout = scrollLayout.getChildAt(position + 1).findViewById(R.id.cell_patient_update_demographics_free_text_text_input_layout);
        layout.setError(error);

        // The cursor moves to the end of the text and the field takes focus, so the user can
        // correct it at once.
        TextInputEditText inputEditText = scrollLayout.getChildAt(position + 1).findViewById(R.id.cell_patient_update_demographics_free_text_edit_text);

        // move cursor to the end of the text in input
        inputEditText.setSelection(inputEditText.getText().length());

        // set focus on cursor
        inputEditText.requestFocus();
    }

    public final void submitDemographics() {
        // No request is made when validation fails; the failing field is already marked.
        if (!validateFields()) {
            return;
        }

        // The edited section replaces the section of the same type in demographics, so both the
        // request and the result carry the edits. Without a match, demographics keeps its old
        // sections.
        if (demographics != null && demographics.getSections() != null && section != null) {
            for (int i = 0; i < demographics.getSections().size(); i++) {
                if (demographics.getSections().get(i).getSectionType() == section.getSectionType()) {
                    demographics.getSections().set(i, section);
                    break;
                }
            }
        }

        // The request carries a fixed app identifier, the current session and patient ids, the
        // record's demographics object and the update URL.
        request = new UpdateDemographicsRequest(
                "HealthPortalApp",
                getCurrentIdentity().getSessionId(),
                getCurrentPatient().getId(),
                demographics.getDemographicsObject(),
                Urls.McAppUrl.Companion.get(Urls.McAppUrl.UPDATE_DEMOGRAPHICS)
        );

        // The helper receives the activity, the response class, the request, this fragment and the
        // user's credentials, access token and device id.
        dataHelper = new DataHelper<>(getActivity(), MobileResponse.class, (UpdateDemographicsRequest) request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());
        // The modal progress dialog is set up before the request starts; onRequestSuccess or
        // onRequestFailure then handles the reply.
        setupModalProgressDialog();
        dataHelper.attemptRequest();
    }
}
