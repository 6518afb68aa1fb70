/*
 * Shows the MyChart Central homepage in a web view behind a loading overlay supplied by the
 * caller. A page start for a central-home URL makes the overlay opaque and starts a 20-second
 * timer that calls onTimeout; a page finish fades the overlay out and cancels the timer. An error
 * from the manager hides the web view, notifies the listener once and fades the overlay. The
 * LockBoolean flag, guarded by synchronized blocks, records that an error is being handled;
 * reloadHomepage clears it and requests a fresh login token.
 */
package com.brivitra.patientengagement.core.mychartcentral

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.cache.LockBoolean
import java.util.Timer
import java.util.TimerTask

class MyChartCentralHomepageWebViewFragment: MyChartWebViewFragment() {

    interface IOnMyChartCentralHomepageErrorListener {
        fun onHomepageLoadingError()
    }

    companion object {
        /**
         * The manager, overlay and listener are set only as fields on the new instance, not in the
         * bundle. A null manager still puts a new default manager into the base bundle properties.
         */
        fun newInstance(args: MyChartWebArgs?, manager: MyChartCentralHomepageWebViewFragmentManager?, loadingOverlay: FrameLayout?, errorListener: IOnMyChartCentralHomepageErrorListener): MyChartCentralHomepageWebViewFragment {
            val fragment = MyChartCentralHomepageWebViewFragment()
            val bundle = Bundle()
            bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args)
            addBasePropertiesToBundle(bundle, manager ?: MyChartCentralHomepageWebViewFragmentManager(), "", ButtonStyle.NONE, false, false)
            fragment.arguments = bundle
            fragment._manager = manager
            fragment._loadingOverlay = loadingOverlay
            fragment._listener = errorListener
            return fragment
        }
    }

    private var _listener: IOnMyChartCentralHomepageErrorListener? = null
    private var _loadingOverlay: FrameLayout? = null
    private var _timeoutTimer: Timer? = null
    private val pageTimeout: Long = 20000L
    private var _firstPage = true
    /**
     * Once set, later page finishes leave the web view hidden and repeated errors do not notify
     * the listener again.
     */
    private var isHandlingError = LockBoolean(false)

    private fun hideLoadingOverlay() {
        val loadingOverlay = _loadingOverlay ?: return

        _timeoutTimer?.cancel()
        _timeoutTimer = null

        // Fades from the current alpha to zero, starting after 300 ms and lasting 500 ms; the
        // overlay view stays in the layout, only transparent.
        ObjectAnimator.ofFloat(loadingOverlay, "alpha", loadingOverlay.alpha, 0f).apply {
            this.startDelay = 300
            this.duration = 500
            this.start()
        }
    }

    private fun resetTimer() {
        _timeoutTimer?.cancel()
        _timeoutTimer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on its own background thread, so the timeout is posted to the
                // view's thread; if there is no view, nothing runs.
                view?.post { onTimeout() }
            }
        }
        _timeoutTimer?.schedule(timerTask, pageTimeout)
    }

    private fun showLoadingOverlay() {
        val loadingOverlay = _loadingOverlay ?: return

        loadingOverlay.alpha = 1f
        resetTimer()
    }

    override fun onDetach() {
        super.onDetach()
        _timeoutTimer?.cancel()
        _timeoutTimer = null
    }

    fun onHomepageLoadingError() {
        _webView?.visibility = View.INVISIBLE
        synchronized(isHandlingError) {
            if (!isHandlingError.lock) {
                isHandlingError.lock = true
                _listener?.onHomepageLoadingError()
                hideLoadingOverlay()
            }
        }
    }

    override fun onPageFinished(url: String?) {
        super.onPageFinished(url)
        url?.let {
            if (it.contains("central-home")) {
                synchronized(isHandlingError) {
                    if (!isHandlingError.lock) {
                        _webView?.visibility = View.VISIBLE
                        hideLoadingOverlay()
                    }
                }
            }
        }
    }

    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)

        // The first page start of any URL starts the timer, so the timeout also covers pages
        // loaded before a central-home URL.
        if (_firstPage) {
            _firstPage = false
            resetTimer()
        }

        url?.let {
            if (it.contains("central-home")) {
                showLoadingOverlay()
            }
        }
    }

    fun reloadHomepage() {
        _webView?.visibility = View.INVISIBLE
        synchronized(isHandlingError) {
            // A reload happens only after an error has been handled; the web view stays hidden
            // until a central-home page finishes.
            if (isHandlingError.lock) {
                isHandlingError.lock = false
                showLoadingOverlay()
                requestLoginToken()
            }
        }
    }
}
