/*
 * Shows a dialog listing the allowed chooser types and reports the user's pick or cancellation.
 * newInstance stores the types as integer codes in the fragment arguments, with an optional target
 * fragment. onCreateDialog reads those codes back in ascending order and turns them into labels. A
 * tap on item N picks the N-th type from that same list. The listener is the target fragment if it
 * implements FileUtil.FileChooserTypeSelectionListener, otherwise the activity if it does. A
 * selection goes to FileUtil's permission check for that listener, while the Cancel button and a
 * dialog cancel both call onUserCancelled.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * DialogFragment implementation which allows the user to select between available resource chooser types.
 */

public class FileChooserTypeSelectionDialogFragment extends DialogFragment {

    /**
     * Shared by newInstance, which writes the codes, and getAllowedFileChoosers, which reads them.
     */
    private static final String ALLOWED_TYPES_KEY = "FileChooserChooserDialogFragment.ALLOWED_TYPES_KEY";

    /**
     * The set's iteration order does not matter, because the codes are sorted when read back. An
     * empty set gives a dialog with no items and only the Cancel button.
     */
    public static FileChooserTypeSelectionDialogFragment newInstance(Set<FileChooserType> allowedTypes) {
        Bundle arguments = new Bundle();

        ArrayList<Integer> tempValueList = new ArrayList<>();
        for (FileChooserType type : allowedTypes) {
            tempValueList.add(type.getValue());
        }
        arguments.putIntegerArrayList(ALLOWED_TYPES_KEY, tempValueList);

        FileChooserTypeSelectionDialogFragment newFragment = new FileChooserTypeSelectionDialogFragment();
        newFragment.setArguments(arguments);
        return newFragment;
    }

    /**
     * The target is registered with request code 0; getTargetFragmentListener later prefers it
     * over the activity.
     */
    public static <T extends Fragment & FileUtil.FileChooserTypeSelectionListener> FileChooserTypeSelectionDialogFragment newInstance(Set<FileChooserType> allowedTypes, T targetFragment) {
        FileChooserTypeSelectionDialogFragment newFragment = newInstance(allowedTypes);
        newFragment.setTargetFragment(targetFragment, 0);
        return newFragment;
    }

    /**
     * Missing arguments or a missing list give an empty result. Codes with no matching type are
     * dropped. Because of the sort, {14, 10} shows as ImageTaker then FileChooser.
     */
    private @NonNull
    List<FileChooserType> getAllowedFileChoosers() {
        List<FileChooserType> result = new ArrayList<>();
        if (getArguments() != null) {
            List<Integer> tempValueList = getArguments().getIntegerArrayList(ALLOWED_TYPES_KEY);

            if (tempValueList != null) {
                Collections.sort(tempValueList);

                for (Integer val : tempValueList) {
                    FileChooserType type = FileChooserType.fromValue(val);

                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the target fragment only when it implements the listener interface; the cast to T is
     * unchecked.
     */
    private @Nullable
    <T extends Fragment & FileUtil.FileChooserTypeSelectionListener> T getTargetFragmentListener() {
        Fragment fragment = getTargetFragment();
        if (fragment instanceof FileUtil.FileChooserTypeSelectionListener) {
            return (T) fragment;
        }
        return null;
    }

    /**
     * Activity fallback, used only when no listening target fragment is set.
     */
    private @Nullable
    <T extends FragmentActivity & FileUtil.FileChooserTypeSelectionListener> T getActivityListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FileUtil.FileChooserTypeSelectionListener) {
            return (T) activity;
        }
        return null;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The list is captured as final so that a click index refers to the same positions as the
        // labels built from it.
        final List<FileChooserType> allowedChoosers = getAllowedFileChoosers();

        // Convert allowedChoosers to list of strings
        List<CharSequence> allowedChooserStrings = new ArrayList<>();
        for (FileChooserType allowedChooser : allowedChoosers) {
            allowedChooserStrings.add(getString(allowedChooser.getButtonText()));
        }
        final CharSequence[] chooserStringsArray = allowedChooserStrings.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_core_filechooser_attachmenttitle);

        DialogInterface.OnClickListener onSelected = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores any index outside the list, so only a real row leads to a selection.
                if (which >= 0 && which < allowedChoosers.size()) {
                    FileChooserType chosenType = allowedChoosers.get(which);

                    notifyUserSelected(FileChooserTypeSelectionDialogFragment.this, chosenType);
                }
            }
        };

        builder.setItems(chooserStringsArray, onSelected);
        // A dialog button dismisses rather than cancels, so onCancel does not run here; this
        // listener reports the cancellation itself.
        builder.setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyUserCancelled(FileChooserTypeSelectionDialogFragment.this);
            }
        });

        Dialog dialog = builder.create();
        // Tapping outside does nothing. Closing without a choice goes through the Cancel button or
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Static entry points that let the anonymous click listeners reach the private handlers of a
     * given dialog instance.
     */
    public static void notifyUserSelected(final FileChooserTypeSelectionDialogFragment dialog, final FileChooserType selectedType) {
        dialog.onUserSelectedChooser(selectedType);
    }

    public static void notifyUserCancelled(final FileChooserTypeSelectionDialogFragment dialog) {
        dialog.onUserCancelled();
    }

    /**
     * The target fragment wins over the activity; if neither implements the listener, the
     * cancellation goes unreported.
     */
    private void onUserCancelled() {
        if (getTargetFragmentListener() != null) {
            getTargetFragmentListener().onUserCanceledTypeSelection();
        } else if (getActivityListener() != null) {
            getActivityListener().onUserCanceledTypeSelection();
        }
    }

    /**
     * The chosen type is not returned directly; it is passed to FileUtil's permission check for
     * whichever listener is found.
     */
    private void onUserSelectedChooser(FileChooserType type) {
        if (getTargetFragmentListener() != null) {
            FileUtil.checkForPermissionsForFragment(getTargetFragmentListener(), type);
        } else if (getActivityListener() != null) {
            FileUtil.checkForPermissionsForActivity(getActivityListener(), type);
        }
    }

    /**
     * Runs when the dialog itself is cancelled and reports it the same way the Cancel button does.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onUserCancelled();
    }

    @Override
    public void onStart() {
        // Each lifecycle override reports to the instrumentation agent before calling super.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
