package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.custominterfaces.Refreshable;

import java.util.Timer;
import java.util.TimerTask;

public class InlineWebViewContainer extends RelativeLayout implements Refreshable {

    private InlineWebView webView;
    private Timer timeoutTimer;
    private ProgressBar progressBar;
    private boolean loadFinished;

    private boolean openExternally;
    private String organizationId;
    private String organizationKey;
    private String organizationName;



    public InlineWebViewContainer(Context context) {
        super(context);
        setupWebView();
    }

    /**
     * Creates the WebView within the container, but does not load the content.
     *
     * @param context the current application Context
     * @param openExternally should the links in this web view open in an external browser?
     */
    public InlineWebViewContainer(Context context, boolean openExternally){
        super(context);
        this.openExternally = openExternally;
        setupWebView();
    }

    /**
     * Constructor
     *
     * @param context The context of the activity
     * @param openExternally whether or not links in the content should open externally
     * @param organizationName the name of the organization
     * @param organizationId the ID of the organization
     * @param organizationKey the client key for the organization being rendered
     */
    public InlineWebViewContainer(Context context, boolean openExternally, String organizationName, String organizationId, String organizationKey) {
        super(context);
        this.openExternally = openExternally;
        this.organizationName = organizationName;
        this.organizationId = organizationId;
        this.organizationKey = organizationKey;
        setupWebView();
    }

    public InlineWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    /**
     * Each load hides the view behind a progress bar and starts a timeout, so content is revealed
     * either by the page's images-loaded message or after the timeout.
     */
    public void loadHtml(String html) {
        if(webView != null){
            showProgress();

            loadFinished = false;
            startTimeout();
            webView.loadData(html, "text/html", null);
        }
    }

    private void matchParentHeight(final ViewGroup.LayoutParams layoutParams) {
        layoutParams.height = LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(layoutParams);
    }

    private void showProgress(){
        if(progressBar == null){
            progressBar = new ProgressBar(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);

            progressBar.setLayoutParams(params);
            // The progress bar goes at index 1, above the web view at index 0.
            this.addView(progressBar, 1);
        }

        // INVISIBLE keeps the web view laid out while loading, unlike GONE.
        webView.setVisibility(View.INVISIBLE);
    }

    private void animateReveal(){
        final ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        webView.animate()
                .setDuration(400)
                .alpha(1f)
                .withEndAction(() -> matchParentHeight(layoutParams));
    }

    @Override
    public void refresh() {
        // Both the timeout and the page's message call this, so the check makes the reveal run
        // once per load.
        if (loadFinished) return;

        loadFinished = true;
        cancelTimeout();
        hideProgress();
        animateReveal();
    }

    private void hideProgress(){
        webView.setVisibility(View.VISIBLE);
        if(progressBar != null){
            removeView(progressBar);
            progressBar = null;
        }
    }

    private void setupWebView(){
        // Built after the constructor fields are set, so the web view gets this container as its
        // images-loaded listener along with the organization values.
        webView = new InlineWebView(getContext(), this, openExternally, organizationName, organizationId, organizationKey);
        webView.setFocusable(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // 60dp will be a good height for the webView until real content is filled in
        final int height = (int) UiUtil.convertDPtoPX(getContext(), 60);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // The web view starts fully transparent and only becomes visible through animateReveal.
        webView.setAlpha(0f);

        addView(webView, 0);
    }

    // Reveals the content after 8 seconds even if loading has not been reported as finished
    private void startTimeout() {
        // Each load starts a new timer and cancels the previous one.
        cancelTimeout();
        Timer timer = new Timer();
        timeoutTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Context context = getContext();
                // Without an Activity context the timeout does nothing, so content is only
                // revealed by the page's message.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(this::forceFinish);
                }
            }

            private void forceFinish() {
                refresh();
            }
        }, 8 * 1000);
    }

    private void cancelTimeout() {
        if (timeoutTimer == null) return ;

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    @Override
    public void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
        super.onLayout(hasChanged, left, top, right, bottom);

        // Once loaded, tell the scrollable divs in the page to refresh themselves after each layout.
        if(loadFinished) {
            // The script ends with 1 so it has a simple return value; the result is ignored.
            webView.evaluateJavascript(
                    "var scrollableDivs = document.getElementsByClassName('scrollableDiv');" +
                    "for (var i=0; i<scrollableDivs.length; i++) {" +
                    "scrollableDivs[i].onscroll();} 1;", null);
        }
    }
}
