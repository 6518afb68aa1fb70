/*
 * Connects JavaScript running in a web page to the host activity: each method marked
 * @JavascriptInterface can be called by the page, and most of them pass the call on to a listener
 * that the host registers with a setter. Until a setter has been called, the matching listener
 * field is null. closeWindow, invalidateMenu, checkDigitalWalletSupport and setOrientation all
 * cast the context to Activity, so the bridge must be built with an Activity. The page can also
 * read the download flag and keep the idle timer running.
 */
package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.DeviceUtil;

public class AndroidJsBridge
{
    /**
     * Held for toasts, the auto-rotate check and the Activity casts; the constructor's argument is
     * stored as is.
     */
    private final Context context;
    private IGooglePayListener googlePayListener;
    private TitleListener titleListener;
    private ShareSheetListener shareSheetListener;
    private FindElementListener findElementListener = null;
    private JsBridgeCallback uriPathListener = null;
    private MenuStateListener menuStateListener = null;
    /**
     * Stays false until the host calls setDownloadEnabled; the page reads it through
     * webViewDownloadEnabled.
     */
    private boolean downloadEnabled = false;

    public void setDownloadEnabled(boolean enabled)
    {
        downloadEnabled = enabled;
    }

    @JavascriptInterface
    public void closeWindow()
    {
        // Passing null skips the toast, so the page's plain close only finishes the activity.
        closeWindow(null);
    }

    public void setFindElementListener(FindElementListener findElementListener)
    {
        this.findElementListener = findElementListener;
    }

    @JavascriptInterface
    public void closeWindow(String failureMessage)
    {
        // A null or whitespace-only message shows no toast; the activity finishes in every case.
        if (!StringUtils.isNullOrWhiteSpace(failureMessage))
        {
            Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
        }

        ((Activity) context).finish();
    }

    public void setMenuStateListener(MenuStateListener listener)
    {
        menuStateListener = listener;
    }

    /**
     * The page asks for the menu to be built again, for instance when one of its buttons appears.
     */
    @JavascriptInterface
    public void invalidateMenu()
    {
        if (menuStateListener != null)
        {
            ((Activity) context).runOnUiThread(() -> menuStateListener.invalidateMenu());
        }
    }

    public void setUriPathListener(JsBridgeCallback listener)
    {
        uriPathListener = listener;
    }

    public void setGooglePayListener(IGooglePayListener googlePayListener) {
        this.googlePayListener = googlePayListener;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setShareSheetListener(ShareSheetListener shareSheetListener)
    {
        this.shareSheetListener = shareSheetListener;
    }

    public AndroidJsBridge(Context context)
    {
        this.context = context;
    }

    @JavascriptInterface
    public void checkDigitalWalletSupport()
    {
        GooglePayUtil.checkGooglePaySupport((Activity) context, googlePayListener);
    }

    @JavascriptInterface
    public void findElement(String isElementFound)
    {
        // The page reports its result as a string. "false", "0", "null" and "" mean not found; any
        // other text, such as "true" or "1", means found. The match is exact, so "False" counts as
        // found.
        if(isElementFound.equals("false") || isElementFound.equals("0") || isElementFound.equals("null") || isElementFound.equals(""))
        {
            if (findElementListener != null)
            {
                findElementListener.onNotFound();
            }
        }
        else if (findElementListener != null)
        {
            findElementListener.onFound();
        }
    }

    @JavascriptInterface
    public void getUriPath(String path)
    {
        // A null or whitespace-only path goes to onEmptyPath, and any other path is passed on
        // unchanged; with no listener set, nothing happens.
        if (StringUtils.isNullOrWhiteSpace(path))
        {
            if (uriPathListener != null)
            {
                uriPathListener.onEmptyPath();
            }
        }
        else
        {
            if (uriPathListener != null)
            {
                uriPathListener.onPath(path);
            }
        }
    }

    @JavascriptInterface
    public void launchShareSheet(String sharedUrl)
    {
        shareSheetListener.launchShareSheet(sharedUrl);
    }

    @JavascriptInterface
    public void setMoWebViewTitle(String mychartTitle)
    {
        titleListener.onTitle(mychartTitle);
    }

    @JavascriptInterface
    public void setOrientation(String orientation)
    {
        // When the user has turned auto-rotate off, the page's request is ignored and the current
        // requested orientation stays.
        if (DeviceUtil.isAutoRotateDisabled(context))
        {
            return;
        }

        // Only the exact lowercase strings "portrait" and "landscape" pin an orientation; any
        // other value, such as "auto", clears the request with SCREEN_ORIENTATION_UNSPECIFIED.
        switch(orientation)
        {
            case "portrait":
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                break;
            case "landscape":
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            default:
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    @JavascriptInterface
    public boolean webViewDownloadEnabled()
    {
        return downloadEnabled;
    }

    @JavascriptInterface
    public void webViewIsActive()
    {
        // Each call restarts the idle timer, so the page can report activity that happens inside
        // the web view.
        IdleTimer.restartTimer();
    }

    // Listener functions
    public interface FindElementListener
    {
        void onFound();

        void onNotFound();
    }

    /**
     * Receives the page's answer to getUriPath, split into a non-blank path or an empty one.
     */
    public interface JsBridgeCallback
    {
        void onPath(String path);

        void onEmptyPath();
    }

    public interface MenuStateListener
    {
        void invalidateMenu();
    }

    public interface TitleListener
    {
        void onTitle(String title);
    }

    public interface ShareSheetListener
    {
        void launchShareSheet(String sharedUrl);
    }

}
