/*
 * Handles the buttons of an ExternalJumpDialogFragment for any screen that has a parent activity.
 * Confirming opens the given URL in the external browser from that activity, and declining does
 * nothing.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.IntentUtil;

public class GenericExternalJumpDialogFragmentListener implements ExternalJumpDialogFragment.Listener {
    private final FragmentActivity _parentActivity;

    public GenericExternalJumpDialogFragmentListener(FragmentActivity parentActivity) {
        _parentActivity = parentActivity;
    }

    /**
     * The action and the file download arguments are ignored, and the URL always opens as a
     * browser link.
     */
    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri urlToOpen, FileDownloadArgs fileDownloadArgs) {
        final Intent browserIntent = IntentUtil.getExternalBrowserIntent(urlToOpen);
        // A null activity skips the launch instead of throwing.
        Context context = _parentActivity;
        if (context != null) context.startActivity(browserIntent);
    }

    /**
     * Declining needs no handling, so the dialog simply closes.
     */
    @Override
    public void onNoClicked(Uri uri) {}
}
