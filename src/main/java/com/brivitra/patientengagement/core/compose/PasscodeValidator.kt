package com.brivitra.patientengagement.core.compose

/**
 * Accepts text of at most four characters, each of them a decimal digit.
 */
class PasscodeValidator: ITextFieldValidator {
    /**
     * Returns false for any text the field should refuse, including a fifth character.
     */
    override fun validateText(newValue: String): Boolean = isValidPasscode(newValue)

    private fun isValidPasscode(passcode: String): Boolean {
        // Empty text passes, so a field being cleared is accepted.
        if (passcode.length > 4) return false
        for (element in passcode) {
            // Only ASCII digits are allowed, so other Unicode digit characters are refused.
            if (!"0123456789".contains(element)) {
                return false
            }
        }
        return true
    }
}
