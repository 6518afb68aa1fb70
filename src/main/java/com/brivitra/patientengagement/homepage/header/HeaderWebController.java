package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

/**
 * The search web page behind the header's search bar: the bar loads or posts its query, reloads
 * the page and shows the loading indicator while the page loads.
 */
public interface HeaderWebController {

    boolean isWebViewLoading();

    void setLoadingIndicator(boolean animated);

    void postUrlAsync(String url, MyChartWebViewFragment.OnAsyncActionCompleteListener listener);

    void loadUrlAsync(String url, MyChartWebViewFragment.OnAsyncActionCompleteListener listener);

    void reloadWebView();
}
