/*
 * Shows a transparent, title-less modal spinner while a request runs. The spinner colour and the
 * cancelable flag come from the arguments in onCreate, are replaced by saved state when present,
 * and are written back in onSaveInstanceState. The view is inflated in onCreateView, and the
 * spinner is tinted and made visible on each onResume. Cancelling the dialog forwards to the
 * attached DataHelper so its request is cancelled. dataHelper is neither saved nor retained, so
 * after recreation it is null until setDataHelper is called again.
 */
package edu.alrizo.alrizo.fragment.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;

public class ModalProgressDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Defaults used when neither the arguments nor the saved state carry the keys.
     */
    public boolean isCancelable = true;
    public int color = Color.WHITE;
    public ProgressBar progressBar;
    public DataHelper dataHelper;

    /**
     * Requires progressBar, which is assigned in onCreateView. SRC_IN keeps the spinner's shape
     * and replaces its pixels with color.
     */
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null) {
            color = savedInstanceState.getInt("COLOR", color);
            isCancelable = savedInstanceState.getBoolean("IS_CANCELABLE", isCancelable);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Without a helper, cancelling only closes the dialog.
        if(dataHelper != null ) {
            dataHelper.cancelRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        setRetainInstance(false);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // Precedence is field default, then arguments, then saved state. For example,
            // arguments COLOR=red with saved COLOR=blue ends with blue.
            isCancelable = arguments.getBoolean("IS_CANCELABLE", isCancelable);
            color = arguments.getInt("COLOR", color);
        }

        if(savedInstanceState != null) {
            isCancelable = savedInstanceState.getBoolean("IS_CANCELABLE", isCancelable);
            color = savedInstanceState.getInt("COLOR", color);
        }
        // Governs the back key. Outside touches are blocked separately in onCreateView, whatever
        // this flag is.
        setCancelable(isCancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is true, so when container is non-null inflate returns the container rather
        // than the layout root, and the lookup below searches from it.
        View viewGroup = inflater.inflate(R.layout.progress_dialog, container, true);

        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Replaces the background set on the line above; both make the window transparent so only
        // the spinner is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);

        progressBar = viewGroup.findViewById(R.id.progress_dialog_progress_bar);

        return viewGroup;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // Runs on every resume, so the tint is reapplied after the view is recreated.
        showProgress();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both keys are read back in onCreate on recreation.
        outState.putBoolean("IS_CANCELABLE", isCancelable);
        outState.putInt("COLOR", color);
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

    public void setDataHelper(DataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }
}
