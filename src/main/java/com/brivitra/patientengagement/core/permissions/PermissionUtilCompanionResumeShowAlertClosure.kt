/*
 * Suspend closure that, for an AppCompatActivity context, runs a block showing the given alert
 * under alertTag once the lifecycle is at least resumed.
 */
package com.brivitra.patientengagement.core.permissions

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenResumed

import com.brivitra.patientengagement.core.utilities.AlertUtil

import kotlinx.coroutines.CoroutineScope

internal class PermissionUtilCompanionResumeShowAlertClosure(
    private val context: Context,
    private val alert: AlertUtil.AlertDialogFragment,
    private val alertTag: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any other context type makes invoke a no-op; the scope argument is unused.
        if (context is AppCompatActivity) {
            (context as LifecycleOwner).whenResumed(PermissionUtilShowAlertOnResumeBlock(alert, context, alertTag))
        }
    }
}
