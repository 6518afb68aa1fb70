/*
 * Shows a Material alert dialog that offers ways to set a patient photo and forwards the tapped
 * button to photoAddEditDialogListener. Callers must set the listener and
 * doesPatientHavePhotoAlready before the dialog is created, because onCreateDialog reads both.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.alrizo.patient.R

class PhotoAddEditDialogFragment : DialogFragment() {
    interface PhotoAddEditDialogListener {
        fun onDeletePhoto()
        fun onTakePhoto()
        fun onChooseExistingPhoto()
    }

    /**
     * While this is null, a button tap just dismisses the dialog.
     */
    var photoAddEditDialogListener: PhotoAddEditDialogListener? = null
    /**
     * Neither field is saved in the instance state, so a recreated fragment starts again with null
     * and false.
     */
    var doesPatientHavePhotoAlready = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the fragment has no activity.
        return activity?.let {
            val builder = MaterialAlertDialogBuilder(it, R.style.PhotoAddEdit_Dialog)
            builder.setTitle("")
                    .setMessage("How would you like to set the photo?")
            // Delete is offered only when a photo exists, while the take and choose buttons are
            // always shown.
            if (doesPatientHavePhotoAlready) {
                builder.setPositiveButton("          Delete Photo") {_, _ -> photoAddEditDialogListener?.onDeletePhoto()}
            }
            builder.setNegativeButton("          Take photo") { _, _ -> photoAddEditDialogListener?.onTakePhoto() }
                    .setNeutralButton("          Choose Existing Photo") { _, _ -> photoAddEditDialogListener?.onChooseExistingPhoto() }

            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

}
