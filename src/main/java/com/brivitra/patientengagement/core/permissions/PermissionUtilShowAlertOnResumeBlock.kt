package com.brivitra.patientengagement.core.permissions

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.utilities.AlertUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the given alert on the fragment manager of the activity behind the context.
 */
internal class PermissionUtilShowAlertOnResumeBlock(
    private val alert: AlertUtil.AlertDialogFragment,
    private val context: Context,
    private val alertTag: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * The context is cast without checking, so a context that is not an AppCompatActivity throws
     * here inside the coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        alert.show((context as AppCompatActivity).supportFragmentManager, alertTag)
    }
}
