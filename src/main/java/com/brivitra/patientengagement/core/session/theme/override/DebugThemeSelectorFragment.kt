/*
 * A debug screen that lists theme names as radio rows and lets the user pick one, applying the
 * choice to the current PE theme only when Save is tapped. The composable keeps three remembered
 * states: the option list, the theme name current at first composition, and the pending selection.
 * Tapping a row changes only the pending selection. The Save button appears once the selection
 * differs from the initial name, and its click writes the selection and asks the component host to
 * close this fragment.
 */
package com.brivitra.patientengagement.core.session.theme.override

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

class DebugThemeSelectorFragment : ComposableHostComponentFragment() {

    companion object {
        @JvmStatic
        fun makeInstance(): Fragment {
            return DebugThemeSelectorFragment()
        }
    }

    private fun getAllOptions(): List<String> {
        // A non-null previewThemeList wins even when it is empty. Otherwise the current theme's
        // available names are used, and with no current theme the result is an empty list, so no
        // rows are drawn.
        return previewThemeList ?: (PEThemeProvider.getCurrentPETheme()?.getAvailableThemeNames() ?: listOf())
    }

    /**
     * Read only through the remember block in ComposableContent, so it must be set before the
     * first composition; later assignments are not picked up.
     */
    var previewThemeList: List<String>? = null

    private fun onUpdateThemeName(themeName: String?) {
        // A null name is sent as an empty string, and nothing happens when there is no current
        // theme.
        PEThemeProvider.getCurrentPETheme()?.updateCurrentThemeName(themeName ?: "")
    }

    @Composable
    override fun ComposableContent(topPadding: Float) {

        // remember evaluates getAllOptions only on the first composition, so the list stays fixed
        // for the life of this composition.
        val themeOptions = remember { mutableStateOf(getAllOptions()) }
        // Both this and the pending selection start from the same current name, or "" with no
        // theme, so Save starts hidden. For example, with "Dark" current, tapping "Light" shows
        // Save, and tapping "Dark" again hides it.
        val initiallySelectedOption =
            remember { mutableStateOf(PEThemeProvider.getCurrentPETheme()?.currentThemeName() ?: "") }
        val selectedThemeOption =
            remember { mutableStateOf(PEThemeProvider.getCurrentPETheme()?.currentThemeName() ?: "") }
        // A null name maps to "", which matches no row, so no radio is shown as selected.
        val onThemeButtonClicked = { themeName: String? ->
            selectedThemeOption.value = themeName ?: ""
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // topPadding is applied as a dp value above the title.
                Spacer(modifier = Modifier.height(topPadding.dp))
                MyChartText(
                    text = LocalContext.current.getString(R.string.wp_select_theme_title),
                    modifier = Modifier.semantics { heading() },
                    fontRamp = FontRamp.H2
                )
                MyChartText(
                    text = LocalContext.current.getString(R.string.wp_select_theme_description),
                    fontRamp = FontRamp.Body
                )
                // Scrollable container for theme options if they overflow the screen
                val scrollState = rememberScrollState()
                // weight with fill = false lets the list shrink to its content but caps it at the
                // space left in the column, so a long list scrolls while the Save button below
                // stays on screen.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .wrapContentHeight()
                        .verticalScroll(scrollState)
                ) {
                    MyChartCard(
                        modifier = Modifier.padding(top = 16.dp),
                        content = {
                            themeOptions.value.forEach { themeName ->
                                ThemeNameOptionRow(
                                    themeName = themeName,
                                    selected = themeName == selectedThemeOption.value,
                                    onSelected = onThemeButtonClicked
                                )
                            }
                        }
                    )
                }
                // Save button at the bottom, shown once the selection differs from the current theme
                if (selectedThemeOption.value != initiallySelectedOption.value) {
                    // The factory runs when the button enters composition. Because the button
                    // leaves composition whenever the selection returns to the initial name, a new
                    // CoreButton is built each time it reappears.
                    AndroidView(
                        factory = { context ->
                            CoreButton(context).apply {
                                setType(CoreButton.ButtonType.STANDARD)
                                setText(context.getString(R.string.wp_generic_save))
                                setPriority(ButtonPriority.PRIMARY)
                                setTone(ButtonTone.POSITIVE)
                                setDisabled(false)
                                InstrumentationCallbacks.setOnClickListenerCalled(this) {
                                    // Reads the state at click time, not when the factory ran, so
                                    // the latest selection is saved.
                                    onUpdateThemeName(selectedThemeOption.value)
                                    // Inside apply, this refers to the CoreButton, so the labelled
                                    // this is needed to pass the fragment's own id.
                                    getComponentHost()?.closeComponentFragment(this@DebugThemeSelectorFragment.id)
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                    )
                }
            }
        }
    }

    @Composable
    fun ThemeNameOptionRow(
        themeName: String,
        selected: Boolean,
        onSelected: (String) -> Unit
    ) {
        // The whole row is clickable and merges its children's semantics, so accessibility
        // services see one item carrying the selected state. The radio button is hidden from them
        // below to avoid a duplicate announcement.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp)
                .clickable { onSelected(themeName) }
                .semantics(mergeDescendants = true) {
                    this.selected = selected
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The colors arguments are positional: the selected color uses the branded tint, and
            // the unselected and disabled colors are both gray.
            RadioButton(
                selected = selected,
                onClick = { onSelected(themeName) },
                colors = RadioButtonDefaults.colors(
                    Color(
                        PEThemeProvider.getCurrentTheme().getBrandedColor(
                            LocalContext.current,
                            IPETheme.BrandedColor.TINT_COLOR
                        )
                    ),
                    Color.Gray,
                    Color.Gray
                ),
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        invisibleToUser()
                    }
            )
            MyChartText(
                text = themeName,
                fontRamp = FontRamp.Body
            )
        }
    }

    @Composable
    override fun getTitle(): String {
        return LocalContext.current.getString(R.string.wp_select_theme_title)
    }
    /**
     * Returning false asks the host to omit its close button, so this screen is closed by the Save
     * click.
     */
    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    override fun shouldShowUserInfoInNavBar(): Boolean {
        return true
    }

}
