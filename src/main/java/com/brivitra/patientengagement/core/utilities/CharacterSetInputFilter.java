/*
 * Rejects any text edit that contains a character the windows-1252 encoder cannot encode, for use
 * as an Android InputFilter. The framework calls filter for each change. When one character fails,
 * the whole change is dropped, and an explanatory alert may be shown, using one dialog per filter
 * instance. Alerts are on by default and can be switched off through the two-argument constructor.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * An InputFilter that prevents input of any characters outside of Windows-1252 Character Set.
 */
public class CharacterSetInputFilter implements InputFilter {

    /**
     * Static, so one encoder is shared by every filter instance.
     */
    private static final CharsetEncoder ENCODER = Charset.forName("windows-1252").newEncoder();
    private Context _context;
    private AlertDialog _errorAlertDialog;
    private boolean _shouldDisplayErrorAlerts;

    public CharacterSetInputFilter(Context ctx) {
        this(ctx, true);
    }

    public CharacterSetInputFilter(Context ctx, boolean shouldDisplayErrorAlerts) {
        _shouldDisplayErrorAlerts = shouldDisplayErrorAlerts;
        _context = ctx;
    }

    private boolean isAllowedStringInput(char c) {
        return ENCODER.canEncode(c);
    }

    /**
     * Displays an alert dialog with information that special characters are not allowed as input.
     */
    private void showErrorAlertDialog(Context ctx) {
        if (_errorAlertDialog == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
            alertBuilder.setTitle(R.string.wp_core_validation_specialcharacters_title);
            alertBuilder.setMessage(ctx.getString(R.string.wp_core_validation_specialcharacters_message));
            alertBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            _errorAlertDialog = alertBuilder.create();
            // Only the OK button dismisses the dialog; touches outside it do not.
            _errorAlertDialog.setCanceledOnTouchOutside(false);
        }
        // The dialog is built once, with the context first passed in, and then reused. The
        // isShowing check stops repeated rejected keystrokes from showing it again while it is
        // already up.
        if (!_errorAlertDialog.isShowing()) {
            _errorAlertDialog.show();
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Scans from index 0 up to end and stops at the first character that cannot be encoded.
        for (int i = 0; i < end; i++) {
            if (!isAllowedStringInput(source.charAt(i))) {
                if (_shouldDisplayErrorAlerts) {
                    showErrorAlertDialog(_context);
                }
                // For a plain insertion (dstart equals dend), returning "" inserts nothing; for
                // example, typing an emoji leaves the field unchanged. For a replacement,
                // returning the old span keeps the selected text. For example, replacing selected
                // "ab" with a rejected character leaves "ab" in place.
                return dend - dstart > 0 ? dest.subSequence(dstart, dend) : "";
            }
        }
        // Null tells the framework to accept the change unmodified.
        return null;
    }
}
