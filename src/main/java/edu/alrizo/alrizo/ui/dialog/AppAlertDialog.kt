/*
 * Collects dialog settings through chainable setters and turns them into a
 * MaterialAlertDialogBuilder when build or show is called, so every setter must run before build;
 * later changes only affect dialogs built afterwards. Each piece of content can be given as a
 * string resource or as plain text, and build picks one per slot, with the resource winning.
 * Button and item clicks run the stored callback, dismiss the dialog and then clear the showing
 * flag through setShowing, which subclasses may override to keep their own state.
 */
package edu.alrizo.alrizo.ui.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * helper class to build a material alert dialog
 */

open class AppAlertDialog(showing: Boolean = false) {
    /**
     * Flag kept for callers; nothing in this class sets it true, and the click handlers only reset
     * it to false after a dismiss.
     */
    private var showing: Boolean = showing

    fun setMessage(@StringRes messageRes: Int): AppAlertDialog {
        this.messageRes = messageRes
        return this
    }

    fun setMessage(message: String): AppAlertDialog {
        this.message = message
        return this
    }

    /**
     * Formatted message that build resolves from its string id and arguments; it outranks both
     * other message forms, whatever order the setters were called in.
     */
    fun setMessage(varArgMessage: VarArgResourceString): AppAlertDialog {
        this.varArgMessage = varArgMessage
        return this
    }

    @StringRes
    private var messageRes: Int? = null

    private var message: String? = null

    private var varArgMessage: VarArgResourceString? = null

    @StringRes
    private var positiveButtonRes: Int? = null

    private var positiveButtonText: String? = null

    @StringRes
    private var negativeButtonRes: Int? = null

    private var negativeButtonText: String? = null

    @StringRes
    private var titleRes: Int? = null

    private var title: String? = null

    /**
     * Entries are resolved to text at build time; the index of the clicked row picks the entry
     * handed to itemAction, so list order is display order.
     */
    private var items: List<VarArgResourceString>? = null

    /**
     * Both button actions default to no-ops, so a button added without an action just dismisses
     * the dialog.
     */
    private var positiveButtonAction: () -> Unit = ::emptyPositiveAction

    private var negativeButtonAction: () -> Unit = ::emptyNegativeAction

    private var itemAction: (VarArgResourceString) -> Unit = ::ignoreItemSelected

    private var cancelable: Boolean = true

    fun setNegativeButton(
        @StringRes negativeButtonRes: Int,
        negativeButtonAction: () -> Unit = ::defaultNegativeAction,
    ): AppAlertDialog {
        this.negativeButtonRes = negativeButtonRes
        this.negativeButtonAction = negativeButtonAction
        return this
    }

    fun setPositiveButton(
        @StringRes positiveButtonRes: Int,
        positiveButtonAction: () -> Unit = ::defaultPositiveAction,
    ): AppAlertDialog {
        this.positiveButtonRes = positiveButtonRes
        this.positiveButtonAction = positiveButtonAction
        return this
    }

    fun setTitle(@StringRes titleRes: Int): AppAlertDialog {
        this.titleRes = titleRes
        return this
    }

    open fun isShowing(): Boolean = showing

    open fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    /**
     * Text and resource forms fill separate fields; if both are set, build uses the resource and
     * ignores this text.
     */
    fun setNegativeButton(
        negativeButtonText: String,
        negativeButtonAction: () -> Unit = ::defaultNegativeTextAction,
    ): AppAlertDialog {
        this.negativeButtonText = negativeButtonText
        this.negativeButtonAction = negativeButtonAction
        return this
    }

    fun setPositiveButton(
        positiveButtonText: String,
        positiveButtonAction: () -> Unit = ::defaultPositiveTextAction,
    ): AppAlertDialog {
        this.positiveButtonText = positiveButtonText
        this.positiveButtonAction = positiveButtonAction
        return this
    }

    fun setTitle(title: String): AppAlertDialog {
        this.title = title
        return this
    }

    fun setItems(
        items: List<VarArgResourceString>,
        action: (VarArgResourceString) -> Unit,
    ): AppAlertDialog {
        this.items = items
        itemAction = action
        return this
    }

    /**
     * Replaces only the callback and leaves any label untouched; with no argument it resets to a
     * no-op.
     */
    fun setNegativeButtonAction(negativeButtonAction: () -> Unit = ::defaultNegativeButtonAction): AppAlertDialog {
        this.negativeButtonAction = negativeButtonAction
        return this
    }

    fun setPositiveButtonAction(positiveButtonAction: () -> Unit = ::defaultPositiveButtonAction): AppAlertDialog {
        this.positiveButtonAction = positiveButtonAction
        return this
    }

    fun setIsCancellable(isCancellable: Boolean): AppAlertDialog {
        cancelable = isCancellable
        return this
    }

    /**
     * Builds from the current settings on every call, so a call made after changing setters
     * reflects the new values.
     */
    open fun show(context: Context): AlertDialog = build(context).show()

    fun build(context: Context): MaterialAlertDialogBuilder {
        val dialog =
            MaterialAlertDialogBuilder(context).apply {
                // The resource title wins; otherwise the plain title is passed, which is null when
                // neither was set.
                titleRes?.let(::setTitle) ?: setTitle(title)
                varArgMessage?.let {
                    // Example: with messageRes and message both set and no varArgMessage, the
                    // resource message is shown.
                    setMessage(context.getString(it.stringId, *it.strings))
                } ?: messageRes?.let(::setMessage) ?: setMessage(message)
                items?.let { items ->
                    val itemsArray = items.map { stringArg ->
                        context.getString(stringArg.stringId, *stringArg.strings)
                    }
                        .toTypedArray()
                    // which is the row index, used to look the entry up again in the same list
                    // that produced itemsArray.
                    setItems(itemsArray) { dialog, which ->
                        onItemClick(dialog, which, items)
                    }
                }
                // With no resource the text overload is used, even when positiveButtonText is
                // null.
                positiveButtonRes?.let {
                    setPositiveButton(it, ::onPositiveButtonClick)
                } ?: setPositiveButton(positiveButtonText, ::onPositiveActionClick)
                negativeButtonRes?.let {
                    setNegativeButton(it, ::onNegativeButtonClick)
                } ?: setNegativeButton(negativeButtonText, ::onNegativeActionClick)
                setCancelable(cancelable)
            }
        return dialog
    }

    /**
     * All four button handlers share this order: the user action first, then dismiss, then
     * clearing the flag; an exception thrown by the action skips the rest.
     */
    private fun onNegativeActionClick(dialog: DialogInterface, which: Int) {
        negativeButtonAction()
        dialog.dismiss()
        updateStateOnDismissAction()
    }

    private fun onNegativeButtonClick(dialog: DialogInterface, which: Int) {
        negativeButtonAction()
        dialog.dismiss()
        updateStateOnDismissAction()
    }

    private fun onPositiveActionClick(dialog: DialogInterface, which: Int) {
        positiveButtonAction()
        dialog.dismiss()
        updateStateOnDismissAction()
    }

    private fun onPositiveButtonClick(dialog: DialogInterface, which: Int) {
        positiveButtonAction()
        dialog.dismiss()
        updateStateOnDismissAction()
    }

    private fun onItemClick(dialog: DialogInterface, which: Int, items: List<VarArgResourceString>) {
        itemAction(items[which])
        dialog.dismiss()
        updateStateOnDismissAction()
    }

    /**
     * Goes through setShowing rather than the field, so an override in a subclass receives the
     * change.
     */
    private fun updateStateOnDismissAction() {
        setShowing(false)
    }

    // dummy actions for default scenarios
    companion object {
        /**
         * Every companion helper returns Unit and serves only as a default callback reference.
         */
        private fun emptyNegativeAction() = Unit
        private fun emptyPositiveAction() = Unit
        private fun ignoreItemSelected(it: VarArgResourceString) = Unit

        // defaults used when a button or action is set without an action.
        private fun defaultNegativeAction() = Unit
        private fun defaultPositiveAction() = Unit
        private fun defaultPositiveTextAction() = Unit
        private fun defaultNegativeTextAction() = Unit
        private fun defaultPositiveButtonAction() = Unit
        private fun defaultNegativeButtonAction() = Unit
    }
}
