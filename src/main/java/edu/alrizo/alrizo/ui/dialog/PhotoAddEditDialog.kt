/*
 * Shows a photo choice dialog with a custom layout offering take, choose and optional delete rows,
 * on top of the base builder's title and Cancel button. Each row listener runs the matching
 * constructor callback, clears the showing flag and dismisses. Its own showing field backs the
 * overridden accessors, so the base class's button handlers also update this field.
 */
package edu.alrizo.alrizo.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alrizo.patient.R

class PhotoAddEditDialog(
    private var showing: Boolean,
    val shouldShowDelete: Boolean,
    val onTakeNewPhoto: () -> Unit,
    val onChooseExistingPhoto: () -> Unit,
    val onDeletePhoto: () -> Unit,
) : AppAlertDialog(showing) {
    /**
     * Runs after the base constructor, so the base fields already exist; Cancel gets the default
     * no-op action.
     */
    init {
        setTitle(R.string.dialog_add_edit_photo_title)
        setNegativeButton(R.string.cancel)
    }

    override fun isShowing(): Boolean = showing

    override fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    @SuppressLint("InflateParams")
    override fun show(context: Context): AlertDialog {
        val builder = build(context)

        // Inflated with no parent because the dialog becomes its container once setView attaches
        // it.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_edit_photo, null)
        builder.setView(dialogView)

        // Created before the listeners are wired so each listener can dismiss this exact dialog
        // instance.
        val dialog = builder.create()

        dialogView.findViewById<TextView>(R.id.dialog_add_edit_photo_take_photo)?.setOnClickListener {
            onTakeNewPhotoClick(it, dialog)
        }
        dialogView.findViewById<TextView>(R.id.dialog_add_edit_photo_choose_existing_photo)?.setOnClickListener {
            onChooseExistingPhotoClick(it, dialog)
        }
        dialogView.findViewById<TextView>(R.id.dialog_add_edit_photo_delete_photo)?.apply {
            setOnClickListener { onDeletePhotoClick(it, dialog) }
            // GONE removes the delete row from the layout entirely when deletion is not offered.
            visibility = if (shouldShowDelete) View.VISIBLE else View.GONE
        }

        dialog.show()
        return dialog
    }

    private fun onTakeNewPhotoClick(itemView: View, dialog: AlertDialog) {
        onTakeNewPhoto()
        setShowing(false)
        dialog.dismiss()
    }

    private fun onChooseExistingPhotoClick(itemView: View, dialog: AlertDialog) {
        onChooseExistingPhoto()
        setShowing(false)
        dialog.dismiss()
    }

    private fun onDeletePhotoClick(itemView: View, dialog: AlertDialog) {
        onDeletePhoto()
        setShowing(false)
        dialog.dismiss()
    }
}
