/*
 * Pairs an activity with a WebView permission request; handleResult answers it by granting the
 * allowed permissions through PermissionUtil.
 */
package com.brivitra.patientengagement.core.permissions

import android.webkit.PermissionRequest

import androidx.appcompat.app.AppCompatActivity

class WebkitPermissionRequestHandler(val activity: AppCompatActivity, val request: PermissionRequest) {

    fun handleResult() {
        PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(activity, request)
    }
}
