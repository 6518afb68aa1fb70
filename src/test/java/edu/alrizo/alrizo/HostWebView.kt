package edu.alrizo.alrizo

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL

/**
 * The device's web view engine for runs under Robolectric, whose WebView loads nothing: a page the
 * app loads from the stand-in server is fetched (redirects followed, the app's headers sent), kept
 * as the page the web view shows, and reported to the web view's client as started and finished,
 * as the engine would (the portal's web session waits for that); a form the test sends for the page is
 * posted the same way. It runs no script.
 */
@Implements(WebView::class)
class HostWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    /** The page the web view shows: its HTML, read from the server. */
    var page: String = ""
        private set

    /** The one-argument loadUrl is ShadowWebView's, which passes null headers to this one. */
    @Implementation
    override fun loadUrl(url: String, headers: Map<String, String>?) {
        // A page's script (javascript:) runs in the page shown, which stays; no script runs here.
        if (url.startsWith("javascript:")) return
        super.loadUrl(url, headers)
        load(url, headers ?: emptyMap())
    }

    /** A form the page sends (the engine posts it and shows the answer). */
    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        load(url, emptyMap(), postData)
    }

    private fun load(url: String, headers: Map<String, String>, form: ByteArray? = null) {
        if (!url.startsWith("http://127.0.0.1") && !url.startsWith("https://127.0.0.1")) return
        val connection = URL(url).openConnection() as HttpURLConnection
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        form?.let { bytes ->
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(bytes) }
        }
        page = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.use { String(it.readBytes()) } ?: ""
        val shown = connection.url.toString()
        Handler(Looper.getMainLooper()).post {
            webViewClient?.onPageStarted(view, shown, null)
            webViewClient?.onPageFinished(view, shown)
        }
    }
}
