/*
 * Drives a goals card that moves between three states by visibility alone: an add button, a
 * read-only viewing card, and an edit box with a character counter. bindNotes and a successful
 * reload copy the note list into the local notes holder, which feeds both the viewing text and the
 * edit box's starting text. Save trims the edit box, posts it through HealthSummaryService, and on
 * success reloads patient goals, pushing the result to HealthIssueListFragment before
 * re-rendering. A failed save reopens the keyboard and shows an alert.
 */
package epic.mychart.android.library.healthsummary

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException

import epic.mychart.android.library.R
import epic.mychart.android.library.messages.MessageLengthFilter2
import epic.mychart.android.library.prelogin.WebServer

/**
 * context supplies strings and system services, and the save-error path casts it to
 * FragmentActivity, so it must be one.
 */
class PatientGoalsViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView) {
    /**
     * Starts with an empty list, so editing before any bind pre-fills nothing.
     */
    private val notes = PersonalNotesInfo(PersonalNoteType.PatientGoals, ArrayList())

    private val addButton: LinearLayout = itemView.findViewById(R.id.wp_add_patient_goals)
    private val goalsEditContainer: LinearLayout = itemView.findViewById(R.id.wp_patient_goals_edit_view)
    private val goalsEditBox: EditText =
        itemView.findViewById<EditText>(R.id.wp_patient_goals_edit_box).apply {
            // Input filters run in array order on every edit; the length filter is given
            // MAX_LENGTH and a message naming that limit.
            filters = arrayOf(
                MessageLengthFilter2(
                    context,
                    MAX_LENGTH,
                    context.getString(epic.mychart.android.library.R.string.wp_compose_maxmessagelength, MAX_LENGTH.toString())
                ),
                CharacterSetInputFilter(context)
            )
            addTextChangedListener( object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) = Unit
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Example: 120 typed characters give 500 - 120 = 380 remaining of 500; a null
                    // sequence counts as length 0. charsRemainingText is declared further down,
                    // which works only because text changes happen after construction.
                    val remaining = MAX_LENGTH - (charSequence?.length ?: 0)
                    charsRemainingText.text = context.getString(R.string.wp_patient_goals_chars_remaining, remaining.toString(), MAX_LENGTH.toString())
                }
            })
        }
    private val goalsText: MyChartTextView = itemView.findViewById(R.id.wp_patient_goals_text)
    private val lastUpdateText: MyChartTextView = itemView.findViewById(R.id.wp_goals_last_update)
    private val expandedGoals: LinearLayout = itemView.findViewById(R.id.wp_expanded_healthcare_goals)
    private val expandButton: ImageView = itemView.findViewById(R.id.wp_expand_chevron)
    private val goalsContainer: LinearLayout = itemView.findViewById(R.id.wp_expand_healthcare_goal)
    private val editButton: CoreButton = itemView.findViewById(R.id.wp_patient_goals_edit_button)
    private val charsRemainingText: MyChartTextView = itemView.findViewById(R.id.wp_patient_goals_remaining_chars)
    private val saveButton: CoreButton = itemView.findViewById(R.id.wp_patient_goals_save_button)
    private val cancelButton: CoreButton = itemView.findViewById(R.id.wp_patient_goals_cancel_button)
    private val viewingGoals: CardView = itemView.findViewById(R.id.wp_viewing_goals_card_view)

    init {
        addButton.setOnClickListener {
            showEditing()
            showKeyboard()

        }
        goalsContainer.setOnClickListener { expand() }
        saveButton.setOnClickListener { onSavePressed() }
        cancelButton.setOnClickListener {
            hideKeyboard()

            // Cancel drops unsaved edits: it returns to the viewing card only if goals were
            // already shown, otherwise it empties the box and shows the add button.
            if (goalsText.text.isNotEmpty()) showViewing() else clearEditMode()
        }
        editButton.setOnClickListener {
            showEditing()
            showKeyboard()

        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(goalsEditBox.windowToken, 0)
    }

    private fun showKeyboard() {
        // Focus comes first so the soft input targets the edit box; if the service can't be
        // obtained the safe call does nothing.
        goalsEditBox.requestFocus()
        ContextCompat.getSystemService(context, InputMethodManager::class.java)
            ?.showSoftInput(goalsEditBox, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun expand() {
        // Flipping scaleY mirrors the chevron so it points the other way while the section is
        // expanded.
        if (expandedGoals.visibility == View.VISIBLE) {
            expandedGoals.visibility = View.GONE
            expandButton.scaleY = 1f
        } else {
            expandedGoals.visibility = View.VISIBLE
            expandButton.scaleY = -1f
        }
    }

    private fun showAddButton() {
        viewingGoals.visibility = View.GONE
        goalsEditContainer.visibility = View.GONE
        addButton.visibility = View.VISIBLE
    }

    private fun showViewing() {
        addButton.visibility = View.GONE
        goalsEditContainer.visibility = View.GONE
        viewingGoals.visibility = View.VISIBLE
        // Viewing skips blank notes but editing keeps them: notes ["a", "", "b"] show as "a\nb"
        // here and as "a\n\nb" in the edit box.
        goalsText.text = nonBlankNotesListAsText()
    }

    private fun clearEditMode() {
        goalsEditBox.setText("")
        showAddButton()
    }

    private fun showEditing() {
        addButton.visibility = View.GONE
        viewingGoals.visibility = View.GONE
        goalsEditBox.setText(notesListAsText(), TextView.BufferType.EDITABLE)
        goalsEditContainer.visibility = View.VISIBLE
    }

    internal fun bindNotes(personalNotesInfo: PersonalNotesInfo?) {
        //populate viewholder with data
        if (personalNotesInfo == null || personalNotesInfo.notes.isEmpty()) {
            clearEditMode()
        } else {
            notes.notes = personalNotesInfo.notes
            lastUpdateText.text =
                context.getString(R.string.wp_patient_goal_last_updated, personalNotesInfo.updatedDateFormatted)
            showViewing()
        }
    }

    private fun notesListAsText() =
        notes.notes.joinToString(separator = "\n")


    /**
     * Drops null, empty and whitespace-only entries before joining with newlines.
     */
    private fun nonBlankNotesListAsText() = notes.notes.filter { !it.isNullOrBlank() && it.isNotEmpty() }
        .joinToString(separator = "\n")

    //Save then load
    private fun onSavePressed() {
        hideKeyboard()
        // An edit box holding only spaces posts an empty string.
        val notesToPost = goalsEditBox.text.toString().trim()
        HealthSummaryService.savePatientGoals(SaveCallback(), notesToPost)
    }

    inner class SaveCallback : HealthSummaryService.SavePersonalNotesCallback {
        override fun onSuccess() {
            // The view isn't updated from the edit box; a fresh load supplies both the goals text
            // and the last-update date.
            HealthSummaryService.loadPersonalNotes(NotesLoadCallback(), PersonalNoteType.PatientGoals)
        }

        override fun onError() {
            // onSavePressed hid the keyboard, so it is reopened to leave the unsaved text ready
            // for another try.
            showKeyboard()
            val alertFragment = AlertUtil.makeAlertFragment(
                context,
                WebServer.getCurrentTheme(),
                context.getString(R.string.wp_patient_goals_save_error_title),
                context.getString(R.string.wp_patient_goals_save_error),
                true
            )
            alertFragment.addOKButton(context, null)
            alertFragment.show((context as FragmentActivity).supportFragmentManager,null)
        }
    }

    inner class NotesLoadCallback : HealthSummaryService.PersonalNotesCallback {
        override fun onSuccess(personalNotesInfo: PersonalNotesInfo?) {
            //if null, empty or holding only empty notes, clear goals editbox
            if (personalNotesInfo == null || personalNotesInfo.notes.isEmpty() ||
                personalNotesInfo.notes.all { it.isEmpty() }
            ) {
                goalsText.text = ""
                notes.notes = ArrayList()
                // The fragment is given an empty PatientGoals info so it matches the cleared card.
                HealthIssueListFragment.setGoalsNotes(PersonalNotesInfo(PersonalNoteType.PatientGoals, ArrayList()))
                clearEditMode()
            } else {
                HealthIssueListFragment.setGoalsNotes(personalNotesInfo)
                notes.notes = personalNotesInfo.notes
                lastUpdateText.text =
                    context.getString(R.string.wp_patient_goal_last_updated, personalNotesInfo.updatedDateFormatted)
                showViewing()
            }
        }

        override fun onError(e: WebServiceFailedException?) {
            // Only a non-null exception resets the card to the add button; a null one leaves the
            // current state as is.
            if (e != null) { clearEditMode() }
        }
    }

    companion object {
        /**
         * Shared by the length filter, its error message and the remaining-characters counter.
         */
        const val MAX_LENGTH = 500
    }


}
