/*
 * Sets up a WebView to run a JavaScript PDF viewer page over local files. It talks to that page
 * through a WebInterface bridge registered as "Android": the page asks for the file path and
 * reports its page count and page changes back. The static file helpers build dated PDF names and
 * delegate saving, path lookup and clearing to InternalStorage's Pdf folder, creating a new
 * InternalStorage on each call.
 */
package edu.alrizo.alrizo.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import edu.alrizo.library.utility.DateTime;

import java.io.File;
import java.util.Date;

public class Pdf {
    // Exposed to the PDF viewer page's JavaScript as "Android"
    public static class WebInterface {
        public final String filePath;
        /**
         * Starts at 1 and then holds whatever index the page last reported; nothing checks it
         * against numberOfPages.
         */
        public int currentPage = 1;
        public int numberOfPages;

        public WebInterface(String filePath) {
            this.filePath = filePath;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public String getFilePath() {
            return this.filePath;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
            System.out.println("PDF Javascript - Total Pages: " + this.numberOfPages);
        }

        @JavascriptInterface
        public void onPageChanged(int newPageIndex) {
            this.currentPage = newPageIndex;
            System.out.println("PDF Javascript - Current Page: " + this.currentPage + "  Total Pages: " + this.numberOfPages);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static WebView getWebView(WebView wv) {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDisplayZoomControls(false);
        // Pinch zoom works without the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);

        wv.setWebChromeClient(new WebChromeClient());
        String userAgent = wv.getSettings().getUserAgentString();

        // Returns the same WebView once it is configured, or null when its settings report no user
        // agent.
        if (userAgent != null) {
            return wv;
        } else {
            return null;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    public static WebView addFileNameParameter(WebView webView, String fileName) {
        // The bridge becomes visible to page JavaScript only after the next page load, so this
        // must run before the viewer page is loaded; the page reads the name through getFilePath.
        webView.addJavascriptInterface(new WebInterface(fileName), "Android");
        return webView;
    }

    public static void clearDownloadsDirectory(Context context) {
        try {
            InternalStorage internalStorage = new InternalStorage();
            internalStorage.clearPdfDirectory(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getPdfDocumentName(String originalFileName, Date pdfDownloadDate) {
        String pdfDownloadDateString = DateTime.convertDateToString(pdfDownloadDate, DateTime.fileNameDateTimeFormatter);
        // For example, "Lab Results/Scan" becomes "Lab_ResultsScan_" followed by the formatted
        // date and ".pdf". Spaces, including any in the date, become underscores and "/" is
        // removed. Only a doubled apostrophe is dropped; a single apostrophe stays.
        return String.format("%s_%s.pdf", originalFileName, pdfDownloadDateString).replace(" ", "_").replace("''", "").replace("/", "");
    }

    public static File getPdfFile(Context context, String fileName) {
        InternalStorage internalStorage = new InternalStorage();
        return internalStorage.getPdfFile(context, fileName);
    }

    public static String getPdfFilePath(Context context, String fileName) {
        InternalStorage internalStorage = new InternalStorage();
        // Returns the absolute path string and creates the Pdf folder, or returns "" on failure.
        return internalStorage.getPdfUri(context, fileName);
    }

    public static void saveFile(Context context, String fileName, byte[] file) {
        InternalStorage internalStorage = new InternalStorage();
        // The argument order differs from savePdf: the name comes before the bytes here and after
        // them there. An existing file with that name is replaced.
        internalStorage.savePdf(context, file, fileName);
    }
}
