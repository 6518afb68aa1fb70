/*
 * Holds two fixed composable lambdas for the print onboarding screen. One draws the header image
 * and the other draws the title and description text. Because they are object fields, each lambda
 * is created once and reused.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView

/**
 * The header lambda ignores its Boolean argument, and the description string gets the print menu
 * option's label as its format argument.
 */
@Suppress("unused")
internal object ComposableSingletons {
    // Header image of the print onboarding screen
    internal val lambda_1: @Composable (Boolean) -> Unit = {
        _: Boolean ->
        BasicHeaderImageView(R.drawable.wp_print_onboarding_image_android)
    }

    // Title and description of the print onboarding screen
    internal val lambda_2: @Composable () -> Unit = {
        val context = LocalContext.current
        val title = context.getString(R.string.wp_print_onboarding_title)
        val description = context.getString(R.string.wp_print_onboarding_description,
            context.getString(R.string.wp_menu_print_option)
        )
        BasicBodyView(title, description)
    }
}
