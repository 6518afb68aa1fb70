package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPApplication;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.ResourceHelper;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppPreferences;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.TestLibraryInfo;
import epic.mychart.android.library.utilities.AppVersion;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.geofence.AppointmentGeofence;
import epic.mychart.android.library.geofence.AppointmentGeofenceEvent;
import epic.mychart.android.library.geofence.GeofenceEvent;
import epic.mychart.android.library.geofence.GeofenceEvent.GeofenceEventType;
import epic.mychart.android.library.geofence.GeofenceManager;
import epic.mychart.android.library.geofence.GeofenceArrival.GeofenceArrivalListener;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.telemedicine.vidyo.VidyoMessageType;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

public class BaseApplication extends Application
{

    public static final String EPIC_MYCHART_APPID = "EpicMyChart-Android";

    private static String appId = "";

    private static String serverUrl = "";
    private static String redirectToHomeUrl = "";
    private static String loginIdLabel = "";
    private static String loginPasswordLabel = "";

    // Home urls looked up by index in getUrlForWebServices(int).
    private static final List<String> homeUrls = new ArrayList<>();

    private static Double appVersion = Double.NaN;

    private static Handler handler;

    private static boolean selfSubmitted = false;
    private static boolean rightToLeft = false;

    public static String sPrefKeyCustomServer;
    public static String sPrefKeyPhoneBook;

    private static final IntentFilter geofenceArrivedFilter = new IntentFilter("epic.mychart.android.library.geofence.ARRIVED");
    private static final BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only check against an active session
            if (!TextViewUtil.isLoggedIn())
            {
                return;
            }

            // Make sure we have an action for us to use
            if (StringUtils.isNullOrEmpty(intent.getAction()))
            {
                return;
            }

            // Handle the geofence events
            try
            {
                // The registered filter delivers only the arrival action, which is handled as an
                // APPOINTMENT event. Only APPOINTMENT is handled, and other types fall through
                // silently.
                GeofenceEventType eventType = GeofenceEventType.APPOINTMENT;
                switch (eventType)
                {
                    case APPOINTMENT:
                        if (AppointmentGeofence.isEnabled())
                        {
                            // A dialog and a notification are never both raised for one arrival.
                            // The notification is used only when no appointment event was found or
                            // createArrivalDialog returned null.
                            boolean dialogShown = false;
                            GeofenceEvent geofenceEvent = GeofenceManager.getInstance().getArrivalEvent(context, ProxyUser.getActivePatient());
                            if (geofenceEvent != null && geofenceEvent instanceof AppointmentGeofenceEvent)
                            {
                                AppointmentGeofenceEvent appointmentGeofenceEvent = (AppointmentGeofenceEvent) geofenceEvent;
                                AlertDialog dialog = AppointmentGeofence.createArrivalDialog(context,
                                        appointmentGeofenceEvent.getCsn(),
                                        appointmentGeofenceEvent.getStartTime(),
                                        appointmentGeofenceEvent.getDetails());
                                if (dialog != null)
                                {
                                    dialog.show();
                                    dialogShown = true;
                                }
                            }

                            if (!dialogShown)
                            {
                                AppointmentGeofence.notifyArrival(context);
                            }
                        }
                        break;
                }
            }
            catch (NumberFormatException e)
            {
                // The action is no longer parsed, so nothing above throws this.
            }
        }
    };

    private static boolean videoLibraryLoaded = false;

    /**
     * If either native library fails to load, videoLibraryLoaded stays false. Video checks then
     * report unsupported, and the native methods below cannot be used.
     */
    static
    {
        try
        {
            System.loadLibrary("VidyoClientApp");
            System.loadLibrary("ndkVidyoClient");
            videoLibraryLoaded = true;
        }
        // Catching errors from the System.loadLibrary calls. This prevents video access on devices that do not support
        // the video library.
        catch(java.lang.UnsatisfiedLinkError | java.lang.Exception ignored){}
    };

    private boolean screenshotEnabled;
    private boolean screenshotApplied;
    private boolean callbacksRegistered = false;

    private long                    nativeHandle = 0;

    public BaseApplication()
    {
        nativeHandle = 0;
    }
    public BaseApplication(Handler handler)
    {
        BaseApplication.handler = handler;
        nativeHandle    = 0;
    }

    public void setHandler(Handler handler)
    {
        BaseApplication.handler = handler;
    }

    public boolean initialize(String path, Activity activity)
    {
        // A zero handle means construct failed. uninitialize calls dispose regardless of the
        // initialize result.
        nativeHandle = construct(path, activity);

        return nativeHandle != 0;
    }

    public void uninitialize(Handler handler)
    {
        dispose();

        // Only the handler that was registered is cleared, so a later owner's handler survives an
        // older owner's uninitialize.
        if (BaseApplication.handler == handler)
        {
            BaseApplication.handler = null;
        }
    }

    public void callEndedCallback()
    {
        sendMessage(VidyoMessageType.CALL_ENDED);
    }

    public void callStartedCallback()
    {
        sendMessage(VidyoMessageType.CALL_STARTED);
    }

    public void loginSuccessfulCallback()
    {
        sendMessage(VidyoMessageType.LOGIN_SUCCESSFUL);
    }

    public void linkEndpointSuccessfulCallback()
    {
        sendMessage(VidyoMessageType.LINKENDPOINT_SUCCESSFUL);
    }

    public void logoutCallback()
    {
        sendMessage(VidyoMessageType.LOGOUT);
    }

    public void participantsJoinedCallback()
    {
        sendMessage(VidyoMessageType.SHOW_VIDEO);
    }

    public void singleParticipantCallback()
    {
        sendMessage(VidyoMessageType.SHOW_WAITINGROOM);
    }

    public void muteAudioCallback()
    {
        sendMessage(VidyoMessageType.MUTE_AUDIO);
    }

    public void unmuteAudioCallback()
    {
        sendMessage(VidyoMessageType.UNMUTE_AUDIO);
    }

    public void unmuteVideoCallback()
    {
        sendMessage(VidyoMessageType.UNMUTE_VIDEO);
    }

    public void muteVideoCallback()
    {
        sendMessage(VidyoMessageType.MUTE_VIDEO);
    }

    public void serverMutedAudioCallback(String name)
    {
        sendMessage(VidyoMessageType.SERVER_MUTED_AUDIO, name);
    }

    public void serverMutedVideoCallback(String name)
    {
        sendMessage(VidyoMessageType.SERVER_MUTED_VIDEO, name);
    }


    public void cameraSwitchCallback(String name)
    {
        sendMessage(VidyoMessageType.SWITCH_CAMERA, name);
    }

    /**
     * The text travels in the Bundle under the key "text", unlike sendMessage, which uses msg.obj.
     */
    public void messageBox(String message)
    {
        if (handler != null)
        {
            Bundle bundle   = new Bundle();

            bundle.putString("text", message);

            Message msg     = Message.obtain();
            msg.what        = VidyoMessageType.MSG_BOX.getValue();
            msg.setData(bundle);
            msg.setTarget(handler);
            msg.sendToTarget();
        }

        return;
    }

    public void errorCallback()
    {
        sendMessage(VidyoMessageType.VIDYO_ERROR);
    }

    public void kickedOutCallback()
    {
        sendMessage(VidyoMessageType.VIDYO_KICKED_OUT);
    }

    public void lostInternetCallback()
    {
        sendMessage(VidyoMessageType.VIDYO_LOST_CONNECTION);
    }

    /**
     * Callbacks arriving while no handler is set are dropped, not queued.
     */
    private void sendMessage(VidyoMessageType messageType, Object object)
    {
        if (handler != null)
        {
            Message msg     = Message.obtain();
            msg.setTarget(handler);
            msg.what        = messageType.getValue();
            msg.obj         = object;

            msg.sendToTarget();
        }
    }

    private void sendMessage(VidyoMessageType messageType)
    {
        sendMessage(messageType, null);
    }

    public native long construct(String path, Activity activity);
    public native void dispose();
    public native void login(String displayName, String portalId, String webrtcId);
    public native void signoff();
    public native void resize(int resizeWidth, int resizeHeight);

    public native void setOrientation(int orientation);
    public native void render();
    public native void renderRelease();
    public native void toggleCamera();
    public native void sendToggleCameraEvent();
    public native void muteCamera(boolean cameraMuteState);
    public native void muteMicrophone(boolean microphoneMuteState);
    public native void muteSpeakers(boolean speakerMuteState);
    public native void touchEvent(int action, int coordX, int coordY, int id);
    public native void setPreviewModeOn(boolean show);

    public native void   disableAllVideoStreams();
    public native void   enableAllVideoStreams();

    public native void   setCameraDevice(int deviceId);

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Disable HTTP keep-alive
        System.setProperty("http.keepAlive", "false");

        // This is set before setApplicationVariables, so isSelfSubmittedApp and isEpicSubmittedApp
        // are valid once onCreate has run.
        selfSubmitted = this instanceof WPApplication;

        setApplicationVariables(this);

        // Initialize the settings store.
        AppPreferences.init(this);

        // Initialize the idle timer.
        IdleTimer.init(this);

        // Initialize the resource helper
        ResourceHelper.initialize(getResources());
        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);

        sPrefKeyCustomServer = getString(R.string.wp_key_preferences_custom_server);
        sPrefKeyPhoneBook = getString(R.string.wp_key_preferences_custom_phone_book);

        // Create an arrival listener for geofence anticipated arrival callbacks
        AppointmentGeofence.setArrivalListener(createArrivalListener());

        // Set up activity lifecycle callbacks once
        if (!callbacksRegistered)
        {

            Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks()
            {
                @Override
                public void onActivityCreated(final Activity activity, Bundle savedInstanceState)
                {
                    // The stored screenshot preference is read and applied only for the first
                    // activity created in this process. Later activities pick up the cached flag
                    // in onActivityResumed.
                    if (!screenshotApplied)
                    {
                        setScreenshotEnabled(activity, AppPreferences.getBoolean(getScreenshotKey(), false));
                        screenshotApplied = true;
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity)
                {
                }

                @Override
                public void onActivityPaused(final Activity activity)
                {
                    IdleTimer.clearIdleListener();

                    // onActivityResumed always registers the receiver, so the catch only matters
                    // if pause arrives without a matching resume.
                    try
                    {
                        activity.unregisterReceiver(geofenceReceiver);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // The receiver was not registered.
                    }
                }

                @Override
                public void onActivityResumed(final Activity activity)
                {
                    // Apply the screenshot setting to the activity
                    TextViewUtil.applyScreenshotSetting(activity, isScreenshotEnabled());

                    // Set a listener to watch for idle timeouts
                    IdleTimer.setIdleTimeoutListener(new IWPOnIdleTimeoutListener()
                    {
                        @Override
                        public void onIdleTimeout()
                        {
                            // Perform logout
                            TextViewUtil.logout(activity);

                            // Launch the idle timeout activity, if any
                            Class<? extends Activity> idleTimeoutActivityClass = getApplication(activity).getIdleTimeoutActivityClass();
                            if (idleTimeoutActivityClass != null)
                            {
                                Intent intent = new Intent(activity, idleTimeoutActivityClass);
                                // FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target
                                // activity come to the top, rather than a second copy being
                                // stacked on the old screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onIdleTimeoutComplete()
                        {
                        }
                    });

                    // Register for any geofence arrival notifications
                    activity.registerReceiver(geofenceReceiver, geofenceArrivedFilter);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                {
                }

                @Override
                public void onActivityStarted(Activity activity)
                {
                }

                @Override
                public void onActivityStopped(Activity activity)
                {
                }
            };

            registerActivityLifecycleCallbacks(callbacks);
            callbacksRegistered = true;
        }
    }

    public static boolean isRightToLeft()
    {
        return rightToLeft;
    }

    /**
     * Creates the GeofenceArrivalListener to receive callbacks from AppointmentGeofence when appointments
     * are eligible for anticipated arrival messages.
     *
     * @return The arrival listener
     */
    private GeofenceArrivalListener createArrivalListener()
    {
        // Subclasses return a callback here to get arrival events. With the default null, the
        // listener passed to AppointmentGeofence is null. The callback is fetched again on each
        // arrival, so it must not become null later.
        if (getAppointmentArrivalCallback() == null)
        {
            // The callback was not provided by the application - the listener will not be created
            return null;
        }

        return new GeofenceArrivalListener() {
            @Override
            public void onArrival(Context context, GeofenceEvent event)
            {
                if (event instanceof AppointmentGeofenceEvent)
                {
                    getAppointmentArrivalCallback()
                            .didArriveForMonitoredAppointment(context, (AppointmentGeofenceEvent) event);
                }
            }
        };
    }

    /**
     * Extracts the application Id from the package context.  The appended -Android signifies the platform.
     *
     * @param context the package context
     */
    public static void setApplicationVariables(Context context)
    {
        String packageName = context.getPackageName();
        // This gives the stock package the fixed id. Any other package gets its own name with
        // "-Android" appended, so a branded build with package "com.x" gets "com.x-Android".
        if (packageName.equals("epic.mychart.android"))
        {
            appId = EPIC_MYCHART_APPID;
        }
        else
        {
            appId = packageName + "-Android";
        }
    }

    /**
     * Returns the Id of the application.  The Epic default is returned when the environment requires it.
     *
     * @return the Id of the application
     */
    public static String getAppId()
    {
        // When the environment requests it, the default id overrides the stored one, even for
        // branded packages. isVanillaApp still reads the stored appId.
        if (TestLibraryInfo.shouldUseDefaultAppId())
        {
            return EPIC_MYCHART_APPID;
        }
        else
        {
            return appId;
        }
    }

    /**
     * @return name string of the application
     */
    public static String getApplicationName(Context context)
    {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Get the launch intent for the current application.
     *
     * @param context The a Context to access with.
     * @return an Intent that launches the application.
     */
    public static Intent getLaunchIntent(Context context)
    {
        return  context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * @return the client app version as a double
     */
    public static double getAppVersionAsDouble()
    {
        // NaN marks the value as not yet computed. A parse failure stores NaN again, so a bad
        // version string is re-parsed on every call. A "0" version returns NaN without being
        // cached.
        if (Double.isNaN(appVersion))
        {
            if (AppVersion.getVersionName().equals("0"))
            {
                return Double.NaN;
            }
            String[] versionParts = AppVersion.getVersionName().split("\\.");
            if (versionParts.length == 0)
            {
                return Double.NaN;
            }

            // The result has the form major.minor followed by the third piece left-padded to 10
            // digits. For example, "8.3.12" becomes "8.30000000012", so patch 12 outranks patch 9
            // ("8.30000000009"). Two-piece versions parse as is, so "8.3" gives 8.3.
            String versionNumber = versionParts[0];
            if (versionParts.length > 1)
            {
                versionNumber += "." + versionParts[1];
            }

            if (versionParts.length > 2)
            {
                // A third piece longer than 10 characters is not truncated, so its digits are no
                // longer aligned with other versions. Any pieces after the third are dropped.
                versionNumber += padWithZeros(versionParts[2], 10);
            }

            try
            {
                appVersion = Double.parseDouble(versionNumber);
            }
            catch (NumberFormatException e)
            {
                appVersion = Double.NaN;
            }
        }

        return appVersion;
    }

    /**
     * Check to see if the application is currently in the foreground.
     *
     * @return True if it is, else false.
     */
    public static boolean isAppInForeground()
    {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);

        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Check to see if the application is currently in the foreground with a logged-in session.
     *
     * @return True if it is, else false.
     */
    public static boolean isAppLoggedInAndActive()
    {
        return isAppInForeground() && TextViewUtil.isLoggedIn();
    }

    /**
     * Left-pads version with '0' up to length characters. For example, ("7", 4) gives "0007".
     * Input already at least length long is returned unchanged.
     */
    private static String padWithZeros(String version, int length)
    {
        String value = "";
        int versionLength = version.length();
        if (versionLength < length)
        {
            for (int i = 0; i < length - versionLength; i++)
            {
                value += "0";
            }
        }

        value += version;
        return value;
    }

    /**
     * User-defined method for listening to IWPAppointmentArrivalCallback messages.  If the callback
     * is null, callbacks are not registered.
     *
     * @return  The callback to listen to or null if no arrival callbacks are desired
     */
    public IWPMonitoredAppointmentArrivalListener getAppointmentArrivalCallback()
    {
        return null;
    }

    /**
     * Applications should use this method to indicate a specific activity that handles the app's main startup.
     * If not overridden, MainActivity is used.
     */
    public Class<? extends Activity> getMainActivityClass()
    {
        return MainActivity.class;
    }

    /**
     * The activity launched after an idle timeout.  If not overridden, LoginActivity is used.
     */
    public Class<? extends Activity> getIdleTimeoutActivityClass()
    {
        return LoginActivity.class;
    }

    /**
     * Get the server URL
     *
     * @return String
     */
    public static String getUrlForWebServices()
    {
        if (!StringUtils.isNullOrWhiteSpace(redirectToHomeUrl))
        {
            return redirectToHomeUrl;
        }
        return serverUrl;
    }

    /**
     * Priority is a non-blank entry at index, then a non-blank redirectToHomeUrl, then serverUrl.
     * A negative index throws from get, because size() > index is true.
     */
    public static String getUrlForWebServices(int index)
    {
        if (homeUrls.size() > index)
        {
            String homeUrl = homeUrls.get(index);
            if (!StringUtils.isNullOrWhiteSpace(homeUrl))
            {
                return homeUrl;
            }
        }

        // fallback - if this isn't within the homeUrls for some reason---we still want to check existing mechanisms
        if (!StringUtils.isNullOrWhiteSpace(redirectToHomeUrl))
        {
            return redirectToHomeUrl;
        }
        return serverUrl;
    }

    public static String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * Setup the server url.
     */
    public static void setServerUrl(String url)
    {
        if (url == null)
        {
            serverUrl = "";
        }
        else
        {
            serverUrl = url;
        }
        clearRedirectToHomeUrl();
    }

    public static String getLoginIdLabel()
    {
        return loginIdLabel;
    }

    /**
     * Null or blank labels are ignored, and the previous label is kept.
     */
    public static void setLoginIdLabel(String loginIdLabel)
    {
        if (!StringUtils.isNullOrWhiteSpace(loginIdLabel))
        {
            BaseApplication.loginIdLabel = loginIdLabel;
        }
    }

    public static String getLoginPasswordLabel()
    {
        return loginPasswordLabel;
    }

    public static void setLoginPasswordLabel(String loginPasswordLabel)
    {
        if (!StringUtils.isNullOrWhiteSpace(loginPasswordLabel))
        {
            BaseApplication.loginPasswordLabel = loginPasswordLabel;
        }
    }

    /**
     * Setting a redirect clears homeUrls, so setHomeUrls must be called after this, or the indexed
     * lookup loses its entries.
     */
    public static void setRedirectToHomeUrl(String url)
    {
        if (url == null)
        {
            redirectToHomeUrl = "";
        }
        else
        {
            redirectToHomeUrl = url;
        }
        clearHomeUrls();
    }

    /**
     * This copies the given list. A null list leaves it empty.
     */
    public static void setHomeUrls(List<String> homeUrls)
    {
        BaseApplication.homeUrls.clear();

        if (homeUrls != null)
        {
            BaseApplication.homeUrls.addAll(homeUrls);
        }
    }

    private static void clearRedirectToHomeUrl()
    {
        redirectToHomeUrl = "";
        clearHomeUrls();
    }

    private static void clearHomeUrls()
    {
        homeUrls.clear();
    }

    /**
     * @return True if screenshots are enabled; else false
     */
    public boolean isScreenshotEnabled()
    {
        return screenshotEnabled;
    }

    /**
     * Sets whether or not the application will allow screenshots during a session.
     *
     * @param activity the activity on which the screenshot state will be set
     * @param screenshotEnabled true to allow screenshots; else false
     */
    public void setScreenshotEnabled(Activity activity, boolean screenshotEnabled)
    {
        // This writes the in-memory flag, the persisted preference, and the window setting of this
        // one activity. Other live activities update on their next resume.
        this.screenshotEnabled = screenshotEnabled;

        AppPreferences.putBoolean(getScreenshotKey(), screenshotEnabled);
        TextViewUtil.applyScreenshotSetting(activity, screenshotEnabled);
    }

    private String getScreenshotKey()
    {
        return getPackageName() + "#screenshot";
    }

    /**
     * @return The error message resource if the video library was not loaded; else 0
     */
    public static int getVideoErrorMessage()
    {
        // A library wasn't loaded
        if (!videoLibraryLoaded)
        {
            return R.string.wp_futureappointment_novideolibrarymsg;
        }

        return 0;
    }

    /**
     * @return True if the device supports Vidyo video visits.
     */
    public static boolean isVideoSupported()
    {
        // If the library failed to load, don't attempt to evaluate compatibility with the Vidyo library
        if (!videoLibraryLoaded)
        {
            return false;
        }

        return VidyoVisitActivity.isSupported();
    }

    /**
     * @return True if the build sequence is not 'vanillaApp'; otherwise false.
     */
    public static boolean isBrandedApp()
    {
        return !isVanillaApp();
    }

    /**
     * @return True if the build sequence is 'vanillaApp'; otherwise false.
     */
    public static boolean isVanillaApp()
    {
        return BaseApplication.EPIC_MYCHART_APPID.equals(appId);
    }

    /**
     * @return True if the build sequence is 'selfSubmittedApp'; otherwise false.
     */
    public static boolean isSelfSubmittedApp()
    {
        return selfSubmitted;
    }

    /**
     * @return True if the build sequence is 'epicSubmittedApp'; otherwise false.
     */
    public static boolean isEpicSubmittedApp()
    {
        // Any app that is neither vanilla nor a WPApplication subclass counts as Epic-submitted.
        return !isSelfSubmittedApp() && !isVanillaApp();
    }

    /**
     * Tests to see if the current version of the app is valid.  Compares piece by piece
     * when the version is not a number, and numerically otherwise.
     *
     * @param compareVersion Version to compare against
     * @return True if the appVersion is at least the specified version; else false
     */
    public static boolean isValidVersion(String compareVersion)
    {
        // Get the double version of the version we're comparing against
        double compareDouble = -1D;
        try
        {
            compareDouble = Double.parseDouble(compareVersion);
        }
        catch (NumberFormatException e)
        {
            compareDouble = -1D;
        }

        // If the compareVersion is negative, compare the version strings piece by piece instead
        return compareDouble < 0.0 ? compareByPieces(AppVersion.getVersionName(), compareVersion) >= 0
                : getAppVersionAsDouble() >= compareDouble;
    }

    /**
     * Compares the versions based on the tokens in each version.  Ignores non-numeric characters.
     *
     * @param version1 first version to check
     * @param version2 second version to compare
     * @return 1 if version1 is larger than version2; -1 if version 1 is lessor than version 2; else 0
     */
    public static int compareByPieces(String version1, String version2)
    {
        if (version2 == null)
        {
            version2 = "";
        }

        if (version1 == null)
        {
            version1 = "";
        }

        // Split the versions down
        String[] validVersions = version1.split("\\.");
        String[] compareVersions = version2.split("\\.");
        for (int i = 0; i < validVersions.length; i++)
        {
            // If we don't have any more data to compare against, and we made it this far, we're valid
            if (compareVersions.length < i + 1)
            {
                return 1;
            }

            // Strip out everything but numbers
            validVersions[i] = TextUtil.digitsOnly(validVersions[i]);
            compareVersions[i] = TextUtil.digitsOnly(compareVersions[i]);

            // Parse the strings so we can compare them
            int validVersion = validVersions[i].isEmpty() ? 0 : Integer.parseInt(validVersions[i]);
            int compareVersion = compareVersions[i].isEmpty() ? 0 : Integer.parseInt(compareVersions[i]);

            // Check for < or >
            if (validVersion < compareVersion)
            {
                return -1;
            }
            else if (validVersion > compareVersion)
            {
                return 1;
            }
        }

        // Every shared piece was equal, so the version with more pieces counts as larger. "1.2"
        // against "1.2.0" gives -1, not 0.
        if (validVersions.length < compareVersions.length)
        {
            return -1;
        }

        return 0;
    }

    /**
     * Returns an instance of BaseApplication from the given activity.
     *
     * @param activity Activity to get WPApplication from
     * @return the registered WPApplication
     */
    public static BaseApplication getApplication(Activity activity)
    {
        Application a = activity.getApplication();
        if (a instanceof BaseApplication)
        {
            return (BaseApplication) a;
        }
        else
        {
            throw new ClassCastException("Your application class must extend epic.mychart.android.library.api.WPApplication.");
        }
    }
}
