/*
 * Builds and shows a configurable Material alert dialog. Callers fill the public fields or setters
 * before the dialog is shown: title or custom title view, message, up to three button labels, an
 * optional item list with its click listener, a listener and a cancelable flag. onCreateDialog
 * then copies each part that is set into a MaterialAlertDialogBuilder. Each button is routed to
 * the listener, and the dialog dismisses itself when no listener is set. The instance is retained,
 * so the configured fields survive activity recreation without being saved to a Bundle.
 */
package edu.alrizo.alrizo.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Receives the button clicks; each callback gets this fragment so the receiver can read it or
     * dismiss it.
     */
    public interface DialogFragmentListener {

        void onDialogPositiveClick(DialogFragment dialogFragment);

        void onDialogNegativeClick(DialogFragment dialogFragment);

        void onDialogNeutralClick(DialogFragment dialogFragment);
    }

    /**
     * A CharSequence, so styled text can be passed through to the builder unchanged.
     */
    public CharSequence titleText;
    public TextView customTitleView;

    public String messageText;
    public String positiveButtonText;
    public String negativeButtonText;
    public String neutralButtonText;
    public List<String> items;

    public DialogFragmentListener dialogFragmentListener;
    public DialogInterface.OnClickListener itemClickListener;
    /**
     * Defaults to false as a plain boolean field, so the dialog cannot be cancelled by back press
     * unless setIsCancelable(true) is called.
     */
    public boolean isCancelable;

    /**
     * The list appears only when both arguments are non-null and the list has at least one entry;
     * see the check in onCreateDialog.
     */
    public void addItems(List<String> items, DialogInterface.OnClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    public TextView getCustomTitleView() {
        return customTitleView;
    }

    public boolean getIsCancelable() {
        return isCancelable;
    }

    public String getTitleText() {
        return titleText.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance is kept across configuration changes, which is what preserves the
        // unsaved public fields.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(requireActivity());
        if(customTitleView != null) {
            // A View can have only one parent. The retained TextView may still sit in the previous
            // dialog's layout, so it is detached before it is attached again.
            if(customTitleView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customTitleView.getParent()).removeView(customTitleView);
            }
            alertDialogBuilder.setCustomTitle(customTitleView);
        }
        // Setters turn null into "", so after setTitleText(null) this check still passes and the
        // builder gets an empty title.
        if(titleText != null) {
            alertDialogBuilder.setTitle(titleText);
        }
        // Empty strings skip the part entirely, so the setters' null-to-"" conversion means "no
        // message" or "no button".
        if(messageText != null && !messageText.isEmpty()) {
            alertDialogBuilder.setMessage(messageText);
        }
        if(positiveButtonText != null && !positiveButtonText.isEmpty()) {
            // With a listener present the dialog is not dismissed here; the listener decides
            // whether to dismiss.
            alertDialogBuilder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                if(dialogFragmentListener != null) {
                    dialogFragmentListener.onDialogPositiveClick(this);
                } else {
                    dismiss();
                }
            });
        }
        if(negativeButtonText != null && !negativeButtonText.isEmpty()) {
            alertDialogBuilder.setNegativeButton(negativeButtonText, (dialog, which) -> {
                if(dialogFragmentListener != null) {
                    dialogFragmentListener.onDialogNegativeClick(this);
                } else {
                    dismiss();
                }
            });
        }
        if(neutralButtonText != null && !neutralButtonText.isEmpty()) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, this::onNeutralButtonClick);
        }
        if(items != null && itemClickListener != null && items.size() > 0) {
            alertDialogBuilder.setItems(items.toArray(new String[items.size()]), itemClickListener);
        }
        // The fragment also applies its own cancelable flag to the dialog it shows, so both are
        // set to the same value to keep them in agreement.
        alertDialogBuilder.setCancelable(isCancelable);
        setCancelable(isCancelable);
        return alertDialogBuilder.create();
    }

    /**
     * Same rule as the positive and negative buttons: the listener if one is set, otherwise
     * dismiss.
     */
    public final void onNeutralButtonClick(DialogInterface dialog, int which) {
        if(dialogFragmentListener != null) {
            dialogFragmentListener.onDialogNeutralClick(this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports the event to the instrumentation runtime before running
        // the normal fragment behaviour.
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

    public void setCustomTitleView(TextView customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setDialogFragmentListener(DialogFragmentListener dialogFragmentListener) {
        this.dialogFragmentListener = dialogFragmentListener;
    }

    public void setIsCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    public void setMessageText(String text) {
        messageText = (text == null ? "" : text);
    }

    public void setNegativeButtonText(String text) {
        negativeButtonText = (text == null ? "" : text);
    }

    public void setNeutralButtonText(String text) {
        neutralButtonText = (text == null ? "" : text);
    }

    public void setPositiveButtonText(String text) {
        positiveButtonText = (text == null ? "" : text);
    }

    public void setTitleText(CharSequence text) {
        titleText = (text == null ? "" : text);
    }

}
