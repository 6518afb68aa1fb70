/*
 * A LinearLayout that shows an HTML instruction string in a WebView child, which it creates on
 * first use. setHtml stores the encounter context, prepares the HTML for the current layout
 * direction and loads it. Later calls reuse the same WebView.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

public class HtmlInstructionsView extends LinearLayout {
    WebView webView;
    EncounterContext encounterContext;

    public HtmlInstructionsView(Context context) {
        super(context);
    }

    public void setHtml(String html, EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
        // The WebView is created once per view, so repeated setHtml calls replace its content
        // instead of adding children.
        if (webView == null) {
            createWebView();
        }
        // isRtl is true only when resources exist and the configured layout direction is
        // right-to-left. It is passed to HtmlUtil when the markup is prepared.
        boolean isRtl = getResources() != null && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        html = HtmlUtil.prepareHtmlForInlineWebView(getContext(), html, isRtl);

        webView.loadData(WebUtil.safeEncode(html), "text/html", null);
    }

    private void createWebView() {
        WebView wv = new WebView(getContext());
        addView(wv);
        webView = wv;
        // Full width and wrap-content height let the child grow with the page, and scrollbars and
        // zoom are turned off.
        this.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new CoreWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the instructions are never followed.
                return true;
            }
        });
    }

}
