/*
 * Shows a spinner dialog while a visit guide is fetched, then opens the guide as a PDF.
 * onCreateDialog builds the ProgressDialog and sends the first request through
 * AppointmentService.loadVisitGuide, and the result arrives in onVisitGuideLoaded or onError.
 * While the file is still being created, the fragment re-requests it every 300 ms and counts
 * retries, updating the message as the wait grows. At 30 retries it stops and shows a failure
 * icon. setGuideId must be called before the dialog is created, because the first request is sent
 * with whatever guideId holds at that time.
 */
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * A Dialog fragment that loads a visit guide and opens it as a PDF once it is available.
 */
public class VisitGuideDialogFragment extends DialogFragment implements AppointmentService.VisitGuideListener {

    private String guideId;
    /**
     * Counts the polls made after the first request; it only ever increases, and it drives the
     * message changes and the 30-retry cutoff.
     */
    private int retryCount = 0;

    private void retryFetch() {
        retryCount++;
        requestVisitGuide();
    }

    public static VisitGuideDialogFragment newInstance() {
        return new VisitGuideDialogFragment();
    }


    /**
     * The cast assumes the dialog is the ProgressDialog built in onCreateDialog.
     */
    private void setProgressMessage(String message) {
        ((ProgressDialog)getDialog()).setMessage(message);
    }

    private void onDismissClicked(DialogInterface dialogInterface, int which) {
        dismiss();
    }


    /**
     * Given the GetVisitGuideResponse, process it based on the file's status.
     * If it's still being created, poll again until it becomes available or the retries run out.
     *
     * @param visitGuide get visit guide response with status and file data
     */
    private void handleVisitGuideResponse(GetVisitGuideResponse visitGuide) {
        if (visitGuide == null) {
            return;
        }

        // Responses that arrive after the fragment is detached, or after its dialog is gone, are
        // ignored so the dialog is never touched then.
        if (!isAdded() || getDialog() == null) {
            return;
        }

        Context context = getContext();

        Drawable errorDrawable = null;
        if (context != null) {
            errorDrawable = ContextCompat.getDrawable(context, R.drawable.wp_icon_cancel);
        }

        // The cancel icon has any color filter cleared, then is tinted gray before it is used as
        // the failure indicator.
        if (errorDrawable != null) {
            errorDrawable.clearColorFilter();
            UiUtil.colorifyDrawable(errorDrawable, Color.GRAY);
        }

        switch (visitGuide.getFileStatus()) {
            case INVALID:
            case FAILED:
                setProgressMessage(getString(R.string.wp_pvg_loading_failed));
                ((ProgressDialog)getDialog()).setIndeterminateDrawable(errorDrawable);

                if (errorDrawable != null) {
                    // Gives the drawable bounds equal to its intrinsic width and height.
                    errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
                }
                break;
            case SUCCESS:
                Context dialogContext = getContext();
                if (dialogContext != null) {
                    // The PDF data opens in a ComponentActivity. The dialog is dismissed even when
                    // no context is available to open it.
                    PdfFragment pdfFragment = PdfFragment.newInstance(getContext(), visitGuide.getData(), null, true);
                    startActivity(ComponentActivity.newIntent(getContext(), pdfFragment));
                }

                dismiss();
                break;
            case INPROGRESS:
                // Each retry waits 300 ms, so the cutoff comes after about 9 seconds of delays
                // plus request time. The message switches to the longer-wait text from the 16th
                // retry onward.
                if (retryCount >= 30) {
                    // set error message
                    setProgressMessage(getString(R.string.wp_pvg_loading_failed));

                    // icon
                    ((ProgressDialog)getDialog()).setIndeterminateDrawable(errorDrawable);

                    if (errorDrawable != null) {
                        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
                    }
                } else {
                    if (retryCount > 15) {
                        setProgressMessage(getString(R.string.wp_pvg_loading_longer));
                    } else {
                        setProgressMessage(getString(R.string.wp_pvg_loading_initialtext));
                    }
                    // Schedules retryFetch, which increments the counter and sends the request
                    // again; each INPROGRESS response schedules at most one more attempt.
                    final Handler handler = new Handler();
                    // Try again in 300 milliseconds.
                    handler.postDelayed(this::retryFetch, 300);
                }
                break;
        }

    }


    @Override
    public void onVisitGuideLoaded(GetVisitGuideResponse result) {
        handleVisitGuideResponse(result);
    }

    @Override
    public void onError(ServiceResponse error) {
        // A service error replaces the message with the failure text but keeps the spinner and
        // does not retry.
        if (!isAdded() || getDialog() == null) {
            return;
        }
        // set error message
        setProgressMessage(getString(R.string.wp_pvg_loading_failed));
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    private void requestVisitGuide() {
        AppointmentService.loadVisitGuide(this, guideId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(R.string.wp_pvg_loading_title);
        dialog.setMessage(getString(R.string.wp_pvg_loading_initialtext));
        // The single button just dismisses the dialog; polls already scheduled still run, and
        // their responses are ignored once the dialog is gone.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_pvg_loading_dismiss), this::onDismissClicked);
        requestVisitGuide();
        return dialog;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the AppDynamics instrumentation before calling the
        // superclass method.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
