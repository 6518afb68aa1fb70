package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;

import java.util.Calendar;

/**
 * A dialog box with information about the current MyChart version and application.
 */
public class AboutDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * The arguments bundle is empty; the dialog builds everything it shows in onCreateDialog.
	 */
	public static AboutDialogFragment newInstance()
	{
		// Create bundle that will hold the parameters
		Bundle bundle = new Bundle();

		// Create fragment
		AboutDialogFragment dialogFragment = new AboutDialogFragment();

		// Set arguments and return
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The message text includes the app's version name and the current calendar year.
		String versionName;

		// Create a builder for the alert dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		try
		{
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionName = pInfo.versionName;
			builder.setMessage(getString(R.string.wp_menuabout_text, versionName, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//No message is shown if the package info can't be read
		}

		// Set the title and button text of the alert
		builder.setTitle(R.string.wp_menu_about);
		builder.setPositiveButton(R.string.wp_generic_ok, this);

		IApplicationComponentAPI applicationComponentAPI = (IApplicationComponentAPI)
			ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

		// The privacy policy button is added only when the application API exists and supplies a
		// non-empty URL.
		if (applicationComponentAPI != null && !StringUtils.isNullOrEmpty(applicationComponentAPI.getPrivacyPolicyURL()))
		{
			// The neutral button opens the privacy policy; the dialog's default button handling
			// closes the dialog as well.
			DialogInterface.OnClickListener positiveButtonListener = (dialog, which) -> openPrivacyPolicy(applicationComponentAPI, dialog, which);
			builder.setNeutralButton(R.string.wp_privacy_policy_button_title, positiveButtonListener);
		}

		// Return the new dialog box
		return builder.create();
	}

	/**
	 * Returns quietly if the fragment is no longer attached. The URL is read again at click time
	 * and gets the locale query parameter added before it is opened in the internal web view.
	 */
	private void openPrivacyPolicy(IApplicationComponentAPI applicationComponentAPI, DialogInterface dialog, int which)
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		String privacyPolicyUrl = applicationComponentAPI.getPrivacyPolicyURL();
		privacyPolicyUrl = WebUtil.addLocaleQueryParamToUrl(getContext(), privacyPolicyUrl);
		Intent intent = PreloginInternalWebViewActivity.getApplicationWebViewIntent(getContext(), privacyPolicyUrl, null);
		getContext().startActivity(intent);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Close the alert window when the user clicks OK
		dialog.dismiss();
	}
}
