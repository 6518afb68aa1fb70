/*
 * Builds a vertically scrolling column that shows an optional heading, then a body text, then any
 * extra composable content the caller passes in.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun BasicBodyView(title : String?,
                  content : String,
                  body: @Composable () -> Unit = {}){
    // The column scrolls by itself, so placing it inside another vertically scrolling parent with
    // unbounded height would fail to measure.
    Column(
        modifier = Modifier.verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        title?.let {
            // A null or blank title, such as "  ", draws neither the heading nor its spacer, so
            // the content text starts at the top.
            if(it.isNotBlank()) {
                MyChartText(
                    text = it,
                    fontRamp = FontRamp.H2,
                    modifier = Modifier.align(Alignment.Start).semantics { heading() }.focusable()
                )
                Spacer(modifier = Modifier.padding(4.dp))
            }
        }
        MyChartText(text = content,
            fontRamp = FontRamp.Body)
        // The body runs after the text inside the same scrolling column, and the default empty
        // lambda adds nothing.
        body()
    }
}
