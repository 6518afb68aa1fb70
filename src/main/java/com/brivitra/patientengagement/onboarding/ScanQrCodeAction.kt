/*
 * A callback that starts a QR-code scan for choosing an organization, using the context it was
 * given.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

internal class ScanQrCodeAction(private val context: Context) : () -> Unit{
    override fun invoke() {
        // The API is looked up again on each call rather than cached.
        val api = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

        // If no MyChartRef API is registered, the callback does nothing.
        api?.scanOrgSelectQRCode(context)
    }
}
