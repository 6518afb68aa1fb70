package com.brivitra.patientengagement.core.compose;

import org.jetbrains.annotations.NotNull;

/**
 * Implement this interface to validate user input for a MyChartTextField.
 */
public interface ITextFieldValidator {
    /**
     * This method validates the text in the text fields.
     * @param text full text value of text field
     * @return boolean indicating success or failure of validation
     */
    boolean validateText(@NotNull String text);
}
