/*
 * Immutable state for a sign-up birth date dialog, including its visibility.
 */
package edu.alrizo.alrizo.ui.model

import java.util.Calendar

class SignUpBirthDateDialogInfo(
    val birthDate: Calendar,
    val minimumAgeInYears: Int,
    val isShowing: Boolean,
)
