/*
 * Hosts QRScannerFragment, loading it with the launching intent's extras, and forwards back
 * presses to it.
 */
package edu.alrizo.alrizo.ui.qrScanner

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.alrizo.fragment.base.BaseFragment
import edu.alrizo.alrizo.ui.BaseActivity

@StabilityInferred(parameters = 1)
class QRScannerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // A fragment is only created when none is held yet and the intent carries extras; without
        // extras the screen stays empty.
        if(fragment == null && extras != null) {
            val qrScannerFragment = QRScannerFragment()
            fragment = qrScannerFragment
            loadFragment(qrScannerFragment, "fragment_qr_scanner", extras)
        }
    }

    @Deprecated("Deprecated in Java", ReplaceWith("fragment?.onBackPressed()"))
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back presses reach only a BaseFragment; the default activity back behaviour is never
        // invoked.
        if(fragment is BaseFragment) { (fragment as BaseFragment).onBackPressed() }
    }
}
