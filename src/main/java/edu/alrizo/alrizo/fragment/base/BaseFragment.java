/*
 * Supplies shared behavior for screens that receive web-service responses of type T. It keeps the
 * signed-in Identity and Patient current from four sources: fragment arguments, saved state,
 * sign-in activity results and local broadcasts. It also attaches them as extras to every activity
 * it starts through its own overrides. Request callbacks toggle requestInProgress and show or tear
 * down one modal progress dialog under the tag "fragment_modal_dialog", which
 * findModalProgressDialog can recover by tag. The sharing and viewing listener fields save a
 * returned PDF and hand the file to sharePdf or viewPdf. onResume picks between launchSignIn and
 * loadData; the remaining methods wrap dialogs, analytics events and credential lookups.
 */
package edu.alrizo.alrizo.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Slide;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.ResultCode;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.control.SwipeToRefreshLayout;
import edu.alrizo.alrizo.data.model.Identity;
import edu.alrizo.alrizo.data.model.Patient;
import edu.alrizo.alrizo.data.model.SavedTokens;
import edu.alrizo.alrizo.extension.AnalyticsExtensionsKt;
import edu.alrizo.alrizo.extension.IdentityExtensionsKt;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment.DialogFragmentListener;
import edu.alrizo.alrizo.fragment.dialog.ModalProgressDialogFragment;
import edu.alrizo.alrizo.model.ExistingUser;
import edu.alrizo.alrizo.model.response.UpdateDeviceResponse;
import edu.alrizo.alrizo.model.response.patient.FormatForSharingResponse;
import edu.alrizo.alrizo.ui.login.LoginActivity;
import edu.alrizo.alrizo.ui.model.TrackingData;
import edu.alrizo.alrizo.ui.signup.SignUpActivity;
import edu.alrizo.alrizo.ui.splash.SplashActivity;
import edu.alrizo.alrizo.utility.AnalyticsHelper;
import edu.alrizo.alrizo.utility.ClearUserInfoHelper;
import edu.alrizo.alrizo.utility.DeepLinkManager;
import edu.alrizo.alrizo.utility.InternalStorage;
import edu.alrizo.alrizo.utility.Pdf;
import edu.alrizo.alrizo.utility.SecureStorage;
import edu.alrizo.alrizo.utility.TealiumHelper;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment itself is the listener for T responses, while the two FormatForSharingResponse
 * listener fields are separate objects, so a share or view request reports to them and not to
 * these methods.
 */
public class BaseFragment<T extends MobileResponse<?>> extends BaseAnalyticsFragment implements WebServiceRequestListener<T> {

	/**
	 * Set true by onRequestStarted and cleared by the other callbacks; the sharing listener writes
	 * it too. onViewCreated reads it to decide whether a still-showing progress dialog is stale.
	 */
	public boolean requestInProgress;
	/**
	 * Replaced by each setupModalProgressDialog call, shown by onRequestStarted and the format
	 * listeners, and reset to null once a request ends; findModalProgressDialog may swap in the
	 * instance registered under the dialog tag.
	 */
	public ModalProgressDialogFragment progressDialog;
	/**
	 * Both fields are written through applyIdentity and applyPatient by the setters, sign-in
	 * result handling and broadcast receivers.
	 */
	public Identity currentIdentity;
	public Patient currentPatient;
	protected DataHelper<?, ?> dataHelper;
	protected Toolbar toolbar;

	protected SwipeToRefreshLayout swipeRefreshLayout;
	protected RecyclerView recyclerView;
	protected RecyclerViewAdapter adapter;
	protected BaseRequest request;

	/**
	 * onResume calls loadData only while this is false; the value survives recreation through the
	 * saved-state bundle.
	 */
	protected boolean isDataLoaded = false;
	protected boolean isDataFound = false;
	protected boolean isHandlingClick = false;
	/**
	 * When true, the launch methods force FLAG_ACTIVITY_CLEAR_TOP onto outgoing intents; the
	 * two-argument startActivity adds it, the others replace the caller's flags with it.
	 */
	protected boolean isDefaultIntentFlag = true;
	/**
	 * Wherever this is assigned, canEmit is set to its negation right after, so the two stay
	 * opposite; the defaults true and false already agree.
	 */
	protected boolean isLegacyMode = true;
	protected boolean hasAlternativeTitle = false;
	protected boolean showActionBar = true;
	protected boolean shouldFinishActivity = true;
	protected boolean canEmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both transitions slide in from the end edge. Retaining the instance keeps fields such as
		// progressDialog and the listener objects when the activity is recreated.
		setEnterTransition(new Slide(GravityCompat.END));
		setReturnTransition(new Slide(GravityCompat.END));
		setRetainInstance(true);

		// Needed for onOptionsItemSelected to receive the action_share item.
		setHasOptionsMenu(true);

		if (getArguments() != null) {
			Bundle extras = getArguments();

			// Each key falls back to the field's current default when absent. With IS_LEGACY_MODE
			// false, hasAlternativeTitle and canEmit both become true.
			isLegacyMode = extras.getBoolean("IS_LEGACY_MODE", isLegacyMode);
			hasAlternativeTitle = !isLegacyMode;
			canEmit = !isLegacyMode;
			showActionBar = extras.getBoolean("SHOW_ACTION_BAR", showActionBar);
			shouldFinishActivity = extras.getBoolean("FINISH_ACTIVITY", shouldFinishActivity);

			// An absent key yields null, so these calls clear any identity or patient the fields
			// held.
			Identity currentIdentity = extras.getParcelable("CURRENT_IDENTITY");
			Patient currentPatient = extras.getParcelable("CURRENT_PATIENT");
			setCurrentIdentity(currentIdentity);
			setCurrentPatient(currentPatient);
		}

		// Saved state is read after arguments, so after recreation its values win; a key missing
		// from saved state leaves the argument value in place.
		if (savedInstanceState != null) {
			// Restore the fragment's state here
			if (savedInstanceState.containsKey("CURRENT_IDENTITY")) {
				setCurrentIdentity(savedInstanceState.getParcelable("CURRENT_IDENTITY"));
			}

			if (savedInstanceState.containsKey("CURRENT_PATIENT")) {
				setCurrentPatient(savedInstanceState.getParcelable("CURRENT_PATIENT"));
			}

			if (savedInstanceState.containsKey("IS_LEGACY_MODE")) {
				isLegacyMode = savedInstanceState.getBoolean("IS_LEGACY_MODE", isLegacyMode);
			}
			// Recomputed even when the key is absent, so canEmit matches whichever source set
			// isLegacyMode last.
			canEmit = !isLegacyMode;

			if (savedInstanceState.containsKey("SHOW_ACTION_BAR")) {
				showActionBar = savedInstanceState.getBoolean("SHOW_ACTION_BAR", showActionBar);
			}

			if (savedInstanceState.containsKey("FINISH_ACTIVITY")) {
				shouldFinishActivity = savedInstanceState.getBoolean("FINISH_ACTIVITY", shouldFinishActivity);
			}

		}

		// Both receivers are registered on the activity's LocalBroadcastManager and unregistered
		// in onDestroy; without an activity here, no registration happens and those broadcasts do
		// not reach this fragment.
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userSignedInReceiver, new IntentFilter("userSignedIn"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(patientUserSignedInReceiver, new IntentFilter("patientUserSignedIn"));
		}


	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// isDataLoaded and isDataFound are restored only here, not in onCreate; the other flags
		// are reread in case the bundle changed them.
		if (savedInstanceState != null) {

			// Restore the fragment's state here
			isDataLoaded = savedInstanceState.getBoolean("IS_DATA_LOADED", isDataLoaded);
			isDataFound = savedInstanceState.getBoolean("IS_DATA_FOUND", isDataFound);
			isLegacyMode = savedInstanceState.getBoolean("IS_LEGACY_MODE", isLegacyMode);
			canEmit = !isLegacyMode;
			showActionBar = savedInstanceState.getBoolean("SHOW_ACTION_BAR", showActionBar);
			shouldFinishActivity = savedInstanceState.getBoolean("FINISH_ACTIVITY", shouldFinishActivity);

		}

		// A dialog still showing while no request runs is dismissed so a leftover modal spinner
		// does not stay over the rebuilt view.
		if (!requestInProgress && (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())) {
			progressDialog.dismiss();
		}

	}

	public void setupModalProgressDialog() {
		// Defaults: cancelable, indeterminate, and color -1.
		setupModalProgressDialog(true, false, -1);
	}

	public void relogin() {
		launchSignIn();
	}

	/**
	 * Only builds and configures the dialog; showing it is left to onRequestStarted or a format
	 * listener's onRequestStarted. Calling this again drops the reference to the previous
	 * instance.
	 */
	public void setupModalProgressDialog(boolean isCancelable, boolean isDeterminate, int color) {

		progressDialog = new ModalProgressDialogFragment();

		progressDialog.setDataHelper(dataHelper);

		Bundle arguments = new Bundle();
		arguments.putBoolean("IS_CANCELABLE", isCancelable);
		arguments.putInt("COLOR", color);
		arguments.putBoolean("IS_DETERMINATE", isDeterminate);

		progressDialog.setArguments(arguments);

	}

	/**
	 * @param message
	 */
	public void showDialog(String title, String message) {

		// One OK button, no listener, cancelable, and no custom title view.
		showDialog(title, message, getStringResource(R.string.ok), null, null, null);

	}

	/**
	 * @param title
	 * @param message
	 * @param positiveButton
	 * @param negativeButton
	 * @param neutralButton
	 * @param listener
	 */
	public void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, DialogFragmentListener listener) {

		showDialog(title, message, positiveButton, negativeButton, neutralButton, listener, true);

	}

	/**
	 * @param title
	 * @param message
	 * @param positiveButton
	 * @param negativeButton
	 * @param neutralButton
	 * @param dialogFragmentListener
	 * @param isCancelable
	 */
	public void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, DialogFragmentListener dialogFragmentListener, boolean isCancelable) {

		showDialog(title, message, positiveButton, negativeButton, neutralButton, dialogFragmentListener, isCancelable, 0);

	}

	/**
	 * @param title
	 * @param message
	 * @param positiveButton
	 * @param negativeButton
	 * @param neutralButton
	 * @param dialogFragmentListener
	 * @param isCancelable
	 * @param titleViewResourceId
	 */
	public void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, DialogFragmentListener dialogFragmentListener, boolean isCancelable, int titleViewResourceId) {

		// Does nothing without an activity. Any exception raised while building or showing the
		// dialog is printed and swallowed, so callers never see a failure.
		try {

			if (getActivity() != null) {
				DialogFragment dialogFragment = new DialogFragment();

				dialogFragment.setTitleText(title);
				dialogFragment.setMessageText(message);
				dialogFragment.setPositiveButtonText(positiveButton);
				dialogFragment.setNegativeButtonText(negativeButton);
				dialogFragment.setNeutralButtonText(neutralButton);
				dialogFragment.setDialogFragmentListener(dialogFragmentListener);
				dialogFragment.setIsCancelable(isCancelable);
				// setIsCancelable stores the flag on the dialog class itself, while setCancelable
				// is the framework flag controlling back-press and outside-touch dismissal; both
				// get the same value.
				dialogFragment.setCancelable(isCancelable);
				// A resource id of 0 makes getCustomTitleView return null, so the dialog uses its
				// plain title.
				dialogFragment.setCustomTitleView(getCustomTitleView(titleViewResourceId));

				dialogFragment.show(getActivity().getSupportFragmentManager(), "fragment_dialog");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getStringResource(final int stringResourceId) {

		// Prefers the activity's resources and falls back to the application object when detached.
		if (getActivity() != null) {
			return getActivity().getString(stringResourceId);
		} else if (alriZoApplication != null) {
			return alriZoApplication.getString(stringResourceId);
		}

		// Fall back to an empty string when no context is available
		return "";

	}

	/**
	 * Without an activity, the application fallback formats the string with formatArgs.
	 */
	public String getStringResource(final int stringResourceId, Object... formatArgs) {

		if (getActivity() != null) {
			return getActivity().getString(stringResourceId, formatArgs);
		} else if (alriZoApplication != null) {
			return alriZoApplication.getString(stringResourceId, formatArgs);
		}

		// Fall back to an empty string when no context is available
		return "";

	}

	/**
	 * The public setters neither persist nor broadcast; only onActivityResult calls applyIdentity
	 * with persistence on.
	 */
	public void setCurrentIdentity(Identity identity) {
		applyIdentity(identity, false);
	}

	public void setCurrentPatient(Patient patient) {
		applyPatient(patient, false);
	}

	public Identity getCurrentIdentity() {
		return currentIdentity;
	}

	public Patient getCurrentPatient() {
		return currentPatient;
	}

	public void loadData() {
		// this should be overwritten for loading data
	}

	/**
	 * These static accessors let the anonymous listeners below read and write this fragment's
	 * fields through BaseFragment.this.
	 */
	public static boolean isRequestInProgress(BaseFragment fragment) {
		return fragment.requestInProgress;
	}

	public static boolean isViewingInProgress(BaseFragment fragment) {
		return fragment.viewingInProgress;
	}

	public static ModalProgressDialogFragment getProgressDialog(BaseFragment fragment) {
		return fragment.progressDialog;
	}

	public static void setRequestInProgress(BaseFragment fragment, boolean requestInProgress) {
		fragment.requestInProgress = requestInProgress;
	}

	public static void setViewingInProgress(BaseFragment fragment, boolean viewingInProgress) {
		fragment.viewingInProgress = viewingInProgress;
	}

	public static void setProgressDialog(BaseFragment fragment, ModalProgressDialogFragment progressDialog) {
		fragment.progressDialog = progressDialog;
	}

	/**
	 * The share listener also sets requestInProgress, but decides on the error dialog and the share
	 * from its own sharingInProgress flag, so an unrelated request ending in between does not
	 * suppress them.
	 */
	public void setupFormatForSharingListener() {

		// The field holds null until this runs, so it must be called before the listener is handed
		// to a request; each call replaces the previous listener object.
		formatForSharingResponseWebServiceRequestListener = null;

		formatForSharingResponseWebServiceRequestListener = new WebServiceRequestListener<FormatForSharingResponse>() {
			@Override public void onRequestStarted() {

				// requestInProgress is set as well so onViewCreated treats a share as a running
				// request.
				requestInProgress = true;
				sharingInProgress = true;

				// Shows the dialog prepared by formatForSharing, if any, under the same tag that
				// findModalProgressDialog searches.
				if (getFragmentManager() != null && getProgressDialog(BaseFragment.this) != null) {
					getProgressDialog(BaseFragment.this).show(getFragmentManager(), "fragment_modal_dialog");
				}

			}

			@Override public void onRequestCancelled() {
				requestInProgress = false;
				sharingInProgress = false;
			}

			@Override public void onRequestFailure(FormatForSharingResponse t) {

				// The dialog is not torn down here; onRequestEnded handles that for both success
				// and failure.
				if (sharingInProgress) {
					showDialog(getStringResource(R.string.were_sorry), getStringResource(R.string.fragment_error_unable_to_retrieve_message));
				}

			}

			@Override
			public void onRequestSuccess(FormatForSharingResponse t) {

				// Only a PDF response is saved, compared without case, so "application/pdf" also
				// matches; other mime types are ignored.
				if (t.getMimeType().equalsIgnoreCase("APPLICATION/PDF")) {

					if (sharingInProgress) {
						// The name comes from dataType when non-empty, otherwise the attachment
						// string, combined by Pdf with the current time.
						String destinationFileName = Pdf.getPdfDocumentName((dataType != null && !dataType.isEmpty()) ? dataType : getStringResource(R.string.attachment), Calendar.getInstance().getTime());
						Pdf.saveFile(getActivity(), destinationFileName, t.getContentBytes());

						sharePdf(destinationFileName);
					}
				}
			}

			@Override
			public void onRequestEnded() {
				// Teardown has two steps: a showing dialog is dismissed and the reference cleared,
				// which skips the second step. A dialog that exists but is not showing is removed
				// by a fragment transaction instead. Exceptions, such as a commit after state was
				// saved, are printed and ignored.
				requestInProgress = false;
				sharingInProgress = false;
				try {
					if (getProgressDialog(BaseFragment.this) != null && getProgressDialog(BaseFragment.this).getDialog() != null
							&& getProgressDialog(BaseFragment.this).getDialog().isShowing()) {
						getProgressDialog(BaseFragment.this).dismiss();
						setProgressDialog(BaseFragment.this, null);
					}

					if (getProgressDialog(BaseFragment.this) != null) {
						getFragmentManager().beginTransaction().remove(getProgressDialog(BaseFragment.this)).commit();
						setProgressDialog(BaseFragment.this, null);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Mirrors the sharing listener but tracks only viewingInProgress and leaves requestInProgress
	 * untouched.
	 */
	public void setupFormatForViewingListener() {

		formatForViewingResponseWebServiceRequestListener = null;

		formatForViewingResponseWebServiceRequestListener = new WebServiceRequestListener<FormatForSharingResponse>() {
			@Override public void onRequestStarted() {

				viewingInProgress = true;

				if (getFragmentManager() != null && getProgressDialog(BaseFragment.this) != null) {
					getProgressDialog(BaseFragment.this).show(getFragmentManager(), "fragment_modal_dialog");
				}

			}

			@Override public void onRequestCancelled() {
				viewingInProgress = false;
			}

			@Override public void onRequestFailure(FormatForSharingResponse t) {

				if (isViewingInProgress(BaseFragment.this)) {
					showDialog(getStringResource(R.string.were_sorry), getStringResource(R.string.fragment_error_unable_to_retrieve_message));
				}

			}

			@Override public void onRequestSuccess(FormatForSharingResponse t) {

				// Same case-insensitive PDF check as the sharing path; other types produce no
				// file.
				if (t.getMimeType().equalsIgnoreCase("APPLICATION/PDF")) {

					if (isViewingInProgress(BaseFragment.this)) {
						String destinationFileName = Pdf.getPdfDocumentName((dataType != null && !dataType.isEmpty()) ? dataType : getStringResource(R.string.attachment), Calendar.getInstance().getTime());
						Pdf.saveFile(getActivity(), destinationFileName, t.getContentBytes());

						viewPdf(destinationFileName);
					}
				}
			}

			@Override public void onRequestEnded() {
				// Same two-step dismiss-or-remove teardown as the sharing listener.
				viewingInProgress = false;
				try {
					if (getProgressDialog(BaseFragment.this) != null && getProgressDialog(BaseFragment.this).getDialog() != null
							&& getProgressDialog(BaseFragment.this).getDialog().isShowing()) {
						getProgressDialog(BaseFragment.this).dismiss();
						setProgressDialog(BaseFragment.this, null);
					}

					if (getProgressDialog(BaseFragment.this) != null) {
						getFragmentManager().beginTransaction().remove(getProgressDialog(BaseFragment.this)).commit();
						setProgressDialog(BaseFragment.this, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	protected WebServiceRequestListener<FormatForSharingResponse> formatForSharingResponseWebServiceRequestListener;
	protected WebServiceRequestListener<FormatForSharingResponse> formatForViewingResponseWebServiceRequestListener;

	/**
	 * Only prepares a fresh progress dialog; onOptionsItemSelected calls this when action_share is
	 * chosen.
	 */
	public void formatForSharing() {
		setupModalProgressDialog();
	}

	public void formatForViewing() {
		setupModalProgressDialog();
	}

	/**
	 * Compares elapsed time since the stored last authentication with durationMillis. For example,
	 * a limit of 900000 with a last auth 600000 ms ago gives false. At exactly 900000 ms the >=
	 * test gives true. A missing last-auth value counts as expired.
	 */
	public boolean isAuthDateExpired(long durationMillis) {

		UserPreferences userPreferences = new UserPreferences(getContext());

		final Calendar lastAuth = userPreferences.getLastAuth();

		if (lastAuth != null) {
			final Date currentDate = Calendar.getInstance().getTime();

			final long diffInMillis = currentDate.getTime() - lastAuth.getTime().getTime();

			// Return whether or not the time difference has crossed the max duration
			return diffInMillis >= durationMillis;
		}

		// if there is no last auth, the duration has certainly expired
		return true;
	}

	/**
	 * With no identity both this and isPatientAccount are false; with one, exactly one of them is
	 * true depending on a non-empty patient id.
	 */
	public boolean isConsumerAccount() {
		return getCurrentIdentity() != null && !isPatientAccount();
	}

	/**
	 * Delegates to the application's authentication manager; onResume calls this first on every
	 * resume.
	 */
	public boolean isLoginNeeded() {
		return alriZoApplication.authenticationManager.requiresReauthentication();
	}

	public boolean isPatientAccount() {
		return getCurrentIdentity() != null && getCurrentIdentity().getPatientId() != null && !getCurrentIdentity().getPatientId().isEmpty();
	}

	/**
	 * Starts up the Login activity for result
	 */
	public void launchSignIn() {

		// Runs only while attached. The stored existing user, if any, travels as the EXISTING_USER
		// extra. Because this class's startActivityForResult override sets flags, SINGLE_TOP is
		// replaced by CLEAR_TOP whenever isDefaultIntentFlag is true.
		if (isAdded() && getActivity() != null) {

			InternalStorage internalStorage = new InternalStorage();
			ExistingUser existingUser = internalStorage.getExistingUser(getActivity());

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (existingUser != null) {
				intent.putExtra("EXISTING_USER", (Parcelable) existingUser);
			}

			startActivityForResult(intent, RequestCode.SIGN_IN);

		}

	}

	public void launchSignUp() {

		// Goes through the same startActivityForResult override, so identity and patient extras
		// are added and the flag replacement applies here too.
		Intent intent = new Intent(getActivity(), SignUpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, RequestCode.SIGN_UP);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {

			case RequestCode.SIGN_UP:

				// The user decided to log in from the signup screen.
				if (resultCode == ResultCode.SIGN_UP_LOGIN_FAILURE) {

					launchSignIn();

					return;

				}

				// Otherwise the result is handled like a login result
			case RequestCode.SIGN_IN:

				// Only a successful result carrying extras changes state. The identity is applied
				// with persistence, which may relaunch the splash screen on a user change. The
				// patient from the extras then replaces any patient chosen during that save.
				if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {

					applyIdentity((Identity) intent.getExtras().getParcelable("CURRENT_IDENTITY"), true);
					// broadcast is false, so applyPatient sends nothing. The else branch below sends
					// "patientUserSignedIn" once when the patient is non-null.
					applyPatient((Patient) intent.getExtras().getParcelable("CURRENT_PATIENT"), false);

					// This fragment's own receivers also get whichever broadcast is sent, so they
					// reapply the same identity and patient and call loadData when the broadcast
					// is delivered.
					if (getCurrentPatient() == null) {

						Intent broadcastIntent = new Intent("userSignedIn");
						broadcastIntent.putExtras(intent.getExtras());

						if (getActivity() != null) {
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
						}

					} else {

						Intent broadcastIntent = new Intent("patientUserSignedIn");
						broadcastIntent.putExtras(intent.getExtras());

						if (getActivity() != null) {
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
						}

						// Pending deep-link handling runs only when a patient is present after
						// sign-in.
						DeepLinkManager.Companion.processDeepLinkInfo(alriZoApplication);

					}

				}

				// Handled codes return here so super never sees SIGN_UP or SIGN_IN.
				return;

		}

		// If we made it to here the request code wasn't found.  See if the super can find the request code.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Identity and patient go out as extras only when non-null. setFlags discards any flags the
	 * caller put on the intent whenever isDefaultIntentFlag is true.
	 */
	@Override
	public void startActivity(Intent intent) {

		if (getCurrentIdentity() != null) {
			intent.putExtra("CURRENT_IDENTITY", getCurrentIdentity());
		}

		if (getCurrentPatient() != null) {
			intent.putExtra("CURRENT_PATIENT", getCurrentPatient());
		}

		if (isDefaultIntentFlag) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		super.startActivity(intent);

	}

	/**
	 * The boolean is not read. Unlike startActivity(Intent), FLAG_ACTIVITY_CLEAR_TOP is added to the
	 * caller's flags, so the CLEAR_TASK flag of the splash relaunch in saveIdentityPreferences is kept.
	 */
	public void startActivity(Intent intent, boolean flag) {

		if (getCurrentIdentity() != null) {
			intent.putExtra("CURRENT_IDENTITY", getCurrentIdentity());
		}

		if (getCurrentPatient() != null) {
			intent.putExtra("CURRENT_PATIENT", getCurrentPatient());
		}

		if (isDefaultIntentFlag) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		super.startActivity(intent);

	}

	/**
	 * Same extras and flag replacement as startActivity; launchSignIn and launchSignUp pass
	 * through here.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		if (getCurrentIdentity() != null) {
			intent.putExtra("CURRENT_IDENTITY", getCurrentIdentity());
		}

		if (getCurrentPatient() != null) {
			intent.putExtra("CURRENT_PATIENT", getCurrentPatient());
		}

		if (isDefaultIntentFlag) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		super.startActivityForResult(intent, requestCode);

	}

	/**
	 * Behaves exactly like the two-argument startActivityForResult override above.
	 */
	public void startActivityForResult(Intent intent, int requestCode, boolean flag) {

		if (getCurrentIdentity() != null) {
			intent.putExtra("CURRENT_IDENTITY", getCurrentIdentity());
		}

		if (getCurrentPatient() != null) {
			intent.putExtra("CURRENT_PATIENT", getCurrentPatient());
		}

		if (isDefaultIntentFlag) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		super.startActivityForResult(intent, requestCode);

	}

	public void onBackPressed() {

	}

	/**
	 * Receivers are unregistered before super.onDestroy while the activity can still be reached.
	 * The Pdf downloads directory is cleared last.
	 */
	@Override
	public void onDestroy() {

		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userSignedInReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(patientUserSignedInReceiver);
		}

		super.onDestroy();

		Pdf.clearDownloadsDirectory(getActivity());

	}

	/**
	 * A view can have only one parent, so the last custom title view is detached from the dialog
	 * layout that held it.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		if (customTitleView != null && customTitleView.getParent() != null) {
			ViewGroup parent = (ViewGroup) customTitleView.getParent();
			parent.removeView(customTitleView);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Consumes the share item; any other item goes to super.
		if (item.getItemId() == R.id.action_share) {
			formatForSharing();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * @param uri
	 */
	public void onPdfShared(Uri uri) {

	}

	/**
	 * @see WebServiceRequestListener#onRequestCancelled()
	 */
	@Override
	public void onRequestCancelled() {
		// Only clears the flag; the dialog is left for onRequestEnded.
		requestInProgress = false;
	}

	/**
	 * @see WebServiceRequestListener#onRequestEnded()
	 */
	@Override
	public void onRequestEnded() {

		// Reacquires the dialog by tag first so an instance restored by the fragment manager is
		// also torn down. It then applies the same dismiss-then-remove sequence as the format
		// listeners.
		requestInProgress = false;
		try {
			progressDialog = getModalProgressDialog();

			if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (progressDialog != null && getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(progressDialog).commit();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param t
	 * @see WebServiceRequestListener#onRequestFailure(MobileResponse)
	 */
	@Override
	public void onRequestFailure(T t) {

		requestInProgress = false;

	}

	/**
	 * @see WebServiceRequestListener#onRequestStarted()
	 */
	@Override
	public void onRequestStarted() {

		// The dialog appears only if setupModalProgressDialog ran beforehand; otherwise the
		// request runs without one.
		requestInProgress = true;

		if (getActivity() != null) {
			if (progressDialog != null && getFragmentManager() != null) {
				progressDialog.show(getFragmentManager(), "fragment_modal_dialog");
			}
		}

	}

	@Override
	public void onRequestSuccess(T t) {

		// A null response only clears the flag. For an UpdateDeviceResponse the device id is
		// stored in preferences, and any swipe-refresh layout stops its spinner and is made
		// visible.
		requestInProgress = false;

		if (t != null) {

			if (t instanceof UpdateDeviceResponse) {
				new UserPreferences(getActivity().getApplicationContext()).setPrefDeviceId(((UpdateDeviceResponse) t).getDevice().getId());
			}

			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * @see Fragment#onResume()
	 */
	@Override
	public void onResume() {

		// Legacy mode is reread from the application on every resume, and the click guard is reset
		// so the next click is handled.
		super.onResume();

		//Check if the app has been brought back from legacy
		isLegacyMode = alriZoApplication.isLegacy();

		canEmit = !isLegacyMode;

		isHandlingClick = false;

		// The base getAnalyticsScreenName returns null, so views are tracked only where a subclass
		// supplies a name.
		if (getAnalyticsScreenName() != null) {
			trackView(getAnalyticsScreenName());
		}

		// The login check takes priority; when sign-in is needed, loadData waits until a later
		// resume or a sign-in broadcast.
		if (isLoginNeeded()) {
			launchSignIn();
		} else if (!isDataLoaded) {
			loadData();
		}

	}

	/**
	 * @see Fragment#onSaveInstanceState(Bundle)
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {

		// Identity and patient are written only when non-null, so onCreate's containsKey checks
		// leave the argument values in place otherwise.
		super.onSaveInstanceState(outState);

		// Save the fragment's state here

		if (getCurrentIdentity() != null) {
			outState.putParcelable("CURRENT_IDENTITY", getCurrentIdentity());
		}

		if (getCurrentPatient() != null) {
			outState.putParcelable("CURRENT_PATIENT", getCurrentPatient());
		}

		outState.putBoolean("IS_DATA_LOADED", isDataLoaded);
		outState.putBoolean("IS_DATA_FOUND", isDataFound);
		outState.putBoolean("IS_LEGACY_MODE", isLegacyMode);
		outState.putBoolean("SHOW_ACTION_BAR", showActionBar);
		outState.putBoolean("FINISH_ACTIVITY", shouldFinishActivity);

	}

	public void hideKeyboard() {

		// Needs the focused view's window token; with no focused view nothing happens.
		if (getActivity() != null && getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}

	}

	/**
	 * @param fileName
	 */
	public void sharePdf(String fileName) {

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);

		Uri uri = null;

		// Returns before building a Uri when detached, since both InternalStorage and FileProvider
		// need the activity.
		if (getActivity() == null) { return; }

		String pdfUri = new InternalStorage().getPdfUri(getActivity(), fileName);

		File file = new File(pdfUri);

		// The file path is wrapped in a content Uri under the app's FileProvider authority so the
		// receiving app can read it.
		uri = FileProvider.getUriForFile(getActivity(), "com.alrizo.patient.fileprovider", file);

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.setType("application/pdf");

		// Launched through startExternalActivity, which skips this class's extra-adding override.
		// onPdfShared fires right after the chooser starts, not after the user finishes sharing.
		startExternalActivity(Intent.createChooser(sharingIntent, getStringResource(R.string.menu_share)));

		onPdfShared(uri);

	}

	/**
	 * OK dismisses the dialog; null negative and neutral texts leave their empty handlers
	 * unreachable from buttons.
	 */
	public void showEpicAccessDeniedDialog() {
		showDialog(
				getStringResource(R.string.were_sorry),
				getStringResource(R.string.fragment_native_my_chart_new_access_denied_dialog_message),
				getStringResource(R.string.ok),
				null,
				null,
				new DialogFragmentListener() {
					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						dialog.dismiss();
					}

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
					}

					@Override
					public void onDialogNeutralClick(DialogFragment dialog) {
					}
				}
		);
	}

	/**
	 * Same single-button pattern as the access-denied dialog, with the authentication-failed
	 * message.
	 */
	public void showEpicAuthorizationFailedDialog() {
		showDialog(
				getStringResource(R.string.were_sorry),
				getStringResource(R.string.fragment_native_my_chart_authentication_failed_dialog_message),
				getStringResource(R.string.ok),
				null,
				null,
				new DialogFragmentListener() {
					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						dialog.dismiss();
					}

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
					}

					@Override
					public void onDialogNeutralClick(DialogFragment dialog) {
					}
				}
		);
	}

	/**
	 * @param startIntent
	 */
	public void startExternalActivity(Intent startIntent) {

		// Calls super directly so identity, patient and CLEAR_TOP are not added to intents leaving
		// the app. IGNORE_REQUEST_CODE is not handled in onActivityResult and falls through to
		// super. A launch failure is printed and swallowed.
		try {

			super.startActivityForResult(startIntent, RequestCode.IGNORE_REQUEST_CODE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param startIntent
	 */
	public void startExternalActivityForResult(Intent startIntent, int requestCode) {

		try {

			super.startActivityForResult(startIntent, requestCode);

		} catch (Exception e) {

			// Only a non-empty exception message is logged; the failure is otherwise dropped.
			if (e.getMessage() != null && !e.getMessage().isEmpty()) {
				Log.d("e.getMessage()", e.getMessage());
			}

		}

	}

	/**
	 * @param screenName
	 * @param eventDetails
	 */
	public void trackCallLink(String screenName, String eventDetails) {
		// The click helpers all feed trackClickEvent, which tags the event type as CLICK and
		// passes the link kind as the event name.
		trackClickEvent(screenName, AnalyticsHelper.NAVIGATION.CALL_LINK.getDescription(), eventDetails);
	}

	/**
	 * @param screenName
	 * @param eventName
	 * @param eventDetails
	 */
	public void trackClickEvent(String screenName, String eventName, String eventDetails) {
		trackEvent(screenName, eventName, AnalyticsHelper.TYPES.CLICK.getDescription(), eventDetails);
	}

	/**
	 * @param screenName
	 * @param eventDetails
	 */
	public void trackEmailLink(String screenName, String eventDetails) {
		trackClickEvent(screenName, AnalyticsHelper.NAVIGATION.EMAIL_LINK.getDescription(), eventDetails);
	}

	/**
	 * @param screenName
	 * @param errorName
	 * @param errorDetails
	 */
	public void trackErrors(String screenName, String errorName, String errorDetails) {
		// Null details become "". For example, trackFieldValidationError(screen, details) arrives
		// here with FIELD_VALIDATION as errorName, which trackEvent receives in its type slot
		// under the ERRORS event.
		errorDetails = (errorDetails == null) ? "" : errorDetails;
		trackEvent(screenName, AnalyticsHelper.EVENTS.ERRORS.getDescription(), errorName, errorDetails);
	}

	/**
	 * @param screenName
	 * @param data
	 */
	public void trackEvent(String screenName, String event, String type, String data) {

		// The event, type and data strings are turned into a detail map before being wrapped with
		// screen and user context.
		final TrackingData trackingData = getTrackingData(screenName, AnalyticsExtensionsKt.getEventDetailMap(event, type, data));

		TealiumHelper.trackEvent(trackingData);

	}

	/**
	 * @param screenName
	 * @param eventDetails
	 */
	public void trackFieldValidationError(String screenName, String eventDetails) {
		trackErrors(screenName, AnalyticsHelper.ERRORS.FIELD_VALIDATION.getDescription(), eventDetails);
	}

	/**
	 * @param screenName
	 * @param eventDetails
	 */
	public void trackOutboundLink(String screenName, String eventDetails) {
		trackClickEvent(screenName, AnalyticsHelper.NAVIGATION.OUTBOUND_LINK.getDescription(), eventDetails);
	}

	/**
	 * @param screenName
	 * @param eventDetails
	 */
	public void trackTechnicalError(String screenName, String eventDetails) {
		trackErrors(screenName, AnalyticsHelper.ERRORS.TECHNICAL.getDescription(), eventDetails);
	}

	/**
	 * @param screenName
	 */
	public void trackView(String screenName) {

		// Null or empty screen names send nothing; a view carries an empty detail map.
		if (screenName != null && !screenName.isEmpty()) {

			HashMap<String, String> viewDetails = new HashMap<>();

			final TrackingData trackingData = getTrackingData(screenName, viewDetails);

			TealiumHelper.trackView(trackingData);

		}

	}

	@NonNull
	public TrackingData getTrackingData(@NonNull String screenName, Map<String, String> data) {
		// Takes the current identity, patient and authentication state at call time, so events
		// sent before sign-in completes carry the older values.
		return new TrackingData(screenName, getClass().getName(), alriZoApplication, currentIdentity, currentPatient, IdentityExtensionsKt.isAuthenticated(currentIdentity, alriZoApplication), data);
	}

	public String getTrackingString(int stringResourceId) {
		// Uses Fragment.getString, which needs the fragment attached, unlike getStringResource's
		// fallbacks.
		return getString(stringResourceId);
	}

	/**
	 * @param fileName
	 */
	public void viewPdf(String fileName) {

		Intent intent;

		// Nothing happens when detached or when Pdf finds no file. The viewer gets read permission
		// on the content Uri, and the VIEW_PDF result is not handled here, so it falls through to
		// super.
		if (getActivity() != null) {

			File pdfFile = Pdf.getPdfFile(getContext(), fileName);

			if (pdfFile != null) {

				Uri uri = FileProvider.getUriForFile(alriZoApplication, "com.alrizo.patient.fileprovider", pdfFile);

				intent = new Intent().setAction(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startExternalActivityForResult(intent, RequestCode.VIEW_PDF);

			}

		}

	}

	@Nullable
	public String getAnalyticsScreenName() {
		// Subclasses override this to enable view tracking in onResume.
		return null;
	}

	/**
	 * @return the azure identity access token
	 */
	public String getAzureAccessToken() {

		// A null identity throws inside the try, which switches to the tokens in secure storage.
		// "" results when neither source is available. A non-null identity whose token is null
		// returns null without consulting storage.
		String accessToken = "";

		try {
			accessToken = getCurrentIdentity().getAccessToken();
		} catch (Exception e) {
			if (getActivity() != null) {
				SavedTokens tokens = SecureStorage.Companion.getSavedTokens(getActivity());
				if (tokens != null) {
					accessToken = tokens.getAccessToken();
				}
			}
		}

		return accessToken;

	}

	/**
	 * @return the azure identity session id
	 */
	public String getAzureSessionId() {

		// Same fallback order as the access token: current identity first, then secure storage,
		// then "".
		String sessionId = "";

		try {
			sessionId = getCurrentIdentity().getSessionId();
		} catch (Exception e) {
			if (getActivity() != null) {
				SavedTokens tokens = SecureStorage.Companion.getSavedTokens(getActivity());
				if (tokens != null) {
					sessionId = tokens.getSessionId();
				}
			}
		}

		return sessionId;

	}

	/**
	 * @return the azure current user's password
	 */
	public String getPassword() {

		// No storage fallback: a null identity yields "".
		String password = "";

		try {
			password = getCurrentIdentity().getPassword();
		} catch (Exception e) {
			// ignoring.. we will stay with pre-populated string ""
		}

		return password;

	}

	/**
	 * @return the azure current user's username
	 */
	public String getUserName() {

		String userName = "";

		try {
			userName = getCurrentIdentity().getUsername();
		} catch (Exception e) {
			// ignoring.. we will stay with pre-populated string ""
		}

		return userName;

	}

	public ModalProgressDialogFragment getModalProgressDialog() {
		return findModalProgressDialog();
	}

	/**
	 * Adopts a dialog found under "fragment_modal_dialog" only when it is added and differs from
	 * the field; otherwise the field is returned unchanged, possibly null.
	 */
	public final ModalProgressDialogFragment findModalProgressDialog() {
		if (getFragmentManager() != null) {
			ModalProgressDialogFragment progressDialog = (ModalProgressDialogFragment) getFragmentManager().findFragmentByTag("fragment_modal_dialog");

			if (progressDialog != null && progressDialog.isAdded() && progressDialog != this.progressDialog) {
				this.progressDialog = progressDialog;
			}
		}

		return progressDialog;
	}

	/**
	 * The analytics user id follows the identity, becoming "" for null. Persistence runs only when
	 * requested.
	 */
	public final void applyIdentity(Identity identity, boolean persistChange) {
		currentIdentity = identity;
		analyticsUserId = identity != null ? identity.getUserId() : "";

		if (persistChange) {
			saveIdentityPreferences(identity);
		}
	}

	/**
	 * Sends only when asked, attached and given a non-null patient. This fragment's own patient
	 * receiver also gets the broadcast and reapplies the same values.
	 */
	public final void applyPatient(Patient patient, boolean broadcast) {
		currentPatient = patient;

		if (broadcast) {
			Intent broadcastIntent = new Intent("patientUserSignedIn");
			broadcastIntent.putExtra("CURRENT_IDENTITY", currentIdentity);
			broadcastIntent.putExtra("CURRENT_PATIENT", currentPatient);

			if (getActivity() != null && patient != null) {
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
			}
		}
	}

	/**
	 * Null identities are ignored. A change counts only when a stored user id exists, is non-empty
	 * and differs, so the first sign-in with nothing stored is not a change. On a change, the
	 * first account becomes the patient and stored user data is cleared before the new id and
	 * tokens are saved.
	 */
	public final void saveIdentityPreferences(Identity identity) {
		if (identity == null) {
			return;
		}

		UserPreferences userPreferences = new UserPreferences(alriZoApplication.getApplicationContext());

		String currentUserId = userPreferences.getPrefLastLoggedOnUserId();
		boolean userDidChange = currentUserId != null
				&& !currentUserId.isEmpty()
				&& !currentUserId.equals(identity.getUserId());

		if (userDidChange) {
			Patient selectedPatient = identity.getAccounts() != null && !identity.getAccounts().isEmpty()
					? identity.getAccounts().get(0)
					: null;
			setCurrentPatient(selectedPatient);
			new ClearUserInfoHelper(alriZoApplication, false).clearUserInformationAndSettings();
		}

		userPreferences.setPrefLastLoggedOnUserId(identity.getUserId());

		// Save the tokens
		SecureStorage.Companion.saveTokens(requireActivity(), identity);

		// If the preference' app version is not up to date, set it to match the current app version
		if (!userPreferences.getPrefAppVersion().equals("14.0")) {
			userPreferences.setPrefAppVersion("14.0");
		}

		// Relaunch the app when the user changes.
		if (userDidChange) {
			// Uses the two-argument startActivity, which adds CLEAR_TOP instead of replacing
			// flags, so CLEAR_TASK survives and the relaunch clears the task.
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent, false);
		}
	}

	public TextView customTitleView = null;

	/**
	 * Returns null for 0. Otherwise it inflates a new title view on each call and keeps it in
	 * customTitleView so onDestroyView can detach it.
	 */
	private TextView getCustomTitleView(int titleViewResourceId) {
		if (titleViewResourceId != 0) {
			View customTitleViewLayout = View.inflate(getContext(), R.layout.textview_custom_title, null);
			customTitleView = customTitleViewLayout.findViewById(R.id.custom_textview_title);
			customTitleView.setText(titleViewResourceId);
			return customTitleView;
		}

		return null;
	}

	/**
	 * A plain user sign-in clears the patient, then calls loadData regardless of isDataLoaded.
	 */
	public final BroadcastReceiver userSignedInReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {

				setCurrentIdentity((Identity) intent.getExtras().getParcelable("CURRENT_IDENTITY"));
				setCurrentPatient(null);

				// Load the data if necessary
				loadData();

			}
		}
	};

	/**
	 * Takes both identity and patient from the broadcast extras; a missing patient extra sets the
	 * patient to null.
	 */
	public final BroadcastReceiver patientUserSignedInReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {

				setCurrentIdentity((Identity) intent.getExtras().getParcelable("CURRENT_IDENTITY"));
				setCurrentPatient((Patient) intent.getExtras().getParcelable("CURRENT_PATIENT"));

				// Load the data if necessary
				loadData();

			}
		}
	};

	/**
	 * Public so the static accessors and the viewing listener can read and write it; it stays
	 * separate from requestInProgress.
	 */
	public boolean viewingInProgress = false;

	/**
	 * Read and written only inside the sharing listener, which uses it to decide whether to show
	 * an error or share the file.
	 */
	private boolean sharingInProgress = false;

}
