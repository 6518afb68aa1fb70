package com.brivitra.patientengagement.core.midlogin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 *
 * MidLoginActivity is a base class for Activites that updates the resources for the current locale when created.
 *
 */
open class MidLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looked up on every creation, so a recreated Activity also picks up the current locale;
        // when no Application component is registered, the locale update is skipped.
        val appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        appApi?.updateResourcesForCurrentLocale(this)
    }
}
