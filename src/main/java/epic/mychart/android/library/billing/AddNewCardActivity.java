package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.CardNumberUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddNewCardActivity extends TitledMyChartActivity
{
    public ImageView cardBrandImage;
    public EditText cardHolderNameEditText;
    public EditText cardNumberEditText;
    public EditText cvvEditText;
    public CustomButton addButton;
    public Spinner expirationMonthSpinner;
    public Spinner expirationYearSpinner;
    public Intent intent;
    public ArrayList<Category> allowedCardBrands;
    public boolean allowSavingCard;
    public boolean displayCvv;
    public CheckBox saveCardCheckBox;

    public final Calendar calendar = Calendar.getInstance(LocaleUtil.getLocale());

    /**
     * The card brand types for branded rules that the app knows about
     */
    public enum CreditCardType
    {
        Undefined(-1),
        Visa(1),
        MasterCard(2),
        AmericanExpress(3),
        Discover(4),
        DinersClub(5),
        Other(6);

        public int value;

        CreditCardType(int value){ this.value = value; }
        public int getValue() { return value;}
    }

    public class CardEditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // The IME branch needs a non-null event, so an action sent without a KeyEvent goes
            // straight to the form check below.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) && event != null)
            {
                if (!event.isShiftPressed())
                {
                    // The Return key has been pressed.  Do the same as if the user has clicked on a field
                    if (v.getId() == R.id.wp_newcard_txtcardnumber)
                    {
                        // Returning the validation result tells the framework the action was
                        // consumed when the number is valid.
                        return validateCardNumber(true);
                    }
                    else if (v.getId() == R.id.wp_newcard_txtcardholdername)
                    {
                        return validateCardHolderName(true);
                    }
                }
            }
            else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&  !event.isShiftPressed())
            {
                // The Enter key has been pressed down without shift.
                if (v.getId() == R.id.wp_newcard_txtcardnumber)
                {
                    return validateCardNumber(true);
                }
                else if (v.getId() == R.id.wp_newcard_txtcardholdername)
                {
                    return validateCardHolderName(true);
                }
            }

            // After a new card field is entered, check to see if the form is valid
            setAddButtonEnabled(isFormValid());
            // Returning false leaves the default IME handling in place, such as moving to the next
            // field.
            return false;
        }
    }

    /**
     * Action to perform on Create event
     */
    @Override
    public void initialize()
    {
        intent = this.getIntent();

        setTitle(getString(R.string.wp_billing_newcreditcardtitle));

        /** Expiration Month **/
        expirationMonthSpinner = (Spinner) this.findViewById(R.id.wp_newcard_expirationmonthspinner);
        ArrayList<String> months = new ArrayList<>();

        // Add the months
        for (int i = 1; i < 13; i++)
        {
            months.add(String.format(LocaleUtil.getLocale(), "%02d", i));
        }
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expirationMonthSpinner.setAdapter(dateAdapter);

        // Set the default to the current month.
        expirationMonthSpinner.setSelection(calendar.get(Calendar.MONTH));


        /** Expiration Year **/
        expirationYearSpinner = (Spinner) this.findViewById(R.id.wp_newcard_expirationyearspinner);
        ArrayList<String> years = new ArrayList<>();

        // The year list runs from the current year through 19 years ahead, 20 entries in all; with
        // START_YEAR 2024 the last entry is 2043.
        final int CREDIT_CARD_MAX_YEARS_OUT = 20;

        // Add the years
        final int START_YEAR = calendar.get(Calendar.YEAR);
        for (int i = START_YEAR; i < START_YEAR + CREDIT_CARD_MAX_YEARS_OUT; i++)
        {
            years.add(Integer.toString(i));
        }
        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expirationYearSpinner.setAdapter(yearsAdapter);

        /* Card Brand Image */
        cardBrandImage = (ImageView)this.findViewById(R.id.wp_newcard_cardbrand);

        /* Card Number */
        cardNumberEditText = (EditText)this.findViewById(R.id.wp_newcard_txtcardnumber);

        /* Card Holder Name */
        cardHolderNameEditText = (EditText)this.findViewById(R.id.wp_newcard_txtcardholdername);
        // The filter is installed before the null check below, so a missing view throws here
        // rather than being skipped.
        cardHolderNameEditText.setFilters(new InputFilter[] {new CharacterSetInputFilter(this)});

        if (cardHolderNameEditText != null)
        {
            cardHolderNameEditText.requestFocus();
        }

        /* Card CVV */
        cvvEditText = (EditText)this.findViewById(R.id.wp_newcard_cvv);
        View cvvContainer = this.findViewById(R.id.wp_newcard_cvvcontainer);
        // displayCvv comes from onAfterCreate(), which runs before initialize for the
        // field to be shown.
        if(displayCvv)
        {
            cvvEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else //Hide the field
        {
            cvvContainer.setVisibility(View.GONE);
        }

        /* Save card for future use */
        saveCardCheckBox = (CheckBox)this.findViewById(R.id.wp_newcard_savecardforfuture);
        // The checkbox is only made visible when saving is allowed; otherwise setSaveCard is never
        // called on the new card.
        if (allowSavingCard)
        {
            // Setup a layout that is clickable.
            LinearLayout saveCardContainer = (LinearLayout) this.findViewById(R.id.wp_newcard_save);
            saveCardContainer.setClickable(true);
            saveCardContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The layout that surrounds the checkbox was clicked, toggle the checkbox.
                    saveCardCheckBox.setChecked(!saveCardCheckBox.isChecked());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            saveCardContainer.setVisibility(View.VISIBLE);
            saveCardCheckBox.setVisibility(View.VISIBLE);
        }

        /* Add Button */
        addButton = (CustomButton)this.findViewById(R.id.wp_newcard_addbutton);

        // Brand the background.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(null != theme)
        {
            // The root background takes the organization's branded color only when a theme is
            // available.
            this.findViewById(R.id.wp_newcard_root).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        setUpListeners();
    }

    /**
     *  Method to serve as onClick event handlers for label text boxes. Upon click the appropriate field
     *  will be focused and the keyboard will appear.
     *
     *  If the expirationdateLabel is clicked the expiration month spinner will be selected.
     *
     * @param v the view that was clicked
     *
     */
    public void clickToEditText(View v)
    {
        int id = v.getId();
        EditText toFocus = null;

        // Get the Input Method Manager
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(id == R.id.wp_newcard_expirationdatelabel)
        {
            // This code will register a click on the drop down for expiration month
            expirationMonthSpinner.requestFocus();
            // Opens the month dropdown as though the spinner itself had been tapped; the keyboard
            // is hidden because a spinner takes no typed input.
            expirationMonthSpinner.performClick();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return;
        }
        else if(id == R.id.wp_newcard_cardholdernamelabel)
        {
            toFocus = cardHolderNameEditText;
        }
        else if(id == R.id.wp_newcard_cardnumberlabel)
        {
            toFocus = cardNumberEditText;
        }
        else if(id == R.id.wp_newcard_cvvlabel)
        {
            toFocus = cvvEditText;
        }

        // Focus on the editable field and show the keyboard
        if(toFocus != null)
        {
            toFocus.requestFocus();
            imm.showSoftInput(toFocus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @return the layout resource ID
     */
    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_bil_new_credit_card;
    }

    /**
     * Setup listeners for new card UI
     */
    public void setUpListeners()
    {
        expirationMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                                                     {
                                                                         @Override
                                                                         public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                                                         {
                                                                             // After a new card field is entered, check to see if the form is valid
                                                                             setAddButtonEnabled(isFormValid());
                                                                         }

                                                                         @Override
                                                                         public void onNothingSelected(AdapterView<?> adapterView)
                                                                         {
                                                                         }
                                                                     }
        );

        expirationYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                                                     {
                                                                         @Override
                                                                         public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                                                         {
                                                                             // After a new card field is entered, check to see if the form is valid
                                                                             setAddButtonEnabled(isFormValid());
                                                                         }

                                                                         @Override
                                                                         public void onNothingSelected(AdapterView<?> adapterView)
                                                                         {
                                                                         }
                                                                     }
        );

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Close the on screen keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() can return null if no view has focus, in which case this line
                // throws.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                // The checks run left to right and stop at the first failure, so only that field
                // shows its error.
                if (validateCardHolderName(true) && validateCardNumber(true) && validateExpiration(true))
                {
                    // The dashes added by the formatting watcher are removed, so the card carries
                    // digits only.
                    String cardNumber = cardNumberEditText.getText().toString().replaceAll("-",""); //remove all '-' dashes
                    String cardHolderName = cardHolderNameEditText.getText().toString();
                    String expirationMonth = expirationMonthSpinner.getSelectedItem().toString();
                    String expirationYear = expirationYearSpinner.getSelectedItem().toString();

                    // If the security code is valid, create the card and return it.
                    if(validateSecurityCode(true))
                    {
                        // From the given card information, create a new card object
                        CreditCard newCard = new CreditCard();
                        newCard.setCardNumber(cardNumber);
                        newCard.setCardHolderName(cardHolderName);
                        newCard.setExpirationMonth(expirationMonth);
                        newCard.setExpirationYear(expirationYear);
                        newCard.setSecurityCode(cvvEditText.getText().toString());
                        // The save flag is left at the card's default when saving is not offered.
                        if(allowSavingCard)
                        {
                            newCard.setStoreCard(saveCardCheckBox.isChecked());
                        }
                        // The card brand is chosen from allowedCardBrands by the detected type; if
                        // nothing matches, no brand is set.
                        applyCardBrand(newCard);

                        //Pack the new card into the intent's extras.
                        intent.putExtra("newCard", newCard);

                        //Send the new card back as the activity result.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // TextChangedListener and OnFocusChangeListener, for Card number and holder name edit text, will check the form is valid
        // and enable/disable add button.
        cardNumberEditText.setOnEditorActionListener(new CardEditorActionListener());
        cardHolderNameEditText.setOnEditorActionListener(new CardEditorActionListener());

        cardHolderNameEditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // After a new card field is entered, check to see if the form is valid
                validateCardHolderName(true);
                setAddButtonEnabled(isFormValid());
            }

        });

        setupCardNumberFormatting();

        cardHolderNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    validateCardHolderName(true);
                    setAddButtonEnabled(isFormValid());
                }
            }
        });

        cvvEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // After a new card field is entered, check to see if the form is valid
                setAddButtonEnabled(isFormValid());
            }
        });

        // onClick event handler for cardholderNameLabel
        View cardHolderNameLabel = findViewById(R.id.wp_newcard_cardholdernamelabel);
        cardHolderNameLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToEditText(v);
            }
        });

        // onClick event handler for cardNumberLabel
        View cardNumberLabel = findViewById(R.id.wp_newcard_cardnumberlabel);
        cardNumberLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToEditText(v);
            }
        });

        // onClick event handler for cvvLabel
        View cvvLabel = findViewById(R.id.wp_newcard_cvvlabel);
        cvvLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToEditText(v);
            }
        });
    }

    /**
     * Sets up the text input listeners on the card number edit text so that it is formatted 0000-0000-0000-0000 as user types in number with no dashes.
     */
    private void setupCardNumberFormatting()
    {
        // Do nothing if the form hasn't been initialized yet
        if (cardNumberEditText == null)
        {
            return;
        }

        cardNumberEditText.addTextChangedListener(new TextWatcher()
        {

            public boolean dashDeleted = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int startPosition, int characterCount, int numberOfCharacters)
            {
                //When a '-' is targeted for deletion, need to save the fact that a dash is being deleted.
                dashDeleted = (numberOfCharacters < characterCount && characterCount == 1) && charSequence.charAt(startPosition + characterCount - 1) == '-';
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int startPosition, int characterCount, int numberOfCharacters)
            {
                String inputString = charSequence.toString();
                // The regular expression below validates the string for formatting of 0000-0000-0000-0000.  If the format is correct
                // the formatting is not done.  If it is not correct, formatting will be done.
                boolean matchFound = inputString.matches("^((?:(?:\\d{4}-){0,3}\\d{0,3})|(?:\\d{4}-){3}\\d{4})$");
                if (matchFound)
                {
                    // Input is formatted as desired do not alter anything
                    return;
                }


                // Rebuild the input string without the character in front of the deleted dash.
                if(dashDeleted)
                {
                    // Drops the digit in front of the deleted dash, so backspacing over a dash
                    // removes the digit before it and does not just let the dash be reinserted.
                    CharSequence front = charSequence.subSequence(0, startPosition - 1);
                    CharSequence back = startPosition < charSequence.length() ? charSequence.subSequence(startPosition, charSequence.length()) : "";
                    inputString = front.toString() + back;
                }
                String newCardNumber;
                // This will remove all non-integer characters from the inputted string
                String [] inputDigits = inputString.split("\\D");
                StringBuilder sb = new StringBuilder();
                for(String s : inputDigits)
                {
                    sb.append(s);
                }
                newCardNumber = sb.toString();
                // Rebuild the string where every 4th digit has a dash following it
                StringBuilder formattedString = new StringBuilder();

                // Only the first 16 digits are kept.
                int lengthOfInput = Math.min(newCardNumber.length(), 16);
                // Parse string and gather into chunks of 4
                for (int stringIndex = 4; stringIndex < (16) && ((lengthOfInput) > (stringIndex - 1)); stringIndex += 4)
                {
                    formattedString.append(newCardNumber.substring(stringIndex - 4, stringIndex));
                    formattedString.append('-');
                }

                // All of the fields but the last are formatted correctly.  Add the last parsed set of digits to the
                // end of the string.
                if(lengthOfInput > 15)
                {
                    int fullLengthOfInputNumber = 16;
                    formattedString.append(newCardNumber.substring(fullLengthOfInputNumber - 4, fullLengthOfInputNumber));
                }
                else if(lengthOfInput % 4 != 0)
                {
                    // Appends the remaining 1 to 3 digits; with 9 digits it takes the substring
                    // from index 8 to the end.
                    formattedString.append(newCardNumber.substring((lengthOfInput / 4) * 4, (newCardNumber.length())));
                }

                // Make sure that the charSequence is different than the newCardNumber.  If the above code works exactly as desired
                // They will be equal. If it doesn't it will infinitely loop.
                if (!charSequence.toString().equals(formattedString.toString()))
                {
                    // Set the cursor location greater or less than the input character count depending if a '-' was added or removed
                    int cursorLocation = calcCursorPosition(startPosition, numberOfCharacters);
                    // Reset the text.  This will trigger the onTextChanged method to recalled.  When recalled it will check if the string
                    // is in the correct format and no alterations will be performed.
                    cardNumberEditText.setText(formattedString);
                    // Move the cursor to account for any pre-added dash.
                    cardNumberEditText.setSelection(cursorLocation);
                }
            }

            /**
             * Calculates what the new cursor location should be based on where the typing started and the number of added characters.
             * A dash that was deleted moves the cursor back by one.
             *
             * @param startPosition is the starting position of the change to the edit text.
             * @param addLength is the number of characters added to the edit text.
             * @return the cursor position after the reformatting.
             */
            private int calcCursorPosition(int startPosition, int addLength)
            {
                int deleteDashAdjustment = dashDeleted ? 1 : 0;

                // Count the dashes passed by the added characters, measured from the start position
                // and from the position after it; the larger count is used.
                int cursorPositionIfNoDashNeeded = (startPosition + addLength) + (((startPosition) % 5 + addLength) / 5);
                int cursorPositionIfDashNeeded = (startPosition + addLength) + (((startPosition + 1) % 5 + addLength) / 5);

                // Moves the cursor back by one when a dash was deleted, matching the digit removed
                // in front of it.
                return Math.max(cursorPositionIfNoDashNeeded, cursorPositionIfDashNeeded) - deleteDashAdjustment;
            }

            /**
             * The afterTextChanged method is a callback for after any edit to the edit text is made including text format changes.
             */
            @Override
            public void afterTextChanged(Editable editable)
            {
                // After a new card number is entered, check to see if the form is valid.
                setAddButtonEnabled(isFormValid());
            }
        });


        //When the user clicks out of the card number, we want to obfuscate the number and validate it here.
        cardNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    if(validateCardNumber(true))
                    {
                        // A valid number is masked once focus leaves; an invalid one stays
                        // readable so the user can correct it.
                        cardNumberEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    else
                    {
                        cardNumberEditText.setTransformationMethod(null);
                    }

                    setAddButtonEnabled(isFormValid());
                }
                else
                {
                    //When the number is being entered, it should be formatted and unobfuscated.
                    cardNumberEditText.setTransformationMethod(null);
                }

            }
        });

    }

    @Override
    public boolean handleRetainedObject(Object parsedObj)
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    @Override
    public void onContentUnavailable()
    {

    }

    @Override
    public void onContentReady()
    {

    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public boolean isContentAvailable()
    {
        return true;
    }

    @Override
    public void saveState(Bundle outState)
    {

    }

    /**
     * Reads the allowed card brands and the card saving and CVV display options from the intent.
     */
    @Override
    public void onAfterCreate()
    {
        super.onAfterCreate();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            // All three options keep their defaults (null, false, false) when the intent has no
            // extras; validateCardNumber and applyCardBrand then iterate a null list.
            allowedCardBrands = extras.getParcelableArrayList("AllowedCardBrands");
            allowSavingCard = extras.getBoolean("AllowedSavingCard");
            displayCvv = extras.getBoolean("DisplayCVV");
        }
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {

    }

    /**
     * Validates all form fields, including card holder name, card number, cvv, and expiration date.
     * @return true if all form fields are valid, false otherwise.
     */
    private boolean isFormValid()
    {
        // Runs with errors suppressed, so it only drives the enabled state of the button;
        // validateCardNumber still shows or hides the brand image.
        return validateCardHolderName(false) && validateCardNumber(false) && validateSecurityCode(false) && validateExpiration(false);
    }

    /**
     * Associated defined card brand to card parameter
     * @param card the card to apply the brand to
     * @return true if an allowed card brand matched the card number
     */
    private boolean applyCardBrand(CreditCard card)
    {
        boolean result = false;
        // Match the detected card type against the allowed card brands
        long cardBrandType = detectCardType(card.getCardNumber());
        for (Category cardBrand : allowedCardBrands)
        {
            // The brand's long value is compared with the CreditCardType value returned by
            // detectCardType, for example 1 for Visa.
            if (cardBrandType == cardBrand.getValue())
            {
                card.setBrand(cardBrand);

                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Will attempt to detect the card type from the leading digits of the card number.
     * @param cardNumberEntered is the cardNumber that was entered by the user in the edit text box.
     * @return the Credit Card Type that was detected.
     */
    private int detectCardType(String cardNumberEntered)
    {
        CreditCardType type = CreditCardType.Undefined;
        String cardNumberWithoutDashes = cardNumberEntered.replaceAll("-", "");
        // If the length is below 14, the card is not right type.
        boolean isValidLength = cardNumberWithoutDashes.length() >= 14;

        if (isValidLength)
        {
            if(cardNumberWithoutDashes.startsWith("4"))
            {
                type = CreditCardType.Visa;
            }
            else
            {
                // Because some of patterns will share the first couple of digits, convert the first 2
                // to an int and use if statements.
                int twoDigitsAsNum;
                int fourDigitsAsNum;

                try
                {
                    twoDigitsAsNum = Integer.parseInt(cardNumberWithoutDashes.substring(0, 2));

                    // The checks are ordered; a prefix that matches an earlier rule never reaches
                    // a later one. For example, 36 is not American Express, so it falls through to
                    // Diners Club.
                    if (twoDigitsAsNum == 34 || twoDigitsAsNum == 37)
                    {
                        type = CreditCardType.AmericanExpress;
                    }
                    else
                    {
                        fourDigitsAsNum = Integer.parseInt(cardNumberWithoutDashes.substring(0, 4));
                        // The MasterCard ranges are the four-digit prefixes 2221 to 2720 and the
                        // two-digit prefixes 50 to 55.
                        if ((fourDigitsAsNum >= 2221 && fourDigitsAsNum <= 2720) || (twoDigitsAsNum >= 50 && twoDigitsAsNum <= 55))
                        {
                            type = CreditCardType.MasterCard;
                        }
                        else
                        {
                            int threeDigitsAsNum = Integer.parseInt(cardNumberWithoutDashes.substring(0, 3));
                            if (twoDigitsAsNum == 36 || (threeDigitsAsNum >= 300 && threeDigitsAsNum <= 305))
                            {
                                type = CreditCardType.DinersClub;
                            }
                            else
                            {
                                // Reading six digits is safe because the length is already known
                                // to be at least 14.
                                int sixDigitsAsNum = Integer.parseInt(cardNumberWithoutDashes.substring(0, 6));
                                if (twoDigitsAsNum == 65 ||
                                        fourDigitsAsNum == 6011 ||
                                        (threeDigitsAsNum >= 644 && threeDigitsAsNum <= 649) ||
                                        (sixDigitsAsNum >= 622126 && sixDigitsAsNum <= 622925))
                                {
                                    type = CreditCardType.Discover;
                                }
                            }
                        }
                    }
                }
                catch (NumberFormatException ignored) {}//A non-numeric prefix leaves the type undefined.

            }
        }
        return type.getValue();
    }

    /**
     * Update image view based on card brand
     */
    private void showCardBrand(int cardBrandValue)
    {
        cardBrandImage.setImageResource(BillingUtils.getCardBrandDrawable(cardBrandValue));
        cardBrandImage.setVisibility(View.VISIBLE);
    }

    /**
     * Reset the card brand image
     */
    private void hideCardBrand()
    {
        cardBrandImage.setImageResource(0);
        cardBrandImage.setVisibility(View.GONE);
    }

    /**
     * Validates the card number stored in the cardNumberEditText field.
     * Shows the card brand image if the card is of one of the allowed card brands, and hides it otherwise.
     * @return true if the field was validated, false otherwise.
     * @param showErrors bool of if error messages should be shown on screen
     */
    private boolean validateCardNumber(boolean showErrors)
    {
        String cardNum = cardNumberEditText.getText().toString();

        // Check to ensure card number is not blank
        if (cardNum.length() <= 0)
        {
            if (showErrors)
            {
                cardNumberEditText.setError(getString(R.string.wp_billing_newcardnumberrequired));
            }
            hideCardBrand();
            return false;
        }

        // If the card number is not valid, show an error accordingly
        if (!CardNumberUtil.isValidCardNumber(cardNum))
        {
            if (showErrors)
            {
                cardNumberEditText.setError(getString(R.string.wp_billing_newcardinvalidcarderror));
            }
            hideCardBrand();
            return false;
        }

        int detectedCardBrand = detectCardType(cardNum);
        for (Category cardBrand : allowedCardBrands)
        {
            // Assumes each allowed brand's value is an integer string; any other value throws
            // NumberFormatException.
            int cardBrandValue = Integer.parseInt(cardBrand.getId());
            if (detectedCardBrand == cardBrandValue)
            {
                showCardBrand(cardBrandValue);
                return true;
            }
        }

        if (showErrors)
        {
            cardNumberEditText.setError(getString(R.string.wp_billing_newcardinvalidbranderror));
        }
        hideCardBrand();
        return false;
    }

    /**
     * Validates the expiration date entry.  Checks to make sure the date is in the future (with respect to the current month and year)
     * @param showErrors boolean of if errors should be shown on screen
     * @return true if expiration is a future date or current date
     *
     */
    private boolean validateExpiration(boolean showErrors)
    {
        boolean validExpirationDate;
        String expirationMonth = expirationMonthSpinner.getSelectedItem().toString(); //08
        String expirationYear = expirationYearSpinner.getSelectedItem().toString(); //2015

        // dateFormat is an object that parses the expirationMonth and expirationYear
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy", Locale.US);
        dateFormat.setLenient(false);

        try
        {
            // Currently set expiration month and year
            Date date = dateFormat.parse(expirationMonth + "/" + expirationYear);

            //Credit card is still valid if it expires later in the month
            Calendar cal = Calendar.getInstance(LocaleUtil.getLocale());
            // The parsed date is the first day of the chosen month at midnight. Comparing it
            // against this moment a month ago accepts the current month; for example, on 15
            // August, 08/yyyy is after 15 July of the same year.
            cal.add(Calendar.MONTH, -1);
            Date compareDate = cal.getTime();

            // Check if this date is after the current date
            validExpirationDate = date.after(compareDate);

        }
        catch (ParseException e)
        {
            if (showErrors)
            {
                showMessageWithoutTitle(R.string.wp_billing_newcardinvalidexperror);
            }
            return false;
        }

        // Not a valid future or current expiration date
        if (!validExpirationDate)
        {
            if (showErrors)
            {
                showMessageWithoutTitle(R.string.wp_billing_newcardexpirederror);
            }
            return false;
        }

        return true;
    }

    /**
     * Validates that the security code exist if it is needed.
     * @param showErrors boolean if errors should be shown
     * @return true if the field was validated or false otherwise.
     */
    private boolean validateSecurityCode(boolean showErrors)
    {
        if(displayCvv && StringUtils.isNullOrWhiteSpace(cvvEditText.getText().toString()))
        {
            if(showErrors)
            {
                cvvEditText.setError(getString(R.string.wp_billing_securitycoderequired));
            }
            return false;
        }
        return true;
    }

    /**
     * Enables or disables the add button
     * @param isEnabled The enabled state of the add button
     */
    private void setAddButtonEnabled(boolean isEnabled)
    {
        // The button stays clickable either way; the click handler validates again before building
        // a card.
        addButton.setPseudoEnabled(isEnabled);
    }

    /**
     * Validates that the card holder field is not blank. Sets a text view to display an error accordingly.
     * @param showErrors bool of if error messages should be shown on screen
     * @return true if the field was validated or false otherwise.
     */
    private boolean validateCardHolderName(boolean showErrors)
    {
        if(StringUtils.isNullOrWhiteSpace(cardHolderNameEditText.getText().toString()))
        {
            if(showErrors)
            {
                cardHolderNameEditText.setError(getString(R.string.wp_billing_newcardholdernamerequirederror));
            }
            return false;
        }
        // The error is cleared only here, so a name that has become valid drops its old message.
        cardHolderNameEditText.setError(null);
        return true;
    }
}
