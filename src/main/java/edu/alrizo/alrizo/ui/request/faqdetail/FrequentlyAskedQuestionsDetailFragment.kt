/*
 * Shows one FAQ entry as a title plus an HTML body in a WebView, with loading and error states
 * driven by a view model. onCreate takes the PackageItem from the arguments. onViewCreated binds
 * the views, and onActivityCreated may then replace the item from saved state, build the view
 * model from it with the current identity and patient, and attach observers that rely on those
 * views. Links tapped inside the HTML never load in place: phone links open straight away through
 * an intent, and every other link asks for confirmation first. The item is written back under
 * PACKAGE_ITEM_KEY so it survives recreation.
 */
package edu.alrizo.alrizo.ui.request.faqdetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.alrizo.patient.R

import edu.alrizo.alrizo.control.MayoWebViewClient
import edu.alrizo.alrizo.extension.formatHtml
import edu.alrizo.alrizo.fragment.dialog.DialogFragment
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.model.daily.PackageItem
import edu.alrizo.alrizo.ui.BaseFragment

class FrequentlyAskedQuestionsDetailFragment:
    BaseFragment<FrequentlyAskedQuestionsDetailViewModel>() {
    private lateinit var errorLayout: ConstraintLayout
    private lateinit var errorIconImageView: ImageView
    private lateinit var errorTitleTextView: TextView
    private lateinit var errorSubtitleMessage: TextView
    private lateinit var errorSubtitleLabel: TextView
    private lateinit var errorButton: CardView
    private lateinit var errorButtonTitle: TextView
    /**
     * Stays null if neither the arguments nor the saved state hold an item; then no view model is
     * built and no observers are attached, so the screen keeps its inflated layout.
     */
    private var packageItem: PackageItem? = null
    private lateinit var progressBar: ConstraintLayout
    private lateinit var faqDetailTitle: TextView
    private lateinit var faqDetailWebView: WebView
    lateinit var scrollView: NestedScrollView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_request_frequently_asked_questions_detail,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A saved item replaces the one read from the arguments only when it is non-null, so a
        // missing key keeps the argument value.
        savedInstanceState?.let {
            val packageItem = it.getParcelable<PackageItem>(PACKAGE_ITEM_KEY)
            if (packageItem != null) {
                this.packageItem = packageItem
            }
        }

        // Both the host activity and an item are required; the application is handed to the
        // factory rather than the activity.
        activity?.let {
            packageItem?.let { packageItem ->
                val identity = currentIdentity
                val patient = currentPatient

                val viewModelFactory = FrequentlyAskedQuestionsDetailViewModelFactory(
                    it.application, identity, patient, packageItem
                )

                // The provider is scoped to this fragment, so after a configuration change the
                // existing view model is returned and the factory's arguments are not used again.
                viewModel = ViewModelProvider(
                    this, viewModelFactory
                ).get(FrequentlyAskedQuestionsDetailViewModel::class.java)

                connectAndObserveViewModel()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        arguments?.let {
            packageItem = it.getParcelable(PACKAGE_ITEM_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Written only when non-null, which matches the null check used when it is restored.
        packageItem?.let {
            outState.putParcelable(PACKAGE_ITEM_KEY, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws a ClassCastException if the host is not an AppCompatActivity.
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = ""
        val context = view.context
        (context as AppCompatActivity).setSupportActionBar(toolbar)

        context.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        scrollView =
            view.findViewById(R.id.fragment_request_appointment_frequently_asked_questions_scroll_view)
        faqDetailTitle =
            view.findViewById(R.id.fragment_request_appointment_frequently_asked_questions_detail_header_title)

        faqDetailWebView =
            view.findViewById(R.id.fragment_request_appointment_frequently_asked_questions_detail_webview)

        faqDetailWebView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground))
        faqDetailWebView.settings.setSafeBrowsingEnabled(true)
        // This client is a placeholder: loadHtml installs its own client before any content is
        // loaded.
        faqDetailWebView.webViewClient = MayoWebViewClient()

        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            // The callback's success flag is not used.
            WebViewCompat.startSafeBrowsing(requireActivity()) {
                //ignore safe browsing result
            }
        }

        errorLayout = view.findViewById(R.id.cell_empty_list_layout)
        errorIconImageView = view.findViewById(R.id.cell_empty_list_imageview)
        errorTitleTextView = view.findViewById(R.id.cell_empty_list_no_data_title_textview)
        errorButton = view.findViewById(R.id.cell_empty_list_action_cardview)
        errorButtonTitle = view.findViewById(R.id.cell_empty_list_card_title_textview)
        errorSubtitleLabel = view.findViewById(R.id.cell_empty_list_subtitle_label_textview)
        errorSubtitleMessage = view.findViewById(R.id.cell_empty_list_subtitle_message_textview)
        progressBar = view.findViewById(R.id.cell_loading_layout)

        configureWebView(faqDetailWebView)
    }

    override fun getAnalyticsScreenName(): String {
        return getTrackingString(R.string.screen_name_patient_frequently_asked_que)
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        val viewModel = viewModel

        // Progress and WebView are shown one at a time; onPageFinished in loadHtml also flips them
        // when rendering ends.
        viewModel.isLoading().observe(viewLifecycleOwner) { isLoading ->
            when (isLoading) {
                true -> {
                    progressBar.visibility = View.VISIBLE
                    faqDetailWebView.visibility = View.GONE
                }
                false -> {
                    progressBar.visibility = View.GONE
                    faqDetailWebView.visibility = View.VISIBLE
                }
            }
        }

        viewModel.html.observe(viewLifecycleOwner) {
            // The non-null assertion throws if the view model ever posts a null body.
            loadHtml(it!!)
        }

        viewModel.faqTitle.observe(viewLifecycleOwner) {
            faqDetailTitle.text = it
        }

        // A false value changes nothing; the error layout is hidden again only by the retry
        // button.
        viewModel.showErrorView.observe(viewLifecycleOwner) { showErrorView ->
            if (showErrorView) {
                // Message and subtitle are passed as null, so both branches below take their run
                // side: the subtitle message and the subtitle label are set to INVISIBLE while
                // keeping their space.
                val emptyListItem =
                    EmptyListItem(
                        R.drawable.alrizo_universal_patient_icon_requestappt,
                        R.string.fragment_patient_home_error_retrieving_data_title,
                        null,
                        null,
                        R.string.retry
                    )

                emptyListItem.icon?.let {
                    errorIconImageView.setImageResource(it)
                }

                emptyListItem.title?.let {
                    errorTitleTextView.text = getString(it)
                }

                emptyListItem.action?.let {
                    errorButtonTitle.text = getString(it)
                }

                emptyListItem.message?.let {
                    errorSubtitleMessage.visibility = View.VISIBLE
                    errorSubtitleMessage.text = getString(it)
                } ?: run {
                    errorSubtitleMessage.visibility = View.INVISIBLE
                }

                emptyListItem.subtitle?.let {
                    errorSubtitleMessage.visibility = View.VISIBLE
                    errorSubtitleLabel.text = getString(it)
                } ?: run {
                    errorSubtitleLabel.visibility = View.INVISIBLE
                }

                // A new listener is set each time the error is shown, replacing the previous one;
                // it asks for a reload and hides the error until the next failure.
                InstrumentationCallbacks.setOnClickListenerCalled(errorButton) {
                    this@FrequentlyAskedQuestionsDetailFragment.viewModel.reload()
                    errorLayout.visibility = View.GONE
                }

                errorLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A fresh client is installed on every call, so the link and page-finished handling always
     * applies to the content loaded here.
     */
    private fun loadHtml(html: String) {
        faqDetailWebView.webViewClient = object : WebViewClient() {
            // Both overloads return true, so the WebView never navigates itself. The check is a
            // substring test: any URL containing "tel:", not only ones starting with it, goes to
            // launchWebPage.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {

                val url = request.url.toString()

                if (url.contains("tel:")) {
                    launchWebPage(request.url)
                } else {
                    showExternalLinkDialog(request.url.toString())
                }

                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                if (url.contains("tel:")) {
                    launchWebPage(Uri.parse(url))
                } else {
                    showExternalLinkDialog(url)
                }

                return true
            }

            // Reveals the content and hides the spinner, whatever the loading flag last said.
            override fun onPageFinished(view: WebView, url: String) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
                super.onPageFinished(view, url)
                faqDetailWebView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }

            // Where supported, backToSafety(true) leaves the flagged page and reports it;
            // otherwise the default handling applies.
            override fun onSafeBrowsingHit(
                view: WebView,
                request: WebResourceRequest,
                threatType: Int,
                webCallbackBoolean: SafeBrowsingResponse?
            ) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
                    webCallbackBoolean?.backToSafety(true)
                } else {
                    super.onSafeBrowsingHit(view, request, threatType, webCallbackBoolean)
                }
            }
        }
        // The raw body goes through the formatHtml extension before it is loaded.
        val formattedHtml = faqDetailWebView.context.formatHtml(html)

        InstrumentationCallbacks.loadUrlCalled(faqDetailWebView)
        // The content is loaded from a string rather than fetched. The charset is carried in the
        // MIME type, so the encoding argument is null.
        faqDetailWebView.loadDataWithBaseURL("", formattedHtml, "text/html; charset=UTF-8", null, null)
    }

    /**
     * The intent is started from the application context, which is why it needs
     * FLAG_ACTIVITY_NEW_TASK. Nothing happens if the fragment is detached from its activity.
     */
    fun launchWebPage(url: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, url).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        activity?.let {
            ContextCompat.startActivity(it.application, intent, null)
        }
    }

    /**
     * Replaces the layout params from XML. The WebView gets full width and content height,
     * constrained below the header title. This assumes its parent is a ConstraintLayout.
     */
    private fun configureWebView(webView: WebView) {
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        val width = ViewGroup.LayoutParams.MATCH_PARENT

        val layoutParams = ConstraintLayout.LayoutParams(width, height).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom =
                R.id.fragment_request_appointment_frequently_asked_questions_detail_header_title
        }

        webView.layoutParams = layoutParams
        // The suppression covers the deprecated text encoding setting.
        @Suppress("DEPRECATION")
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
    }

    /**
     * Only the positive button opens the URL, through startExternalActivity; the neutral and
     * negative buttons just dismiss the dialog.
     */
    private fun showExternalLinkDialog(urlString: String) {
        val title = getStringResource(R.string.fragment_patient_home_lauch_external_web_link_dialog_title)
        val message = getStringResource(R.string.fragment_patient_home_lauch_external_web_link_dialog_message)
        val positiveButton = getStringResource(R.string.ok)
        val negativeButton = getStringResource(R.string.cancel)

        showDialog(
            title,
            message,
            positiveButton,
            negativeButton,
            null,
            object : DialogFragment.DialogFragmentListener {
                override fun onDialogPositiveClick(dialog: DialogFragment) {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                    startExternalActivity(i)
                }

                override fun onDialogNeutralClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }

                override fun onDialogNegativeClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
    }

    companion object {
        /**
         * The same key is used for both the fragment arguments and the saved instance state.
         */
        const val PACKAGE_ITEM_KEY = "PACKAGE_ITEM"
    }
}
