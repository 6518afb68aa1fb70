/*
 * Shows the proxy access introduction as HTML in a WebIntroductionView, and errors or empty states
 * appear in that same view. onCreateView inflates the layout, sets the toolbar's up indicator to a
 * tinted close icon, and wires the view's button and link clicks to the view model. onViewCreated
 * then builds RequestProxyIntroductionViewModel from the current identity and patient and starts
 * observing its html and error data. The result of the proxy access request either hands a new
 * identity to the view model or, on login failure, finishes the host activity with that result
 * code.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.ResultCode
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.custom.WebIntroductionView
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

class RequestProxyIntroductionFragment : BaseAuthenticatedPatientFragment<RequestProxyIntroductionViewModel>() {
  /**
   * Assigned in onCreateView; the observers and click handlers rely on it afterward.
   */
  private lateinit var webIntroductionView: WebIntroductionView

  private fun loadHtml(htmlString: String) = webIntroductionView.loadData(htmlString)

  private fun showError(error: CellErrorOrEmpty?) {
    // A null error leaves the view unchanged rather than clearing it.
    if (error != null) {
      webIntroductionView.showErrorOrEmpty(error)
    }
  }

  private fun onBeginRequestClicked() = viewModel.onBeginRequestClicked()

  private fun onWebLinkClicked(url: String) = viewModel.onWebLinkClicked(url)

  override fun connectAndObserveViewModel() {
    super.connectAndObserveViewModel()
    // Tied to viewLifecycleOwner so updates stop once the view is destroyed; the emitted HTML is
    // expected to be non-null.
    viewModel.htmlString.observe(viewLifecycleOwner) { loadHtml(it!!) }
    viewModel.error.observe(viewLifecycleOwner) {
      showError(it)
    }
  }

  override fun getAnalyticsScreenName(): String = getTrackingString(R.string.screen_name_patient_request_access)

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      RequestCode.REQUEST_PROXY_ACCESS -> {
        // Success needs RESULT_OK and a CURRENT_IDENTITY extra, and the received identity replaces
        // currentIdentity before the view model is told.
        if (resultCode == Activity.RESULT_OK && data != null && data.extras?.containsKey("CURRENT_IDENTITY") == true) {
          currentIdentity = data.extras!!.getParcelable<Identity>("CURRENT_IDENTITY")
          viewModel.onProxyAccessRequestCompleted(currentIdentity!!)
        } else if (resultCode == ResultCode.REQUEST_PROXY_LOGIN_FAILURE) {
          requireActivity().setResult(resultCode)
          requireActivity().finish()
        }
      }
      else ->
          super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_patient_request_proxy_introduction, container, false)
    toolbar = view.findViewById(R.id.toolbar)
    if (toolbar != null) {
      (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
    }
    if (!showActionBar) {
      toolbar.visibility = View.GONE
    }
    // Use a close icon as the up indicator so the screen looks closable.
    val upArrow = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
    // SRC_ATOP tints only the icon's opaque pixels with the link color.
    upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP)
    (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(upArrow)
    (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

    webIntroductionView = view.findViewById(R.id.fragment_patient_request_proxy_introduction_view)
    webIntroductionView.setOnButtonClickedListener {
      onBeginRequestClicked()
    }
    webIntroductionView.setOnWebLinkClicked { url ->
      onWebLinkClicked(url)
    }
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    activity?.let {
      // The factory receives currentIdentity and currentPatient as they stand at this point, and
      // observation starts only after viewModel is assigned.
      viewModel = ViewModelProvider(this,
                                    RequestProxyIntroductionViewModelFactory(it.application,
                                                                             currentIdentity,
                                                                             currentPatient)).get(
          RequestProxyIntroductionViewModel::class.java)
      connectAndObserveViewModel()
    }
  }
}
