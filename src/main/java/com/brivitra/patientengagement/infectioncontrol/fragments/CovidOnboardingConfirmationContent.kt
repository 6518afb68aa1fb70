/*
 * Renders the confirmation screen as a composable function object. The class is itself a
 * @Composable () -> Unit, so an instance can be passed wherever such a lambda is expected, and
 * Compose calls invoke. The wrapped fragment supplies the patient context for the test-access
 * check and the segments of the closing info text. Everything sits top to bottom in one padded
 * column, and the item rows are drawn by IconTextRow.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.infectioncontrol.R
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils

/**
 * Because the fragment itself is held rather than copied values, patientContext and
 * getInfoTextSegments are read again each time invoke runs.
 */
internal class CovidOnboardingConfirmationContent(private val fragment: CovidOnboardingConfirmationFragment) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MyChartText(
                id = R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_title,
                fontRamp = FontRamp.H3
            )
            MyChartText(
                id = R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_intro_text,
                fontRamp = FontRamp.Body,
                modifier = Modifier.padding(top = 8.dp)
            )

            IconTextRow(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_vaccs_item, com.brivitra.patientengagement.infectioncontrol.R.drawable.syringe)
            // The tests row appears only when BannerUtils.hasCovidTestAccess allows it for this
            // patient; the vaccine and demographics rows always show.
            if (BannerUtils.hasCovidTestAccess(fragment.patientContext)) {
                IconTextRow(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_tests_item, com.brivitra.patientengagement.infectioncontrol.R.drawable.status_test_result)
            }
            IconTextRow(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_demo_item, com.brivitra.patientengagement.infectioncontrol.R.drawable.person)
            // This text is built from segments the fragment supplies rather than from a string
            // resource id, and the 20dp gap sets it apart from the rows above.
            MyChartText(
                segments = fragment.getInfoTextSegments(),
                modifier = Modifier.padding(top = 20.dp)
            )
        }
    }
}
