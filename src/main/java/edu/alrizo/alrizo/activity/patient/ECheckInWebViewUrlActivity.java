/*
 * Hosts the e-check-in web page in an ECheckInWebViewFragment. It passes the fragment the URL, the
 * appointment and the title and toolbar-button flags inherited from BaseWebViewActivity. The URL
 * and appointment come from the intent on first launch and only from saved state after recreation.
 * When the fragment reports completion through CheckInListener, the check-in is marked completed
 * and control goes back to ECheckInActivity, which then shows its completed view. Back and the
 * home button open a confirmation dialog before leaving.
 */
package edu.alrizo.alrizo.activity.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.alrizo.patient.R;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.alrizo.activity.base.web.BaseWebViewActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import edu.alrizo.alrizo.fragment.patient.ECheckInWebViewFragment;

/**
 * A {@link BaseWebViewActivity} which will host a {@link ECheckInWebViewFragment} for  E-Check In.
 */
public class ECheckInWebViewUrlActivity extends BaseWebViewActivity implements ECheckInWebViewFragment.CheckInListener {

    private String url;
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = (ECheckInWebViewFragment) getSupportFragmentManager().findFragmentByTag("fragment_web_view");

        if (savedInstanceState != null) {
            // The default is the field itself, which is still null here, so a missing key gives
            // null.
            url = savedInstanceState.getString("URL", this.url);
            appointment = savedInstanceState.getParcelable("APPOINTMENT");
        } else {
            // Intent extras are read only on first launch; after recreation they are ignored in
            // favour of saved state.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                url = extras.getString("URL", this.url);
                appointment = extras.getParcelable("APPOINTMENT");
            }
        }

        // Only a newly created fragment gets arguments; a restored fragment keeps the ones it was
        // built with.
        if (fragment == null) {
            fragment = new ECheckInWebViewFragment();

            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelable("APPOINTMENT", appointment);
            fragmentArguments.putString("URL", url);
            // title and the show-button flags are inherited fields, passed as they stand after
            // super.onCreate.
            fragmentArguments.putString("TITLE", this.title);
            fragmentArguments.putBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            fragmentArguments.putBoolean("SHOW_BACK_BUTTON", showBackButton);
            fragmentArguments.putBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            fragmentArguments.putBoolean("SHOW_SHARE_BUTTON", showShareButton);
            addFragment(fragment, "fragment_web_view", fragmentArguments);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL", url);
        // The appointment key is left out when null, so recreation then restores a null
        // appointment.
        if (appointment != null) {
            outState.putParcelable("APPOINTMENT", appointment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            // Returning true stops super from also handling the home item.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckInCompleted() {
        if (appointment != null && appointment.getCheckIn() != null) {
            // Marks this activity's copy, which is the one sent on to ECheckInActivity, so it
            // routes to its COMPLETED branch.
            appointment.getCheckIn().markCompleted();
        }

        Intent intent = new Intent(this, ECheckInActivity.class);
        // CLEAR_TOP reuses an ECheckInActivity already in the task and clears what sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras start from the base class's createBundle() and the updated appointment is
        // added on top.
        Bundle extras = createBundle();
        extras.putParcelable("APPOINTMENT", appointment);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Confirming simply finishes this activity; cancelling only dismisses the dialog and stays
        // on the page.
        showExitConfirmation(this, getString(R.string.activity_echeckin_webviewurl_exit_title), getString(R.string.activity_echeckin_webviewurl_exit_message), getString(R.string.activity_echeckin_webviewurl_exit_positive_button_text), getString(R.string.activity_echeckin_webviewurl_exit_negative_button_text), (dialog, which) -> finish(), (dialog, which) -> dialog.dismiss());
    }

    private static void showExitConfirmation(Context context, String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
        // Set title with black text color for exit message
        SpannableString spannableString = new SpannableString(title);
        // The color span covers the whole title, from index 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_text)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new AlertDialog.Builder(context)
                .setTitle(spannableString)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, positiveButtonClickListener)
                .setNegativeButton(negativeButtonText, negativeButtonClickListener)
                .show();
    }

    /**
     * Public entry point that forwards to the base class's updateRefreshEnabled.
     */
    public void setRefreshEnabled(boolean value){
        updateRefreshEnabled(value);
    }
}
