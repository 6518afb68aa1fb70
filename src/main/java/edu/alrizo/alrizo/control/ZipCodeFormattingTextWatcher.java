package edu.alrizo.alrizo.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * This class can be set as a TextWatcher on the EditText fields that have a zip code as the value.
 * It formats the digits as XXXXX, adding a hyphen after the fifth digit (XXXXX-XXXX).
 */
public class ZipCodeFormattingTextWatcher implements TextWatcher {
    // Constants
    public static final String TAG = "ZipCodeTextWatcher";

    public final EditText editText;

    // Because we update the EditText within the TextWatcher, we set this flag so that we don't end up in an
    //  infinite loop.
    public boolean ignoreChange = false;
    public String lastFormatted;

    public ZipCodeFormattingTextWatcher(final EditText editText) {
        this.editText = editText;
    }

    public static String stripNonDigits(final String source) {
        return source.replaceAll("[^\\d]", "");
    }

    public final String formatZipCode(final String input) {
        if (input.length() > 5) {
            return input.substring(0, 5) + "-" + input.substring(5, input.length());
        } else {
            return input;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Swallows the one callback caused by our own setText call.
        if (this.ignoreChange) {
            this.ignoreChange = false;
            return;
        }

        // Clear out all special characters and if we have no content, then make sure everything is cleared out.
        String input = stripNonDigits(s.toString());
        // Clears the field when no digits are left, for example after pasting only symbols.
        if (input.length() == 0) {
            this.ignoreChange = true;
            this.editText.setText("");
            return;
        }

        // Format the zip code, and if the backspace was pressed and we already had our hypen there, remove the
        //  hyphen as well
        String updatedText = this.formatZipCode(input);
        if (this.lastFormatted != null) {
            // When deleting the first digit after the hyphen, the new text is the same length as
            // before and ends in "-". Cutting two characters removes the hyphen and the fifth
            // digit, e.g. "12345-" becomes "1234".
            if (updatedText.length() == this.lastFormatted.length() &&  updatedText.endsWith("-")) {
                updatedText = updatedText.substring(0, updatedText.length() - 2);
            }
        }

        // Assign this to our field for comparison later and then set the text on the edit text.
        this.ignoreChange = true;
        this.lastFormatted = updatedText;
        this.editText.setText(updatedText);
        Editable text = this.editText.getText();
        // Keeps the cursor at the end, since setText would otherwise move it.
        this.editText.setSelection(this.editText.getText().length());
    }
}
