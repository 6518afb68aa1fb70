package edu.alrizo.alrizo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.model.patient.ResultSummary;

/**
 * WebView component that hosts a javascript Google chart object
 */
public class GoogleChartWebView extends WebView {

    /*
     * Provides bundled values to the javascript for the lab value chart
     */
    public static class GoogleChartWebInterface {

        // Lab value data
        public final ResultSummary resultSummary;

        // Listener notified when the chart has loaded
        public GoogleChartListener listener;
        // States whether or not this chart has been loaded
        public boolean chartLoaded;

        /**
         * Initialize the javascript interface with result summary data and listener
         * @param resultSummary result summary
         * @param listener selecting listener
         */
        public GoogleChartWebInterface(ResultSummary resultSummary, GoogleChartListener listener) {

            // Both values are kept for the lifetime of the interface and are read on the
            // JavaScript bridge thread.
            this.resultSummary = resultSummary;
            this.listener = listener;
        }


        /**
         * Get the number of values for this result summary
         * @return number of values
         */
        @JavascriptInterface
        public int getNumberOfValues() {
            // Every method exposed to JavaScript reads resultSummary directly, so a null summary,
            // or a null values list, throws inside the bridge call.
            return resultSummary.getValues().size();
        }


        /**
         * Get result summary value by zero-indexed position
         * @param position position per the zero-indexed result summary list
         * @return resulting value
         */
        @JavascriptInterface
        public long getResultValueX(int position) {
            // X values are epoch milliseconds taken from each value's timestamp. An out-of-range
            // position throws IndexOutOfBoundsException.
            return resultSummary.getValues().get(position).getTimestamp().getTime();
        }


        /**
         * Get result summary value by zero-indexed position
         * @param position position per the zero-indexed result summary list
         * @return resulting value
         */
        @JavascriptInterface
        public float getResultValueY(int position) {
            return resultSummary.getValues().get(position).getNumericValue();
        }


        /**
         * Get result summary reference range
         * @return reference range high value
         */
        @JavascriptInterface
        public float getReferenceRangeHigh() {
            return resultSummary.getRangeHigh();
        }


        /**
         * Get result summary reference range
         * @return reference range low value
         */
        @JavascriptInterface
        public float getReferenceRangeLow() {
            return resultSummary.getRangeLow();
        }


        /**
         * Does the result summary contain a reference range?
         * @return whether or not there is a reference range
         */
        @JavascriptInterface
        public boolean hasReferenceRange() {
            // -1 in either bound is treated as meaning no range, as is a null number range.
            return resultSummary.getNumberRange() != null && resultSummary.getRangeHigh() != -1 && resultSummary.getRangeLow() != -1;
        }


        /**
         * Is the result value in range based on the result summary reference range
         * @return whether or not the value is in range
         */
        @JavascriptInterface
        public boolean isInRange(int position) {
            // Both bounds are inclusive, so a value equal to the low or the high bound counts as
            // in range.
            return resultSummary.getValues().get(position).getNumericValue() >= resultSummary.getRangeLow() &&
                    resultSummary.getValues().get(position).getNumericValue() <= resultSummary.getRangeHigh();
        }


        /**
         * Is there a numeric value for this result summary?
         * @param position position per the zero-indexed result summary list
         * @return whether or not the value is numeric
         */
        @JavascriptInterface
        public boolean isNumericValue(int position) {
            // Float.MIN_VALUE is the smallest positive float, not the most negative one, and it is
            // compared here as the marker for a value that has no number.
            return resultSummary.getValues().get(position).getNumericValue() != Float.MIN_VALUE;
        }


        /**
         * Is the result value out of range based on the result summary out-of-range text
         * @return whether or not the value is out of range
         */
        @JavascriptInterface
        public boolean isOutOfRange(int position) {
            // Reads the value's own out-of-range flag and does not consult the reference range, so
            // the result can differ from isInRange.
            return resultSummary.getValues().get(position).isOutOfRange();
        }


        /**
         * Exposes a callback to alert the native Android code that the graph has been loaded and rendered so
         * that a listener for the graph can be released for the next group of data where it may be needed
         * @param chartLoaded graph loaded from the javascript
         * @return reflected value
         */
        @JavascriptInterface
        public boolean setChartLoaded(boolean chartLoaded) {

            // The listener is only told about a successful load; a null listener throws when true
            // is passed.
            if (chartLoaded) {
                listener.onGraphLoaded();
            }

            // Stored after the callback and then returned to JavaScript as confirmation.
            this.chartLoaded = chartLoaded;
            return chartLoaded;

        }

    }


    /*
     * Initialize the WebView
     */
    public GoogleChartWebView(Context context) {
        super(context);
        setupWebView();
    }

    /*
     * Initialize the WebView
     */
    public GoogleChartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    /*
     * Initialize the WebView
     */
    public GoogleChartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    /*
     * Initialize the WebView
     */
    public GoogleChartWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupWebView();
    }


    /**
     * Sets the background color and enables javascript for the chart
     */
    public final void setupWebView() {

        // Every constructor calls this so that the background and JavaScript settings are the same
        // however the view is created.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackground));

        // JavaScript must be enabled for the chart page and the "Android" bridge object to run.
        getSettings().setJavaScriptEnabled(true);

    }

    public ResultSummary resultSummary;

    public GoogleChartListener listener;

    public void setGoogleChartListener(GoogleChartListener newListener) {
        // Only this field is updated; an interface that was already registered keeps the listener
        // it was built with.
        this.listener = newListener;
    }

    /*
     * Loads a local HTML file that displays the Google chart associated with the result summary
     */
    public void setResultSummary(ResultSummary resultSummary, GoogleChartListener listener) {

        // Stored even when null, which replaces any earlier summary, but nothing is loaded in that
        // case.
        this.resultSummary = resultSummary;

        // Ensure summary is not null
        if (resultSummary != null) {

            // Add the result summary as an Android javascript variable to the WebView
            addJavascriptInterface(new GoogleChartWebInterface(resultSummary, listener), "Android");

            // Check if the dark mode is set to load proper page.
            if (TopLevelExtensionsKt.isInDarkMode(getContext())) {
                // Load the dark mode HTML page from the assets folder
                InstrumentationCallbacks.loadUrlCalled(this);
                // The interface is registered before loadUrl so that the page can use "Android"
                // when it loads. Calling this again registers under the same name and reloads.
                loadUrl("file:///android_asset/googlechart/googlechartdark.html");
            } else {
                // Load the HTML page from the assets folder
                InstrumentationCallbacks.loadUrlCalled(this);
                loadUrl("file:///android_asset/googlechart/googlechart.html");
            }

        }

    }
    
    public interface GoogleChartListener {
        void onGraphLoaded();
    }

}
