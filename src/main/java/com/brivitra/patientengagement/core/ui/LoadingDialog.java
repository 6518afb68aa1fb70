package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * LoadingDialog class to be used anywhere we need to show a modal loading
 */
public class LoadingDialog extends DialogFragment {

    private static String KEY_CANCEL = "LoadingDialog$Cancel";
    private static String KEY_MESSAGE = "LoadingDialog$Message";
    private static String KEY_POSITIVE = "LoadingDialog$Positive";
    private static String KEY_NEGATIVE = "LoadingDialog$Negative";

    private static String LOADING_TAG = "LoadingDialog$Tag";

    private LoadingDialogListener _listener;

    // Dismisses loading indicator if it is displayed.
    public static void dismissLoadingIndicator(Fragment fragment) {
        // A single tag is shared by every show method, so only one loading dialog can be found and
        // dismissed per fragment manager.
        LoadingDialog dialog = (LoadingDialog) fragment.getFragmentManager().findFragmentByTag(LOADING_TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Displays loading indicator, replacing any currently displayed one.
    public static void showLoadingIndicator(Fragment fragment) {
        // Dismissing first keeps two dialogs from stacking under the same tag, since a lookup by
        // tag would then find only one of them.
        dismissLoadingIndicator(fragment);
        getDefaultLoadingInstance().show(fragment.getFragmentManager(), LOADING_TAG);
    }

    // Dismisses loading indicator if it is displayed.
    public static void dismissLoadingIndicator(FragmentManager fm) {
        LoadingDialog dialog = (LoadingDialog) fm.findFragmentByTag(LOADING_TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Displays loading indicator, replacing any currently displayed one.
    public static void showLoadingIndicator(FragmentManager fm, LoadingDialogListener _listener) {
        dismissLoadingIndicator(fm);

        // The default instance is not cancelable and has no message or buttons, so only the
        // listener's dismiss callback can fire.
        LoadingDialog loadingDialog = getDefaultLoadingInstance();
        // The listener lives in a field, not in the arguments bundle, so it is lost if the
        // fragment is recreated; onAttach then refills it only when the host activity implements
        // the listener.
        loadingDialog.setListener(_listener);
        loadingDialog.show(fm, LOADING_TAG);
    }

    /**
     * This is static so that the anonymous button handlers read the current field when clicked,
     * rather than a value captured when the dialog was built.
     */
    public static LoadingDialogListener getListener(LoadingDialog dialog) {
        return dialog._listener;
    }

    public static void dismissLoadingDialog(@NonNull FragmentManager manager) {
        LoadingDialog previousDialog = (LoadingDialog) manager.findFragmentByTag(LOADING_TAG);

        // Removes the existing dialog if present.
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
    }

    public static LoadingDialog getDefaultLoadingInstance() {
        return getInstance(false, null, null, null);
    }

    /**
     * Blank or whitespace-only strings are left out of the bundle, so the dialog treats them the
     * same as null: no message view and no button.
     */
    public static LoadingDialog getInstance(boolean cancelable, @Nullable final String message, @Nullable final String positive,
                                            @Nullable final String negative) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CANCEL, cancelable);

        if (!StringUtils.isNullOrWhiteSpace(message)) {
            bundle.putString(KEY_MESSAGE, message);
        }

        if (!StringUtils.isNullOrWhiteSpace(positive)) {
            bundle.putString(KEY_POSITIVE, positive);
        }

        if (!StringUtils.isNullOrWhiteSpace(negative)) {
            bundle.putString(KEY_NEGATIVE, negative);
        }

        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }

    /**
     * This reports true as soon as show() has queued the fragment under the tag, even before the
     * dialog is drawn, and until the dismissal is committed.
     */
    public static boolean isShowing(@NonNull FragmentManager manager) {
        LoadingDialog dialog = (LoadingDialog) manager.findFragmentByTag(LOADING_TAG);
        return dialog != null;
    }

    private void setListener(LoadingDialogListener listener) {
        this._listener = listener;
    }

    /**
     * The listener is captured here when the dialog is wired up, so a later change to _listener
     * does not reach the cancel and dismiss callbacks.
     */
    private void setListenerMethods(@NonNull Dialog dialog, final LoadingDialogListener listener) {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                LoadingDialog.this.onCancel(dialog);
                if (listener != null) {
                    listener.onDialogCanceled();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LoadingDialog.this.onDismiss(dialog);
                if (listener != null) {
                    listener.onDialogDismiss();
                }
            }
        });
    }

    /**
     * The cancelable flag is only read in onActivityCreated; until then the fragment keeps the
     * default cancelable state.
     */
    public static void showLoadingDialog(boolean cancelable, @Nullable String message, @Nullable String positiveButtonTitle, @Nullable String negativeButtonTitle
            , FragmentManager fm, LoadingDialogListener listener) {
        dismissLoadingDialog(fm);
        LoadingDialog loadingDialog = getInstance(cancelable, message, positiveButtonTitle, negativeButtonTitle);
        loadingDialog.setListener(listener);
        loadingDialog.show(fm, LOADING_TAG);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog currentDialog = getDialog();
        setListenerMethods(currentDialog, _listener);
        // A missing bundle or a missing key both fall back to not cancelable.
        if (getArguments() != null && getArguments().containsKey(KEY_CANCEL)
                && getArguments().getBoolean(KEY_CANCEL)) {
            setCancelable(true);
        } else {
            setCancelable(false);
        }

        // The user can't cancel the dialog by pressing outside of it
        currentDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener implemented by the host activity replaces any listener set before show(),
        // because onAttach runs after setListener.
        if (context instanceof LoadingDialogListener) {
            _listener = (LoadingDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is dereferenced without a null check, so the dialog must be built through
        // getInstance(), which always sets a bundle.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflating the layout, to set it as the view for the loading dialog.
        View dialogView = inflater.inflate(R.layout.wp_loading_dialog, null);
        TextView loadingMessage = (TextView) dialogView.findViewById(R.id.wp_loading_message);

        // Setting loading message in case if a message is set.
        if (!getArguments().containsKey(KEY_MESSAGE)
                || StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_MESSAGE))) {
            loadingMessage.setVisibility(View.GONE);
        } else {
            loadingMessage.setText(getArguments().getString(KEY_MESSAGE));
        }

        android.widget.ProgressBar progressBar = (android.widget.ProgressBar) dialogView.findViewById(R.id.Loading_Progress);
        progressBar.setIndeterminate(true);
        // Connects the dialog with the layout corresponding to it.
        builder.setView(dialogView);

        if (getArguments().containsKey(KEY_POSITIVE)
                && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_POSITIVE))) {
            // Sets positive button message if that is set
            builder.setPositiveButton(getArguments().getString(KEY_POSITIVE), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Button clicks read the field each time, so they see the listener set in
                    // onAttach even though the cancel and dismiss callbacks do not.
                    if (getListener(LoadingDialog.this) != null) {
                        getListener(LoadingDialog.this).onPositiveDialogClicked();
                    }
                }
            });
        }

        if (getArguments().containsKey(KEY_NEGATIVE)
                && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_NEGATIVE))) {
            // Sets negative button message if that is set
            builder.setNegativeButton(getArguments().getString(KEY_NEGATIVE), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (getListener(LoadingDialog.this) != null) {
                        getListener(LoadingDialog.this).onNegativeDialogClicked();
                    }
                }
            });
        }
        // Creating the instance of the dialog.
        return builder.create();
    }

    @Override
    public void onPause() {
        // These lifecycle overrides only forward the event to the monitoring agent and then run
        // the default behaviour.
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

    /**
     * Used to interact with the instance which is spawning the dialog and perform various actions taking place when a certain action is done in the dialog.
     */
    public interface LoadingDialogListener {

        /**
         * Method will be called, when the dialog is dismissed
         */
        void onDialogDismiss();

        /**
         * Method will be called, when the dialog is canceled
         */
        void onDialogCanceled();

        /**
         * Method will be called, when the positive button is clicked
         */
        void onPositiveDialogClicked();

        /**
         * Method will be called, when the negative button is clicked
         */
        void onNegativeDialogClicked();
    }
}
