/*
 * Lays out a column of full-width view-based CoreButton instances, one for each ButtonDetail, with
 * a small gap between them. The AndroidView factory builds each view once, copying the detail's
 * type, text, priority, icon, control type and tone. A click runs the detail's action through an
 * instrumentation wrapper. On recomposition the update block reapplies only the disabled flag, and
 * a null buttonDisabled leaves the button enabled.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Composable
fun BasicButtonView(buttons : List<ButtonDetail>){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        for((index, button) in buttons.withIndex()){
            // A gap goes before every button except the first, so three buttons get two gaps.
            if(index > 0){
                Spacer(modifier = Modifier.padding(vertical = 4.dp))
            }
            AndroidView(
                modifier = Modifier.fillMaxWidth(),
                factory = { context ->
                    CoreButton(context).apply {
                        type = button.buttonType
                        text = button.text
                        priority = button.buttonPriority
                        // Icon placement is set only when an icon exists, so without one
                        // putIconAfterText keeps the view's own default.
                        button.buttonIcon?.let {
                            setIcon(it)
                            putIconAfterText = button.buttonIconAfterText
                        }
                        // A null override leaves the view's existing control type unchanged.
                        button.buttonControlTypeOverride?.let {
                            controlTypeOverride = it
                        }
                        tone = button.buttonTone
                        InstrumentationCallbacks.setOnClickListenerCalled(this) {
                            button.action.invoke()
                        }
                    }
                },
                update = { coreButton ->
                    coreButton.disabled = button.buttonDisabled?.value ?: false
                }
            )
        }
    }
}
