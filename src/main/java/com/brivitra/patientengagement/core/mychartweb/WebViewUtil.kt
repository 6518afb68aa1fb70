/*
 * Sends a local broadcast with a fixed reload action string, so receivers registered for that
 * action can reload their web views.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlin.jvm.JvmStatic

object WebViewUtil {
    @JvmStatic
    fun reloadWebViews(context: Context) {
        BroadcastManager.sendLocalBroadcast(
            context,
            "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD"
        )
    }
}
