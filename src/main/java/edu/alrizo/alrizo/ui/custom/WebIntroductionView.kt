package edu.alrizo.alrizo.ui.custom

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.isInDarkMode
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import kotlinx.parcelize.Parcelize

/**
 * A view to display a web introduction header
 *
 * @property loadingProgressBar shown when the view is loading its initial content
 * @property webView the view to display the web content
 * @property webIntroductionButton used as the next button in web introduction header
 * @property currentUrl the current url being viewed, if any
 * @property currentHtmlString the current html string being viewed, if any
 * @property hideButton if true, hides the next button
 * @property buttonText the text shown on the button
 * @property onButtonClicked called when web introduction button is clicked
 * @property onWebLinkClicked called when web link is clicked
 */
class WebIntroductionView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
  /**
   * Parcelable so the current state can be stored in WebIntroductionViewSavedState.
   */
  sealed class State : Parcelable {
    @Parcelize
    object Loading : State()

    @Parcelize
    object Loaded : State()

    @Parcelize
    object Error : State()
  }

  private val stateLiveData = MutableLiveData<State>(State.Loading)
  private val stateObserver = Observer<State> { onStateChanged(it) }

  private var currentUrl: String? = null
  private var currentHtmlString: String? = null
  private var hideButton = false
  private var buttonText = ""

  /**
   * Both listeners are optional; when unset, the click is ignored.
   */
  private var onButtonClicked: (() -> Unit?)? = null
  private var onWebLinkClicked: ((String) -> Unit?)? = null

  init {
    val attributes = context.theme.obtainStyledAttributes(attributeSet, R.styleable.WebIntroductionView, 0, 0)
    // Read as a string, so only "true" (any case) hides the button; a missing attribute gives
    // false.
    hideButton = attributes.getString(0)?.toBoolean() ?: false
    buttonText = attributes.getString(1) ?: ""
    attributes.recycle()

    // Must stay above the findViewById properties below, since Kotlin runs initializers and init
    // blocks in textual order.
    inflate(context, R.layout.view_web_introduction, this)
  }

  private val loadingProgressBar: ProgressBar = findViewById(R.id.cell_loading_progress_bar)

  private val webView: WebView = findViewById(R.id.view_web_introduction_web_view)

  private val webIntroductionButton: MaterialButton = findViewById(R.id.view_web_introduction_button)

  private val errorOrEmptyLayout: ConstraintLayout = findViewById(R.id.cell_error_or_empty_layout)
  private val errorOrEmptyImageView: ImageView = findViewById(R.id.cell_error_or_empty_image_view)
  private val errorOrEmptyTextView: TextView = findViewById(R.id.cell_error_or_empty_text_view)
  private val errorOrEmptyDetailTextView: TextView = findViewById(R.id.cell_error_or_empty_detail_text_view)
  private val errorOrEmptyButton: MaterialButton = findViewById(R.id.cell_error_or_empty_button)

  /**
   * Runs after the child views are found, so the web view and button exist here.
   */
  init {
    configureWebView()
    setupButton()
  }

  private fun configureWebView() {
    webView.settings.defaultTextEncodingName = "utf-8"
    webView.settings.setDisplayZoomControls(false)
    webView.settings.builtInZoomControls = false
    webView.settings.setSupportZoom(false)
    webView.isVerticalScrollBarEnabled = false
    webView.setWebChromeClient(WebChromeClient())
    // The background color is set only when force dark is supported.
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
      if (webView.context.isInDarkMode()) {
        WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_ON)
      } else {
        WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_OFF)
      }
      // support for custom dark mode; if strategy is supported use it
      if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
        WebSettingsCompat.setForceDarkStrategy(
          webView.settings,
          WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
        )
      }
      this.webView.setBackgroundColor(ContextCompat.getColor(this.webView.context, R.color.colorBackground))
    }
    webView.webViewClient = object : WebViewClientCompat() {
      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // short delay before switching to the loaded state
        this@WebIntroductionView.postDelayed({
          // Posted after a 100 ms delay, so Loaded is always reached through postValue and never
          // directly from the WebView callback.
          setLoadedState()
        }, 100)
      }

      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        onWebLinkClicked?.let {
          it(request.url.toString())
        }
        // Returning true keeps the WebView from navigating; every link is handed to
        // onWebLinkClicked instead, and it is dropped if no listener is set.
        return true // this must always be true; if it was false, then we would continue onto other urls
      }
    }
  }

  private fun setupButton() {
    webIntroductionButton.text = buttonText
    webIntroductionButton.setOnClickListener {
      onButtonClick(it)
    }
  }

  /**
   * The value is nullable, so else covers null.
   */
  private fun updateVisibility() = when (stateLiveData.value) {
    State.Loading -> {
      loadingProgressBar.visibility = View.VISIBLE
      webView.visibility = View.GONE
      webIntroductionButton.visibility = View.GONE
      errorOrEmptyLayout.visibility = View.GONE
    }
    State.Error -> {
      loadingProgressBar.visibility = View.GONE
      webView.visibility = View.GONE
      webIntroductionButton.visibility = View.GONE
      errorOrEmptyLayout.visibility = View.VISIBLE
    }
    State.Loaded -> {
      loadingProgressBar.visibility = View.GONE
      webView.visibility = View.VISIBLE

      // The button is only ever shown here; with hideButton set it keeps the GONE set by the
      // Loading or Error states.
      if (!hideButton) {
        webIntroductionButton.visibility = View.VISIBLE
      }

      errorOrEmptyLayout.visibility = View.GONE
    }
    else -> {
      // Do nothing
    }
  }

  /**
   * Called when web introduction button is clicked
   */
  fun setOnButtonClickedListener(buttonClickedListener: () -> Unit?) {
    onButtonClicked = buttonClickedListener
  }

  /**
   * Called when web links are clicked
   */
  fun setOnWebLinkClicked(webLinkListener: (String) -> Unit) {
    onWebLinkClicked = webLinkListener
  }

  /**
   * Fills the error or empty view from the given cell and moves to the error state.
   */
  fun showErrorOrEmpty(errorOrEmptyCell: CellErrorOrEmpty) {
    errorOrEmptyImageView.setClipToOutline(true)
    errorOrEmptyImageView.setImageResource(errorOrEmptyCell.icon)
    errorOrEmptyTextView.text = errorOrEmptyTextView.context.getString(errorOrEmptyCell.message.stringId, *errorOrEmptyCell.message.strings)
    errorOrEmptyDetailTextView.text = errorOrEmptyDetailTextView.context.getString(errorOrEmptyCell.detail.stringId, *errorOrEmptyCell.detail.strings)
    errorOrEmptyButton.text = errorOrEmptyButton.context.getString(errorOrEmptyCell.actionText.stringId, *errorOrEmptyCell.actionText.strings)
    errorOrEmptyButton.setOnClickListener {
      if (errorOrEmptyCell.actionType == CellErrorOrEmpty.Action.RETRY) {
        // Loading is posted before the action runs, so a retry shows the progress bar.
        stateLiveData.postValue(State.Loading)
      }

      errorOrEmptyCell.action()
    }

    // Applied later on the main thread, not before this method returns.
    stateLiveData.postValue(State.Error)
  }

  /**
   * Loads the given url into the web view
   *
   * @param url the url to load into the webview
   */
  fun load(url: String) {
    currentUrl = url

    stateLiveData.postValue(State.Loading)

    webView.loadUrl(url)
  }

  /**
   * Loads the given html string into the web view
   *
   * @param htmlString the html string to load into the webview
   */
  fun loadData(htmlString: String) {
    currentHtmlString = htmlString

    stateLiveData.postValue(State.Loading)

    // An empty base URL is passed, and UTF-8 is named in both the MIME type and the encoding.
    webView.loadDataWithBaseURL("", htmlString, "text/html; charset=UTF-8", "UTF-8", null)
  }

  /**
   * Moves to the loaded state, hiding the loading progress  bar and showing the webview
   */
  private fun setLoadedState() {
    stateLiveData.postValue(State.Loaded)
  }

  private fun onButtonClick(unused: View) {
    onButtonClicked?.let { it() }
  }

  /**
   * Observes state changes to update the visibility of the child views
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // observeForever needs no lifecycle owner and dispatches the current value at once, so
    // visibility matches the state as soon as the view is attached.
    stateLiveData.observeForever(stateObserver)
  }

  /**
   * Removes the state observation when the view is detached
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    stateLiveData.removeObserver(stateObserver)
  }

  private fun onStateChanged(state: State) {
    updateVisibility()
  }

  override fun onSaveInstanceState(): Parcelable {
    val superState = super.onSaveInstanceState()
    // Never null, because the LiveData starts at State.Loading and only non-null states are
    // posted.
    val currentState = stateLiveData.value!!
    val currentWebViewHeight = this.webView.height

    return WebIntroductionViewSavedState(superState, currentState, currentWebViewHeight, currentUrl, currentHtmlString, buttonText)
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    super.onRestoreInstanceState(state)

    if (state is WebIntroductionViewSavedState) {
      (state.viewState as State).let {
        // postValue keeps only the latest pending value, so when a url or html string was saved,
        // the Loading posted by load or loadData below replaces this restored state.
        stateLiveData.postValue(it)

        webIntroductionButton.text = buttonText

        // A saved url is preferred over saved html; if both are null, nothing is reloaded.
        state.url?.let { url ->
          load(url)
          // Resets the scroll to the top after reloading.
          webView.scrollTo(0, 0)
        } ?: run {
          state.htmlString?.let { htmlString ->
            loadData(htmlString)
          }
        }
      }

    }
  }

  /**
   * The superclass state is passed to BaseSavedState so the parent's saved state is kept.
   */
  @Parcelize
  class WebIntroductionViewSavedState(
    val state: Parcelable?,
    val viewState: Parcelable,
    val webViewHeight: Int,
    val url: String?,
    val htmlString: String?,
    val buttonText: String
  ) : View.BaseSavedState(state)
}
