package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

/**
 * Implementation of a DialogFragment which allows passing in an AlertDialog.Builder to create the dialog, and also supports adding a listener to events.
 */

public class AlertDialogFragment extends DialogFragment {

    /**
     * Interface defining listener callbacks
     */
    public interface DialogEventListener {
        /**
         *  The user canceled the dialog.
         */
        default void onCancel(DialogInterface dialogInterface) {

        }

        /**
         *  The dialog has been dismissed.
         */
        void onDismiss(DialogInterface dialogInterface);
    }

    /**
     * Dialog builder to generate the primary dialog.
     */
    private AlertDialog.Builder _builder;

    /**
     * Listener that can be set to handle various events
     */
    private DialogEventListener _listener;


    /**
     * Generate a newInstance of this object
     * @return a newly minted AlertDialogFragment instance
     */
    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }


    /**
     * Set the builder to use to generate the dialog
     * @param builder the builder to use
     */
    public void setBuilder(AlertDialog.Builder builder) {
        // The builder is held only in this field and is not saved to the arguments; retained
        // instance keeps it across configuration changes, but after process death it is null and
        // onCreateDialog falls back to a plain dialog.
        _builder = builder;
    }

    /**
     * Add a listener to the dialog to watch various events
     * @param listener Handler for dialog events
     */
    public void setListener(DialogEventListener listener) {
        _listener = listener;
    }

    /**
     * Public constructor
     */

    public AlertDialogFragment() {
        // Retaining the instance keeps the builder and listener fields alive across configuration
        // changes, since neither can be put in a Bundle.
        setRetainInstance(true);
    }

    /**
     * Dialog has been cancelled by the user
     * @param dialog dismissed dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is optional; with none set, cancel still reaches the superclass so normal
        // dismissal handling runs.
        if (_listener != null) {
            _listener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    /**
     * Using our builder if available, generate the given dialog
     * @param savedInstanceState state from last instance
     * @return Generated dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;

        if (_builder != null) {
            // Each call creates a new dialog from the same builder, so a rebuilt view gets a fresh
            // dialog with the same buttons and text.
            dialog = _builder.create();
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }

        // Touching outside never cancels, so onCancel comes only from back presses or code.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Called when the view is being destroyed
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Without clearing the dismiss message, destroying the view of a retained fragment would
        // dismiss the dialog and close it on rotation.
        if ((dialog != null) && getRetainInstance()) {
            // Clear the dismiss message of the retained dialog.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Dialog has been hidden.  It may or may not have been destroyed.
     * @param dialog Dismissed dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal, including after cancel, so a listener may see onCancel
        // followed by onDismiss for one close.
        if (_listener != null) {
            _listener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    /**
     * Overriding OnPause for manual instrumentation for AppDynamics
     */
    @Override
    public void onPause() {
        // The instrumentation callback runs before the superclass in each lifecycle override.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    /**
     * Overriding OnResume for manual instrumentation for AppDynamics
     */
    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    /**
     * Overriding OnStart for manual instrumentation for AppDynamics
     */
    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    /**
     * Overriding OnStop for manual instrumentation for AppDynamics
     */
    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
