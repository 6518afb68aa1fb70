/*
 * Describes an Android dialog, where each text can be given as a literal String or an Int resource
 * id; the negative button dismisses the dialog unless another handler is passed.
 */
package edu.alrizo.alrizo.ui.model

import android.content.DialogInterface
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class DialogInfo(
    val title: String? = null,
    val titleTextId: Int? = null,
    val message: String? = null,
    val messageTextId: Int? = null,
    val positiveButtonTextId: Int? = null,
    val negativeButtonTextId: Int? = null,
    val positiveButtonClickHandler: (DialogInterface, Int) -> Unit,
    val negativeButtonClickHandler: (DialogInterface, Int) -> Unit =
        { dialog, _ -> dialog.dismiss() }
)
