/*
 * Fragment helpers for text input, the soft keyboard, accessibility checks, finishing activities
 * and Material alert dialogs. The text watchers ignore the before-change and on-change callbacks
 * and hand the final text to a caller lambda after each edit. The input-layout variants first
 * clear the layout's error, so a validation message disappears as soon as the user types.
 * showDialog turns a DialogInfo into a MaterialAlertDialogBuilder and shows the dialog at once,
 * but only while the fragment has an activity.
 */
package edu.alrizo.alrizo.extension

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import edu.alrizo.alrizo.activity.base.BaseNavigationActivity
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.model.DialogInfo

/**
 * The callback gets the full current text after every edit, deletions included, and gets null only
 * when the Editable is null.
 */
fun BaseFragment<*>.getTextWatcher(
    afterTextUpdated: (String?) -> Unit
): TextWatcher {
    return object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(editable: Editable?) {
            afterTextUpdated(editable?.toString())
        }
    }
}

/**
 * With the default callback the watcher only clears the layout's error.
 */
fun BaseFragment<*>.getInputLayoutTextWatcher(
    inputTextLayout: TextInputLayout,
    afterTextUpdated: (String?) -> Unit = ::ignoreTextUpdate
): TextWatcher {
    return object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(editable: Editable?) {
            // Clearing the text and disabling the error state removes both the message and the
            // error view.
            with(inputTextLayout){
                error = null
                isErrorEnabled = false
            }
            afterTextUpdated(editable?.toString())
        }
    }
}

/**
 * Behaves like the BaseFragment overload, declared separately for BaseAuthenticatedPatientFragment
 * receivers with its own no-op default.
 */
fun BaseAuthenticatedPatientFragment<*>.getInputLayoutTextWatcher(
    inputTextLayout: TextInputLayout,
    afterTextUpdated: (String?) -> Unit = ::ignorePatientTextUpdate
): TextWatcher {
    return object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(editable: Editable?) {
            with(inputTextLayout){
                error = null
                isErrorEnabled = false
            }
            afterTextUpdated(editable?.toString())
        }
    }
}

fun BaseFragment<*>.hideKeyboard() {
    val view = activity?.currentFocus
    // Does nothing when the fragment is detached or no view has focus, because the window token
    // comes from the focused view.
    if (view != null) {
        val inputMethodManager = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * The nullable receiver lets callers pass an activity that may be missing; a
 * BaseNavigationActivity is never finished here.
 */
fun AppCompatActivity?.clearActivityFromStack() {
    val activity: Activity? = this
    if (activity != null && activity !is BaseNavigationActivity) {
        activity.finish()
        // Passing 0, 0 right after finish suppresses the exit animation.
        activity.overridePendingTransition(0, 0)
    }
}

/**
 * True if accessibility or touch exploration is on; false when there is no context or the service
 * is not an AccessibilityManager.
 */
fun BaseFragment<*>.isAccessibilityEnabled(): Boolean {
    val manager = context?.getSystemService(Activity.ACCESSIBILITY_SERVICE)

    return (manager as? AccessibilityManager)?.let {
        it.isEnabled || it.isTouchExplorationEnabled
    } ?: false
}

fun BaseFragment<*>.showDialog(dialogInfo: DialogInfo) {
    // The builder is null when the fragment is detached, and the whole method then does nothing.
    val builder: MaterialAlertDialogBuilder? = activity?.let {
        MaterialAlertDialogBuilder(it)
    }

    builder?.apply {
        // A set titleTextId takes precedence; otherwise dialogInfo.title is used.
        dialogInfo.titleTextId?.let {
            if (setTitle(requireActivity().getString(it)) == null) {
                setTitle(dialogInfo.title)
            }
        } ?: run {
            setTitle(dialogInfo.title)
        }

        // The message follows the same order: messageTextId first, then dialogInfo.message.
        dialogInfo.messageTextId?.let {
            if (setMessage(requireActivity().getString(it)) == null) {
                setMessage(dialogInfo.message)
            }
        } ?: run {
            setMessage(dialogInfo.message)
        }

        // Each button is added only when its text id is set, and its handler receives the dialog
        // interface and the button index.
        dialogInfo.positiveButtonTextId?.let {
            val text = requireActivity().getString(it)
            val positiveButtonClickHandler = dialogInfo.positiveButtonClickHandler
            setPositiveButton(text) { di, i -> positiveButtonClickHandler(di, i) }
        }

        dialogInfo.negativeButtonTextId?.let {
            val text = requireActivity().getString(it)
            val negativeButtonClickHandler = dialogInfo.negativeButtonClickHandler
            setNegativeButton(text) { di, i -> negativeButtonClickHandler(di, i) }
        }
    }

    // The dialog is shown immediately and not returned, so callers cannot dismiss it later.
    builder?.create()?.show()
}

/**
 * No-op default for the BaseFragment input-layout watcher.
 */
private fun ignoreTextUpdate(text: String?) = Unit

private fun ignorePatientTextUpdate(text: String?) = Unit
