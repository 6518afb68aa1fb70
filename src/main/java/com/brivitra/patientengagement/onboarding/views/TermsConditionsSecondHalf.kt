/*
 * Lays out the terms screen inside a constrained box: an optional organization logo, progress
 * dots, a scrollable terms body, and accept and decline buttons below them. The isCompactDevice
 * flag drops the logo block and moves that space into top padding on the dots row. A spinner is
 * drawn over the centre of the box until the view's isLoadingComplete flag becomes true, which
 * TermsWebViewClient sets when the terms page finishes loading.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.onboarding.R

// Lambda function.
internal class TermsConditionsSecondHalf(private val modifier: Modifier,
                                         private val view: OrgTermsConditionsView,
                                         private val context: Context,
                                         private val isCompactDevice: Boolean,
                                         private val orgTermsScrollState: ScrollState) {
    @Composable
    internal fun BoxWithConstraintsScope.renderContent() {
        // The spinner at the end is emitted after this column in the same box, so it is drawn on
        // top of it.
        Column(
            modifier = modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // weight(1f) gives this column all the height the buttons leave free, so the buttons
            // stay at the bottom and the terms body scrolls within what remains.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // On larger devices the two spacers add 8dp plus 16dp (8dp vertical padding on
                // each side), so the logo starts 24dp down.
                if (!isCompactDevice) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Spacer(modifier = Modifier.padding(vertical = 8.dp))
                    view.renderOrgLogo(Modifier
                        .height(112.dp)
                        .padding(horizontal = 48.dp)
                        .padding(bottom = 8.dp))
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Compact devices get 24dp of top padding here in place of the logo block;
                    // other devices get 0dp.
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(top = if (isCompactDevice) 24.dp else 0.dp)
                            .padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // With both 0.5-weight spacers, the dots are centred; compact layout keeps
                        // only the trailing spacer, so the dots are pushed to the start.
                        if(!isCompactDevice) {
                            Spacer(modifier = Modifier.weight(0.5f))
                        }
                        view.renderProgressDots(isCompactDevice)
                        Spacer(modifier = Modifier.weight(0.5f))
                    }
                }
                // The clip keeps scrolled content inside this column; the scroll state comes from
                // the caller, so the caller holds the scroll position.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .fillMaxWidth()
                        .clip(RectangleShape)
                        .verticalScroll(orgTermsScrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    view.renderTermsBody()
                }
            }

            val positiveButtonTextId = R.string.wp_onboarding_org_terms_positive_button
            // Only the decline label depends on isMyChartCentral; the accept label is the same in
            // both cases.
            val negativeButtonTextId = if (view.isMyChartCentral) R.string.wp_onboarding_central_terms_negative_button
            else R.string.wp_onboarding_org_terms_negative_button

            // Each click lambda captures the same context that resolved the labels and passes it
            // to the view's accept or decline handler.
            view.renderButtons(
                primaryText = context.getString(positiveButtonTextId),
                primaryClick = { view.acceptTermsConditions(context) },
                secondaryText = context.getString(negativeButtonTextId),
                secondaryClick = { view.onDeclineClicked(context) }
            )
        }
        // Inside the BoxWithConstraints scope, align centres the 64dp spinner over the whole
        // layout for as long as loading is incomplete.
        if (view.isLoadingComplete.value.not())
            CircularProgressIndicator(modifier = Modifier
                .size(64.dp)
                .align(Alignment.Center))
    }
}
