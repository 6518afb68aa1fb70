/*
 * Lets the signed-in user pick which of their persons is the default, or choose to have no
 * default, and saves that choice through the reference API. ComposableContent loads the person
 * list once and draws a radio row for each person plus a final "remove default" row. Each tap
 * updates Compose state and mirrors the choice into the fields selectedPerson and
 * hasUnsavedChanges. A Save button appears while the choice differs from the stored default. If
 * the choice differs when Back is pressed, handleBackNavigation reads those fields to offer a save
 * dialog; saving and leaving both close this fragment through the component host.
 */
package epic.mychart.android.library.accountsettings.accountsettings.defaultperson

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.image.PersonPhoto
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.settings.DefaultPersonItem
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer

/**
 * Compose view that shows the list of persons
 * and allows user to choose a default person
 *
 */
class DefaultPersonSelectionFragment : ComposableHostComponentFragment() {
    /**
     * Cached list that loadPersonList returns in place of the user context's list when it is
     * non-null.
     */
    private var personList: List<IPEPerson>? = null
    /**
     * Mirrors the latest choice from ComposableContent so the back dialog, which runs outside
     * composition, can save it; null means "no default".
     */
    private var selectedPerson: IPEPerson? = null

    /**
     * True only while the latest choice differs from the default read when the content was first
     * composed; setting it back to the original clears it.
     */
    private var hasUnsavedChanges = false

    @Composable
    override fun getTitle(): String {
        // Render the appropriate title for the page
        val currentContext = ContextProvider.get().getContext(
            WebServer.currentServer,
            ProxyUser.getCurrentUserOrNull()
        )

        // The title uses the patient wording only when the current context's user has a patient;
        // otherwise it uses the generic person wording.
        val patient = currentContext?.user?.patient

        val title = if (patient != null) {
            LocalContext.current.getString(
                R.string.wp_account_settings_default_patient
            )
        } else {
            LocalContext.current.getString(
                R.string.wp_account_settings_default_person
            )
        }

        return title
    }

    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    override fun shouldShowUserInfoInNavBar(): Boolean {
        return true
    }

    /**
     * Returning true consumes Back and leaves closing the page to the dialog's buttons; with no
     * unsaved change, Back falls through to the base behaviour.
     */
    override fun handleBackNavigation(): Boolean {
        // If person has made a change and pressed BACK, show a warning dialog
        if (hasUnsavedChanges) {
            showDefaultPersonDialog(
                requireContext(),
                parentFragmentManager,
                getComponentHost(),
                id
            )
            return true
        }
        return super.handleBackNavigation()
    }

    /**
     * Returns a List of persons that are available to select as the defaultPerson
     *
     * List is taken from {@link ProxyUser.getActiveIndex.personList}
     *
     * @return List of IPEPerson that default person can be selected off of
     */
    private fun loadPersonList(): List<IPEPerson?> {
        // Use Pre-existing list of patients if already loaded
        personList?.let {
            // An already cached list is returned as is, without checking the user context again.
            return it
        }

        // Get the currentUser's persons; In worst-case, person list would-be unavailable
        val currentUser = ProxyUser.getUserContext()
        // With no user context there is nothing to choose from, so the page asks its host to close
        // and returns an empty list for this composition.
        if (currentUser == null) {
            getComponentHost()?.closeComponentFragment(id)
            return listOf()
        }

        // Use the list of Persons in the currentUser as the choice for selectedPerson
        // Validate that PersonList is not uninitialized
        currentUser.personList?.let {
            // The user context's list is returned directly; a null list closes the page the same
            // way a missing user does.
            return it
        } ?: run {
            getComponentHost()?.closeComponentFragment(id)
            return listOf()
        }
    }

    /**
     * Sets the defaultPerson through the API
     *
     * @param person Person selected as default person; NULL reverts back to default
     */
    private fun setDefaultPerson(person: IPEPerson?) {
        // Nothing is sent when there is no user context or the user has no identifier. A null
        // person sends a null identifier, which clears the default.
        val currentUser = ProxyUser.getUserContext()

        currentUser?.user?.identifier?.let {
            refApi?.setDefaultPersonWprId(it, person?.identifier)
        }
    }

    /**
     * Title shown above the person list; uses the custom string when a patient is available.
     */
    @Composable
    private fun getTitleStr(): String {
        val currentContext = ContextProvider.get().getContext(
            WebServer.currentServer,
            ProxyUser.getCurrentUserOrNull()
        )

        val patient = currentContext?.user?.patient

        // The patient case reads a configurable custom string, while the other case uses a fixed
        // resource, unlike getTitle, which uses fixed resources for both.
        return if (patient != null) {
            CustomStrings.getStringValue(
                LocalContext.current,
                CustomStrings.StringType.CHANGE_DEFAULT_PATIENT
            )
        } else {
            LocalContext.current.getString(R.string.wp_account_settings_default_person_title)
        }
    }

    /**
     * The ComposableContent layout to display the default person selection UI.
     *
     *  Column (Title, description, Options's List, SaveButton)
     *
     * ----------------
     * [Title]
     * [Description]
     * ----------------
     * [x] Default Person 1
     * ----------------
     * [ ] Default Person 2
     * ----------------
     * [ ] Default Person 3
     * ----------------
     * ----------------
     * [Save] (Button)
     * ----------------
     *
     */
    @Composable
    override fun ComposableContent(largestXFontSize: Float) {
        // The list is loaded only when this state is first remembered, so later recompositions do
        // not re-query the user context or close the page again.
        val personList by remember { mutableStateOf(loadPersonList()) }
        // Snapshot of the stored default, taken once and never changed here; it shadows the field
        // of the same name and is the baseline that unsaved changes are measured against.
        val selectedPerson by remember { mutableStateOf<IPEPerson?>(DefaultPersonItem.defaultPerson) }
        // Current on-screen choice, which starts at the stored default; writing it recomposes the
        // radio rows and the Save button condition.
        var defaultPerson by remember { mutableStateOf<IPEPerson?>(DefaultPersonItem.defaultPerson) }

        // Example: if the stored default is A, picking B sets hasUnsavedChanges to true and the
        // field to B; picking A again sets it back to false. The qualified this is needed because
        // the local snapshot hides the field.
        val onPersonSelected: (IPEPerson?) -> Unit = { personChosen: IPEPerson? ->
            defaultPerson = personChosen

            // Track whether the choice differs from the initially stored default person
            hasUnsavedChanges = selectedPerson != personChosen
            this@DefaultPersonSelectionFragment.selectedPerson = personChosen
        }

        val spacing = 8

        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            Column(modifier = Modifier.fillMaxSize().padding(spacing.dp)) {
                // The top gap in dp equals the largest font size value passed in by the host.
                Spacer(modifier = Modifier.height(largestXFontSize.dp))

                // Title
                var titleStr = getTitleStr()

                MyChartText(
                    text = titleStr,
                    modifier = Modifier.semantics { heading() },
                    fontRamp = FontRamp.H2
                )

                // Person description
                var descriptionStr = LocalContext.current.getString(
                    R.string.wp_account_settings_choose_default_person_description
                )

                MyChartText(
                    text = descriptionStr, fontRamp = FontRamp.Body
                )

                // Person Options (List)
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .verticalScroll(rememberScrollState())
                        .weight(1f, fill = false)
                ) {
                    // List of radioButton options
                    MyChartCard(
                        modifier = Modifier.padding(top = 16.dp),
                        content = {
                            Column(modifier = Modifier.selectableGroup()) {
                                // Render list of choice options
                                for (person in personList) {
                                    // Persons are compared with equals against the current choice,
                                    // so exactly one row shows as selected, or the remove row when
                                    // the choice is null.
                                    val isSelected = person == defaultPerson

                                    PersonOptionRow(
                                        person = person,
                                        isSelected = isSelected,
                                        onSelected = { onPersonSelected(it) }
                                    )

                                    // Spacer
                                    Spacer(
                                        modifier = Modifier
                                            .height(1.dp)
                                            .background(Color.LightGray)
                                            .fillMaxWidth()
                                    )
                                }
                                // "Remove Default" Person row
                                PersonOptionRow(
                                    person = null,
                                    isSelected = defaultPerson == null,
                                    onSelected = { onPersonSelected(it) }
                                )
                            }
                        })
                }
                // The button exists only while the choice differs from the snapshot. Reverting to
                // the original removes it, and the choice can still be set to null.
                if (defaultPerson != selectedPerson) {
                    // Button view to Save default
                    AndroidView(
                        factory = { context ->
                            CoreButton(context).apply {
                                type = CoreButton.ButtonType.STANDARD
                                setText(context.getString(com.brivitra.patientengagement.core.R.string.wp_generic_save))
                                priority = ButtonPriority.PRIMARY
                                tone = ButtonTone.POSITIVE
                                disabled = false

                                // The listener reads the delegated state when it is clicked, so it
                                // saves the current choice and not the one current when the view
                                // was created. It then closes the page without going through the
                                // Back dialog.
                                setOnClickListener {
                                    setDefaultPerson(defaultPerson)
                                    getComponentHost()?.closeComponentFragment(this@DefaultPersonSelectionFragment.id)
                                }
                            }
                        }, modifier = Modifier
                            .fillMaxWidth()
                            .padding(spacing.dp)
                    )
                }
            }
        }
    }

    /**
     * A radio button option with labels for a Person
     */
    @Composable
    fun PersonOptionRow(
        person: IPEPerson?, isSelected: Boolean, onSelected: (IPEPerson?) -> Unit
    ) {
        // The whole row is the touch target, and the row and the radio button both report the same
        // person to onSelected.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
            .clickable {
                onSelected(person)
            }
            .semantics(mergeDescendants = true) {
                // The merged row semantics carry the selected state, so accessibility services
                // read the row, with its name, as one selectable item.
                selected = isSelected
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Color for the radio button
            val tintColor =
            Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))

            // Radio button
            RadioButton(
                selected = isSelected,
                onClick = { onSelected(person) },
                modifier = Modifier.semantics {
                    // The radio button is hidden from accessibility so that it is not announced a
                    // second time apart from the merged row.
                    invisibleToUser()
                },
                colors = PersonRadioButtonColors(
                    tintColor,
                    Color.Gray,
                    Color.Gray
                )
            )

            // A non-null person shows a 30dp photo and the nickname, falling back to the full name
            // when getNickname returns null.
            person?.let {
                // Display PersonPhoto
                PersonPhoto(
                    modifier = Modifier.size(30.dp),
                    person = it
                )

                // Display Person nickname or full name
                val nameString = person.getNickname(LocalContext.current, true)
                    ?: person.fullname
                MyChartText(
                    text = nameString,
                    modifier = Modifier.padding(start = 8.dp),
                    fontRamp = FontRamp.Body
                )
            }
            // Only the null entry reaches this branch, so each row shows either a person or the
            // remove label, never both.
            person ?: run {
                // Remove defaultPerson option
                val label =
                    LocalContext.current.getString(R.string.wp_account_settings_default_person_remove_button)

                MyChartText(
                    text = label, fontRamp = FontRamp.Body
                )
            }
        }
    }

    companion object {
        /**
         * Creates an Intent that shows the DefaultPersonSelection fragment in
         * [ComponentActivity]
         *
         * @param context
         * @return Intent showing this fragment
         */
        fun createIntent(context: Context): Intent {
            // The fragment is wrapped in an Intent for ComponentActivity, so callers start this
            // page as an activity instead of adding the fragment themselves.
            return ComponentActivity.makeIntent(
                context,
                DefaultPersonSelectionFragment()
            )
        }
    }

    /**
     * Asks the user whether to save the changed default person before leaving the page.
     */
    private fun showDefaultPersonDialog(
        context: Context,
        fragmentManager: FragmentManager,
        componentHost: IComponentHost?,
        id: Int
    ) {
        // Create a message based on selected person
        val message =
            selectedPerson?.let {
                // A non-null selection puts that person's nickname, or full name when there is
                // none, into the message.
                context.getString(
                    R.string.wp_account_settings_choose_default_patient_dialog_to_person,
                    it.getNickname(context, true) ?: it.fullname
                )
            } ?: run {
                // A null selection means the user picked the remove row, so the message says the
                // default goes back to the standard behaviour.
                context.getString(R.string.wp_account_settings_choose_default_patient_dialog_back_to_default)
            }

        // Prompt user with message and decide now to save or exit page
        val dialogFragment = AlertUtil.makeAlertFragment(
            context,
            PEThemeProvider.getCurrentPETheme(),
            context.getString(R.string.wp_account_settings_choose_default_patient_dialog_title),
            message,
            true
        )

        // Saves the field selectedPerson, which holds the last choice made in ComposableContent,
        // then closes the page and dismisses the dialog.
        val saveButton =
            DialogInterface.OnClickListener { di, _ ->
                setDefaultPerson(selectedPerson)
                componentHost?.closeComponentFragment(id)
                di.dismiss()
            }
        // Leaves the page without calling setDefaultPerson, so the stored default stays as it was.
        val cancelButton =
            DialogInterface.OnClickListener { di, _ ->
                componentHost?.closeComponentFragment(id)
                di.dismiss()
            }

        // User clicks Save; with changes
        dialogFragment.addPositiveButton(
            context.getString(com.brivitra.patientengagement.core.R.string.wp_generic_save),
            saveButton
        )

        // User clicks Cancel; with changes (exits without saving changes)
        dialogFragment.addNegativeButton(
            context.getString(R.string.wp_account_settings_choose_default_patient_dialog_negative_button),
            cancelButton
        )

        // No tag is passed, so the dialog is shown through the fragment manager without a name to
        // look it up by later.
        dialogFragment.show(fragmentManager, null)
    }
}
