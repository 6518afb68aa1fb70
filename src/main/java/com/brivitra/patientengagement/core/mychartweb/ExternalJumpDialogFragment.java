/*
 * A confirmation dialog shown before a URI or a file download is handed outside the app.
 * newInstance packs the action, URI and download arguments into the fragment's argument bundle,
 * which is kept when the fragment is recreated, and onCreateDialog reads them back to build an
 * alert with yes and no buttons. Each button looks up its listener when clicked, preferring one
 * given to setListener and falling back to the target fragment, and passes on the stored values.
 * With no listener, a click only closes the dialog.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.compat.CompatibilityExtensionsKt;

/**
 * Asks the user before the app hands a link or a download over to another app.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    /**
     * What happens when the user agrees.
     */
    public enum Action {
        LAUNCH_APP,
        DOWNLOAD_FILE
    }

    /**
     * Told of the user's answer.
     */
    public interface Listener {
        void onYesClicked(Action action, Uri uri, FileDownloadArgs fileDownloadArgs);

        /**
         * Only the URI is passed on a refusal; the action and download arguments are not.
         */
        void onNoClicked(Uri uri);
    }

    private static final String KEY_ACTION = "ExternalJumpDialogFragment.KEY_ACTION";
    private static final String KEY_URI = "ExternalJumpDialogFragment.KEY_URI";
    private static final String KEY_FILE_DOWNLOAD_ARGS = "ExternalJumpDialogFragment.KEY_FILE_DOWNLOAD_ARGS";

    /**
     * Kept only in the field, not in the arguments, so after recreation it is null until set again
     * and getListener falls back to the target fragment.
     */
    @Nullable
    private Listener _listener;

    public static ExternalJumpDialogFragment newInstance(@NonNull Action action, @Nullable Uri uri, @Nullable FileDownloadArgs fileDownloadArgs) {
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        Bundle arguments = new Bundle();
        // The enum goes in as a Serializable; a null URI or null download arguments are stored as
        // null and read back as null.
        arguments.putSerializable(KEY_ACTION, action);
        arguments.putParcelable(KEY_URI, uri);
        arguments.putParcelable(KEY_FILE_DOWNLOAD_ARGS, fileDownloadArgs);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The listener to tell; without one, the target fragment is told when it is a listener.
     */
    public void setListener(@Nullable Listener listener) {
        _listener = listener;
    }

    @Nullable
    @SuppressWarnings("deprecation")
    private Listener getListener() {
        if (_listener != null) {
            return _listener;
        }
        // The target fragment API is deprecated, hence the suppression; a target that does not
        // implement Listener gives null.
        Fragment target = getTargetFragment();
        return target instanceof Listener ? (Listener) target : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        // These locals are captured by the button lambdas, so both buttons report the values
        // stored by newInstance.
        Action action = CompatibilityExtensionsKt.getSerializableCompat(arguments, KEY_ACTION, Action.class);
        Uri uri = CompatibilityExtensionsKt.getParcelableCompat(arguments, KEY_URI, Uri.class);
        FileDownloadArgs fileDownloadArgs = CompatibilityExtensionsKt.getParcelableCompat(arguments, KEY_FILE_DOWNLOAD_ARGS, FileDownloadArgs.class);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wp_mychart_feature_to_browser_title)
                .setMessage(R.string.wp_mychart_feature_to_browser_message)
                .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, (dialog, which) -> {
                    // Looked up at click time rather than when the dialog is built, so a listener
                    // set after the dialog is created is still told.
                    Listener listener = getListener();
                    if (listener != null) {
                        listener.onYesClicked(action, uri, fileDownloadArgs);
                    }
                })
                .setNegativeButton(R.string.wp_mychart_feature_to_browser_no, (dialog, which) -> {
                    Listener listener = getListener();
                    if (listener != null) {
                        listener.onNoClicked(uri);
                    }
                })
                .create();
    }
}
