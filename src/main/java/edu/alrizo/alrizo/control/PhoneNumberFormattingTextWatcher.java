package edu.alrizo.alrizo.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * This class is a simple way to format a telephone number on the fly after it is typed into an {@link EditText}
 * input. It takes the number and will format it in the "XXX-XXX-XXXX" format.
 *
 */
public class PhoneNumberFormattingTextWatcher implements TextWatcher {
	public static final String TAG = "PhoneNumberTextWatcher";
	
	public final EditText editText;
	
	/**
	 * Set before each setText from this class, so the afterTextChanged call that follows is
	 * skipped and formatting does not loop.
	 */
	public boolean ignoreChange = false;
	public String lastFormatted;
	
	/**
	 * Instantiates a new object.
	 * @param editText the {@link EditText} to listen to
	 */
	public PhoneNumberFormattingTextWatcher(EditText editText) {
		this.editText = editText;
	}

	/**
	 * This method will return the {@link String} without any characters other than digits
	 */
	public static String stripNonDigits(String input) {
		return input.replaceAll("[^\\d]","");
	}
	
	/**
	 * This method will take the {@link String} in and format it as a phone number
	 * @param input the {@link String} to format
	 * @return a formatted phone number
	 */
	public final String formatPhoneNumber(String input) {
		String temp = input;
		int length = temp.length();
		// Dash at index 6 goes in first, so the later dash at index 3 does not shift it; "1234567"
		// becomes "123-456-7" and ends up "123-456-7".
		if (length >= 6) {
			temp = temp.substring(0, 6) + "-" + temp.substring(6, temp.length());
		}
		
		if(length >= 3) {
			temp = temp.substring(0, 3) + "-" + temp.substring(3, temp.length());
		}
		
		return temp;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Return if we were the ones to change the value
		if(ignoreChange) {
			ignoreChange = false;
			return;
		}
		
		String digits = stripNonDigits(s.toString());
		
		// Don't format an empty string
		if(digits.length() == 0) {
			ignoreChange = true;
			editText.setText("");
			return;
		}
		
		// Format the digits that were entered
		String formatted = formatPhoneNumber(digits);
		
		// Handle the deletion of '-' characters
		if(lastFormatted != null && formatted.length() == lastFormatted.length()) {
			// When the length stays the same and the result ends with a dash, the user deleted a
			// dash, so the last two characters are dropped.
			if(formatted.endsWith("-")) {
				formatted = formatted.substring(0, formatted.length()-2);
			}
		}
		
		// Set the EditText to the newly formatted text
		ignoreChange = true;
		lastFormatted = formatted;
		editText.setText(formatted);
		
		// Set the cursor at the end of the text
		editText.getText();
		// The cursor goes to the end, because setText would otherwise move it.
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
