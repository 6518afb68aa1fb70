/*
 * Caps text input at a fixed length and shows a centered short toast when an edit would go past
 * it; the toast is built once in the constructor and reused, while the cutting itself is left to
 * LengthFilter.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

/**
 * This class filters input for a certain length, displaying a Toast when that max length is reached.
 *
 */
public class MaxLengthToastFilter extends InputFilter.LengthFilter {

    private final int maxLength;
    private Toast toast;

    public MaxLengthToastFilter(Context context, int max, String message) {
        super(max);
        maxLength = max;
        toast = ToastUtil.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        int currentLength = dest.length();
        int sequenceLength = sourceEnd - sourceStart;
        int replacedLength = destEnd - destStart;
        // Length the text would have after the edit: for example, 10 characters with 3 inserted
        // over 1 replaced gives 10 + 3 - 1 = 12, which is over a max of 11.
        int newTotalLength = currentLength + sequenceLength - replacedLength;

        // A source of zero length is a pure deletion, so deleting never shows the toast.
        if (toast != null && sequenceLength != 0 && newTotalLength > maxLength) {
            toast.show();
        }
        return super.filter(source, sourceStart, sourceEnd, dest, destStart, destEnd);
    }
}
