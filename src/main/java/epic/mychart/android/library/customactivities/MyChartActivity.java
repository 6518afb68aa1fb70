package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.custominterfaces.EventListener;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.LoadingDialogBuilder;
import epic.mychart.android.library.fragments.AlertDialogFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.GeneralTheme;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.NetworkUtil2;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.SavedStateUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParserException;

/**
 * MyChartActivity is an app-specific superclass for activities.
 */
public abstract class MyChartActivity extends CoreActivity implements ActivityCompat.OnRequestPermissionsResultCallback, EventListener, AppBarLayout.OnOffsetChangedListener, PermissionUtil.PermissionHost
{
    protected ActionBar actionBar;
    protected AppBarLayout appBarLayout; // Layout containing the ActionBar.
    protected TextView actionBarTitleText; // The TextView in the CollapsingToolbarLayout which contains the MyChartActivity title
    protected ImageView actionBarIconImage; // The ImageView in the CollapsingToolbarLayout which contains the MyChartActivity's ImageHeader.
    protected ImageView actionBarCombinedLogo;
    protected Toolbar toolbar;  // The Toolbar in the AppBarLayout.
    private AlertDialogFragment progressDialog;
    protected TextView actionBarTitleView;
    protected ImageView actionBarIconView;
    protected RelativeLayout actionBarTitleContainer;
    protected RelativeLayout actionBarRightSpacer;

    private boolean contentInitialized;

    private final AtomicBoolean progressDialogShowing = new AtomicBoolean();

    private SharedPreferences sharedPreferences = null;

    protected boolean appBarExpanded = true;  // Indicates whether our AppBarLayout is in the expanded state.
    protected boolean customFlag = false;
    private final AtomicBoolean resumed = new AtomicBoolean(false); // Whether or not the activity is in a "resumed" state
    private PermissionUtil.SettingsPromptCallback permissionCallback;

    // Permission requesting. See the PermissionUtil.PermissionHost interface
    private final ActivityResultLauncher<String[]> permissionLauncher = PermissionUtil.registerPermissionLauncher(this);

    @NonNull
    @Override
    public ComponentActivity getHostActivity() { return this; }

    @NonNull
    @Override
    public Context getHostContext() {
        return this; // Inherits from Activity
    }

    @Override
    public void reload() {
        // Reloading only hides the progress dialog, and only while resumed.
        dismissProgressDialog();
    }

    @Override
    public PermissionUtil.SettingsPromptCallback getPermissionCallback() { return permissionCallback; }

    @Override
    public void requestPermissions(String[] permissions, PermissionUtil.SettingsPromptCallback callback)
    {
        // The callback is stored before launching, so the permission result handler can find it
        // through getPermissionCallback.
        permissionCallback = callback;
        permissionLauncher.launch(permissions);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        //Initialize sharedPreferences
        sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        // Obtain and Apply our current theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // This falls back to the general theme when no organization theme is current, so
        // applyTheme never receives null from onCreate.
        if(theme == null){
            theme = GeneralTheme.getInstance();
        }
        applyTheme(theme);

        // Inject the idle timer to monitor for interaction in accessibility mode
        Window view = getWindow();
        if (view != null) {
            View rootView = view.getDecorView().getRootView();
            if (rootView != null) {
                // Accessibility events do not go through onUserInteraction, so this delegate
                // restarts the idle timer for users of an accessibility service.
                rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                        // Whenever there is an event in Accessibility, restart timer
                        IdleTimer.restartTimer();
                        return super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                });

                // The back callback is registered only when the window and its root view exist.
                // Without them, back presses use the default dispatcher behaviour instead of
                // shouldInterceptBackPress.
                getOnBackPressedDispatcher().addCallback(backPressedCallback);
            }
        }

        onPostLoginCreate(icicle);
    }

    /**
     * Runs at the end of onCreate, before a subclass sets its content; screens read their intent
     * extras and make their fragments here.
     * @param savedInstanceState The state saved by a previous instance, or null.
     */
    public void onPostLoginCreate(Bundle savedInstanceState)
    {
    }

    /**
     * In patient-header mode the title bar names the signed-in user rather than the active patient.
     */
    public boolean isPatientHeaderMode()
    {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceUtil.onCreateDocumentResult(this, requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the result of an activity started by this one: onActivityResultReceived lets the
     * screen act on it, then onActivityResultHandled runs once it has been acted on.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        onActivityResultReceived(requestCode, resultCode, data);
        onActivityResultHandled(requestCode, resultCode, data);
    }

    /**
     * Called with each result of an activity started by this one.
     */
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Called after onActivityResultReceived has acted on a result.
     */
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Handles back presses; finishes the activity unless shouldInterceptBackPress() returns true.
     */
    public OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // If the back press should NOT be intercepted, then finish the activity.
            if (!shouldInterceptBackPress()) {
                handleBackPressed(true);
            }
        }
    };

    /**
     * Leaves the screen on a back press.
     * @param hardwarePressed Whether the device's back button (rather than the title bar's) was pressed.
     */
    public void handleBackPressed(boolean hardwarePressed)
    {
        finish();
    }

    /**
     * Checks to see if the back press should be intercepted.  Subclasses that intercept certain back button presses
     * should override this method and handle the back press if the return value is true.
     * @return False, meaning the back press shold NOT be intercepted
     */
    public boolean shouldInterceptBackPress()
    {
        return false;
    }

    /**
     * Check to see if this MyChartActivity has a custom action bar.
     * @return Whether or not this activity has a Custom Action Bar setup
     */
    public boolean useCustomActionBar()
    {
        return false;
    }

    public abstract void initialize();

    /**
     * Save the current state of the activity into the savedInstanceState Bundle.
     * @param savedInstanceState Saved Activity state.
     */
    protected abstract void saveState(Bundle savedInstanceState);

    /**
     * Restore state data from the saved configuration instance.
     * This interface is used in conjunction with onRetainCustomNonConfigurationInstance().
     * @param state Data from a retained custom configuration.
     */
    public abstract boolean handleRetainedObject(Object state);

    /**
     * Load saved data from the savedInstanceState bundle to restore the activity state.
     * @param savedInstanceState bundle containing the contents of a previously stored state instance.
     */
    public abstract void loadState(Bundle savedInstanceState);

    /**
     * Restores the activity state from the bundle (when it can be restored) and from the retained configuration instance.
     * @param savedInstanceState bundle containing the contents of a previously stored state instance.
     */
    protected void restoreState(Bundle savedInstanceState)
    {
        // The bundle is loaded only when SavedStateUtil allows it. The retained object is passed
        // on every call and is null when nothing was retained.
        if (SavedStateUtil.canRestore(savedInstanceState, this))
        {
            loadState(savedInstanceState);
        }
        handleRetainedObject(getLastCustomNonConfigurationInstance());
    }

    public abstract void onContentReady();

    public abstract void onContentUnavailable();

    public abstract boolean isContentLoaded();

    public abstract boolean isContentAvailable();

    /**
     * Initializes the activity on the first call, then shows the content if it is available or reports that it is not.
     */
    public void loadContent()
    {
        // After the first call, initialize() is never repeated. Later calls re-show content only
        // when it is available but not yet displayed, and report unavailability on every call
        // where content is missing.
        if (contentInitialized)
        {
            if (isContentAvailable())
            {
                if (!isContentLoaded())
                {
                    onContentReady();
                }
            }
            else
            {
                onContentUnavailable();
            }
            return;
        }

        // The flag is set after initialize() returns. If initialize throws, the next loadContent
        // runs initialize again.
        initialize();
        contentInitialized = true;

        if (isContentAvailable())
        {
            onContentReady();
        }
        else
        {
            onContentUnavailable();
        }
    }

    /**
     * Stores the data associated with the current instance of the activity. Used with <see cref="handleRetainedObject(object)"/>.
     * @return Object to be retrieved with a call to onRetainCustomNonConfigurationInstance( ).
     */
    public abstract Object getRetainedState();

    public void onDialogDismissed() {}

    private void onPositiveClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        onDialogDismissed();
    }

    public void onDialogRetry() {} // Called after the negative button of a confirmation dialog is clicked.

    public void onDialogCancel() {} // Called when a confirmation dialog is canceled.

    private void onCancelClicked(DialogInterface dialog)
    {
        onDialogCancel();
    }

    /**
     * Used to set the visibility of the icon displayed at the top of the Action Bar.
     * @param visibility One of the "status" constants for a view.  Options are:  visible, invisible and gone.
     */
    public void setIconVisibility(int visibility)
    {
        if (actionBarIconView != null)
        {
            actionBarIconView.setVisibility(visibility);
        }

        // This assumes applyTheme found the title container. It is called even when the icon view
        // is missing.
        actionBarTitleContainer.requestLayout();
    }

    /**
     * Set the title that is displayed at the top of the action bar.
     * @param title The title to display.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);

        if (this.useCustomActionBar())
        {
            if (actionBar != null)
            {
                // Set the content description when setting the action bar title so if Talkback
                // reads the control and part of the screen changes, Talkback will read an
                // alert describing the change.
                String contentDescription;

                // Update our title in the action bar
                actionBarTitleView.setText(title);
                actionBarTitleContainer.requestLayout();

                if (this.actionBarTitleText != null)
                {
                    actionBarTitleText.setText(title);

                    actionBarTitleText.requestLayout();
                }

                // In patient-header mode the name comes from the current user instead of the
                // active patient.
                boolean patientHeaderMode = isPatientHeaderMode();

                String name = "";

                if (patientHeaderMode)
                {
                    // Get the current user's nickname
                    IPEPerson currentUser = ProxyUser.getCurrentUserOrNull();
                    if (currentUser != null)
                    {
                        name = currentUser.getNickname();
                    }
                }
                else
                {
                    // When not in patient-header mode, the name prefers the active patient's
                    // nickname and falls back to the active person's nickname. The name stays ""
                    // if neither is set.
                    IWPPerson currentUser = (IWPPerson) ProxyUser.getActivePerson();
                    MyChartPerson currentPatient = ProxyUser.getActivePatient();

                    // Prefer the active patient's nickname; fall back to the active person's nickname.
                    if (currentPatient != null && !TextUtil.isEmpty(currentPatient.getNickname()))
                    {
                        name = currentPatient.getNickname();
                    }
                    else if (currentUser != null && !TextUtil.isEmpty(currentUser.getNickname()))
                    {
                        name = currentUser.getNickname();
                    }
                }


                // An empty title, or a title equal to the shown name, would otherwise announce the
                // name twice. For example, a title of "Alex" with the name "Alex" uses the
                // no-title string with just "Alex".
                if (StringUtils.isNullOrWhiteSpace(title) || StringUtils.isEqual(title.toString(), name))
                {
                    // No title set; just announce the user's name
                    if (!StringUtils.isNullOrWhiteSpace(name))
                    {
                        contentDescription = getString(R.string.wp_content_description_action_bar_no_title, name);
                    }
                    else
                    {
                        // Just set this straight to the title
                        contentDescription = title.toString();
                    }
                }
                else
                {
                    // Set both the title and user name so they will both be announced
                    contentDescription = getString(R.string.wp_content_description_action_bar_title, title, name);
                }

                // Update our content description
                actionBarTitleView.setContentDescription(contentDescription);

                if (this.actionBarTitleText != null)
                {
                    actionBarTitleText.setContentDescription(contentDescription);
                }
            }
        }
    }

    /**
     * Set the title that is displayed at the top of the action bar.
     * @param titleId The resource id of the string resource to use as the title.
     */
    @Override
    public void setTitle(int titleId)
    {
        // Resolves the resource and goes through the CharSequence overload, so the content
        // description is updated as well.
        setTitle(getString(titleId));
    }

    /**
     * Brings a potential error to the user's attention.
     * @param response The ServiceResponse that needs to be handled.
     * @param finishOnDismiss If true, the top-level activity should be finished once the user dismisses the error dialog.
     */
    public void showError(ServiceResponse response, boolean finishOnDismiss)
    {
        handleError(response, finishOnDismiss, false);
    }

    public void showConfirmationDialog(int message, int title, int positiveButtonNameId, int negativeButtonNameId, Object... formatStrings)
    {
        // Skipped while finishing, because a dialog attached to a closing window would fail to
        // show.
        if (!isFinishing())
        {
            AlertDialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Insert format strings (if any) here
            String messageString = getString(message, formatStrings);

            // Set up our dialog
            builder.setMessage(messageString)
                    .setPositiveButton(positiveButtonNameId, (dialog1, which) -> onPositiveClicked(dialog1, which))
                    .setNegativeButton(negativeButtonNameId, (dialog12, which) -> dismissDialogAndRefresh(dialog12, which))
                    .setOnCancelListener(dialog1 -> onCancelClicked(dialog1));

            // A title id of 0 means no title. The empty string keeps the title area consistent
            // with the other alerts.
            if (title != 0)
            {
                builder.setTitle(title);
            }
            else
            {
                builder.setTitle("");
            }

            dialog = builder.create();
            // show() throws BadTokenException when the activity window is already gone. The dialog
            // is then cancelled instead, which also runs the cancel listener.
            try
            {
                dialog.show();
            }
            catch (WindowManager.BadTokenException ex)
            {
                // Cancelling runs onCancelClicked, so onDialogCancel fires even though the user
                // never saw the dialog.
                dialog.cancel();
            }
        }
    }

    /**
     * Show a progress dialog for the current activity.
     * @param message The message that should be shown inside of the dialog.
     * @param cancelListener Listener for when the dialog has been canceled through back button or touch outside of the dialog.
     */
    public void showProgressDialogWithCancel(String message, DialogInterface.OnCancelListener cancelListener, boolean isDialogCancelable, DialogInterface.OnClickListener dialogListener)
    {
        showProgressDialog(message, cancelListener, true, dialogListener, isDialogCancelable);
    }

    /**
     * Shows the progress dialog.
     * @param message The message to show in the dialog
     * @param cancelListener The cancel listener for the dialog; if null, the activity is finished on cancel
     * @param hasCancelButton Whether the dialog has a cancel button
     * @param dialogListener Click listener for the cancel button
     * @param isDialogCancelable Indicates whether the dialog should be cancelable or not.
     */
    public void showProgressDialog(String message, @Nullable DialogInterface.OnCancelListener cancelListener, boolean hasCancelButton, @Nullable DialogInterface.OnClickListener dialogListener, final boolean isDialogCancelable)
    {
        // If the activity is no longer in a resumed state, we should abort showing the dialog
        if (!resumed.get())
        {
            return;
        }

        // Build the progress dialog if it does not exist yet.
        if (progressDialog == null)
        {
            LoadingDialogBuilder dialogBuilder = new LoadingDialogBuilder(this);

            // Add a cancel button if requested.
            if (hasCancelButton && dialogListener != null)
            {
                // The cancel button is added only when both the flag and a listener are given. A
                // listener alone adds no button.
                dialogBuilder.setPositiveButton(R.string.wp_generic_cancel, dialogListener);
            }

            dialogBuilder.setIndeterminate2(true);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(true);

            progressDialog = AlertDialogFragment.newInstance();
            progressDialog.setBuilder(dialogBuilder);
            // The fragment's cancelable setting decides whether back or an outside touch can
            // cancel. The builder is always set cancelable above.
            progressDialog.setCancelable(isDialogCancelable);
            progressDialog.setListener(new AlertDialogFragment.DialogEventListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // With no cancel listener, cancelling the progress dialog finishes the whole
                    // activity.
                    if (cancelListener != null)
                    {
                        cancelListener.onCancel(dialog);
                    }
                    else
                    {
                        MyChartActivity.this.finish();
                    }
                }

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Clearing both the flag and the reference means the next showProgressDialog
                    // builds a fresh dialog. This is how a new message, cancel button or listener
                    // takes effect, because an existing dialog is reused unchanged while it is
                    // still held.
                    progressDialogShowing.set(false);
                    progressDialog = null;
                }
            });
        }

        // Show the dialog unless it is already showing.
        if (!progressDialogShowing.getAndSet(true) && !progressDialog.isAdded())
        {
            progressDialog.show(getSupportFragmentManager(), "epic.mychart.android.customactiviies.MyChartActivity#progressDialog");
        }
    }

    /**
     * Hides the currently shown progress dialog
     */
    public void dismissProgressDialog()
    {
        // Has the same resumed guard as showing, so a dismiss that arrives while paused is
        // ignored. onPause dismisses the dialog itself before clearing the flag, so a dialog never
        // outlives a pause.
        if (resumed.get() && progressDialog != null && progressDialogShowing.get())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable-by-button progress dialog with the given message.
     * @param message The message that should be shown to the user
     */
    public void showMessageDialog(final String message)
    {
        // No listener and no button are passed, so cancelling this dialog, when cancelable,
        // finishes the activity.
        showProgressDialogWithCancel(message, null, false, null);
    }

    /**
     * Put a message in a dialog box the user has to close. If finishOnDismiss is set to true
     * the parent activity of the dialog will be finished.
     * @param message String containing the full message to be put in the dialog
     * @param finishOnDismiss If true, the parent activity will be finished along with the dialog, otherwise it will remain
     *
     */
    public void showCancelableDialog(final String message, final String title, final boolean finishOnDismiss, boolean isCancelable)
    {
        if (!isFinishing())
        {
            AlertDialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // isCancelable controls back and outside-touch cancelling. The OK button always
            // honours finishOnDismiss.
            builder.setCancelable(isCancelable);

            // Set up our dialog
            builder.setMessage(message)
                    .setPositiveButton(R.string.wp_generic_ok, (dialog1, which) -> finishIfRequested(finishOnDismiss, dialog1, which))
                    .setOnCancelListener(dialog1 -> finishIfRequestedOnCancel(finishOnDismiss, dialog1));

            if (TextUtil.isEmpty(title))
            {
                builder.setTitle("");
            }
            else
            {
                builder.setTitle(title);
            }

            dialog = builder.create();
            try
            {
                dialog.show();
            }
            catch (WindowManager.BadTokenException ex)
            {
                // Cancelling here runs the cancel listener, so finishOnDismiss can still finish
                // the activity.
                dialog.cancel();
            }
        }
    }

    /**
     * Creates a Dialog Box to inform user of a general error
     * @param finishOnDismiss If true, the activities in the activity stack will be finished when this dialog is dismissed.
     * @param response The ServiceResponse to handle the Object of
     */
    public void showUnknownError(boolean finishOnDismiss, ServiceResponse response, boolean isDialogCancelable)
    {
        testConnectionThenHandleError(R.string.wp_generic_unknownerror, R.string.wp_generic_unknownerrortitle, finishOnDismiss, response, isDialogCancelable);
    }

    /**
     * Creates a Dialog Box to inform user of issues on the MyChart side that need to be resolved
     * @param finishOnDismiss If true, the activities in the activity stack will be finished when this dialog is dismissed.
     * @param response The ServiceResponse to handle the object of
     */
    public void showServerError(boolean finishOnDismiss, ServiceResponse response)
    {
        handleErrorAndFinish(R.string.wp_generic_servererror, R.string.wp_generic_servererrortitle, finishOnDismiss, response);
    }

    /**
     * Creates a Dialog Box to inform user that the data on the device is not as expected
     * @param finishOnDismiss If true, the activities in the activity stack will be finished when this dialog is dismissed.
     * @param response The ServiceResponse to handle the object of
     */
    public void showDeviceError(boolean finishOnDismiss, ServiceResponse response)
    {
        handleErrorAndFinish(R.string.wp_generic_deviceerror, R.string.wp_generic_deviceerrortitle, finishOnDismiss, response);
    }

    /**
     * Creates a Dialog Box to inform the user of a security error.
     * @param finishOnDismiss If true, the activities in the activity stack will be finished when this dialog is dismissed.
     * @param response The ServiceResponse to handle the object of.
     */
    public void showSecurityError(boolean finishOnDismiss, ServiceResponse response)
    {
        handleErrorAndFinish(R.string.wp_generic_badsecurityerror_report, R.string.wp_generic_badsecurityerrortitle, finishOnDismiss, response);
    }

    /**
     * Sends an error report for the response and shows an alert.
     * @param messageResource Message to be displayed to the user.
     * @param titleResource Title to be displayed to the user.
     * @param finishOnDismiss Whether the activity should be finished when the alert is dismissed.
     * @param response ServiceResponse to handle.
     */
    private void handleErrorAndFinish(int messageResource, int titleResource, boolean finishOnDismiss, ServiceResponse response)
    {
        if (this.isFinishing())
        {
            return;
        }
        // The report is sent before the alert is shown. It is skipped entirely when the activity
        // is already finishing, because no alert would appear either.
        response.sendReport(this);
        showAlert(messageResource, titleResource, finishOnDismiss);
    }

    /**
     * Tests the connection first. If the test request succeeds, the error is reported and shown with the given
     * message and title; otherwise a network error is shown.
     * @param messageResource Message to be displayed to the user.
     * @param titleResource Title to be displayed to the user.
     * @param finishOnDismiss Whether the activity should be finished when the alert is dismissed.
     * @param response ServiceResponse to handle.
     * @param isDialogCancelable Whether the connection test dialog should be cancelable.
     */
    private void testConnectionThenHandleError(int messageResource, int titleResource, boolean finishOnDismiss, ServiceResponse response, boolean isDialogCancelable)
    {
        // The original error is reported only if a test request succeeds. Any failure of the test
        // is shown as a network error instead, and the original response is then neither reported
        // nor shown.
        CustomAsyncTask task = new CustomAsyncTask(this, new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                handleErrorAndFinish(messageResource, titleResource, finishOnDismiss, response);
            }

            @Override
            public void onFailure(ServiceResponse failure)
            {
                showAlertDialog(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), finishOnDismiss);
            }
        });
        task.setDialogCancelable(isDialogCancelable);
        // The timeout comes from app preferences and defaults to 500 when the
        // "ConnectionTestTimeout" key is absent.
        task.executeRequest("https://connectivity.example/orginfo.xml", AppPreferences.getInt("ConnectionTestTimeout", 500));
    }

    /**
     * Shows an alert with the given message and title; the activity is finished when it is dismissed.
     * @param alertId a message id corresponding to the error
     * @param titleId a title id to be used on the alert
     */
    public void showErrorWithTitle(int alertId, int titleId)
    {
        showAlert(alertId, titleId, true);
    }

    /**
     * Shows an alert with the given params
     * @param alertId id of the alert to display
     * @param stringId id of the title to show
     * @param finishOnDismiss whether the activity should be finished on alert dismiss
     * @param params arguments needed to populate the alert body
     */
    public void showAlert(int alertId, int stringId, boolean finishOnDismiss, Object... params)
    {
        // A title id of 0 passes a null title, which showAlertDialog turns into an empty title.
        showAlertDialog(getString(alertId, params), (stringId != 0 ? getString(stringId) : null), finishOnDismiss);
    }

    /**
     * Shows an alert with the given params
     * @param message alert text to display
     * @param title alert title to show
     * @param finishOnDismiss whether the activity should be finished on alert dismiss
     */
    public void showAlertDialog(String message, String title, final boolean finishOnDismiss)
    {
        // Abort if we are trying to show the dialog after the activity has been closed.
        if (this.isFinishing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> onOkClicked(finishOnDismiss, dialog, which)).setOnCancelListener(dialog -> onCancelRequested(finishOnDismiss, dialog));

        if (TextUtil.isEmpty(title))
        {
            builder.setTitle("");
        }
        else
        {
            builder.setTitle(title);
        }

        AlertDialog dialog = builder.create();
        try
        {
            dialog.show();
        }
        catch (WindowManager.BadTokenException ex)
        {
            // As with the other dialogs, cancelling after a failed show runs onCancelRequested and
            // may finish the activity.
            dialog.cancel();
        }
    }

    /**
     * Action to take after a dialog box notifying the user of error has been dismissed.
     * @param finishOnDismiss Action of whether the activity should be finished.
     * @param dialog Dialog box to close.
     * @param which
     */
    private void onOkClicked(boolean finishOnDismiss, DialogInterface dialog, int which)
    {
        if (finishOnDismiss)
        {
            finish();
        }
    }

    /**
     * Action to take after a dialog box notifying the user of error has been canceled.
     * @param finishOnDismiss Action of whether the activity should be finished.
     * @param dialog Dialog box to close.
     */
    private void onCancelRequested(boolean finishOnDismiss, DialogInterface dialog)
    {
        if (finishOnDismiss)
        {
            finish();
        }
    }

    private void dismissDialogAndRefresh(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        onDialogRetry();
    }

    /**
     * Put a message without a title in a dialog box the user has to close. The activity is not finished on dismiss.
     * @param message int containing the resource id of the message String
     */
    public void showMessageWithoutTitle(int message)
    {
        showAlert(message, 0, false);
    }

    /**
     * Put a message in a dialog box the user has to close with the button "OK" and a warning title.
     * The activity is finished on dismiss.
     * @param message int containing the resource id of the message String
     */
    public void showErrorDialog(int message)
    {
        showErrorWithTitle(message, R.string.wp_generic_warning);
    }

    /**
     * Handles a networking error.
     * If the device has no network connection, a network error is shown; otherwise the connection is tested
     * before showing a server error.
     * @param finishOnDismiss Whether or not we should finish this activity on dismiss.
     * @param response Error response to be handled.
     * @param isDialogCancelable Whether or not the dialog should be cancelable
     */
    public void handleNetworkError(boolean finishOnDismiss, ServiceResponse response, boolean isDialogCancelable)
    {
        // With no network the user sees the network error straight away, and no test request is
        // made.
        if (!NetworkUtil2.isConnected(this))
        {
            showAlertDialog(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), finishOnDismiss);
        }
        else
        {
            testConnectionThenHandleError(R.string.wp_generic_servererror, R.string.wp_generic_servererrortitle, finishOnDismiss, response, isDialogCancelable);
        }
    }

    @Override
    public void onFragmentFinished(MyChartFragment fragment)
    {
        finish();
    }

    //region ResponseHandler
    @Override
    public void onResponse(ServiceResponse response, boolean finishOnDismiss)
    {
        showError(response, finishOnDismiss);
    }
    //endregion ResponseHandler

    /**
     * Shows an alert built from string resources.
     * @param localizationStringId The id of the localized string to use as the initial message
     * @param titleResourceId The string id to use as the alert title.
     * @param finishActivityOnDismiss If true, the top-level activity should be finished once the user dismisses the error dialog.
     */
    @Override
    public void onEvent(int localizationStringId, int titleResourceId, boolean finishActivityOnDismiss, Object... titleFormatArgs)
    {
        showAlert(localizationStringId, titleResourceId, finishActivityOnDismiss, titleFormatArgs);
    }

    /**
     * Shows an alert with the given text.
     * @param message The message to be displayed as is (not localized with a Sting.XML id).
     * @param title The string to use as the alert title.
     * @param finishActivityOnDismiss If true, the top-level activity should be finished once the user dismisses the dialog.
     */
    @Override
    public void onMessage(String message, String title, boolean finishActivityOnDismiss)
    {
        showAlertDialog(message, title, finishActivityOnDismiss);
    }

    /**
     * Shows a progress dialog with the given message.
     */
    @Override
    public void onNavigate(String message)
    {
        showMessageDialog(message);
    }

    /**
     * Handles a general error.
     * @param response The service response containing the error to handle
     * @param finishOnDismiss If true, the top-level activity should be finished once the user dismisses the error dialog.
     * The dialog is not cancellable.
     */
    public void handleError(ServiceResponse response, boolean finishOnDismiss)
    {
        handleError(response, finishOnDismiss, false);
    }

    /**
     * Handles a general error.
     * @param response The service response containing the error to handle
     * @param finishOnDismiss If true, the top-level activity should be finished once the user dismisses the error dialog.
     * @param isDialogCancellable Whether the dialog should be cancellable or not.
     */
    public void handleError(ServiceResponse response, final boolean finishOnDismiss, boolean isDialogCancellable)
    {
        // A null response cannot be reported, so a short toast replaces the dialog. With
        // finishOnDismiss the activity finishes at once instead of waiting for a dismissal.
        if (response == null)
        {
            // Throw a toast to let the user know something has gone wrong.
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();

            // In case of null service response when attempting to finishOnDismiss
            if (finishOnDismiss)
            {
                finish();
            }

            return;
        }

        if (response.hasException())
        {
            if (response.hasSecurityError())
            {
                showSecurityError(finishOnDismiss, response);
            }
            else if (response.getException() instanceof ClassCastException ||
                    response.getException() instanceof RuntimeException ||
                    response.getException() instanceof XmlPullParserException ||
                    response.getException() instanceof VirtualMachineError)
            {
                showDeviceError(finishOnDismiss, response);
            }
            else if (response.getException() instanceof IOException)
            {
                // IOException subclasses such as socket timeouts reach the network path, which
                // first checks whether the device has any connection at all.
                handleNetworkError(finishOnDismiss, response, isDialogCancellable);
            }
            else
            {
                showUnknownError(finishOnDismiss, response, isDialogCancellable);
            }
        }
        else
        {
            // Handle a non-exception error
            int responseCode = response.getResponseCode();

            // Server responses of 4XX and 5XX are error responses
            if (responseCode >= 400 && responseCode < 600)
            {
                // The response code maps to a dialog as follows: 400 gives a device error, 401 a
                // security error, 402 to 499 a connectivity check, and 500 to 599 a server error.
                // Any code outside 400 to 599, including 2xx and 3xx, falls through to the
                // unknown-error path.
                if (responseCode == 400)
                {
                    // Device error
                    showDeviceError(finishOnDismiss, response);
                }
                else if (responseCode == 401)
                {
                    // Security errror
                    showSecurityError(finishOnDismiss, response);
                }
                else if (responseCode < 500)
                {
                    // Network Error
                    handleNetworkError(finishOnDismiss, response, isDialogCancellable);
                }
                else
                {
                    showServerError(finishOnDismiss, response);
                }
            }
            else
            {
                showUnknownError(finishOnDismiss, response, isDialogCancellable);
            }
        }
    }

    /**
     * Applies and styles the action bar to our Theme.
     * @param workingTheme The theme to apply.
     */
    public void applyTheme(IPETheme workingTheme)
    {
        // Apply our theme to the action bar.
        actionBar = getSupportActionBar();

        // If our action bar is null (which can happen for activities with the Theme set to NoActionBar
        // in the AndroidManifest.xml), don't do any work on the action bar here.
        if (actionBar == null)
        {
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.wp_action_bar);

        // Necessary to remove white space on left and right side of action bar.
        Toolbar customToolbar = (Toolbar) actionBar.getCustomView().getParent();
        if (customToolbar != null)
        {
            customToolbar.setContentInsetsAbsolute(0, 0);
        }

        // Theme the action bar.
        int dynamicTint = workingTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
        actionBar.setBackgroundDrawable(new ColorDrawable(dynamicTint));

        // Apply our Theme to the elements of the action bar.
        actionBarTitleView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
        actionBarIconView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);
        actionBarTitleContainer = actionBar.getCustomView().findViewById(R.id.wp_actionbar_title_container);
        actionBarRightSpacer = actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_spacer);

        // Ensure the text is visible by applying color to the text view.
        int textBarColor = workingTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);
        actionBarTitleView.setTextColor(textBarColor);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Do not inflate if this activity is a part of the overflow menu navigation (i.e. preferences)
        if (menu.findItem(R.id.Menu_Preferences) == null && getResources().getBoolean(R.bool.Branding_Enable_App_Preferences))
        //Do not inflate if the preference is set to false in branding frameworks
        {
            getMenuInflater().inflate(R.menu.wp_preferences, menu);
        }

        // Show the right spacer only when the menu has no visible items.
        if (!menu.hasVisibleItems())
        {
            actionBarRightSpacer.setVisibility(View.VISIBLE);
        }
        else
        {
            actionBarRightSpacer.setVisibility(View.GONE);
        }

        actionBarTitleContainer.invalidate();

        // Theme the menu items if they are shown in-flow.
        IPETheme workingTheme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(this, menu, workingTheme == null ? GeneralTheme.getInstance() : workingTheme);

        // The return value of super decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public ActivityResultLauncher<String[]> registerLauncher(ActivityResultContracts.RequestMultiplePermissions contract,
                                                             ActivityResultCallback<Map<String, Boolean>> callback)
    {
        return registerForActivityResult(contract, callback);
    }

    /**
     * Handles the offset (scroll) changes on the CollapsingToolbarLayout (our Strip Header)
     * @param appBarLayout The AppBarLayout containing the CollapsingToolbarLayout
     * @param offset The offset of the Strip header; where 0 == fully expanded, and totalScrollRange is fully collapsed.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        // AppBarLayout reports offset 0 when fully expanded and negative values as it collapses,
        // so only an exact 0 counts as expanded.
        appBarExpanded = offset == 0;

        if (this.appBarLayout != null && this.actionBarTitleText != null && actionBarIconImage != null)
        {
            // Example: with totalScrollRange 200 and offset -50, fraction is 0.25. The expanded
            // header alpha is then max(1 - 1, 0) = 0 and the bar alpha is 4 * 0.25 - 1 = 0. At
            // offset -100 (fraction 0.5), the header stays at 0 and the bar alpha is 1.
            float fraction = ((float) Math.abs(offset)) / appBarLayout.getTotalScrollRange();

            // Only an exact fraction of 1.0 hides the layout. Any partial scroll makes it visible
            // again.
            if (fraction == 1.0f) // Hide the app bar layout once fully collapsed.
            {
                this.appBarLayout.setVisibility(View.GONE);
            }
            else
            {
                this.appBarLayout.setVisibility(View.VISIBLE);
            }

            // Fade the expanded header out over the first quarter of the scroll range, then fade the action bar title and icon in.
            actionBarTitleText.setAlpha(Math.max(1 - (4 * fraction), 0.0f));
            actionBarIconImage.setAlpha(Math.max(1 - (4 * fraction), 0.0f));
            actionBarCombinedLogo.setAlpha(Math.max(1 - (4 * fraction), 0.0f));

            // This value is not clamped. It runs from -1 at full expansion up to 3 at full
            // collapse, and reaches 0 exactly when the header alpha reaches 0.
            actionBarIconView.setAlpha((4 * fraction) - 1);
            actionBarTitleView.setAlpha((4 * fraction) - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.Menu_Preferences)
        {
            openPreferences();
            return true;
        }
        onOtherMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called for the menu items this class does not handle itself, before they are passed on.
     */
    public void onOtherMenuItemSelected(MenuItem item)
    {
    }

    /**
     * Whether pop-ups such as alerts and prompts may interrupt this activity.
     */
    public boolean allowPopUpInterruptions()
    {
        return true;
    }

    /**
     * Whether the idle timeout applies while this activity is shown; screens such as video visits
     * turn it off.
     */
    public boolean isIdleTimeoutEnabled()
    {
        return true;
    }

    /**
     * Signs the user out.
     */
    public void logout()
    {
        TextViewUtil.logout(this);
    }

    /**
     * Returns the request code to be used with startActivityForResult in order to open the preferences.
     * Negative numbers mean to use startActivity instead.
     * @return request ccode
     */
    public int getPreferencesRequestCode()
    {
        return -1;
    }

    /**
     * Opens the preferences menu using startActivityForResult if the request code is 0 or greater and startActivity
     * otherwise.
     */
    public void openPreferences()
    {
        int requestCode = getPreferencesRequestCode();

        Intent intent = new Intent(this, MyChartPreferencesActivity.class);

        // A negative code means no result is expected. The base class returns -1, so subclasses
        // must override getPreferencesRequestCode to receive a result.
        if (requestCode < 0)
        {
            startActivity(intent);
        }
        else
        {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Dismisses the progress dialog and marks the activity as no longer resumed.
     */
    @Override
    public void onPause()
    {

        // Must run before resumed is set to false. Afterwards dismissProgressDialog would refuse,
        // and the dialog would be left attached across the pause.
        if (progressDialog != null && progressDialogShowing.get())
        {
            progressDialog.dismiss();
        }

        // From here on, showProgressDialog and dismissProgressDialog do nothing until onResume
        // sets the flag again.
        resumed.set(false);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppPreferences.init(this);

        // Set after super.onResume and the preference init, so a dialog request can only succeed
        // once the activity is fully resumed.
        resumed.set(true);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Whatever getRetainedState returns here comes back through
        // getLastCustomNonConfigurationInstance in restoreState after a configuration change.
        return getRetainedState();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // super runs first so the framework's view state is saved before the subclass adds its own
        // keys.
        super.onSaveInstanceState(savedInstanceState);

        saveState(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (!this.useCustomActionBar())
        {
            // When the activity does not use the custom action bar, the bar created in applyTheme
            // is hidden again on every start.
            final ActionBar actionBar = this.actionBar;
            if (actionBar != null)
            {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        //Call the IdleTimer to restart itself
        IdleTimer.restartTimer();
    }

    /**
     * Method to configure the activity and setup calls and references to initialize this MyChartActivity's action bar.
     */
    public void configureActionBar()
    {
        if (actionBar != null)
        {
            actionBar.setElevation(0);
            appBarLayout = findViewById(R.id.appBarLayout);
            actionBarTitleText = findViewById(R.id.wp_actionbar_title);
            actionBarIconImage = findViewById(R.id.wp_actionbar_icon);
            toolbar = findViewById(R.id.toolbar);
            actionBarCombinedLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.wp_actionbar_combined_logo);
            // The combined logo starts transparent here. onOffsetChanged then controls its alpha
            // together with the expanded title and icon.
            actionBarCombinedLogo.setAlpha(0f); // The combined logo starts fully transparent.

            // Text color for the expanded title
            IPETheme organizationTheme = ContextProvider.getThemeForCurrentOrganization();
            // As in onCreate, this falls back to the general theme when no organization theme is
            // current.
            IPETheme workingTheme = organizationTheme == null ? GeneralTheme.getInstance() : organizationTheme;
            int iconColor = workingTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);

            // This copies the current server once, so the logo callback below uses the same server
            // even if the current one changes later.
            final WebServer server = WebServer.currentServer;
            if (!MyChartManager.shouldHideToolBar() && server != null)
            {
                if (!TextUtil.isEmpty(server.getBrandLogoUrl()))
                {
                    ImageLoader.loadImage(this, new ICacheableImageDataSource()
                    {
                        @Override
                        public String getImageURL()
                        {
                            return server.getBrandLogoUrl();
                        }
                    }, new IImageLoaderListener()
                    {
                        @Override
                        public void onImageLoaded(final BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource)
                        {
                            // Runs when the brand logo has loaded. A load failure leaves the
                            // combined logo empty, and it stays transparent anyway until the bar
                            // collapses.
                            Bitmap bitmap = BitmapUtil.combineEpicLogoWithBrandLogo(bitmapDrawable.getBitmap(), workingTheme, MyChartActivity.this);
                            actionBarCombinedLogo.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onImageLoadFailed(IImageDataSource imageDataSource)
                        {

                        }
                    });

                }
                else // there is no brand logo URL -- only use the drawable
                {
                    // With no logo URL, the brand drawable from the current server is combined
                    // with the theme instead.
                    Bitmap bitmap = BitmapUtil.combineEpicLogoWithBrandLogo(WebServer.currentServer.getBrandActionBarLogo(this, false), workingTheme, MyChartActivity.this);
                    actionBarCombinedLogo.setImageBitmap(bitmap);
                }
            }

            // The returned drawable is shown at once as a placeholder. The callback replaces it
            // when the person's image finishes loading.
            InitialsAvatarDrawable initialsAvatarDrawable = ViewUtil.getPersonAvatar(MyChartActivity.this, (IPEPerson) (IWPPerson) ProxyUser.getActivePerson(), new ViewUtil.AvatarCallback()
            {
                @Override
                public void onAvatarReady(InitialsAvatarDrawable drawable)
                {
                    applyActionBarIcon(drawable);
                }
            });

            actionBarIconImage.setImageDrawable(initialsAvatarDrawable);
            // The app-bar avatar stays hidden until updateActionBarIcon makes it visible.
            actionBarIconImage.setVisibility(View.GONE);

            if (appBarLayout != null)
            {
                appBarLayout.setVisibility(View.VISIBLE); // Make sure the app bar is visible.
                actionBarTitleText.setTextColor(iconColor);
                int dynamicTint = workingTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
                appBarLayout.setBackgroundColor(dynamicTint);
                if (appBarLayout != null)
                {
                    // The listener is added on every configureActionBar call. Calling this twice
                    // registers this activity twice.
                    appBarLayout.addOnOffsetChangedListener(this);
                }
            }
        }
    }

    /**
     * Applies the loaded icon to the User's Avatar in the app-bar.
     *
     * @param icon The loaded icon for the user's image.
     */
    private void applyActionBarIcon(InitialsAvatarDrawable icon)
    {

        actionBarIconImage.setImageDrawable(icon);
    }

    /**
     * Applies the loaded patient icon beside the title and in the app-bar.
     *
     * @param icon The loaded icon for the patient's image.
     */
    private void applyIconDrawable(final InitialsAvatarDrawable icon)
    {
        actionBarIconView.setImageDrawable(icon);

        if (actionBarIconImage != null)
        {
            actionBarIconImage.setImageDrawable(icon);
        }
    }

    /**
     * Applies the loaded person icon beside the title and in the app-bar.
     *
     * @param icon The loaded icon for the person's image.
     */
    private void applyLogoDrawable(final InitialsAvatarDrawable icon)
    {
        actionBarIconView.setImageDrawable(icon);

        if (actionBarIconImage != null)
        {
            actionBarIconImage.setImageDrawable(icon);
        }

    }

    /**
     * Used to set the icon in the action bar. Shows the patient's avatar if a patient is given, otherwise the person's
     * avatar if a person is given, otherwise the launcher icon.
     * @param patient The WpPatient whose avatar to show
     * @param person  The person whose avatar to show when no patient is given
     */
    public void updateActionBarIcon(WpPatient patient, IWPPerson person)
    {
        // Nothing happens unless the custom action bar is in use and exists. actionBarIconView
        // must also be found for any icon to change.
        if (useCustomActionBar() && actionBar != null)
        {
            // Need to set the padding of the ImageView.  Otherwise the logo might hit at the left edge of the app bar.
            if (actionBarIconView != null)
            {
                actionBarIconView.setVisibility(View.VISIBLE);

                if (actionBarIconImage != null)
                {
                    actionBarIconImage.setVisibility(View.VISIBLE);
                }

                // The padding keeps the icon away from the left edge of the bar. It is half the
                // general margin on every side.
                int margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
                actionBarIconView.setPadding(margin, margin, margin, margin);

                // The order of precedence is patient avatar, then person avatar, then the launcher
                // icon when both are null.
                if (patient == null)
                {
                    if (person == null)
                    {
                        actionBarIconView.setImageResource(R.mipmap.branding_launcher_icon);

                        if (actionBarIconImage != null)
                        {
                            actionBarIconImage.setImageResource(R.mipmap.branding_launcher_icon);
                        }
                    }
                    else
                    {
                        MyChartActivity activity = this;
                        InitialsAvatarDrawable iconValue = ViewUtil.getPersonAvatar(MyChartActivity.this, (IPEPerson) person, new ViewUtil.AvatarCallback()
                        {
                            @Override
                            public void onAvatarReady(InitialsAvatarDrawable drawable)
                            {
                                activity.applyLogoDrawable(drawable);
                            }
                        });
                        // Both image views get the placeholder now. The callback sets them again
                        // once the real avatar is ready.
                        actionBarIconView.setImageDrawable(iconValue);
                        if (actionBarIconImage != null)
                        {
                            actionBarIconImage.setImageDrawable(iconValue);
                        }
                    }
                }
                else
                {

                    MyChartActivity activity = this;
                    InitialsAvatarDrawable iconValue = ViewUtil.getPatientAvatar(MyChartActivity.this, patient, new ViewUtil.AvatarCallback()
                    {
                        @Override
                        public void onAvatarReady(InitialsAvatarDrawable drawable)
                        {
                            activity.applyIconDrawable(drawable);
                        }
                    });

                    actionBarIconView.setImageDrawable(iconValue);
                    if (actionBarIconImage != null)
                    {
                        actionBarIconImage.setImageDrawable(iconValue);
                    }
                }


                actionBarTitleContainer.requestLayout();

            }
        }
    }

    /**
     * Finalizes the activity if the corresponding flag was set when showing the dismissable alert or dialog.
     * @param finishOnDismiss whether the activity should be finished
     * @param dialog Dialog box to close.
     * @param which
     */
    private void finishIfRequested(boolean finishOnDismiss, DialogInterface dialog, int which)
    {
        if (finishOnDismiss)
        {
            finish();
        }
    }

    /**
     * Finalizes the activity by clicking back or outside the alert if the corresponding flag was set when showing the alert or dialog.
     * @param finishOnCancel whether the activity should be finished if backed or cancelled out of
     * @param dialog Dialog box to close.
     */
    private void finishIfRequestedOnCancel(boolean finishOnCancel, DialogInterface dialog)
    {
        if (finishOnCancel)
        {
            finish();
        }
    }

}
