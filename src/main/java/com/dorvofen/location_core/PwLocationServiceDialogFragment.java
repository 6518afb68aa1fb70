/*
 * Shows a simple alert built from string resource ids. newInstance stores the ids in the fragment
 * arguments, and click listeners are set on the instance. onCreateDialog then reads both to build
 * an AlertDialog, and onStart stops taps outside the dialog from dismissing it.
 */
package com.dorvofen.location_core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class PwLocationServiceDialogFragment extends DialogFragment {

    public static final String TAG = PwLocationServiceDialogFragment.class.getSimpleName();

    public static final String ARG_MESSAGE = "message";
    public static final String ARG_TITLE = "title";
    public static final String ARG_POSITIVE_BUTTON = "positiveButton";
    public static final String ARG_NEGATIVE_BUTTON = "negativeButton";

    /**
     * These listeners are passed to the builder inside onCreateDialog, so one must be set before
     * the dialog is created or it is never attached.
     */
    public DialogInterface.OnClickListener mOnPositiveClick;
    public DialogInterface.OnClickListener mOnNegativeClick;

    /***
     * @param message message the message for show
     * @param title title the title to show
     * @param positiveButton positiveButton string resource id for positive button action
     * @param negativeButton negativeButton string resource id for negative button action
     * @return PwLocationServiceDialogFragment
     */
    public static PwLocationServiceDialogFragment newInstance(int message, int title, int positiveButton, int negativeButton) {
        // The ids go into the arguments bundle rather than fields so the framework can restore
        // them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_POSITIVE_BUTTON, positiveButton);
        args.putInt(ARG_NEGATIVE_BUTTON, negativeButton);
        final PwLocationServiceDialogFragment pwLocationServiceDialogFragment = new PwLocationServiceDialogFragment();
        pwLocationServiceDialogFragment.setArguments(args);
        return pwLocationServiceDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        // Integer.MIN_VALUE marks an element to leave out. Passing it to newInstance as
        // negativeButton, for example, gives a dialog with no negative button, while any other
        // value is used as a resource id.
        int message = getArguments().getInt(ARG_MESSAGE, Integer.MIN_VALUE);
        if (message != Integer.MIN_VALUE) {
            alertDialogBuilder.setMessage(message);
        }

        int title = getArguments().getInt(ARG_TITLE, Integer.MIN_VALUE);
        if (title != Integer.MIN_VALUE) {
            alertDialogBuilder.setTitle(title);
        }

        int positiveButton = getArguments().getInt(ARG_POSITIVE_BUTTON, Integer.MIN_VALUE);
        if (positiveButton != Integer.MIN_VALUE) {
            alertDialogBuilder.setPositiveButton(positiveButton, mOnPositiveClick);
        }
        int negativeButton = getArguments().getInt(ARG_NEGATIVE_BUTTON, Integer.MIN_VALUE);
        if (negativeButton != Integer.MIN_VALUE) {
            alertDialogBuilder.setNegativeButton(negativeButton, mOnNegativeClick);
        }
        // DialogFragment applies its own cancelable flag to the dialog, so this setting is the one
        // that lets the back button dismiss it.
        setCancelable(true);
        return alertDialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateDialog, when the dialog exists. With setCancelable(true), back still
        // cancels, but touches outside the window do not.
        getDialog().setCanceledOnTouchOutside(false);
    }

    public void setOnPositiveClick(DialogInterface.OnClickListener onPositiveClick) {
        mOnPositiveClick = onPositiveClick;
    }

    public void setOnNegativeClick(DialogInterface.OnClickListener onNegativeClick) {
        mOnNegativeClick = onNegativeClick;
    }
}
