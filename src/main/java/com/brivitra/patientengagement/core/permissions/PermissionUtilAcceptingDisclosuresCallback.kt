/*
 * Decorates a completion callback, recording acceptance of each listed disclosure before
 * forwarding completion; dismissal forwards unchanged.
 */
package com.brivitra.patientengagement.core.permissions

import android.content.Context

class PermissionUtilAcceptingDisclosuresCallback(private val pds: List<PermissionProminentDisclosure>, private val context: Context, private val callback: IOnProminentDisclosuresCompleted): IOnProminentDisclosuresCompleted {
    override fun onCompleted() {
        for (pd in pds) {
            pd.markProminentDisclosureAccepted(context)
        }
        // Forwarded only after every disclosure is marked.
        callback.onCompleted()
    }

    override fun onDismissed() {
        callback.onDismissed()
    }
}
