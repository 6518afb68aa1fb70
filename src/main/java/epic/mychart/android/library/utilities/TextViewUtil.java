package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Base64;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.logout.LogoutRequestBuilder;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardDataCache;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.SessionTimer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sets the texts of labels that show only when they have something to say, closes streams
 * without raising, and answers and ends the sign-in state of the session.
 */
public final class TextViewUtil {

    private TextViewUtil() {
    }

    /**
     * Sets the text and shows the label, or hides it (GONE) when the text is null or empty.
     */
    public static void setText(@Nullable TextView textView, @Nullable CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setVisibility(TextUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns whether the label is shown.
     */
    public static boolean setTextOrHide(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
        return !TextUtil.isEmpty(text);
    }

    public static void setDisplayText(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    public static void setOptionalText(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    /**
     * Shows the label text when the value is not empty; hides the label otherwise.
     */
    public static void setLabelOrHide(@Nullable TextView textView, @Nullable CharSequence value, @Nullable CharSequence label) {
        setText(textView, TextUtil.isEmpty(value) ? null : label);
    }

    /**
     * Sets the text and shows the container holding the label, or hides the container when the
     * text is null or empty.
     */
    public static void setTextOrHideContainer(@Nullable View container, @Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
        if (container != null) {
            container.setVisibility(TextUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeStream(@Nullable Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Lets the activity's window be captured in screenshots and the recent-apps preview, or
     * marks it secure.
     */
    public static void applyScreenshotSetting(Activity activity, boolean screenshotsAllowed) {
        if (screenshotsAllowed) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The logout in progress, kept so it lives until it finishes.
     */
    @Nullable
    private static LogoutManager logoutManager;

    /**
     * Someone is signed in, whether or not the session has since timed out.
     */
    public static boolean isLoggedIn() {
        return ProxyUser.getCurrentUserOrNull() != null;
    }

    /**
     * Someone is signed in and the session has not timed out.
     */
    public static boolean isAuthenticated() {
        return ProxyUser.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }

    /**
     * No SAML session is left whose cookies logout still has to clear.
     */
    public static boolean isSAMLLogoutComplete() {
        return !SamlSessionManager.hasSessionToClear();
    }

    public static void logout(Context context) {
        logout(context, false, null);
    }

    public static void logout(Context context, boolean finishAfterLogout) {
        logout(context, finishAfterLogout, null);
    }

    /**
     * Starts logout; onAfterLogout runs once it has finished.
     */
    public static void logout(Context context, boolean finishAfterLogout, @Nullable Runnable onAfterLogout) {
        logoutManager = new LogoutManager();
        logoutManager.logout(context, finishAfterLogout, onAfterLogout);
    }

    /**
     * Whether the session is new from a first login (rather than a restored one).
     */
    public static final LoginState loginState = new LoginState();

    private static boolean loggingOut;

    /**
     * Local copies of documents handed to other apps; they are deleted when the session ends.
     */
    private static final Set<String> tempFiles = new HashSet<>();

    public static final class LoginState {
        private boolean initialLogin;

        public void setInitialLogin() {
            initialLogin = true;
        }

        public boolean isInitialLogin() {
            return initialLogin;
        }

        void clear() {
            initialLogin = false;
        }
    }

    /**
     * Someone is signed in and logout has not begun: data loaded now belongs to the session.
     */
    public static boolean isSessionActive() {
        return isLoggedIn() && !loggingOut;
    }

    /**
     * Activity results that arrive after login are handled only while the session is active.
     */
    public static boolean shouldHandlePostLoginResult() {
        return isSessionActive();
    }

    public static void onLoginComplete() {
        loggingOut = false;
        setLoggedInState(true);
    }

    public static void setLoggingOut(boolean value) {
        loggingOut = value;
    }

    /**
     * Signing out stops the idle and session timers (login starts them once the user is set).
     */
    public static void setLoggedInState(boolean value) {
        if (!value) {
            IdleTimer.cancelTimer();
            SessionTimer.stopTimer();
        }
    }

    /**
     * A feature reported that the session timed out on its side: the user is logged out.
     */
    public static void handleSessionTimeout(Context context) {
        logout(context);
    }

    /**
     * Restores after the process was ended lose the session: an activity recreated from saved
     * state with no one signed in restarts the app instead. Returns whether it did.
     */
    public static boolean handleInvalidState(@Nullable Bundle savedInstanceState, Activity activity) {
        if (savedInstanceState == null || isLoggedIn()) {
            return false;
        }
        Intent intent = MyChartManager.getLaunchIntent(activity);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        return true;
    }

    public static void registerTempFile(@Nullable String path) {
        if (path != null) {
            synchronized (tempFiles) {
                tempFiles.add(path);
            }
        }
    }

    /**
     * Tells the server that the user logged out, with the time stamp of the logout.
     */
    public static void sendLogoutRequest() {
        String body;
        try {
            body = new LogoutRequestBuilder(DateUtil.formatDateOfType(null, new Date(), DateUtil.DateFormatType.SERVER)).toXml();
        } catch (IOException e) {
            return;
        }
        CustomAsyncTask<Object> task = new CustomAsyncTask<>(null);
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
        task.sendRequest("Logout", body);
    }

    /**
     * Ends the signed-in session: the timers stop, the user, the cached feature data and the
     * session's temporary files are dropped.
     */
    public static void clearLoginSession(@Nullable Context context) {
        setLoggedInState(false);
        loginState.clear();
        ProxyUser.setCurrentUser(null);
        SpringboardDataCache.clearAll();
        AlertManager.getInstance().clearAll();
        synchronized (tempFiles) {
            for (String path : tempFiles) {
                new File(path).delete();
            }
            tempFiles.clear();
        }
    }

    /**
     * The last step of logout, once the web session is cleaned up (or, with timedOut, once the
     * cleanup took too long).
     */
    public static void completeLogout(@Nullable Context context, boolean timedOut) {
        clearLoginSession(context);
        loggingOut = false;
    }

    public static void onLogoutTimeout(@Nullable Context context) {
        completeLogout(context, true);
    }

    /**
     * Logout has finished: the host's logout listener is told; without one, the screen that
     * started logout is closed, or the app starts over at its launch screen.
     */
    public static void onLogoutFinished(Context context, boolean finishAfterLogout) {
        IWPOnLogoutListener listener = WPAPIAuthentication.getOnLogoutListener();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (listener != null) {
            listener.onLogoutFinished(activity);
        } else if (finishAfterLogout) {
            if (activity != null) {
                activity.finish();
            }
        } else {
            Intent intent = MyChartManager.getLaunchIntent(context);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The logout screen was told to finish on its next resume and has now done so.
     */
    public static void onDelayedLogoutFinished() {
        if (logoutManager != null) {
            logoutManager.notifyLogoutCompleted();
        }
    }

    /**
     * Opens the dialer with the number filled in (no call permission is needed).
     */
    public static void callPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(WebUtil.PhoneURLScheme + phoneNumber));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether some installed app takes the intent.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens driving directions to the address in a maps app, logging the lookup to the audit log
     * (auditComment says for what, e.g. "for future appointment").
     */
    public static void openMap(Context context, String address, @Nullable String auditComment, @Nullable View view) {
        startDirections(context, Uri.parse("geo:0,0?q=" + Uri.encode(address)), auditComment);
    }

    /**
     * Opens driving directions to the place at the coordinates, labelled with its name.
     */
    public static void openMap(Context context, String name, @Nullable String auditComment, double latitude, double longitude) {
        startDirections(context, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")"), auditComment);
    }

    private static void startDirections(Context context, Uri geoUri, @Nullable String auditComment) {
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.DrivingDirections, AuditUtil.CommandActionType.Get,
                auditComment == null ? "getting driving directions" : "getting driving directions " + auditComment));
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        // On devices that need extra geo handling, the intent is pinned to the Google Maps package.
        if (IntentUtil.needExtraGeoIntentHandling()) {
            intent.setPackage("com.google.android.apps.maps");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.wp_futureappointment_directionsalert)
                    .setPositiveButton(R.string.wp_generic_ok, null)
                    .show();
        }
    }

    /**
     * Opens the web page in the device's browser.
     */
    public static void openUrl(Activity activity, String url) {
        WebUtil.launchBrowser(activity, url);
    }

    /**
     * Opens the app's page in the Play Store app, or on the web without it.
     */
    public static void launchPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Logs to the audit log that a patient document (by its document id) was saved to the device.
     */
    public static void onPatientDocumentDownloaded(String dcsId) {
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.Other, AuditUtil.CommandActionType.Get,
                "downloaded patient document " + dcsId));
    }

    /**
     * The names of the service areas the patient may be seen in, joined as one list in the
     * user's language.
     */
    public static String getPatientServiceAreaNames(Context context, WpPatient patient) {
        return TextUtil.joinList(context, patient.getAllowedServiceAreas());
    }

    //region Session state

    /**
     * A signed-in session is there and not being ended, so feature data may be restored and fetched.
     */
    public static boolean isReady() {
        return isSessionActive();
    }

    /**
     * Screens show patient content only while someone is signed in.
     */
    public static boolean canShowContent() {
        return isLoggedIn();
    }

    /**
     * Requests for the session may be sent only while it is active (signed in, logout not begun).
     */
    public static boolean canSendRequest() {
        return isSessionActive();
    }

    /**
     * Content from other organizations (Happy Together) is available to the user.
     */
    public static boolean isExternalAccessAllowed() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
    }

    /**
     * Messages may be sent to providers of other organizations (Happy Together).
     */
    public static boolean isExternalMessagingEnabled() {
        return isExternalAccessAllowed();
    }

    /**
     * Replies and other actions on items of other organizations (Happy Together) are offered.
     */
    public static boolean areExternalActionsEnabled() {
        return isExternalMessagingEnabled() && ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.H2GActions);
    }

    /**
     * Messages of other organizations (Happy Together) may be deleted when the server offers actions
     * on their items.
     */
    public static boolean isExternalDeleteAllowed() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.H2GActions);
    }

    /**
     * The signed-in server is read-only: it shows data but takes no changes.
     */
    public static boolean isReadOnly() {
        AuthenticateResponse response = AppConfig.getAuthenticateResponse();
        return response != null && response.isReadOnlyServer();
    }

    //endregion

    //region Launching

    /**
     * Starts a feature's intent for the request code; with finishAfterLaunch the launching screen
     * closes once the intent has started. Returns whether something took the intent.
     */
    public static boolean launchIntent(Activity activity, Intent intent, @Nullable String title, boolean finishAfterLaunch,
                                       int requestCode, CustomFeature.WPFeatureType featureType) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.Other, AuditUtil.CommandActionType.Get,
                "launched feature " + (title == null ? "" : title) + " of type " + featureType));
        if (finishAfterLaunch) {
            activity.finish();
        }
        return true;
    }

    public static boolean launchActivity(Activity activity, Intent intent, @Nullable String title, boolean finishAfterLaunch,
                                         int requestCode, CustomFeature.WPFeatureType featureType) {
        return launchIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType);
    }

    /**
     * Starts the intent of an app the user acts on; when no app takes it and an app store address
     * is known, the store page opens instead. executeUserAction says the user asked for the launch
     * (an app the user asked for that is missing is reported with a message).
     */
    public static boolean startIntentForResult(Activity activity, Intent intent, @Nullable String title, boolean finishAfterLaunch,
                                               int requestCode, CustomFeature.WPFeatureType featureType,
                                               boolean executeUserAction, @Nullable String appStoreUrl) {
        if (launchIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType)) {
            return true;
        }
        if (activity != null && appStoreUrl != null && appStoreUrl.trim().length() > 0) {
            return launchIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl.trim())), title,
                    finishAfterLaunch, requestCode, featureType);
        }
        if (activity != null && executeUserAction) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.wp_generic_data_cannot_be_loaded_message)
                    .setPositiveButton(R.string.wp_generic_ok, null)
                    .show();
        }
        return false;
    }

    public static boolean launchExternalApp(Activity activity, Intent intent, @Nullable String title, boolean finishAfterLaunch,
                                            int requestCode, CustomFeature.WPFeatureType featureType, boolean executeUserAction) {
        return startIntentForResult(activity, intent, title, finishAfterLaunch, requestCode, featureType, executeUserAction, null);
    }

    public static boolean launchExternalAppOrStore(Activity activity, Intent intent, @Nullable String title, boolean finishAfterLaunch,
                                                   int requestCode, CustomFeature.WPFeatureType featureType,
                                                   boolean executeUserAction, @Nullable String appStoreUrl) {
        return startIntentForResult(activity, intent, title, finishAfterLaunch, requestCode, featureType, executeUserAction, appStoreUrl);
    }

    /**
     * An intent for the app's package, at the given activity class when there is one; otherwise the
     * package's launch intent, or (app not installed) an intent bound to the package.
     */
    public static Intent createComponentIntent(Context context, String packageName, @Nullable String className) {
        if (className != null && className.trim().length() > 0) {
            return new Intent().setClassName(packageName, className.trim());
        }
        Intent intent = getLaunchIntentForPackage(context, packageName, null);
        return intent != null ? intent : new Intent().setPackage(packageName);
    }

    /**
     * The launch intent of the installed app, pointed at className when given; null when the app is
     * not installed.
     */
    @Nullable
    public static Intent getLaunchIntentForPackage(Context context, String packageName, @Nullable String className) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null && className != null) {
            intent.setClassName(packageName, className);
        }
        return intent;
    }

    //endregion

    //region Scans

    /**
     * The bytes of a scan sent as Base64 text; null for no text.
     */
    @Nullable
    public static byte[] toByteArray(@Nullable String base64) {
        if (base64 == null) {
            return null;
        }
        return Base64.decode(base64.trim(), Base64.DEFAULT);
    }

    @Nullable
    public static byte[] decodeBase64(@Nullable String base64) {
        return toByteArray(base64);
    }

    @Nullable
    public static byte[] decodeBytes(@Nullable String base64) {
        return toByteArray(base64);
    }

    @Nullable
    public static byte[] parseByteArray(@Nullable String base64) {
        return toByteArray(base64);
    }

    /**
     * The picture at the URI (a chosen or taken photo); null when it can't be read.
     */
    @Nullable
    public static Bitmap loadBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The photo the patient at the index has now (before any change is chosen); null without one.
     */
    @Nullable
    public static Bitmap getDefaultPhoto(Context context, int patientIndex) {
        WpPatient patient = AppConfig.getPatientAt(patientIndex);
        return patient == null ? null : patient.getPhoto(context, false, (IWPPersonPhotoListener) null);
    }

    /**
     * A small square picture of the image file, for attachment lists; null when it can't be read.
     */
    @Nullable
    public static Bitmap createImageThumbnail(Context context, String filePath) {
        Bitmap image = BitmapFactory.decodeFile(filePath);
        if (image == null) {
            return null;
        }
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_width);
        return ThumbnailUtils.extractThumbnail(image, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * A frame of the video file as its thumbnail; null when it can't be read.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static Bitmap createVideoThumbnail(String filePath) {
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static void onScanViewed(String dcsId) {
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.Other, AuditUtil.CommandActionType.Get,
                "viewed scan " + dcsId));
    }

    public static void onScanDownloaded(String dcsId) {
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.Other, AuditUtil.CommandActionType.Get,
                "downloaded scan " + dcsId));
    }

    /**
     * Writes the scan to a temporary file of the app's cache (deleted when the session ends) and
     * gives its file URI; null when it can't be written.
     */
    @Nullable
    public static Uri createFileUri(Context context, @Nullable byte[] data) {
        if (data == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("scan", null, context.getCacheDir());
            out = new FileOutputStream(file);
            out.write(data);
            registerTempFile(file.getAbsolutePath());
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    //endregion

    //region Preference keys

    private static final String KEY_PREFIX = "epic.mychart.utilities.TextViewUtil#";

    /**
     * The key of the user's opt-in to the location while the app is in use (Android 10 and later).
     */
    public static String getForegroundLocationKey() {
        return KEY_PREFIX + "foreground_location_allowed";
    }

    /**
     * The key of the user's opt-in to the location before Android 10, which had no separate
     * background permission.
     */
    public static String getLegacyForegroundLocationKey() {
        return KEY_PREFIX + "foreground_location_allowed_legacy";
    }

    /**
     * The key of the user's opt-in to the location in the background (Android 10 and later).
     */
    public static String getBackgroundLocationKey() {
        return KEY_PREFIX + "background_location_allowed";
    }

    public static String getLegacyBackgroundLocationKey() {
        return KEY_PREFIX + "background_location_allowed_legacy";
    }

    /**
     * The key of the device's submitted flag.
     */
    public static String getSubmittedFlagKey() {
        return KEY_PREFIX + "submitted_flag";
    }

    /**
     * The key of an account's color (an ARGB color, or an index into the proxy colors) in the
     * current organization.
     */
    public static String toColorKey(String accountId) {
        return KEY_PREFIX + "color_" + CustomStrings.getCurrentKey() + "_" + accountId;
    }

    /**
     * The key of an account's color as its hex string in the current organization.
     */
    public static String toStorageKey(String accountId) {
        return KEY_PREFIX + "color_string_" + CustomStrings.getCurrentKey() + "_" + accountId;
    }

    /**
     * Gives each patient without a stored color the proxy color of its place in the list, the
     * places wrapping around the number of proxy colors.
     */
    public static void setProxyColorCount(List<WpPatient> patients, int colorCount) {
        if (patients == null || colorCount <= 0) {
            return;
        }
        for (int i = 0; i < patients.size(); i++) {
            WpPatient patient = patients.get(i);
            if (patient == null) {
                continue;
            }
            String key = toColorKey(patient.getAccountId());
            if (AppPreferences.getInt(key, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                AppPreferences.putInt(key, i % colorCount);
            }
        }
    }

    //endregion
}
