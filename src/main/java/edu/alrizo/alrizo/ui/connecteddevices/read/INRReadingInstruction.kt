package edu.alrizo.alrizo.ui.connecteddevices.read

import androidx.compose.ui.text.AnnotatedString

/**
 * Immutable UI model holding the text of an INR reading instruction.
 */
data class INRReadingInstruction(
    val readingInstructions: String,
    val readingInstructionsA: String,
    val readingInstructionsB: AnnotatedString,
    val readingInstructionsC: String,
    val readingInstructionsD: AnnotatedString,
    val readingInstructionsE: AnnotatedString
)
