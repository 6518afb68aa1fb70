/*
 * Hosts RequestProxyIntroductionFragment under a fixed tag.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

class RequestProxyIntroductionActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Checking the tag first stops a recreated activity, whose fragment manager restores the
    // fragment, from adding a second copy.
    if (supportFragmentManager.findFragmentByTag("fragment_patient_request_proxy_access_web_view_url") as RequestProxyIntroductionFragment? == null) {
      loadFragment(RequestProxyIntroductionFragment(),
                   "fragment_patient_request_proxy_access_web_view_url")
    }
  }
}
